/*
 * Drives the app's loading screen: on each resume it refreshes application settings from the
 * server with one stacked web-service call, and runs the start-up sequence once settings exist,
 * either from storage or from the first successful call. The sequence records the installed
 * version and asks the view to upgrade local data when that version grew. It stops on a rooted
 * device when configuration demands it, optionally asks the server about a forced or prompted app
 * upgrade, and then picks a starting point. With a non-empty stored authentication key it creates
 * a session and hands off to HomeInitializer, which reports back through the listener built in
 * createHomeInitializerListener; without one it opens the marketed launch page or the login view.
 * Network failures fall back to an offline start when a key is stored, and otherwise to a retry
 * dialog.
 */
package app.tordavia.shared.presenters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.activities.MarketedLaunchPageActivity;
import app.tordavia.shared.broadcast.models.BaseBroadcastEnums;
import app.tordavia.shared.service.DataSyncBroadcastReceiver;
import app.tordavia.shared.service.DataSynchService;
import app.tordavia.shared.settings.MainMenuSettings;
import app.tordavia.shared.util.HomeInitializer;
import app.tordavia.shared.util.ObmeLiaDrmRebuilder;
import app.tordavia.shared.util.Utils;

import com.cd.sdk.lib.obmelia.drm.CDDrmAgent;
import com.cd.sdk.lib.interfaces.drm.ICDDrmAgentInitDependencyContainer;
import com.cd.sdk.lib.models.EnvironmentSettings;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.TordaViaException;
import sdk.tordavia.common.models.UserDeviceAuthInfo;
import sdk.tordavia.common.utilities.NumberUtil;
import sdk.tordavia.webservice.CDClientBaseRequest;
import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.message.CreateSession;
import sdk.tordavia.webservice.message.RetrieveCodesMetadata;
import sdk.tordavia.webservice.message.RetrieveSubscriberContext;
import sdk.tordavia.webservice.message.StackedRequestBase;
import sdk.tordavia.webservice.message.StackedResponseBase;
import sdk.tordavia.webservice.message.WebServicesRequestBase;
import sdk.tordavia.webservice.models.ApplicationSettings;
import sdk.tordavia.webservice.models.Code;
import sdk.tordavia.webservice.models.DeviceCredentials;
import sdk.tordavia.webservice.models.StorefrontPageThumbnail;
import sdk.tordavia.webservice.util.Enumerations;
import sdk.tordavia.webservice.util.Fault;
import sdk.tordavia.webservice.util.WebServiceException;

/**
 * onCreate must run before onResume, because onResume and every request builder read mEnvSettings,
 * which only onCreate assigns.
 */
public class LoaderPresenter extends BaseHomeLoaderPresenter<LoaderPresenter.ILoadingView>
{
    protected static final String APPLICATION_TYPE = "AN";
    /**
     * Used both to add the subscriber-context request to the stacked call and to pull its response
     * back out, so the two uses must stay the same key.
     */
    private static final String RETRIEVE_SUBSCRIBER_CONTEXT_REQUEST_KEY = "retrieveSubscriberContext";
    private static final String LOG_TAG = LoaderPresenter.class.getSimpleName();
    private static final BaseBroadcastEnums.EnumTrackingViewCategory ENUM_VIEW = BaseBroadcastEnums.EnumTrackingViewCategory.LOADING;
    /**
     * Supplies the services domain, system id and distribution channel copied into every request;
     * it is null when EnvironmentSettings could not be loaded.
     */
    public EnvironmentSettings mEnvSettings;
    private boolean mSkipMaintenanceCheck;
    /**
     * When true, start-up skips the server upgrade check and goes straight to
     * chooseAppStartingPoint.
     */
    private boolean mSkipUpgradeCheck;
    private Bundle mTrackingArgs = null;
    /**
     * Stays null when UserDeviceAuthInfo.getInstance throws in the constructor;
     * handleRetrieveSubscriberContextResponse then skips storing the rating categories.
     */
    private UserDeviceAuthInfo userDeviceAuthInfo = null;
    private HomeInitializer homeInitializer;

