/*
 * Lets a user type a redemption code, checks it locally through the presenter, then hands it to
 * the presenter's redemption flow while the submit button's label shows the step reached. The
 * presenter calls back through the view interface to show progress, errors, the success fragment,
 * a login dialog or a reset of the field. While resumed with Chromecast enabled, the activity
 * registers a shared cast listener and a Wi-Fi state receiver with the cast manager, and onPause
 * takes both down again. Back and Up go to the home screen through HomeInitializer when the user
 * is logged in; otherwise the activity just finishes.
 */
package app.tordavia.shared.activities;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.CDVideoCastManager;
import app.tordavia.shared.R;
import app.tordavia.shared.fragments.LoginDialogFragment;
import app.tordavia.shared.fragments.RedemptionSuccessFragment;
import app.tordavia.shared.interfaces.ICast;
import app.tordavia.shared.interfaces.IRedemptionPresenter;
import app.tordavia.shared.listeners.GlobalCastListener;
import app.tordavia.shared.models.CDChromecastMediaHelper;
import app.tordavia.shared.presenters.RedemptionPresenter;
import app.tordavia.shared.service.DataSyncBroadcastReceiver;
import app.tordavia.shared.service.DataSynchService;
import app.tordavia.shared.settings.MainMenuSettings;
import app.tordavia.shared.util.HomeInitializer;

import com.google.sample.castcompanionlibrary.cast.BaseCastManager;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.TordaViaException;
import sdk.tordavia.common.utilities.DataConnectionManager;
import sdk.tordavia.webservice.models.StorefrontPageThumbnail;

