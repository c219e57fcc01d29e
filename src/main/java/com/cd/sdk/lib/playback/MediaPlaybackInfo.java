package com.cd.sdk.lib.playback;

/**
 * The duration (milliseconds, 0 when not known yet) and the track information of the content
 * about to play.
 */
public class MediaPlaybackInfo {
    private int duration;
    private ContentInfo contentInfo;

    public MediaPlaybackInfo(int duration, ContentInfo contentInfo) {
        this.duration = duration;
        this.contentInfo = contentInfo;
    }

    public int getDuration() {
        return duration;
    }

    public ContentInfo getContentInfo() {
        return contentInfo;
    }
}