    public LoaderPresenter(ILoadingView view)
    {
        super(view);
        // Must run before HomeInitializer is built below, because the listener field is passed
        // into its constructor and would still be null otherwise.
        createHomeInitializerListener();

        try
        {
            userDeviceAuthInfo =  UserDeviceAuthInfo.getInstance(view.getContext());
        }
        catch(Exception e)
        {
            CDLog.getLogger().log(Level.WARNING, "UserDeviceAuthInfo init failed");
        }
        // The featured-pages and downloading flags are read from the view's settings once here and
        // passed as values, so later changes to them do not reach this HomeInitializer.
        homeInitializer = new HomeInitializer(mhomeInitializerListener, view.getContext(), view.getApplicationSettings().getShowFeaturedPages(), view.getApplicationSettings().getAllowDownloading(), view.getHomeActivity(), view.getLaunchIntent());
    }

    public void setSkipMaintenanceCheck(boolean value)
    {
        mSkipMaintenanceCheck = value;
    }

    public void setSkipUpgradeCheck(boolean value)
    {
        mSkipUpgradeCheck = value;
    }

    @Override
    public void onCreate(Bundle savedInstance)
    {
        // The spinner shown here stays up until a later step hides it, such as a settings error,
        // the login path, a session network error or HomeInitializer's onProcessingChanged.
        _view.showProcessing(true);

        // Reloaded on every onCreate; a null result is only logged and the presenter carries on.
        mEnvSettings = EnvironmentSettings.getInstance(_view.getContext());
        if (mEnvSettings != null)
        {
            CDLog.getLogger().log(Level.FINE, "Loaded environment settings: " + mEnvSettings.toString());
        }
        else
        {
            CDLog.getLogger().log(Level.WARNING, "Failed to load environment settings.");
        }
    }

    /**
     * Assigned by createHomeInitializerListener from the constructor; it forwards
     * HomeInitializer's callbacks to the view, the data-sync service and the menu settings.
     */
    private HomeInitializer.IListener mhomeInitializerListener;

    private void createHomeInitializerListener()
    {
        mhomeInitializerListener = new HomeInitializer.IListener()
        {
            public boolean registerDataSyncBroadcastReceiver(DataSyncBroadcastReceiver dataSyncBroadcastReceiver)
            {
                // Returns whatever DataSynchService.startDataSyncService reports after starting
                // the service with the receiver HomeInitializer hands in.
                return DataSynchService.startDataSyncService(_view.getContext(), _view.getApplicationSettings(), dataSyncBroadcastReceiver);
            }

            public void initializeMenuItems(List<StorefrontPageThumbnail> storefrontPages) throws TordaViaException
            {
                MainMenuSettings.getInstance(_view.getContext().getApplicationContext()).initialize(storefrontPages);
            }

            public void onUnknownError()
            {
                _view.showUnknownError();
            }

            public void onProcessingChanged(boolean isProcessing)
            {
                _view.showProcessing(isProcessing);
            }

            // HomeInitializer builds the intent for the home screen; only the view performs the
            // navigation.
            public void onStorefrontPagesInitialized(Intent intent)
            {
                _view.gotoHomeView(intent);
            }
        };
    }


    @Override
    public void onPause()
    {
        super.onPause();

    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Start-up runs here only when settings were cached earlier; otherwise it is deferred to
        // the success handler in loadNewApplicationSetting, which repeats this same sequence, so
        // it runs at most once per resume.
        if(ApplicationSettings.getInstance().hasStoredAppSettings())
        {
            ApplicationSettings.getInstance().updateNewApplicationSettings();
            performApplicationUpgradeProcess();

            // A device that must be blocked gets the root-check dialog, and neither the upgrade
            // check nor any starting point follows.
            if(!blockRootedDevices())
            {
                if (!mSkipUpgradeCheck)
                {
                    checkUpgradeAvailability();
                }
                else
                {
                    chooseAppStartingPoint();
                }
            }
            else
            {
                _view.showRootCheckDialog();
            }
        }

        // Runs on every resume, even after start-up has already begun from the cached settings, so
        // the stored settings are always refreshed from the server.
        loadNewApplicationSetting();
    }

    private boolean blockRootedDevices()
    {
        // The DRM agent is consulted only when configuration asks for rooted devices to be
        // blocked; otherwise the result is false. The application context must implement
        // ICDDrmAgentInitDependencyContainer, or the cast throws ClassCastException.
        return (Utils.shouldAppBlockRootedDevices(_view.getActivity()) ? CDDrmAgent.getInstance((ICDDrmAgentInitDependencyContainer) _view.getApplicationContext()).isDeviceRooted() : false);
    }

