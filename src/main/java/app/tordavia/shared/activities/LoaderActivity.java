/*
 * Runs the app's launch screen as the view half of a LoaderPresenter. The activity forwards its
 * create, resume and pause events to the presenter. The presenter calls back through the
 * ILoadingView methods, and the activity answers with a delayed loading indicator, blocking
 * dialogs, the upgrade screen, an application upgrade or the start of the license service. Retry
 * buttons re-run the presenter's onResume. Exit buttons finish the activity. Both retry dialogs
 * keep their reference in the one _retryDialog field.
 */
package app.tordavia.shared.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.presenters.LoaderPresenter;
import app.tordavia.shared.service.ESTDownloadsLicenseAcquirerService;
import app.tordavia.shared.util.Utils;

import com.cd.sdk.lib.models.EnvironmentSettings;

import java.util.Timer;
import java.util.TimerTask;

/***
 * This is the default activity for the app.
 * It is responsible for checking for upgrades.
 * If there are no upgrades it will continue to a home
 * activity. If there is an upgrade it will continue to a
 * upgrade activity.
 */
public class LoaderActivity extends BaseHomeLoaderView implements LoaderPresenter.ILoadingView {
	private static final int UPGRADE_RESULT_REQUEST = 1;
	private View mLoading;
	private AlertDialog _upgradeDialog;
	private AlertDialog _rootedDialog;
	private AlertDialog _retryDialog;
	private LoaderPresenter _presenter;
	/**
	 * The timer that is currently pending. A queued runnable shows the loading view only if its
	 * own timer is still this one.
	 */
	private Timer _processingTimer;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {     
        super.onCreate(savedInstanceState);
        
        // A launcher MAIN intent that reaches an activity which is not the task root is closed at
        // once. The existing task then stays as it was instead of starting the load flow again.
        // After this early return, onDestroy still runs with no presenter and no timer.
        if (!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
        	finish();
        	return;
        }
        
        _presenter = new LoaderPresenter(this);
        _presenter.onCreate(savedInstanceState);
        // The upgrade check is skipped if either the stored preference or the launch extra asks
        // for it.
        _presenter.setSkipUpgradeCheck(retrieveUpgradeCheckPreference());
        setContentView(R.layout.layout_loaderactivity);
    	// mLoading stays null until here, after presenter.onCreate has already run; the hide
    	// branch of showProcessing checks for null.
    	mLoading = findViewById(R.id.loadingLayout);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	_presenter.onResume();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	_presenter.onPause();
    }
    
    @Override
    protected void onDestroy() {
    	// The pending timer is cancelled before teardown so that it cannot post a visibility
    	// change after the activity is destroyed.
    	cancelProcessingTimer();
    	super.onDestroy();
    }

    /** Stops a pending delayed show of the loading view. */
    private void cancelProcessingTimer() {
    	if (_processingTimer != null) {
    		_processingTimer.cancel();
    		_processingTimer = null;
    	}
    }
  
