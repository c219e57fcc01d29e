package com.cd.sdk.lib.interfaces.playback;

/**
 * The view that hosts a player.
 */
public interface IPlayerView {
}
