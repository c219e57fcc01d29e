/*
 * Receives download broadcasts and hands each DownloadStatusBroadcastMessage to an IListener. A
 * status update is read from the Intent extra and, if a DownloadedInfo was supplied, checked
 * against its database id. Its CDDLStatus then selects exactly one callback. Downloader-wide
 * updates go straight to OnDownloaderInterruptCompleted, and other actions are only logged.
 * DownloadStatusDelegate gives empty defaults, so callers override only the events they need.
 */
package sdk.tordavia.common.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;

import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;

public class DownloadStatusBroadcastReceiver extends BroadcastReceiver {
    /**
     * DownloadedInfo status update broadcast intent action.
     */
    public final static String INTENT_DOWNLOAD_STATUS_UPDATE = "intent.tordavia.shared.service.DownloaderService.DOWNLOAD_STATUS_UPDATE";
    /**
     * Downloader status update broadcast intent action.
     */
    public final static String INTENT_DOWNLOADER_STATUS_UPDATE = "intent.tordavia.shared.service.DownloaderService.DOWNLOADER_STATUS_UPDATE";
    /**
     * DownloadStatusBroadcastMessage intent argument key
     */
    public static final String INTENT_ARG_DOWNLOAD_STATUS_MESSAGE = "__DOWNLOAD_STATUS_MESSAGE";

    private final static String TAG = DownloadStatusBroadcastReceiver.class.getSimpleName();

    /**
     * Called without a null check, so it must be non-null whenever a known action arrives.
     */
    private DownloadStatusBroadcastReceiver.IListener listener;
    /**
     * When set, it acts as a filter: only messages whose downloadedInfoId matches its dbId reach
     * the listener. The check can also write to this object.
     */
    private DownloadedInfo downloadedInfo;

    public interface IListener {
        void OnDownloadAddedToQueue(DownloadStatusBroadcastMessage message);

        void OnDownloadStarted(DownloadStatusBroadcastMessage message);

        void OnDownloadProgress(DownloadStatusBroadcastMessage message);

        void OnDownloadPaused(DownloadStatusBroadcastMessage message);

        void OnDownloadCompleted(DownloadStatusBroadcastMessage message);

        void OnDownloadErrored(DownloadStatusBroadcastMessage message);

        void OnDownloadDeleted(DownloadStatusBroadcastMessage message);

        void OnDownloadSuspended(DownloadStatusBroadcastMessage message);

        void OnDownloaderInterruptCompleted(DownloadStatusBroadcastMessage message);
    }

    /**
     * Every method is empty, so a subclass overriding one callback silently ignores all other
     * events.
     */
    public static class DownloadStatusDelegate implements DownloadStatusBroadcastReceiver.IListener {

        @Override
        public void OnDownloadAddedToQueue(DownloadStatusBroadcastMessage message) {

        }

        @Override
        public void OnDownloadStarted(DownloadStatusBroadcastMessage message) {

        }

        @Override
        public void OnDownloadProgress(DownloadStatusBroadcastMessage message) {

        }

        @Override
        public void OnDownloadPaused(DownloadStatusBroadcastMessage message) {

        }

        @Override
        public void OnDownloadCompleted(DownloadStatusBroadcastMessage message) {

        }

        @Override
        public void OnDownloadErrored(DownloadStatusBroadcastMessage message) {

        }

        @Override
        public void OnDownloadDeleted(DownloadStatusBroadcastMessage message) {

        }

        @Override
        public void OnDownloadSuspended(DownloadStatusBroadcastMessage message) {

        }

        @Override
        public void OnDownloaderInterruptCompleted(DownloadStatusBroadcastMessage message) {

        }
    }

    /**
     * Binds the receiver to one download, so status updates for other downloads are dropped.
     */
    public DownloadStatusBroadcastReceiver(Context context, IListener listener, DownloadedInfo downloadedInfo) {
        this(context, listener);
        this.downloadedInfo = downloadedInfo;

    }

    /**
     * With no DownloadedInfo, every status update passes the id check.
     */
    public DownloadStatusBroadcastReceiver(Context context, IListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SdkLog.getLogger().log(Level.FINEST, "DownloadStatusBroadcastReceiver action received: " + intent.getAction());
        String action = intent.getAction();
        // The Intent must carry an action, since equalsIgnoreCase is called on it directly, and
        // the match ignores letter case.
        if (action.equalsIgnoreCase(INTENT_DOWNLOAD_STATUS_UPDATE)) {
            // The extra must be present: a null message makes the id check or getCDDLStatus throw
            // NullPointerException.
            DownloadStatusBroadcastMessage message = intent.getParcelableExtra(INTENT_ARG_DOWNLOAD_STATUS_MESSAGE);
            SdkLog.getLogger().log(Level.FINEST, "Processing action for broadcast message: " + message);
            boolean passed = true;

            if(downloadedInfo != null) {
                // A tracked DownloadedInfo with no dbId takes the id of the first message that
                // arrives. For example, if that message has id 42, dbId becomes 42 on the caller's
                // object and a later message with id 43 is dropped.
                if(downloadedInfo.dbId == null){
                    downloadedInfo.dbId = message.getDownloadedInfoId();
                }
                // A mismatch drops the message without any log entry.
                if (downloadedInfo.dbId == null || !downloadedInfo.dbId.equals(message.getDownloadedInfoId()))
                    passed = false;
            }

            if (passed) {
                SdkLog.getLogger().log(Level.FINEST, "Entitlement validation successful...");
                Enums.CDDLStatus cddlStatus = message.getCDDLStatus();
                SdkLog.getLogger().log(Level.FINEST, "processStatusMessageAction for : " + cddlStatus.name());
                switch (cddlStatus) {

                    case CDDLStatusDownloadQueued:
                        listener.OnDownloadAddedToQueue(message);
                        break;
                    case CDDLStatusDownloadStarted:
                        listener.OnDownloadStarted(message);
                        break;
                    case CDDLStatusDownloading:
                        listener.OnDownloadProgress(message);
                        break;
                    case CDDLStatusDownloadPaused:
                        listener.OnDownloadPaused(message);
                        break;
                    case CDDLStatusDownloadComplete:
                        listener.OnDownloadCompleted(message);
                        break;
                    case CDDLStatusDownloadErrored:
                        listener.OnDownloadErrored(message);
                        break;
                    case CDDLStatusDownloadDeleted:
                        listener.OnDownloadDeleted(message);
                        break;
                    case CDDLStatusDownloadSuspended:
                        listener.OnDownloadSuspended(message);
                        break;
                    // A message that was never loaded counts as a failure only when it carries an
                    // error message, which only the constructor that takes an exception fills in;
                    // otherwise no callback runs.
                    case CDDLStatusNotLoaded:
                        if (message.getErrorMessage() != null)
                            listener.OnDownloadErrored(message);
                        break;
                    // Any other status is logged as a warning and no callback runs.
                    default:
                        SdkLog.getLogger().log(Level.WARNING, "Unmatched state, Not calling any delegates :" + message);
                }

            }

        } else if (action.equalsIgnoreCase(INTENT_DOWNLOADER_STATUS_UPDATE)) {
            // Not filtered by the tracked DownloadedInfo, and passed to the listener even when the
            // extra is absent and the message is null.
            DownloadStatusBroadcastMessage message = intent.getParcelableExtra(INTENT_ARG_DOWNLOAD_STATUS_MESSAGE);
            listener.OnDownloaderInterruptCompleted(message);
        } else {
            SdkLog.getLogger().log(Level.WARNING, "DownloadStatusBroadcastReceiver invalid action received: " + action);
        }


    }

}