    public void loadNewApplicationSetting()
    {
        CDLog.getLogger().log(Level.FINE, "Initializing service call to retrieve device application settings");

        // Four requests share this stacked call, each under its own key: custom, device and browse
        // application settings plus the subscriber context. Their results come back together
        // through the delegate below as a response or a fault map.
        StackedRequestBase request = new StackedRequestBase();
        CDLog.getLogger().log(
                Level.FINE,
                "Setting up device app setting service calls for the following environment: "
                        + "\nservices domain :" + mEnvSettings.getServicesDomain()
                        + "\ndistribution channel :" + mEnvSettings.getDistributionChannelId()
                        + "\nservices domain :" + mEnvSettings.getSystemId()
                        + "\n");

        addCustomApplicationSettingRequest(
                mEnvSettings.getSystemId(),
                mEnvSettings.getServicesDomain(),
                request
        );

        addDeviceApplicationSetting(
                mEnvSettings.getSystemId(),
                mEnvSettings.getServicesDomain(),
                request
        );

        addBrowseApplicationSettingRequest(
                mEnvSettings.getSystemId(),
                mEnvSettings.getServicesDomain(),
                request
        );

        addRetrieveSubscriberContext(
                request
        );

        PresenterStackedJsonClientDelegate delegate = new PresenterStackedJsonClientDelegate(_view)
        {
            @Override
            public void handleRequestSuccess(StackedResponseBase response)
            {
                CDLog.getLogger().log(Level.FINE, "Successfully retrieved the entired device application settings code table.");

                // Captured before the response is parsed, so it records whether onResume found
                // cached settings; when it did not, start-up was skipped there and must run at the
                // end of this handler.
                boolean initAppAfterSettingsCached = false;
                if (!ApplicationSettings.getInstance().hasStoredAppSettings())
                {
                    initAppAfterSettingsCached = true;
                }

                ApplicationSettings.getInstance().parseAppSettingsCodesResponse(response);
                // The subscriber-context response is looked up by the same key it was added under
                // and cast to its response type.
                handleRetrieveSubscriberContextResponse(
                    (RetrieveSubscriberContext.Response)response.bundledResponses.get(RETRIEVE_SUBSCRIBER_CONTEXT_REQUEST_KEY)
                );

                try
                {
                    // A failure to clear the branding file is only logged and does not stop
                    // start-up.
                    CDWebServiceClient.getInstance(_view.getContext()).ClearBrandingFile();
                }
                catch (WebServiceException e)
                {
                    CDLog.getLogger().log(Level.SEVERE, "Error clearing the branding sharedpreferences page in LoaderPresenter:", e);
                }

                // Mirrors the start-up block in onResume; keep the two in step when changing
                // either one.
                if (initAppAfterSettingsCached)
                {
                    ApplicationSettings.getInstance().updateNewApplicationSettings();
                    performApplicationUpgradeProcess();

                    if( !blockRootedDevices())
                    {
                        if(!mSkipUpgradeCheck)
                        {
                            checkUpgradeAvailability();
                        }
                        else
                        {
                            chooseAppStartingPoint();
                        }
                    }
                    else
                    {
                        _view.showRootCheckDialog();
                    }
                }
            }

            @Override
            public void handlePartialSuccess(StackedResponseBase response)
            {
                CDLog.getLogger().log(Level.WARNING, "Retrieved part of the device application settings code table... unable to update this app");

                // A partial success is handled as a failure, passing on only the faults of the
                // requests that failed.
                handleRequestErrors(response.bundledFaults);
            }

            @Override
            public void handleTotalFailure(Map<String, WebServiceException> map)
            {
                CDLog.getLogger().log(Level.WARNING, "Unable to retrieve device application settings....");

                handleRequestErrors(map);
            }

            public void handleRequestErrors(Map<String, WebServiceException> faults){
                CDLog.getLogger().log(Level.WARNING, "Error retrieving device application settings code table");

                // The spinner is hidden whether or not a dialog follows.
                _view.showProcessing(false);

                // Only the first fault in the map's iteration order is examined because of the
                // break below. With stored settings no dialog is shown for any fault, and start-up
                // already begun in onResume carries on with the cached values. Without them, a
                // network fault shows the retry dialog and any other fault shows the
                // unable-to-apply message. An empty map shows nothing.
                for(WebServiceException error : faults.values())
                {
                    if (error != null
                            && error.exceptionType != null
                            && error.exceptionType == WebServiceException.CDWebServiceExceptionType.NetworkNotAvailableException)
                    {
                        if (!ApplicationSettings.getInstance().hasStoredAppSettings())
                        {
                            _view.showNetworkConnectionRetryDialog();
                        }
                    }
                    else
                    {
                        if (!ApplicationSettings.getInstance().hasStoredAppSettings())
                        {
                            _view.showUnableToApplyDeviceSettings();
                        }
                    }
                    break;
                }
            }
        };

        CDWebServiceClient client = CDWebServiceClient.getInstance(_view.getContext());
        client.RunStackedCalls(request, delegate);

    }

