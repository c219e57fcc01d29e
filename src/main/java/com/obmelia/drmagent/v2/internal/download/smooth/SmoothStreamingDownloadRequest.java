/*
 * Carries the parsed manifest alongside the copied base request, plus the number of root-stream
 * chunks grouped into each cached segment.
 */
package com.obmelia.drmagent.v2.internal.download.smooth;

import com.obmelia.drmagent.v2.internal.download.DownloadRequest;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest;

public class SmoothStreamingDownloadRequest extends DownloadRequest
{

    SmoothStreamingManifest mSmoothStreamingManifest;
    /**
     * The helper divides by this value, so it must be at least 1.
     */
    public int mNumChunksPerSegment = 3;

    public SmoothStreamingDownloadRequest(DownloadRequest downloadRequestTemplate, SmoothStreamingManifest smoothStreamingManifest)
    {
        super(downloadRequestTemplate);

        mSmoothStreamingManifest = smoothStreamingManifest;

    }
}
