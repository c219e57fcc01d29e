/*
 * Drives login and device registration. It checks the entered credentials locally, then either
 * creates a session or registers the device with a session requested in the same call, and it
 * stores the returned user and device details in UserDeviceAuthInfo. Results reach the caller
 * through the CreateSessionDelegate, and through the ILoginDialog view, whose login button it
 * disables, relabels and restores. After a registration succeeds, and only when a delegate is set
 * and the view is not a LoginDialogFragment, the HomeInitializer built in the constructor syncs
 * data and opens the home view through the listener. onCreate must run before any request is
 * built, because it loads mEnvSettings, and every request reads its fields.
 */
package app.tordavia.shared.presenters;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.activities.LoginActivity;
import app.tordavia.shared.broadcast.models.BaseBroadcastEnums;
import app.tordavia.shared.broadcast.models.GlobalEventManager;
import app.tordavia.shared.delegates.CreateSessionDelegate;
import app.tordavia.shared.fragments.LoginDialogFragment;
import app.tordavia.shared.service.DataSyncBroadcastReceiver;
import app.tordavia.shared.service.DataSynchService;
import app.tordavia.shared.settings.MainMenuSettings;
import app.tordavia.shared.util.HomeInitializer;

import com.cd.sdk.lib.models.EnvironmentSettings;
import com.cd.sdk.lib.models.enums.Enums;

import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.CommonUtils;
import sdk.tordavia.common.TordaViaException;
import sdk.tordavia.common.models.UserDeviceAuthInfo;
import sdk.tordavia.drmdownload.downloadsources.DownloadQueueManager;
import sdk.tordavia.webservice.CDClientBaseRequest;
import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.message.CreateSession;
import sdk.tordavia.webservice.message.RegisterDevice;
import sdk.tordavia.webservice.message.WebServicesRequestBase;
import sdk.tordavia.webservice.models.PhysicalDevice;
import sdk.tordavia.webservice.models.StorefrontPageThumbnail;
import sdk.tordavia.webservice.util.Fault;
import sdk.tordavia.webservice.util.WebServiceException;

public class GlobalLoginPresenter extends BaseHomeLoaderPresenter<GlobalLoginPresenter.ILoginDialog> {

	private final static String LOG_TAG = CDLog.makeLogTag(GlobalLoginPresenter.class);
	/**
	 * Tracking category that getViewCategoryEnum returns.
	 */
	private static final BaseBroadcastEnums.EnumTrackingViewCategory ENUM_VIEW =
			BaseBroadcastEnums.EnumTrackingViewCategory.LOGIN;

	/**
	 * Null until onCreate runs. setBaseRequestValues and fillRegisterDeviceRequestEssentials both
	 * dereference it, so a request built before onCreate throws a NullPointerException.
	 */
	public EnvironmentSettings mEnvSettings;
	CreateSessionDelegate mDelegate;
	/**
	 * Only ever assigned null here, so getTrackingArgs returns null.
	 */
	private Bundle mTrackingArgs = null;
	private HomeInitializer.IListener mHomeInitializerListener;
	private HomeInitializer homeInitializer;
	/**
	 * Upper bound on the untrimmed password length in locallyValidateLogin. A 31-character
	 * password fails even when it is not blank.
	 */
	private int mMaxPasswordLength = 30;

	public GlobalLoginPresenter(ILoginDialog view, CreateSessionDelegate delegate) {
		super(view);
		this.mDelegate = delegate;

		// The listener must exist before the HomeInitializer below is constructed, because it is
		// passed in as an argument; reversing these steps would pass null.
		createHomeInitializerIListener();

		// The view must already supply its context, application settings, home activity and launch
		// intent when the presenter is constructed.
		homeInitializer = new HomeInitializer(mHomeInitializerListener,
				view.getContext(),
				view.getApplicationSettings().getShowFeaturedPages(),
				view.getApplicationSettings().getAllowDownloading(),
				view.getHomeActivity(),
				view.getLaunchIntent());
	}

