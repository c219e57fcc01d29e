package app.tordavia.shared;

import android.content.Context;

import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

/**
 * The app's cast manager: the single VideoCastManager, made on first use with the app's
 * Chromecast application id and its cast controller screen.
 */
public class CDVideoCastManager extends VideoCastManager {

    private CDVideoCastManager(Context context, String applicationId, Class<?> targetActivity, String dataNamespace) {
        super(context, applicationId, targetActivity, dataNamespace);
    }

    public static synchronized VideoCastManager initialize(Context context, String applicationId, Class<?> targetActivity,
                                                           String dataNamespace) {
        VideoCastManager manager = VideoCastManager.getInstance();
        if (manager == null) {
            manager = new CDVideoCastManager(context, applicationId, targetActivity, dataNamespace);
        }
        manager.setContext(context);
        return manager;
    }

    /**
     * Null until initialize has run, which happens only when Chromecast is enabled.
     */
    public static VideoCastManager getInstance() {
        return VideoCastManager.getInstance();
    }
}
