/*
 * Sets up process-wide state when the app starts. onCreate registers the Crashlytics log handler,
 * loads the device application settings and configures the image loader with memory and disk
 * caching. It also creates the shared broadcast receiver and stores the instance for the static
 * getCDApplication. The static helpers build intents for product details, the wishlist, live TV
 * and a restart, and pick the tablet or phone screen from the device type in the settings.
 * Instance helpers show confirmation dialogs and toasts, resolve download folders, set log levels,
 * read the version code and flag the DRM store upgrade.
 */
package app.tordavia.shared;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import app.tordavia.shared.activities.AddToWishlistDialogActivity;
import app.tordavia.shared.activities.DaandExoPlayerActivity;
import app.tordavia.shared.activities.LiveLinearPlayerActivity;
import app.tordavia.shared.activities.LoaderActivity;
import app.tordavia.shared.activities.LoginActivity;
import app.tordavia.shared.activities.ProductDetailsHostActivity;
import app.tordavia.shared.activities.ProductDetailsHostDialogActivity;
import app.tordavia.shared.activities.RedemptionActivity;
import app.tordavia.shared.activities.SearchResultsActivity;
import app.tordavia.shared.fragments.DashFragment;
import app.tordavia.shared.fragments.ProductDetailsActionsFragment;
import app.tordavia.shared.interfaces.IApplicationInitializer;
import app.tordavia.shared.presenters.ProductDetailsHostPresenter;
import app.tordavia.shared.settings.LegacyApplicationSettings;
import app.tordavia.shared.util.CrashlyticsLogHandler;
import app.tordavia.shared.util.ObmeLiaDrmRebuilder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.SdkLog;
import sdk.tordavia.common.utilities.StorageHelper;
import sdk.tordavia.webservice.models.ApplicationSettings;
import sdk.tordavia.webservice.util.Enumerations;

/**
 * The application object of the app. It loads the bundled settings.json into ApplicationSettings,
 * sets up the image loader and the Crashlytics log handler, and holds the activity classes and the
 * broadcast receiver that a branded application may replace in its own onCreate.
 */
public class CDApplication extends Application {

    private static final String LOG_TAG = CDLog.makeLogTag(CDApplication.class);

    /**
     * Stored APK versions below this one (last 8 digits of the version code, build 1622) keep
     * their licenses in the old DRM store, which is rebuilt once the web session is up.
     */
    public static final int PRE_16_AN22_VERSION = 16220000;

    /**
     * These are read each time an intent is built, for example by MarketedLaunchPageHelper for
     * login and redemption. A replacement assigned in a branded onCreate therefore applies to
     * every intent built after it.
     */
    public static Class<?> LoginActivityClass = LoginActivity.class;
    public static Class<?> SearchActivityClass = SearchResultsActivity.class;
    public static Class<?> RedemptionActivityClass = RedemptionActivity.class;
    public static Class<?> PlayerActivityClass = DaandExoPlayerActivity.class;
    /**
     * Null until onCreate assigns a new receiver near its end.
     */
    public static app.tordavia.shared.broadcast.receiver.CDBaseBroadcastReceiver CDBaseBroadcastReceiver;

    /**
     * Assigned at the start of onCreate and never cleared, so it is null only before onCreate has
     * run.
     */
    private static CDApplication mApplication;

    /**
     * Only upgrade sets this, and only to true, when the stored version predates
     * PRE_16_AN22_VERSION.
     */
    public boolean needPre16AN22Upgrade = false;

    /**
     * Set by a branded application that validates ratings through Mantle web services.
     */
    protected IApplicationInitializer mMantleAppInitializer;

