/*
 * Groups what one download job needs: a Handler and a lock object, fixed at construction, plus the
 * context, DownloadedInfo, manager listener and DownloaderBase. Callers assign those last four
 * afterwards, so they can be null until set.
 */
package sdk.tordavia.common.models;

import android.content.Context;
import android.os.Handler;

import com.cd.sdk.lib.interfaces.downloads.IMultiDownloadManager;
import com.cd.sdk.lib.models.download.DownloadedInfo;

import sdk.tordavia.common.base.DownloaderBase;

public class DownloaderRequest {

        public final Handler Handler;
        public final Object LockObject;
        public Context context;
        public DownloadedInfo downloadInfo;
        public IMultiDownloadManager.IListener delegate;
        public DownloaderBase Downloader;

        public DownloaderRequest(Handler handler, Object lockObject) {
            Handler = handler;
            LockObject = lockObject;
        }

}
