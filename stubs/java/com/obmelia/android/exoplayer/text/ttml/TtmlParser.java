// Stand-in for the player library's TtmlParser: reads the <p begin end> paragraphs of a TTML document into
// a Subtitle of timed cues. Clock times (hh:mm:ss.fff), offsets (1.5s, 200ms) and ticks (with ttp:tickRate)
// are understood; styling is not kept.
package com.obmelia.android.exoplayer.text.ttml;

import com.obmelia.android.exoplayer.ParserException;
import com.obmelia.android.exoplayer.text.Cue;
import com.obmelia.android.exoplayer.text.Subtitle;
import com.obmelia.android.exoplayer.text.SubtitleParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

public final class TtmlParser implements SubtitleParser {

  private final boolean applyEmbeddedFontSizes;

  public TtmlParser(boolean applyEmbeddedFontSizes) {
    this.applyEmbeddedFontSizes = applyEmbeddedFontSizes;
  }

  @Override
  public boolean canParse(String mimeType) {
    return "application/ttml+xml".equals(mimeType);
  }

  @Override
  public Subtitle parse(InputStream inputStream) throws IOException {
    Document document;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      document = factory.newDocumentBuilder().parse(inputStream);
    } catch (Exception e) {
      throw new ParserException("Unable to parse TTML", e);
    }
    String tickRateAttr = document.getDocumentElement().getAttribute("ttp:tickRate");
    long tickRate = tickRateAttr.isEmpty() ? 1 : Long.parseLong(tickRateAttr);
    NodeList paragraphs = document.getElementsByTagNameNS("*", "p");
    final List<long[]> times = new ArrayList<>();
    final List<Cue> cues = new ArrayList<>();
    for (int i = 0; i < paragraphs.getLength(); i++) {
      Element p = (Element) paragraphs.item(i);
      long begin = parseTime(p.getAttribute("begin"), tickRate);
      // Paragraph times are taken as absolute, and a paragraph with neither end nor dur ends at
      // its own begin, so getCues never returns it; in TTML and in the library, p times count from
      // the enclosing element's begin and a missing end runs to the parent's end.
      long end = p.hasAttribute("end") ? parseTime(p.getAttribute("end"), tickRate)
          : begin + parseTime(p.getAttribute("dur"), tickRate);
      times.add(new long[] {begin, end});
      cues.add(new Cue(text(p).trim()));
    }
    TreeSet<Long> eventSet = new TreeSet<>();
    for (long[] t : times) {
      eventSet.add(t[0]);
      eventSet.add(t[1]);
    }
    final long[] events = new long[eventSet.size()];
    int n = 0;
    for (Long t : eventSet) {
      events[n++] = t;
    }
    return new Subtitle() {
      @Override
      public long getEventTime(int index) {
        return events[index];
      }

      @Override
      public int getEventTimeCount() {
        return events.length;
      }

      @Override
      public List<Cue> getCues(long timeUs) {
        List<Cue> result = new ArrayList<>();
        for (int i = 0; i < cues.size(); i++) {
          if (times.get(i)[0] <= timeUs && timeUs < times.get(i)[1]) {
            result.add(cues.get(i));
          }
        }
        return result;
      }

      @Override
      public int getNextEventTimeIndex(long timeUs) {
        for (int i = 0; i < events.length; i++) {
          if (events[i] > timeUs) {
            return i;
          }
        }
        return -1;
      }

      @Override
      public long getLastEventTime() {
        return events.length == 0 ? -1 : events[events.length - 1];
      }
    };
  }

  private static String text(Node node) {
    StringBuilder builder = new StringBuilder();
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeType() == Node.TEXT_NODE) {
        builder.append(child.getNodeValue().replaceAll("\\s+", " "));
      } else if ("br".equals(child.getLocalName())) {
        builder.append('\n');
      } else {
        builder.append(text(child));
      }
    }
    return builder.toString();
  }

  /** A TTML time expression in microseconds. */
  private static long parseTime(String time, long tickRate) throws ParserException {
    try {
      if (time.isEmpty()) {
        return 0;
      }
      if (time.contains(":")) {
        String[] parts = time.split(":");
        // A fourth frames field (hh:mm:ss:ff) is ignored here; the library counts frames at the
        // document's frame rate.
        double seconds = Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Double.parseDouble(parts[2]);
        return (long) (seconds * 1000000);
      }
      if (time.endsWith("ms")) {
        return (long) (Double.parseDouble(time.substring(0, time.length() - 2)) * 1000);
      }
      if (time.endsWith("t")) {
        return Long.parseLong(time.substring(0, time.length() - 1)) * 1000000 / tickRate;
      }
      double value = Double.parseDouble(time.substring(0, time.length() - 1));
      switch (time.charAt(time.length() - 1)) {
        case 'h': return (long) (value * 3600000000L);
        case 'm': return (long) (value * 60000000L);
        // An offset ending in f (frames) lands here and is read as seconds, whereas the library
        // divides it by the frame rate.
        default: return (long) (value * 1000000);
      }
    } catch (NumberFormatException e) {
      throw new ParserException("Bad TTML time: " + time, e);
    }
  }
}
