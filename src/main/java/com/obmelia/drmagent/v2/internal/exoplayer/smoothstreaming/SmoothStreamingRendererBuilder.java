/*
 * Builds the video, audio and text renderers for SmoothStreaming content. The constructor reads
 * the origin URL from the content's own manifest model. buildRenderer converts that model,
 * filtered by the selected video quality levels, into the player library's manifest. It wraps that
 * manifest in one fetcher that every chunk source shares. Each refresh reparses into the same
 * content manifest and converts it again. The renderers, with null for any that are not built, go
 * to the callback. buildRenderer relies on the inherited player and callback fields being set
 * before it runs.
 */
package com.obmelia.drmagent.v2.internal.exoplayer.smoothstreaming;

import android.media.MediaCodec;
import android.os.Handler;
import android.util.Pair;

import com.obmelia.android.exoplayer.LoadControl;
import com.obmelia.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.obmelia.android.exoplayer.MediaCodecUtil;
import com.obmelia.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.obmelia.android.exoplayer.ParserException;
import com.obmelia.android.exoplayer.TrackRenderer;
import com.obmelia.android.exoplayer.chunk.ChunkSampleSource;
import com.obmelia.android.exoplayer.chunk.ChunkSource;
import com.obmelia.android.exoplayer.chunk.FormatEvaluator;
import com.obmelia.android.exoplayer.drm.DrmSessionManager;
import com.obmelia.android.exoplayer.smoothstreaming.SmoothStreamingChunkSource;
import com.obmelia.android.exoplayer.smoothstreaming.SmoothStreamingManifest.StreamElement;
import com.obmelia.android.exoplayer.smoothstreaming.SmoothStreamingTrackSelector;
import com.obmelia.android.exoplayer.text.TextTrackRenderer;
import com.obmelia.android.exoplayer.text.ttml.TtmlParser;
import com.obmelia.android.exoplayer.upstream.BandwidthMeter;
import com.obmelia.android.exoplayer.upstream.DataSource;
import com.obmelia.android.exoplayer.upstream.UriLoadable;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.DRMScheme;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.exoplayer.AbstractRendererBuilder;
import com.obmelia.drmagent.v2.internal.exoplayer.ExoplayerDelegate;
import com.obmelia.drmagent.v2.internal.exoplayer.ExoplayerDrmSessionManager;
import com.obmelia.drmagent.v2.internal.exoplayer.HttpDataSourceFactory;
import com.obmelia.drmagent.v2.internal.exoplayer.InsideMediaCodecFacade;
import com.obmelia.drmagent.v2.internal.exoplayer.XOMediaCodecAudioTrackRenderer;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest;
import com.obmelia.drmagent.v2.internal.utils.Assertions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A {@link ExoplayerDelegate.RendererBuilder} for SmoothStreaming.
 */
public class SmoothStreamingRendererBuilder extends AbstractRendererBuilder implements ExoplayerDelegate.RendererBuilder {

    /**
     * Buffer sizes are these counts times the segment buffer size. With a size of 65536, video
     * gets 13,107,200, audio 3,932,160 and text 131,072.
     */
    private static final int VIDEO_BUFFER_SEGMENTS = 200;
    private static final int AUDIO_BUFFER_SEGMENTS = 60;
    private static final int TTML_BUFFER_SEGMENTS = 2;

    /**
     * Passed to every chunk source as its live edge latency, 30 seconds.
     */
    private static final int LIVE_EDGE_LATENCY_MS = 30000;
    
    /**
     * The content's own manifest model, which each manifest refresh reparses in place.
     */
    public final SmoothStreamingManifest _insideSmoothStreamingManifest;
    private final String _url;
    private final LoadControl _loadControl;
    /**
     * Unit that the *_BUFFER_SEGMENTS counts multiply.
     */
    private final int _segmentBufferSize;
    private final BandwidthMeter _bandwidthMeter;

