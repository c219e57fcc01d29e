package com.cd.sdk.lib.daandexoplayer;

import com.cd.sdk.lib.interfaces.playback.IMediaPlayer;
import com.obmelia.drmagent.v2.DRMContent;

/** The player tests' look at the DRM content that the app's player plays (its tracks and their choice). */
public final class PlayerContent {

    private PlayerContent() {
    }

    public static DRMContent of(IMediaPlayer player) {
        return ((DaandExoPlayer) player).getDRMContent();
    }
}
