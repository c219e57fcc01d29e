/*
 * Fetches one cached media target through the native MP4 bridge while content downloads. The
 * constructor captures the request's manifest and its first audio track. retrieveCacheTarget turns
 * HTTP caching on for the calling thread and picks the fetch by track type: a fragment fetch for
 * subtitle targets, a TS segment fetch for all others. It turns caching off in a finally block, so
 * the switch is undone even when a fetch throws.
 */
package com.obmelia.drmagent.v2.internal.download.mp4;

import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo;
import com.obmelia.drmagent.v2.internal.download.DownloadAndPlayHelper;
import com.obmelia.drmagent.v2.internal.nativeplayer.mp4.MP4Manifest;
import com.obmelia.drmagent.v2.internal.nativeplayer.mp4.MP4NativeBridge;
import com.obmelia.drmagent.v2.qos.QOSInfo;

import java.io.IOException;
import java.util.Collections;

public class MP4CacheTargetRetriever implements DownloadAndPlayHelper.CacheTargetRetriever {
    
    MP4Manifest mMP4Manifest;
    
    private DRMContent.AudioTrack mAudioTrack;
    private final MP4DownloadRequest mMP4DownloadRequest;
    
    public MP4CacheTargetRetriever(MP4DownloadRequest mp4DownloadRequest) {
        super();
        this.mMP4DownloadRequest = mp4DownloadRequest;
        this.mMP4Manifest = mp4DownloadRequest.mMP4Manifest;
        // Only the first requested audio track is used, and an empty mAudioTracks list makes
        // get(0) throw during construction.
        this.mAudioTrack = mp4DownloadRequest.mAudioTracks.get(0);
    }
    
    @Override
    public void retrieveCacheTarget(DRMContentImpl drmContent, CachedMediaInfo.CachedMediaInfoPartTarget target,
            QOSInfo.MediaFragment fragment) throws InterruptedException, IOException {
        // The enable call is per thread, so this call, the fetch and the disable in finally must
        // all run on the same thread.
        DRMAgentNativeBridge.enableHTTPCachingForThread();
        try {
            CachedMediaInfo.CachedMediaInfoTrack parentCachedMediaInfoTrack = target.getParentCachedMediaInfoPart()
                    .getParentCachedMediaInfoTrack();
            // Subtitle targets are separate fragment URLs; every other target is a TS segment
            // fetched with the selected audio track and no DRM headers (it is not decrypted).
            if (parentCachedMediaInfoTrack instanceof CachedMediaInfo.CachedMediaInfoSubtitleTrack) {
                MP4NativeBridge.retrieveFragment(this.mMP4Manifest, target.mTarget, false);
            } else {
                MP4NativeBridge.retrieveTSSegment(this.mMP4Manifest, this.mAudioTrack, Collections.<com.obmelia.drmagent.v2.internal.DRMHeaderInfo> emptyList(),
                        target.mTarget, false, false);
            }
        } finally {
            DRMAgentNativeBridge.disableHTTPCachingForThread();
        }
    }
}
