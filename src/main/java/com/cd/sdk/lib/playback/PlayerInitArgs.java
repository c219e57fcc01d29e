/*
 * Carries the PlaybackEventListener given to a player at initialization. The listener is fixed at
 * construction.
 */
package com.cd.sdk.lib.playback;

import com.cd.sdk.lib.playback.delegates.PlaybackEventListener;

public class PlayerInitArgs {
    private PlaybackEventListener eventListener;

    public PlayerInitArgs(PlaybackEventListener listener) {
        this.eventListener = listener;
    }

    public PlaybackEventListener getEventListener() {
        return eventListener;
    }
}
