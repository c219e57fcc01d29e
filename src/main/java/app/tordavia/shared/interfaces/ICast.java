/*
 * Supplies the Chromecast introduction, screen name and hosting activity.
 */
package app.tordavia.shared.interfaces;

import android.app.Activity;

public interface ICast {
    void showChromecastIntroduction();
    String getScreenNameForChromecast();
    Activity getActivityForChromecast();
}
