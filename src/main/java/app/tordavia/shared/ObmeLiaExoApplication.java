package app.tordavia.shared;

import android.content.Context;

import app.tordavia.shared.player.models.PlayreadyResourceProvider;

import cd.sdk.interfaces.IDependencyContainer;

import com.cd.sdk.lib.interfaces.downloads.IDownloadCompletionListener;
import com.cd.sdk.lib.interfaces.drm.ICDDRMAgentInitDelegate;
import com.cd.sdk.lib.interfaces.drm.ICDDrmAgentInitDependencyContainer;
import com.cd.sdk.lib.interfaces.drm.IPlayreadyResourceProvider;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.obmelia.drm.CDDrmAgent;

import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.webservice.DownloadCompletionListener;

/**
 * The application as the DRM agent and the downloader see it: it hands them the context, the
 * PlayReady resources and the download completion listener, and starts the agent off the main
 * thread.
 */
public class ObmeLiaExoApplication extends CDApplication implements ICDDrmAgentInitDependencyContainer, IDependencyContainer {

    /**
     * Starts the agent's asynchronous initialization; the outcome is only logged.
     */
    public void initDRMAgent() {
        CDDrmAgent agent = CDDrmAgent.getInstance(this);
        if (agent == null) {
            return;
        }
        agent.initializeAsync(null, new ICDDRMAgentInitDelegate() {
            @Override
            public void callOnceInited(Object task) {
                CDLog.getLogger().log(Level.INFO, "DRM agent initialized");
            }

            @Override
            public void errorOnInitialization(DRMDownloadException exception) {
                CDLog.getLogger().log(Level.SEVERE, "DRM agent initialization failed: ", exception);
            }
        });
    }

    /**
     * License requests go to the configured services domain instead of the URL in the content.
     */
    @Override
    public boolean getAcquireLicenseShouldParseContentInfo() {
        return false;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public IPlayreadyResourceProvider getPlayReadyResourceProvider() {
        return PlayreadyResourceProvider.getInstance(this);
    }

    @Override
    public IDownloadCompletionListener getDownloadCompletionListener() {
        return DownloadCompletionListener.getInstance(this);
    }
}
