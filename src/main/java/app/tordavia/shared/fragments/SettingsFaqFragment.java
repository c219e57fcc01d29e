/*
 * Shows the FAQ page through the base web view fragment. getWebUrl supplies the url_FAQ resource,
 * and the constructor turns on the inherited offline-loading and link-click flags.
 */
package app.tordavia.shared.fragments;

import app.tordavia.shared.R;

public class SettingsFaqFragment extends BaseWebViewFragment {
    public SettingsFaqFragment() {
        super();
        allowOfflineLoading = true;
        handleLinkClicks = true;
    }

    public String LOG_TAG = SettingsFaqFragment.class.getSimpleName();

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getWebUrl() {
        return getString(R.string.url_FAQ);
    }
}
