/*
 * Holds the arguments needed to start this player: a PlayReady resource provider, the playback
 * event listener that also goes to PlayerInitArgs, and the screen width and height. All fields are
 * set once in the constructor and only read through getters.
 */
package com.cd.sdk.lib.daandexoplayer;

import com.cd.sdk.lib.interfaces.drm.IPlayreadyResourceProvider;
import com.cd.sdk.lib.playback.PlayerInitArgs;
import com.cd.sdk.lib.playback.delegates.PlaybackEventListener;

public class DaandExoPlayerInitArgs extends PlayerInitArgs {
    private IPlayreadyResourceProvider playreadyResourceProvider;

    private int screenWidth;
    private int screenHeight;


    public DaandExoPlayerInitArgs(IPlayreadyResourceProvider playreadyResourceProvider,
                                   PlaybackEventListener eventListener,
                                   int screenWidth,
                                   int screenHeight)
    {
        super(eventListener);
        // Provider and listener are both required, and a null for either throws
        // IllegalArgumentException after the base constructor has already run. The screen
        // dimensions are not checked, so zero or negative values are stored unchanged.
        if(playreadyResourceProvider == null || eventListener == null) {
            throw new IllegalArgumentException("Required parameters missing");
        }

        this.playreadyResourceProvider = playreadyResourceProvider;

        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
    }

    public IPlayreadyResourceProvider getPlayreadyResourceProvider() {
        return playreadyResourceProvider;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }
}
