/*
 * Makes sure every sideloaded caption has a local DFXP file before the captions are handed to a
 * listener. Captions without a local path are downloaded on the AsyncTask thread pool. All of
 * these downloads share one copy of the input list, and their delegates report to the listener
 * once every download has succeeded or failed. If no download is needed, the listener is called
 * right away with the original list.
 */
package com.cd.sdk.lib.playback;

import android.content.Context;
import android.os.AsyncTask;

import com.cd.sdk.lib.interfaces.playback.ICaptionManager;
import com.cd.sdk.lib.models.playback.SideloadedCaption;
import com.cd.sdk.lib.models.requests.DownloadExtraFileRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.SdkLog;
import sdk.tordavia.common.utilities.DownloadTask;
import sdk.tordavia.common.utilities.FileDownloadObj;

public class StreamingSideloadedCaptionManager implements ICaptionManager {
    public final String LOG_TAG = CDLog.makeLogTag(StreamingSideloadedCaptionManager.class);
    private Context context;
    private String basePath;

    public StreamingSideloadedCaptionManager(Context context, String basePath) {
        this.context = context;
        this.basePath = basePath;
    }

    /**
     * The path is the base path, then the language, then the file name joined with no separator.
     * Example: "/c/" and "en" give "/c/enclosedCaptions.dfxp".
     */
    public String getStreamingClosedCaptionDFXPFilePath(String basePath, String language) {
        return basePath + language + "closedCaptions.dfxp";
    }

    @Override
    public void loadCaptions(IListener listener, List<SideloadedCaption> list) {

        if (list == null) {
            // A null list is reported as loaded with a null list, not as a failure.
            listener.onCaptionsLoaded((List<SideloadedCaption>)null);
        } else {
            // The delegates update and remove entries in this copy, so the caller's list is left
            // as it was.
            ArrayList listCopy = new ArrayList(list);
            String url;
            String language;

            int count = list == null ? 0 : list.size();
            SdkLog.getLogger().log(Level.FINE, "Number of captions to load: " + count);

            boolean downloadStarted = false;
            for (SideloadedCaption caption : list) {
                // Captions already on disk are skipped. If every caption has a local path, or the
                // list is empty, no download starts and the listener is called right away.
                if (caption.getLocalPath() == null) {
                    downloadStarted = true;
                    language = caption.getLanguage();
                    url = caption.getUrl();
                    DownloadExtraFileRequest request = new DownloadExtraFileRequest(this.context);
                    request.fileURL = url;
                    request.savePath = getStreamingClosedCaptionDFXPFilePath(this.basePath, caption.getLanguage());
                    // The language is used as the token, so the delegate can match the finished
                    // file back to its caption.
                    request.token = language;
                    request.checkFileSize = false;

                    // Each download gets its own delegate, but all of them receive the same
                    // listCopy, so completion is judged on the shared state.
                    CaptionDownloadDelegate captionDownloadDelegate = new CaptionDownloadDelegate(this, listCopy, listener);
                    DownloadTask downloadTask = new DownloadTask();
                    FileDownloadObj fileDownloadObj = new FileDownloadObj();
                    fileDownloadObj.delegate = captionDownloadDelegate;
                    fileDownloadObj.request = request;
                    // The thread pool executor lets caption downloads run at the same time instead
                    // of one after another.
                    downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileDownloadObj);
                }
            }

            if (!downloadStarted) {
                listener.onCaptionsLoaded(list);
            }

        }


    }


}
