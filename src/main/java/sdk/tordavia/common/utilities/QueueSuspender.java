/*
 * Turns connectivity events into download queue control: WiFi always restarts the downloader,
 * mobile data restarts it only when resumeOnData is set, and losing the network suspends it.
 * resumeOnData can be changed after construction and applies from the next data event.
 */
package sdk.tordavia.common.utilities;

import com.cd.sdk.lib.interfaces.downloads.IMultiDownloadManager;
import com.cd.sdk.lib.interfaces.utilities.IConnectivityManager;

import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.SdkLog;

public class QueueSuspender implements IConnectivityManager.IListener {
	
    private IMultiDownloadManager downloadManager;
    private boolean resumeOnData = false;
    

    
    public QueueSuspender(IMultiDownloadManager downloadManager, boolean resumeOnData) {
        CDLog.makeLogTag(QueueSuspender.class);
        this.downloadManager = downloadManager;
        this.resumeOnData = resumeOnData;
    }

    public void setResumeOnData(boolean resumeOnData) {
        this.resumeOnData = resumeOnData;
    }
    
    @Override
    public void OnWiFiConnected() {
        SdkLog.getLogger().log(Level.WARNING,"WiFi Connected: Resume downloads");
        downloadManager.startDownloader();
    }

    @Override
    public void OnDataConnected() {
        // With resumeOnData off, a data connection leaves the queue as it was, still suspended if
        // a disconnect came before.
        if (resumeOnData) {
            SdkLog.getLogger().log(Level.WARNING,"Data Connected: Resume downloads");
            downloadManager.startDownloader();
        }
        
    }

    @Override
    public void OnDisconnected() {
        SdkLog.getLogger().log(Level.WARNING, "Network unavailable: Suspend downloads");
        downloadManager.suspendDownloader();

    }

 


}