	/**
	 * Forwards each HomeInitializer callback to the view or a service: starting data sync,
	 * building the main menu, reporting errors and progress, and navigating to the storefront.
	 */
	public void createHomeInitializerIListener() {
		mHomeInitializerListener = new HomeInitializer.IListener() {
			@Override
			public boolean registerDataSyncBroadcastReceiver(DataSyncBroadcastReceiver dataSyncBroadcastReceiver) {
				// Returns whatever startDataSyncService reports, passing the caller's receiver
				// through unchanged.
				return DataSynchService.startDataSyncService(_view.getContext(),
						_view.getApplicationSettings(), dataSyncBroadcastReceiver);
			}

			@Override
			public void initializeMenuItems(List<StorefrontPageThumbnail> storefrontPageData) throws TordaViaException {
				MainMenuSettings.getInstance(_view.getContext().getApplicationContext()).initialize(storefrontPageData);
			}

			@Override
			public void onUnknownError() {
				_view.showUnknownError();
			}

			@Override
			public void onProcessingChanged(boolean isProcessingEnabled) {
				_view.showProcessing(isProcessingEnabled);
			}

			@Override
			public void onStorefrontPagesInitialized(Intent storefrontIntent) {
				_view.gotoHomeView(storefrontIntent);
			}
		};
	}

	// Checks to see if UserDeviceAuthInfo has authentication key and device id
	// as an estimation to determine whether device is registered or not.
	public boolean isDeviceRegistered() {
		// Stays false if either value is null or if reading them throws. The exception is logged,
		// not rethrown, so the caller sees the device as unregistered.
		boolean isRegistered = false;
		try {
			if (UserDeviceAuthInfo.getInstance(_view.getContext()).getDeviceId() != null &&
					UserDeviceAuthInfo.getInstance(_view.getContext()).getAuthenticationKey() != null) {
				isRegistered = true;
			}
		} catch (com.cd.sdk.lib.models.exceptions.TordaViaException e) {
			CDLog.getLogger().log(Level.SEVERE, "Error checking device authentication: ", e);
		}
		return isRegistered;
	}

	/**
	 * Disables the button and shows loading text before any check, and restores the button only on
	 * failure. On success the button stays disabled and progress is shown, so the request
	 * callbacks have to restore it. A true result lets the caller send its request.
	 */
	public boolean locallyValidateLogin(String username, String password) {
		//Disable login button and show the loading text
		this._view.changeLoginButtonState(false);
		this._view.updateLoginButtonText(this._view.getContext().getResources().getString(R.string.loginLoadingText));

		// Fails for a null username, a blank username while no user is authenticated, a null or
		// blank password, or a password longer than mMaxPasswordLength. For example, username ""
		// with password "pw" passes when the application already has an authenticated user.
		if (username == null || ((username.trim().isEmpty()) && !CDApplication.getCDApplication().getInstance().isUserAuthenticated())
				|| password == null || password.trim().isEmpty() || password.length() > mMaxPasswordLength) {

			// Validation failed: restore the login button
			this._view.updateLoginButtonText(this._view.getContext().getResources().getString(R.string.login_login));
			this._view.changeLoginButtonState(true);

			// Only a LoginActivity view gets field-specific messages, and the username is checked
			// first. A LoginActivity whose fields are present but whose password is too long falls
			// through to AccessDenied, as does every other view.
			if (this._view instanceof LoginActivity) {
				if (username == null || username.trim().isEmpty()) {
					if (mDelegate != null) {
						mDelegate.onValidationFailed(R.string.login_validation_username_msg);
					}
					return false;
				}

				if (password == null || password.trim().isEmpty()) {
					if (mDelegate != null) {
						mDelegate.onValidationFailed(R.string.login_validation_password_msg);
					}
					return false;
				}
			}
			if (mDelegate != null) {
				mDelegate.onErrorOcurred(Enums.CreateSessionCoreFaultCodes.AccessDenied);
			}
			return false;
		} else {
			// Show progress bar after validating the values
			this._view.showProcessing(true);
		}
		return true;
	}

