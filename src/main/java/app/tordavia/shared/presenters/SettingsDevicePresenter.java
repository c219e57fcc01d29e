/*
 * Backs the device settings screen, showing the account identity and removing this device's
 * registration. On create it fills in either the email or the user name from the stored auth info.
 * Unregistering goes through a confirmation unless it is skipped, then either calls the web
 * service or, with no auth key, goes straight to local cleanup. A successful response, and a
 * DeviceNotFound error with fault type "None", both lead to the same cleanup, which ends by
 * relaunching the app.
 */
package app.tordavia.shared.presenters;

import android.content.Intent;
import android.os.Bundle;

import app.tordavia.shared.GuidanceRatingValidator;
import app.tordavia.shared.broadcast.models.BaseBroadcastEnums;
import app.tordavia.shared.interfaces.IView;
import app.tordavia.shared.service.DownloaderService;

import com.cd.sdk.lib.models.exceptions.TordaViaException;

import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.models.UserDeviceAuthInfo;
import sdk.tordavia.productstore.ProductStoreClient;
import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.message.UnregisterDevice;
import sdk.tordavia.webservice.util.Fault;
import sdk.tordavia.webservice.util.WebServiceException;

public class SettingsDevicePresenter extends BaseTrackingPresenter<SettingsDevicePresenter.ISettingsDeviceView> {

    public String LOG_TAG = SettingsDevicePresenter.class.getSimpleName();
    private ProductStoreClient _productStoreClient;

    public SettingsDevicePresenter(ISettingsDeviceView view) {
        super(view);
        _productStoreClient = new ProductStoreClient(_view.getContext());
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        try {
            UserDeviceAuthInfo userDeviceAuthInfo = UserDeviceAuthInfo.getInstance(_view.getContext());
            // The email is shown only when the app setting enables it and an email is stored.
            // Every other case falls back to the user name, including when the flag is on but the
            // email is null.
            if (_view.getApplicationSettings().getDisplayEmailOnSettingsPage() && userDeviceAuthInfo.getEmail() != null)
                _view.setEmail(userDeviceAuthInfo.getEmail());
            else
                _view.setUserName(userDeviceAuthInfo.getUserName());

        } catch (TordaViaException e) {
            // If the auth info cannot be read, the error is logged and neither field is set, but
            // the screen still opens.
            CDLog.getLogger().log(Level.SEVERE, "Unable to get the user device authentication info to set username" +
                    " or email. =", e);
        }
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
    }

    @Override
    public BaseBroadcastEnums.EnumTrackingViewCategory getViewCategoryEnum() {
        // Tracking reports this screen as device settings navigation with no extra arguments.
        return BaseBroadcastEnums.EnumTrackingViewCategory.DEVICESETTINGS;
    }

    @Override
    public BaseBroadcastEnums.EnumTrackingAction getActionEnum() {
        return BaseBroadcastEnums.EnumTrackingAction.NAVIGATE;
    }

    @Override
    public Bundle getTrackingArgs() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * With false, only the confirmation is shown and nothing is changed. With true, the unregister
     * itself runs.
     */
    public void unregisterDevice(boolean skipConfirmation) {
        if (!skipConfirmation) {
            _view.showUnregisterDeviceConfirmation();
        } else {
            String authkey = _view.getApplicationSettings().getUserAuthInfo().getAuthenticationKey();

            // A null or empty auth key skips the network call and goes straight to local cleanup.
            if (authkey != null && !authkey.isEmpty())
                unregisterDevice();
            else
                onDeviceUnregistered();
        }
    }

    private void unregisterDevice() {
        _view.showProcessing(true);

        UnregisterDevice.Request request = UnregisterDevice.createEmptyRequest();
        // The request carries only the device id taken from the stored auth info.
        request.DeviceId = _view.getApplicationSettings().getUserAuthInfo().getDeviceId();

        PresenterJsonClientDelegate<UnregisterDevice.Response> delegate =
                new PresenterJsonClientDelegate<UnregisterDevice.Response>(_view) {


                    @Override
                    protected void handleSuccessfulResponse(UnregisterDevice.Response response) {
                        // The base delegate handles the response first, then the local cleanup
                        // runs.
                        super.handleSuccessfulResponse(response);
                        onDeviceUnregistered();
                    }

                    @Override
                    public void OnRequestError(WebServiceException error) {
                        super.OnRequestError(error);
                        // After base error handling, an error is still treated as a completed
                        // unregister when its fault type equals "None" (ignoring case) and its
                        // error type is DeviceNotFound. Any other error, or a null field, leaves
                        // the stored auth info in place.
                        if(error != null
                                && error.faultType != null
                                && error.faultType.equalsIgnoreCase("None")
                                && error.errorType != null
                                && error.errorType.equals(Fault.ErrorTypeEnum.DeviceNotFound)){
                            onDeviceUnregistered();
                        }
                    }
                };

        CDWebServiceClient.getInstance(_view.getContext()).UnregisterDevice(request, delegate);
    }

    /**
     * Clears the stored auth info first, then interrupts downloads, then drops the guidance rating
     * caches, and has the app start again. This runs both after a server unregister and when there
     * was no auth key at all.
     */
    private void onDeviceUnregistered() {
        _view.getApplicationSettings().getUserAuthInfo().clear();
        suspendDownloads();

        GuidanceRatingValidator.clearGuidanceRatingValidationCaches();
        _view.relaunchApplication();
    }

    private void suspendDownloads() {
        DownloaderService.sendInterruptRequest(_view.getContext(), true);
    }

    /**
     * The view contract adds these callbacks to IView. The presenter also relies on the inherited
     * getContext and getApplicationSettings.
     */
    public interface ISettingsDeviceView extends IView {
        void setEmail(String email);

        void setUserName(String userName);

        void showUnregisterDeviceConfirmation();

        void relaunchApplication();
    }

}
