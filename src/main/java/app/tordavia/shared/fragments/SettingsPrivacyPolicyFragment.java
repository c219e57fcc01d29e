/*
 * Shows the privacy policy through the base web view fragment. getWebUrl returns the
 * url_PrivacyPolicy resource, and the constructor enables the inherited offline-loading and
 * link-click flags.
 */
package app.tordavia.shared.fragments;

import app.tordavia.shared.R;

public class SettingsPrivacyPolicyFragment extends BaseWebViewFragment {  
    public String LOG_TAG = SettingsPrivacyPolicyFragment.class.getSimpleName();

    public SettingsPrivacyPolicyFragment() {
        super();
        allowOfflineLoading = true;
        handleLinkClicks = true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getWebUrl() {
        return getString(R.string.url_PrivacyPolicy);
    }
}
