/*
 * An HLS download request: the template's track selection plus the playlist to download from.
 */
package com.obmelia.drmagent.v2.internal.download.hls;

import com.obmelia.drmagent.v2.internal.download.DownloadRequest;
import com.obmelia.drmagent.v2.internal.media.playlist.PlayList;

public class HLSDownloadRequest extends DownloadRequest {
    /**
     * Package-private; read by HLSDownloadHelper.
     */
    PlayList mPlaylist;

    public HLSDownloadRequest(final DownloadRequest downloadRequestTemplate, final PlayList playlist) {
        super(downloadRequestTemplate);
        this.mPlaylist = playlist;
    }
    
}
