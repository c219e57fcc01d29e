/*
 * Collects a username and password and hands them to a GlobalLoginPresenter for device
 * registration. The presenter reports back through a CreateSessionDelegate: fault codes and
 * validation failures become inline error text, and a successful registration sets RESULT_OK. The
 * activity forwards its lifecycle events, saved state and activity results to the presenter. The
 * presenter can switch the processing state, which locks or unlocks every input. A TextWatcher
 * enables the login button only while both fields hold text. Touch counting in onTouch steps the
 * application's log level.
 */
package app.tordavia.shared.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.MarketedLaunchPageHelper;
import app.tordavia.shared.R;
import app.tordavia.shared.broadcast.models.BaseBroadcastEnums;
import app.tordavia.shared.broadcast.tracking.TrackingUtil;
import app.tordavia.shared.delegates.CreateSessionDelegate;
import app.tordavia.shared.presenters.GlobalLoginPresenter;
import app.tordavia.shared.util.URLSpanNoUnderline;

import com.cd.sdk.lib.models.enums.Enums;

public class LoginActivity extends BaseHomeLoaderView
	implements GlobalLoginPresenter.ILoginDialog, View.OnTouchListener
{
	/** used to change the log level on repeated touches */
	private int debugCnt;
	static final int REGISTER_REQUEST = 1;
	private EditText mUsernameTxt;
	private EditText mPasswordTxt;
	private Button mLoginBtn;
	private TextView mSignUpText;
	private TextView mForgotText;
	protected GlobalLoginPresenter loginPresenter;
	private TextWatcher mTextWatcher;
	private TextView mErrorText;
	private ProgressBar mloadingBar;
	/**
	 * When true, a successful registration sets RESULT_OK but leaves the activity open instead of
	 * finishing.
	 */
	private boolean mFromMarketingPage;
	/**
	 * Callbacks the presenter uses to report results; the reference is dropped in onDestroy.
	 */
	private CreateSessionDelegate mDelegate;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		ActionBar mActionBar = getSupportActionBar();
		if (mActionBar != null) {
			// Any NullPointerException from the action bar setup is swallowed, so the layout below
			// is still set.
			try {
				this.getSupportActionBar().setDisplayShowTitleEnabled(true);
				this.getSupportActionBar().setTitle(R.string.loginActionBarTitle);
				
				Drawable d = getResources().getDrawable(R.color.actionbar_background_color);
				this.getSupportActionBar().setBackgroundDrawable(d);
				this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			} catch (NullPointerException e) {
			}
		}
		
		setContentView(R.layout.login);
		mUsernameTxt = (EditText) findViewById(R.id.usernameTxt);
		mPasswordTxt = (EditText) findViewById(R.id.passwordTxt);
		mLoginBtn = (Button) findViewById(R.id.loginBtn);
		mSignUpText = (TextView) findViewById(R.id.dontHaveAnAccount);
		mForgotText =(TextView) findViewById(R.id.forgotPassword);
		mErrorText = (TextView) findViewById(R.id.loginErrorTextView);
		mloadingBar = (ProgressBar) findViewById(R.id.loginProgressBar);
		
		// requestCode defaults to 0 and is read only when extras exist. Otherwise
		// mFromMarketingPage keeps its false default.
		if (getIntent().getExtras() != null)
		{
			int requestCode = getIntent().getIntExtra("requestCode", 0);
			// request code used when login is started from the marketing page
			mFromMarketingPage = (requestCode == MarketedLaunchPageHelper.LOGIN_REQUEST_CODE);
		}
		
		mDelegate = new CreateSessionDelegate() {

			@Override
			public void onErrorOcurred(Enums.CreateSessionCoreFaultCodes type)
			{
				showErrorDialog(type);
			}

			@Override
			public void onValidationFailed(int resId)
			{
				showLoginErrorMessage(resId);
			}

			@Override
			public void onDeviceRegistered(
				boolean success)
			{
				// A failed registration does nothing here; only success sets a result.
				if (success)
				{
					setResult(RESULT_OK);
					if (!mFromMarketingPage)
					{
						finish();
					}
				}
			}
			
		};
		
		// A presenter that is already assigned is kept rather than replaced.
		if (loginPresenter == null) {
			loginPresenter = new GlobalLoginPresenter(this, mDelegate);
		}
		// Receives the saved bundle that onSaveInstanceState filled through the presenter.
		loginPresenter.onCreate(savedInstanceState);
		
		// The sign-up link is made visible and clickable only when its text is non-empty.
		if (mSignUpText != null && mSignUpText.getText() != null && mSignUpText.getText().length() != 0)
		{
			mSignUpText.setVisibility(View.VISIBLE);
			mSignUpText.setMovementMethod(new LinkMovementMethod() {
			    @Override
			    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			        // super still performs the link click. On the up event the method returns the
			        // tracking result instead of super's return value.
			        boolean handled = super.onTouchEvent(widget, buffer, event);
			        if (event.getAction() != MotionEvent.ACTION_UP) return handled;
			        return TrackingUtil.trackEvent(getContext(), BaseBroadcastEnums.EnumTrackingAction.CLICK, BaseBroadcastEnums.EnumTrackingViewCategory.REGISTER);
			    }
			});
			
			// A transparent highlight means tapping the link paints no selection background.
			mSignUpText.setHighlightColor(getResources().getColor(R.color.transparent));
			// Must follow setMovementMethod, because stripUnderlines casts the text to Spannable.
			stripUnderlines(mSignUpText);
		}
		
		if (mForgotText != null && mForgotText.getText() != null && mForgotText.getText().length() != 0)
		{
			mForgotText.setVisibility(View.VISIBLE);
			mForgotText.setMovementMethod(new LinkMovementMethod() {
			    @Override
			    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			        // Same handling as the sign-up link, but with the FORGOTPASSWORD category.
			        boolean handled = super.onTouchEvent(widget, buffer, event);
			        if (event.getAction() != MotionEvent.ACTION_UP) return handled;
			        return TrackingUtil.trackEvent(getContext(), BaseBroadcastEnums.EnumTrackingAction.CLICK, BaseBroadcastEnums.EnumTrackingViewCategory.FORGOTPASSWORD);
			    }
			});
			
			mForgotText.setHighlightColor(getResources().getColor(R.color.transparent));
			stripUnderlines(mForgotText);
		}
		
		mLoginBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
        		// The click is tracked before registration starts. Validation failures come back
        		// through onValidationFailed as inline text.
        		TrackingUtil.trackEvent(getContext(), BaseBroadcastEnums.EnumTrackingAction.CLICK, BaseBroadcastEnums.EnumTrackingViewCategory.LOGIN);
        		loginPresenter.registerDeviceWithCredentials(mUsernameTxt.getText().toString(), mPasswordTxt.getText().toString());
				hideSoftKeyboard(v);
			}
		});

		mPasswordTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		        @Override
		        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		            // Done and Send both act like the login button, then hide the keyboard.
		            // Returning true consumes the action; any other action is left to the default
		            // handling.
		            if (actionId == EditorInfo.IME_ACTION_DONE ||
		            		actionId == EditorInfo.IME_ACTION_SEND) {
		            	mLoginBtn.performClick();
		            	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		                imm.hideSoftInputFromWindow(mPasswordTxt.getWindowToken(), 0);
		                return true;
		            }
		            return false;
		        }
		    });
		mTextWatcher = new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (mUsernameTxt == null || mPasswordTxt == null)
				{
					return;
				}
				// At most one of the two checks holds. For example, username "a" and an empty
				// password hit only the second, which disables the button.
				if (mUsernameTxt.getText().length() > 0 && mPasswordTxt.getText().length() > 0)
				{
					changeLoginButtonState(true);
				}
				if (mUsernameTxt.getText().length() == 0 || mPasswordTxt.getText().length() == 0)
				{
					changeLoginButtonState(false);
				}
				
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		};
		
		// The same watcher serves both fields, so an edit in either one re-checks both.
		if (mUsernameTxt != null && mPasswordTxt != null) {
			mUsernameTxt.addTextChangedListener(mTextWatcher);
			mPasswordTxt.addTextChangedListener(mTextWatcher);			
		}
	}
	
	private  void hideSoftKeyboard(View view) { 
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	public void showProcessing(boolean show)
	{
		// While processing, the progress bar shows and every input is locked. Hiding it unlocks
		// them all again.
		if (show)
		{
			mloadingBar.setVisibility(View.VISIBLE); 
			disableAllTouchEventsWhileLoading();
			
		} 
		else
		{ 
			mloadingBar.setVisibility(View.GONE);
			reEnableTouchEvents();
			
		}
	}
	
	/**
	 * Views are both made unclickable and disabled, so neither taps nor focus changes get through.
	 */
	private void disableAllTouchEventsWhileLoading()
	{
		mPasswordTxt.setClickable(false);
		mUsernameTxt.setClickable(false);
		mLoginBtn.setClickable(false);
		mForgotText.setClickable(false);
		mSignUpText.setClickable(false);
		
		mPasswordTxt.setEnabled(false);
		mUsernameTxt.setEnabled(false);
		mLoginBtn.setEnabled(false);
		mForgotText.setEnabled(false);
		mSignUpText.setEnabled(false);
		
	}
	
	private void reEnableTouchEvents()
	{
		mPasswordTxt.setClickable(true);
		mUsernameTxt.setClickable(true);
		mLoginBtn.setClickable(true);
		mForgotText.setClickable(true);
		mSignUpText.setClickable(true);
		
		mPasswordTxt.setEnabled(true);
		mUsernameTxt.setEnabled(true);
		mLoginBtn.setEnabled(true);
		mForgotText.setEnabled(true);
		mSignUpText.setEnabled(true);
		
	}

	@Override
	protected void onResume()
	{
		//debug
		debugCnt = 0;
		super.onResume();
		loginPresenter.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		loginPresenter.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Presenter cleanup runs after the activity's own teardown.
		loginPresenter.onDestroy();
		mDelegate = null;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		loginPresenter.onPause();
	}

	@Override
	public void onBackPressed()
	{
		// Back finishes without setting a result here, so the caller gets whatever result was set
		// earlier.
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		loginPresenter.onSaveInstanceState(outState);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home: // when mActionBar back button is pressed
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * AccessDenied, AssociationLimitViolation, ExternalDeviceRegistrationFailure and
	 * RevokedPasswordViolation each have their own message. Unknown and any other code get the
	 * unknown-failure text. All of them are written to mErrorText, not shown as a dialog.
	 */
	private void showErrorDialog(Enums.CreateSessionCoreFaultCodes type)
	{
		if (type.equals(Enums.CreateSessionCoreFaultCodes.AccessDenied))
		{
			showLoginFailedMessage();
		} else if (type.equals(Enums.CreateSessionCoreFaultCodes.AssociationLimitViolation))
		{
			showDeviceLimitExceededMessage();
		} else if (type.equals(Enums.CreateSessionCoreFaultCodes.ExternalDeviceRegistrationFailure))
		{
			showExternalDeviceRegistrationFailedMessage();
		} else if (type.equals(Enums.CreateSessionCoreFaultCodes.RevokedPasswordViolation))
		{
			showLoginRevokedMessage();
		}else if (type.equals(Enums.CreateSessionCoreFaultCodes.Unknown))
		{
			showUnknownDeviceRegistrationFailedMessage();
		}else
		{
			showUnknownDeviceRegistrationFailedMessage();
		}
	}

	private void showLoginErrorMessage(int resId)
	{
		// resId is a string resource supplied by the presenter's validation.
		mErrorText.setText(getResources().getString(resId));
	}

	public void showLoginFailedMessage()
	{
		mErrorText.setText(R.string.dialog_error_login_msg);
	}

	public void showDeviceLimitExceededMessage()
	{
		mErrorText.setText(R.string.dialog_error_device_registration_limit_msg);
	}

	public void showUnknownDeviceRegistrationFailedMessage()
	{
		mErrorText.setText(R.string.dialog_error_device_registration_unknown_msg);
	}
	
	public void showLoginRevokedMessage()
	{
		mErrorText.setText(R.string.dialog_error_login_revoked_msg);
	}

	public void showExternalDeviceRegistrationFailedMessage()
	{
		mErrorText.setText(R.string.dialog_error_device_registration_external_msg);
	}
	
	@Override
	public void changeLoginButtonState(boolean enabled) {
		if (enabled) {
			enableLoginButton();
		} else {
			disableLoginButton();
		}
	}
	
	private void disableLoginButton() {
		mLoginBtn.setClickable(false);
		mLoginBtn.setEnabled(false);
		// The button's background colour also changes to show the disabled state.
		mLoginBtn.setBackgroundColor(getResources().getColor(R.color.mainbuttonbgdisabled));
	}
	
	private void enableLoginButton() {
		mLoginBtn.setClickable(true);
		mLoginBtn.setEnabled(true);
		mLoginBtn.setBackgroundColor(getResources().getColor(R.color.mainbuttonbg));
	}

	@Override
	public void updateLoginButtonText(String STR_CONSTANT)
	{
		mLoginBtn.setText(STR_CONSTANT);
	}
	
	private void stripUnderlines(TextView textView) {
        Spannable s = (Spannable)textView.getText();
        // Each URL span is replaced by a URLSpanNoUnderline that keeps the same URL and range, so
        // the link still works without an underline.
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span: spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            s.setSpan(span, start, end, 0);
        }
        // The text is set again so the replaced spans are drawn.
        textView.setText(s);
    }
	
	/** used to check the debug cnt, onTouch **/
	@Override
	public boolean onTouch(View arg0, MotionEvent event)
	{
		// The 5th touch since onResume sets the log level to DEBUG, the 10th to VERBOSE and the
		// 15th to INFO. Later touches change nothing. Returning false leaves the touch unconsumed.
		debugCnt++;
		if (debugCnt == 5) {
			((CDApplication)getApplication()).updateCDLogLevel(Log.DEBUG);
		} else if (debugCnt == 10) {
			((CDApplication)getApplication()).updateCDLogLevel(Log.VERBOSE);
		} else if (debugCnt == 15) {
			((CDApplication)getApplication()).updateCDLogLevel(Log.INFO);
		}
		
		return false;
	}

	@Override
	public boolean closeActivity()
	{
		// Finishes and always reports true.
		finish();
		return true;
	}
}
