package com.cd.sdk.lib.interfaces.drm;

import android.content.Context;

/**
 * Dependencies for DRM agent setup: the Android Context, whether license acquisition parses
 * content info, and the PlayReady resource provider.
 */
public interface ICDDrmAgentInitDependencyContainer {
    /******************************************************************************************
    * Does the container wish for calls from acquire license to include parsing of content info?
    * @return A boolean whether to parse content info during license acquisition
    */
    public boolean getAcquireLicenseShouldParseContentInfo();

    /************************************************************************************
     * Returns the context
     */
    public Context getContext();

    /******************************************************************************************
     * Returns the playready resourceprovider
     */
    public IPlayreadyResourceProvider getPlayReadyResourceProvider();
}