    public SmoothStreamingRendererBuilder(DRMContentImpl drmContent, HttpDataSourceFactory httpDataSourceFactory, LoadControl loadControl, int segmentBufferSize, BandwidthMeter bandwidthMeter) {
        super(drmContent, httpDataSourceFactory);
        
        _insideSmoothStreamingManifest = _drmContent.getSmoothStreamingManifest();
        
        // Any failure here, including a missing manifest or URL, is reported as a
        // DRMAgentException with INVALID_PARAMETER.
        try {
            _url = _insideSmoothStreamingManifest.getOriginUrl().toString();
        } catch (Exception e) {
            throw new DRMAgentException("Unable to extract URL", DRMError.INVALID_PARAMETER);
        }
        
        _loadControl = loadControl;
        _bandwidthMeter = bandwidthMeter;
        _segmentBufferSize = segmentBufferSize;
    }

    @Override
    protected void buildRenderer() {
    	final List<DRMContent.VideoQualityLevel> selectedVideoQualityLevels = _drmContent.getSelectedVideoQualityLevels();
        // The content is audio only when the manifest has no video, or when the sole selected
        // level is the AUDIO_ONLY_VIDEO_QUALITY_LEVEL marker. Two selected levels, for example,
        // never count as audio only.
        final boolean audioOnly = (_insideSmoothStreamingManifest.isAudioOnly() || (selectedVideoQualityLevels.size() == 1 && selectedVideoQualityLevels.get(0).equals(DRMContent.AUDIO_ONLY_VIDEO_QUALITY_LEVEL)));
        
        // Need to convert initial manifest to use here
        final com.obmelia.android.exoplayer.smoothstreaming.SmoothStreamingManifest manifest = SmoothStreamingUtils.convertToSmoothStreamingManifest(true, _insideSmoothStreamingManifest, selectedVideoQualityLevels);
        final Handler mainHandler = _player.getPlayerHandler();

        // If the decoder query fails, this stays 0, and any track with positive width and height
        // then fails the size check below.
        int maxDecodableFrameSize = 0;
        try {
            maxDecodableFrameSize = MediaCodecUtil.maxH264DecodableFrameSize();
        } catch (MediaCodecUtil.DecoderQueryException e) {
            e.printStackTrace();
        }

        // Until a fetch succeeds, getManifest returns the converted initial manifest, so chunk
        // sources have tracks from the start.
        InsideManifestFetcher<com.obmelia.android.exoplayer.smoothstreaming.SmoothStreamingManifest> manifestFetcher = new InsideManifestFetcher<com.obmelia.android.exoplayer.smoothstreaming.SmoothStreamingManifest>(_url, manifest,
                _httpDataSourceFactory.getHttpDataSource(), new UriLoadable.Parser<com.obmelia.android.exoplayer.smoothstreaming.SmoothStreamingManifest>() {
                    
                    @Override
                    public com.obmelia.android.exoplayer.smoothstreaming.SmoothStreamingManifest parse (String uri, InputStream inputStream) throws ParserException, IOException {
                        try {
                            // The shared content manifest is updated in place first. It is then
                            // converted with the same selected levels, so refreshed manifests keep
                            // the chosen qualities.
                            _drmContent.getSmoothStreamingManifest().reparse(inputStream);
                            return SmoothStreamingUtils.convertToSmoothStreamingManifest(true, _drmContent.getSmoothStreamingManifest(), selectedVideoQualityLevels);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Every reparse or conversion failure reaches the fetcher as a
                            // ParserException.
                            throw new ParserException(e.getMessage(), e);
                        }
                    }
                    
                });

        // Build the video/audio/text renderers.
        DrmSessionManager drmSessionManager = null;
        // A DRM session manager is created only for manifests with a protection element. Clear
        // content passes null to the renderers.
        if (manifest.protectionElement != null) {
            drmSessionManager = new ExoplayerDrmSessionManager(_drmContent);
        }

        MediaCodecVideoTrackRenderer videoRenderer = null;
        if (!audioOnly) {
            int videoStreamElementIndex = -1;
            List<Pair<Integer, List<Integer>>> videoTrackElementTrackList = new ArrayList<Pair<Integer, List<Integer>>>();
            for (int i = 0; i < manifest.streamElements.length; i++) {
                // Only the first video element, the type the video selector uses, supplies
                // track indices.
                if (videoStreamElementIndex == -1 && manifest.streamElements[i].type == StreamElement.TYPE_VIDEO) {
                    videoStreamElementIndex = i;
                    com.obmelia.android.exoplayer.smoothstreaming.SmoothStreamingManifest.StreamElement streamElement = manifest.streamElements[i];

                    List<Integer> tracks = new ArrayList<Integer>();
                    for (int j = 0; j < streamElement.tracks.length; j++) {
                        com.obmelia.android.exoplayer.smoothstreaming.SmoothStreamingManifest.TrackElement trackElement = streamElement.tracks[j];
                        // Frame area is compared with the decoder limit. 1920×1080 = 2,073,600
                        // pixels is kept only if the limit is at least that.
                        if (trackElement.format.width * trackElement.format.height <= maxDecodableFrameSize) {
                            tracks.add(j);
                        } else {
                            DRMUtilities.w("SmoothStreamingRendererBuilder",
                                    "Resolution of track %d (bitrate %d) is too big for device, dropping", j,
                                    trackElement.format.bitrate);
                        }
                    }
                    // At least one track of the video element must fit the decoder.
                    Assertions.checkArgument(!tracks.isEmpty());
                    videoTrackElementTrackList.add(new Pair<Integer, List<Integer>>(i, tracks));
                }
            }

            // Only the first video element is recorded, so this list holds that element's pair.
            Pair<Integer, List<Integer>> integerListPair = videoTrackElementTrackList.get(0);
            List<Integer> tracks = integerListPair.second;
            // The indices are unboxed to int[] for TrackSelector, which passes them straight to
            // the adaptive and fixed track outputs.
            int[] tracksIntegers = new int[tracks.size()];
            for(int i=0; i<tracksIntegers.length; ++i)
            	tracksIntegers[i] = tracks.get(i).intValue();
            
            if (videoTrackElementTrackList.size() > 0) {
                DataSource videoDataSource = _httpDataSourceFactory.getHttpDataSource();
                
                // The adaptive evaluator uses the shared bandwidth meter to switch among the
                // tracks that fit the decoder.
                ChunkSource videoChunkSource = new SmoothStreamingChunkSource(manifestFetcher, new TrackSelector(StreamElement.TYPE_VIDEO, tracksIntegers), videoDataSource, new FormatEvaluator.AdaptiveEvaluator(_bandwidthMeter), LIVE_EDGE_LATENCY_MS);
                ChunkSampleSource videoSampleSource = new ChunkSampleSource(videoChunkSource, _loadControl, _segmentBufferSize * VIDEO_BUFFER_SEGMENTS, mainHandler, _player, ExoplayerDelegate.TYPE_VIDEO);
                videoRenderer = new MediaCodecVideoTrackRenderer(videoSampleSource, drmSessionManager, true /* playClearSamplesWithoutKeys */, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000L, null, mainHandler, _player, 50);
                
                // The custom codec facade is skipped only when the content is PlayReady and has a
                // MediaDrm session helper. Either condition failing installs it.
                if(_drmContent.getMediaDrmSessionHelper() == null || _drmContent.getDRMScheme() != DRMScheme.PLAYREADY)
                	videoRenderer.setMediaCodecFacade(new InsideMediaCodecFacade(_drmContent));
            }
        }
        
        // A fixed evaluator with null indices exposes every audio track as a fixed track, with no
        // adaptive switching.
        FormatEvaluator audioFormatEvaluator = new FormatEvaluator.FixedEvaluator();
        DataSource audioDataSource = _httpDataSourceFactory.getHttpDataSource();
        ChunkSource audioChunkSource = new SmoothStreamingChunkSource(manifestFetcher, new TrackSelector(StreamElement.TYPE_AUDIO, null), audioDataSource, audioFormatEvaluator, LIVE_EDGE_LATENCY_MS);
        ChunkSampleSource audioSampleSource = new ChunkSampleSource(audioChunkSource, _loadControl, _segmentBufferSize * AUDIO_BUFFER_SEGMENTS, mainHandler, _player, ExoplayerDelegate.TYPE_AUDIO);
        MediaCodecAudioTrackRenderer audioRenderer = new XOMediaCodecAudioTrackRenderer(audioSampleSource, drmSessionManager, true, mainHandler, _player);
        // Audio output is tied to the player's audio session and aux effect.
        audioRenderer.setAudioSessionId(_player.getAudioSessionId());
        audioRenderer.setAuxEffectId(_player.getAuxEffectId());
        
        // Same facade rule as for video.
        if(_drmContent.getMediaDrmSessionHelper() == null || _drmContent.getDRMScheme() != DRMScheme.PLAYREADY)
        	audioRenderer.setMediaCodecFacade(new InsideMediaCodecFacade(_drmContent));
        
        TrackRenderer textRenderer = null;
        
        // If we side loaded subtitles we do not use the exoplayer based subtitle rendering.
        if(_drmContent.getSubtitleTracks().size() > 0 && !_drmContent.getSideloadedSubtitleManager().hasSideloadedSubtitleTracks()) {
            // Reached only when the content has subtitle tracks and none are sideloaded, because
            // sideloaded subtitles are rendered elsewhere.
            final DataSource ttmlDataSource = _httpDataSourceFactory.getHttpDataSource();
            FormatEvaluator textFormatEvaluator = new FormatEvaluator.FixedEvaluator();
            ChunkSource textChunkSource = new SmoothStreamingChunkSource(manifestFetcher, new TrackSelector(StreamElement.TYPE_TEXT, null), ttmlDataSource, textFormatEvaluator, LIVE_EDGE_LATENCY_MS);
            ChunkSampleSource ttmlSampleSource = new ChunkSampleSource(textChunkSource, _loadControl, _segmentBufferSize * TTML_BUFFER_SEGMENTS, mainHandler, _player, ExoplayerDelegate.TYPE_TEXT);
            // Text samples are decoded by the library's TtmlParser with embedded font sizes
            // applied, not by ExoplayerTTMLParser.
            textRenderer = new TextTrackRenderer(ttmlSampleSource, _player, mainHandler.getLooper(), new TtmlParser(true /* applyEmbeddedFontSizes */));
        }
        
        // The order is video, audio, text, and a renderer that was not built stays null in its
        // slot.
        TrackRenderer trackRenderers[] = new TrackRenderer[] { videoRenderer, audioRenderer, textRenderer };

        // The first argument is passed as null.
        _callback.onRenderers(null, trackRenderers);
    }

