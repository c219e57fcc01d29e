/*
 * Downloads, parses and refreshes a Smooth Streaming manifest into a tree of Element objects, then
 * answers queries about its streams, quality levels, chunks, tracks and protection data.
 * retrieveManifest fetches the descriptor through HttpDataRetriever, or takes bytes it is given,
 * and runs it through DRMAgentImpl.onMediaDescriptorReceived. parseWithXMLPullParser then pushes
 * one Element per recognized tag onto a stack and, at each end tag, hands the finished element to
 * its parent through canAddChild and addChildElement. StreamIndex builds the chunk timeline as
 * chunks arrive: it backfills start times and durations, expands repeats, flags discontinuities
 * and sums durations. Audio and subtitle track summaries are produced as their StreamIndex
 * elements close. For live streams, reparse fetches again at most once per two longest-chunk
 * durations and renumbers the new chunks so their indexes carry on from the previous manifest.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.smooth;

import android.util.Pair;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent.AudioCodec;
import com.obmelia.drmagent.v2.DRMContent.AudioQualityLevel;
import com.obmelia.drmagent.v2.DRMContent.AudioTrack;
import com.obmelia.drmagent.v2.DRMContent.FourCC;
import com.obmelia.drmagent.v2.DRMContent.SubtitleTrack;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMAgentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.cache.CacheManager;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever.ContentRetrievalRequest;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever.ContentRetrievalResponse;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever.HttpMethod;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever.MediaDataProvider;
import com.obmelia.drmagent.v2.internal.utils.StreamBufferUtils;
import com.obmelia.drmagent.v2.utils.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SmoothStreamingManifest {

    /**
     * Ticks per second assumed when a SmoothStreamingMedia or StreamIndex tag has no TimeScale
     * attribute. Every tick value is divided by the timescale to get seconds, so 25,000,000 ticks
     * at this scale is 2.5 s.
     */
    public static final int DEFAULT_VALUE_TIMESCALE                  = 10000000;
    /**
     * Assigned to a QualityLevel whose NALUnitLengthField attribute is missing, so
     * getNalUnitLengthField returns a value for every parsed level.
     */
    public static final int DEFAULT_NAL_UNIT_LENGTH_FIELD            = 4;
    /**
     * Given to any QualityLevel, video or audio, whose FourCC attribute is missing or empty. It is
     * also the only audio FourCC that isValidManifest accepts.
     */
    public static final String DEFAULT_AUDIO_CODECS                  = "AACL";
    public static final String TAG                                   = "SmoothStreamingManifest";
    /**
     * A shared QualityLevel with bitrate 0 and every other field null, built with the bitrate-only
     * constructor.
     */
    public static final QualityLevel AUDIO_ONLY                      = new QualityLevel(0);


    public List<StreamIndex> getVideoStreamIndexes() {
        return _smoothStreamingMediaElement.getVideoStreams();
    }


    public List<StreamIndex> getAudioStreamIndexes() {
        return _smoothStreamingMediaElement.getAudioStreams();
    }


    public List<StreamIndex> getTextStreamIndexes() {
        return _smoothStreamingMediaElement.getTextStreams();
    }


    /**
     * A null name takes the first audio stream, and get(0) throws IndexOutOfBoundsException when
     * there is none. A non-null name goes through getAudioStreamIndexElementForTrack, which still
     * returns the only audio stream for an unmatched name. The INVALID_PARAMETER exception is
     * therefore raised only when there are no audio streams, or several and none has that name.
     */
    public List<QualityLevel> getAudioQualityLevels(final String inStreamName) {
        final List<QualityLevel> qualityLevels;
        if (inStreamName == null) {
            qualityLevels = this._smoothStreamingMediaElement.getAudioStreams().get(0).getQualityLevels();
        } else {
            final StreamIndex audioStreamIndex = this.getAudioStreamIndexElementForTrack(inStreamName);
            if (audioStreamIndex != null) {
                qualityLevels = audioStreamIndex.getQualityLevels();
            } else {
                throw new DRMAgentException("No track named " + inStreamName, DRMError.INVALID_PARAMETER);
            }
        }

        return qualityLevels;
    }


    /**
     * Only the first video StreamIndex is consulted. A manifest without video yields an immutable
     * empty list instead of throwing.
     */
    public List<QualityLevel> getVideoQualityLevels() {
        final List<QualityLevel> qualityLevels;
        if (_smoothStreamingMediaElement.getVideoStreams().isEmpty()) {
            qualityLevels = Collections.emptyList();
        } else {
            qualityLevels = _smoothStreamingMediaElement.getVideoStreams().get(0).getQualityLevels();
        }

        return qualityLevels;
    }


    /**
     * Both retrieveManifest paths, reparse and clearCachedData use this cache key, so they all
     * address the same cached media descriptor for a given URL.
     */
    public static String createName(final URL inURL) {
        return CacheManager.makeCacheName(inURL.toString(), "MEDIA-DESCRIPTOR", null);
    }


    /**
     * Parses bytes that were already fetched. The bytes parsed are those returned by
     * DRMAgentImpl.onMediaDescriptorReceived, not the input itself, and the encoding is detected
     * from the returned bytes. _lastParseTime is stamped at the end, so the first reparse() call
     * is throttled from this moment.
     */
    public static SmoothStreamingManifest retrieveManifest(final URL inURL,
                                                           final byte[] inMediaDescriptor) throws Exception {
        // Let the agent process the media descriptor, then parse it
        final long startTime = System.currentTimeMillis();
        final byte[] xmlData = DRMAgentImpl.onMediaDescriptorReceived(inMediaDescriptor, inURL);
        final String encoding = DRMUtilities.resolveEncodingAsString(xmlData);
        final SmoothStreamingManifest smoothStreamingManifest = SmoothStreamingManifest.parse(inURL, xmlData, encoding);

        //  Timings
        final long endTime = System.currentTimeMillis();
        // Elapsed time covers the agent hook, the encoding detection and the XML parse.
        DRMUtilities.d(TAG, "SmoothStreaming manifest retrieved and parsed in %d millisecond(s)", endTime - startTime);

        smoothStreamingManifest._lastParseTime = System.currentTimeMillis();

        return smoothStreamingManifest;
    }


    /**
     * Fetches the manifest over HTTP under the createName key, then parses it with the byte-array
     * overload. A redirect target and the live flag are applied afterwards.
     */
    public static SmoothStreamingManifest retrieveManifest(final URL inURL) throws Exception {
        System.currentTimeMillis();

        // Generate the name we use to identify the manifest
        final String name = createName(inURL);

        // Generate the request
        final ContentRetrievalRequest request = new ContentRetrievalRequest(name,
                                                                            HttpMethod.GET,
                                                                            inURL,
                                                                            0,
                                                                            true);
        // Unlike reparse, which sets clearCaches to true and passes false as the last constructor
        // argument, this first fetch leaves clearCaches false and passes true.
        request.clearCaches = false;

        // Actually retrieve the media descriptor
        final ContentRetrievalResponse response = HttpDataRetriever.retrieveContentForURL(request, (MediaDataProvider) null);

        // Retrieve XML
        final byte[] xmlData = response.data;
        final URL effectiveURL;
        // When redirectedVia has entries, its last one becomes what getOriginUrl reports. _url
        // keeps the requested URL, which reparse and createName continue to use.
        if (response.redirectedVia.isEmpty()) {
            effectiveURL = null;
        } else {
            effectiveURL = response.redirectedVia.get(response.redirectedVia.size() - 1);
        }

        final SmoothStreamingManifest smoothStreamingManifest = retrieveManifest(inURL, xmlData);
        if (effectiveURL != null) {
            smoothStreamingManifest.setRedirectedToUrl(effectiveURL);
        }

        final boolean smoothLive = smoothStreamingManifest.isLiveStream();
        // A live manifest changes over time, so the entry stored under this manifest's cache name
        // is cleared as soon as it has been parsed.
        if (smoothLive) {
            DRMUtilities.d(TAG, "Live or redirected stream found, will clear the cache");
            CacheManager.clearCachedMediaContent(name, true);
        }

        return smoothStreamingManifest;
    }


    private void setRedirectedToUrl(URL url) {
        _redirectedToURL = url;
    }


    /**
     * Returns the last redirect target recorded by the initial fetch, or the requested URL when
     * there was no redirect.
     */
    public URL getOriginUrl() {
        return _redirectedToURL == null ? _url : _redirectedToURL;
    }


    /**
     * Re-fetches and reparses the manifest, unless the last parse happened less than two chunk durations ago.
     *
     * @return true if the manifest was reparsed
     * @throws Exception If there was a problem reparsing the manifest
     */
    public boolean reparse() throws Exception {
        // Minimum interval between two reparses is based on the longest video chunk (audio chunk for audio-only streams)
        final int sleepAsMilliseconds = (int) ((isAudioOnly() ? getAudioStreamIndex() : getVideoStreamIndex()).getMaxChunkDurationSeconds() * 1000);

        // The cast truncates fractional milliseconds, so a longest chunk of 2.0004 s gives 2000
        // ms. For audio-only manifests the first audio stream's longest chunk is used instead of
        // the first video stream's.
        final boolean modified;
        // Throttle: with a longest chunk of 2 s (2000 ms), a call made less than 4000 ms after the
        // last successful parse returns false and keeps the current tree unchanged.
        if (System.currentTimeMillis() - _lastParseTime < (sleepAsMilliseconds * 2)) {
            DRMUtilities.d(TAG, "Very agressive re-parse, will simply re-use existing manifest without reparsing");
            modified = false;
        } else {
            DRMUtilities.d(TAG, "Reparsing the Live stream for URL [%s]", _url);

            // The refetch always targets the requested _url and its cache key, never the redirect
            // target.
            final String name = createName(_url);

            final ContentRetrievalRequest request = new ContentRetrievalRequest(name,
                                                                                HttpMethod.GET,
                                                                                _url,
                                                                                0,
                                                                                false);
            request.clearCaches = true;

            final ContentRetrievalResponse response = HttpDataRetriever.retrieveContentForURL(request, (MediaDataProvider) null);
            byte[] mediaDescriptor = response.data;
            // The response goes through the same agent hook as the initial retrieval before it is
            // parsed.
            mediaDescriptor = DRMAgentImpl.onMediaDescriptorReceived(mediaDescriptor, _url);

            // _lastParseTime is updated only after reparseInternal returns. If the reparse throws,
            // the next call is not throttled by this attempt.
            reparseInternal(mediaDescriptor);
            _lastParseTime = System.currentTimeMillis();

            modified = true;
        }

        return modified;
    }


    /**
     * Reparses from a stream the caller supplies. Unlike reparse(), this applies no throttle and
     * does not pass the bytes through DRMAgentImpl.onMediaDescriptorReceived. The stream is first
     * copied into memory.
     */
    public void reparse(final InputStream inMediaDescriptor) throws Exception {
        DRMUtilities.d(TAG, "Reparsing the Live stream for URL [%s]", _url);

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        StreamBufferUtils.copyStream(inMediaDescriptor, baos, 0, 16555);
        final byte[] mediaDescriptor = baos.toByteArray();
        reparseInternal(mediaDescriptor);
        _lastParseTime = System.currentTimeMillis();
    }


    /**
     * Parses the new bytes into a fresh tree and installs it. If parse throws, the previous tree
     * and tracks stay in place, because parse assigns its fields only after success. The live
     * checks run after the new tree is installed, so a failed check leaves the new tree in place.
     */
    void reparseInternal(final byte[] mediaDescriptor) throws Exception {
        final SmoothStreamingMediaElement oldRootElement = _smoothStreamingMediaElement;
        final String encoding = DRMUtilities.resolveEncodingAsString(mediaDescriptor);
        parse(mediaDescriptor, encoding);
        // Only a manifest that was live before is checked and renumbered. A non-live manifest that
        // becomes live is accepted as parsed.
        if (oldRootElement.isLive()) {
            // Make sure we do not switch between a "regular stream"s and a "live stream"s
            if (!_smoothStreamingMediaElement.isLive()) {
                final String errorMessage = "Error after reparsing a Live stream: the new stream is not \"Live\" anymore.";
                DRMUtilities.e(TAG, errorMessage);
                throw new DRMAgentException(errorMessage);
            }

            // Warn if the first video chunk (audio chunk for audio-only streams) did not move between both manifests
            final Long oldManifestStartTime =
                getFirstChunkStartTime(oldRootElement);
            final Long newManifestStartTime =
                getFirstChunkStartTime(_smoothStreamingMediaElement);
            // Compares values through Long.equals. Equal start times mean the window did not
            // slide. This only logs a warning, and renumbering still runs.
            if (oldManifestStartTime.equals(newManifestStartTime)) {
                DRMUtilities.w(TAG, "Manifest seems to not have updated, maybe the encoder is gone: %d == %d", oldManifestStartTime, newManifestStartTime );
            }

            // Video, audio and text streams are renumbered separately. Old and new stream indexes
            // are matched by name only within the same category.
            setReparsedChunksIndexes(oldRootElement.getVideoStreams(), _smoothStreamingMediaElement.getVideoStreams());
            setReparsedChunksIndexes(oldRootElement.getAudioStreams(), _smoothStreamingMediaElement.getAudioStreams());
            setReparsedChunksIndexes(oldRootElement.getTextStreams(), _smoothStreamingMediaElement.getTextStreams());
        }
    }


    /**
     * The goal is to identify the first new chunk index in a re-fetched manifest and
     * renumber the new chunks so that they continue the indexes of the old manifest.
     *
     * @param oldStreamsIndex the stream indexes of the previous manifest
     * @param newStreamsIndex the stream indexes of the re-fetched manifest
     */
    private void setReparsedChunksIndexes(final List<StreamIndex> oldStreamsIndex, final List<StreamIndex> newStreamsIndex) {
        // Every new stream index must have an old one with the same name, or DRMAgentException is
        // thrown. Old indexes missing from the new manifest are ignored. getName().equals assumes
        // old stream indexes carry a Name attribute.
        for (StreamIndex newStreamIndex : newStreamsIndex) {
            final String newStreamIndexName = newStreamIndex.getName();

            // Identify the stream index with the same name in the old manifest
            StreamIndex matchingOldStreamIndex = null;
            for (final StreamIndex oldStreamIndex : oldStreamsIndex) {
                if (oldStreamIndex.getName().equals(newStreamIndexName)) {
                    matchingOldStreamIndex = oldStreamIndex;
                    DRMUtilities.d(TAG, "Reparsing a Live stream: identified the old stream index [%s]", newStreamIndexName);
                    break;
                }
            }

            if (matchingOldStreamIndex == null) {
                throw new DRMAgentException("Error after reparsing a Live stream: the new stream doesn't contain the stream index [ " + newStreamIndexName + " ] anymore.");
            }

            // Try to identify the first new chunk index (the overlap)
            final Chunk newChunk = newStreamIndex.getChunks().get(0);
            Integer firstNewChunkIndex = null;
            for (final Chunk oldChunk : matchingOldStreamIndex.getChunks()) {
                if (newChunk.getStartTime().equals(oldChunk.getStartTime())) {
                    firstNewChunkIndex = oldChunk.getIndex();
                    DRMUtilities.d(TAG, "Reparsing a Live stream: identified the first new chunk index [%d] (position [%d] in the old array.", firstNewChunkIndex, matchingOldStreamIndex.getChunks().indexOf(oldChunk));
                    break;
                }
            }

            // Without an exact match, a new window starting before the old last chunk's start
            // cannot be aligned and throws. Otherwise the code checks whether it starts exactly
            // where the old one ended.
            if (firstNewChunkIndex == null) {
                final Chunk oldMani_LastChunk = matchingOldStreamIndex.getChunks().get(matchingOldStreamIndex.getChunks().size() - 1);
                final Long updatedManifestOldLastChunkStartTime = oldMani_LastChunk.getStartTime();
                if (newChunk.getStartTime() < updatedManifestOldLastChunkStartTime) {
                    throw new DRMAgentException("Error after reparsing a Live stream: first new chunk index cannot be identified for stream index name [" + newStreamIndexName + "].");
                }

                // If the refetched manifest contains chunks starting exactly when the old manifest ended, it is ok:
                // there is no gap between consecutive manifests.
                if (newChunk.getStartTime().equals(updatedManifestOldLastChunkStartTime + oldMani_LastChunk.getDuration())) {
                    // Example: old last chunk index 9, start 180, duration 20; a new first chunk
                    // at 200 continues at index 10.
                    firstNewChunkIndex = oldMani_LastChunk.getIndex() + 1;
                    DRMUtilities.d(TAG, "Reparsing a Live stream: the first new chunk index [%d] is the very next after the old last chunk.", firstNewChunkIndex);
                } else {
                    // There is a gap between old and new manifests, report it in milliseconds
                    final Long timeDifference = newChunk.getStartTime() - (updatedManifestOldLastChunkStartTime + oldMani_LastChunk.getDuration());
                    // Logs the gap in milliseconds as ticks × 1000 / timescale. A 20,000,000-tick
                    // gap at timescale 10,000,000 logs 2000 ms. firstNewChunkIndex stays null, so
                    // the new chunks keep the 0-based indexes given during parsing.
                    DRMUtilities.w(TAG,
                                   "Error after reparsing a Live stream: The old and new stream indexes name [%s] do not overlap, the difference is: [%d] ms.",
                                   newStreamIndexName,
                                   ((timeDifference * 1000) / _smoothStreamingMediaElement.getTimeScale()));
                }
            }

            // Reset Chunks Indexes
            if (firstNewChunkIndex != null) {
                // Numbers the list sequentially from the found index, and repeat clones are
                // numbered like any other entry. With a start of 5 and three chunks, the indexes
                // become 5, 6 and 7.
                final Iterator<Chunk> chunksNameIterator = newStreamIndex.getChunks().iterator();
                while (chunksNameIterator.hasNext()) {
                    final Chunk chunk = chunksNameIterator.next();
                    int newIndex = firstNewChunkIndex + 1;
                    chunk.setIndex(firstNewChunkIndex);
                    firstNewChunkIndex = newIndex;
                }
            }
        }
    }


    /**
     * Builds the tree, the audio tracks and the subtitle tracks into locals, then installs all
     * three together once the whole document has parsed. DRMAgentException is rethrown as is. Any
     * other failure, such as an XmlPullParserException or an IllegalStateException from an
     * Element, is wrapped with MEDIA_DESCRIPTOR_PARSE_ERROR.
     */
    private void parse(final byte[] mediaXMLDescriptor, final String encoding) {
        final InputStream inputStream = new ByteArrayInputStream(mediaXMLDescriptor);

        final List<AudioTrack> audioTracks = new ArrayList<AudioTrack>();
        final List<SubtitleTrack> subtitleTracks = new ArrayList<SubtitleTrack>();

        final Stack<Element> elementStack = new Stack<Element>();

        final SmoothStreamingMediaElement smoothStreamingMediaElement = new SmoothStreamingMediaElement();

        try {
            parseWithXMLPullParser(encoding, inputStream, audioTracks, subtitleTracks, elementStack, smoothStreamingMediaElement);

            _smoothStreamingMediaElement = smoothStreamingMediaElement;
            _audioTracks = audioTracks;
            _subtitleTracks = subtitleTracks;

            // The dump reads through this object's accessors, so it runs after the new fields are
            // assigned.
            if (DRMUtilities.isLoggableV()) {
                dumpManifestAnalysis(this);
            }
        } catch (final DRMAgentException e) {
            DRMUtilities.e(TAG, "Error while parsing XML: " + e.getMessage(), e);
            throw e;
        } catch (final Exception e) {
            DRMUtilities.e(TAG, "Error while parsing XML: " + e.getMessage(), e);
            throw new DRMAgentException("Error while parsing XML: " + e.getMessage(), DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR, e);
        }
    }


    /**
     * Logs the start, end and duration of the first video stream and of each audio and text
     * stream. Any exception is caught and logged as a warning, so a manifest without video, where
     * videoStreams.get(0) throws, only cuts the dump short and never fails the parse.
     */
    private static void dumpManifestAnalysis(SmoothStreamingManifest manifest) {
        try {
            final List<StreamIndex> videoStreams = manifest.getVideoStreamIndexes();
            final List<StreamIndex> audioStreams = manifest.getAudioStreamIndexes();
            final List<StreamIndex> subtitleStreams = manifest.getSubtitleStreamIndexes();

            Pair<Long, Long> startEndTimings = getStartEndTime(videoStreams.get(0));
            DRMUtilities.v(TAG, "Video Stream: %s (%s)", videoStreams.get(0).getName(), videoStreams.get(0).getLanguage());
            DRMUtilities.v(TAG, "  Duration: %f", videoStreams.get(0).getTotalDurationTicks());
            DRMUtilities.v(TAG, "  Start: %d", startEndTimings.first);
            DRMUtilities.v(TAG, "  End:   %d", startEndTimings.second);

            for (StreamIndex si : audioStreams) {
                startEndTimings = getStartEndTime(si);
                DRMUtilities.v(TAG, "Audio Stream: %s (%s)", si.getName(), si.getLanguage());
                DRMUtilities.v(TAG, "  Duration: %f", si.getTotalDurationTicks());
                DRMUtilities.v(TAG, "  Start:    %d", startEndTimings.first);
                DRMUtilities.v(TAG, "  End:      %d", startEndTimings.second);
            }

            for (StreamIndex si : subtitleStreams) {
                startEndTimings = getStartEndTime(si);
                DRMUtilities.v(TAG, "Audio Stream: %s (%s)", si.getName(), si.getLanguage());
                DRMUtilities.v(TAG, "  Duration: %f", si.getTotalDurationTicks());
                DRMUtilities.v(TAG, "  Start:    %d", startEndTimings.first);
                DRMUtilities.v(TAG, "  End:      %d", startEndTimings.second);
            }
        } catch (Exception e) {
            DRMUtilities.w(TAG, "Got exception while dumping out manifest info: " + e.getMessage(), e);
        }
    }


    /**
     * End is the last chunk's start plus its duration. Chunks starting at 0 with a last chunk at
     * 180 of duration 20 give (0, 200). The stream must have at least one chunk, or get(0) throws.
     */
    private static Pair<Long, Long> getStartEndTime(StreamIndex index) {
        // Get the list of chunks
        final List<Chunk> chunks = index.getChunks();
        long startTime = chunks.get(0).getStartTime();
        long endTime = chunks.get(chunks.size() - 1).getStartTime() + (chunks.get(chunks.size() - 1).getDuration());
        return new Pair<Long, Long>(startTime, endTime);
    }


    /**
     * Walks the XML events once. Each recognized start tag pushes a new Element with its parent
     * and attributes, and each end tag pops it and attaches it to the new top of the stack.
     * Non-blank text goes to the top element. The level counter skips unrecognized subtrees: for
     * <Foo><Bar/></Foo> the level goes 1, 2, 1, 0 and nothing is pushed.
     */
    private void parseWithXMLPullParser(String encoding,
                                        InputStream inputStream,
                                        List<AudioTrack> audioTracks,
                                        List<SubtitleTrack> subTitleTracks,
                                        final Stack<Element> elementStack,
                                        SmoothStreamingMediaElement smoothStreamingMediaElement) throws XmlPullParserException, IOException {
        // Kept only for the log messages about skipped elements.
        String currentTagName = null;
        int level = 0;

        // pull parser
        final XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
        final XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();
        // The encoding comes from DRMUtilities.resolveEncodingAsString on the same bytes.
        xmlPullParser.setInput(new BufferedInputStream(inputStream), encoding);

        int eventType = xmlPullParser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {

            switch (eventType) {

                case XmlPullParser.START_TAG:
                    currentTagName = xmlPullParser.getName();

                    // Inside an unrecognized subtree, recognized tags are also counted and
                    // skipped, so their content never reaches the tree.
                    if (level > 0) {
                        DRMUtilities.w(TAG, "Currently in an unrecognized element, will ignore child content: " + currentTagName);
                        ++level;
                        break;
                    }

                    // The parent is read before the push, so the new element receives the element
                    // that encloses it, or null for the root.
                    final Element parent;
                    if (elementStack.isEmpty()) {
                        parent = null;
                    } else {
                        parent = elementStack.peek();
                    }

                    // Tag names match case-sensitively. "c" is a chunk and "f" is a track fragment
                    // inside a chunk.
                    if ("SmoothStreamingMedia".equals(currentTagName)) {
                        // Can only have a single root element
                        if (!elementStack.isEmpty()) {

                        }

                        // The root object passed in by parse is pushed itself, so its attributes
                        // and children land in the caller's object.
                        elementStack.push(smoothStreamingMediaElement);
                    } else if ("StreamIndex".equals(currentTagName)) {
                        elementStack.push(new StreamIndex());
                    } else if ("c".equals(currentTagName)) {
                        elementStack.push(new Chunk());
                    } else if ("f".equals(currentTagName)) {
                        elementStack.push(new TrackFragment());
                    } else if ("QualityLevel".equals(currentTagName)) {
                        elementStack.push(new QualityLevel());
                    } else if ("Protection".equals(currentTagName)) {
                        elementStack.push(new ProtectionElement());
                    } else if ("CustomAttributes".equals(currentTagName)) {
                        elementStack.push(new CustomAttributes());
                    } else if ("Attribute".equals(currentTagName)) {
                        elementStack.push(new AttributeElement());
                    } else if ("ProtectionHeader".equals(currentTagName)) {
                        elementStack.push(new ProtectionHeaderElement());
                    } else {
                        DRMUtilities.w(TAG, "Unrecognized element, will ignore content: " + currentTagName);
                        ++level;
                        break;
                    }

                    // Attributes must be read here, because XmlPullParser exposes a tag's
                    // attributes only while it is positioned on that START_TAG event.
                    elementStack.peek().elementParseStart(parent);
                    elementStack.peek().handleAttributes(xmlPullParser);

                    break;
                case XmlPullParser.END_TAG:
                    // Closing a skipped element only decreases the depth. Nothing was pushed for
                    // it.
                    if (level > 0) {
                        DRMUtilities.w(TAG, "Leaving unrecognized element: " + currentTagName + "(" + level + ")");
                        --level;
                    } else {
                        // Pushes and pops balance for recognized tags, so the popped element is
                        // the one this end tag closes.
                        final Element poppedElement = elementStack.pop();

                        // Tracks are built before elementParseComplete runs. They only read
                        // quality levels, which are complete because child elements close before
                        // their parent.
                        if (poppedElement instanceof StreamIndex) {
                            final StreamIndex si = (StreamIndex) poppedElement;

                            if ("audio".equals(si.getType())) {
                                processAudioStreamIndex(si, audioTracks);
                            } else if ("text".equals(si.getType())) {
                                processSubtitleStreamIndex(si, subTitleTracks);
                            }
                        }

                        // The parent takes the element only if canAddChild accepts it; otherwise
                        // the element is dropped, and the base Element.canAddChild logs a warning.
                        // The root is popped with an empty stack and is not attached anywhere.
                        if (!elementStack.isEmpty() && elementStack.peek().canAddChild(poppedElement)) {
                            elementStack.peek().addChildElement(poppedElement);
                        }

                        // Completion runs after the element is attached. StreamIndex totals
                        // computed here still reach the parent, because the parent holds the same
                        // object.
                        poppedElement.elementParseComplete();
                    }

                    break;

                case XmlPullParser.TEXT:
                    final String text = xmlPullParser.getText();
                    // Whitespace-only text and text inside skipped subtrees are ignored. Only
                    // ProtectionHeaderElement accepts text. Any other element throws
                    // IllegalStateException, which parse wraps as a parse error.
                    if (level == 0 && text != null && text.trim().length() > 0) {
                        elementStack.peek().handleText(text);
                    }
                    break;
                default:
                    break;
            }

            eventType = xmlPullParser.next();
        }

        // Detaches the parser from the stream once the document has been read.
        xmlPullParser.setInput(null);
    }


    /**
     * Builds a SubtitleTrack from the stream's language, name and subtype. The StreamIndex must
     * hold at least one QualityLevel, or get(0) throws IndexOutOfBoundsException. A first level's
     * FourCC of TTML or DFXP, in any letter case, sets the track's FourCC; anything else gives
     * UNKNOWN.
     */
    private void processSubtitleStreamIndex(final StreamIndex streamIndex, final List<SubtitleTrack> subTitleTracks) {
        final SubtitleTrack subtitleTrack = new SubtitleTrack(streamIndex.getLanguage(),
                                                              streamIndex.getName(),
                                                              DRMUtilities.getSubtitleTrackType(streamIndex.getSubtype()),
                                                              Collections.emptyMap());

        FourCC fourCC = FourCC.UNKNOWN;

        // There must have a QualityLevel for a StreamIndex of subtitle type
        final QualityLevel qualityLevel = streamIndex.getQualityLevels().get(0);
        if ("TTML".equalsIgnoreCase(qualityLevel.getFourCC())) {
            fourCC = FourCC.TTML;
        } else if ("DFXP".equalsIgnoreCase(qualityLevel.getFourCC())) {
            fourCC = FourCC.DFXP;
        }

        subtitleTrack.mFourCC = fourCC;

        subTitleTracks.add(subtitleTrack);
    }


    /**
     * Builds an AudioTrack with one AudioQualityLevel per QualityLevel, carrying its bitrate and a
     * codec mapped from its FourCC. The track-wide codec is derived from the set of distinct
     * codecs seen.
     */
    private void processAudioStreamIndex(final StreamIndex streamIndex, final List<AudioTrack> audioTracks) {
        final List<QualityLevel> qualityLevels = streamIndex.getQualityLevels();
        final List<AudioQualityLevel> audioQualityLevels = new ArrayList<AudioQualityLevel>();

        final Set<AudioCodec> commonAudioCodec = new HashSet<AudioCodec>();

        for (final QualityLevel ql : qualityLevels) {
            final AudioQualityLevel aql = new AudioQualityLevel(ql.getBitrate());

            final String fourCC = ql.getFourCC();
            AudioCodec acode = AudioCodec.UNKNOWN;

            // Matching ignores letter case. FourCCs outside these groups map to UNKNOWN.
            if ("AAC".equalsIgnoreCase(fourCC) || "AACL".equalsIgnoreCase(fourCC)) {
                acode = AudioCodec.AAC_LC;
            } else if ("AACH".equalsIgnoreCase(fourCC) || "AACP".equalsIgnoreCase(fourCC)) {
                acode = AudioCodec.HE_AAC;
            } else if ("WMAP".equalsIgnoreCase(fourCC)) {
                acode = AudioCodec.WMA;
            } else if ("DTSE".equalsIgnoreCase(fourCC)) {
                acode = AudioCodec.DTSE;
            }

            aql.mAudioCodec = acode;
            audioQualityLevels.add(aql);
            commonAudioCodec.add(acode);

            // Overwritten on every iteration, so the StreamIndex ends up with the last quality
            // level's FourCC.
            streamIndex.fourCC = fourCC;
        }

        final AudioTrack at = new AudioTrack(streamIndex.getLanguage(),
                                             streamIndex.getName(),
                                             audioQualityLevels,
                                             Collections.emptyMap());

        // Example: levels AACL and AACH give {AAC_LC, HE_AAC}, size 2, so the codec is MIXED. Two
        // AACL levels give AAC_LC. A stream without quality levels leaves the set empty and gives
        // UNKNOWN.
        if (commonAudioCodec.size() == 1) {
            at.mAudioCodec = commonAudioCodec.iterator().next();
        } else if (commonAudioCodec.size() > 1) {
            at.mAudioCodec = AudioCodec.MIXED;
        } else {
            at.mAudioCodec = AudioCodec.UNKNOWN;
        }

        audioTracks.add(at);
    }


    // //////////////////////////////////////////////////////////////////////////////////////////////////
    // The data from the manifest
    // //////////////////////////////////////////////////////////////////////////////////////////////////

    private List<AudioTrack> _audioTracks;

    /**
     * Track summaries from the last successful parse. They are replaced together with the tree.
     */
    private List<SubtitleTrack> _subtitleTracks;

    /**
     * Root of the parsed tree, null until parse succeeds. Almost every accessor dereferences it.
     */
    private SmoothStreamingMediaElement _smoothStreamingMediaElement;

    /**
     * The requested URL, used for the cache name and for every refetch.
     */
    private final URL _url;

    /**
     * Last redirect target of the initial fetch, or null when there was none.
     */
    private URL _redirectedToURL;

    /**
     * Wall-clock milliseconds of the last successful parse, read by the reparse throttle.
     */
    private long _lastParseTime;


    public boolean isLiveStream() {
        return _smoothStreamingMediaElement.isLive();
    }


    /**
     * Start time of the first chunk of the first video stream, or of the first audio stream when
     * the element has no video stream.
     */
    private static Long getFirstChunkStartTime(SmoothStreamingMediaElement element) {
        // Uses the video list unless it is empty. If the chosen list is empty, or its first stream
        // has no chunks, get(0) throws.
        final List<StreamIndex> streams = element.getVideoStreams().isEmpty() ? element.getAudioStreams() : element.getVideoStreams();
        return streams.get(0).getChunks().get(0).getStartTime();
    }


    /**
     * True exactly when no video StreamIndex was parsed, which includes a manifest with no streams
     * at all.
     */
    public boolean isAudioOnly() {
        // Here we assume audio only if "videoStreams" is null or empty
        return _smoothStreamingMediaElement.getVideoStreams() == null ||
               _smoothStreamingMediaElement.getVideoStreams().isEmpty();
    }


    public StreamIndex getVideoStreamIndex() {
        // Returns the first video stream only. get(0) throws when the manifest has no video.
        return _smoothStreamingMediaElement.getVideoStreams().get(0);
    }


    public StreamIndex getAudioStreamIndex() {
        // Returns the first audio stream only. get(0) throws when the manifest has no audio.
        return _smoothStreamingMediaElement.getAudioStreams().get(0);
    }


    public URL getURL() {
        return _url;
    }


    public List<AudioTrack> getAudioTracks() {
        return _audioTracks;
    }


    public long getTotalDurationSeconds() {
        // Integer division truncates: a Duration of 25,000,000 at timescale 10,000,000 gives 2
        // seconds.
        return _smoothStreamingMediaElement.getDuration() / _smoothStreamingMediaElement.getTimeScale();
    }


    public boolean hasSubtitles() {
        return !_smoothStreamingMediaElement.getTextStreams().isEmpty();
    }


    public List<SubtitleTrack> getSubtitles() {
        return _subtitleTracks;
    }


    /**
     * Checks only the first video stream, using exact, case-sensitive string matches. It throws on
     * the first unsupported FourCC, and a manifest without video passes.
     */
    public void validVideoCodecs(final String... videoCodecs) {
	    if(_smoothStreamingMediaElement.getVideoStreams().size() != 0) {
		    for(final QualityLevel qualityLevel : getVideoStreamIndex().getQualityLevels()) {
			    boolean videoCodecSupported = false;
			    for(final String codec : videoCodecs) {
				    if(codec.equals(qualityLevel.getFourCC())) {
					    videoCodecSupported = true;
				        break;
			        }
		        }

				if(!videoCodecSupported) {
					throw new DRMAgentException("Invalid video codec: " + qualityLevel.getFourCC(), DRMError.MEDIA_UNSUPPORTED_CODEC);
			    }
		    }
	    }
    }


    /**
     * Checks every quality level of every audio stream against the allowed FourCCs, using exact,
     * case-sensitive matches. It throws on the first mismatch.
     */
    public void validAudioCodecs(final String... audioCodecs) {
	    if(_smoothStreamingMediaElement.getAudioStreams().size() != 0) {
		    for(final StreamIndex streamIndex : getAudioStreamIndexes()) {
		        for(final QualityLevel qualityLevel : streamIndex.getQualityLevels()) {
			        boolean audioCodecSupported = false;
			        for (final String codec : audioCodecs) {
				        if (codec.equals(qualityLevel.getFourCC())) {
					        audioCodecSupported = true;
					        break;
				        }
			        }

			        if(!audioCodecSupported) {
				        throw new DRMAgentException("Invalid audio codec: " + qualityLevel.getFourCC(), DRMError.MEDIA_UNSUPPORTED_CODEC);
			        }
                }
		    }
	    }
    }


    /**
     * Only audio is required: a video-only manifest fails with the audio error, while an
     * audio-only manifest passes.
     */
    public void ensureAudioAndVideo() {
        final List<StreamIndex> videoStreams = _smoothStreamingMediaElement.getVideoStreams();
        final List<StreamIndex> audioStreams = _smoothStreamingMediaElement.getAudioStreams();

        if (videoStreams.isEmpty() && audioStreams.isEmpty()) {
            throw new DRMAgentException("No streams available", DRMError.MEDIA_NO_STREAMS_AVAILABLE);
        }
        if (audioStreams.isEmpty()) {
            throw new DRMAgentException("No audio stream available", DRMError.MEDIA_NO_AUDIO_STREAM_AVAILABLE);
        }
    }


    public void clearCachedData() {
        // Uses the same cache key as retrieval, so it clears the entry that retrieveManifest and
        // reparse stored.
        CacheManager.clearCachedMediaContent(createName(_url), true);
    }


    public int getTimescale() {
        return _smoothStreamingMediaElement.getTimeScale();
    }


    public ProtectionElement getProtectionElement() {
        return _smoothStreamingMediaElement.getProtectionElement();
    }


    public List<StreamIndex> getSubtitleStreamIndexes() {
        return _smoothStreamingMediaElement.getTextStreams();
    }


    public Long getDVRWindowLength() {
        return _smoothStreamingMediaElement.getDVRWindowLength();
    }


    /**
     * @return
     *         the LookAheadFragmentCount value. If noting specified in manifest, returns null
     */
    public Integer getLookAheadCount() {
        return _smoothStreamingMediaElement.getLookAheadFragmentCount();
    }


    public long getTotalDuration() {
        return _smoothStreamingMediaElement.getDuration();
    }


    private SmoothStreamingManifest(final URL url) {
        _url = url;
    }


    public boolean isProtected() {
        return _smoothStreamingMediaElement.getProtectionElement() != null;
    }


    /**
     * Returns the Base64-decoded text of the ProtectionHeader element. It returns null when the
     * manifest has no Protection element, or when decoding throws IOException, which is logged.
     */
    public byte[] getProtectionHeader() {
        if (isProtected()) {
            try {
                return Base64.decode(_smoothStreamingMediaElement.getProtectionElement().getProtectionHeaderElement().getProtectionHeader());
            } catch (final IOException e) {
                DRMUtilities.e(TAG, "Error while decoding", e);
            }
        }

        return null;
    }


    /**
     * Chooses a level from the first video stream only. When both selector arguments are non-null,
     * levels whose custom attribute equals the value are kept. An exact bitrate match is then
     * looked for, and the first applicable level is the fallback. Example: levels 300k with attr A
     * and 800k with attr B; asking for 800k with attr A keeps only 300k and returns it.
     */
    public QualityLevel getVideoQualityLevelElementForBitrate(final int videoBitrate,
                                                              final String customAttributeName,
                                                              final String customAttributeValueSelected) {
        QualityLevel selectedQualityLevel = null;
        final List<StreamIndex> videoStreams = _smoothStreamingMediaElement.getVideoStreams();
        final StreamIndex videoStream = videoStreams.get(0);
        final List<QualityLevel> applicableVideoQualityLevels = new ArrayList<QualityLevel>();

        if (customAttributeName != null && customAttributeValueSelected != null) {
            for (QualityLevel qualityLevel : videoStream.getQualityLevels()) {
                final String customAttributeValue = qualityLevel.getCustomAttributes().get(customAttributeName);
                if (customAttributeValueSelected.equals(customAttributeValue)) {
                    applicableVideoQualityLevels.add(qualityLevel);
                }
            }
        }

        // If the same custom attribute name and value was used for filtering and no element was found, let's not filter
        if (applicableVideoQualityLevels.isEmpty()) {
            // Also reached when no filter was given, so in that case every quality level is
            // considered.
            applicableVideoQualityLevels.addAll(videoStream.getQualityLevels());
        }

        for (final QualityLevel qualityLevel : applicableVideoQualityLevels) {
            if (qualityLevel.getBitrate().intValue() == videoBitrate) {
                selectedQualityLevel = qualityLevel;
                break;
            }
        }

        // Reached when no level has exactly the requested bitrate. A stream without quality levels
        // makes get(0) throw here.
        if (selectedQualityLevel == null) {
            // Fall back to the first applicable quality level
            selectedQualityLevel = applicableVideoQualityLevels.get(0);
        }

        return selectedQualityLevel;
    }


    /**
     * @param audioTrackName
     *        The audio track name to get the QualityLevel for
     * @param bitrate
     *        The audio bitrate or 0 for "Any"
     * @return The matching QualityLevel for the specified audio track name or null if no quality level has the bitrate
     */
    public QualityLevel getAudioQualityLevelElementForTrackName(final String audioTrackName, final int bitrate) {
        // Resolves the track through getAudioStreamIndexElementForTrack, so a null name means the
        // first audio stream. Bitrate 0 returns the first level. Otherwise the level with exactly
        // that bitrate is returned, or null when none has it.
        final StreamIndex audioSIWithNameOrDefaultValue = getAudioStreamIndexElementForTrack(audioTrackName);
        if (audioSIWithNameOrDefaultValue == null) {
            throw new DRMAgentException("No audio track found with name " + audioTrackName);
        }

        final List<QualityLevel> qls = audioSIWithNameOrDefaultValue.getQualityLevels();
        // With an empty level list, bitrate 0 falls through the loop and the method returns null.
        if (!qls.isEmpty() && bitrate == 0) {
            return qls.get(0);
        }

        for (final QualityLevel ql : qls) {
            if (ql.bitrate == bitrate) {
                return ql;
            }
        }

        return null;
    }


    public List<String> getAudioTrackNames() {
        final List<String> audioTrackNames = new ArrayList<String>();
        final List<StreamIndex> audioStreams = _smoothStreamingMediaElement.getAudioStreams();
        for (final StreamIndex si : audioStreams) {
            audioTrackNames.add(si.getName());
        }
        return audioTrackNames;
    }


    /**
     * A null name returns the first audio stream, and an exact name match returns that stream. An
     * unmatched name still gets the only stream when there is just one, and gets null when there
     * are several. With no audio streams the result is null.
     */
    public StreamIndex getAudioStreamIndexElementForTrack(final String audioTrackName) {
        final List<StreamIndex> audioStreams = _smoothStreamingMediaElement.getAudioStreams();
        if (!audioStreams.isEmpty()) {
            if (audioTrackName == null) {
                return audioStreams.get(0);
            }
            for (final StreamIndex si : audioStreams) {
                if (audioTrackName.equals(si.getName())) {
                    return si;
                }
            }

            if (audioStreams.size() == 1) {
                DRMUtilities.w(TAG, "Have a unmatched stream name '%s' and only a single audio stream, will return that", audioTrackName);
                return audioStreams.get(0);
            } else {
                DRMUtilities.w(TAG, "Have a unmatched stream name '%s' and multiple streams, will return null", audioTrackName);
                return null;
            }
        }

        // Reached only when there are no audio streams at all.
        DRMUtilities.w(TAG, "Have a unmatched stream name '%s' and multiple streams, will return null", audioTrackName);
        return null;
    }


    /**
     * A null language returns the first text stream. Otherwise the first stream whose Language
     * matches exactly is returned, or null.
     */
    public StreamIndex getTextStreamIndexElementForTrackByLanguage(final String language) {
        final List<StreamIndex> textStreams = _smoothStreamingMediaElement.getTextStreams();
        if (!textStreams.isEmpty()) {
            if (language == null) {
                return textStreams.get(0);
            }
            for (final StreamIndex si : textStreams) {
                if (language.equals(si.getLanguage())) {
                    return si;
                }
            }
        }

        return null;
    }


    /**
     * A null name returns the first text stream. Otherwise the first stream whose Name matches
     * exactly is returned, or null.
     */
    public StreamIndex getTextStreamIndexElementForTrackByName(final String name) {
        final List<StreamIndex> textStreams = _smoothStreamingMediaElement.getTextStreams();
        if (!textStreams.isEmpty()) {
            if (name == null) {
                return textStreams.get(0);
            }
            for (final StreamIndex si : textStreams) {
                if (name.equals(si.getName())) {
                    return si;
                }
            }
        }

        return null;
    }


    /**
     * @param bitrate
     *          The bitrate to match
     *
     * @return
     *          The codec private data
     */
    public byte[] getVideoCodecPrivateDataForBitrate(final int bitrate, final String selector, final String value) {
        // Uses the same selection as getVideoQualityLevelElementForBitrate, so with no exact match
        // the data can come from a level of another bitrate.
        final QualityLevel ql = getVideoQualityLevelElementForBitrate(bitrate, selector, value);
        return ql.getCodecPrivateData();
    }


    /**
     * @param audioTrackName
     *          The audio track name
     *
     * @return
     *          The codec private data
     */
    public byte[] getAudioCodecPrivateDataForTrack(final String audioTrackName) {
        // Uses the first quality level of the resolved audio track, since bitrate 0 means any. The
        // manifest's CodecPrivateData is preferred. Without it, a two-byte AAC AudioSpecificConfig
        // is built from the level's sampling rate and channel count.
        final QualityLevel ql = getAudioQualityLevelElementForTrackName(audioTrackName, 0);
        byte[] opaqueCodecPrivateData = null;
        if (ql.getCodecPrivateData() != null) {
            opaqueCodecPrivateData = ql.getCodecPrivateData();
        } else {
            // Try to build our own AudioSpecificConfig
            final int aacAudioType = AAC_AUDIO_OBJECT_TYPE.AAC_AUDIO_OBJECT_TYPE_LC.ordinal();
            final int samplingFrequencyIndex = getSamplingFrequencyIndexFromSamplingRate(ql.getSamplingRate());
            final int channelConfiguration = ql.getChannels();
            // 5 bits for object type, 4 bits for sampling index, 4 bits for channel configuration
            if (samplingFrequencyIndex != -1 && channelConfiguration > 0) {
                // Object type fills bits 15–11, the frequency index bits 10–7, the channels bits
                // 6–3, and the low three bits stay 0. Example: LC (2), 44100 Hz (index 4) and 2
                // channels give 4096 + 512 + 16 = 4624, whose hex string 1210 is passed to
                // DRMUtilities.dehex.
                final int tmp = (aacAudioType << 11) + (samplingFrequencyIndex << 7) + (channelConfiguration << 3);
                opaqueCodecPrivateData = DRMUtilities.dehex(Integer.toHexString(tmp));
            }
        }

        // Null when CodecPrivateData is absent and either the sampling rate is not in the table or
        // the channel count is not positive.
        return opaqueCodecPrivateData;
    }


    /**
     * A manifest is valid only with at least one video and one audio stream, every video level
     * H264 or AVC1, and every audio level AACL, all matched case-sensitively. An audio level with
     * no FourCC counts as AACL because of the parse-time default, while a video level without one
     * fails.
     */
    public boolean isValidManifest() {
        // Run some crude sanity checks
        boolean valid = false;
        final List<StreamIndex> videoStreams = _smoothStreamingMediaElement.getVideoStreams();
        if (!videoStreams.isEmpty()) {
            final List<StreamIndex> audioStreams = _smoothStreamingMediaElement.getAudioStreams();
            if (!audioStreams.isEmpty()) {
                for (final StreamIndex video : videoStreams) {
                    final List<QualityLevel> qualityLevels = video.getQualityLevels();
                    for (final QualityLevel qualityLevel : qualityLevels) {
                        if (!"H264".equals(qualityLevel.getFourCC()) && !"AVC1".equals(qualityLevel.getFourCC())) {
                            // Unsupported video codec
                            return valid;
                        }
                    }
                }
                for (final StreamIndex audio : audioStreams) {
                    final List<QualityLevel> qualityLevels = audio.getQualityLevels();
                    for (final QualityLevel qualityLevel : qualityLevels) {
                        if (!"AACL".equals(qualityLevel.getFourCC())) {
                            // Unsupported audio codec
                            return valid;
                        }
                    }
                }

                valid = true;
            }
        }

        return valid;
    }


    /**
     * Maps the sample rates listed here to the sampling frequency index used in the
     * AudioSpecificConfig above, for example 44100 to 4. Any other rate gives -1.
     */
    public int getSamplingFrequencyIndexFromSamplingRate(final int samplingRate) {
        int samplingFrequencyIndex = -1;
        switch (samplingRate) {
            case 96000:
                samplingFrequencyIndex = 0;
                break;
            case 88200:
                samplingFrequencyIndex = 1;
                break;
            case 64000:
                samplingFrequencyIndex = 2;
                break;
            case 48000:
                samplingFrequencyIndex = 3;
                break;
            case 44100:
                samplingFrequencyIndex = 4;
                break;
            case 32000:
                samplingFrequencyIndex = 5;
                break;
            case 24000:
                samplingFrequencyIndex = 6;
                break;
            case 22050:
                samplingFrequencyIndex = 7;
                break;
            case 16000:
                samplingFrequencyIndex = 8;
                break;
            case 12000:
                samplingFrequencyIndex = 9;
                break;
            case 11025:
                samplingFrequencyIndex = 10;
                break;
            case 8000:
                samplingFrequencyIndex = 11;
                break;
            case 7350:
                samplingFrequencyIndex = 12;
                break;
            default:
                break;
        }

        return samplingFrequencyIndex;
    }


    /**
     * Only the ordinals are used, so reordering or inserting constants changes the object type
     * written into generated codec data.
     */
    private enum AAC_AUDIO_OBJECT_TYPE {
        AAC_AUDIO_OBJECT_TYPE_NONE,
        AAC_AUDIO_OBJECT_TYPE_MAIN,
        AAC_AUDIO_OBJECT_TYPE_LC
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////
    // Representation of the smooth streaming media descriptor as data objects
    // //////////////////////////////////////////////////////////////////////////////////////////////////

    public static class SmoothStreamingMediaElement extends Element {

        /**
         * Root element built from the SmoothStreamingMedia tag. It sorts StreamIndex children into
         * video, audio and text lists by their Type and keeps the single Protection child.
         */
        private Integer majorVersion;

        private Integer minorVersion;

        private Long duration;

        private Integer timeScale;

        private Long dvrWindowLength;

        /**
         * False when IsLive is missing or is anything other than "true" in any letter case.
         */
        private boolean isLive;

        private Integer lookAheadFragmentCount;

        private ProtectionElement protectionElement;

        /**
         * These lists stay null until the first stream of that type arrives. The getters
         * substitute immutable empty lists.
         */
        private List<StreamIndex> _videoStreams;

        private List<StreamIndex> _audioStreams;

        private List<StreamIndex> _textStreams;


        public Long getDuration() {
            return duration;
        }


        public boolean isLive() {
            return isLive;
        }


        public Integer getMajorVersion() {
            return majorVersion;
        }


        public Integer getMinorVersion() {
            return minorVersion;
        }


        public Integer getTimeScale() {
            return timeScale;
        }


        public Long getDVRWindowLength() {
            return dvrWindowLength;
        }


        public Integer getLookAheadFragmentCount() {
            return lookAheadFragmentCount;
        }


        public ProtectionElement getProtectionElement() {
            return protectionElement;
        }


        @Override
        public boolean canAddChild(Element child) {
            // Anything else under the root, such as text or unknown elements that the parser did
            // not skip, is dropped by the parser loop.
            return child instanceof StreamIndex || child instanceof ProtectionElement;
        }


        @Override
        public void addChildElement(Element child) {
            // A StreamIndex whose Type is not video, audio or text reaches the base
            // implementation, which throws IllegalStateException and so fails the parse.
            if (child instanceof StreamIndex) {
                StreamIndex streamIndex = (StreamIndex) child;
                if ("video".equals(streamIndex.type)) {
                    if (_videoStreams == null) {
                        _videoStreams = new ArrayList<StreamIndex>();
                    }
                    _videoStreams.add(streamIndex);
                } else if ("audio".equals(streamIndex.type)) {
                    if (_audioStreams == null) {
                        _audioStreams = new ArrayList<StreamIndex>();
                    }
                    _audioStreams.add(streamIndex);
                } else if ("text".equals(streamIndex.type)) {
                    if (_textStreams == null) {
                        _textStreams = new ArrayList<StreamIndex>();
                    }
                    _textStreams.add(streamIndex);
                } else {
                    super.addChildElement(child);
                }
            } else {
                // Only a ProtectionElement can get here, because of canAddChild. A second
                // Protection tag replaces the first.
                protectionElement = (ProtectionElement) child;
            }
        }


        @Override
        public void handleAttributes(XmlPullParser parser) {
            // Missing attributes stay null, except TimeScale, which falls back to the default.
            // getTotalDurationSeconds unboxes Duration.
            majorVersion = SmoothStreamingManifest.getIntegerAttribute(parser, "MajorVersion");
            minorVersion = SmoothStreamingManifest.getIntegerAttribute(parser, "MinorVersion");
            timeScale = SmoothStreamingManifest.getIntegerAttribute(parser, "TimeScale");
            duration = SmoothStreamingManifest.getLongAttribute(parser, "Duration");
            isLive = SmoothStreamingManifest.getBooleanAttribute(parser, "IsLive");
            dvrWindowLength = SmoothStreamingManifest.getLongAttribute(parser, "DVRWindowLength");
            lookAheadFragmentCount = SmoothStreamingManifest.getIntegerAttribute(parser,
                                                                                 "LookAheadFragmentCount");
            if (timeScale == null) {
                timeScale = DEFAULT_VALUE_TIMESCALE;
            }
        }


        @Override
        public void handleAttributes(Attributes attributes) {
            // SAX counterpart of the pull-parser method above, with the same attributes and the
            // same TimeScale default. The parser in this class does not call it.
            majorVersion = SmoothStreamingManifest.getIntegerAttribute(attributes, "MajorVersion");
            minorVersion = SmoothStreamingManifest.getIntegerAttribute(attributes, "MinorVersion");
            timeScale = SmoothStreamingManifest.getIntegerAttribute(attributes, "TimeScale");
            duration = SmoothStreamingManifest.getLongAttribute(attributes, "Duration");
            isLive = SmoothStreamingManifest.getBooleanAttribute(attributes, "IsLive");
            dvrWindowLength = SmoothStreamingManifest.getLongAttribute(attributes, "DVRWindowLength");
            lookAheadFragmentCount = SmoothStreamingManifest.getIntegerAttribute(attributes,
                                                                                 "LookAheadFragmentCount");
            if (timeScale == null) {
                timeScale = DEFAULT_VALUE_TIMESCALE;
            }
        }


        /**
         * Returns the live backing list once streams exist, so callers see later additions and can
         * modify it.
         */
        public List<StreamIndex> getVideoStreams() {
            if (_videoStreams == null) {
                return Collections.emptyList();
            }

            return this._videoStreams;
        }


        public List<StreamIndex> getAudioStreams() {
            if (_audioStreams == null) {
                return Collections.emptyList();
            }

            return _audioStreams;
        }


        public List<StreamIndex> getTextStreams() {
            if (_textStreams == null) {
                return Collections.emptyList();
            }

            return this._textStreams;
        }
    }


    /**
     * One stream of the manifest, holding its quality levels and its chunk timeline.
     * addChildElement builds the timeline incrementally using cursor fields (lastAddedChunk,
     * accumulatedStartTime, chunkIndex), which elementParseComplete finalizes and resets.
     */
    public static class StreamIndex extends Element {

        private List<QualityLevel> qualityLevels;

        private List<Chunk> chunks;

        /**
         * Starts as the Chunks attribute and is overwritten at completion with the counted number
         * of chunks.
         */
        private Integer chunkCount;

        /**
         * Counts every chunk in the list, including the clones made from repeat attributes.
         */
        private int calculatedChunkCount;

        private Integer qualityLevelCount;

        private Integer maxHeight;

        private Integer displayHeight;

        private Integer maxWidth;

        private Integer displayWidth;

        private Integer timeScale;

        private String type;

        private String language;

        private String subtype;

        private String name;

        private String fourCC;

        private String url;

        /**
         * The previous chunk, whose missing duration can still be backfilled from the next chunk's
         * start.
         */
        private Chunk lastAddedChunk;

        private Integer index;

        /**
         * Start time given to the next chunk that has no 't'. It advances by each known duration.
         */
        private long accumulatedStartTime = 0;

        private int chunkIndex = 0;

        /**
         * Derived from totalDurationTicks and timeScale at completion, rounded to the nearest
         * second.
         */
        private long totalDurationSeconds = 0;

        private long totalDurationTicks = 0;

        /**
         * Longest chunk duration in ticks. Its seconds form drives the reparse throttle.
         */
        private long maxChunkDurationTicks = 0;

        private double maxChunkDurationSeconds = 0;

        /**
         * Becomes true once any chunk carries an 'r' attribute, which switches the completion
         * count check to calculatedChunkCount.
         */
        private boolean chunksRepeat = false;


        public double getMaxChunkDurationSeconds() {
            return maxChunkDurationSeconds;
        }


        public long getMaxChunkDurationTicks() {
            return maxChunkDurationTicks;
        }


        public long getTotalDurationSeconds() {
            return totalDurationSeconds;
        }


        public double getTotalDurationTicks() {
            // Widened from the long tick total. The value is in ticks, not seconds.
            return totalDurationTicks;
        }


        public Integer getChunkCount() {
            return chunkCount;
        }


        public Integer getDisplayHeight() {
            return displayHeight;
        }


        public Integer getDisplayWidth() {
            return displayWidth;
        }


        public String getFourCC() {
            return fourCC;
        }


        public Integer getIndex() {
            return index;
        }


        public Integer getMaxHeight() {
            return maxHeight;
        }


        public Integer getMaxWidth() {
            return maxWidth;
        }


        public String getName() {
            return name;
        }


        public Integer getQualityLevelCount() {
            return qualityLevelCount;
        }


        public String getSubtype() {
            return subtype;
        }


        public Integer getTimeScale() {
            return timeScale;
        }


        public String getType() {
            return type;
        }


        public String getUrl() {
            return url;
        }


        /**
         * Returns the live list, which reparse renumbers in place through Chunk.setIndex.
         */
        public List<Chunk> getChunks() {
            if (chunks == null) {
                return Collections.emptyList();
            }

            return chunks;
        }


        public List<QualityLevel> getQualityLevels() {
            if (qualityLevels == null) {
                return Collections.emptyList();
            }

            return qualityLevels;
        }


        public boolean canAddChild(final Element child) {
            return child instanceof QualityLevel || child instanceof Chunk;
        }


        /**
         * addChildElement adds each chunk's duration only when the next chunk arrives, so the last
         * chunk is counted here, with a missing duration taken as 0. Example: 25,000,000 total
         * ticks at timescale 10,000,000 round to 3 seconds.
         */
        @Override
        protected void elementParseComplete() {
            if (chunks != null && !chunks.isEmpty()) {
                final Chunk lchunk = chunks.get(chunks.size() - 1);
                if (lchunk.getDuration() == null) {
                    lchunk.setDuration(Long.valueOf(0));
                }
                totalDurationTicks += lchunk.getDuration();
                if (maxChunkDurationTicks < lchunk.getDuration()) {
                    maxChunkDurationTicks = lchunk.getDuration();
                }
            }

            totalDurationSeconds = java.lang.Math.round((double) totalDurationTicks / timeScale);
            maxChunkDurationSeconds = (double) maxChunkDurationTicks / timeScale;
            lastAddedChunk = null;
            accumulatedStartTime = 0;
            chunkIndex = 0;
            // A declared Chunks count that differs from the list size is replaced. For example, a
            // manifest that declares 30 chunks but lists 25 ends with a count of 25.
            if (!chunksRepeat && chunks != null && chunkCount != chunks.size()) {
                DRMUtilities.d(TAG,
                               "Streaming index %s chunk count differs from actual chunks in the list, most likely live manifest (%d != %d)",
                               name,
                               chunkCount,
                               chunks.size());
                chunkCount = chunks.size();
            }
            // With repeats, the count is compared against calculatedChunkCount, which includes the
            // clones.
            if (chunksRepeat && chunks != null && chunkCount != calculatedChunkCount) {
                DRMUtilities.d(TAG,
                               "Streaming index %s chunk count differs from actual calculated chunks (%d != %d)",
                               name,
                               chunkCount,
                               calculatedChunkCount);
                chunkCount = calculatedChunkCount;
            }

        }


        @Override
        public void addChildElement(Element child) {
            // The count is filled from the list size only when the QualityLevels attribute was
            // absent, and that happens once, at the first level added, when the size is 1.
            if (child instanceof QualityLevel) {
                if (qualityLevels == null) {
                    qualityLevels = new ArrayList<QualityLevel>();
                }

                qualityLevels.add((QualityLevel) child);
                if (qualityLevelCount == null) {
                    qualityLevelCount = Integer.valueOf(qualityLevels.size());
                }
            } else {
                // Order matters in the steps below: index, start time, backfill of the previous
                // duration, accumulation, discontinuity check, then totals and repeat expansion.
                if (chunks == null) {
                    chunks = new LinkedList<Chunk>();
                }

                Chunk chunk = (Chunk) child;

                // The first chunk may lack both 't' and 'd'; it then starts at 0. Every later
                // chunk needs at least one of them.
                if (chunks.size() > 0 && chunk.getStartTime() == null && chunk.getDuration() == null) {
                    String err = "Either the 'd' or 't' attribute must be specified in all <c> elements in the manifest";
                    DRMUtilities.e(TAG, err);
                    throw new DRMAgentException(err);
                }

                // The index comes from the running counter, so the first chunk of a stream is 0
                // and clones continue the sequence.
                chunk.setIndex(chunkIndex);

                // Set the start time if 't' specified
                if (chunk.getStartTime() != null) {
                    accumulatedStartTime = chunk.getStartTime();
                } else {
                    // If there were no 't' (start time) specified, we "accumulate" a startTime based on previous chunks
                    chunk.setStartTime(accumulatedStartTime);
                }

                // For cases where the 'd' (duration) isn't specified until for the next 'c' (chunk) element
                if (lastAddedChunk != null && lastAddedChunk.getDuration() == null) {
                    // Example: a chunk with t=0 and no d, followed by t=20, gets a duration of 20.
                    lastAddedChunk.setDuration(chunk.getStartTime() - lastAddedChunk.getStartTime());
                }

                // Now update our accumulator for start times to support chunks without 't'
                if (chunk.getDuration() != null) {
                    accumulatedStartTime += chunk.getDuration();
                }

                // Do last of all processing after the 't' + 'd' backfilling
                if (lastAddedChunk != null && lastAddedChunk.getDuration() == null) {
                    if (chunk.getStartTime() != null) {
                        lastAddedChunk.setDuration(chunk.getStartTime() - lastAddedChunk.getStartTime());
                    } else {
                        String err = "If a <c> element has only the 't' attribute, the following element must also have this attribute";
                        DRMUtilities.e(TAG, err);
                        throw new DRMAgentException(err);
                    }
                }

                // Now if we have the last added chunk we can detect discontinuities
                if (lastAddedChunk != null) {
                    // Example: the previous chunk starts at 0 with d=20 and this one has t=30. The
                    // expected 20 differs, so a 10-tick gap is logged and this chunk is marked as
                    // a discontinuity.
                    long calculatedTime = lastAddedChunk.getStartTime() + lastAddedChunk.getDuration();
                    if (calculatedTime != chunk.getStartTime().longValue()) {
                        DRMUtilities.w(TAG,
                                       String.format("stream discontinuity detected between chunks #%d (%d) and #%d (%d), missing %d ticks",
                                                     lastAddedChunk.getIndex(),
                                                     lastAddedChunk.getStartTime(),
                                                     chunk.getIndex(),
                                                     chunk.getStartTime(),
                                                     chunk.getStartTime().longValue() -
                                                     (lastAddedChunk.getStartTime().longValue() +
                                                      lastAddedChunk.getDuration().longValue())));
                        chunk.setDiscontinuity(true);
                    }
                }

                // Accumulate the duration of the previous chunk now that it is known
                if (lastAddedChunk != null) {
                    // The previous chunk's duration is now known and is added to the total and the
                    // maximum.
                    totalDurationTicks += lastAddedChunk.getDuration();
                    if (maxChunkDurationTicks < lastAddedChunk.getDuration()) {
                        maxChunkDurationTicks = lastAddedChunk.getDuration();
                    }
                }
                ++chunkIndex;
                ++calculatedChunkCount;

                final Integer repeat = chunk.getRepeat();
                chunksRepeat = chunksRepeat || repeat != null;
                lastAddedChunk = chunk;
                chunks.add(chunk);
                // With r=3 the chunk plus two clones are added. The clones start at
                // accumulatedStartTime, take the next indexes and have their repeat cleared to 0.
                // Each clone's duration is added to the total at once.
                if (repeat != null) {
                    final int r = repeat.intValue() - 1;
                    for (int i = 0; i < r; ++i) {
                        // Clone it
                        final Chunk clonedChunk = new Chunk(chunk);
                        clonedChunk.setStartTime(Long.valueOf(accumulatedStartTime));
                        // Clear it
                        clonedChunk.setRepeat(Integer.valueOf(0));
                        // Set new info
                        clonedChunk.setIndex(chunkIndex);
                        totalDurationTicks += chunk.getDuration();
                        accumulatedStartTime += chunk.getDuration();
                        ++calculatedChunkCount;
                        ++chunkIndex;
                        chunks.add(clonedChunk);
                        lastAddedChunk = clonedChunk;
                    }
                }
            }
        }


        @Override
        public void handleAttributes(XmlPullParser parser) {
            // Reads the StreamIndex tag's attributes. Missing ones stay null, and a missing
            // TimeScale falls back to the default.
            index = SmoothStreamingManifest.getIntegerAttribute(parser, "Index");
            chunkCount = SmoothStreamingManifest.getIntegerAttribute(parser, "Chunks");
            qualityLevelCount = SmoothStreamingManifest.getIntegerAttribute(parser, "QualityLevels");
            maxWidth = SmoothStreamingManifest.getIntegerAttribute(parser, "MaxWidth");
            maxHeight = SmoothStreamingManifest.getIntegerAttribute(parser, "MaxHeight");
            displayWidth = SmoothStreamingManifest.getIntegerAttribute(parser, "DisplayWidth");
            displayHeight = SmoothStreamingManifest.getIntegerAttribute(parser, "DisplayHeight");

            timeScale = SmoothStreamingManifest.getIntegerAttribute(parser, "TimeScale");
            if (timeScale == null) {
                timeScale = DEFAULT_VALUE_TIMESCALE;
            }

            type = SmoothStreamingManifest.getStringAttribute(parser, "Type");
            language = SmoothStreamingManifest.getStringAttribute(parser, "Language");
            subtype = SmoothStreamingManifest.getStringAttribute(parser, "Subtype");
            name = SmoothStreamingManifest.getStringAttribute(parser, "Name");
            fourCC = SmoothStreamingManifest.getStringAttribute(parser, "FourCC");
            url = SmoothStreamingManifest.getStringAttribute(parser, "Url");
        }


        @Override
        public void handleAttributes(Attributes attributes) {
            // SAX counterpart of the pull-parser method above, reading the same attributes with
            // the same default.
            index = SmoothStreamingManifest.getIntegerAttribute(attributes, "Index");
            chunkCount = SmoothStreamingManifest.getIntegerAttribute(attributes, "Chunks");
            qualityLevelCount = SmoothStreamingManifest.getIntegerAttribute(attributes, "QualityLevels");
            maxWidth = SmoothStreamingManifest.getIntegerAttribute(attributes, "MaxWidth");
            maxHeight = SmoothStreamingManifest.getIntegerAttribute(attributes, "MaxHeight");
            displayWidth = SmoothStreamingManifest.getIntegerAttribute(attributes, "DisplayWidth");
            displayHeight = SmoothStreamingManifest.getIntegerAttribute(attributes, "DisplayHeight");

            timeScale = SmoothStreamingManifest.getIntegerAttribute(attributes, "TimeScale");
            if (timeScale == null) {
                timeScale = DEFAULT_VALUE_TIMESCALE;
            }

            type = SmoothStreamingManifest.getStringAttribute(attributes, "Type");
            language = SmoothStreamingManifest.getStringAttribute(attributes, "Language");
            subtype = SmoothStreamingManifest.getStringAttribute(attributes, "Subtype");
            name = SmoothStreamingManifest.getStringAttribute(attributes, "Name");
            fourCC = SmoothStreamingManifest.getStringAttribute(attributes, "FourCC");
            url = SmoothStreamingManifest.getStringAttribute(attributes, "Url");
        }


        public String getLanguage() {
            return language;
        }
    }


    /**
     * An 'f' element inside a chunk, holding its 'i' and 's' attributes. The copy constructor lets
     * Chunk copies own separate fragment objects.
     */
    public static class TrackFragment extends Element {

        Integer index;

        Long s;


        public TrackFragment(TrackFragment fragment) {
            this.index = fragment.index;
            this.s = fragment.s;
        }


        public TrackFragment() {
        }


        public void handleAttributes(XmlPullParser parser) {
            index = SmoothStreamingManifest.getIntegerAttribute(parser, "i");
            s = SmoothStreamingManifest.getLongAttribute(parser, "s");
        }


        public void handleAttributes(Attributes attributes) {
            index = SmoothStreamingManifest.getIntegerAttribute(attributes, "i");
            s = SmoothStreamingManifest.getLongAttribute(attributes, "s");
        }
    }


    /**
     * One 'c' element of a stream's timeline. Start time and duration may be filled in by
     * StreamIndex while parsing, and the index is reassigned by reparse renumbering.
     */
    public static class Chunk extends Element {

        /**
         * This value is optional
         * Start time for this chunk
         */
        Long startTime;

        /**
         * Repeat count of this chunk ('r' attribute)
         */
        Integer repeat;

        /**
         * If startTime is not specified its assumed to follow the previous chunks
         */
        Long duration;

        /**
         * Assigned while parsing the chunks of a stream index
         */
        Integer index;

        /**
         * Whether the chunk represents a discontinuity or not, otherwise its just a "regular" chunk.
         */
        boolean discontinuity = false;

        List<TrackFragment> trackFragments;


        public Chunk() {
        }


        /**
         * Copies every field and gives the copy its own list of copied TrackFragment objects, so
         * later changes to the original's fragments do not reach the clone.
         */
        public Chunk(Chunk chunk) {
            this.startTime = chunk.startTime;
            this.duration = chunk.duration;
            this.index = chunk.index;
            this.discontinuity = chunk.discontinuity;
            this.repeat = chunk.repeat;

            if (chunk.trackFragments != null) {
                this.trackFragments = new ArrayList<TrackFragment>();
                for (final TrackFragment f : chunk.trackFragments) {
                    this.trackFragments.add(new TrackFragment(f));
                }
            }
        }


        public Integer getRepeat() {
            return repeat;
        }


        public void setRepeat(final Integer repeat) {
            this.repeat = repeat;
        }


        public boolean isDiscontinuity() {
            return discontinuity;
        }


        public void setDiscontinuity(final boolean discontinuity) {
            this.discontinuity = discontinuity;
        }


        public Long getDuration() {
            return duration;
        }


        public void setDuration(final Long duration) {
            this.duration = duration;
        }


        public Integer getIndex() {
            return index;
        }


        public void setIndex(final Integer index) {
            this.index = index;
        }


        public Long getStartTime() {
            return startTime;
        }


        public void setStartTime(final Long startTime) {
            this.startTime = startTime;
        }


        /**
         * Only the attributes present on the tag are set; absent ones stay null for StreamIndex to
         * backfill.
         */
        public void handleAttributes(XmlPullParser parser) {
            startTime = SmoothStreamingManifest.getLongAttribute(parser, "t");
            duration = SmoothStreamingManifest.getLongAttribute(parser, "d");
            repeat = SmoothStreamingManifest.getIntegerAttribute(parser, "r");
        }


        public void handleAttributes(Attributes attributes) {
            startTime = SmoothStreamingManifest.getLongAttribute(attributes, "t");
            duration = SmoothStreamingManifest.getLongAttribute(attributes, "d");
            repeat = SmoothStreamingManifest.getIntegerAttribute(attributes, "r");
        }


        @Override
        protected void addChildElement(final Element e) {
            if (trackFragments == null) {
                trackFragments = new ArrayList<TrackFragment>();
            }

            // The cast is guarded by canAddChild, which accepts only TrackFragment.
            trackFragments.add((TrackFragment) e);
        }


        @Override
        public boolean canAddChild(final Element e) {
            return e instanceof TrackFragment;
        }


        public List<TrackFragment> getTrackFragments() {
            if (trackFragments == null) {
                return Collections.emptyList();
            }

            return trackFragments;
        }
    }


    /**
     * One QualityLevel tag: bitrate, dimensions, audio format fields, FourCC, codec private data
     * and optional custom attributes. Instances sort by bitrate and compare equal by all parsed
     * fields.
     */
    public static class QualityLevel
        extends Element implements Comparable<QualityLevel> {

        private Integer index;

        private Integer bitrate;

        private Integer maxWidth;

        private Integer maxHeight;

        private Integer samplingRate;

        private Integer channels;

        private Integer bitsPerSample;

        private Integer packetSize;

        private Integer nalUnitLengthField;

        private String fourCC;

        private byte[] codecPrivateData;

        private Integer audioTag;

        /**
         * Takes the map of the last CustomAttributes child. It stays null when that child had no
         * Attribute entries.
         */
        Map<String, String> customAttributes;


        public QualityLevel() {
        }


        /**
         * Used for AUDIO_ONLY. All other fields stay null.
         */
        public QualityLevel(final Integer bitrate) {
            this.bitrate = bitrate;
        }


        public Integer getAudioTag() {
            return audioTag;
        }


        public Integer getBitrate() {
            return bitrate;
        }


        public Integer getBitsPerSample() {
            return bitsPerSample;
        }


        public Integer getChannels() {
            return channels;
        }


        public byte[] getCodecPrivateData() {
            return codecPrivateData;
        }


        public Map<String, String> getCustomAttributes() {
            if (customAttributes == null) {
                return Collections.emptyMap();
            }

            return this.customAttributes;
        }


        public String getFourCC() {
            return fourCC;
        }


        public Integer getIndex() {
            return index;
        }


        public Integer getMaxHeight() {
            return maxHeight;
        }


        public Integer getMaxWidth() {
            return maxWidth;
        }


        public Integer getNalUnitLengthField() {
            return nalUnitLengthField;
        }


        public Integer getPacketSize() {
            return packetSize;
        }


        public Integer getSamplingRate() {
            return samplingRate;
        }


        public boolean canAddChild(final Element e) {
            return e instanceof CustomAttributes;
        }


        @Override
        public void addChildElement(final Element e) {
            // The cast is guarded by canAddChild. The child's own map is adopted, replacing the
            // map created just above and any earlier one.
            final CustomAttributes ca = (CustomAttributes) e;
            if (customAttributes == null) {
                customAttributes = new HashMap<String, String>();
            }
            customAttributes = ca._attributeNameValuePairs;
        }


        @Override
        public void handleAttributes(XmlPullParser parser) {
            // CodecPrivateData is hex text turned into bytes, and is null when absent or empty.
            index = SmoothStreamingManifest.getIntegerAttribute(parser, "Index");
            bitrate = SmoothStreamingManifest.getIntegerAttribute(parser, "Bitrate");
            maxWidth = SmoothStreamingManifest.getIntegerAttribute(parser, "MaxWidth");
            maxHeight = SmoothStreamingManifest.getIntegerAttribute(parser, "MaxHeight");
            samplingRate = SmoothStreamingManifest.getIntegerAttribute(parser, "SamplingRate");
            channels = SmoothStreamingManifest.getIntegerAttribute(parser, "Channels");
            bitsPerSample = SmoothStreamingManifest.getIntegerAttribute(parser, "BitsPerSample");
            packetSize = SmoothStreamingManifest.getIntegerAttribute(parser, "PacketSize");
            nalUnitLengthField = SmoothStreamingManifest.getIntegerAttribute(parser, "NALUnitLengthField");

            if (nalUnitLengthField == null) {
                nalUnitLengthField = Integer.valueOf(DEFAULT_NAL_UNIT_LENGTH_FIELD);
            }

            fourCC = SmoothStreamingManifest.getStringAttribute(parser, "FourCC");

            // Default to AAC-LC when the FourCC is missing or empty
            if (fourCC == null || fourCC.length() <= 0) {
                DRMUtilities.d(TAG, "FourCC attribute is empty, setting to default value: " + DEFAULT_AUDIO_CODECS);
                fourCC = DEFAULT_AUDIO_CODECS;
            }

            audioTag = SmoothStreamingManifest.getIntegerAttribute(parser, "AudioTag");
            codecPrivateData = SmoothStreamingManifest.getHexByteAttribute(parser, "CodecPrivateData");
        }


        @Override
        public void handleAttributes(Attributes attributes) {
            // SAX counterpart of the pull-parser method above, with the same defaults for
            // NALUnitLengthField and FourCC.
            index = SmoothStreamingManifest.getIntegerAttribute(attributes, "Index");
            bitrate = SmoothStreamingManifest.getIntegerAttribute(attributes, "Bitrate");
            maxWidth = SmoothStreamingManifest.getIntegerAttribute(attributes, "MaxWidth");
            maxHeight = SmoothStreamingManifest.getIntegerAttribute(attributes, "MaxHeight");
            samplingRate = SmoothStreamingManifest.getIntegerAttribute(attributes, "SamplingRate");
            channels = SmoothStreamingManifest.getIntegerAttribute(attributes, "Channels");
            bitsPerSample = SmoothStreamingManifest.getIntegerAttribute(attributes, "BitsPerSample");
            packetSize = SmoothStreamingManifest.getIntegerAttribute(attributes, "PacketSize");
            nalUnitLengthField = SmoothStreamingManifest.getIntegerAttribute(attributes, "NALUnitLengthField");

            if (nalUnitLengthField == null) {
                nalUnitLengthField = Integer.valueOf(DEFAULT_NAL_UNIT_LENGTH_FIELD);
            }

            fourCC = SmoothStreamingManifest.getStringAttribute(attributes, "FourCC");

            // Default to AAC-LC when the FourCC is missing or empty
            if (fourCC == null || fourCC.length() <= 0) {
                DRMUtilities.d(TAG, "FourCC attribute is empty, setting to default value: " + DEFAULT_AUDIO_CODECS);
                fourCC = DEFAULT_AUDIO_CODECS;
            }

            audioTag = SmoothStreamingManifest.getIntegerAttribute(attributes, "AudioTag");
            codecPrivateData = SmoothStreamingManifest.getHexByteAttribute(attributes, "CodecPrivateData");
        }


        @Override
        public int compareTo(final QualityLevel ql) {
            // Orders ascending by bitrate: 300000 compared with 800000 gives a negative result.
            // Both bitrates must be non-null.
            return this.bitrate - ql.bitrate;
        }


        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof QualityLevel)) {
                return false;
            }

            QualityLevel that = (QualityLevel) o;

            if (audioTag != null ? !audioTag.equals(that.audioTag) : that.audioTag != null) {
                return false;
            }
            if (bitrate != null ? !bitrate.equals(that.bitrate) : that.bitrate != null) {
                return false;
            }
            if (bitsPerSample != null ? !bitsPerSample.equals(that.bitsPerSample) : that.bitsPerSample != null) {
                return false;
            }
            if (channels != null ? !channels.equals(that.channels) : that.channels != null) {
                return false;
            }
            if (!Arrays.equals(codecPrivateData, that.codecPrivateData)) {
                return false;
            }
            if (customAttributes != null ? !customAttributes.equals(that.customAttributes)
                                         : that.customAttributes != null) {
                return false;
            }
            if (fourCC != null ? !fourCC.equals(that.fourCC) : that.fourCC != null) {
                return false;
            }
            if (index != null ? !index.equals(that.index) : that.index != null) {
                return false;
            }
            if (maxHeight != null ? !maxHeight.equals(that.maxHeight) : that.maxHeight != null) {
                return false;
            }
            if (maxWidth != null ? !maxWidth.equals(that.maxWidth) : that.maxWidth != null) {
                return false;
            }
            if (nalUnitLengthField != null ? !nalUnitLengthField.equals(that.nalUnitLengthField)
                                           : that.nalUnitLengthField != null) {
                return false;
            }
            if (packetSize != null ? !packetSize.equals(that.packetSize) : that.packetSize != null) {
                return false;
            }
            if (samplingRate != null ? !samplingRate.equals(that.samplingRate) : that.samplingRate != null) {
                return false;
            }

            return true;
        }


        @Override
        public int hashCode() {
            int result = index != null ? index.hashCode() : 0;
            result = 31 * result + (bitrate != null ? bitrate.hashCode() : 0);
            result = 31 * result + (maxWidth != null ? maxWidth.hashCode() : 0);
            result = 31 * result + (maxHeight != null ? maxHeight.hashCode() : 0);
            result = 31 * result + (samplingRate != null ? samplingRate.hashCode() : 0);
            result = 31 * result + (channels != null ? channels.hashCode() : 0);
            result = 31 * result + (bitsPerSample != null ? bitsPerSample.hashCode() : 0);
            result = 31 * result + (packetSize != null ? packetSize.hashCode() : 0);
            result = 31 * result + (nalUnitLengthField != null ? nalUnitLengthField.hashCode() : 0);
            result = 31 * result + (fourCC != null ? fourCC.hashCode() : 0);
            result = 31 * result + (audioTag != null ? audioTag.hashCode() : 0);
            result = 31 * result + (codecPrivateData != null ? Arrays.hashCode(codecPrivateData) : 0);
            result = 31 * result + (customAttributes != null ? customAttributes.hashCode() : 0);
            return result;
        }


        @Override
        public String toString() {
            return "QualityLevel{" +
                   "audioTag='" + audioTag + '\'' +
                   ", index=" + index +
                   ", bitrate=" + bitrate +
                   ", maxWidth=" + maxWidth +
                   ", maxHeight=" + maxHeight +
                   ", samplingRate=" + samplingRate +
                   ", channels=" + channels +
                   ", bitsPerSample=" + bitsPerSample +
                   ", packetSize=" + packetSize +
                   ", nalUnitLengthField=" + nalUnitLengthField +
                   ", fourCC='" + fourCC + '\'' +
                   ", codecPrivateData=" + Arrays.toString(codecPrivateData) +
                   ", customAttributes=" + customAttributes +
                   "} " + super.toString();
        }
    }


    /**
     * Collects the Attribute children of a CustomAttributes tag into a name-to-value map. The
     * tag's own attributes are ignored.
     */
    public static class CustomAttributes extends Element {

        private Map<String, String> _attributeNameValuePairs;


        public Map<String, String> getAttributeNameValuePairs() {
            if (_attributeNameValuePairs == null) {
                return Collections.emptyMap();
            }

            return this._attributeNameValuePairs;
        }


        @Override
        public void handleAttributes(XmlPullParser parser) {

        }


        @Override
        public void handleAttributes(Attributes attributes) {

        }


        @Override
        protected void addChildElement(final Element e) {
            final AttributeElement ae = (AttributeElement) e;
            if (_attributeNameValuePairs == null) {
                _attributeNameValuePairs = new HashMap<String, String>();
            }
            // A repeated Name overwrites the earlier value, so the last one wins.
            _attributeNameValuePairs.put(ae.name, ae.value);
        }


        @Override
        public boolean canAddChild(final Element e) {
            return e instanceof AttributeElement;
        }
    }


    /**
     * One Name/Value pair inside CustomAttributes. Either field can be null when the tag lacks
     * that attribute.
     */
    public static class AttributeElement extends Element {

        String value;

        String name;


        public AttributeElement() {
        }


        public AttributeElement(final String name, final String value) {
            this.name = name;
            this.value = value;
        }


        @Override
        public void handleAttributes(XmlPullParser parser) {
            name = SmoothStreamingManifest.getStringAttribute(parser, "Name");
            value = SmoothStreamingManifest.getStringAttribute(parser, "Value");
        }


        @Override
        public void handleAttributes(Attributes attributes) {
            name = SmoothStreamingManifest.getStringAttribute(attributes, "Name");
            value = SmoothStreamingManifest.getStringAttribute(attributes, "Value");
        }


        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof AttributeElement)) {
                return false;
            }

            AttributeElement that = (AttributeElement) o;

            if (name != null ? !name.equals(that.name) : that.name != null) {
                return false;
            }
            if (value != null ? !value.equals(that.value) : that.value != null) {
                return false;
            }

            return true;
        }


        @Override
        public int hashCode() {
            int result = name != null ? name.hashCode() : 0;
            result = 31 * result + (value != null ? value.hashCode() : 0);
            return result;
        }
    }


    /**
     * The Protection tag. It keeps only its ProtectionHeader child, and its own attributes are
     * ignored.
     */
    public static class ProtectionElement extends Element {

        private ProtectionHeaderElement protectionHeaderElement;


        @Override
        public void handleAttributes(XmlPullParser parser) {

        }


        @Override
        public void handleAttributes(Attributes attributes) {

        }


        public boolean canAddChild(final Element e) {
            return e instanceof ProtectionHeaderElement;
        }


        @Override
        protected void addChildElement(final Element child) {
            // A second ProtectionHeader child replaces the first.
            protectionHeaderElement = (ProtectionHeaderElement) child;
        }


        public ProtectionHeaderElement getProtectionHeaderElement() {
            return protectionHeaderElement;
        }
    }


    /**
     * The ProtectionHeader tag, with its SystemID attribute and its text body, which
     * getProtectionHeader Base64-decodes.
     */
    public static class ProtectionHeaderElement extends Element {

        String protectionHeader;

        String systemID;


        @Override
        public void handleText(String text) {
            // Each text event replaces the stored value rather than appending to it.
            protectionHeader = text;
        }


        public String getProtectionHeader() {
            return protectionHeader;
        }


        public String getSystemID() {
            return systemID;
        }


        @Override
        public void handleAttributes(XmlPullParser parser) {
            systemID = SmoothStreamingManifest.getStringAttribute(parser, "SystemID");
        }


        @Override
        public void handleAttributes(Attributes attributes) {
            systemID = SmoothStreamingManifest.getStringAttribute(attributes, "SystemID");
        }
    }


    /**
     * Base for every tree node. The parser calls elementParseStart, then handleAttributes, then
     * handleText for any text, then canAddChild and addChildElement on the parent, and finally
     * elementParseComplete.
     */
    public abstract static class Element {

        /**
         * Every element type the parser pushes overrides this pull-parser variant, since it is
         * called for each recognized tag.
         */
        public void handleAttributes(final XmlPullParser parser) {
            throw new IllegalStateException("Unhandled attributes");
        }


        public void handleAttributes(final Attributes attributes) {
            throw new IllegalStateException("Unhandled attributes");
        }


        /**
         * Called when parsing of this element starts, with the enclosing element (or null for the root)
         */
        protected void elementParseStart(final Element parent) {
        }


        protected void elementParseComplete() {
        }


        protected void addChildElement(final Element child) {
            // Reached when a subclass forwards a child it cannot store, such as a StreamIndex of
            // an unknown Type.
            throw new IllegalStateException("Not a valid child element " + child.getClass() + " to " + this.getClass());
        }


        protected void handleText(String string) {
            // Types without an override reject any non-blank text, which fails the parse.
            throw new IllegalStateException("Unhandled text: " + string);
        }


        public boolean canAddChild(final Element child) {
            // Types without an override reject every child and log the attempt.
            DRMUtilities.w(TAG, "Attempt to add element: " + child.getClass());
            return false;
        }
    }


    /**
     * Creates a manifest bound to inURL and parses the bytes into it. Exceptions from the instance
     * parse propagate unchanged.
     */
    static SmoothStreamingManifest parse(final URL inURL, final byte[] mediaXMLDescriptor,
                                         final String encoding) {
        final SmoothStreamingManifest smoothStreamingManifest = new SmoothStreamingManifest(inURL);
        smoothStreamingManifest.parse(mediaXMLDescriptor, encoding);
        return smoothStreamingManifest;
    }


    static boolean hasChunkWithIndex(final List<Chunk> chunks, final int index) {
        // Linear scan over chunk indexes. Every chunk must have an index, as parsing assigns one.
        for (final Chunk c : chunks) {
            if (c.getIndex().intValue() == index) {
                return true;
            }
        }
        return false;
    }


    static Chunk getChunkWithIndex(final List<Chunk> chunks, final int index) {
        Chunk theOne = null;
        // The loop does not stop early, so with duplicate indexes the last match is returned.
        for (final Chunk c : chunks) {
            if (c.getIndex().intValue() == index) {
                theOne = c;
            }
        }

        // The warning reads the first and last entries, so the list must not be empty.
        if (theOne == null) {
            DRMUtilities.w(TAG,
                           "Didn't find chunk with index [%d] among the chunks [%d - %d]",
                           index,
                           chunks.get(0).getIndex(),
                           chunks.get(chunks.size() - 1).getIndex());
        }

        return theOne;
    }


    static int getIndexInListForChunkWithIndex(final List<Chunk> chunks, final int index) {
        // Returns the list position of the first chunk with that index, or -1. After renumbering,
        // index and position differ; for example, index 5 can sit at position 0.
        int counter = 0;
        for (final Chunk c : chunks) {
            if (c.getIndex().intValue() == index) {
                return counter;
            }

            ++counter;
        }

        return -1;
    }


    private static Long getLongAttribute(final XmlPullParser parser, final String name) {
        final String value = parser.getAttributeValue(null, name);
        // Missing or empty values give null rather than 0.
        return value != null && value.length() > 0 ? Long.valueOf(parseLong(value)) : null;
    }


    private static boolean getBooleanAttribute(final XmlPullParser parser, final String name) {
        // True only for "true" in any letter case. A missing attribute gives false.
        return Boolean.parseBoolean(parser.getAttributeValue(null, name));
    }


    private static byte[] getHexByteAttribute(final XmlPullParser parser, final String name) {
        final String hex = parser.getAttributeValue(null, name);
        return hex != null && hex.length() > 0 ? DRMUtilities.dehex(hex) : null;
    }


    private static Integer getIntegerAttribute(final XmlPullParser parser, final String name) {
        final String value = parser.getAttributeValue(null, name);
        return value != null && value.length() > 0 ? parseInt(value) : null;
    }


    private static String getStringAttribute(final XmlPullParser parser, final String name) {
        // Null when the attribute is absent.
        return parser.getAttributeValue(null, name);
    }


    private static Integer getIntegerAttribute(final Attributes attributes, final String name) {
        final String value = attributes.getValue(name);
        return value != null && value.length() > 0 ? parseInt(value) : null;
    }


    private static String getStringAttribute(final Attributes attributes, final String name) {
        return attributes.getValue(name);
    }


    private static Long getLongAttribute(final Attributes attributes, final String name) {
        String value = attributes.getValue(name);
        return value != null && value.length() > 0 ? parseLong(value) : null;
    }


    // Digits are accumulated as a negative value and the sign is applied at the end
    private static int parseInt(String s) {
        // Callers pass only non-empty strings. Example "123": '1' gives -1, then -12, then -123,
        // and the sign -1 gives 123. For "-5" the sign is 1 and the result is -5. Accumulating
        // toward negative lets the most negative int be parsed without overflow.
        int result = 0;
        int sign = -1;
        int i = 1, len = s.length();
        char ch = s.charAt(0);
        if (ch == '-') {
            sign = 1;
        } else {
            result = '0' - ch;
        }
        while (i < len) {
            result = result * 10 + '0' - s.charAt(i++);
        }
        return sign * result;
    }


    // Digits are accumulated as a negative value and the sign is applied at the end
    private static long parseLong(String s) {
        // Same algorithm as parseInt, using long arithmetic for tick values such as
        // 25,000,000,000.
        long result = 0;
        long sign = -1;
        int i = 1, len = s.length();
        char ch = s.charAt(0);
        if (ch == '-') {
            sign = 1;
        } else {
            result = '0' - ch;
        }
        while (i < len) {
            result = result * 10 + '0' - s.charAt(i++);
        }
        return sign * result;
    }


    private static boolean getBooleanAttribute(Attributes attributes, String name) {
        // Same rule as the pull-parser variant: only "true" in any letter case gives true.
        return Boolean.parseBoolean(attributes.getValue(name));
    }


    private static byte[] getHexByteAttribute(final Attributes attributes, final String name) {
        String hex = attributes.getValue(name);
        return hex != null && hex.length() > 0 ? DRMUtilities.dehex(hex) : null;
    }
}
