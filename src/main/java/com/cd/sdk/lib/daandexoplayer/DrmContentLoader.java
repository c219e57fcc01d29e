/*
 * Loads a DRM content object off the main thread. doInBackground asks the player's DRM agent for
 * content at the given URI, format and scheme, then attaches the custom data string. Any exception
 * is logged and becomes a null result, so callers only see failure as null.
 */
package com.cd.sdk.lib.daandexoplayer;

import android.os.AsyncTask;

import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMScheme;

import java.net.URI;
import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;

final class DrmContentLoader extends AsyncTask {
    private DaandExoPlayer player;
    private DRMContentFormat DRMFormat;
    private URI pURI;
    private DRMScheme scheme;
    private String custom;

    DrmContentLoader(DaandExoPlayer player, URI pURI, DRMContentFormat DRMFormat, DRMScheme scheme, String customData) {
        super();
        this.player = player;
        this.pURI = pURI;
        this.DRMFormat = DRMFormat;
        this.scheme = scheme;
        custom = customData;
    }

    @Override
    protected final Object doInBackground(Object[] starter) {
        return loadContent();
    }

    private DRMContent loadContent() {
        try {
            // If the agent returned null, setCustomData would throw; the catch below turns that
            // into a null result as well.
            DRMContent drmContent = this.player.getDRMAgent().getDRMContent(this.pURI,this.DRMFormat, this.scheme);
            drmContent.setCustomData(this.custom);
            return drmContent;
        } catch (Exception e) {
            SdkLog.getLogger().log(Level.SEVERE, "Error while loading descriptor: " + e.getMessage(), e);
            return null;
        }
    }
}
