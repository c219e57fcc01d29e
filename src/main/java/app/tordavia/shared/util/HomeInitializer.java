package app.tordavia.shared.util;

import android.content.Context;
import android.content.Intent;

import app.tordavia.shared.models.CDPlayMediaHelper;
import app.tordavia.shared.presenters.PresenterJsonClientDelegate;
import app.tordavia.shared.service.DataSyncBroadcastReceiver;
import app.tordavia.shared.service.DownloaderService;
import app.tordavia.shared.settings.MenuCategoryHelper;

import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.exceptions.TordaViaException;

import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.models.UserDeviceAuthInfo;
import sdk.tordavia.common.utilities.DataConnectionManager;
import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.message.RetrieveMergedStorefrontPage;
import sdk.tordavia.webservice.models.ApplicationSettings;
import sdk.tordavia.webservice.models.StorefrontPageThumbnail;
import sdk.tordavia.webservice.util.WebServiceException;

/**
 * Drives startup: optionally waits for a data sync broadcast, sets up the player helper, then
 * builds the home intent and hands it to the listener. It implements the sync delegate so that
 * both outcomes of the sync resume startup.
 */
public class HomeInitializer implements DataSyncBroadcastReceiver.IDataSynchServiceResponseDelegate
{
    private String LOG_TAG = HomeInitializer.class.getSimpleName();

    protected DataSyncBroadcastReceiver mDataSyncListener;
    protected boolean mStartingWithoutInternet;

    Context mContext;
    boolean mShowFeaturedPages;
    boolean mAllowDownloading;
    Intent mLaunchIntent;
    Class<?> mActivity;
    IListener mListener;
    private boolean mForceFeaturedPageRefresh = true;

    public HomeInitializer(IListener callback, Context context, boolean showFeaturedPages, boolean allowDownloading, Class<?>
        activity, Intent launchIntent)
    {
        mActivity = activity;
        mLaunchIntent = launchIntent;
        mListener = callback;
        mDataSyncListener = new DataSyncBroadcastReceiver(this);
        mContext = context;
        mShowFeaturedPages = showFeaturedPages;
        mAllowDownloading = allowDownloading;
    }

    public void setStartingWithoutInternet(boolean value)
    {
        mStartingWithoutInternet = value;
    }

    public void syncDataAndLoadApplication(boolean forceFeaturedPageRefresh)
    {
        // Kept in a field because initializeHomeActivity may run later from a sync callback, where
        // this argument is no longer available.
        mForceFeaturedPageRefresh = forceFeaturedPageRefresh;
        //dont use the cached version on startup.
        MenuCategoryHelper.getInstance(mContext).clearProductCategoriesCache();

        // When the listener registers the receiver, initialization is deferred until
        // onServiceRequestSuccess or onServiceRequestFailure. Otherwise it runs immediately on
        // this call.
        if (!mListener.registerDataSyncBroadcastReceiver(mDataSyncListener))
        {
            // No data sync to wait for, proceed normally
            CDLog.getLogger().log(Level.FINE, "Data Synch service was not started...");
            initializeHomeActivity();
        }
    }

    public void initializeHomeActivity()
    {
        try
        {
            // The player helper is configured before any path that can reach gotoHomeView.
            initializePlayerHelper();
            if (!mShowFeaturedPages)
            {
                mListener.initializeMenuItems(null);
                gotoHomeView();
                mListener.onProcessingChanged(false);
            }
            else
            {
                // Storefront pages are fetched unless syncDataAndLoadApplication(false) asked for
                // none (the starts without the network): then the menu is built without them, the
                // same as when featured pages are hidden. On the fetch
                // path, the menu, home intent and end of processing all come later from the
                // request callback, not from this method.
                if (mForceFeaturedPageRefresh)
                {
                    loadFeaturedPageConfiguration();
                }
                else
                {
                    mListener.initializeMenuItems(null);
                    gotoHomeView();
                    mListener.onProcessingChanged(false);
                }

            }

            // This runs whichever branch was taken above, so on the fetch path it runs before the
            // storefront response arrives.
            if (isUserRegistered())
            {
                DownloaderService.sendDownloadActionRequest(mContext, Enums.DownloadAction.RESTART,
                        null, null, false, null, false);
                CDLog.getLogger().log(Level.INFO, "Attempting to restart the download service.");
            }
        }
        catch (Exception ex)
        {
            // Any failure above ends startup with onUnknownError. A failure before the download
            // restart request skips that request.
            CDLog.getLogger().log(Level.SEVERE, "Failed to initialize home activity: ", ex);
            mListener.onUnknownError();
        }
    }

