/*
 * A modal login dialog that collects a username and password and, through GlobalLoginPresenter,
 * registers the device when it is not yet registered and then creates a session. The presenter
 * reports back through the ILoginDialog methods and through the CreateSessionDelegate built in
 * onCreate: faults become messages inside the dialog, and success calls finishDialog. finishDialog
 * tells an order-verification or redemption host activity to carry on, while onCancel, reached
 * from the negative button or the back key, tells the same hosts to abort; both then dismiss.
 * onCreate must run before onCreateDialog because the dialog queries the presenter, and the button
 * fields are set only once the dialog is shown.
 */
package app.tordavia.shared.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.tordavia.shared.R;
import app.tordavia.shared.broadcast.models.BaseBroadcastEnums;
import app.tordavia.shared.broadcast.tracking.TrackingUtil;
import app.tordavia.shared.delegates.CreateSessionDelegate;
import app.tordavia.shared.presenters.GlobalLoginPresenter;
import app.tordavia.shared.presenters.OrderVerificationPresenter;
import app.tordavia.shared.presenters.RedemptionPresenter;
import app.tordavia.shared.service.DownloaderService;

import com.cd.sdk.lib.models.enums.Enums;

public class LoginDialogFragment extends BaseDialogFragment implements GlobalLoginPresenter.ILoginDialog
{
    /**
     * Both button fields are assigned only in the dialog's onShow listener, so they stay null
     * until the dialog is on screen.
     */
    Button mPositiveButton;
    Button mNegativeButton;
    private EditText mUsernameEditText;
    /**
     * Receives the presenter's outcomes and forwards them to this fragment's methods.
     */
    private CreateSessionDelegate mDelegate;
    private TextView mSignUpText;
    private EditText mPasswordEditText;
    private TextView mMessagingTextView;
    private ProgressBar mProcessingLayout;
    private RelativeLayout mContentsLayout;
    /**
     * Stores the given int in the arguments under USERNAME_KEY.
     */
    public static LoginDialogFragment newInstance(int someInt)
    {
        LoginDialogFragment frag = new LoginDialogFragment();
        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt(USERNAME_KEY, someInt);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void changeLoginButtonState(final boolean enabled) {
        // Needs the dialog to have been shown, since mPositiveButton is assigned in onShow.
        this.mPositiveButton.setEnabled(enabled);
    }

    @Override
    public void updateLoginButtonText(final String text) {
    }

    private static final String USERNAME_KEY = "logindialog.username";
    private GlobalLoginPresenter mPresenter;

    /**
     * Sets the presenter for this login dialog
     * @param createSessionPresenter The CreateSession presenter to use
     */
    private void setPresenter(GlobalLoginPresenter createSessionPresenter)
    {
        this.mPresenter = createSessionPresenter;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {

        // Wraps the activity in the logindialog theme so the dialog takes its styles from that
        // theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),R.style.logindialog));

        View loginDialogContents = getActivity().getLayoutInflater().inflate(R.layout.fragment_logindialog, null);
        mProcessingLayout = (ProgressBar) loginDialogContents.findViewById(R.id.processing_layout);
        mContentsLayout = (RelativeLayout) loginDialogContents.findViewById(R.id.logindialog_contents);
        mSignUpText = (TextView) loginDialogContents.findViewById(R.id.loginDialogDontHaveAnAccount);
        mUsernameEditText = (EditText)loginDialogContents.findViewById(R.id.username_edittext);


        // A stored username is shown read-only, with focus, clicks and key input all disabled, so
        // only the password can be typed. Otherwise the field stays editable, and its send or done
        // IME action just hides the keyboard.
        if(this.mUsernameEditText != null && getApplicationSettings().getUserAuthInfo().getUserName() !=null && !getApplicationSettings().getUserAuthInfo().getUserName().isEmpty())
        {
            mUsernameEditText.setText(getApplicationSettings().getUserAuthInfo().getUserName());
            mUsernameEditText.setFocusable(false);
            mUsernameEditText.setClickable(false);
            mUsernameEditText.setKeyListener(null);
        }
        else{
            mUsernameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE) {
                        hideSoftKeyboard(mUsernameEditText);
                        handled = true;
                    }
                    return handled;
                }
            });
        }

        mPasswordEditText = (EditText)loginDialogContents.findViewById(R.id.password_edittext);
        // On the password field the send or done IME action submits the login at once, as the
        // positive button does.
        mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard(mPasswordEditText);

                    // Authenticating as the user has pressed the "enter" soft keyboard button
                    authenticate();

                    handled = true;
                }
                return handled;
            }
        });

        mMessagingTextView = (TextView) loginDialogContents.findViewById(R.id.authentication_messaging);
        // Starts each new dialog with the greeting; showFeedbackMessaging and the error methods
        // replace it later.
        mMessagingTextView.setText(R.string.logindialog_greeting_message);

        // The listeners given to the builder do nothing; the real click handlers are attached in
        // onShow, so a click does not make the AlertDialog close itself.
        AlertDialog dialog = builder.setTitle(R.string.logindialog_header)
                .setPositiveButton(R.string.logindialog_positivebutton,  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setView(loginDialogContents).create();

        // Touches outside the dialog do not cancel it; it closes only through the buttons, the
        // back key, or a finished or failed flow.
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnShowListener( new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface shownDialog) {
                // The buttons exist only after the dialog is shown, which is why they are fetched
                // in this listener.
                mNegativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                mPositiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        hideSoftKeyboard(mPasswordEditText);
                        // Both buttons stay disabled while authenticating; showFeedbackMessaging
                        // and showNetworkConnectionError turn them back on.
                        mNegativeButton.setEnabled(false);
                        mPositiveButton.setEnabled(false);
                        authenticate();

                    }
                });
                b = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideSoftKeyboard(mPasswordEditText);
                        onCancel();
                    }
                });
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){

            @Override
            public boolean onKey(android.content.DialogInterface arg0, int keyCode,android.view.KeyEvent event)
            {
                // The back key goes through onCancel so the host activity hears about the cancel,
                // and returning true consumes the key.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    hideSoftKeyboard(mPasswordEditText);
                    onCancel();
                    return true;
                }
                return false;
            }
        });
        // The sign-up link is offered only while the device is unregistered; on a registered
        // device it is hidden.
        if(!mPresenter.isDeviceRegistered())
        {
            if (mSignUpText != null && mSignUpText.getText() != "" && mSignUpText.getText() != null) {
                mSignUpText.setMovementMethod(new LinkMovementMethod() {
                  @Override
                  public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
                      boolean handled = super.onTouchEvent(widget, buffer, event);
                      // super handles the link and gives the returned value. Tracking runs once,
                      // when the touch is released.
                      if (event.getAction() == MotionEvent.ACTION_UP) {
                          TrackingUtil.trackEvent(getContext(), BaseBroadcastEnums.EnumTrackingAction.CLICK, BaseBroadcastEnums.EnumTrackingViewCategory.REGISTER);
                      }
                      return handled;
                  }
              });

            }
        }
        else
        {
            mSignUpText.setVisibility(View.GONE);
        }
        return dialog;
    }


    private void hideSoftKeyboard(EditText view) {

        // The keyboard is hidden using the window token of the given field.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken() , 0);

    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Looks up the platform title divider by resource name; if no such view is found, the null
        // check skips the recolouring.
        View divider = getDialog().findViewById(getResources().getIdentifier("titleDivider", "id",
                "android"));

        // Holds the resolved colour value, not a resource id, so the check below skips only a
        // colour equal to 0.
        int dividerColorId = getContext().getResources().getColor(R.color.logindialog_divider);

        if (divider != null && dividerColorId != 0)
        {
            divider.setBackgroundColor(dividerColorId);
        }
    }

    private void authenticate() {

        // An empty username field falls back to the stored username before the credentials are
        // sent.
        if(this.mUsernameEditText != null && this.mUsernameEditText.getText().toString().equals(""))
            this.mUsernameEditText.setText(getApplicationSettings().getUserAuthInfo().getUserName());

        // Registration is requested first only for an unregistered device; the session request
        // that follows is made in every case with the same credentials.
        if(!mPresenter.isDeviceRegistered())
        {
            mPresenter.registerDeviceWithCredentials(mUsernameEditText.getText().toString(), mPasswordEditText.getText().toString());
        }

        mPresenter.createSession(mUsernameEditText.getText().toString(), mPasswordEditText.getText().toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The delegate is created before the presenter, which receives it
        mDelegate = new CreateSessionDelegate()
        {

            // Each fault code from the presenter is turned into a message inside the dialog.
            @Override
            public void onErrorOcurred(Enums.CreateSessionCoreFaultCodes type)
            {
                LoginDialogFragment.this.showFeedbackMessaging(type);
            }

            @Override
            public void onFinish()
            {
                LoginDialogFragment.this.finishDialog();
            }

            @Override
            public void setupViews(boolean authenticated)
            {
                LoginDialogFragment.this.setupTextViewsVisible(authenticated);
            }

            // Only a successful registration closes the dialog; on failure nothing happens here
            // and the dialog stays open.
            @Override
            public void onDeviceRegistered(boolean success){
                if(success){
                    LoginDialogFragment.this.finishDialog();
                }
            }
        };

        // Set the presenter
        setPresenter(new GlobalLoginPresenter(this,mDelegate));

        // The presenter gets onCreate, onResume and onDestroy from this fragment, but not onPause.
        mPresenter.onCreate(savedInstanceState);
    }

    /**
     * The host checks below are exclusive: an activity that implements both views only gets
     * startProcessingOrder.
     */
    private void finishDialog() {
        // Perform the order verification of closing the dialog
        // In case we are using this dialog and we are coming from the OrderVerification View
        Activity parentActivity = getActivity();

        // order verification
        if (parentActivity instanceof OrderVerificationPresenter.IOrderVerificationView)
        {
            ((OrderVerificationPresenter.IOrderVerificationView)parentActivity).startProcessingOrder();
        }

        // Redemption Code login
        else if (parentActivity instanceof RedemptionPresenter.IRedemptionView)
        {
            ((RedemptionPresenter.IRedemptionView)parentActivity).startRedemptionCodeCheck();
        }

        // Close the dialog
        dismiss();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Sets the view visibility functionality of the layout
     * @param authenticated
     */
    public void setupTextViewsVisible(boolean authenticated)
    {
        // Both fields are made visible whatever the authenticated flag says.
        mUsernameEditText.setVisibility(View.VISIBLE);
        mPasswordEditText.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMaintenanceError()
    {
        mMessagingTextView.setText(getResources().getString(R.string.retryMaintenanceMessage));
    }

    @Override
    public void showTechnicalDifficultiesError()
    {
        mMessagingTextView.setText(getResources().getString(R.string.technicalDifficultiesMessage));
    }

    @Override
    public void showProcessing(boolean show)
    {
        // The spinner and the contents swap places, so only one of them shows at a time.
        mProcessingLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        mContentsLayout.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    public void showFeedbackMessaging(Enums.CreateSessionCoreFaultCodes type)
    {
        // Unlisted fault codes get the same text as Unknown, so every fault ends with some
        // message.
        String msg = null;
        if(type.equals(Enums.CreateSessionCoreFaultCodes.AccessDenied)){
            msg = getResources().getString(R.string.logindialog_failed_auth);
        }
        else if(type.equals(Enums.CreateSessionCoreFaultCodes.AssociationLimitViolation)){
            msg = getResources().getString(R.string.dialog_error_device_registration_limit_msg);
        }
        else if(type.equals(Enums.CreateSessionCoreFaultCodes.ExternalDeviceRegistrationFailure)){
            msg = getResources().getString(R.string.dialog_error_device_registration_external_msg);
        }
        else if(type.equals(Enums.CreateSessionCoreFaultCodes.Unknown)){
            msg = getResources().getString(R.string.dialog_error_device_registration_unknown_msg);
        }else if(type.equals(Enums.CreateSessionCoreFaultCodes.RevokedPasswordViolation)){
            msg = getResources().getString(R.string.dialog_error_login_revoked_msg);
        }
        else{
            msg = getResources().getString(R.string.dialog_error_device_registration_unknown_msg);
        }

        if(msg != null){
            // The buttons disabled by the positive-button click come back on so the user can retry
            // or cancel, and the message is shown in the error colour.
            mPositiveButton.setEnabled(true);
            mNegativeButton.setEnabled(true);
            mMessagingTextView.setText(msg);
            mMessagingTextView.setTextColor(getResources().getColor(R.color.error_color));


            // Making sure we click into the links
            // The easiest way to do this is to set the movement method on the messageView
            TextView message = mMessagingTextView;
            if (message != null)
            {
                // Lets link spans in the error message respond to taps.
                message.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    @Override
    public void showNetworkConnectionError()
    {
        // The base class shows the network error; the buttons are then turned back on so the user
        // can retry.
        super.showNetworkConnectionError();

        mPositiveButton.setEnabled(true);
        mNegativeButton.setEnabled(true);

    }

    /**
     * Cancels any pending actions
     */
    public void onCancel()
    {
        // CANCEL THE ORDER VERIFICATION PROCESSING
        Activity parentActivity = getActivity();
        // Unlike finishDialog, these two checks are independent, so an activity that implements
        // both views gets cancelOrder and then resetRedemption.
        if (parentActivity instanceof OrderVerificationPresenter.IOrderVerificationView)
        {
            ((OrderVerificationPresenter.IOrderVerificationView)parentActivity).cancelOrder();
        }

        if (parentActivity instanceof RedemptionPresenter.IRedemptionView)
        {
            ((RedemptionPresenter.IRedemptionView)parentActivity).resetRedemption();
        }

        dismiss();
    }

    @Override
    public void gotoLoginView() {

    }

    @Override
    public void restartDownloadService() {
        // Asks DownloaderService to restart its downloads, passing the application context.
        DownloaderService.sendDownloadActionRequest(getActivity().getApplicationContext(), Enums.DownloadAction.RESTART, null,null,false,null, false);
    }

    @Override
    public boolean closeActivity()
    {
        // Closing here only dismisses this dialog, not the host activity, and it reports success.
        dismiss();
        return true;
    }

    @Override
    public void gotoHomeView(Intent intent)
    {

    }

    @Override
    public Intent getLaunchIntent()
    {
        return null;
    }

    @Override
    public Class<?> getHomeActivity()
    {
        return null;
    }


}
