/*
 * Runs a web-based SAML sign-in inside a WebView, reads the attributes that the assertion consumer
 * page exposes, and passes them to the shared login presenter to register the device. onCreate
 * builds the presenter and the retry listener, then checkConnectivityBeforeWebLogin either shows
 * the offline layout or calls setupWebView, which loads the SAML URL. When a page finishes at the
 * consumer assertion service URL, the client opens the mAssertionPageLoaded gate and injects
 * script that calls HTMLOUT.print with a hidden field's value. print parses that JSON, fills the
 * user auth info and registers the device. Session faults come back through the
 * CreateSessionDelegate and either restart the web login or show a dialog whose button restarts
 * it.
 */
package com.dalnenex.storefront;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tordavia.shared.activities.BaseHomeLoaderView;
import app.tordavia.shared.delegates.CreateSessionDelegate;
import app.tordavia.shared.delegates.ReconnectionDelegate;
import app.tordavia.shared.listeners.OfflineOnTouchListener;
import app.tordavia.shared.presenters.GlobalLoginPresenter;

import com.cd.sdk.lib.models.EnvironmentSettings;
import com.cd.sdk.lib.models.enums.Enums;
import com.google.gson.Gson;

import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.utilities.DataConnectionManager;
import sdk.tordavia.webservice.models.ApplicationSettings;

/**
 * The login form lives in the web page, so the ILoginDialog button callbacks below have nothing to
 * update.
 */
public class LoginActivity extends BaseHomeLoaderView implements GlobalLoginPresenter.ILoginDialog {
    private static final String LOG_TAG = LoginActivity.class.getSimpleName();
    private WebView mWebView;
    public EnvironmentSettings mEnvSettings;
    protected GlobalLoginPresenter mPresenter;
    private CreateSessionDelegate mDelegate;
    private View mOfflineLayout;
    private ImageView tryAgainBtn;
    private TextView retryTxt;
    /**
     * Menu item id compared in onOptionsItemSelected; that branch does nothing, so the item falls
     * through to the superclass handler.
     */
    private int NOT_COMCAST_SUBSCRIBER_BUTTON_ID = 5;
    private OfflineOnTouchListener retryListener;
    /**
     * Set and cleared by WebViewClient callbacks on the UI thread, and read and cleared in print,
     * which the WebView calls on a different thread; volatile makes each write visible across
     * those threads. It is true only between the assertion page finishing and either the next page
     * start or the first print call.
     */
    private volatile boolean mAssertionPageLoaded = false;

    /**
     * Gson target: fields are filled from JSON keys of the same names, and any absent key leaves
     * its field null.
     */
    private class ComcastSettings{
        public String login;
        public String maxMPAA;
        public String maxVCHIP;
        public String sessionId;
        public String subId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEnvSettings = EnvironmentSettings.getInstance(getApplicationContext());
        setContentView(R.layout.dalnenex_web_login);
        mWebView = (WebView) findViewById(R.id.webView);
        // Kept hidden until the connectivity check finds a network.
        mWebView.setVisibility(View.GONE);
        mOfflineLayout = findViewById(R.id.offlineLayout);
        mOfflineLayout = findViewById(R.id.offlineLayout);
        // A validation failure restarts the web login, and fault codes are mapped to a message in
        // showErrorDialog(Enums...).
        mDelegate = new CreateSessionDelegate() {

            @Override
            public void onValidationFailed(int messageResourceId) {
                showLoginFailedMessage();
            }

            @Override
            public void onErrorOcurred(Enums.CreateSessionCoreFaultCodes type) {
                showErrorDialog(type);
            }

			@Override
			public void onDeviceRegistered(boolean authenticated) {
			
			}
        };
        // The presenter reports back through this activity as ILoginDialog and through mDelegate;
        // onCreate is forwarded so the presenter can use the saved state.
        mPresenter = new GlobalLoginPresenter(this, mDelegate);
        mPresenter.onCreate(savedInstanceState);
        // On reconnect, hides the offline layout and reruns the check; that check clears the
        // spinner at once, and setupWebView turns it on again when online.
        ReconnectionDelegate reconnectionDelegate = new ReconnectionDelegate() {
            @Override
            public void onReconnection(boolean isConnected) {
                if (isConnected){
                    mOfflineLayout.setVisibility(View.GONE);
                    showProcessing(true);
                    checkConnectivityBeforeWebLogin();
                }
            }
        };
        // A single listener serves both the retry text and the retry image.
        retryListener = new OfflineOnTouchListener(reconnectionDelegate,(LinearLayout)mOfflineLayout);
        tryAgainBtn = (ImageView) findViewById(R.id.tryagain);
        retryTxt = (TextView) findViewById(R.id.tryagaintext);
        retryTxt.setOnTouchListener(retryListener);
        tryAgainBtn.setOnTouchListener(retryListener);
        if (getActionBar() != null) getActionBar().hide();
        checkConnectivityBeforeWebLogin();

    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the shared listener, which holds the reconnection delegate and through it this
        // activity, from both views.
        retryTxt.setOnTouchListener(null);
        tryAgainBtn.setOnTouchListener(null);
    }

