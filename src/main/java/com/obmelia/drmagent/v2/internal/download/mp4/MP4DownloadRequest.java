package com.obmelia.drmagent.v2.internal.download.mp4;

import com.obmelia.drmagent.v2.internal.download.DownloadRequest;
import com.obmelia.drmagent.v2.internal.nativeplayer.mp4.MP4Manifest;

/**
 * A download request that also carries the MP4 manifest its segments are resolved against.
 */
public class MP4DownloadRequest extends DownloadRequest {
    
    public MP4Manifest mMP4Manifest;
    
    /**
     * Takes track selections from the template by reference and adds the MP4 manifest.
     */
    public MP4DownloadRequest(DownloadRequest downloadRequestTemplate, MP4Manifest mp4Manifest) {
        super(downloadRequestTemplate);
        this.mMP4Manifest = mp4Manifest;
    }
    
}
