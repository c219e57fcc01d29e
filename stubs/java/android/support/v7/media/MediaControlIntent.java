// Stand-in for android.support.v7.media.MediaControlIntent (mediarouter-v7, which no registry here serves):
// the control categories a media route can offer.
package android.support.v7.media;

public final class MediaControlIntent {
    /** The route plays live audio from this device (the device's own speaker is one). */
    public static final String CATEGORY_LIVE_AUDIO = "android.media.intent.category.LIVE_AUDIO";
    /** The route shows live video from this device (the device's own screen is one). */
    public static final String CATEGORY_LIVE_VIDEO = "android.media.intent.category.LIVE_VIDEO";
    /** The route plays media on a remote device by itself, as a cast receiver does. */
    public static final String CATEGORY_REMOTE_PLAYBACK = "android.media.intent.category.REMOTE_PLAYBACK";

    private MediaControlIntent() {
    }
}
