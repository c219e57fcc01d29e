/*
 * A progress bar that fades in or out when its visibility moves to or from VISIBLE. setVisibility
 * compares the current state with the requested one and, when they differ across VISIBLE, starts
 * an alpha animation of the configured length before applying the new value. A duration set
 * through setFadeDuration applies from the next visibility change.
 */
package app.tordavia.shared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;

public class AnimatingProgressBar extends ProgressBar {
    /**
     * Fade length in milliseconds for the alpha animation.
     */
    private long progressBarFadeDuration = 200;

    public AnimatingProgressBar(Context context) {
        super(context, null, 0);
    }

    public AnimatingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public AnimatingProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFadeDuration(long duration) {
        progressBarFadeDuration = duration;
    }

    public long getFadeDuration() { return progressBarFadeDuration; }

    @Override
    public void setVisibility(int v) {
        // INVISIBLE and GONE count alike, so a move from INVISIBLE to GONE, or a repeat of
        // VISIBLE, sets the value without any fade.
        boolean isIndicatorVisible = getVisibility() == View.VISIBLE,
                shouldFadeOut = v != View.VISIBLE && isIndicatorVisible,
                shouldFadeIn = v == View.VISIBLE && !isIndicatorVisible;

        Animation fade = null;
        if (shouldFadeIn) {
            fade = new AlphaAnimation(0,1);
        } else if (shouldFadeOut) {
            fade = new AlphaAnimation(1,0);
        }

        if (fade != null) {
            fade.setDuration(progressBarFadeDuration);
            startAnimation(fade);
        }

        // Must stay last, because the checks above read the old state through getVisibility.
        super.setVisibility(v);
    }
}