    /**
     * Returns null before onCreate, so the static intent helpers that go through it must not run
     * earlier.
     */
    public static CDApplication getCDApplication() {
        return mApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before every other step, so code reached from the later steps already finds the
        // instance through getCDApplication.
        mApplication = this;

        // Added before the settings are loaded, so a settings failure, logged at SEVERE, already
        // passes through this handler.
        CDLog.getLogger().addHandler(CrashlyticsLogHandler.makeLogHandler(Level.WARNING));

        // A failure is logged and not rethrown, so onCreate still sets up the image loader and the
        // receiver.
        try {
            ApplicationSettings.initDeviceApplicationSettings(this, LegacyApplicationSettings.getInstance(this));
        } catch (Exception e) {
            CDLog.getLogger().log(Level.SEVERE, "Unable to load the application settings: ", e);
        }

        // These become the defaults, so an image loaded without its own options is cached both in
        // memory and on disk.
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // The image loader is configured here once for the process, with the application as its
        // context.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(displayOptions)
                .build());

        CDBaseBroadcastReceiver = new app.tordavia.shared.broadcast.receiver.CDBaseBroadcastReceiver();
    }

    /**
     * Despite its name, this is an instance method that returns the ApplicationSettings singleton,
     * not the application.
     */
    public ApplicationSettings getInstance() {
        return ApplicationSettings.getInstance();
    }

    /**
     * Opens the product details host: the dialog variant on tablets, the full screen one otherwise.
     */
    public static void showProductDetailsActivity(Context context, Integer productId, String trackingScreen) {
        Intent intent = getProductDetailsIntent(context, trackingScreen);
        // productId is unboxed with intValue, so a null id throws NullPointerException before
        // anything starts.
        intent.putExtra(ProductDetailsHostPresenter.INTENT_ARG_PRODUCT_ID, productId.intValue());
        context.startActivity(intent);
    }

    /**
     * Identifies the product by its external reference id instead of the numeric product id.
     */
    public static void showProductDetailsActivity(Context context, String externalId, String trackingScreen) {
        Intent intent = getProductDetailsIntent(context, trackingScreen);
        intent.putExtra(ProductDetailsHostPresenter.INTENT_ARG_EXTERN_REF_ID, externalId);
        context.startActivity(intent);
    }

    /**
     * Opens the product details, which then start their own Play once (ProductDetailsActionsFragment).
     */
    public static void playFromProductDetails(Context context, Integer productId, String trackingScreen) {
        Intent intent = getProductDetailsIntent(context, trackingScreen);
        intent.putExtra(ProductDetailsHostPresenter.INTENT_ARG_PRODUCT_ID, productId.intValue());
        // The play flag asks the actions fragment to start playback as soon as the details open.
        intent.putExtra(ProductDetailsActionsFragment.INTENT_ARG_PLAY, true);
        context.startActivity(intent);
    }

    private static Intent getProductDetailsIntent(Context context, String trackingScreen) {
        // Example: a device type equal to the ANDROID_TABLET value opens
        // ProductDetailsHostDialogActivity, and any other value opens ProductDetailsHostActivity.
        int devType = getCDApplication().getInstance().getDeviceType();
        Intent intent = new Intent(context, devType == Enumerations.DeviceType.ANDROID_TABLET.getValue().intValue()
                ? ProductDetailsHostDialogActivity.class : ProductDetailsHostActivity.class);
        // The tracking screen travels under the "parent" extra for every product details launch.
        intent.putExtra("parent", trackingScreen);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as the application or a service.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Takes an Activity, so no new-task flag is needed.
     */
    public static void showAddToWishlistActivity(Activity activity, Integer productId, String productName) {
        Intent intent = new Intent(activity, AddToWishlistDialogActivity.class);
        intent.putExtra(AddToWishlistDialogActivity.INTENT_ARG_PRODUCT_ID, productId.intValue());
        intent.putExtra(AddToWishlistDialogActivity.INTENT_ARG_PRODUCT_NAME, productName);
        activity.startActivity(intent);
    }

    /**
     * Opens the live TV screen, the host of the player overlay.
     */
    public static void playLiveLinear(Activity activity) {
        activity.startActivity(new Intent(activity, LiveLinearPlayerActivity.class));
    }

    /**
     * Starts the app again from its loader, in a new task.
     */
    public void restartApplication(Context context) {
        Intent intent = new Intent(context, LoaderActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the activities already in the task, so the
        // loader becomes its root and Back cannot return to the old screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public void runMantleAppInitializer(String mantleDomainUrl) {
        // Without a registered initializer the request is only logged at FINE and no web services
        // are set up.
        if (mMantleAppInitializer != null) {
            mMantleAppInitializer.initializeMantleWebServices(mantleDomainUrl);
        } else {
            CDLog.getLogger().log(Level.FINE, "No Mantle initializer for " + mantleDomainUrl);
        }
    }

    public Class<?> getDashFragment() {
        return DashFragment.class;
    }

    public void showConfirmationDialog(Context whichActivity, String titleString, String messageString, String positiveButtonString,
                                       DialogInterface.OnClickListener positiveButtonListener, Boolean showCancelButton,
                                       String cancelString, DialogInterface.OnClickListener cancelButtonListener) {
        // Without the last argument, the dialog is cancelable.
        showConfirmationDialog(whichActivity, titleString, messageString, positiveButtonString, positiveButtonListener,
                showCancelButton, cancelString, cancelButtonListener, true);
    }

    /**
     * With cancelable false, Back and touches outside leave the dialog showing.
     */
    public void showConfirmationDialog(Context whichActivity, String titleString, String messageString, String positiveButtonString,
                                       DialogInterface.OnClickListener positiveButtonListener, Boolean showCancelButton,
                                       String cancelString, DialogInterface.OnClickListener cancelButtonListener, Boolean cancelable) {
        // The dialog is themed with AlertDialogCustom. whichActivity should be an Activity,
        // because a dialog needs an activity window to show.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(whichActivity, R.style.AlertDialogCustom))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(titleString)
                .setMessage(messageString)
                .setPositiveButton(positiveButtonString, positiveButtonListener)
                .setCancelable(cancelable);
        // showCancelButton and cancelable are Boolean objects, so passing null throws
        // NullPointerException on unboxing.
        if (showCancelButton) {
            builder.setNegativeButton(cancelString, cancelButtonListener);
        }
        // The shown dialog is not kept, so callers cannot dismiss it later through this class.
        builder.show();
    }

    public void showToastMessageShort(int resId) {
        // Uses the application context, so a toast can be shown when no activity is in front.
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public String getLocalVideoDownloadFolder() {
        // StorageHelper chooses the folder from the configured SD card path and the
        // external-storage setting.
        return StorageHelper.getLocalVideoDownloadFolder(this, getInstance().getSdCardPath(), getInstance().canUseExternalStorage());
    }

    public String getLocalUltravioletVideoDownloadFolder() {
        // Creates the subfolder and any missing parents on every call. The returned path ends with
        // a separator, so a file name can be appended directly.
        File folder = new File(getLocalVideoDownloadFolder(), "Ultraviolet");
        folder.mkdirs();
        return folder.getAbsolutePath() + File.separator;
    }

    /**
     * Takes an android.util.Log level, as the hidden debug taps pass it.
     */
    public void updateCDLogLevel(int androidLogLevel) {
        // Both loggers get the same level, so app and SDK logging change together.
        CDLog.setLogLevel(androidLogLevel);
        SdkLog.setLogLevel(androidLogLevel);
        CDLog.getLogger().log(Level.INFO, "Log level set to " + androidLogLevel);
    }

    public int getApkVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            CDLog.getLogger().log(Level.SEVERE, "Unable to read the version code: ", e);
            // 0 is returned when the package info cannot be read.
            return 0;
        }
    }

    /**
     * Called when the installed version is newer than the stored one. Licenses of a version before
     * build 1622 are dropped with their store and acquired again after the session is created.
     */
    public void upgrade(int oldSDKVersion) {
        CDLog.getLogger().log(Level.INFO, "Upgrading from version " + oldSDKVersion);
        // Example: a stored 16210000 is below 16220000, so the flag is set and the store is
        // deleted. A stored 16220000 or higher changes nothing.
        if (oldSDKVersion < PRE_16_AN22_VERSION) {
            needPre16AN22Upgrade = true;
            ObmeLiaDrmRebuilder.deleteDrmStore(this);
        }
    }
}
