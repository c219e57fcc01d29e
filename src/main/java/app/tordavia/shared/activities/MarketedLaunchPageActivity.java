/*
 * Runs the launch page that offers guest entry, login, redemption and sign-up, with
 * MarketedLaunchPageHelper making the decisions and this activity acting as its view. onCreate
 * sets the layout first and then builds the helper, so the helper exists before its setupView
 * call. initLayout reads the helper's forced-login and redemption-off flags to hide buttons, and
 * setupOnClicks reads them again to skip the listeners for those buttons. A successful login
 * result closes the page. A guest click shows a progress bar, and onResume hides it again.
 */
package app.tordavia.shared.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;

import app.tordavia.shared.MarketedLaunchPageHelper;
import app.tordavia.shared.R;

public class MarketedLaunchPageActivity extends BaseHomeLoaderView implements MarketedLaunchPageHelper.IMarketedLaunchPageView {
	
	private String LOG_TAG = MarketedLaunchPageActivity.class.getSimpleName();
	
	private Button guestButton;
	private Button logInButton;
	private Button signUpButton;
	private Button mRedemptionButton;

	private AlertDialog _retryDialog;


	private ProgressBar mMarketedProgressBar;

	protected MarketedLaunchPageHelper mMarketedLaunchPageHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this comes ahead of
		// super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

    	setContentView(R.layout.activity_marketed_launch_page);

		// The helper gets this activity as its view. It is built after setContentView, so the
		// views that initLayout looks up already exist.
		mMarketedLaunchPageHelper = new MarketedLaunchPageHelper(this);
		mMarketedLaunchPageHelper.setupView();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Clears any spinner left from a guest click when the user comes back to this page.
		showProcessing(false);
	}

	@Override
	public void initLayout(){
        // Calls the helper for both flags, so mMarketedLaunchPageHelper must already be assigned
        // when this runs.
        mMarketedProgressBar = (ProgressBar) findViewById(R.id.marketedProgressBar);
		
		guestButton = (Button) findViewById(R.id.launchPageGuestButton);
		mRedemptionButton = (Button)findViewById(R.id.launchPageRedemptionButton);

		if (mMarketedLaunchPageHelper.isForcedLogin())
		{
			// Remove guest button.
			guestButton.setVisibility(View.GONE);
		}
		
		logInButton = (Button) findViewById(R.id.launchPageLogInButton);

		if (mMarketedLaunchPageHelper.isRedemptionOff())
			mRedemptionButton.setVisibility(View.GONE);

		signUpButton = (Button) findViewById(R.id.launchPageSignUpButton);
		
		setupOnClicks();
	}
	
	/**
	 * The guest and redemption checks match the ones in initLayout, so hidden buttons never get
	 * listeners.
	 */
	private void setupOnClicks(){
		if (!mMarketedLaunchPageHelper.isForcedLogin())
		{
			guestButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The progress bar is shown before the helper call and stays visible until the
					// next onResume hides it.
					showProcessing(true);
					mMarketedLaunchPageHelper.enterStoreClicked();
				}
			});
		}
		
		logInButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mMarketedLaunchPageHelper.loginClicked();
				
			}
		});

		if (!mMarketedLaunchPageHelper.isRedemptionOff())
			mRedemptionButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				mMarketedLaunchPageHelper.redemptionClicked();
			}
		});

		// Sign-up does not go through the helper. It sends the configured link to whatever app
		// handles ACTION_VIEW, usually a browser.
		signUpButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// TODO: What if we don't have an internet connection?
				
				Uri url = Uri.parse(getResources().getString(R.string.signUpLink));				
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, url);
				startActivity(launchBrowser);
			}
		});
	}
	
	/**
	 * The dialog is not cancelable, so only its OK button closes it. The listener dismisses it
	 * through _retryDialog, which holds the dialog returned by show().
	 */
	public void showNetworkConnectionRetryDialog()
	{
		_retryDialog = new AlertDialog.Builder(MarketedLaunchPageActivity.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getString(R.string.dialog_error_header))
			    .setMessage(getString(R.string.dialog_error_no_internet_connection))
			    .setCancelable(false)
			    .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						_retryDialog.dismiss();
					}
				})
				.show();
	}
	
	
	/**
	 * GONE rather than INVISIBLE, so the hidden bar takes no layout space.
	 */
	public void showProcessing(boolean show){
		if(show){mMarketedProgressBar.setVisibility(View.VISIBLE);}else{mMarketedProgressBar.setVisibility(View.GONE);}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The helper is told to release its resources after the activity's own teardown.
		mMarketedLaunchPageHelper.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK for the login request code closes this page. Any other result leaves it open.
		if (requestCode == MarketedLaunchPageHelper.LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the menu key, so no options menu opens on this page.
		if(keyCode==KeyEvent.KEYCODE_MENU){
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
}
