/*
 * Drives the upgrade screen from the mode passed in the start intent. FORCED, ALERT and
 * NOT_SUPPORTED each pick a message, and ALERT alone also offers to continue on the current
 * version and a remind-me-later option. The constructor reads the mode, the store link and an
 * optional background image once. onResume then pushes these to the view, or closes it through
 * onUpgradeError when no mode was given. initiateUpgrade opens the store link, while
 * continueWithoutUpgrading saves the skip choice set by updateSkipAlertPreference and restarts
 * LoaderActivity with SKIP_UPGRADE_CHECK.
 */
package app.tordavia.shared.presenters;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import app.tordavia.shared.R;
import app.tordavia.shared.activities.LoaderActivity;
import app.tordavia.shared.broadcast.models.BaseBroadcastEnums;
import app.tordavia.shared.interfaces.IView;

import java.util.logging.Level;

import sdk.tordavia.common.CDLog;

public class UpgradeDetailsPresenter extends BaseTrackingPresenter<UpgradeDetailsPresenter.IUpgradeDetailsView>
{
	public static final String BUNDLEKEY_UPGRADE_MODE = "app.tordavia.shared.activity.UpgradeDetailsActivity.UPGRADE_MODE";
	/**
	 * Used both as an intent extra when starting LoaderActivity and as the default shared
	 * preferences key for the skip choice.
	 */
	public static final String SKIP_UPGRADE_CHECK = "app.tordavia.shared.activity.UpgradeDetailsActivity.SKIP_UPGRADE_CHECK";
	
	public static final int FORCED = 1;
	public static final int ALERT = 2;
	public static final int NOT_SUPPORTED = 3;
	
	private final Intent mStartIntent;
	private boolean mSkipAlert;
	
	private int mFullScreenImageId;
	private Uri mExternalLink;	
	private String mUpgradeMessage;
	private int mUpgradeMode;
	
	public UpgradeDetailsPresenter(IUpgradeDetailsView view, Intent startIntent)
	{
		super(view);
		
		mStartIntent = startIntent;

		String packageName = _view.getContext().getResources().getString(R.string.upgrade_package_name);
		
		// An empty upgrade_package_name resource means the store page for this app's own package
		// is used.
		if(packageName.isEmpty())
		{
			packageName = _view.getContext().getApplicationContext().getPackageName();
		}
		
		// search by Package
		mExternalLink = Uri.parse("market://details?id=" + packageName);
		// getIdentifier returns 0 when no drawable of that name exists, and onResume then shows
		// the app logo instead.
		mFullScreenImageId = _view.getContext().getResources().getIdentifier("upgrade_background_image", "drawable", _view.getContext().getPackageName());
		// The mode is 0 when the extra is missing, and onResume relies on that to detect a launch
		// without a mode.
		mUpgradeMode = mStartIntent.getIntExtra(BUNDLEKEY_UPGRADE_MODE, 0);
	}

	@Override
	public void onCreate(Bundle savedInstance)
	{
		// not implemented
	}

	@Override
	public void onSaveInstanceState(Bundle saveInstance)
	{
		// not implemented		
	}

	@Override
	public void onPause()
	{
		// not implemented		
	}

	@Override
	public void onResume()
	{
		if (mUpgradeMode == 0)
		{
			CDLog.getLogger().log(Level.WARNING, "UpgradeDetails opened without enough data, will close");
			_view.onUpgradeError();
			return;
		}

		if (mFullScreenImageId != 0)
		{
			_view.showFullScreenImage(mFullScreenImageId);
		}

		else
		{
			_view.showAppLogo(R.drawable.cdlogofull);
		}

		switch (mUpgradeMode)
		{
			case FORCED:
				mUpgradeMessage = _view.getContext().getResources().getString(R.string.upgrade_required_message);
				break;
			case ALERT:
				_view.showContinueWithVersion();

				// The resource names the disabling flag, so it is negated: disable_remind_me_later
				// set to true passes false here.
				_view.setRemindMeLater(!_view.getContext().getResources().getBoolean(R.bool.disable_remind_me_later));

				mUpgradeMessage = _view.getContext().getResources().getString(R.string.upgrade_available_message);
				break;
			case NOT_SUPPORTED:
				mUpgradeMessage = _view.getContext().getResources().getString(R.string.upgrade_app_not_supported);
				break;
		}

		// A nonzero mode other than the three constants leaves mUpgradeMessage as it was, which is
		// null on the first resume.
		_view.showUpgradeMessaging(mUpgradeMessage);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// not implemented		
	}
	
	@Override
	public void onDestroy()
	{
		// not implemented
	}	
	
	public void continueWithoutUpgrading()
	{
		saveSkipPreference();
		Intent loaderIntent = new Intent(_view.getContext(), LoaderActivity.class);
		loaderIntent.putExtra(SKIP_UPGRADE_CHECK, true);
		_view.getContext().startActivity(loaderIntent);
	}

	public void initiateUpgrade()
	{
		Intent upgradeIntent = new Intent(Intent.ACTION_VIEW);
		upgradeIntent.setData(mExternalLink);
		_view.getContext().startActivity(upgradeIntent);
	}

	public void saveSkipPreference()
	{
		// commit writes synchronously, so the value is stored before continueWithoutUpgrading
		// starts LoaderActivity. mSkipAlert stays false unless updateSkipAlertPreference set it.
		PreferenceManager.getDefaultSharedPreferences(_view.getContext()).edit().putBoolean(SKIP_UPGRADE_CHECK, mSkipAlert).commit();
	}

	public void updateSkipAlertPreference(boolean isChecked)
	{
		mSkipAlert = isChecked;
	}

	public static interface IUpgradeDetailsView extends IView
	{
		void showFullScreenImage(int imageId);

		void showAppLogo(int id);

		void showContinueWithVersion();

		void setRemindMeLater(boolean enabled);

		void showUpgradeMessaging(String message);

		void onUpgradeError();
	}

	@Override
	public BaseBroadcastEnums.EnumTrackingViewCategory getViewCategoryEnum()
	{
		return null;
	}

	@Override
	public BaseBroadcastEnums.EnumTrackingAction getActionEnum()
	{
		return null;
	}

	@Override
	public Bundle getTrackingArgs()
	{
		return null;
	}
}
