/*
 * Builds the video, audio and optional text renderers for the player and hands them to the
 * callback in slots indexed by ExoplayerDelegate's track types. MP4-format content plays through
 * an extractor sample source reading the original content URI over HTTP. Other content has its MP4
 * manifest converted to a Smooth Streaming manifest, and each track type gets its own chunk source
 * pulling fragments through its own MP4DataSource. In that path video is pinned to one track the
 * device's H.264 decoder can handle, and audio and video decoding go through a codec facade bound
 * to the DRM content.
 */
package com.obmelia.drmagent.v2.internal.exoplayer.mp4;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.util.Pair;

import com.obmelia.android.exoplayer.LoadControl;
import com.obmelia.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.obmelia.android.exoplayer.MediaCodecUtil;
import com.obmelia.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.obmelia.android.exoplayer.TrackRenderer;
import com.obmelia.android.exoplayer.audio.AudioCapabilities;
import com.obmelia.android.exoplayer.chunk.ChunkSampleSource;
import com.obmelia.android.exoplayer.chunk.ChunkSource;
import com.obmelia.android.exoplayer.drm.DrmSessionManager;
import com.obmelia.android.exoplayer.extractor.Extractor;
import com.obmelia.android.exoplayer.extractor.ExtractorSampleSource;
import com.obmelia.android.exoplayer.smoothstreaming.SmoothStreamingManifest;
import com.obmelia.android.exoplayer.smoothstreaming.SmoothStreamingTrackSelector;
import com.obmelia.android.exoplayer.text.TextTrackRenderer;
import com.obmelia.android.exoplayer.upstream.Allocator;
import com.obmelia.android.exoplayer.upstream.DataSource;
import com.obmelia.android.exoplayer.upstream.DefaultAllocator;
import com.obmelia.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.obmelia.android.exoplayer.upstream.DefaultUriDataSource;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.exoplayer.AbstractRendererBuilder;
import com.obmelia.drmagent.v2.internal.exoplayer.DummyDRMSessionManager;
import com.obmelia.drmagent.v2.internal.exoplayer.ExoplayerDelegate;
import com.obmelia.drmagent.v2.internal.exoplayer.InsideMediaCodecFacade;
import com.obmelia.drmagent.v2.internal.exoplayer.XOMediaCodecAudioTrackRenderer;
import com.obmelia.drmagent.v2.internal.exoplayer.smoothstreaming.SmoothStreamingUtils;
import com.obmelia.drmagent.v2.internal.nativeplayer.mp4.MP4Manifest;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MP4RendererBuilder extends AbstractRendererBuilder implements ExoplayerDelegate.RendererBuilder {

    private static String TAG = "MP4RendererBuilder";

    /**
     * Allocation unit for every buffer budget below: 65,536 bytes.
     */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    /**
     * Progressive-path buffer budget: 160 x 65,536 = 10,485,760 bytes.
     */
    private static final int BUFFER_SEGMENT_COUNT = 160;

    /**
     * Chunk-path budgets: video 13,107,200 bytes, audio 3,932,160 (60 units), text 131,072 (2
     * units).
     */
    private static final int VIDEO_BUFFER_SEGMENTS = 200;
    private static final int AUDIO_BUFFER_SEGMENTS = 60;
    private static final int TTML_BUFFER_SEGMENTS = 2;

    private final Context _context;
    private LoadControl _loadControl;

    /**
     * Same as the three-argument constructor but with a null Context.
     */
    public MP4RendererBuilder(final DRMContentImpl drmContent, final LoadControl loadControl) {
        super(drmContent, null);
        _loadControl = loadControl;
        _context = null;
    }

    public MP4RendererBuilder(Context context, final DRMContentImpl drmContent, final LoadControl loadControl) {
        super(drmContent, null);
        _loadControl = loadControl;
        _context = context;
    }

    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void buildRenderer() {
        // Renderer events are posted on the player's handler, whose looper also drives subtitle
        // output.
        Handler mainHandler = _player.getPlayerHandler();

        if (_drmContent.getDRMContentFormat() == DRMContentFormat.MP4) {
            Allocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(mainHandler, null);

            DataSource dataSource = new DefaultUriDataSource(_context, bandwidthMeter, DRMUtilities.getUserAgent());
            ExtractorSampleSource sampleSource = new ExtractorSampleSource(Uri.parse(_drmContent.getOriginalContentURI().toString()),
                    dataSource, allocator, BUFFER_SEGMENT_SIZE * BUFFER_SEGMENT_COUNT, new Extractor[0]);

            // No DRM session manager is attached here; 5000 ms is the allowed joining time and 50
            // the dropped-frame count that triggers a report to the player.
            MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(sampleSource, null, true, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000L, null, mainHandler, _player, 50);
            MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource,
                    null, true, mainHandler, _player,
                    AudioCapabilities.getCapabilities(_context));

            // Slots not filled, such as text, stay null.
            TrackRenderer[] renderers = new TrackRenderer[ExoplayerDelegate.RENDERER_COUNT];

            renderers[ExoplayerDelegate.TYPE_VIDEO] = videoRenderer;
            renderers[ExoplayerDelegate.TYPE_AUDIO] = audioRenderer;

            _callback.onRenderers(null, renderers);
        } else {
            MP4Manifest mp4Manifest = _drmContent.getMP4Manifest();
            // The conversion is given a one-element list holding the client manifest's highest
            // video quality level.
            SmoothStreamingManifest manifest = SmoothStreamingUtils.convertToSmoothStreamingManifest(false, mp4Manifest.getClientManifest(), Arrays.asList(new DRMContent.VideoQualityLevel[]{SmoothStreamingHelper.getHighestVideoQualityLevel(mp4Manifest.getClientManifest())}));

            // If the decoder query fails, maxFrameSize stays 0, so every video track fails the
            // size test below and only the lowest-bitrate fallback remains.
            int maxFrameSize = 0;
            try {
                maxFrameSize = MediaCodecUtil.maxH264DecodableFrameSize();
            } catch (MediaCodecUtil.DecoderQueryException e) {
                e.printStackTrace();
            }

            // Holds (stream index, track index) pairs of decodable video tracks; the video
            // selector uses only the first entry.
            final List<Pair<Integer, Integer>> videoTrackElementTrackList = new ArrayList<Pair<Integer, Integer>>();

            int videoStreamIndex = -1;
            for (int i = 0; i < manifest.streamElements.length; i++) {
                // Only the first video stream is examined; once videoStreamIndex is set, later
                // video streams are skipped.
                if (videoStreamIndex == -1 && manifest.streamElements[i].type == SmoothStreamingManifest.StreamElement.TYPE_VIDEO) {
                    videoStreamIndex = i;

                    SmoothStreamingManifest.TrackElement lowBitrateTrackElement = null;
                    Pair<Integer, Integer> lowBitrateTrackElementPair = null;

                    SmoothStreamingManifest.StreamElement streamElement = manifest.streamElements[i];
                    for (int j = 0; j < streamElement.tracks.length; j++) {
                        SmoothStreamingManifest.TrackElement trackElement = streamElement.tracks[j];
                        // The strict comparison keeps the earliest track when bitrates tie.
                        if (lowBitrateTrackElement == null || trackElement.format.bitrate < lowBitrateTrackElement.format.bitrate) {
                            lowBitrateTrackElement = trackElement;
                            lowBitrateTrackElementPair = new Pair(i, j);
                        }

                        // Example: with maxFrameSize 2,088,960, a 1920x1080 track (2,073,600
                        // pixels) is kept and a 3840x2160 one (8,294,400) is dropped.
                        if ((trackElement.format.width * trackElement.format.height) <= maxFrameSize) {
                            videoTrackElementTrackList.add(new Pair<Integer, Integer>(i, j));
                        } else {
                            DRMUtilities.w(TAG, "Resolution of track %d (bitrate %d) is too big for device, dropping", j, trackElement.format.bitrate);
                        }
                    }

                    // When no track fits, the lowest-bitrate track is used rather than leaving
                    // video with no track.
                    if (videoTrackElementTrackList.isEmpty()) {
                        videoTrackElementTrackList.add(lowBitrateTrackElementPair);
                    }
                }
            }

            DrmSessionManager drmSessionManager = null;
            // Renderers get a DRM session manager only when the manifest carries a protection
            // element; otherwise they get null.
            if (manifest.protectionElement != null) {
                drmSessionManager = new DummyDRMSessionManager();
            }

            // Build the video renderer.
            DataSource videoDataSource = new MP4DataSource(_drmContent);
            // Each chunk source gets its own MP4DataSource because an instance holds the current
            // fragment and cursor between open and close. This selector fixes a single track, so
            // video never switches tracks; with no video stream it selects nothing.
            ChunkSource videoChunkSource = new MP4ChunkSource(manifest, new SmoothStreamingTrackSelector() {
                @Override
                public void selectTracks(SmoothStreamingManifest manifest, Output output) throws IOException {
                    if (!videoTrackElementTrackList.isEmpty()) {
                        output.fixedTrack(manifest, videoTrackElementTrackList.get(0).first, videoTrackElementTrackList.get(0).second);
                    }
                }
            }, videoDataSource);

            ChunkSampleSource videoSampleSource = new ChunkSampleSource(videoChunkSource, _loadControl,
                    VIDEO_BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE, mainHandler, _player, ExoplayerDelegate.TYPE_VIDEO);
            MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(videoSampleSource,
                    drmSessionManager, true, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT,
                    5000L, null, mainHandler, _player, 50);

            // Video decoding is routed through a codec facade bound to the DRM content.
            videoRenderer.setMediaCodecFacade(new InsideMediaCodecFacade(_drmContent));

            // Build the audio renderer.
            DataSource audioDataSource = new MP4DataSource(_drmContent);
            ChunkSource audioChunkSource = new MP4ChunkSource(manifest, new TrackSelector(SmoothStreamingManifest.StreamElement.TYPE_AUDIO), audioDataSource);

            ChunkSampleSource audioSampleSource = new ChunkSampleSource(audioChunkSource, _loadControl, AUDIO_BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE, mainHandler, _player, ExoplayerDelegate.TYPE_AUDIO);
            MediaCodecAudioTrackRenderer audioRenderer = new XOMediaCodecAudioTrackRenderer(audioSampleSource,
                    drmSessionManager, true, mainHandler,
                    _player);
            // Audio output reuses the player's audio session and auxiliary effect IDs.
            audioRenderer.setAudioSessionId(_player.getAudioSessionId());
            audioRenderer.setAuxEffectId(_player.getAuxEffectId());

            audioRenderer.setMediaCodecFacade(new InsideMediaCodecFacade(_drmContent));

            TrackRenderer textRenderer = null;
            // Subtitles come from the manifest only when the content has subtitle tracks and none
            // are sideloaded; otherwise the text slot stays null.
            if (_drmContent.getSubtitleTracks().size() > 0 && !_drmContent.getSideloadedSubtitleManager().hasSideloadedSubtitleTracks()) {
                // Build the text renderer.
                DataSource ttmlDataSource = new MP4DataSource(_drmContent);
                ChunkSource textChunkSource = new MP4ChunkSource(manifest, new TrackSelector(SmoothStreamingManifest.StreamElement.TYPE_TEXT), ttmlDataSource);
                ChunkSampleSource ttmlSampleSource = new ChunkSampleSource(textChunkSource, _loadControl, TTML_BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE, mainHandler, _player, ExoplayerDelegate.TYPE_TEXT);
                textRenderer = new TextTrackRenderer(ttmlSampleSource, _player, mainHandler.getLooper());
            }

            TrackRenderer[] renderers = new TrackRenderer[ExoplayerDelegate.RENDERER_COUNT];

            renderers[ExoplayerDelegate.TYPE_VIDEO] = videoRenderer;
            renderers[ExoplayerDelegate.TYPE_AUDIO] = audioRenderer;
            renderers[ExoplayerDelegate.TYPE_TEXT] = textRenderer;

            _callback.onRenderers(null, renderers);
        }
    }

    /**
     * Used for audio and text: every track of every stream whose type matches is offered as a
     * fixed track.
     */
    private static final class TrackSelector implements SmoothStreamingTrackSelector {
        private int _type;

        private TrackSelector(int type) {
            _type = type;
        }

        @Override
        public void selectTracks(SmoothStreamingManifest manifest, Output output) throws IOException {
            for (int i = 0; i < manifest.streamElements.length; i++) {
                if (manifest.streamElements[i].type == _type) {
                    for (int j = 0; j < manifest.streamElements[i].tracks.length; j++) {
                        output.fixedTrack(manifest, i, j);
                    }
                }
            }
        }
    }
}
