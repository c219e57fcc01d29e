/*
 * Builds the video, audio and optional caption renderers for an HLS title and hands them to the
 * callback. It picks a variant-switching mode, converts the content's playlist into HLS playlists,
 * and wraps each HTTP data source in a conversion source when the content is protected. It always
 * builds one chunk source for video, and a second for audio when the content lists separate audio
 * playlists. Both chunk sources share one MediaSequenceSynchronizer. Only the video sample source
 * forwards load events to the player, and an Exception at any step is reported through
 * onRenderersError instead of onRenderers.
 */
package com.obmelia.drmagent.v2.internal.exoplayer.hls;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.os.Handler;

import com.obmelia.android.exoplayer.DecoderInfo;
import com.obmelia.android.exoplayer.LoadControl;
import com.obmelia.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.obmelia.android.exoplayer.MediaCodecUtil;
import com.obmelia.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.obmelia.android.exoplayer.MultiTrackSource;
import com.obmelia.android.exoplayer.SampleSource;
import com.obmelia.android.exoplayer.TrackRenderer;
import com.obmelia.android.exoplayer.chunk.Format;
import com.obmelia.android.exoplayer.hls.HlsChunkSource;
import com.obmelia.android.exoplayer.hls.HlsMasterPlaylist;
import com.obmelia.android.exoplayer.hls.HlsPlaylist;
import com.obmelia.android.exoplayer.hls.HlsSampleSource;
import com.obmelia.android.exoplayer.hls.MediaSequenceSynchronizer;
import com.obmelia.android.exoplayer.hls.MultiTrackHlsSampleSource;
import com.obmelia.android.exoplayer.text.eia608.Eia608TrackRenderer;
import com.obmelia.android.exoplayer.upstream.BandwidthMeter;
import com.obmelia.android.exoplayer.upstream.DataSource;
import com.obmelia.android.exoplayer.upstream.HttpDataSource;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.exoplayer.AbstractRendererBuilder;
import com.obmelia.drmagent.v2.internal.exoplayer.ExoplayerDelegate;
import com.obmelia.drmagent.v2.internal.exoplayer.HttpDataSourceFactory;
import com.obmelia.drmagent.v2.internal.exoplayer.InsideMediaCodecFacade;
import com.obmelia.drmagent.v2.internal.exoplayer.XOMediaCodecAudioTrackRenderer;
import com.obmelia.drmagent.v2.internal.media.playlist.PlayList;
import com.obmelia.drmagent.v2.internal.utils.Assertions;

import java.io.IOException;
import java.util.List;

/**
 * A {@link ExoplayerDelegate.RendererBuilder} for HLS.
 */
public class HlsRendererBuilder extends AbstractRendererBuilder implements ExoplayerDelegate.RendererBuilder {
    private final static String TAG = "HlsRendererBuilder";

    /**
     * The video sample source buffers BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE = 64 * 262144 =
     * 16777216 bytes (16 MiB), and a separate audio source gets half of that, 8388608 bytes.
     */
    private static final int BUFFER_SEGMENT_SIZE = 256 * 1024;
    private static final int BUFFER_SEGMENTS = 64;

    private BandwidthMeter _bandwidthMeter;
   
    /**
     * A value of -1 means the decoder is queried to choose the mode; 0, 1 and 3 are used as given;
     * any other value falls back to 1 with a warning.
     */
    private final int _forcedAdaptiveMode;
    /**
     * These two switch thresholds are passed unchanged to every HlsChunkSource this builder
     * creates, video and audio alike.
     */
    private long _minBufferDurationToSwitchUpMs;
    private long _maxBufferDurationToSwitchDownMs;
    /**
     * The same LoadControl instance is given to the video HlsSampleSource and to the audio
     * HlsSampleSource, so both draw on it.
     */
    private final LoadControl _loadControl;

    public HlsRendererBuilder(DRMContentImpl drmContent, HttpDataSourceFactory httpDataSourceFactory,
            BandwidthMeter bandwidthMeter, LoadControl loadControl, int adaptiveMode, 
            long minBufferDurationToSwitchUpMs, long maxBufferDurationToSwitchDownMs) {
        super(drmContent, httpDataSourceFactory); 
        
        _bandwidthMeter = bandwidthMeter;
        _forcedAdaptiveMode = adaptiveMode;
        _minBufferDurationToSwitchUpMs = minBufferDurationToSwitchUpMs;
        _maxBufferDurationToSwitchDownMs = maxBufferDurationToSwitchDownMs;
        _loadControl = loadControl;
    }