    private void addBrowseApplicationSettingRequest(String systemID, String servicesDomain, StackedRequestBase request)
    {
        RetrieveCodesMetadata.Request browseApplicationSettingRequest = RetrieveCodesMetadata.createEmptyRequest();
        browseApplicationSettingRequest.Type = Enumerations.RetrieveCodesTypeEnum.BROWSEAPPLICATION.getValue();
        // DeviceType comes from the legacy settings in all three settings requests, whereas the
        // upgrade check and the session request take it from the view's application settings.
        browseApplicationSettingRequest.DeviceType = Integer.toString(ApplicationSettings.getLegacySettings().getDeviceType());
        browseApplicationSettingRequest.SystemId = systemID;
        browseApplicationSettingRequest.ServicesDomain = servicesDomain;
        // Browse and custom settings are requested with an empty language, while the device
        // settings request uses the app's language.
        browseApplicationSettingRequest.Language = "";
        browseApplicationSettingRequest.DistributionChannel = mEnvSettings.getDistributionChannelId();

        // The key names the entry in the stacked call; the response parser and fault maps refer to
        // the same keys.
        request.bundledRequests.put("code_browseSettings", browseApplicationSettingRequest);


    }

    private void addCustomApplicationSettingRequest(String systemID, String servicesDomain, StackedRequestBase request){
        RetrieveCodesMetadata.Request customApplictionSettingRequest = RetrieveCodesMetadata.createEmptyRequest();
        customApplictionSettingRequest.Type = Enumerations.RetrieveCodesTypeEnum.CUSTOMAPPLICATION.getValue();
        customApplictionSettingRequest.DeviceType = Integer.toString(ApplicationSettings.getLegacySettings().getDeviceType());
        customApplictionSettingRequest.SystemId = systemID;
        customApplictionSettingRequest.Language = "";
        customApplictionSettingRequest.ServicesDomain = servicesDomain;
        customApplictionSettingRequest.DistributionChannel = mEnvSettings.getDistributionChannelId();

        request.bundledRequests.put("code_CustomApplicationSetting", customApplictionSettingRequest);
    }

    private void addDeviceApplicationSetting(String systemID, String servicesDomain, StackedRequestBase request)
    {
        RetrieveCodesMetadata.Request deviceApplicationSettingRequest = RetrieveCodesMetadata.createEmptyRequest();
        deviceApplicationSettingRequest.Type = Enumerations.RetrieveCodesTypeEnum.DEVICEAPPLICATION.getValue();
        deviceApplicationSettingRequest.DeviceType = Integer.toString(ApplicationSettings.getLegacySettings().getDeviceType());
        deviceApplicationSettingRequest.Language = _view.getApplicationSettings().getLanguage();
        deviceApplicationSettingRequest.DistributionChannel = mEnvSettings.getDistributionChannelId();
        deviceApplicationSettingRequest.SystemId = systemID;
        deviceApplicationSettingRequest.ServicesDomain = servicesDomain;

        request.bundledRequests.put("code_DeviceApplicationSetting", deviceApplicationSettingRequest);

        // The device-settings request also initializes the shared CDClientBaseRequest instance,
        // just as createSession does with its own request before calling the server.
        warmUpWebServiceRequests(deviceApplicationSettingRequest);
    }

    private void addRetrieveSubscriberContext(StackedRequestBase request)
    {
        RetrieveSubscriberContext.Request retrieveSubscriberContext = RetrieveSubscriberContext.createEmptyRequest();
        request.bundledRequests.put(RETRIEVE_SUBSCRIBER_CONTEXT_REQUEST_KEY, retrieveSubscriberContext);
    }

