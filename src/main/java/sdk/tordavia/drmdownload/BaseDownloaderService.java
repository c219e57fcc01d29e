/*
 * Runs downloads as an Android started service, passing each start intent to a
 * DownloaderController and receiving progress through the IDownloaderView callbacks, whose
 * notification methods subclasses must supply. On creation it builds the controller with itself as
 * the view and the application context, then takes a Wi-Fi lock and a partial wake lock held in
 * static fields. Every start command takes the locks again before forwarding the intent. When the
 * controller reports an empty queue, the service cleans up the controller, releases the locks and
 * stops itself. Destruction tears down the controller, releases the locks and cancels the
 * downloading notification.
 */
package sdk.tordavia.drmdownload;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;

import com.cd.sdk.lib.models.download.DownloadedInfo;

import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.SdkLog;
import sdk.tordavia.common.utilities.DownloadHelper;

public abstract class BaseDownloaderService extends Service implements DownloaderController.IDownloaderView {

    // logging
    private static final String logTag = CDLog.makeLogTag(BaseDownloaderService.class);

    /**
     * Intent extra keys and an action name; no method in this class reads them, so their values
     * must stay in step with the code that builds or handles these intents.
     */
    public final static String __DOWNLOAD_INFO_FULL = "__DOWNLOAD_INFO_FULL";
    public final static String __DOWNLOAD_MANIFEST_DOWNLOAD_MAX_BITRATE = "__DOWNLOAD_MANIFEST_DOWNLOAD_MAX_BITRATE";
    public final static String __DOWNLOAD_CAN_DOWNLOAD_OVER_DATA = "__DOWNLOAD_CAN_DOWNLOAD_OVER_DATA";
    public final static String __DOWNLOAD_SD_CARD_PATH = "__DOWNLOAD_SD_CARD_PATH";
    public final static String INTENT_ARG_DOWNLOAD_INFO_ID = "__DOWNLOAD_INFO_ID";
    public final static String __DOWNLOAD_ACTION = "__DOWNLOAD_ACTION";
    public final static String __DELETE_ALL_DOWNLOADS = "__DELETE_ALL_DOWNLOADS";
    public final static String __DOWNLOAD_CAN_DOWNLOAD_TO_EXTERNAL_STORAGE = "__DOWNLOAD_CAN_DOWNLOAD_TO_EXTERNAL_STORAGE";
    public final static String INTENT_DOWNLOAD_ACTION_REQUEST = "intent.tordavia.shared.service.DownloaderService.DOWNLOAD_ACTION_REQUEST";

    public static final int ONGOING_NOTIF_ID = 999;
    public final static int VALID_ENTITLEMENT_DELETE_NOTIF_ID = 1099;

    private DownloaderController downloaderController;
    /**
     * Static and volatile so every instance of the service shares one lock, created lazily by
     * getWifiLock.
     */
    private static volatile WifiManager.WifiLock wifiLock = null;

    /**
     * Synchronized so two callers cannot both see null and create separate locks. Reference
     * counting means each acquire needs its own release before the lock is actually freed.
     */
    private static synchronized WifiManager.WifiLock getWifiLock(Context context) {
        if (wifiLock == null) {
            WifiManager mgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            wifiLock = mgr.createWifiLock(WifiManager.WIFI_MODE_FULL, logTag + "_WIFILOCK");
            wifiLock.setReferenceCounted(true);
        }
        return wifiLock;
    }

    private static volatile PowerManager.WakeLock wakeLock = null;

    /**
     * Same lazy, synchronized creation as getWifiLock. A partial wake lock keeps the CPU running
     * while the screen may turn off.
     */
    private static synchronized PowerManager.WakeLock getWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, logTag + "_WAKELOCK");
            wakeLock.setReferenceCounted(true);
        }
        return wakeLock;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service unbindable, so it can only be driven through start
        // intents.
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        SdkLog.getLogger().log(Level.INFO, "DownloaderService created...");

        downloaderController = new DownloaderController(this, getApplicationContext());
        // Locks are also taken in onStartCommand; the isHeld guard in acquireLocks keeps each
        // reference count at one.
        acquireLocks();

    }

    @Override
    public void onDestroy() {

        SdkLog.getLogger().log(Level.INFO, "DownloaderService destroyed...");

        downloaderController.onDestroy();
        releaseLocks();

        cancelDownloadingNotification();
        super.onDestroy();
    }

    @Override
    public abstract void cancelDownloadingNotification();

    /**
     * Acquires only when not already held, so repeated calls hold each reference-counted lock
     * once, and the single release in releaseLocks fully frees it.
     */
    private void acquireLocks() {
        WifiManager.WifiLock wifiLock = getWifiLock(getApplicationContext());
        if (!wifiLock.isHeld()) {
            SdkLog.getLogger().log(Level.INFO, "Wifi lock aquired...");
            wifiLock.acquire();
        }

        PowerManager.WakeLock wakeLock = getWakeLock(getApplicationContext());
        if (!wakeLock.isHeld()) {
            SdkLog.getLogger().log(Level.INFO, "Wake lock aquired...");
            wakeLock.acquire();
        }
    }

    /**
     * Releases only if held, so a second call is a no-op.
     */
    private void releaseLocks() {
        WifiManager.WifiLock wifiLock = getWifiLock(getApplicationContext());
        if (wifiLock.isHeld()) {
            wifiLock.release();
            SdkLog.getLogger().log(Level.INFO, "Wifi lock released...");
        }

        PowerManager.WakeLock wakeLock = getWakeLock(getApplicationContext());
        if (wakeLock.isHeld()) {
            wakeLock.release();
            SdkLog.getLogger().log(Level.INFO, "Wake lock released...");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        SdkLog.getLogger().log(Level.INFO, "DownloaderService onStartCommand... Flags: " + flags + " StartId: " + startId);

        acquireLocks();

        downloaderController.onStartCommand(intent);

        // If the system kills the process, the service is not recreated until a new start intent
        // arrives.
        return START_NOT_STICKY;
    }


    @Override
    public abstract void createDownloadingNotificationStatus(DownloadedInfo downloadInfo,
                                                             int totalDownloadEntities);

    @Override
    public abstract void updateDownloadingNotificationStatus(DownloadedInfo downloadedInfo);

    @Override
    public abstract void showDownloadCompleteNotification(DownloadedInfo downloadInfo);

    @Override
    public void onDownloadQueueEmpty() {
        SdkLog.getLogger().log(Level.FINE, "onDownloadQueueEmpty: stopping the service.");
        // Cleanup and lock release happen before stopSelf. The releaseLocks call in the later
        // onDestroy then finds nothing held and does nothing.
        downloaderController.cleanup();
        releaseLocks();
        stopSelf();
    }

    @Override
    public abstract void updateDownloadingNotificationQueuedStatus(int downloadRequestQueue);

    @Override
    public void sendStatusBroadcast(Intent statusBroadcastIntent) {
        // Sends the controller's status intent as a normal broadcast to any registered receivers.
        sendBroadcast(statusBroadcastIntent);
    }

    @Override
    public abstract void showNetworkConnectionError();

    /**
     * Passes the entry's downloaded and total byte counts to DownloadHelper, which sets the scale
     * of the result.
     */
    public double getDownloadPercentage(DownloadedInfo downloadedInfo) {
        return DownloadHelper.getDownloadPercentage(downloadedInfo.FileSizeDownloadedBytes, downloadedInfo.FileSizeTotalBytes);
    }
}