	public void createSession(final String username, final String password) {

		// When validation fails, the delegate has already been told and no request is sent.
		if (locallyValidateLogin(username, password)) {

			final CreateSession.Request request = CreateSession.createEmptyRequest();
			request.Login = username;
			request.Password = password;
			request.mantleDomain = _view.getApplicationSettings().getMantleDomain();
			// Passing a null response adds only the common fields, with no authentication key or
			// device id.
			setBaseRequestValues(request, null);

			final PresenterJsonClientDelegate<CreateSession.Response> delegate =
					new PresenterJsonClientDelegate<CreateSession.Response>(_view) {

						@Override
						protected void handleSuccessfulResponse(CreateSession.Response response) {
							CDLog.getLogger().log(Level.FINE, "CreateSession OnRequestSuccessful");
							try {
								UserDeviceAuthInfo devData = UserDeviceAuthInfo.getInstance(_view.getContext());
								devData.setUserName(request.Login);
								devData.setSubscriberId(response.SessionSummary.SubscriberId);
								devData.setFirstName(response.SessionSummary.FirstName);
								devData.setLastName(response.SessionSummary.LastName);
								devData.setEmail(response.SessionSummary.Email);
								devData.store();
								if (mDelegate != null) {
									mDelegate.onSessionCreated(true);
								}
							} catch (com.cd.sdk.lib.models.exceptions.TordaViaException ce) {
								// A storage failure is only logged; the session still exists on
								// the server, but the delegate is never told it was created.
								CDLog.getLogger().log(Level.SEVERE, "Failed to store UserDeviceAuthInfo.", ce);
							}
							if (mDelegate != null) {
								mDelegate.onFinish();
							}
						}

						// Falls back to the default error handling when the error isn't a known login failure
						@Override
						public void OnRequestError(WebServiceException e) {
							// handleOnRequestError returns true only when it mapped the error to a
							// login fault and notified the delegate. Every other error goes to the
							// base delegate's handling.
							if (!handleOnRequestError(e)) {
								super.OnRequestError(e);
							}
						}
					};

			CDWebServiceClient.getInstance(_view.getContext())
					.CreateSession(request, delegate);
		}
	}

	/**
	 * Registers by reusing an existing session instead of a password. Empty strings become null,
	 * so those fields stay unset, and a subscriberId of -1 means none is sent. No local validation
	 * or button change happens on this path.
	 */
	public void registerDeviceWithSession(String userName, String sessionId, int subscriberId) {

		RegisterDevice.Request request = RegisterDevice.createEmptyRequest();
		request.Login = (CommonUtils.isNullOrEmpty(userName)) ? null : userName;
		request.SessionId = (CommonUtils.isNullOrEmpty(sessionId)) ? null : sessionId;
		if (subscriberId != -1) {
			request.SubscriberId = subscriberId;
		}

		registerDevice(request);
	}

	/**
	 * When the device already counts as registered, only the login button is restored.
	 */
	public void registerDeviceWithCredentials(String username, String password) {

		if (locallyValidateLogin(username, password)) {

			// A registration request is sent only when no device id and authentication key are
			// stored yet.
			if (!isDeviceRegistered()) {

				this._view.updateLoginButtonText(this._view.getContext().getResources().getString(R.string.loginRegisteringText));

				RegisterDevice.Request request = RegisterDevice.createEmptyRequest();
				// Credentials are copied only when both are non-empty. A blank username can pass
				// validation while a user is authenticated, and in that case the request goes out
				// without a login or password.
				if (!CommonUtils.isNullOrEmpty(username) && !CommonUtils.isNullOrEmpty(password)) {
					request.Login = username;
					request.Password = password;
				}

				registerDevice(request);
			} else {
				// Undoes the progress and disabled state that a successful locallyValidateLogin
				// left behind, since no request follows.
				this._view.showProcessing(false);
				this._view.changeLoginButtonState(true);
				this._view.updateLoginButtonText(this._view.getContext().getResources().getString(R.string.login_login));
			}
		}
	}

