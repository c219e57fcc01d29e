/*
 * Names the four kinds of media resource a descriptor can describe.
 */
package com.obmelia.drmagent.v2.internal.media;

public enum MediaDescriptorType
{
    HTTP_LIVE_STREAM_PLAYLIST,
    HTTP_LIVE_STREAM_MEDIA_SEGMENT,
    SMOOTH_STREAMING_MANIFEST,
    PROGRESSIVE_DOWNLOAD_HEADER
}
