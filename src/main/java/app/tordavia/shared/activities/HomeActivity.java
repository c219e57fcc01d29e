/*
 * Hosts the app's main drawer screen: it picks the starting side-menu entry, keeps the side menu's
 * download count current and routes toolbar actions. onCreate initialises the DRM agent, sets
 * orientation by device type, then calls setLaunchDetailsActivity, which reads the launch intent's
 * extras into flags and builds the product-details intent; only after that does it choose the
 * first menu entry from those flags. A download-status receiver is registered in onResume and
 * removed in onPause. While it is registered, download events call retrieveNumberOfDownloads,
 * which fetches the list asynchronously and passes its size to the side menu. Activity results are
 * forwarded to the current fragment.
 */
package app.tordavia.shared.activities;

import android.app.Fragment;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.ObmeLiaExoApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.broadcast.models.BaseBroadcastEnums;
import app.tordavia.shared.presenters.PresenterProductStoreClientDelegate;
import app.tordavia.shared.settings.MainMenuItem;
import app.tordavia.shared.settings.MainMenuSettings;
import app.tordavia.shared.util.Utils;

import com.cd.sdk.lib.models.download.DownloadedInfo;

import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.message.DownloadStatusBroadcastMessage;
import sdk.tordavia.common.message.DownloadStatusBroadcastReceiver;
import sdk.tordavia.db.message.EntitlementRequestHelper;
import sdk.tordavia.db.message.RetrieveDownloadsRequest;
import sdk.tordavia.db.orm.PersistAccessResponse;
import sdk.tordavia.productstore.ProductStoreClient;
import sdk.tordavia.webservice.util.Enumerations;

/**
 * Implements DownloadStatusBroadcastReceiver.IListener so that the receiver it registers can
 * deliver download events to the On... callbacks below.
 */
public class HomeActivity extends BaseDrawerFragmentActivity  implements DownloadStatusBroadcastReceiver.IListener
{
    private static final String LOG_TAG = CDLog.makeLogTag(HomeActivity.class);
    public static final String FRAGMENT_TAG = LOG_TAG;
    public static final String INITIATE_REFRESH = "INITIATE_REFRESH";
    public static final String REFRESH_DONE = "REFRESH_DONE";

    /**
     * Boolean intent extras read in setLaunchDetailsActivity; they pick the menu entry that
     * onCreate selects first.
     */
    public static final String INIT_PARAM_START_ON_DOWNLOADS = "app.tordavia.shared.HomeActivity.START_ON_DOWNLOADS";
    public static final String INIT_PARAM_START_ON_LOCKER = "app.tordavia.shared.HomeActivity.START_ON_LOCKER";

    FragmentPagerAdapter mPagerAdapter;
    ViewPager mViewPager;
    MenuItem msortItem;
    /**
     * Non-null only between registerDownloadStatusReceiver and unregisterDownloadStatusReceiver,
     * so the null check serves as the registered flag and repeated calls do nothing extra.
     */
    private DownloadStatusBroadcastReceiver _downloadStatusReceiver;

    /**
     * Compared against requestCode in onActivityResult; a failed result with this code dismisses
     * the dialog without showing the unknown-error message.
     */
    public int CHROMECAST_PLAY_SERVICES_REQUEST_CODE = 0;
    /**
     * Bundle key under which onSaveInstanceState stores the current menu title and onCreate reads
     * it back.
     */
    private final String SELECTED_MENU_ITEM_TITLE = "SelectedMenuItemTitle";

    /**
     * Built by setLaunchDetailsActivity; its target class depends on the device type.
     */
    private Intent mLaunchDetailsActivity;
    /**
     * Set from the launch intent in setLaunchDetailsActivity and again in
     * getHomeActivityLaunchIntent; onCreate reads it to decide whether to open Downloads.
     */
    private boolean mIsLaunchFromNotif = false;
    private boolean mStartOnDownloadsTab = false;
    private boolean mGoToLocker = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Initialize the DRM agent
        ObmeLiaExoApplication application = (ObmeLiaExoApplication) getApplicationContext();
        