    /**
     * Assembles all sources and renderers in one pass, and ends in exactly one of onRenderers or
     * onRenderersError unless a non-Exception Throwable escapes.
     */
    @Override
    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
    public void buildRenderer() {
        // Precondition: callers must run this off the main thread; the assertion enforces that
        // before the decoder query and playlist conversion start.
        Assertions.checkNotMainThread();

        boolean isProtected = _drmContent.isProtected();

        try {

            int adaptiveMode;

            if (_forcedAdaptiveMode == -1) {
                try {
                    DRMUtilities.v(TAG, "Evaluating decoder for adaptiveness");
                    DecoderInfo decoderInfo = MediaCodecUtil.getDecoderInfo(getCodecMimetype(_drmContent), false);
                    // A missing DecoderInfo counts as adaptive, so only a decoder that explicitly
                    // reports non-adaptive yields mode 3; for example a null result gives mode 1.
                    boolean adaptiveDecoder = ( decoderInfo == null || decoderInfo.adaptive );
                    DRMUtilities.v(TAG,"Adaptive Decoder: " + (adaptiveDecoder ? "yes" : "no"));
                    adaptiveMode = adaptiveDecoder ? 1 : 3;
                } catch ( MediaCodecUtil.DecoderQueryException e ) {
                    // If the codec query throws, the build continues with mode 1 rather than
                    // failing.
                    DRMUtilities.w(TAG,"Error while examining adaptiveness of codecs, will assume adaptive codec");
                    adaptiveMode = 1;
                }
            } else {
                DRMUtilities.v(TAG,"Forcing adaptive mode: " + _forcedAdaptiveMode);

                switch (_forcedAdaptiveMode) {
                    case 0:
                    case 1:
                    case 3:
                        adaptiveMode = _forcedAdaptiveMode;
                        break;

                    default:
                        DRMUtilities.w(TAG, "Invalid forced adaptive mode: " + _forcedAdaptiveMode);
                        adaptiveMode = 1;
                        break;
                }
            }
            
            DRMUtilities.d(TAG, "Adaptive mode: " + adaptiveMode);

            PlayList playList = _drmContent.getPlayList();
            HlsPlaylist hlsPlaylist = HLSUtils.convertMasterPlaylistToHlsPlaylist(_drmContent, playList);

            HttpDataSource videoHttpDataSource = _httpDataSourceFactory.getHttpDataSource();
            
            DataSource videoDataSource;
            if ( isProtected ) {
                // For protected content the HTTP source is wrapped so segment data passes through
                // HlsEncryptionConversionDataSource with the content; unprotected content reads
                // the HTTP source directly.
                videoDataSource = new HlsEncryptionConversionDataSource(videoHttpDataSource, _drmContent);
            } else {
                videoDataSource = videoHttpDataSource;
            }

            // Either null or the positions of the selected quality levels; see getVariantIndexes
            // for when each occurs.
            int[] variantIndexes = getVariantIndexes(_drmContent);

            HlsMasterPlaylist audioManifest = HLSUtils.convertAudioTrackPlaylistsToHlsPlaylists(_drmContent, playList);
            // The synchronizer is sized to the number of chunk sources built below: 2 when the
            // audio manifest has at least one variant, 1 otherwise. Video uses id 1 and audio id
            // 0.
            MediaSequenceSynchronizer mediaSequenceSynchronizer = new MediaSequenceSynchronizer(audioManifest.variants.size()> 0?
                    2:
                    1); 
            
            HlsChunkSource videoHlsChunkSource = new HlsChunkSource(mediaSequenceSynchronizer, 1, videoDataSource, hlsPlaylist.baseUri, hlsPlaylist,
                    _bandwidthMeter, variantIndexes, adaptiveMode, _minBufferDurationToSwitchUpMs, 
                    _maxBufferDurationToSwitchDownMs);

            // Every callback is passed through unchanged to the player. The listener is attached
            // only to the video sample source, so loads by a separate audio source are not
            // reported.
            HlsSampleSource.EventListener hlsSampleSourceEventListener = new HlsSampleSource.EventListener() {
                        
                        @Override
                        public void onLoadStarted(int sourceId, long length, int type, int trigger, Format format, long mediaStartTimeMs,
                                long mediaEndTimeMs) {
                            _player.onLoadStarted(sourceId, length, type, trigger, format, mediaStartTimeMs,mediaEndTimeMs);
                        }
                        
                        @Override
                        public void onLoadError(int sourceId, IOException e) {
                            _player.onLoadError(sourceId, e);
                        }
                        
                        @Override
                        public void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format, long mediaStartTimeMs,
                                long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs) {
                            _player.onLoadCompleted(sourceId, bytesLoaded, type, trigger, format, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs,
                                    loadDurationMs);
                        }
                        
                        @Override
                        public void onLoadCanceled(int sourceId, long bytesLoaded) {
                            _player.onLoadCanceled(sourceId, bytesLoaded);
                        }
                        
                        @Override
                        public void onDownstreamFormatChanged(int sourceId, Format format, int trigger, long mediaTimeMs) {
                            _player.onDownstreamFormatChanged(sourceId, format, trigger, mediaTimeMs);
                        }

                        @Override
                        public void onUpstreamDiscarded(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs) {
                            _player.onUpstreamDiscarded(sourceId, mediaStartTimeMs, mediaEndTimeMs);
                        }       
                    };

            Handler playerHandler = _player.getPlayerHandler();

            MultiTrackSource[] multiTrackSources = null;
            
            SampleSource videoSampleSource;
            SampleSource audioSampleSource;
            
            // A non-empty audio manifest means audio is fetched from its own playlists; otherwise
            // audio is taken from the same stream as video.
            if ( audioManifest.variants.size() > 0) {
                videoSampleSource = new HlsSampleSource(videoHlsChunkSource, _loadControl, BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE, playerHandler, hlsSampleSourceEventListener,
                        ExoplayerDelegate.TYPE_VIDEO);

                HttpDataSource audioHttpDataSource = _httpDataSourceFactory.getHttpDataSource();
                
                DataSource audioDataSource;
                if ( isProtected ) {
                    audioDataSource = new HlsEncryptionConversionDataSource(audioHttpDataSource, _drmContent);
                } else {
                    audioDataSource = audioHttpDataSource;
                }
                
                int[] mediaPlaylistVariantIndexes = getMediaPlaylistVariantIndexes(audioManifest);

                // The audio chunk source always uses mode 1, whatever mode was chosen for video,
                // and enables every audio variant by index.
                HlsChunkSource hlsChunkSource = new HlsChunkSource(mediaSequenceSynchronizer, 0,
                        audioDataSource, audioManifest.baseUri, audioManifest, _bandwidthMeter, mediaPlaylistVariantIndexes, 
                        1, _minBufferDurationToSwitchUpMs,
                        _maxBufferDurationToSwitchDownMs);

                HlsSampleSource subSources[] = new HlsSampleSource[1];
                // The audio source gets half the video buffer and is built without a handler or
                // listener.
                subSources[0] = new HlsSampleSource(hlsChunkSource, _loadControl, BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE / 2);
                
                audioSampleSource = new MultiTrackHlsSampleSource(subSources);

                // The audio renderer's slot carries the selectable audio tracks
                multiTrackSources = new MultiTrackSource[ExoplayerDelegate.RENDERER_COUNT];
                // The cast holds because audioSampleSource was just created as a
                // MultiTrackHlsSampleSource; every other slot of the array stays null.
                multiTrackSources[ExoplayerDelegate.TYPE_AUDIO] = (MultiTrackHlsSampleSource) audioSampleSource;
            } else {
                videoSampleSource = new HlsSampleSource(videoHlsChunkSource, _loadControl, BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE, playerHandler, hlsSampleSourceEventListener,
                          ExoplayerDelegate.TYPE_VIDEO);
                
                // The audio renderer reads from the same sample source as video. multiTrackSources
                // stays null in this branch, so no selectable audio tracks are handed to the
                // callback.
                audioSampleSource = videoSampleSource;
            }
            
            MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(videoSampleSource, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 0L, _player.getPlayerHandler(), _player, 50);
            // Each renderer gets its own InsideMediaCodecFacade built from the same content
            // object.
            videoRenderer.setMediaCodecFacade(new InsideMediaCodecFacade(_drmContent));
            
           MediaCodecAudioTrackRenderer audioRenderer = new XOMediaCodecAudioTrackRenderer(_player, audioSampleSource);
            audioRenderer.setMediaCodecFacade(new InsideMediaCodecFacade(_drmContent));
            // The session id and aux effect id are copied from the player so the audio renderer
            // uses the player's audio session and effect.
            audioRenderer.setAudioSessionId(_player.getAudioSessionId());
            audioRenderer.setAuxEffectId(_player.getAuxEffectId());
                
            // Captions are read from the video sample source. When captions are disabled the
            // renderer is null, which leaves the TYPE_TEXT slot empty.
            Eia608TrackRenderer captionsRender = _drmContent.isClosedCaptionEnabled() ? 
                    new Eia608TrackRenderer(videoSampleSource, _player, _player.getPlayerHandler().getLooper()) : null; 

            
            TrackRenderer[] trackRenderers = new TrackRenderer[ExoplayerDelegate.RENDERER_COUNT];
            trackRenderers[ExoplayerDelegate.TYPE_VIDEO] = videoRenderer;
            trackRenderers[ExoplayerDelegate.TYPE_AUDIO] = audioRenderer;
            trackRenderers[ExoplayerDelegate.TYPE_TEXT] = captionsRender;
            
            if (_drmContent.isClosedCaptionEnabled()) {
                // The first text track is selected before the renderers are handed off, and only
                // when captions were built above.
                _player.selectTrack(ExoplayerDelegate.TYPE_TEXT, 0);
            }
            
            _callback.onRenderers(multiTrackSources, trackRenderers);
        } catch ( Exception e ) {
            DRMUtilities.e(TAG,"Error while preparing for playback: " + e.getMessage());
            
            _callback.onRenderersError(e);
        }
    }
    
    /**
     * Returns the identity indexes 0 to n-1, so all audio variants are enabled; for example 3
     * variants give {0, 1, 2}. It is only called when the manifest has at least one variant.
     */
    private int[] getMediaPlaylistVariantIndexes(HlsMasterPlaylist audioMasterPlaylist) {
        int[] result = new int[audioMasterPlaylist.variants.size()];
        for ( int i = 0; i < result.length; i++ ) {
            result[i] = i;
        }
        return result;
    }

    /**
     * Only the first video quality level is examined. H265 gives "video/hevc"; any other codec, or
     * an empty list, gives "video/avc".
     */
    private String getCodecMimetype(DRMContentImpl drmContent) {
        String result;
          
        if ( !drmContent.getVideoQualityLevels().isEmpty() && 
             drmContent.getVideoQualityLevels().get(0).mVideoCodec.equals(DRMContent.VideoCodec.H265)) {
            result = "video/hevc";
        } else {
            result = "video/avc";
        }
         
        
        return result;
    }

    /**
     * Maps each selected quality level to its position in the full list, keeping selection order;
     * for example levels [A, B, C] with selection [C, A] give {2, 0}. A selected level absent from
     * the full list yields -1 through List.indexOf.
     */
    private int[] getVariantIndexes(DRMContentImpl drmContent) {
        int[] result = null;
        
        List<DRMContent.VideoQualityLevel> selectedVideoQualityLevels = drmContent.getSelectedVideoQualityLevels();
        
        // A null result is returned when nothing is selected, or when more than one level is
        // selected and the first is the SINGLE_VIDEO_QUALITY_LEVEL constant, compared by
        // reference. A single selection always produces an array.
        if ( !selectedVideoQualityLevels.isEmpty() && 
              (selectedVideoQualityLevels.size() == 1 || 
              selectedVideoQualityLevels.get(0) != DRMContent.SINGLE_VIDEO_QUALITY_LEVEL)) {
            List<DRMContent.VideoQualityLevel> videoQualityLevels = drmContent.getVideoQualityLevels();
            
            result = new int[selectedVideoQualityLevels.size()];
            int i = 0;
            for ( DRMContent.VideoQualityLevel videoQualityLevel : selectedVideoQualityLevels ) {
                result[i++] = videoQualityLevels.indexOf(videoQualityLevel);
            }
        } 
        
        
        return result;
    }
}
