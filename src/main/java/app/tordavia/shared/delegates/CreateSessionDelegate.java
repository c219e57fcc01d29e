/*
 * Every method here is an empty no-op callback taking a success flag, an error string id or a
 * fault reason, so a subclass overrides only the events it wants to handle.
 */
package app.tordavia.shared.delegates;

import com.cd.sdk.lib.models.enums.Enums;

public class CreateSessionDelegate {

    public void setupViews(boolean isDeviceRegistered) {
    }

    public void onDeviceRegistered(boolean successful) {
    }

    public void onSessionCreated(boolean successful) {
    }

    public void onFinish() {
    }

    public void onValidationFailed(int errorString) {
    }

    public void onErrorOcurred(Enums.CreateSessionCoreFaultCodes reason) {
    }

    public void onCancel() {
    }
}
