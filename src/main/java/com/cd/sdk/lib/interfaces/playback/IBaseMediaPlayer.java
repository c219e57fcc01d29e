package com.cd.sdk.lib.interfaces.playback;

import android.content.Context;

import cd.sdk.interfaces.IApplicationSettings;

/**
 * Host side that the player calls back into for settings, Context, UI-thread work and error
 * display. Work that touches host views from another thread goes through executeOnUiThread.
 */
public interface IBaseMediaPlayer {

    public IApplicationSettings getApplicationSettings();

    /**
     * Get a reference to the player context - this can be used to communicate with the surrounding activity or view
     * @return Context in which the player is hosted
     */
    public Context getContext();

    /**
     * Requests that the player executes the provided runnable on the UI thread context
     * @param runnable Executable to run
     */
    public void executeOnUiThread(Runnable runnable);

    public void updateVideoContent();

    public void showLanguageSettingsScreen();
    public void setLanguageIconVisibility(boolean isVisible);

    // Loading Indicator (progress spinner) Layout methods
    public void showProcessing(boolean showThrobber);

    // Error Dialog Display methods
    public void showNetworkConnectionError();
    public void showMaintenanceError();
    public void showTechnicalDifficultiesError();
    public void showUnknownError();

}
