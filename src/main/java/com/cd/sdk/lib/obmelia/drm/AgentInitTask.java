/*
 * Runs the DRM agent's initialization off the main thread and reports the outcome to an init
 * delegate. A DRMDownloadException thrown by initialize becomes the task's result, so null means
 * success. onPostExecute, which AsyncTask runs on the main thread, then calls either
 * callOnceInited or errorOnInitialization.
 */
package com.cd.sdk.lib.obmelia.drm;

import android.os.AsyncTask;

import com.cd.sdk.lib.interfaces.drm.ICDDRMAgentInitDelegate;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;

import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;

final class AgentInitTask extends AsyncTask
{
    private CDDrmAgent agent;
    private ICDDRMAgentInitDelegate initDelegate;

    AgentInitTask(CDDrmAgent drmAgent, ICDDRMAgentInitDelegate delegate) {
        agent = drmAgent;
        initDelegate = delegate;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return initializeAgent();
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        // The cast holds because doInBackground only returns initializeAgent's value, which is a
        // DRMDownloadException or null.
        DRMDownloadException exception = (DRMDownloadException)result;

        SdkLog.getLogger().log(Level.INFO, "Completed Initializing Inside Secure Library");

        if (exception == null) {
            initDelegate.callOnceInited(this);
        } else {
            initDelegate.errorOnInitialization(exception);
        }
    }

    private DRMDownloadException initializeAgent() {
        DRMDownloadException error = null;

        try {
            agent.initialize();
        } catch (DRMDownloadException e) {
            error = e;
        }

        return error;
    }
}