    /**
     * Returns true if the device has authentication keys associated to it.
     * Otherwise it returns false
     */
    private boolean isUserRegistered()
    {
        // A TordaViaException is logged and counts as not registered.
        boolean retVal = false;

        try
        {
            if (UserDeviceAuthInfo.getInstance(mContext).getDeviceId() != null
                    && UserDeviceAuthInfo.getInstance(mContext)
                    .getAuthenticationKey() != null)
            {
                retVal = true;
            }
        }
        catch (TordaViaException e)
        {
            CDLog.getLogger().log(Level.SEVERE, "Error checking device authentication: ", e);
        }

        return retVal;
    }

    /**
     * Copies playback settings from the ApplicationSettings singleton into CDPlayMediaHelper. The
     * caption preference comes from a single flag: sideloaded-only when
     * SideLoadCaptionsForStreaming is set, otherwise in-stream preferred over sideloaded.
     */
    private void initializePlayerHelper()
    {
        ApplicationSettings settings = ApplicationSettings.getInstance();

        int deviceType = settings.getDeviceType();
        int rewind = settings.getRewindAmount();
        Enums.CaptionTypePreference mCaptionType;

        if (settings.getApplicationSettingPlayBack().SideLoadCaptionsForStreaming)
        {
            mCaptionType = Enums.CaptionTypePreference.SideloadedOnly;
        }
        else // InStreamOverSideloaded
        {
            mCaptionType = Enums.CaptionTypePreference.InStreamOverSideloaded;
        }

        boolean turnOffHD = settings.getTurnOffHD();
        String sdCardLocation = settings.getSdCardPath();
        String ccFolder = settings.getCcFolder();
        byte ratingType = settings.getRatingType();
        boolean useExternalStorage = settings.canUseExternalStorage();

        CDPlayMediaHelper.initializeHelper(mContext, deviceType, rewind, mCaptionType, turnOffHD, sdCardLocation, ccFolder, ratingType, useExternalStorage, null, null);
    }

    /**
     * Load the configuration for the featured pages before displaying the home view. Note: This
     * should only be requested when there are featured pages.
     */
    private void loadFeaturedPageConfiguration()
    {
        CDLog.getLogger().log(Level.INFO, "Loading Player Configuration data...");

        RetrieveMergedStorefrontPage.Request request = RetrieveMergedStorefrontPage
                .createEmptyRequest();

        PresenterJsonClientDelegate<RetrieveMergedStorefrontPage.Response> PlayerConfigurationRequestCompletedCallback =
                new PresenterJsonClientDelegate<RetrieveMergedStorefrontPage.Response>(
                        mContext)
                {
                    @Override
                    protected void handleSuccessfulResponse(RetrieveMergedStorefrontPage.Response value)
                    {
                        CDLog.getLogger().log(Level.INFO, "Sucessfully loaded player page configuration. ");
                        try
                        {
                            // A null page list is passed on as null, so the menu is built without
                            // featured pages.
                            if (value.MergedStorefrontPage.getQualifiedStorefrontPages() != null)
                            {
                                mListener.initializeMenuItems(value.MergedStorefrontPage
                                        .getQualifiedStorefrontPages());
                            }
                            else
                            {
                                mListener.initializeMenuItems(null);
                            }

                            // When initializeMenuItems throws, gotoHomeView is skipped and
                            // onUnknownError is reported instead. Processing is ended in both
                            // cases.
                            gotoHomeView();
                        }
                        catch (sdk.tordavia.common.TordaViaException ex)
                        {
                            CDLog.getLogger().log(Level.SEVERE, "Failed to initialize featured page items: ", ex);
                            mListener.onUnknownError();
                        }

                        mListener.onProcessingChanged(false);
                    }

                    @Override
                    public void OnRequestError(WebServiceException ex)
                    {
                        CDLog.getLogger().log(Level.SEVERE, "Failed to load player configuration data.  Error occured: ",
                                ex);

                        // On a request failure the home view is still delivered, but
                        // initializeMenuItems is never called on this path.
                        mListener.onProcessingChanged(false);
                        mStartingWithoutInternet = true;
                        gotoHomeView();
                    }
                };
        CDWebServiceClient.getInstance(mContext)
                .RetrieveMergedStorefrontPage(request, PlayerConfigurationRequestCompletedCallback);
    }