    private void checkConnectivityBeforeWebLogin(){
        boolean isOnline = DataConnectionManager.isNetworkAvailable(this);
        // Clears the spinner first; when online, setupWebView shows it again until a login page
        // finishes loading.
        showProcessing(false);
        if(!isOnline){
            showOfflineLayout();
        }
        else {
            mWebView.setVisibility(View.VISIBLE);
            setupWebView();
        }
    }

    @Override
    public void changeLoginButtonState(boolean enabled) {
        // Intentionally Empty
    }

    @Override
    public void updateLoginButtonText(String message) {
        // Intentionally Empty
    }

    private void showOfflineLayout(){
        mOfflineLayout.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(){
        // Reset so that a print call left over from an earlier attempt is ignored.
        mAssertionPageLoaded = false;
        // Each web login starts without cookies from an earlier session.
        CookieManager.getInstance().removeAllCookie();
        final String samlURL = this.getApplication().getResources().getString(R.string.saml_url);
        final String consumerAssertionServiceUrl = this.getApplication().getResources().getString(R.string.consumer_assertion_service_url);

        // Stays on until a page on the provider login host finishes.
        showProcessing(true);

        mWebView.clearFormData();
        mWebView.clearHistory();
        mWebView.clearMatches();

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSavePassword (false);
        mWebView.getSettings().setSaveFormData (false);

        // Registered as window.HTMLOUT below; print is the only method page script can call.
        class JavaScriptInterface {
            @JavascriptInterface
            public void print(String data) {
                if (!mAssertionPageLoaded) {
                    CDLog.getLogger().log(Level.WARNING, "Ignoring request data outside of the assertion page");
                    return;
                }
                // Closed before parsing, so a second print from the same page load is ignored.
                mAssertionPageLoaded = false;
                try{
                    CDLog.getLogger().log(Level.INFO, "Initializing Acme request data");
                    Gson _gson = new Gson();
                    ComcastSettings set = _gson.fromJson(data,ComcastSettings.class);
                    // parseInt throws on a null or non-numeric subId. It runs before the setters,
                    // so such data sets none of the user info.
                    int subscriberId = Integer.parseInt(set.subId);
                    ApplicationSettings.getInstance().getUserAuthInfo().setMaxMPAA(set.maxMPAA);
                    ApplicationSettings.getInstance().getUserAuthInfo().setMaxVCHIP(set.maxVCHIP);
                    ApplicationSettings.getInstance().getUserAuthInfo().setUserName(set.login);
                    ApplicationSettings.getInstance().getUserAuthInfo().setSubscriberId(subscriberId);
                    // The outcome comes back through mDelegate, whose fault callbacks lead to
                    // showErrorDialog(Enums...).
                    mPresenter.registerDeviceWithSession(set.login, set.sessionId, -1);
                }
                catch (Exception e){
                    CDLog.getLogger().log(Level.SEVERE, "Failed to init Acme request cache!", e);
                    // Registration is skipped, so the error is shown; its button starts the web
                    // login again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showProcessing(false);
                            showUnknownDeviceRegistrationFailedMessage();
                        }
                    });
                }
            }
        }

        mWebView.addJavascriptInterface(new JavaScriptInterface(), "HTMLOUT");
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }



            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Any new navigation closes the gate until the assertion page finishes again.
                mAssertionPageLoaded = false;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // On the provider login page the spinner is hidden so the user can sign in.
                if (url.contains("login.provider.example")){
                    mAssertionPageLoaded = false;
                    LoginActivity.this.showProcessing(false);
                }
                else if(url.equalsIgnoreCase(consumerAssertionServiceUrl)){
                    LoginActivity.this.showProcessing(true);
                    // Stops the page first, then opens the gate before injecting script that reads
                    // the value of the first element named attributesToMobile and passes it to
                    // print.
                    view.stopLoading();
                    mAssertionPageLoaded = true;
                    view.loadUrl("javascript:window.HTMLOUT.print(document.getElementsByName('attributesToMobile')[0].value);");
                }
            }
        });
        mWebView.loadUrl(samlURL);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        // Home is consumed here with no action; every other id goes to the superclass.
        if (itemId == android.R.id.home) {
            return true;
        }
        else if (itemId == NOT_COMCAST_SUBSCRIBER_BUTTON_ID) {
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * AccessDenied and ExternalDeviceRegistrationFailure restart the web login,
     * AssociationLimitViolation shows the device limit dialog, and Unknown and every other code
     * show the unknown-failure dialog.
     */
    private void showErrorDialog(Enums.CreateSessionCoreFaultCodes type) {
        if (type.equals(Enums.CreateSessionCoreFaultCodes.AccessDenied)) {
            showLoginFailedMessage();
        }
        else if (type.equals(Enums.CreateSessionCoreFaultCodes.AssociationLimitViolation)) {
            showDeviceLimitExceededMessage();
        }
        else if (type.equals(Enums.CreateSessionCoreFaultCodes.ExternalDeviceRegistrationFailure)) {
            showExternalDeviceRegistrationFailedMessage();
        }
        else if (type.equals(Enums.CreateSessionCoreFaultCodes.Unknown)) {
            showUnknownDeviceRegistrationFailedMessage();
        }
        else  {
            showUnknownDeviceRegistrationFailedMessage();
        }
    }

    /**
     * Shows no message; it reloads the SAML page with cleared cookies and form data.
     */
    public void showLoginFailedMessage() {
        setupWebView();
    }

    public void showDeviceLimitExceededMessage() {

        CDLog.getLogger().log(Level.WARNING, "Device limit exceeded...");
        showErrorDialog(android.R.drawable.ic_dialog_alert,
                R.string.dialog_error_device_registration_header,
                R.string.dialog_error_device_registration_limit_msg,
                R.string.ok);
    }

    /**
     * Hides the WebView behind a non-cancelable dialog, so the button is the only way out; it
     * dismisses the dialog stored in _errorDialog, shows the WebView again and restarts the web
     * login.
     */
    private void showErrorDialog(int pIconId, final int pTitle, final int pMessage, int pButtonMessage) {
        mWebView.setVisibility(View.GONE);
        _errorDialog = new AlertDialog.Builder(getContext())
                .setIcon(pIconId)
                .setTitle(getString(pTitle))
                .setMessage(getString(pMessage))
                .setCancelable(false)
                .setPositiveButton(getString(pButtonMessage), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        _errorDialog.dismiss();
                        mWebView.setVisibility(View.VISIBLE);
                        setupWebView();
                    }
                }).show();
    }

    public void showUnknownDeviceRegistrationFailedMessage() {
        CDLog.getLogger().log(Level.SEVERE, "Uknown Device Registration Failled...");
        showErrorDialog(android.R.drawable.ic_dialog_alert,
                R.string.dialog_error_device_registration_header,
                R.string.dialog_error_device_registration_unknown_msg, R.string.ok);

    }

    /**
     * Handled like a login failure: the web login restarts without a message.
     */
    public void showExternalDeviceRegistrationFailedMessage() {
        setupWebView();
    }

    @Override
    public boolean closeActivity() {
        // Finishes the activity and returns true.
        finish();
        return true;
    }
}