    private void handleRetrieveSubscriberContextResponse(RetrieveSubscriberContext.Response response)
    {
        if(userDeviceAuthInfo != null)
        {
            // These rating categories may be overwritten later by createSession's success handler,
            // which stores the categories from its own response when a session summary is present.
            userDeviceAuthInfo.setGuidanceRatingCategories(response.GuidanceRatingsCategories);
            userDeviceAuthInfo.store();
        }
    }

    private void warmUpWebServiceRequests(WebServicesRequestBase request)
    {
        CDClientBaseRequest.getInstance(_view.getContext()).init(request);

    }

    public void performApplicationUpgradeProcess()
    {
        try
        {
            // The APK version code is passed through NumberUtil.returnLastDigitsOfInt with a width
            // of 8 before it is compared with the stored code.
            int currentVersion = NumberUtil.returnLastDigitsOfInt(((CDApplication)_view.getApplicationContext()).getApkVersionCode(), 8);
            int previousVersion = ApplicationSettings.getInstance().getStoredVersionCode();

            CDLog.getLogger().log(
                Level.INFO, "Stored version:" + previousVersion + " current version: " + currentVersion
            );

            // No upgrade runs when the stored code is negative or the version did not grow.
            // Examples: stored -1 and current 42 gives none; stored 41 and current 42 calls
            // upgradeApplication(42, 41); stored 42 and current 42 gives none.
            if (previousVersion < 0 || currentVersion <= previousVersion)
            {
                CDLog.getLogger().log(Level.INFO, "No application upgrade process required.");
            }
            else
            {
                CDLog.getLogger().log(Level.INFO, "Application upgrade process required.");
                _view.upgradeApplication(currentVersion, previousVersion);
            }

            // The current code is stored after each pass that does not throw, so a given upgrade
            // runs once; if anything above throws, nothing is stored and the same comparison
            // repeats on the next start-up.
            _view.getApplicationSettings().setStoredVersionCode(currentVersion);
        }
        catch (Exception e)
        {
            CDLog.getLogger().log(Level.SEVERE, "Failed application upgrade process: ", e);
        }
    }

