/*
 * Handles the end of each sideloaded caption download and decides when the whole set is finished.
 * One instance is made per download, but every instance for one load shares the same captions
 * list. Each callback updates that list while holding its monitor. The last callback to find every
 * remaining caption with a local path notifies the listener.
 */
package com.cd.sdk.lib.playback;

import com.cd.sdk.lib.interfaces.playback.ICaptionManager;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.playback.SideloadedCaption;
import com.cd.sdk.lib.models.responses.DRMDownloadResponseBase;
import com.cd.sdk.lib.models.responses.DownloadExtraFileResponse;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;
import sdk.tordavia.common.delegates.DRMDownloadClientDelegate;

final class CaptionDownloadDelegate extends DRMDownloadClientDelegate {
    private StreamingSideloadedCaptionManager manager;
    private List captions;
    private ICaptionManager.IListener listener;

    CaptionDownloadDelegate(StreamingSideloadedCaptionManager manager, List captions, ICaptionManager.IListener listener) {
        this.manager = manager;
        this.captions = captions;
        this.listener = listener;
    }

    @Override
    public final void OnRequestSuccessful(DRMDownloadResponseBase response) {
        DownloadExtraFileResponse fileResponse = (DownloadExtraFileResponse)response;
        // The lock is on the shared list rather than on this delegate, because each download has
        // its own delegate; this serialises updates across all of them.
        synchronized (this.captions) {
            this.onFileDownloaded(fileResponse);
        }
    }

    private synchronized void onFileDownloaded(DownloadExtraFileResponse response) {
        SdkLog.getLogger().log(Level.INFO, "Successfully downloaded CC file. File path: " + response.savePath);
        boolean firstVal = true;

        SideloadedCaption caption;
        // firstVal is updated after the body runs, so it stays true only if every caption has a
        // local path once this file is recorded. Example: with three captions, two already saved
        // and this one matching the third, the result is true.
        for(Iterator iter = captions.iterator(); iter.hasNext(); firstVal = firstVal && caption.getLocalPath() != null) {
            caption = (SideloadedCaption) iter.next();

            // The response token is the caption language set when the request was built, so the
            // downloaded path goes to the caption or captions with that language.
            if (caption.getLanguage().equals(response.token)) {
                caption.setLocalPath(response.savePath);
            }
        }

        if (firstVal) {
            SdkLog.getLogger().log(Level.INFO, "Done downloading all caption files.");
            this.listener.onCaptionsLoaded(captions);
        }

    }


    @Override
    public final void OnRequestError(Object tag, DRMDownloadException error) {
        synchronized (this.captions) {
        Integer objectToBeRemoved = null;

        SideloadedCaption caption;
        // After the loop, objectToBeRemoved holds the index of the last caption whose language
        // matches the failed request's tag, or null if none matched.
        for(Iterator iter = this.captions.iterator(); iter.hasNext(); objectToBeRemoved = caption.getLanguage().equals(tag.toString()) ? Integer.valueOf(this.captions.indexOf(caption)) : objectToBeRemoved) {
            caption = (SideloadedCaption)iter.next();
        }

        if (objectToBeRemoved != null) {
            // intValue() makes this call remove(int index); passing the Integer would select
            // remove(Object) instead.
            this.captions.remove(objectToBeRemoved.intValue());
        }

        boolean isCompleted = true;
        Iterator allCompleted = this.captions.iterator();

        while(allCompleted.hasNext()) {
            SideloadedCaption allCompletedcaption = (SideloadedCaption)allCompleted.next();
            isCompleted = isCompleted && allCompletedcaption.getLocalPath() != null;
        }

        // If no captions remain, all have failed. If all remaining captions have paths, the set
        // finished with some errors. Otherwise other downloads are still running and nothing is
        // reported yet. Example: with two captions, one saved and the other failing, the list
        // keeps one saved caption and partial loading is reported.
        if (this.captions.size() == 0) {
            this.listener.onCaptionsLoadFailed();
        } else if (isCompleted) {
            SdkLog.getLogger().log(Level.INFO, "Done downloading all caption files although some with errors.");
            this.listener.onCaptionsPartiallyLoaded(this.captions);
        }

        SdkLog.getLogger().log(Level.SEVERE, "Failed to download CC file. file: " + this.manager.getStreamingClosedCaptionDFXPFilePath(null, tag.toString()));
        }
    }
}