    /**
     * Build the intent for the home view and hand it to the listener.
     */
    public void gotoHomeView()
    {
        Intent homeIntent = new Intent(mContext, mActivity);

        // Only nonzero ids are forwarded, because 0 is the default for a missing extra.
        // mLaunchIntent must not be null.
        int prodDbId = mLaunchIntent.getIntExtra(
                Utils.PROD_DETAILS_INTENT_EXTRA_PRODUCT_DBID, 0);
        if (prodDbId != 0)
        {
            homeIntent.putExtra(
                    Utils.PROD_DETAILS_INTENT_EXTRA_PRODUCT_DBID,
                    prodDbId);
        }

        int entDbId = mLaunchIntent.getIntExtra(
                Utils.PROD_DETAILS_INTENT_EXTRA_ENTITLEMENT_DBID, 0);
        if (entDbId != 0)
        {
            homeIntent.putExtra(
                    Utils.PROD_DETAILS_INTENT_EXTRA_ENTITLEMENT_DBID,
                    entDbId);
        }

        // A registered device without network starts on the downloads tab
        if (isDeviceRegistered() && mAllowDownloading &&
                !DataConnectionManager.isNetworkAvailable(mContext))
        {
            homeIntent.putExtra("app.tordavia.shared.HomeActivity.START_ON_DOWNLOADS", true);
        }

        // Always copied, defaulting to false when the launch intent lacks it.
        homeIntent.putExtra(Utils.PROD_DETAILS_INTENT_EXTRA_BOOL_LAUNCH_FROM_NOTIF,
                mLaunchIntent.getBooleanExtra(Utils.PROD_DETAILS_INTENT_EXTRA_BOOL_LAUNCH_FROM_NOTIF, false));

        mListener.onStorefrontPagesInitialized(homeIntent);
    }

    /**
     * Same check as isUserRegistered. A TordaViaException is logged and counts as not
     * registered.
     */
    private boolean isDeviceRegistered()
    {
        boolean isRegistered = false;

        try
        {
            if (UserDeviceAuthInfo.getInstance(mContext).getDeviceId() != null
                    && UserDeviceAuthInfo.getInstance(mContext).getAuthenticationKey() != null)
            {
                isRegistered = true;
            }
        }
        catch (TordaViaException e)
        {
            CDLog.getLogger().log(Level.SEVERE, "Error checking device authentication: ", e);
        }
        return isRegistered;
    }

    /**
     * Success and failure of the data sync both continue startup, so a failed sync does not block
     * the home view.
     */
    @Override
    public void onServiceRequestSuccess()
    {
        initializeHomeActivity();
    }

    @Override
    public void onServiceRequestFailure()
    {
        initializeHomeActivity();
    }

    /**
     * Implemented by the hosting screen. This class only ever calls onProcessingChanged(false),
     * never true.
     */
    public interface IListener
    {
        /**
         * This is called to register a broadcast receiver. If it returns true, the mDataSyncListener will be
         * registered and called once the receiver was notified of the data sync operation completed.
         * if it returns false, resume the normal operation.
         */
        boolean registerDataSyncBroadcastReceiver(DataSyncBroadcastReceiver mDataSyncListener);

        /**
         * Raised when initialization or menu setup throws. After a menu setup failure,
         * onStorefrontPagesInitialized is not called.
         */
        void onUnknownError();

        /**
         * gets called upon the request state is changed. (pre, post processing)
         */
        void onProcessingChanged(boolean processing);

        /**
         * Gets called with the intent for the home view
         */
        void onStorefrontPagesInitialized(Intent homeIntent);

        /**
         * initialize the menu items with the storefront pages thumbnails
         */
        void initializeMenuItems(List<StorefrontPageThumbnail> storefrontPageThumbnails) throws sdk.tordavia.common.TordaViaException;
    }


}
