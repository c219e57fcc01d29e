/*
 * Turns an HLS download request into a CachedMediaInfo that lists every segment to fetch, and
 * hands out the retriever that fetches them. prepareCachedMediaInfo picks one playlist for video
 * and resolves media playlists for the requested audio and subtitle tracks. Each chosen playlist
 * is parsed, and each of its segments becomes a part with a single HTTP target. The cache name of
 * the whole download comes from the request playlist's URL, and every segment's cache name also
 * derives from that base URL, the segment URL and its number.
 */
package com.obmelia.drmagent.v2.internal.download.hls;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.cache.CacheManager;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo;
import com.obmelia.drmagent.v2.internal.download.DownloadAndPlayHelper;
import com.obmelia.drmagent.v2.internal.download.DownloadHelper;
import com.obmelia.drmagent.v2.internal.download.DownloadRequest;
import com.obmelia.drmagent.v2.internal.download.HttpURLCacheTargetRetriever;
import com.obmelia.drmagent.v2.internal.media.MediaSegment;
import com.obmelia.drmagent.v2.internal.media.playlist.PlayList;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HLSDownloadHelper extends DownloadHelper {

    @Override
    protected String getCacheName(final DownloadRequest downloadRequest) {
        // Precondition: the request must be an HLSDownloadRequest; this name is the same root name
        // that prepareCachedMediaInfo gives its CachedMediaInfo.
        final HLSDownloadRequest hlsDownloadRequest = (HLSDownloadRequest)downloadRequest;
        final PlayList playlist = hlsDownloadRequest.mPlaylist;        
        final URL baseURL = playlist.getURL();
        return CacheManager.makeCacheName(baseURL.toString());
    }

    @Override
    public CachedMediaInfo prepareCachedMediaInfo(final DownloadRequest downloadRequest) throws IOException {

        final HLSDownloadRequest hlsDownloadRequest = (HLSDownloadRequest)downloadRequest;
        final PlayList playlist = hlsDownloadRequest.mPlaylist;
        final URL baseURL = playlist.getURL();

        final String rootCacheName = CacheManager.makeCacheName(baseURL.toString());

        final PlayList variantPlayListToCache;
        // A playlist that reports itself as a variant playlist is cached as given; otherwise the
        // variant matching the requested video quality level is looked up.
        if (playlist.isVariantPlayList()) {
            variantPlayListToCache = playlist;
        } else {
            variantPlayListToCache = playlist.getVariantPlayListByVideoQualityLevel(hlsDownloadRequest.mVideoQualityLevel);
        }

        // A quality level with no matching variant ends preparation here, before any cache info is
        // created.
        if (null == variantPlayListToCache) {
            throw new DRMAgentException("Variant playlist to prepare for offline download is not found", DRMError.INVALID_PARAMETER);
        }

        final CachedMediaInfo cachedMediaInfo = CacheManager.createCachedMediaInfo(rootCacheName, baseURL);
        
        // Parses the chosen playlist and fills the video track with its segments; a parse failure
        // propagates as DRMAgentException.
        final CachedMediaInfo.CachedMediaInfoVideoTrack cachedVideoTrack = getCachedMediaInfoVideoTrack(baseURL, variantPlayListToCache);
        
        cachedMediaInfo.setCachedVideoTrack(cachedVideoTrack);

        //
        // Prepare audio tracks
        //

        final Map<DRMContent.AudioTrack,CachedMediaInfo.CachedMediaInfoAudioTrack> cachedAudioTracks = getCachedMediaInfoAudioTracks(baseURL, playlist, hlsDownloadRequest);
        cachedMediaInfo.setCachedAudioTracks(cachedAudioTracks);

        //
        // Prepare subtitle tracks
        //

        final Map<DRMContent.SubtitleTrack,CachedMediaInfo.CachedMediaInfoSubtitleTrack> cachedSubtitleTracks = getCachedMediaInfoSubtitleTracks(baseURL, playlist, hlsDownloadRequest);
        cachedMediaInfo.setCachedSubtitleTracks(cachedSubtitleTracks);

        return cachedMediaInfo;
    }

    private Map<DRMContent.SubtitleTrack, CachedMediaInfo.CachedMediaInfoSubtitleTrack> getCachedMediaInfoSubtitleTracks(final URL baseURL, final PlayList playlist,
        final HLSDownloadRequest hlsDownloadRequest)
    {

        final Map<DRMContent.SubtitleTrack, CachedMediaInfo.CachedMediaInfoSubtitleTrack> subtitleTracks;

        // A null track list gives an immutable empty map; a non-null list gives a mutable map that
        // stays empty when the playlist is a variant playlist, has no media playlists, or matches
        // none of the tracks.
        if (hlsDownloadRequest.mSubtitleTracks == null) {
            subtitleTracks = Collections.emptyMap();
        } else {
            subtitleTracks = new HashMap<DRMContent.SubtitleTrack,CachedMediaInfo.CachedMediaInfoSubtitleTrack>();

            if (!playlist.isVariantPlayList()) {
                if (playlist.hasMediaPlayList()) {
                    for (DRMContent.SubtitleTrack subtitleTrack: hlsDownloadRequest.mSubtitleTracks) {
                        
                        final PlayList mediaPlayList = playlist.getSubtitleMediaPlayListForVideoQualityLevel(
                            hlsDownloadRequest.mVideoQualityLevel, subtitleTrack);
                        
                        // A requested subtitle track without a media playlist at this quality
                        // level is skipped without error.
                        if (null != mediaPlayList) {
                            // Keyed and built from the requested track itself, unlike audio, which
                            // takes the track reported by the media playlist.
                            final CachedMediaInfo.CachedMediaInfoSubtitleTrack cachedSubtitleTrack = new CachedMediaInfo.CachedMediaInfoSubtitleTrack(subtitleTrack);
                            
                            populateCachedMediaInfoParts(baseURL, mediaPlayList, cachedSubtitleTrack);
                            
                            subtitleTracks.put(subtitleTrack, cachedSubtitleTrack);
                        }
                    }
                }
            }
        }

        return subtitleTracks;
    }

    /**
     * Builds the video track from the playlist's own quality level and total duration, then adds
     * one part per segment.
     */
    private CachedMediaInfo.CachedMediaInfoVideoTrack getCachedMediaInfoVideoTrack(final URL baseURL, final PlayList playList) {

        final CachedMediaInfo.CachedMediaInfoVideoTrack videoTrack = new CachedMediaInfo.CachedMediaInfoVideoTrack(playList.getVideoQualityLevel(), playList.getTotalDuration());

        populateCachedMediaInfoParts(baseURL, playList, videoTrack);

        return videoTrack;
    }

    private Map<DRMContent.AudioTrack, CachedMediaInfo.CachedMediaInfoAudioTrack> getCachedMediaInfoAudioTracks(final URL baseURL, final PlayList playlist,
        final HLSDownloadRequest hlsDownloadRequest)
    {
        final Map<DRMContent.AudioTrack, CachedMediaInfo.CachedMediaInfoAudioTrack> cachedMediaInfoAudioTrackMap = new HashMap<DRMContent.AudioTrack,CachedMediaInfo.CachedMediaInfoAudioTrack>();

        // Audio tracks are resolved only from a non-variant playlist that has media playlists and
        // only when tracks were requested; otherwise the loop is skipped entirely.
        if (!playlist.isVariantPlayList()) {
            if (playlist.hasMediaPlayList() && hlsDownloadRequest.mAudioTracks != null) {
                for (DRMContent.AudioTrack audioTrack: hlsDownloadRequest.mAudioTracks) {
                    
                    final PlayList mediaPlayList = playlist.getAudioMediaPlayListForVideoQualityLevel(
                        hlsDownloadRequest.mVideoQualityLevel, audioTrack);
                    
                    if (null != mediaPlayList) {
                        // The map key is the requested track, while the cached track is built from
                        // the track the media playlist reports, so the two may differ.
                        final CachedMediaInfo.CachedMediaInfoAudioTrack cachedAudioTrack = new CachedMediaInfo.CachedMediaInfoAudioTrack(mediaPlayList.getAudioTrack());
                        
                        populateCachedMediaInfoParts(baseURL, mediaPlayList, cachedAudioTrack);
                        
                        cachedMediaInfoAudioTrackMap.put(audioTrack, cachedAudioTrack);
                    }
                }
            }
        }

        // Fall back to a single default audio track when none was resolved
        if (cachedMediaInfoAudioTrackMap.isEmpty()) {
            // The result is therefore never empty: with no resolved tracks, for example for a
            // variant playlist or a null request list, it holds exactly one SINGLE_AUDIO_TRACK
            // entry.
            cachedMediaInfoAudioTrackMap.put(DRMContent.SINGLE_AUDIO_TRACK, new CachedMediaInfo.CachedMediaInfoAudioTrack(DRMContent.SINGLE_AUDIO_TRACK));
        }

        return cachedMediaInfoAudioTrackMap;
    }

    private void populateCachedMediaInfoParts(final URL baseURL, final PlayList playList, final CachedMediaInfo.CachedMediaInfoTrack cachedMediaInfoTrack) {

        // DRMAgentException from parsing passes through unchanged; any other exception is wrapped
        // as UNEXPECTED_CONTENT_ERROR with its message.
        try {
            playList.parse();
        } catch (DRMAgentException e) {
            throw e;
        } catch (Exception e) {
            throw new DRMAgentException(e.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR, e);
        }

        final List<MediaSegment> mediaSegments = playList.getMediaSegments();

        // One part per segment, appended to the track in the order getMediaSegments returns them.
        for (MediaSegment mediaSegment: mediaSegments) {
            final CachedMediaInfo.CachedMediaInfoPart cachedMediaInfoPart = new CachedMediaInfo.CachedMediaInfoPart(cachedMediaInfoTrack);

            final String mediaSegmentURL = mediaSegment.getMediaSegmentURL().toString();

            // The part and its target share this name; HttpURLCacheTargetRetriever stores and looks up the data by
            // the target's mCacheName.
            cachedMediaInfoPart.mCacheName = DownloadHelper.getCacheNameForMediaSegment(baseURL, mediaSegmentURL,
                mediaSegment.getMediaSegmentNumber());

            final CachedMediaInfo.CachedMediaInfoPartTargetHttp cachedMediaInfoPartTargetHttp = new CachedMediaInfo.CachedMediaInfoPartTargetHttp();
            cachedMediaInfoPartTargetHttp.mParentCachedMediaPart = cachedMediaInfoPart;
            cachedMediaInfoPartTargetHttp.mTarget = mediaSegmentURL;
            cachedMediaInfoPartTargetHttp.mCacheName = cachedMediaInfoPart.mCacheName;

            // Each part gets exactly one target; Arrays.asList returns a fixed-size list, so
            // adding further targets to it would throw.
            cachedMediaInfoPart.mTargets = Arrays.asList( new CachedMediaInfo.CachedMediaInfoPartTarget[] { cachedMediaInfoPartTargetHttp } );

            // Duration and sequence number are copied from the segment; the sequence number is the
            // same segment number used in the cache name.
            cachedMediaInfoPart.mDuration = mediaSegment.getDuration();
            cachedMediaInfoPart.mSequenceNumber = mediaSegment.getMediaSegmentNumber();

            cachedMediaInfoTrack.addCachedMediaInfoPart(cachedMediaInfoPart);
        }
    }

  

    @Override
    public DownloadAndPlayHelper.CacheTargetRetriever getCacheTargetRetriever(final DownloadRequest downloadRequest) {
        // A new instance is returned on each call; HttpURLCacheTargetRetriever holds no state.
        return new HttpURLCacheTargetRetriever();
    }

}