    /**
     * Picks stream elements by type. Video gets one adaptive track over the given indices plus
     * each as a fixed track. Other types expose every track as fixed and ignore trackIndices, so
     * null is allowed for them.
     */
    private static final class TrackSelector implements SmoothStreamingTrackSelector {

    	/**
    	 * Read only for video; null is passed for other types.
    	 */
    	private final int[] trackIndices;
        private final int elementType;

        private TrackSelector(int elementType, int[] trackIndices) {
        	this.trackIndices = trackIndices;
            this.elementType = elementType;
        }

        @Override
        public void selectTracks(com.obmelia.android.exoplayer.smoothstreaming.SmoothStreamingManifest manifest, Output output) throws IOException {
            // Every stream element of the requested type gets tracks, not just the first.
            for (int i = 0; i < manifest.streamElements.length; i++) {
                com.obmelia.android.exoplayer.smoothstreaming.SmoothStreamingManifest.StreamElement element = manifest.streamElements[i];
                if (element.type == elementType) {
                    // trackIndices must be non-null for video. The same indices are applied to
                    // every matching element.
                    if (elementType == StreamElement.TYPE_VIDEO) {
                        // The adaptive track comes first, then one fixed track per index. Indices
                        // {0, 2} give adaptive {0, 2}, then fixed 0 and fixed 2.
                        output.adaptiveTrack(manifest, i, trackIndices);
                        for (int j = 0; j < trackIndices.length; j++) {
                            output.fixedTrack(manifest, i, trackIndices[j]);
                        }
                    } else {
                        // Non-video elements expose each of their own tracks by position.
                        for (int j = 0; j < element.tracks.length; j++) {
                            output.fixedTrack(manifest, i, j);
                        }
                    }
                }
            }
        }

    }

}