    protected void checkUpgradeAvailability()
    {
        // Repeats the callers' skip check, so a direct call, for example from a subclass, also
        // honours setSkipUpgradeCheck.
        if (!mSkipUpgradeCheck)
        {
            CDWebServiceClient client = CDWebServiceClient.getInstance(_view.getContext());
            RetrieveCodesMetadata.Request request = RetrieveCodesMetadata.createEmptyRequest();
            request.Type = sdk.tordavia.webservice.util.Enumerations.RetrieveCodesTypeEnum.UPGRADE.getValue();
            request.DeviceType = Integer.toString(_view.getApplicationSettings().getDeviceType());
            request.DistributionChannel = mEnvSettings.getDistributionChannelId();
            request.Language = _view.getApplicationSettings().getLanguage();
            request.SystemId = mEnvSettings.getSystemId();
            request.ServicesDomain = mEnvSettings.getServicesDomain();

            PresenterJsonClientDelegate<RetrieveCodesMetadata.Response> delegate = new PresenterJsonClientDelegate<RetrieveCodesMetadata.Response>(_view)
            {
                @Override
                public void OnRequestError(WebServiceException error)
                {
                    CDLog.getLogger().log(Level.SEVERE, "Upgrade check web service call failed!");

                    // An InvalidSystemId fault sends the user to the forced upgrade screen; every
                    // other error continues through chooseAppStartingPoint(error), which also
                    // covers the offline start.
                    if (error.faultCode != null && error.faultCode == sdk.tordavia.webservice.util.Fault.ErrorTypeEnum.InvalidSystemId.getValue())
                    {
                        _view.showUpgradeScreen(UpgradeDetailsPresenter.FORCED);
                    }
                    else
                    {
                        chooseAppStartingPoint(error);
                    }
                }

                @Override
                public void handleSuccessfulResponse(RetrieveCodesMetadata.Response response)
                {
                    PackageInfo pckgInfo = null;
                    try
                    {
                        pckgInfo = _view.getContext().getPackageManager().getPackageInfo(
                            _view.getContext().getPackageName(), 0
                        );
                    }
                    catch (PackageManager.NameNotFoundException e)
                    {
                        CDLog.getLogger().log(Level.FINE, "Error retrieving package info", e);
                    }

                    CDLog.getLogger().log(Level.INFO, "Checking upgrade status for version: " + pckgInfo.versionName);
                    if (response != null && response.Codes != null)
                    {
                        // The first code that has an action and whose version equals the installed
                        // versionName, ignoring case, decides the outcome and returns. Codes with
                        // a null action or another version are passed over. Example: installed
                        // "3.2.0" with codes ("3.1.0", FORCE) and ("3.2.0", PROMPT) shows the
                        // alert screen.
                        for (Code code : response.Codes)
                        {
                            Code.DeviceVersionUpgradeCode versionCode = code.new DeviceVersionUpgradeCode(code);
                            Enumerations.UpgradeActionEnum action = versionCode.getAction();

                            if (action != null && pckgInfo.versionName.equalsIgnoreCase(versionCode.getVersionCode()))
                            {
                                switch (action)
                                {
                                    case FORCE:
                                        CDLog.getLogger().log(Level.INFO, "Upgrade required.");
                                        _view.showUpgradeScreen(UpgradeDetailsPresenter.FORCED);
                                        return;

                                    case PROMPT:
                                        CDLog.getLogger().log(Level.INFO, "Upgrade alert.");
                                        _view.showUpgradeScreen(UpgradeDetailsPresenter.ALERT);
                                        return;

                                    case NONE:
                                        CDLog.getLogger().log(Level.INFO, "Upgrade not available.");
                                        chooseAppStartingPoint();
                                        return;

                                    default:
                                        CDLog.getLogger().log(Level.WARNING, "Wrong configuration, better get the user into the app.");
                                        chooseAppStartingPoint();
                                        return;
                                }
                            }
                        }
                    }

                    // Reached when the response or its code list is null, or no code matches the
                    // installed version; start-up continues as if no upgrade were offered.
                    chooseAppStartingPoint();
                }
            };

            client.RetrieveCodesMetadata(request, delegate);
        }
    }

    private void chooseAppStartingPoint()
    {
        // A non-null, non-empty stored authentication key leads to session creation; a null or
        // empty key leads to one of the two sign-in paths below.
        if (_view.getApplicationSettings().getUserAuthInfo().getAuthenticationKey() != null
            && !_view.getApplicationSettings().getUserAuthInfo().getAuthenticationKey().isEmpty())
        {
            createSession();
        }
        else
        {
            // The useSaml resource picks the path: false starts MarketedLaunchPageActivity with
            // the spinner still shown, while true hides the spinner and goes to the login view.
            if (!_view.getContext().getResources().getBoolean(R.bool.useSaml))
            {
                _view.getContext().startActivity(new Intent(_view.getContext(), MarketedLaunchPageActivity.class));
            }
            else
            {
                _view.showProcessing(false);
                CDLog.getLogger().log(Level.INFO, "Forcing Login...");
                _view.gotoLoginView();
            }
        }
    }

    /**
     * On NetworkNotAvailableException, with a non-empty stored authentication key the app loads
     * through homeInitializer without a session; without one the user is offered a retry. Any
     * other error continues start-up through chooseAppStartingPoint().
     */
    private void chooseAppStartingPoint(WebServiceException error)
    {
        if (error != null
            && error.exceptionType != null
            && error.exceptionType == WebServiceException.CDWebServiceExceptionType.NetworkNotAvailableException)
        {
            CDLog.getLogger().log(Level.FINE, "No network available");

            if (_view.getApplicationSettings().getUserAuthInfo().getAuthenticationKey() != null
                && !_view.getApplicationSettings().getUserAuthInfo().getAuthenticationKey().isEmpty())
            {
                // Loads the app without a session, passing false just as the offline path in
                // createSession's network-error handler does.
                homeInitializer.syncDataAndLoadApplication(false);
            }
            else
            {
                _view.showNetworkConnectionRetryDialog();
            }
        }
        else
        {
            chooseAppStartingPoint();
        }
    }