	/**
	 * Shows the view at once, unlike showProcessing(true), which waits.
	 */
	public void showLoading() {
		mLoading.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void showProcessing(boolean show) {
		if (show) {
			// Timer tasks run on a background thread. This Handler is bound to the calling
			// thread's looper, so the visibility change is posted back to that thread.
			final Handler handler = new Handler();
			cancelProcessingTimer();
			final Timer t = new Timer();
			_processingTimer = t;
			t.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// A second show(true) replaces _processingTimer. A run already queued
							// by the older timer then fails this identity check and does nothing.
							if (_processingTimer == t) {
								mLoading.setVisibility(View.VISIBLE);
							}
						}
					});
					
				}
			}, 5000);
			
		} else {
			cancelProcessingTimer();
			if (mLoading != null) { 
				mLoading.setVisibility(View.INVISIBLE); 
			}
		}
	}
	
	@Override
		public void showMaintenanceError() {
			// The dialog is built once and then shown again on later calls, unless its OK button
			// has cleared the field.
			if (_retryDialog == null)
			{
				_retryDialog =  
		        new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(getString(R.string.retryMaintenanceTitle))
					.setMessage(getString(R.string.retryMaintenanceMessage))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(final DialogInterface dialog, final int which) {
					    	_retryDialog.dismiss();
					    	_retryDialog = null;
					    	// After OK the presenter skips the maintenance check, and the user
					    	// goes straight to the home view.
					    	_presenter.setSkipMaintenanceCheck(true);
					    	Intent homeIntent = new Intent(LoaderActivity.this, getHomeActivity());
					    	Intent launchIntent = getLaunchIntent();
					    	// 0 is the default for a missing extra, so only non-zero IDs are
					    	// copied to the home intent.
					    	int prodDbId = launchIntent.getIntExtra(Utils.PROD_DETAILS_INTENT_EXTRA_PRODUCT_DBID, 0);
					    	if (prodDbId != 0)
					    		homeIntent.putExtra(Utils.PROD_DETAILS_INTENT_EXTRA_PRODUCT_DBID, prodDbId);
					    	int entDbId = launchIntent.getIntExtra(Utils.PROD_DETAILS_INTENT_EXTRA_ENTITLEMENT_DBID, 0);
					    	if (entDbId != 0)
					    		homeIntent.putExtra(Utils.PROD_DETAILS_INTENT_EXTRA_ENTITLEMENT_DBID, entDbId);

					    	if (getApplicationSettings().getAllowDownloading()) {
					    		homeIntent.putExtra("app.tordavia.shared.HomeActivity.START_ON_DOWNLOADS", true);
					    	}

					    	// The launch-from-notification flag is always copied and defaults to
					    	// false.
					    	homeIntent.putExtra(Utils.PROD_DETAILS_INTENT_EXTRA_BOOL_LAUNCH_FROM_NOTIF, 
					    			launchIntent.getBooleanExtra(Utils.PROD_DETAILS_INTENT_EXTRA_BOOL_LAUNCH_FROM_NOTIF, false));

					    	gotoHomeView(homeIntent);
					    }
					})
					.show();
			}
			else
			{
				_retryDialog.setTitle(getString(R.string.retryMaintenanceTitle));
				_retryDialog.setMessage(getString(R.string.retryMaintenanceMessage));
				_retryDialog.show();
			}
		}
	
			
	@Override
		public void showRootCheckDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					LoaderActivity.this.finish();
				}
			});
			builder.setTitle(getString(R.string.failed_rooted_device_check_title));
			builder.setMessage(getString(R.string.failed_rooted_device_check_text));
			builder.setCancelable(false);
			// Non-cancelable with a single OK button, so the only way out is finishing the
			// activity.
			_rootedDialog = builder.show();
		}
		
		@Override
		public void showNetworkConnectionError() {
			
		}
	
		@Override
			public void showNetworkConnectionRetryDialog() {
				 // This overwrites _retryDialog, the field the maintenance dialog also uses. Retry
				 // clears the field and re-runs the presenter's onResume; Cancel finishes the
				 // activity.
				 _retryDialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getString(R.string.dialog_error_header)).setMessage(getString(R.string.dialog_error_no_internet_connection)).setCancelable(false)
				.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(final DialogInterface dialog, final int which) {
				    	if (_retryDialog != null) {
				    		_retryDialog.dismiss();
				    		_retryDialog = null;
				    	}
				    	_presenter.onResume();
				    }
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(final DialogInterface dialog, final int which) {
				    	LoaderActivity.this.getActivity().finish();
				    }
				}).show();
			}
		
		@Override
		public void upgradeApplication(int currentVersion, int oldSDKVersion) {
			CDApplication app = (CDApplication)getApplication();
			// Only the old SDK version is passed on to the application's upgrade.
			app.upgrade(oldSDKVersion);
		}

		@Override
		public void showMaintenanceModeDialog() {
			
		}

		@Override
		public Activity getActivity() {
			return this;
		}

		@Override
		public void onWebserviceSessionInitialized() {
			StartNotPerpetualLicenseAcquisitionService();
		}
		
		private void StartNotPerpetualLicenseAcquisitionService()
		{
			// The license service starts only when the application's needPre16AN22Upgrade flag is
			// false and settings enable EST non-perpetual licensing. It receives the services
			// domain from EnvironmentSettings.
			if (!((CDApplication) getApplicationContext()).needPre16AN22Upgrade 
					&& getApplicationSettings().getEnableESTNonPerpetualLicensing()) 
			{
				Intent intent = ESTDownloadsLicenseAcquirerService.getIntent(getApplicationContext(), EnvironmentSettings.getInstance(getApplicationContext()).getServicesDomain());
				startService(intent);
			}
		}

		@Override
		public void showUnableToApplyDeviceSettings() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(R.string.device_app_settings_error_title);
			builder.setMessage(R.string.device_app_settings_error_message);
			builder.setCancelable(false);
			// No reference is kept, so each call builds a new dialog. Retry re-runs the
			// presenter's onResume, and Cancel finishes.
			builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					_presenter.onResume();
				}
			});
			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					LoaderActivity.this.finish();
				}
			});
			builder.show();
		}

		@Override
		public boolean onCreatePanelMenu(final int featureId, final Menu menu) {
			// Returns true without calling super or adding items.
			return true;
		}
		
		@Override 
		public void showUpgradeScreen(int upgradeMode)
		{
			Intent upgradeActivityIntent = new Intent(this, UpgradeDetailsActivity.class);
			upgradeActivityIntent.putExtra("app.tordavia.shared.activity.UpgradeDetailsActivity.UPGRADE_MODE", upgradeMode);
			// The loader itself is not finished here.
			startActivity(upgradeActivityIntent);
		}

		public boolean retrieveUpgradeCheckPreference() {
			// The same key is read from the default shared preferences and from the launch intent.
			// Either being true skips the check.
			return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("app.tordavia.shared.activity.UpgradeDetailsActivity.SKIP_UPGRADE_CHECK", false) || getIntent().getBooleanExtra("app.tordavia.shared.activity.UpgradeDetailsActivity.SKIP_UPGRADE_CHECK", false);
		}
}
