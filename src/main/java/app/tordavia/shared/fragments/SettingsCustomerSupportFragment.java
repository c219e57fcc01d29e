/*
 * Builds the customer support page in code as a vertical column of up to three text views,
 * skipping any whose string resource is null or empty. Each text gets its own link mask: the
 * paragraph turns every kind of link into a link, the address only e-mail addresses and the web
 * page only web addresses.
 */
package app.tordavia.shared.fragments;

import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tordavia.shared.R;
import app.tordavia.shared.util.Utils;

/**
 * Customer support: the support paragraph, e-mail address and web page, each shown only when its
 * string is set, as links.
 */
public class SettingsCustomerSupportFragment extends BaseFragment {
    public String LOG_TAG = SettingsCustomerSupportFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Sixteen density-independent pixels converted to pixels; at a density of 2.0 that is 32
        // px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        addText(layout, getString(R.string.settingsCustomerSupportParagraph), Linkify.ALL);
        addText(layout, getString(R.string.settings_customer_email_address), Linkify.EMAIL_ADDRESSES);
        addText(layout, getString(R.string.url_CustomerSupport), Linkify.WEB_URLS);
        rootView = layout;
        return rootView;
    }

    private void addText(LinearLayout layout, String text, int linkMask) {
        if (!Utils.isNullOrEmpty(text)) {
            TextView textView = new TextView(getActivity());
            textView.setAutoLinkMask(linkMask);
            textView.setText(text);
            layout.addView(textView);
        }
    }
}
