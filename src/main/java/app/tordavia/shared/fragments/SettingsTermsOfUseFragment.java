/*
 * Shows the terms of use through the base web view fragment. getWebUrl returns the url_TermsOfUse
 * resource, and the constructor enables the inherited offline-loading and link-click flags.
 */
package app.tordavia.shared.fragments;

import app.tordavia.shared.R;

public class SettingsTermsOfUseFragment extends BaseWebViewFragment {
    public SettingsTermsOfUseFragment() {
        super();
        allowOfflineLoading = true;
        handleLinkClicks = true;
    }

    public String LOG_TAG = SettingsTermsOfUseFragment.class.getSimpleName();

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getWebUrl() {
        return getString(R.string.url_TermsOfUse);
    }
}