	/**
	 * Fills the fields every registration needs, whichever path built the request. CreateSession
	 * set to true asks the server to open a session in the same call.
	 */
	private void fillRegisterDeviceRequestEssentials(RegisterDevice.Request request) {
		request.CreateSession = true;
		request.PhysicalDevice = new PhysicalDevice();
		request.PhysicalDevice.DeviceId = getDeviceUUID();
		request.PhysicalDevice.PhysicalDeviceTypeCode = _view.getApplicationSettings().getPhysicalDeviceTypeCode();
		request.PhysicalDevice.DeviceTypeCode = _view.getApplicationSettings().getDeviceType();
		request.DeviceType = Integer.toString(_view.getApplicationSettings().getDeviceType());
		request.DistributionChannel = mEnvSettings.getDistributionChannelId();
		request.Language = _view.getApplicationSettings().getLanguage();
		request.SystemId = mEnvSettings.getSystemId();
		request.ServicesDomain = mEnvSettings.getServicesDomain();
		// The nickname takes the form MANUFACTURER/MODEL/uuid, built from a second getDeviceUUID
		// call that yields the same id as PhysicalDevice.DeviceId.
		request.Nickname = Build.MANUFACTURER + "/" + Build.MODEL + "/" + getDeviceUUID();
		request.mantleDomain = _view.getApplicationSettings().getMantleDomain();
	}

	/**
	 * Shared by both registration paths. The callers set only the login or session fields, and the
	 * essentials are added here just before sending.
	 */
	private void registerDevice(final RegisterDevice.Request request) {


		final PresenterJsonClientDelegate<RegisterDevice.Response> delegate =
				new PresenterJsonClientDelegate<RegisterDevice.Response>(_view) {

					@Override
					public void handleSuccessfulResponse(RegisterDevice.Response response) {
						try {
							UserDeviceAuthInfo userDeviceAuthInfo = UserDeviceAuthInfo.getInstance(_view.getContext());

							// A request without a login, from the session path or from empty
							// credentials, keeps whatever username is already stored.
							if (request.Login != null) {
								userDeviceAuthInfo.setUserName(request.Login);
							}

							userDeviceAuthInfo.setSubscriberId(response.SessionSummary.SubscriberId);
							userDeviceAuthInfo.setFirstName(response.SessionSummary.FirstName);
							userDeviceAuthInfo.setLastName(response.SessionSummary.LastName);
							userDeviceAuthInfo.setEmail(response.SessionSummary.Email);
							userDeviceAuthInfo.setAuthenticationKey(response.PhysicalDevice.AuthenticationKey);
							userDeviceAuthInfo.setDeviceId(response.PhysicalDevice.DeviceId);
							userDeviceAuthInfo.setSerialNumber(response.PhysicalDevice.SerialNumber);
							userDeviceAuthInfo.store();
						} catch (Exception e) {
							// Any failure while storing is logged and the flow continues, so the
							// delegate is still told the device was registered.
							logLoudError("OnRequestError in GlobalLoginPresenter:", e);
						}

						setBaseRequestValues(request, response);

						// The registration callback, home loading and download-queue check run
						// only when a delegate is set. The event below is raised regardless.
						if (mDelegate != null) {
							mDelegate.onDeviceRegistered(true);

							// Load the application unless the view is the login dialog
							if (!(_view instanceof LoginDialogFragment)) {
								// A LoginDialogFragment stays where it is. Any other view syncs
								// data and, through the listener, is sent to the storefront.
								homeInitializer.syncDataAndLoadApplication(true);
							}

							checkDownloadQueue();
						}

						GlobalEventManager.getInstance().raiseEvent(Enums.ActionEvent.DEVICE_REGISTERED);
					}

					@Override
					protected void handleUnknownError(WebServiceException exception) {
						_view.changeLoginButtonState(true);
						_view.updateLoginButtonText(_view.getContext().getResources().getString(R.string.login_login));

						if (mDelegate != null && exception.errorType.equals(Fault.ErrorTypeEnum.AssociationLimitViolation))
							mDelegate.onErrorOcurred(Enums.CreateSessionCoreFaultCodes.AssociationLimitViolation);
						else if (mDelegate != null && exception.errorType.equals(Fault.ErrorTypeEnum.ExternalDeviceRegistrationFailure))
							mDelegate.onErrorOcurred(Enums.CreateSessionCoreFaultCodes.ExternalDeviceRegistrationFailure);
						else if (mDelegate != null)
							mDelegate.onErrorOcurred(Enums.CreateSessionCoreFaultCodes.Unknown);
					}

					@Override
					public void OnRequestError(WebServiceException e) {
						if (!handleOnRequestError(e)) {
							super.OnRequestError(e);
						}
					}
				};

		// The essentials are filled before init and before the send, so both see the completed
		// request.
		fillRegisterDeviceRequestEssentials(request);

		CDClientBaseRequest.getInstance(_view.getContext()).init(request);

		CDWebServiceClient.getInstance(_view.getContext()).RegisterDevice(request, delegate);
	}