public class RedemptionActivity extends BaseActivity
                        implements RedemptionPresenter.IRedemptionView,
                                   RedemptionSuccessFragment.IRedemptionSuccessPage,
                                   ICast {
    private static final String TAG = CDLog.makeLogTag(RedemptionActivity.class);
    /**
     * Bundle key for mRedemptionCode. It is written in onSaveInstanceState and read back in
     * onRestoreInstanceState.
     */
    private static final String PROPERTY_REDEMPTION_CODE = "app.tordavia.shared.activities.RedemptionActivity.mRedemptionCode";
    private EditText mCodeEditText;
    private TextView mCodeError;
    private Button mSubmitCodeBtn;
    private ProgressBar mRedemptionButtonProgressBar;
    /**
     * Trimmed text taken at the last submit click. startRedemptionCodeCheck redeems this stored
     * value rather than re-reading the field.
     */
    private String mRedemptionCode;
    private IRedemptionPresenter mPresenter;
    private LinearLayout mRedemptionCodeEntryContainer;
    private TextView mRedemptionCodeLocationQuestion;
    private TextView mRedemptionCodeLocationAnswer;
    /**
     * Set from CDVideoCastManager in onCreate, so onCreateOptionsMenu has a manager to attach the
     * route button to. When Chromecast is enabled, onResume replaces it with the helper's manager,
     * which may be null.
     */
    private VideoCastManager mVideoCastManager;
    /**
     * Assigned only when the helper holds no global listener yet. The helper's listener, not this
     * field, is what gets added and removed.
     */
    private GlobalCastListener mGlobalCastListener;
    protected BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A broadcast without the state extra counts as disabled, so it never triggers a
            // reconnect.
            final int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
            // Because && binds tighter than ||, this reconnects when Chromecast is enabled and
            // Wi-Fi is fully enabled, or whenever Wi-Fi is still enabling, whatever the Chromecast
            // setting.
            if ((CDApplication.getCDApplication().getInstance().isChromeCastEnabled() && wifiState == WifiManager.WIFI_STATE_ENABLED)
                    || wifiState == WifiManager.WIFI_STATE_ENABLING) {
                CDLog.getLogger().log(Level.INFO, "Base: wifi connection detected, reconnecting cast session if possible");
                mVideoCastManager.reconnectSessionIfPossible(RedemptionActivity.this, false, 40);
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.redemption_activity);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The presenter receives this activity as its view, so its progress, error, success and
        // login callbacks land in the overrides below.
        mPresenter = new RedemptionPresenter(this);
        mRedemptionCodeEntryContainer = (LinearLayout) findViewById(R.id.redemptionCodeEntryContainer);
        mRedemptionCodeLocationQuestion = (TextView) findViewById(R.id.redemptionCodeLocationQuestionTextView);
        mRedemptionCodeLocationAnswer = (TextView) findViewById(R.id.redemptionCodeLocationAnswerTextView);
        mCodeEditText = (EditText) findViewById(R.id.redemptionCodeEditText);
        mCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Submit is enabled whenever the field holds any text, whatever this edit did.
                // mSubmitCodeBtn is assigned further down, so this only works because the watcher
                // fires on later edits.
                if (s.length() != 0) {
                    mSubmitCodeBtn.setEnabled(true);
                    mSubmitCodeBtn.setClickable(true);
                } else {
                    mSubmitCodeBtn.setEnabled(false);
                    mSubmitCodeBtn.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                // Send and Done both go through the submit button's click listener, so validation
                // runs in one place. Other actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE) {

                    mSubmitCodeBtn.performClick();

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSubmitCodeBtn.getWindowToken(), 0);
                    handled = true;
                }

                return handled;
            }
        });
        mCodeError = (TextView) findViewById(R.id.redemptionCodeError);
        mSubmitCodeBtn = (Button) findViewById(R.id.submitRedemptionCodeButton);
        mSubmitCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding whitespace is dropped before validation; for example, " AB12 " is
                // checked and redeemed as "AB12".
                mRedemptionCode = mCodeEditText.getText().toString().trim();
                hideSoftKeyboard(mSubmitCodeBtn);

                // A valid code clears the error and locks both the button and the field, so the
                // code can't be edited or resubmitted during the flow. An invalid code only shows
                // the generic error and leaves the inputs usable.
                if (mPresenter.isRedemptionCodeValid(mRedemptionCode)) {
                    mCodeError.setText("");
                    mSubmitCodeBtn.setEnabled(false);
                    mCodeEditText.setEnabled(false);
                    mPresenter.startRedemptionFlow(mRedemptionCode);
                } else {
                    mCodeError.setText(R.string.redemption_error);
                }
            }
        });

        mVideoCastManager = CDVideoCastManager.getInstance();
        mRedemptionButtonProgressBar = (ProgressBar) findViewById(R.id.redemptionSubmitBtnProgressBar);
    }

    private void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cast setup is redone on every resume because onPause removes the listener, the receiver
        // and the UI count.
        initializeVideoCastManager();
    }

    private void initializeVideoCastManager() {
        // The application instance is null-checked before reading the Chromecast setting. If
        // either test fails, none of the cast setup runs.
        if (CDApplication.getCDApplication().getInstance() != null && CDApplication.getCDApplication().getInstance().isChromeCastEnabled()) {
            CDLog.getLogger().log(Level.INFO, "Chromecast-support is enabled.");

            mVideoCastManager = CDChromecastMediaHelper.getVideoCastManager(this);

            CDLog.getLogger().log(Level.INFO, "Initializing VideoCastManager");
            if (null != mVideoCastManager) {
                // Adds the one listener shared through CDChromecastMediaHelper, creating it on
                // first use.
                mVideoCastManager.addVideoCastConsumer(getGlobalCastListenerInstance());
                // Reconnect to active cast device on resume
                if (!justCreated && DataConnectionManager.hasWiFiConnection(this) && BaseCastManager.checkGooglePlayServices(this)) {
                    mVideoCastManager.reconnectSessionIfPossible(this, false, 40);
                }

                // justCreated is cleared after the check, so any later resume that reaches this
                // branch may try to reconnect.
                justCreated = false;
                final IntentFilter filters = new IntentFilter();
                filters.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                // Registered only on this path. onPause unregisters it under its own
                // Chromecast-enabled and non-null-manager test.
                super.registerReceiver(wifiReceiver, filters);
                // Each resume on this path adds one to the manager's UI counter, and onPause takes
                // one away.
                mVideoCastManager.incrementUiCounter();
            }
        } else {
            CDLog.getLogger().log(Level.INFO, "Chromecast-support is disabled.");
        }
    }

    private GlobalCastListener getGlobalCastListenerInstance() {
        // Creates and stores a listener only when the helper holds none, so screens that use this
        // helper share one instance. The method always returns the helper's stored listener.
        if (CDChromecastMediaHelper.getGlobalCastListener() == null) {
            mGlobalCastListener = new GlobalCastListener(this);
            CDChromecastMediaHelper.setGlobalCastListener(mGlobalCastListener);
        }

        return CDChromecastMediaHelper.getGlobalCastListener();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (CDApplication.getCDApplication().getInstance().isChromeCastEnabled() && mVideoCastManager != null) {
            mVideoCastManager.decrementUiCounter();
            // Removes the same shared listener that onResume added, looked up again from the
            // helper.
            mVideoCastManager.removeVideoCastConsumer(CDChromecastMediaHelper.getGlobalCastListener());
            unregisterReceiver(wifiReceiver);
        }
    }

    @Override
    public void onBackPressed() {
        // The presenter decides where back leads. A logged-in user is sent to the home screen;
        // otherwise the activity just closes.
        if (mPresenter.isUserLoggedIn()) {
            initializeHomeActivity();
        } else {
            finish();
        }
    }

    private void initializeHomeActivity() {
        // Builds the home start-up from the current app settings and this activity's intent.
        // Progress, errors and the final intent come back through the listener below.
        HomeInitializer homeInitializer = new HomeInitializer(
                createHomeInitializerListener(),
                getContext(),
                getApplicationSettings().getShowFeaturedPages(),
                getApplicationSettings().getAllowDownloading(),
                HomeActivity.class,
                getIntent());
        homeInitializer.initializeHomeActivity();
    }

    private HomeInitializer.IListener createHomeInitializerListener() {
        return new HomeInitializer.IListener() {
            @Override
            public boolean registerDataSyncBroadcastReceiver(DataSyncBroadcastReceiver receiver) {
                // Starts the data sync service with the current settings and passes the given
                // receiver to it. The boolean result goes back to HomeInitializer.
                return DataSynchService.startDataSyncService(getContext(), getApplicationSettings(), receiver);
            }

            @Override
            public void initializeMenuItems(List<StorefrontPageThumbnail> storefrontPageThumbnails) throws TordaViaException {
                // Menu items are built from the storefront thumbnails through the
                // application-context settings singleton. Its exception is passed on to
                // HomeInitializer.
                MainMenuSettings.getInstance(getContext().getApplicationContext()).initialize(storefrontPageThumbnails);
            }

            @Override
            public void onUnknownError() {
                showUnknownError();
            }

            @Override
            public void onProcessingChanged(boolean isProcessing) {
                showProcessing(isProcessing);
            }

            @Override
            public void onStorefrontPagesInitialized(Intent intent) {
                // Finishing after starting home removes this screen, so back from home doesn't
                // return here.
                startActivity(intent);
                finish();
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.activity_redemption, menu);

        // The manager can be null here if onResume replaced it with a null one, so the route
        // button is added only when one exists.
        if (mVideoCastManager != null) {
            mVideoCastManager.addMediaRouterButton(menu, R.id.media_route_menu_item);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Up is handled as back, so it follows the same logged-in or finish decision.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public Activity getParentActivity() {
        return this;
    }

    @Override
    public void startRedemptionCodeCheck() {
        // Called by the presenter during the flow. It redeems the code captured at the last
        // submit, or the one restored after recreation.
        mPresenter.redeemCode(mRedemptionCode);
    }

    @Override
    public void showProgressOnSubmitButton(RedemptionPresenter.IRedemptionView.RedemptionSteps step) {
        // The spinner shows for the three in-progress steps and is hidden for success, failure and
        // any other value. Failure and the default case restore the original button label.
        switch (step) {
            case START:
                mRedemptionButtonProgressBar.setVisibility(View.VISIBLE);
                mSubmitCodeBtn.setText(getString(R.string.redemption_btn_start));
                break;
            case RETRIEVE_PRODUCTS:
                mRedemptionButtonProgressBar.setVisibility(View.VISIBLE);
                mSubmitCodeBtn.setText(getString(R.string.redemption_btn_retrieve_products));
                break;
            case VALIDATE_CODES:
                mRedemptionButtonProgressBar.setVisibility(View.VISIBLE);
                mSubmitCodeBtn.setText(getString(R.string.redemption_btn_validate_codes));
                break;
            case FINISH_SUCCESS:
                mRedemptionButtonProgressBar.setVisibility(View.GONE);
                mSubmitCodeBtn.setText(getString(R.string.redemption_btn_success));
                break;
            case FAIL:
                mSubmitCodeBtn.setText(getString(R.string.redemption_button_text));
                mRedemptionButtonProgressBar.setVisibility(View.GONE);
                break;
            default:
                mSubmitCodeBtn.setText(getString(R.string.redemption_button_text));
                mRedemptionButtonProgressBar.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void showSuccessPage(ArrayList<String> redemptionCouponDescription, ArrayList<String> productImages) {
        View fragmentContainer = findViewById(R.id.redemptionSuccessFragmentContainer);
        // Only a layout with a success container swaps screens. Without one, nothing changes and
        // the entry views stay visible.
        if (fragmentContainer != null) {
            RedemptionSuccessFragment fragment = RedemptionSuccessFragment.newInstance(redemptionCouponDescription, productImages);
            // The fragment is added to the container under the tag "redemptionFragment", then the
            // entry views are hidden so only the success page shows.
            getFragmentManager().beginTransaction().add(fragmentContainer.getId(), fragment, "redemptionFragment").commit();
            showRedemptionCodeEntry(false);
            fragmentContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the last submitted code across recreation. It is null if nothing has been
        // submitted yet.
        outState.putString(PROPERTY_REDEMPTION_CODE, mRedemptionCode);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Runs after onCreate, so the restored code is in place before presenter callbacks can use
        // it.
        mRedemptionCode = savedInstanceState.getString(PROPERTY_REDEMPTION_CODE);
    }

    // Fragment
    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void loginUser() {
        // Any dialog already tagged loginDialog is removed in the same transaction, so only one
        // login dialog is shown. Adding the transaction to the back stack lets back dismiss the
        // dialog.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("loginDialog");

        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        DialogFragment loginDialog = LoginDialogFragment.newInstance(R.string.logindialog_header);
        // show commits the transaction itself, so no separate commit is needed.
        loginDialog.show(ft, "loginDialog");
    }

    @Override
    public void showChromecastIntroduction() {
        // Don't need to show the chromecast introduction.
    }

    @Override
    public Activity getActivityForChromecast() {
        return this;
    }

    @Override
    public String getScreenNameForChromecast() {
        // Supplies no screen name for Chromecast.
        return null;
    }


    @Override
    public void showErrorMessage(RedemptionPresenter.IRedemptionView.RedemptionErrorTypes errorType) {
        // Each known error type maps to its own message. Anything else falls back to the generic
        // text that is also shown when local validation fails.
        switch (errorType) {
            case FAILED_REDEMPTION_CODE:
                mCodeError.setText(R.string.redemption_error_badcode);
                break;
            case FAILED_RETRIEVE_PRODUCT_CONTEXT:
                mCodeError.setText(R.string.redemption_error_retrieveproduct);
                break;
            case FAILED_SUBMIT_ORDER:
                mCodeError.setText(R.string.redemption_error_badsubmitorder);
                break;
            case FAILED_NO_PRODUCT:
                mCodeError.setText(R.string.redemption_error_noproduct);
                break;
            case NETWORK_ERROR:
                mCodeError.setText(R.string.checknetworksettings);
                break;
            default:
                mCodeError.setText(R.string.redemption_error);
                break;
        }
    }

    @Override
    public void resetRedemption() {
        resetRedemptionCodeField();
    }

    /**
     * Re-enables the field and clears it. Clearing fires the text watcher, which disables the
     * submit button until new text is typed.
     */
    private void resetRedemptionCodeField() {
        mCodeEditText.setEnabled(true);
        mCodeEditText.setText("");
    }

    @Override
    public void showRedemptionCodeEntry(boolean show) {
        // The location question and answer are shown or hidden together with the entry container,
        // so they never appear without it.
        mRedemptionCodeEntryContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        mRedemptionCodeLocationQuestion.setVisibility(show ? View.VISIBLE : View.GONE);
        mRedemptionCodeLocationAnswer.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
