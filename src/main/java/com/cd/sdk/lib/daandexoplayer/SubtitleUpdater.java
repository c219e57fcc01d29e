/*
 * Runnable that applies one subtitle to the player's caption TextView: a subtitle is shown through
 * player.displaySubtitle, and a null one empties the view. Because it changes a view, it has to
 * run on Android's main thread.
 */
package com.cd.sdk.lib.daandexoplayer;

import android.widget.TextView;

import com.obmelia.drmagent.v2.subtitles.Subtitle;

final class SubtitleUpdater implements Runnable {
    private DaandExoPlayer.SubtitleHandler handler;
    private Subtitle subtitle;

    SubtitleUpdater(final DaandExoPlayer.SubtitleHandler subtitleHandler, final Subtitle sub) {
        handler = subtitleHandler;
        subtitle = sub;
    }

    @Override
    public final void run() {
        final TextView pCaptions = handler.player.mCaptionsTextView;
        if(subtitle != null) { // A null subtitle clears the existing text
            handler.player.displaySubtitle(pCaptions, subtitle);
        } else {
            pCaptions.setText("");
        }
    }
}