	/**
	 * For every error it tells the delegate that no session was created and resets the processing
	 * state and the button. A revoked login under AccessDenied maps to RevokedPasswordViolation,
	 * and any other AccessDenied or a LoginNotValid maps to AccessDenied. Both mappings need a
	 * faultType that is present and not "None". It returns false for other errors, or when
	 * anything here throws.
	 */
	private boolean handleOnRequestError(WebServiceException e) {

		boolean isErrorExpected = true;
		try {
			mDelegate.onSessionCreated(false);
			CDLog.getLogger().log(Level.WARNING, "Login failed: " + e.toString());
			_view.showProcessing(false);
			_view.changeLoginButtonState(true);
			_view.updateLoginButtonText(_view.getContext().getResources().getString(R.string.login_login));
			// The revoked-login case is checked first because it is also an AccessDenied and would
			// otherwise match the general branch below.
			if (mDelegate != null && (e.faultType != null && !e.faultType.equalsIgnoreCase("None")) &&
					e.errorType.equals(Fault.ErrorTypeEnum.AccessDenied) && e.subcodeType != null &&
					e.subcodeType.equals(Fault.SubCodeTypeEnum.AccessDeniedLoginRevoked)) {

				mDelegate.onErrorOcurred(Enums.CreateSessionCoreFaultCodes.RevokedPasswordViolation);
			} else if (mDelegate != null && (e.faultType != null && !e.faultType.equalsIgnoreCase("None")) &&
					(e.errorType.equals(Fault.ErrorTypeEnum.AccessDenied) || e.errorType.equals(Fault.ErrorTypeEnum.LoginNotValid))) {

				mDelegate.onErrorOcurred(Enums.CreateSessionCoreFaultCodes.AccessDenied);
			} else {
				isErrorExpected = false;
			}
		} catch (Exception ex) {
			isErrorExpected = false;
			CDLog.getLogger().log(Level.SEVERE, "OnRequestError in GlobalLoginPresenter", ex);
		}

		return isErrorExpected;
	}

	/**
	 * Sets the fields that every request carries. Only when a RegisterDevice response is given
	 * does it also copy that response's authentication key and device id, while createSession
	 * passes null.
	 */
	private void setBaseRequestValues(WebServicesRequestBase request, RegisterDevice.Response registerDeviceResponse) {

		request.DeviceType = Integer.toString(_view.getApplicationSettings().getDeviceType());
		request.DistributionChannel = mEnvSettings.getDistributionChannelId();
		request.Language = _view.getApplicationSettings().getLanguage();
		request.SystemId = mEnvSettings.getSystemId();
		request.ServicesDomain = mEnvSettings.getServicesDomain();

		if (registerDeviceResponse != null) {
			request.AuthenticationKey = registerDeviceResponse.PhysicalDevice.AuthenticationKey;
			request.DeviceId = registerDeviceResponse.PhysicalDevice.DeviceId;
		}
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		// Loads the settings that every request depends on, which is why onCreate has to come
		// before any login action.
		mEnvSettings = EnvironmentSettings.getInstance(_view.getContext());
	}

