package app.tordavia.shared.player;

import android.content.Context;

/**
 * Base class whose callbacks do nothing; subclasses override only the ones they need.
 */
public class MediaPlaybackDelegate {
	public Context context;
	
	public MediaPlaybackDelegate(Context ctx) {
		super();
		this.context = ctx;
	}
	
	/**
     * Consumer for the streaming caption file downloaded.
     *
     * @param success <b>true</b> if operation was successful.
     */
    public void onStreamingCaptionFileDownloaded(boolean success) {
    	
    }
    
    /**
     * Does nothing unless a subclass overrides it.
     */
    public void onSessionExpired() {
    	
    }
}
