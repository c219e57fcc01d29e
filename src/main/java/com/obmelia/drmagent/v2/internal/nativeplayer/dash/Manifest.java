/*
 * Turns a DASH MPD manifest into a map of Track objects, each with its segment times and URLs,
 * plus the presentation duration, live-update window and content-protection data. parse() either
 * uses text handed to the constructor or downloads it from the base URL, then walks the XML with a
 * pull parser through parseMPD, parsePeriod, parseAdaptationSet and parseRepresentation. Those
 * levels and the SegmentBase, SegmentTemplate and SegmentList handlers share one ParseState; each
 * level saves the inherited values on entry and restores them on exit, so children inherit from
 * parents but not from siblings. parse() does its work once, and getProtectedHeader and
 * isProtected depend on it having run.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.dash;

import com.obmelia.drmagent.v2.internal.DRMAgentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.cache.CacheManager;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever;
import com.obmelia.drmagent.v2.internal.media.MediaDescriptor;
import com.obmelia.drmagent.v2.utils.Base64;

import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Instances order by the text of their base URL, so two manifests with the same base URL compare
 * equal.
 */
public class Manifest extends MediaDescriptor implements Comparable<Manifest>
  {

    /**
     * Scheme URNs accepted by parseContentProtection; the scheme attribute is lower-cased before
     * it is compared with these.
     */
    public static final String URN_UUID_PLAYREADY_BE = "urn:uuid:79f0049a-4098-8642-ab92-e65be0885f95";
    public static final String URN_UUID_PLAYREADY_LE = "urn:uuid:9a04f079-9840-4286-ab92-e65be0885f95";
    public static final String URN_MPEG_DASH_MP4PROTECTION_2011 = "urn:mpeg:dash:mp4protection:2011";

    public static final String TAG = "dash.Manifest";

    /**
     * Matches ISO 8601 time-only durations such as PT1H2M3.5S; groups 2, 4 and 6 hold hours,
     * minutes and seconds. Forms with a day or year part do not match.
     */
    private static final Pattern DURATION_PATTERN = Pattern.compile("PT((\\d+)H)?((\\d+)M)?((\\d+(.\\d+)?)S)?");

    /**
     * Shared by every Manifest and created on the first parse; it must be namespace-aware because
     * parseContentProtection checks element namespaces.
     */
    private static XmlPullParserFactory _parserFactory;

    /**
     * Values inherited down the MPD tree while parsing: base URL, period timing, adaptation and
     * representation attributes, protection and the current segment set.
     */
    private static class ParseState
      {

        public URL _baseURL;
        /**
         * Only the first BaseURL at each level is applied; each level clears this on entry and
         * restores it on exit.
         */
        public boolean _baseURLSet;
        /**
         * Period timing values are in seconds, as returned by getDuration.
         */
        public double _presentationDuration;
        public double _periodStart;
        public double _periodLength;
        public boolean _bitstreamSwitching;
        public String _adaptationId;
        public String _mimeType;
        public String _representationId;
        public int _bandwidth;
        public String _lang;
        public int _width;
        public int _height;
        public String _codecs;
        /**
         * Either the marker string "cenc" or the bytes decoded from a protection element's text.
         */
        public Object _protection;
        /**
         * Never cleared during a parse, so once any SegmentTimeline has been read, later timelines
         * no longer add to the manifest duration.
         */
        private boolean _segmentTimelineFound = false;

        /**
         * The segment description in force at the current level: initialisation and index URLs,
         * timescale and the per-segment list.
         */
        public static class SegmentSet
          {

            /**
             * One segment: its URL, optional index URL, start and duration in timescale units, and
             * the number used for $Number$ substitution.
             */
            public static class Media
              {

                /**
                 * May hold an unresolved template, which resolveRangedURL expands per segment.
                 */
                RangedURL _media;
                RangedURL _index;
                long _start;
                long _duration;
                int _number;
              };

            public ArrayList<Media> _media;
            public RangedURL _initialisation;
            public RangedURL _index;
            public int _timescale;
            public int _nextNumber;

            public SegmentSet()
              {
                _nextNumber = 0;
                _media = new ArrayList();
              }

            /**
             * Copies the list itself but not its entries, so changes to a shared Media object are
             * seen by both copies.
             */
            public SegmentSet(final SegmentSet copy_from)
              {
                _timescale = copy_from._timescale;
                _initialisation = copy_from._initialisation;
                _index = copy_from._index;
                _nextNumber = copy_from._nextNumber;
                _media = new ArrayList(copy_from._media);
              }
          }

        public SegmentSet _segmentSet = new SegmentSet();

        private ParseState(final URL base)
          {
            _baseURL = base;
          }

        /**
         * Resolves url against the current base URL; a null url yields the base URL itself with
         * the given byte range.
         */
        public RangedURL createRangedURL(final String url, String range) throws Exception
          {
            URL _url = _baseURL;
            if (url != null)
              _url = new URL(_url, url);
            return new RangedURL(_url, range);
          }

        /**
         * Expands DASH template identifiers in a RangedURL whose _url is still a String; entries
         * already holding a URL, or null, come back unchanged. The text is split on '$', and the
         * pieces alternate between literal text and identifiers. Example: "seg-$Number%05d$.m4s"
         * with media._number 7 gives "seg-", "00007" and ".m4s", so "seg-00007.m4s", which is then
         * resolved against the base URL. "$$" yields a literal '$'. An identifier that is not
         * recognised is kept as written, without its '$' signs.
         */
        public RangedURL resolveRangedURL(RangedURL ruri, final SegmentSet.Media media) throws Exception
          {
            if (ruri == null || ruri._url instanceof URL)
              return ruri;

            String uri = (String) ruri._url;

            final StringBuilder format = new StringBuilder();
            int pos = 0;
            boolean tag = false;

            while (pos < uri.length())
              {
                int end;
                if ((end = uri.indexOf('$', pos)) == -1)
                  end = uri.length();
                final String s = uri.substring(pos, end);
                pos = end + 1;

                if (tag)
                  {
                    // An empty piece between two '$' signs is the escaped dollar.
                    if (s.equals(""))
                      format.append('$');
                    else
                      {
                        // With no width given, the number is printed with no padding, e.g. Number
                        // 7 becomes "7".
                        String opts = "%01d";

                        final int percent = s.indexOf('%');
                        String _s = percent == -1 ? s : s.substring(0, percent);
                        if (percent != -1)
                          opts = s.substring(percent);

                        if (_s.equals("RepresentationID"))
                          _s = _representationId;
                        else
                          {
                            Long value = null;
                            if (_s.equals("Bandwidth"))
                              value = (long) _bandwidth;
                            else if (_s.equals("Number"))
                              value = (long) media._number;
                            else if (_s.equals("Time"))
                              value = media._start;

                            if (value != null)
                              _s = String.format(opts, value);
                          }
                        format.append(_s);
                      }
                  }
                else
                  format.append(s);

                // Pieces switch between literal and identifier at every '$', so the first piece is
                // always literal.
                tag = !tag;
              }

            ruri = createRangedURL(format.toString(), ruri._range);
            return ruri;
          }
      }

    /**
     * Tracks keyed by the track id built in parseRepresentation; null until parse() runs, which is
     * also what tells parse() whether it has already run.
     */
    public Map<String, Track> _tracks;
    /**
     * Presentation length in whole seconds, or -1 when the MPD gives no mediaPresentationDuration;
     * the first SegmentTimeline can rebuild it.
     */
    public long _duration;
    public boolean _dynamic;
    /**
     * The minimumUpdatePeriod in seconds, or null when the manifest gives none.
     */
    public Double _updateDuration;
    /**
     * Holds either "cenc" or decoded protection bytes, taken from the first track that carries
     * protection data.
     */
    private Object _protectedHeader;

    private Long _validUntil;
    private String _source;
    private Map<String, Track> _oldTracks;
    private XmlPullParser _parser;
    private ParseState _parseState;

    /**
     * The filename argument is used as the manifest text itself: parse() reads it through a
     * StringReader and downloads from baseurl only when it is null.
     */
    Manifest(final URL baseurl, final String filename, final Map<String, Track> oldtracks)
      {
        super(baseurl, true);
        _source = filename;
        _oldTracks = oldtracks;
      }

    public int compareTo(final Manifest o)
      {
        return mBaseURL.toString().compareTo(o.mBaseURL.toString());
      }

    private String getString(final String name, String defval)
      {
        final String s = _parser.getAttributeValue(null, name);
        if (s == null)
          return defval;
        return s;
      }

    /**
     * An empty or whitespace-only attribute counts as absent; any other non-numeric text throws
     * NumberFormatException.
     */
    private Integer getInteger(final String name, Integer defval)
      {
        final String s = _parser.getAttributeValue(null, name);
        if (s == null || s.trim().length() <= 0)
          return defval;
        defval = Integer.parseInt(s);
        return defval;
      }

    private Long getLong(final String name, Long defval)
      {
        final String s = _parser.getAttributeValue(null, name);
        if (s == null || s.trim().length() <= 0)
          return defval;
        defval = Long.parseLong(s);
        return defval;
      }

    /**
     * Any value other than "true", in any letter case, yields false.
     */
    private Boolean getBoolean(final String name, Boolean defval)
      {
        final String s = _parser.getAttributeValue(null, name);
        if (s == null || s.trim().length() <= 0)
          return defval;
        defval = Boolean.parseBoolean(s.trim());
        return defval;
      }

    /**
     * Converts an ISO duration attribute to seconds, e.g. "PT1H2M3.5S" gives 3600 + 120 + 3.5 =
     * 3723.5. A missing or non-matching value returns defval, and "PT" alone gives 0.0.
     */
    private Double getDuration(final String name, Double defval)
      {
        final String s = _parser.getAttributeValue(null, name);
        if (s != null)
          {
            final Matcher m = DURATION_PATTERN.matcher(s);
            if (m.matches())
              {
                defval = 0.0;
                String s2;
                if ((s2 = m.group(2)) != null)
                  defval += 3600 * Integer.parseInt(s2);
                if ((s2 = m.group(4)) != null)
                  defval += 60 * Integer.parseInt(s2);
                if ((s2 = m.group(6)) != null)
                  defval += Double.parseDouble(s2);
              }
          }
        return defval;
      }

    /**
     * Must be called on a START_TAG; it advances to the matching END_TAG, which has the same
     * depth. Called on an END_TAG, it returns at once.
     */
    private void skipElement() throws Exception
      {
        final int depth = _parser.getDepth();
        while (_parser.getDepth() > depth || _parser.getEventType() != XmlPullParser.END_TAG)
          _parser.next();
      }

    /**
     * Returns false for any other element so that the callers' chains of handlers can try the next
     * one. Relative text is resolved against the inherited base URL.
     */
    private boolean parseBaseURL(final String name) throws Exception
      {
        if (!name.equals("BaseURL"))
          return false;

        while (_parser.next() != XmlPullParser.END_TAG)
          if (_parser.getEventType() == XmlPullParser.TEXT && !_parseState._baseURLSet)
            {
              _parseState._baseURL = new URL(_parseState._baseURL, _parser.getText());
              _parseState._baseURLSet = true;
            }
        return true;
      }

    private RangedURL parseURLType() throws Exception
      {
        // The attribute "range" is tried first and "Range" second; with no sourceURL the empty
        // default is resolved against the current base URL.
        final RangedURL url = _parseState.createRangedURL(getString("sourceURL", ""), getString("range", getString("Range", null)));
        skipElement();
        return url;
      }

    private boolean parseSegmentInfoChild(final String name) throws Exception
      {
        if (name.equals("Initialisation") || name.equals("Initialization"))
          _parseState._segmentSet._initialisation = parseURLType();
        else if (name.equals("RepresentationIndex"))
          _parseState._segmentSet._index = parseURLType();
        else
          return false;
        return true;
      }

    /**
     * SegmentBase describes one segment-less file, so the inherited media list is replaced by an
     * empty one. Its indexRange points into the base URL itself.
     */
    private void parseSegmentBase() throws Exception
      {
        _parseState._segmentSet._media = new ArrayList();
        final String range;
        if ((range = getString("indexRange", null)) != null)
          _parseState._segmentSet._index = _parseState.createRangedURL(null, range);

        int type;
        while ((type = _parser.next()) != XmlPullParser.END_TAG)
          if (type == XmlPullParser.START_TAG && !parseSegmentInfoChild(_parser.getName()))
            skipElement();
      }

    /**
     * Reuses the entry at index when one exists; otherwise it appends a new entry numbered from
     * _nextNumber. New entries always go at the end, so callers walk the indexes one at a time
     * from within the list.
     */
    private ParseState.SegmentSet.Media parseGetSegmentMedia(final int index)
      {
        ParseState.SegmentSet.Media media;
        if (index < _parseState._segmentSet._media.size())
          media = _parseState._segmentSet._media.get(index);
        else
          {
            media = new ParseState.SegmentSet.Media();
            media._number = _parseState._segmentSet._nextNumber++;
            _parseState._segmentSet._media.add(media);
          }
        return media;
      }

    /**
     * Reads the S children of a SegmentTimeline into segment entries from index onward, in
     * timescale units; when addDuration is set, each S also adds its span in seconds to _duration.
     */
    private void parseSegmentTimeline(int index, final boolean addDuration) throws Exception
      {
        int type;
        long start = 0l;
        while ((type = _parser.next()) != XmlPullParser.END_TAG)
          if (type == XmlPullParser.START_TAG)
            {
              if (_parser.getName().equals("S"))
                {
                  Long lvalue;
                  // Without t, each S starts where the previous one ended.
                  if ((lvalue = getLong("t", null)) != null)
                    start = lvalue;

                  int repeat = 0;
                  long duration;
                  // With no d, the segment runs to the end of the period, e.g. a 10 s period at
                  // timescale 1000 with start 4000 gives a duration of 6000.
                  if ((lvalue = getLong("d", null)) == null)
                    duration = (long) (_parseState._periodLength * _parseState._segmentSet._timescale) - start;
                  else
                    {
                      duration = lvalue;
                      repeat = getInteger("r", 0);
                      // A negative r repeats until the period ends: with a 10 s period, timescale
                      // 1000, start 0 and d 2000, (10000 - 0 + 1999) / 2000 = 5, so r becomes 4
                      // and five segments are made.
                      if (repeat < 0 && duration > 0)
                        repeat = Math.max(0, (int) (((long) (_parseState._periodLength * _parseState._segmentSet._timescale) - start + duration - 1) / duration) - 1);
                    }

                  for (int i = 0; i <= repeat; i++, start += duration)
                    {
                      final ParseState.SegmentSet.Media media = parseGetSegmentMedia(index++);
                      media._start = start;
                      media._duration = duration;
                    }

                  if (addDuration)
                    _duration = (long) (_duration + (double) ((repeat + 1) * duration) / _parseState._segmentSet._timescale);
                }
              // Moves from the S start tag to its end tag, and skips any other child element
              // whole.
              skipElement();
            }
      }

    /**
     * Builds fixed-length segments covering the period; the last one is cut short, e.g. a 10 s
     * period at timescale 1 with duration 4 gives starts 0, 4 and 8 and durations 4, 4 and 2.
     */
    private void parseGenerateTimelineFromDuration(int index, final long durationValue) throws Exception
      {
        long duration = durationValue;

        // With no known period length, the length is taken from the entries already in the list,
        // e.g. three SegmentURLs at duration 4000 and timescale 1000 give 12 s.
        if (_parseState._periodLength == 0)
          _parseState._periodLength = ((double) duration / _parseState._segmentSet._timescale) * _parseState._segmentSet._media.size();

        final long totalDuration = (long) (_parseState._periodLength * _parseState._segmentSet._timescale);

        for (long start = 0; start < totalDuration; index++, start += duration)
          {
            if (duration > totalDuration - start)
              duration = totalDuration - start;
            final ParseState.SegmentSet.Media media = parseGetSegmentMedia(index);
            media._start = start;
            media._duration = duration;

          }
      }

    /**
     * Replaces the inherited segment list. Numbering starts at startNumber, or 1 by default. Media
     * and index URLs are kept as template strings and expanded per segment when the representation
     * is finished, so a BaseURL that follows this element still applies.
     */
    private void parseSegmentTemplate() throws Exception
      {
        Integer durationValue;
        String indexTemplate;

        _parseState._segmentSet._media = new ArrayList();
        _parseState._segmentSet._nextNumber = 1;

        durationValue = getInteger("duration", null);
        _parseState._segmentSet._nextNumber = getInteger("startNumber", _parseState._segmentSet._nextNumber);

        final String mediaTemplate = getString("media", null);

        String template = indexTemplate = getString("index", null);
        // An index template with no $Number$ or $Time$ names a single index for the whole set; one
        // that has them is stored on each segment.
        if (template != null)
          if (!(template.matches(".*\\$Number(%0\\d*d)?\\$.*") || template.matches(".*\\$Time(%0\\d*d)?\\$.*")))
            {
              indexTemplate = null;
              _parseState._segmentSet._index = new RangedURL(template);
            }

        if ((template = getString("initialization", getString("initialisation", null))) != null)
          _parseState._segmentSet._initialisation = new RangedURL(template);

        int type;
        while ((type = _parser.next()) != XmlPullParser.END_TAG)
          if (type == XmlPullParser.START_TAG)
            {
              final String name = _parser.getName();
              if (name.equals("SegmentTimeline"))
                {
                  // Only the first timeline seen during the parse resets and rebuilds _duration;
                  // later ones only fill in segments.
                  if (!_parseState._segmentTimelineFound)
                    _duration = 0;
                  parseSegmentTimeline(0, !_parseState._segmentTimelineFound);
                  _parseState._segmentTimelineFound = true;
                  // A timeline takes the place of the duration attribute, so no evenly spaced
                  // segments are generated afterwards.
                  durationValue = null;
                }
              else if (!parseSegmentInfoChild(name))
                skipElement();
            }

        if (durationValue != null)
          parseGenerateTimelineFromDuration(0, durationValue);

        for (final ParseState.SegmentSet.Media media : _parseState._segmentSet._media)
          {
            // Every entry gets the same template text; resolveRangedURL later fills in that
            // entry's number and start time.
            media._media = new RangedURL(mediaTemplate);
            if (indexTemplate != null)
              media._index = new RangedURL(indexTemplate);
          }
      }

    /**
     * Unlike SegmentTemplate, this appends to the inherited segment list: SegmentURL entries and
     * timeline timing both start at the current list size. URLs are resolved at once against the
     * current base URL.
     */
    private void parseSegmentList() throws Exception
      {
        Integer duration;
        boolean found = false;
        int type;

        _parseState._segmentSet._nextNumber = getInteger("startNumber", _parseState._segmentSet._nextNumber);

        duration = getInteger("duration", null);

        final int base = _parseState._segmentSet._media.size();
        int index = base;

        while ((type = _parser.next()) != XmlPullParser.END_TAG)
          {
            if (type == XmlPullParser.START_TAG)
              {
                final String name = _parser.getName();
                if (name.equals("SegmentURL"))
                  {
                    final ParseState.SegmentSet.Media media = parseGetSegmentMedia(index++);
                    final String uri = getString("media", null);
                    final String range;
                    // An index URL is recorded only when indexRange is present; its location
                    // defaults to the segment's own media URL.
                    if ((range = getString("indexRange", null)) != null)
                      media._index = _parseState.createRangedURL(getString("index", uri), range);
                    media._media = _parseState.createRangedURL(uri, getString("mediaRange", null));
                    skipElement();
                  }
                else if (name.equals("SegmentTimeline"))
                  {
                    duration = null;
                    if (!found)
                      {
                        found = true;
                        _duration = 0;
                      }
                    parseSegmentTimeline(base, !_parseState._segmentTimelineFound);
                  }
                else if (!parseSegmentInfoChild(name))
                  skipElement();
              }
          }

        if (found)
          _parseState._segmentTimelineFound = true;

        // The duration attribute is applied after all SegmentURLs have been read, so the period
        // length can be derived from how many there are.
        if (duration != null)
          parseGenerateTimelineFromDuration(base, duration);
      }

    /**
     * The timescale attribute of the element wins; otherwise the value inherited from the
     * enclosing level is used.
     */
    private boolean parseSegmentInfo(final String name, final int timescale) throws Exception
      {
        if (!name.equals("SegmentBase") && !name.equals("SegmentTemplate") && !name.equals("SegmentList"))
          return false;
        _parseState._segmentSet._timescale = getInteger("timescale", timescale);
        if (name.equals("SegmentBase"))
          parseSegmentBase();
        else if (name.equals("SegmentTemplate"))
          parseSegmentTemplate();
        else
          parseSegmentList();
        return true;
      }

    /**
     * Only the accepted schemes are handled; for any other scheme it returns false and the caller
     * skips the element.
     */
    private boolean parseContentProtection(final String name) throws Exception
      {
        if (!name.equals("ContentProtection"))
          return false;

        final String schemeIdUri = getString("schemeIdUri", "").toLowerCase();
        if (!(schemeIdUri.equals(URN_UUID_PLAYREADY_BE) || schemeIdUri.equals(URN_UUID_PLAYREADY_LE) || schemeIdUri.equals(URN_MPEG_DASH_MP4PROTECTION_2011) || schemeIdUri.equals("urn:uuid:9a04f079-9840-4286-ab92e65be0885f95")))
          return false;

        int type;
        while ((type = _parser.next()) != XmlPullParser.END_TAG)
          if (type == XmlPullParser.START_TAG)
            {
              // getNamespace only reports namespaces because the factory was made namespace-aware
              // in parse().
              if (_parser.getName().equals("pro") && _parser.getNamespace().equals("urn:microsoft:playready"))
                {
                  while ((type = _parser.next()) != XmlPullParser.END_TAG)
                    if (type == XmlPullParser.START_TAG)
                      skipElement();
                    else if (type == XmlPullParser.TEXT)
                      _parseState._protection = Base64.decode(_parser.getText());
                }
              else
                skipElement();
            }

        // A recognised scheme with no decoded data still marks the content as protected, using the
        // "cenc" marker.
        if (_parseState._protection == null)
          _parseState._protection = "cenc";
        return true;
      }

    /**
     * Builds one Track from the inherited state and the Representation's own attributes and
     * children, then puts back the inherited values so sibling Representations start from the same
     * state. Bandwidth and id are set anew for each Representation and are not restored.
     */
    private void parseRepresentation() throws Exception
      {
        int type;
        final URL save_base_url = _parseState._baseURL;
        final boolean save_base_url_flag = _parseState._baseURLSet;
        _parseState._baseURLSet = false;
        final ParseState.SegmentSet save_segment_set = new ParseState.SegmentSet(_parseState._segmentSet);

        final String save_adaptation_id = _parseState._adaptationId;
        final String save_mime_type = _parseState._mimeType;
        final String save_codecs = _parseState._codecs;
        final int save_width = _parseState._width;
        final int save_height = _parseState._height;
        final Object save_protection = _parseState._protection;

        _parseState._bandwidth = getInteger("bandwidth", 0);
        _parseState._representationId = getString("id", "");
        _parseState._mimeType = getString("mimeType", _parseState._mimeType);
        _parseState._width = getInteger("width", _parseState._width);
        _parseState._height = getInteger("height", _parseState._height);
        _parseState._codecs = getString("codecs", _parseState._codecs);

        while ((type = _parser.next()) != XmlPullParser.END_TAG)
          if (type == XmlPullParser.START_TAG)
            {
              final String name = _parser.getName();
              if (!(parseSegmentInfo(name, _parseState._segmentSet._timescale) || parseBaseURL(name) || parseContentProtection(name)))
                skipElement();
            }

        // A Representation with no segment description becomes one segment spanning the whole
        // period at the base URL.
        if (_parseState._segmentSet._media.isEmpty())
          {
            final ParseState.SegmentSet.Media m = new ParseState.SegmentSet.Media();
            m._media = _parseState.createRangedURL(null, null);
            m._duration = (long) (_parseState._periodLength * _parseState._segmentSet._timescale);
            _parseState._segmentSet._media.add(m);
          }

        // The id is the AdaptationSet id followed by the Representation id, e.g. "video" and "1"
        // give "video1"; an AdaptationSet without an id contributes nothing.
        final Track track = new Track((_parseState._adaptationId == null ? "" : _parseState._adaptationId) + _parseState._representationId, _oldTracks);
        track._bandwidth = _parseState._bandwidth;
        track._width = _parseState._width;
        track._height = _parseState._height;
        // A missing timescale of 0 is stored as 1.
        track._timescale = Math.max(_parseState._segmentSet._timescale, 1);
        track._lang = _parseState._lang;
        track._mimetype = _parseState._mimeType;
        track._codec = _parseState._codecs;
        track._index = _parseState.resolveRangedURL(_parseState._segmentSet._index, null);

        if (_parseState._protection != null)
          {
            track._protected = true;
            // A "cenc" marker may be replaced by real protection bytes from a later track, but
            // bytes once stored are kept.
            if (_protectedHeader == null || _protectedHeader.equals("cenc"))
              _protectedHeader = _parseState._protection;
          }

        // An initialisation chunk already present on the Track is kept.
        if (_parseState._segmentSet._initialisation != null && track._initialisation == null)
          track._initialisation = new Chunk(_parseState.resolveRangedURL(_parseState._segmentSet._initialisation, null));

        for (final ParseState.SegmentSet.Media media : _parseState._segmentSet._media)
          track.addSegment(media._start, media._duration == 0 ? _duration : media._duration, _parseState.resolveRangedURL(media._media, media));
        _tracks.put(track._id, track);

        _parseState._adaptationId = save_adaptation_id;
        _parseState._mimeType = save_mime_type;
        _parseState._segmentSet = save_segment_set;
        _parseState._baseURL = save_base_url;
        _parseState._baseURLSet = save_base_url_flag;
        _parseState._width = save_width;
        _parseState._height = save_height;
        _parseState._codecs = save_codecs;
        _parseState._protection = save_protection;
      }

    /**
     * Sets the AdaptationSet attributes that Representations inherit, with width and height
     * defaulting to 0 and protection cleared. Afterwards id, mime type and language are reset to
     * null rather than to their earlier values, while base URL and segment set are restored.
     */
    private void parseAdaptationSet() throws Exception
      {
        URL save_base_url;
        boolean save_base_url_flag;
        ParseState.SegmentSet save_segment_set;

        save_base_url = _parseState._baseURL;
        save_base_url_flag = _parseState._baseURLSet;
        _parseState._baseURLSet = false;
        save_segment_set = new ParseState.SegmentSet(_parseState._segmentSet);

        _parseState._adaptationId = getString("id", null);
        _parseState._mimeType = getString("mimeType", null);
        _parseState._lang = getString("lang", null);
        _parseState._width = getInteger("width", 0);
        _parseState._height = getInteger("height", 0);
        _parseState._codecs = getString("codecs", null);
        _parseState._protection = null;

        int type;
        while ((type = _parser.next()) != XmlPullParser.END_TAG)
          if (type == XmlPullParser.START_TAG)
            {
              final String name = _parser.getName();
              if (name.equals("Representation"))
                parseRepresentation();
              else if (!parseSegmentInfo(name, _parseState._segmentSet._timescale) && !parseBaseURL(name) && !parseContentProtection(name))
                skipElement();
            }

        _parseState._adaptationId = null;
        _parseState._mimeType = null;
        _parseState._lang = null;
        _parseState._segmentSet = save_segment_set;
        _parseState._baseURL = save_base_url;
        _parseState._baseURLSet = save_base_url_flag;
      }

    private void parsePeriod() throws Exception
      {
        int type;

        // By default a period starts where the previous one ended and lasts until the end of the
        // presentation, e.g. in a 60 s presentation the first Period without attributes gets start
        // 0 and length 60.
        _parseState._periodStart = getDuration("start", _parseState._periodStart + _parseState._periodLength);
        _parseState._periodLength = getDuration("duration", _parseState._presentationDuration - _parseState._periodStart);
        _parseState._bitstreamSwitching = getBoolean("bitstreamSwitching", false);

        final URL save_base_url = _parseState._baseURL;
        final boolean save_base_url_flag = _parseState._baseURLSet;
        _parseState._baseURLSet = false;
        final ParseState.SegmentSet save_segment_set = new ParseState.SegmentSet(_parseState._segmentSet);

        while ((type = _parser.next()) != XmlPullParser.END_TAG)
          if (type == XmlPullParser.START_TAG)
            {
              final String name = _parser.getName();
              if (name.equals("AdaptationSet"))
                parseAdaptationSet();
              else if (!parseSegmentInfo(name, _parseState._segmentSet._timescale) && !parseBaseURL(name))
                skipElement();
            }
        _parseState._segmentSet = save_segment_set;
        _parseState._baseURL = save_base_url;
        _parseState._baseURLSet = save_base_url_flag;
      }

    /**
     * Reads the MPD attributes and then its Period children; when a Period is missing its
     * duration, the presentation duration read here is what it falls back to.
     */
    private void parseMPD() throws Exception
      {
        int type;

        _dynamic = getString("type", "static").equals("dynamic");
        _parseState._presentationDuration = getDuration("mediaPresentationDuration", 0.0);
        // The duration is rounded to whole seconds, e.g. 59.6 gives 60; it is -1 when
        // mediaPresentationDuration is absent.
        _duration = Math.round(_parseState._presentationDuration > 0.0 ? _parseState._presentationDuration : -1);

        if ((_updateDuration = getDuration("minimumUpdatePeriod", null)) != null)
          _validUntil = System.currentTimeMillis() + (long) (_updateDuration * 1000);
        else
          _validUntil = null;

        while ((type = _parser.next()) != XmlPullParser.END_TAG)
          if (type == XmlPullParser.START_TAG)
            {
              final String name = _parser.getName();
              if (name.equals("Period"))
                parsePeriod();
              // After parsePeriod the parser sits on the Period's end tag, so the skipElement that
              // follows returns at once.
              if (!parseBaseURL(name))
                skipElement();
            }
      }

    /**
     * Does its work only on the first call; later calls return at once because _tracks is already
     * set.
     */
    @Override
    public void parse() throws Exception
      {
        String fileName = null;
        if (_tracks == null)
          {
            _tracks = new HashMap();

            if (_parserFactory == null)
              {
                _parserFactory = XmlPullParserFactory.newInstance();
                _parserFactory.setNamespaceAware(true);
              }
            _parser = _parserFactory.newPullParser();

            if (_source == null)
              {
                DRMUtilities.v(TAG, "loading manifest from %s", mBaseURL);

                // Cache the manifest file using the URL's MD5 as a name
                fileName = DRMUtilities.md5(mBaseURL.toString().getBytes()) + ".mpd";

                final HttpDataRetriever.ContentRetrievalRequest r = new HttpDataRetriever.ContentRetrievalRequest(fileName, HttpDataRetriever.HttpMethod.GET, mBaseURL, 0, true);
                r.clearCaches = mClearCaches;
                // mClearCaches is passed to the retriever with the request.
                final HttpDataRetriever.ContentRetrievalResponse response = HttpDataRetriever.retrieveContentForURL(r, mMediaDataProvider);

                final byte[] data = response.data;
                DRMUtilities.v(TAG, "manifest loaded");

                // Skip a UTF-8 byte order mark
                int offset = 0, len = data.length;
                if (len >= 3 && data[0] == (byte) 0xef && data[1] == (byte) 0xbb && data[2] == (byte) 0xbf)
                  {
                    offset += 3;
                    len -= 3;
                  }

                // The bytes are decoded with the platform default charset, and the text returned
                // by the agent hook is what gets parsed.
                _source = DRMAgentImpl.onMediaDescriptorReceived(new String(data, offset, len), mBaseURL);
              }

            _parser.setInput(new StringReader(_source));

            // Only MPD elements are parsed; any other top-level element is skipped whole.
            for (int type = _parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = _parser.next())
              if (type == XmlPullParser.START_TAG)
                if (_parser.getName().equals("MPD"))
                  {
                    _parseState = new ParseState(mBaseURL);
                    parseMPD();
                  }
                else
                  skipElement();

            // The cached copy is cleared for live manifests; when the text came from the
            // constructor, fileName is still null here.
            if (_dynamic)
              CacheManager.clearCachedMediaContent(fileName, true);

            // Clear all unnecessary fields for GC to reclaim memory
            _parser = null;
            _parseState = null;
            _oldTracks = null;
            DRMUtilities.v(TAG, "manifest parsed");
          }
      }

    /**
     * Runs parse() first. For the "cenc" marker it loads the initialisation chunk of a protected
     * video/mp4 track and returns those bytes; HashMap order decides which such track is used.
     * Otherwise it returns the decoded protection bytes, or null when the manifest carries no
     * protection.
     */
    private byte[] getProtectedHeader() throws Exception
      {
        byte[] protectedHeader = null;
        parse();
        if (_protectedHeader != null)
          {
            if (_protectedHeader.equals("cenc"))
              {
                for (final Map.Entry<String, Track> pairs : _tracks.entrySet())
                  {
                    final Track track = pairs.getValue();
                    if (track._protected && track._mimetype.equals("video/mp4") && track._initialisation != null)
                      {
                        final ChunkLoader loader = new ChunkLoader();
                        loader.load(track._initialisation);
                        protectedHeader = track._initialisation._data;
                        break;
                      }
                  }
              }
            else
              protectedHeader = (byte[]) _protectedHeader;
          }
        return protectedHeader;
      }

    /**
     * Downloads and parses the manifest at url with no earlier tracks, only to get its protection
     * header.
     */
    public static byte[] getProtectedHeader(final URL url) throws Exception
      {
        final Manifest m = new Manifest(url, null, null);
        return m.getProtectedHeader();
      }

    @Override
    public boolean clearCachedData() {
      // By default do nothing
      return false;
    }

    /**
     * Static manifests, and dynamic ones without an update period, are always valid; a dynamic one
     * with an update period is valid only until _validUntil.
     */
    public boolean isValid()
      {
        return !_dynamic || _validUntil == null || System.currentTimeMillis() < _validUntil;
      }

    /**
     * Depends on parse() having run; before that it returns false.
     */
    @Override
    public boolean isProtected() throws Exception
      {
        return _protectedHeader != null;
      }
  }
