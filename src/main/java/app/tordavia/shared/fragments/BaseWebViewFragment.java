/*
 * Shows a URL in an embedded web view with JavaScript and DOM storage enabled, or shows an offline
 * panel with a retry path when there is no network. onCreateView reads the url,
 * allowOfflineLoading and handleLinkClicks arguments. onActivityCreated uses handleLinkClicks to
 * install a link-handling client. onStart then chooses between loading the page and showing the
 * offline panel. Because of this order, the arguments must be in place before the view is created,
 * and setWebUrl only takes effect if it is called before onStart.
 */
package app.tordavia.shared.fragments;

import android.annotation.SuppressLint;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.delegates.ReconnectionDelegate;
import app.tordavia.shared.listeners.OfflineOnTouchListener;

import sdk.tordavia.common.utilities.DataConnectionManager;

public class BaseWebViewFragment extends BaseFragment {

    private WebView _webView;
    protected String _webUrl;
    /**
     * When true, the page is loaded even if no network is detected at start.
     */
    protected boolean allowOfflineLoading;
    protected boolean handleLinkClicks;
    private boolean isOnline = true;
    private LinearLayout offlineLayout;
    private OfflineOnTouchListener mRetryListener;

    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings_webview_generic_layout, container, false);

        _webView = (WebView) rootView.findViewById(R.id.webView);

        WebSettings webSettings = _webView.getSettings();
        webSettings.setJavaScriptEnabled(true); 
        webSettings.setDomStorageEnabled(true);

        offlineLayout = (LinearLayout) rootView.findViewById(R.id.offlineLayout);

        // Without arguments, _webUrl keeps whatever setWebUrl stored, and both flags stay false.
        // Missing keys in a non-empty bundle likewise give null and false.
        if (getArguments() != null && !getArguments().isEmpty()) {
            Bundle args = getArguments();
            _webUrl = args.getString("url");
            allowOfflineLoading = args.getBoolean("allowOfflineLoading");
            handleLinkClicks = args.getBoolean("handleLinkClicks");
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the host to be an ActionBarActivity. Standard navigation undoes the
        // list-mode spinner that BrowseListFragment puts in the action bar.
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        if (handleLinkClicks)
        {
            // Installing a client makes followed links load inside this same web view.
            getWebView().setWebViewClient(new WebViewClient()
            {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    view.loadUrl(url);
                    return false;
                }
            });
        }
    }

    public void onStart() {

        // The network is checked again on every start, so coming back to the fragment after
        // reconnecting loads the page without a retry.
        isOnline = DataConnectionManager.isNetworkAvailable(CDApplication.getCDApplication());

        // A null or empty URL hides the whole root view, so neither the web view nor the offline
        // panel is shown.
        if (getWebUrl() != null && !getWebUrl().isEmpty()) {

            if(allowOfflineLoading || isOnline){
              offlineLayout.setVisibility(View.GONE);
              _webView.setVisibility(View.VISIBLE);
              // 0x00000000 is fully transparent ARGB, so the layout behind the web view shows
              // through while the page loads.
              getWebView().setBackgroundColor(0x00000000);
              getWebView().loadUrl(getWebUrl());
            }else {
                _webView.setVisibility(View.GONE);
                offlineLayout.setVisibility(View.VISIBLE);

                // Only a reconnection result of true swaps the panels back and loads the URL;
                // false leaves the offline panel on screen.
                ReconnectionDelegate reconnectionDelegate = new ReconnectionDelegate() {
                    @Override
                    public void onReconnection(boolean reconnected) {
                        if (reconnected) {
                            offlineLayout.setVisibility(View.GONE);
                            _webView.setVisibility(View.VISIBLE);

                            getWebView().setBackgroundColor(0x00000000);
                            getWebView().loadUrl(getWebUrl());
                        }
                    }
                };
                // The listener gets both the delegate and the offline layout it belongs to, and
                // the field holds on to it for the fragment's lifetime.
                mRetryListener = new OfflineOnTouchListener(reconnectionDelegate, offlineLayout);
            }
        }
        else {

            rootView.setVisibility(View.GONE);

        }
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public WebView getWebView() {
        return _webView;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public String getWebUrl() {
        return _webUrl;
    }

    public void setWebUrl(String webUrl) {
        this._webUrl = webUrl;
    }
}
