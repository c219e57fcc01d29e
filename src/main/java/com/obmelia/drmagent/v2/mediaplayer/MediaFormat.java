package com.obmelia.drmagent.v2.mediaplayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes the format of a media track by named values (mime type, dimensions, language...).
 */
public class MediaFormat {

    public static final String KEY_MIME = "mime";
    public static final String KEY_WIDTH = "width";
    public static final String KEY_HEIGHT = "height";
    public static final String KEY_SAMPLE_RATE = "sample-rate";
    public static final String KEY_CHANNEL_COUNT = "channel-count";

    private final Map<String, Object> mMap = new HashMap<String, Object>();

    public MediaFormat() {
    }

    public static MediaFormat createAudioFormat(String mime, int sampleRate, int channelCount) {
        MediaFormat format = new MediaFormat();
        format.mMap.put(KEY_MIME, mime);
        format.mMap.put(KEY_SAMPLE_RATE, sampleRate);
        format.mMap.put(KEY_CHANNEL_COUNT, channelCount);
        return format;
    }

    public static MediaFormat createVideoFormat(String mime, int width, int height) {
        MediaFormat format = new MediaFormat();
        format.mMap.put(KEY_MIME, mime);
        format.mMap.put(KEY_WIDTH, width);
        format.mMap.put(KEY_HEIGHT, height);
        return format;
    }

    /**
     * @return the string value of the name, or null if it is not set
     */
    public final String getString(String name) {
        return (String) mMap.get(name);
    }

    public final void setString(String name, String value) {
        mMap.put(name, value);
    }
}