        // DRM initialisation runs only when the application object is present; otherwise a severe
        // message is logged and startup continues without it.
        if(application == null)
        	CDLog.getLogger().log(Level.SEVERE, "Unable to start drm initialization because application not instance of inside secure application");
        else
        	application.initDRMAgent();

        actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            // standard navigation mode
            getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            actionBar.setTitle("");
        }

        // Phones are held in sensor portrait and tablets in sensor landscape; a tablet with the
        // full-screen carousel enabled, or any other device type, keeps its default orientation.
        if(CDApplication.getCDApplication().getInstance().getDeviceType() == Enumerations.DeviceType.ANDROID_PHONE.getValue().intValue())
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        else if(CDApplication.getCDApplication().getInstance().getDeviceType() == Enumerations.DeviceType.ANDROID_TABLET.getValue().intValue()
                && !CDApplication.getCDApplication().getInstance().getFullScreenCarouselEnabled())
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // Must run before the selection below, because it fills mStartOnDownloadsTab,
        // mIsLaunchFromNotif and mGoToLocker, which that code reads.
        setLaunchDetailsActivity();
        
        // Any exception while picking the first entry is logged and turns into a generic error
        // dialog instead of ending the activity.
        try
        {
	        // initialize the starting menu selection
	        if(isLaunchFromNotif() || mStartOnDownloadsTab)
	        {
	        	// select downloads
	        	mSideMenuView.itemSelected(mSideMenuView.getMenuTypeToItemMap().get(MainMenuItem.MenuType.DOWNLOADS));
	        }
	        else
	        if(mGoToLocker && CDApplication.getCDApplication().getInstance().isUserAuthenticated())
	        {
	        	// goto locker
	        	mSideMenuView.itemSelected(mSideMenuView.getMenuTypeToItemMap().get(MainMenuItem.MenuType.MYMOVIES));
	        }
	        else
	        {
		        MainMenuSettings settings = MainMenuSettings.getInstance(getApplicationContext());
		        
		        // select the saved item, or the first one
		        if(settings.getMenuItems() != null)
		        {
		        	MainMenuItem itemToNavigateTo = null;
		        	
		        	// savedInstanceState is non-null only when the activity is being recreated, so
		        	// a fresh launch always lands on the first item.
		        	if(savedInstanceState != null)
		        	{
		        		String lastSelectedTitle = savedInstanceState.getString(SELECTED_MENU_ITEM_TITLE, "");
		        		
		        		CDLog.getLogger().log(Level.FINE, "Using saved selected menu title: " + lastSelectedTitle);
		        		
		        		// Linear search by title over the side menu's items; the first match ends
		        		// the loop. If no title matches, itemToNavigateTo stays null and the first
		        		// item is used.
		        		for(MainMenuItem possibleItem : mSideMenuView.getMenuItemToViewMap().keySet())
		        		{
		        			if(possibleItem.title.equals(lastSelectedTitle))
		        			{
		        				itemToNavigateTo = possibleItem;
		        				break;
		        			}
		        		}
		        	}
		        	
		        	if(itemToNavigateTo == null)
		        		itemToNavigateTo = mSideMenuView.getFirstItem();
		
		        	mSideMenuView.itemSelected(itemToNavigateTo);
		        }
		        else
		        {
		            // With no configured menu items, nothing is selected and the user sees the
		            // unexpected-error dialog.
		            CDLog.getLogger().log(Level.WARNING, "Unable to set a starting activity becasue of invalid configuration!");
		            showErrorDialog(getString(R.string.error_unexpected)); 
		        }
	        }
        }
        catch(Exception ex)
        {
            CDLog.getLogger().log(Level.SEVERE, "Unable to set a starting activity becasue of invalid configuration!  Error ocurred: ", ex);
            showErrorDialog(getString(R.string.error_unexpected));
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        CDLog.getLogger().log(Level.FINE, "OnStart...");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Events sent while paused are missed because the receiver is unregistered then, so the
        // count is fetched again on every resume.
        registerDownloadStatusReceiver();
        CDLog.getLogger().log(Level.FINE, "Registering download status receiver in onResume on HomeActivity");
        retrieveNumberOfDownloads();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pairs with the registration in onResume, so events only reach this activity while it is
        // in the foreground.
        unregisterDownloadStatusReceiver();
        CDLog.getLogger().log(Level.FINE, "Unregistering download status receiver in onResume on HomeActivity");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState (Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Nothing is saved when no entry has been selected yet; onCreate then falls back to the
        // first item.
        if(mCurrentMenuItem != null)
            outState.putString(SELECTED_MENU_ITEM_TITLE, mCurrentMenuItem.title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Show the sort item only when enabled, and hide the
        // purchase date sort options when requested.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_main, menu);
        msortItem = menu.findItem(R.id.sortlistitem);
        // Sort visibility and the purchase-date options come from the mSortButtonVisible and
        // mHidePurchaseSortOptions flags, read each time the menu is built.
        msortItem.setVisible(mSortButtonVisible);
        // hasSubMenu is checked first, because getSubMenu is only used when a submenu exists.
        if(msortItem.hasSubMenu() && mHidePurchaseSortOptions)
        {
            msortItem.getSubMenu().setGroupVisible(R.id.group_sortByPurchaseDate, false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every item handled here reports true; unknown ids are passed to the base class, whose
        // answer is returned.
        boolean result = true;
        int itemId = item.getItemId();

        if (itemId == android.R.id.home)
        {
            mExitApp = false;
            // The home button toggles the drawer: it closes the drawer when open and opens it
            // otherwise.
            if(mDrawerLayout.isDrawerOpen(mDrawerList))
                mDrawerLayout.closeDrawer(mDrawerList);
            else
                mDrawerLayout.openDrawer(mDrawerList);
        }
        else if (itemId == R.id.refreshmenuitem)
        {
            refresh();
        }
        else if (itemId == R.id.A_Z)
        {
            // Each sort entry maps to one EntitlementSortType: name ascending, name descending or
            // purchase date descending.
            sort(EntitlementRequestHelper.EntitlementSortType.SortByNameAscending);
        }
        else if (itemId == R.id.Z_A)
        {
            sort(EntitlementRequestHelper.EntitlementSortType.SortByNameDescending);
        }
        else if (itemId == R.id.Purchase_Desc)
        {
            sort(EntitlementRequestHelper.EntitlementSortType.SortByPurchaseDateDescending);
        }
        else
        {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Gets the intent that when launched will display the home activity.  It carries
     * over the notification launch flag and the product and entitlement ids.
     */
    public Intent getHomeActivityLaunchIntent()
    {
        // Builds a fresh intent for this activity that copies the notification flag and the
        // product and entitlement ids. It also overwrites mIsLaunchFromNotif as a side effect.
        Intent mHomeActivityIntent = new Intent(getApplicationContext(), HomeActivity.class);
        Intent mLaunchIntent = getIntent();

        mIsLaunchFromNotif = mLaunchIntent.getBooleanExtra(Utils.PROD_DETAILS_INTENT_EXTRA_BOOL_LAUNCH_FROM_NOTIF, false);
        // 0 is the default for a missing extra, so an id is copied only when it is non-zero; an id
        // of 0 is treated as absent and never forwarded.
        int prodDbId = mLaunchIntent.getIntExtra(Utils.PROD_DETAILS_INTENT_EXTRA_PRODUCT_DBID, 0);
        int entDbId = mLaunchIntent.getIntExtra(Utils.PROD_DETAILS_INTENT_EXTRA_ENTITLEMENT_DBID, 0);

        mHomeActivityIntent.putExtra(Utils.PROD_DETAILS_INTENT_EXTRA_BOOL_LAUNCH_FROM_NOTIF, mIsLaunchFromNotif);
        if(prodDbId != 0) {
            mHomeActivityIntent.putExtra(Utils.PROD_DETAILS_INTENT_EXTRA_PRODUCT_DBID, prodDbId);
        }
        if(entDbId != 0) {
            mHomeActivityIntent.putExtra(Utils.PROD_DETAILS_INTENT_EXTRA_ENTITLEMENT_DBID, entDbId);
        }

        return mHomeActivityIntent;
    }

    /**
     * Returns the state of the flag indicating if the app was launched from a 
     * notification.
     * 
     * @return - Returns true if it was launched from a notification.
     */
    public boolean isLaunchFromNotif()
    {
        return mIsLaunchFromNotif;
    }

    /**
     * Sets the state of the isLaunchFromNotif flag.  Indicates the app was 
     * launched from a notification.
     * 
     * @param val - set the value to true or false
     */
    public void setLaunchFromNotif (boolean val)
    {
        mIsLaunchFromNotif = val;
    }

    /**
     * Get method for mLaunchDetailsActivity
     */
    public Intent getLaunchDetailsActivity()
    {
        return mLaunchDetailsActivity;
    }

    /**
     * Creates the intent for the launching of the product details activity.
     */
    public void setLaunchDetailsActivity()
    {
        int devType = CDApplication.getCDApplication().getInstance().getDeviceType();

        // Tablets show product details in the dialog-style host; every other device type uses the
        // full-screen host.
        if(devType == Enumerations.DeviceType.ANDROID_TABLET.getValue().intValue()) {
            mLaunchDetailsActivity = new Intent(getApplicationContext(), ProductDetailsHostDialogActivity.class);
        }
        else {
            mLaunchDetailsActivity = new Intent(getApplicationContext(), ProductDetailsHostActivity.class);
        }

        Intent mLaunchIntent = getIntent();
        mStartOnDownloadsTab = mLaunchIntent.getBooleanExtra(INIT_PARAM_START_ON_DOWNLOADS, false);
        
        setLaunchFromNotif(mLaunchIntent.getBooleanExtra(Utils.PROD_DETAILS_INTENT_EXTRA_BOOL_LAUNCH_FROM_NOTIF, false));
        mGoToLocker = mLaunchIntent.getBooleanExtra(INIT_PARAM_START_ON_LOCKER, false);
        
        int prodDbId = mLaunchIntent.getIntExtra(Utils.PROD_DETAILS_INTENT_EXTRA_PRODUCT_DBID, 0);
        int entDbId = mLaunchIntent.getIntExtra(Utils.PROD_DETAILS_INTENT_EXTRA_ENTITLEMENT_DBID, 0);

        // The notification flag is always put on the intent, even when false; each id is added
        // only when non-zero, as in getHomeActivityLaunchIntent.
        mLaunchDetailsActivity.putExtra(Utils.PROD_DETAILS_INTENT_EXTRA_BOOL_LAUNCH_FROM_NOTIF, mIsLaunchFromNotif);
        if (prodDbId != 0) {
            mLaunchDetailsActivity.putExtra(Utils.PROD_DETAILS_INTENT_EXTRA_PRODUCT_DBID, prodDbId);
        }
        if(entDbId != 0) {
            mLaunchDetailsActivity.putExtra(Utils.PROD_DETAILS_INTENT_EXTRA_ENTITLEMENT_DBID, entDbId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK dismisses the current dialog; only failures for request
        // codes other than the Chromecast one also show the unknown-error message.
        if(resultCode != RESULT_OK)
        {
            if(requestCode == CHROMECAST_PLAY_SERVICES_REQUEST_CODE)
            {
                dismissDialog();
            }
            else
            {
                dismissDialog();
                showUnknownError();
            }
        }

        // Forwarding happens for every result, successful or not, after the error handling above.
        Fragment currentFragment = getCurrentFragment();

        if(currentFragment != null)
        {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void unregisterDownloadStatusReceiver()
    {
        if (_downloadStatusReceiver != null)
        {
            getContext().unregisterReceiver(_downloadStatusReceiver);
            // Cleared so that the next registerDownloadStatusReceiver call creates and registers a
            // new receiver.
            _downloadStatusReceiver = null;
        }
    }

    private void registerDownloadStatusReceiver()
    {
        if (_downloadStatusReceiver == null)
        {
            _downloadStatusReceiver = new DownloadStatusBroadcastReceiver(getContext(), this);
            // Only broadcasts with this action reach the receiver, which passes them to this
            // activity's On... callbacks.
            getContext().registerReceiver(_downloadStatusReceiver, new IntentFilter("intent.tordavia.shared.service.DownloaderService.DOWNLOAD_STATUS_UPDATE"));
        }
    }

    private void retrieveNumberOfDownloads()
    {
        try
        {
            // The request is asynchronous: the count arrives later in handleSuccessfulResponse.
            // Exceptions thrown while building or sending it are only logged.
            RetrieveDownloadsRequest request = new RetrieveDownloadsRequest(getContext());
            ProductStoreClient psClient = new ProductStoreClient(getContext());
            psClient.RetrieveDownloadsAsync(request, new PresenterProductStoreClientDelegate<DownloadedInfo>(this)
            {
                @Override
                protected void handleSuccessfulResponse(PersistAccessResponse<DownloadedInfo> response)
                {
                    CDLog.getLogger().log(Level.FINE, "RetrieveDownloadsAsync success...");
                    // The count is the number of downloaded items in the response; it is stored in
                    // mTotalDownloads and then pushed to the side menu.
                    HomeActivity.this.mTotalDownloads = response.itemList.size();
                    mSideMenuView.handleDownloadCount(mTotalDownloads);
                    CDLog.getLogger().log(Level.FINE, "Current download-list size: " + response.itemList.size());
                }
            });
        }
        catch (Exception ex)
        {
            CDLog.getLogger().log(Level.SEVERE, "retrieveSubscriberProducts: Exception: ", ex);
        }
    }

    @Override
    public void OnDownloadAddedToQueue(DownloadStatusBroadcastMessage downInfo)
    {
        CDLog.getLogger().log(Level.FINE, "onDownloadAddedtoQueue");
        // Added, started, completed and deleted events all re-fetch the full list rather than
        // changing the count locally, which keeps the count matched to stored downloads.
        retrieveNumberOfDownloads();
    }

    @Override
    public void OnDownloadCompleted(DownloadStatusBroadcastMessage downInfo)
    {
        CDLog.getLogger().log(Level.FINE, "onDownloadCompleted");
        retrieveNumberOfDownloads();
    }

    @Override
    public void OnDownloadDeleted(DownloadStatusBroadcastMessage downInfo)
    {
        CDLog.getLogger().log(Level.FINE, "onDownloadDeleted");
        retrieveNumberOfDownloads();
    }

    @Override
    public void OnDownloadErrored(DownloadStatusBroadcastMessage downInfo)
    {
        // Do Nothing
    }

    @Override
    public void OnDownloadPaused(DownloadStatusBroadcastMessage downInfo)
    {
        // Do Nothing
    }

    @Override
    public void OnDownloadProgress(DownloadStatusBroadcastMessage downInfo)
    {
        // Do Nothing
    }

    @Override
    public void OnDownloadStarted(DownloadStatusBroadcastMessage downInfo)
    {
        CDLog.getLogger().log(Level.FINE, "onDownloadStarted");
        retrieveNumberOfDownloads();
    }

    @Override
    public void OnDownloadSuspended(DownloadStatusBroadcastMessage downInfo)
    {
        // Do Nothing
    }

    @Override
    public void OnDownloaderInterruptCompleted(DownloadStatusBroadcastMessage mesg)
    {
        // Do nothing
    }

    @Override
    public String getTrackingScreen()
    {
        // Reports the HOME tracking category as this screen's name.
        return BaseBroadcastEnums.EnumTrackingViewCategory.HOME.toString();
    }
}
