/*
 * Handles the answer to the device-application codes request sent by
 * CDWebServiceClientSimple.getApplicationSetting. On success it passes the response to the base
 * delegate, looks up this app's package info to log its version name, logs the code count and the
 * full response, and builds a DeviceVersionUpgradeCode for each returned code. Errors go straight
 * to the base delegate.
 */
package sdk.tordavia.webservice;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;
import sdk.tordavia.webservice.json.JsonClientDelegate;
import sdk.tordavia.webservice.message.RetrieveCodesMetadata;
import sdk.tordavia.webservice.message.WebServicesResponseBase;
import sdk.tordavia.webservice.models.Code;
import sdk.tordavia.webservice.util.WebServiceException;

final class CodesMetadataCallback extends JsonClientDelegate {
	private CDWebServiceClientSimple simpleClient;

	CodesMetadataCallback(CDWebServiceClientSimple simpleClient, Context context) {
		super(context);
		this.simpleClient = simpleClient;
	}

	@Override
	public final void OnRequestSuccessful(WebServicesResponseBase response) {
		// The cast relies on this delegate being attached to a RetrieveCodesMetadata call, as
		// getApplicationSetting does.
		RetrieveCodesMetadata.Response codesMetadataResponse = (RetrieveCodesMetadata.Response)response;
		super.OnRequestSuccessful(response);
		
		PackageInfo pInfo = null;
		try {
			pInfo = this.simpleClient.context.getPackageManager().getPackageInfo(this.simpleClient.context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException ex) {
			SdkLog.getLogger().log(Level.FINE, "Error retrieving package info", ex);
		}
		
		SdkLog.getLogger().log(Level.INFO, "getting Device Application Settings: " + pInfo.versionName);
		// A null response or null code list skips the loop, so nothing beyond the logging happens.
		if (codesMetadataResponse != null && (codesMetadataResponse.Codes != null)) {
			SdkLog.getLogger().log(Level.SEVERE, "response for the settings code web service" + codesMetadataResponse.Codes.size());
			SdkLog.getLogger().log(Level.FINEST, codesMetadataResponse.toString());
			
			for (Code code : codesMetadataResponse.Codes) {
				// Each DeviceVersionUpgradeCode is built and not kept, so any effect comes from
				// its constructor.
				code.new DeviceVersionUpgradeCode(code);
			}
		}
	}

	@Override
	public final void OnRequestError(WebServiceException webServiceException) {
		super.OnRequestError(webServiceException);
	}

}