    private void createSession()
    {
        CDWebServiceClient client = CDWebServiceClient.getInstance(_view.getContext());
        CreateSession.Request request = CreateSession.createEmptyRequest();
        // Environment values come from mEnvSettings, while device, language and user values come
        // from the view's application settings.
        request.DeviceType = Integer.toString(_view.getApplicationSettings().getDeviceType());
        request.DistributionChannel = mEnvSettings.getDistributionChannelId();
        request.Language = _view.getApplicationSettings().getLanguage();
        request.SystemId = mEnvSettings.getSystemId();
        request.ServicesDomain = mEnvSettings.getServicesDomain();
        request.mantleDomain = _view.getApplicationSettings().getMantleDomain();

        request.AuthenticationKey = _view.getApplicationSettings().getUserAuthInfo().getAuthenticationKey();
        request.DeviceId = _view.getApplicationSettings().getUserAuthInfo().getDeviceId();
        request.Login = _view.getApplicationSettings().getUserAuthInfo().getUserName();
        request.DeviceCredentials = new DeviceCredentials();
        // DeviceCredentials repeats the key and device id already set on the request itself.
        request.DeviceCredentials.AuthenticationKey = request.AuthenticationKey;
        request.DeviceCredentials.DeviceId = request.DeviceId;

        Integer subscriberId = _view.getApplicationSettings().getUserAuthInfo().getSubscriberId();
        // SubscriberId keeps the request's default when no subscriber id is stored.
        if (subscriberId != null)
        {
            request.SubscriberId = subscriberId;
        }

        CDLog.getLogger().log(
            Level.INFO,
            "Creating Device Auth'd session for user: " +
                _view.getApplicationSettings().getUserAuthInfo().getUserName()
        );
        createSession(client, request);
    }

    private void createSession(CDWebServiceClient client, final CreateSession.Request request)
    {
        // The shared CDClientBaseRequest is initialized with this request before the call, just as
        // the device-settings request is in loadNewApplicationSetting.
        CDClientBaseRequest.getInstance(_view.getContext()).init(request);
        PresenterJsonClientDelegate<CreateSession.Response> delegate = new PresenterJsonClientDelegate<CreateSession.Response>(_view)
        {
            @Override
            public void OnRequestError(WebServiceException error)
            {
                // Maintenance mode is reported only when auth info with a non-null key is stored;
                // every other error, and maintenance without a key, goes to the base delegate's
                // handling.
                if (error.exceptionType == WebServiceException.CDWebServiceExceptionType.MaintenanceException
                    && _view.getApplicationSettings().getUserAuthInfo() != null
                    && _view.getApplicationSettings().getUserAuthInfo().getAuthenticationKey() != null)
                {
                    _view.showMaintenanceError();
                }
                else
                {
                    super.OnRequestError(error);
                }
            }

            @Override
            protected void handleSuccessfulResponse(CreateSession.Response response)
            {
                // The view hears about the new session before any response data is stored and
                // before HomeInitializer starts loading.
                onWebserviceSessionInitialized();
                CDLog.getLogger().log(Level.INFO, "Session created successfully.  Session Auth Type: " + response.AuthenticationType);

                // Updated email, key and rating categories are stored only when a session summary
                // is present, through an instance fetched here rather than the field, which can be
                // null.
                if (response.SessionSummary != null)
                {
                    try
                    {
                        UserDeviceAuthInfo userDeviceAuthInfo =  UserDeviceAuthInfo.getInstance(_view.getContext());
                        userDeviceAuthInfo.setGuidanceRatingCategories(response.GuidanceRatingsCategories);
                        userDeviceAuthInfo.setEmail(response.SessionSummary.Email);
                        userDeviceAuthInfo.setAuthenticationKey(response.AuthenticationKey);
                        userDeviceAuthInfo.store();
                    }
                    catch(com.cd.sdk.lib.models.exceptions.TordaViaException ex)
                    {
                        CDLog.getLogger().log(Level.SEVERE, "Failed storing updated UserDeviceAuthInfo...", ex);
                    }
                }

                // getRefreshLockerOnLoad chooses between syncing data before loading, by passing
                // true, and going straight to the home activity.
                if(_view.getApplicationSettings().getRefreshLockerOnLoad())
                {
                    homeInitializer.syncDataAndLoadApplication(true);
                }
                else
                {
                    homeInitializer.initializeHomeActivity();
                }
            }

            @Override
            protected void handleUnknownError(WebServiceException error)
            {
                // A missing or unavailable device registration shows an error dialog. OK has no
                // listener of its own, so every dismissal goes through onDismiss, which clears the
                // stored auth info and reruns chooseAppStartingPoint.
                if (error.faultType != null
                    && error.errorType != null
                    && (error.errorType.equals(Fault.ErrorTypeEnum.DeviceNotFound) || error.errorType.equals(Fault.ErrorTypeEnum.DeviceNotAvailable)))
                {
                    CDLog.getLogger().log(Level.WARNING, "The device registration is no longer valid.  The user could not reauthenticate");
                    new AlertDialog.Builder(_view.getContext())
                        .setTitle(_view.getContext().getResources().getString(R.string.dialog_error_device_registration_header))
                        .setMessage(_view.getContext().getResources().getString(R.string.dialog_error_device_removed_noregistration_msg))
                        .setPositiveButton(_view.getContext().getResources().getString(R.string.ok), null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener()
                        {
                            @Override
                            public void onDismiss(DialogInterface dialog)
                            {
                                _view.getApplicationSettings().getUserAuthInfo().clear();
                                chooseAppStartingPoint();
                            }
                        })
                        .show();
                }
                else if (error.faultType != null
                    && error.errorType != null
                    && error.errorType.equals(Fault.ErrorTypeEnum.AccessDenied)
                    && !request.IsAnon)
                {
                    // Clear the stored credentials and retry creating the session
                    _view.getApplicationSettings().getUserAuthInfo().clear();
                    createSession();
                }
                else
                {
                    // Any other unknown error ends on the technical-difficulties message.
                    _view.showTechnicalDifficultiesError();
                }
            }

            @Override
            protected void handleNetworkConnectionError(WebServiceException error)
            {
                _view.showProcessing(false);

                // Unlike chooseAppStartingPoint(error), this check needs only a non-null key and
                // accepts an empty one. mStartingWithoutInternet is inherited from the base
                // presenter and marks this start as offline.
                if (_view.getApplicationSettings().getUserAuthInfo() != null
                    && _view.getApplicationSettings().getUserAuthInfo().getAuthenticationKey() != null)
                {
                    mStartingWithoutInternet = true;
                    homeInitializer.syncDataAndLoadApplication(false);
                }
                else
                {
                    _view.showNetworkConnectionRetryDialog();
                }
            }
        };

        client.CreateSession(request, delegate);
    }

