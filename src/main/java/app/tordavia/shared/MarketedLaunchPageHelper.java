/*
 * Drives the marketing launch page for a view that supplies its context, settings, home activity
 * and launch intent. The settings decide whether login is forced and whether redemption is
 * offered. Entering the store first checks the network, then hands a HomeInitializer callbacks
 * that start data sync, fill the main menu from the storefront pages and forward processing,
 * errors and the final home intent to the view. Login and redemption start the activity classes
 * that CDApplication currently holds.
 */
package app.tordavia.shared;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import app.tordavia.shared.presenters.BaseHomeLoaderPresenter;
import app.tordavia.shared.service.DataSyncBroadcastReceiver;
import app.tordavia.shared.service.DataSynchService;
import app.tordavia.shared.settings.MainMenuSettings;
import app.tordavia.shared.util.HomeInitializer;

import sdk.tordavia.common.TordaViaException;
import sdk.tordavia.common.utilities.DataConnectionManager;
import sdk.tordavia.webservice.models.StorefrontPageThumbnail;

/**
 * The choices of the marketing launch page: enter the store as a guest, log in, or redeem a code.
 */
public class MarketedLaunchPageHelper {

    /**
     * The login screen reads it from its "requestCode" extra and the page finishes on its result.
     */
    public static final int LOGIN_REQUEST_CODE = 992;

    /**
     * Set once in the constructor and never cleared, so every call goes through the same view.
     */
    private IMarketedLaunchPageView mView;
    /**
     * Replaced on each enterStoreClicked and dropped in onDestroy.
     */
    private HomeInitializer mHomeInitializer;

    public interface IMarketedLaunchPageView extends BaseHomeLoaderPresenter.IBaseHomeLoaderView {
        void initLayout();

        void showNetworkConnectionRetryDialog();
    }

    public MarketedLaunchPageHelper(IMarketedLaunchPageView view) {
        mView = view;
    }

    public void setupView() {
        mView.initLayout();
    }

    public boolean isForcedLogin() {
        // The settings are read on every call, so the current values are always used.
        return mView.getApplicationSettings().getForceLogin();
    }

    public boolean isRedemptionOff() {
        return !mView.getApplicationSettings().getRedemptionEnabled();
    }

    /**
     * Loads the storefront without a session and goes on to the home screen.
     */
    public void enterStoreClicked() {
        // With no network, the processing indicator is hidden, the retry dialog is shown and no
        // initializer is created.
        if (!DataConnectionManager.isNetworkAvailable(mView.getContext())) {
            mView.showProcessing(false);
            mView.showNetworkConnectionRetryDialog();
            return;
        }
        mHomeInitializer = new HomeInitializer(new HomeInitializer.IListener() {
            @Override
            public boolean registerDataSyncBroadcastReceiver(DataSyncBroadcastReceiver receiver) {
                // Starts the data sync service with the initializer's receiver and hands its
                // result back to the initializer.
                return DataSynchService.startDataSyncService(mView.getContext(), mView.getApplicationSettings(), receiver);
            }

            @Override
            public void initializeMenuItems(List<StorefrontPageThumbnail> storefrontPages) throws TordaViaException {
                // The menu settings are obtained from the application context, not from the
                // activity.
                MainMenuSettings.getInstance(mView.getContext().getApplicationContext()).initialize(storefrontPages);
            }

            @Override
            public void onUnknownError() {
                mView.showUnknownError();
            }

            @Override
            public void onProcessingChanged(boolean processing) {
                mView.showProcessing(processing);
            }

            @Override
            public void onStorefrontPagesInitialized(Intent homeIntent) {
                // The view receives the home intent that the initializer built once the storefront
                // pages were set up.
                mView.gotoHomeView(homeIntent);
            }
        }, mView.getContext(), mView.getApplicationSettings().getShowFeaturedPages(),
                mView.getApplicationSettings().getAllowDownloading(), mView.getHomeActivity(), mView.getLaunchIntent());
        mHomeInitializer.syncDataAndLoadApplication(true);
    }

    public void loginClicked() {
        // mView.getContext() must be an Activity, because it is cast to one to start login for a
        // result. The request code is also sent as the "requestCode" extra.
        Intent intent = new Intent(mView.getContext(), CDApplication.LoginActivityClass);
        intent.putExtra("requestCode", LOGIN_REQUEST_CODE);
        ((Activity) mView.getContext()).startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void redemptionClicked() {
        // Plain startActivity: no result from redemption comes back to this page.
        mView.getContext().startActivity(new Intent(mView.getContext(), CDApplication.RedemptionActivityClass));
    }

    public void onDestroy() {
        // Dropping the initializer here keeps no reference to a loader after the page is
        // destroyed.
        mHomeInitializer = null;
    }
}
