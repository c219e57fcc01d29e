/*
 * Shows the settings About page as a web view of the address in the url_About resource, with two
 * base-class flags switched on.
 */
package app.tordavia.shared.fragments;

import app.tordavia.shared.R;

/**
 * The About page of the settings, loaded from url_About.
 */
public class SettingsAboutFragment extends BaseWebViewFragment {
    public String LOG_TAG = SettingsAboutFragment.class.getSimpleName();

    public SettingsAboutFragment() {
        super();
        // Set in the constructor, so both flags are in place before any lifecycle callback of the
        // fragment runs.
        allowOfflineLoading = true;
        handleLinkClicks = true;
    }

    @Override
    public String getWebUrl() {
        return getString(R.string.url_About);
    }
}