	@Override
	public void onSaveInstanceState(Bundle saveInstance) {
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {
		super.onResume();

		// setupViews gets the authentication flag from CDApplication, while closing the activity
		// below checks the application settings instead.
		if (mDelegate != null) {
			mDelegate.setupViews(CDApplication.getCDApplication().getInstance().isUserAuthenticated());
		}

		// Once the user is authenticated, a LoginActivity closes itself on resume, whereas a
		// dialog view stays open.
		if (_view.getApplicationSettings().isUserAuthenticated() && _view instanceof LoginActivity) {
			_view.closeActivity();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onDestroy() {
		// Clears these references. Callbacks that check mDelegate for null then skip their
		// delegate calls, along with the home loading that sits behind that check.
		this.mHomeInitializerListener = null;
		this.homeInitializer = null;
		this.mDelegate = null;
	}

	/**
	 * String concatenation turns a null from any source into the text "null", so a UUID is always
	 * produced, and the same inputs always give the same id. The low 64 bits hold the device-id
	 * hash in the upper half and the SIM-serial hash in the lower half. For example, hashes 2 and
	 * 1 give 0x0000000200000001. A negative SIM-serial hash is sign-extended and fills the upper
	 * half with ones, losing the device-id hash; devices are registered at the server under ids
	 * made this way, so it stays.
	 */
	public String getDeviceUUID() {
		final TelephonyManager tm = (TelephonyManager) _view.getContext().getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + android.provider.Settings.Secure.getString(_view.getContext().getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);

		// The high 64 bits are the ANDROID_ID hash, sign-extended. For example, a hash of 5 gives
		// 0x0000000000000005, and a negative hash fills the top half with ones.
		final UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | ((long) tmSerial.hashCode()));
		return deviceUuid.toString();
	}

	@Override
	public BaseBroadcastEnums.EnumTrackingViewCategory getViewCategoryEnum() {
		return ENUM_VIEW;
	}

	@Override
	public BaseBroadcastEnums.EnumTrackingAction getActionEnum() {
		return BaseBroadcastEnums.EnumTrackingAction.NAVIGATE;
	}

	@Override
	public Bundle getTrackingArgs() {
		return mTrackingArgs;
	}

	/**
	 * Acts only when a stored authentication key exists. It restarts the download service when no
	 * initialized queue manager exists or its queue is empty, and only logs when a queue is
	 * already active.
	 */
	public void checkDownloadQueue() {
		CDLog.getLogger().log(Level.INFO, "Checking Downloads queue...");

		if (_view.getApplicationSettings().getUserAuthInfo() != null
				&& _view.getApplicationSettings().getUserAuthInfo().getAuthenticationKey() != null) {

			if (DownloadQueueManager.getInitializedInstance() != null &&
					DownloadQueueManager.getInitializedInstance().getQueueSize() != 0) {

				CDLog.getLogger().log(Level.FINE, "Download service already has an active queue, not attempting restart. " +
						"DL Queue size: " + DownloadQueueManager.getInitializedInstance().getQueueSize());
			} else {
				CDLog.getLogger().log(Level.INFO, "Sending restart action to the download service to check for active downloads...");

				this._view.restartDownloadService();
			}
		}
	}

	/**
	 * Adds closing and login-button control to the home-loader view.
	 */
	public interface ILoginDialog extends IBaseHomeLoaderView {
		boolean closeActivity();

		void updateLoginButtonText(String newText);

		void changeLoginButtonState(boolean enableState);
	}
}