    /**
     * Notifies the view, then runs ObmeLiaDrmRebuilder when the application's
     * needPre16AN22Upgrade flag is set.
     */
    private void onWebserviceSessionInitialized()
    {
        _view.onWebserviceSessionInitialized();

        if (((CDApplication) _view.getApplicationContext()).needPre16AN22Upgrade)
        {
            ObmeLiaDrmRebuilder.rebuild(_view.getApplicationContext());
        }
    }

    @Override
    public BaseBroadcastEnums.EnumTrackingViewCategory getViewCategoryEnum()
    {
        // The tracking category is always LOADING and the action always NAVIGATE for this screen.
        return ENUM_VIEW;
    }

    @Override
    public BaseBroadcastEnums.EnumTrackingAction getActionEnum()
    {
        return BaseBroadcastEnums.EnumTrackingAction.NAVIGATE;
    }

    @Override
    public Bundle getTrackingArgs()
    {
        return mTrackingArgs;
    }

    /**
     * Besides the UI callbacks, the context returned by getApplicationContext must be both a
     * CDApplication and an ICDDrmAgentInitDependencyContainer, because this presenter casts it to
     * both.
     */
    public interface ILoadingView extends BaseHomeLoaderPresenter.IBaseHomeLoaderView
    {
        void onWebserviceSessionInitialized();

        /**
         * Receives UpgradeDetailsPresenter.FORCED or UpgradeDetailsPresenter.ALERT from the
         * upgrade check.
         */
        void showUpgradeScreen(int upgradeTypeInt);

        /**
         * Called by performApplicationUpgradeProcess with the new and stored version codes, only
         * when the new code is larger and the stored one is not negative.
         */
        void upgradeApplication(int currentVersion, int previousVersion);

        void showMaintenanceModeDialog();

        void showNetworkConnectionRetryDialog();

        void showUnableToApplyDeviceSettings();

        void showRootCheckDialog();

        Activity getActivity();

        Context getApplicationContext();

    }
}
