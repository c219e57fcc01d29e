/*
 * Logs whether the create-interaction request sent by DownloadCompletionListener succeeded or
 * failed; it takes no other action and keeps no reference to the listener it is given.
 */
package sdk.tordavia.webservice;

import android.content.Context;

import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;
import sdk.tordavia.webservice.json.JsonClientDelegate;
import sdk.tordavia.webservice.message.WebServicesResponseBase;
import sdk.tordavia.webservice.util.WebServiceException;

final class CreateInteractionCallback extends JsonClientDelegate {
	CreateInteractionCallback(DownloadCompletionListener listener, Context context) {
		super(context);
	}

	@Override
	public final void OnRequestSuccessful(WebServicesResponseBase response) {
		SdkLog.getLogger().log(Level.FINE, "Create interaction successful");
	}

	@Override
	public final void OnRequestError(WebServiceException webServiceException) {
		// The exception is logged along with its stack trace.
		SdkLog.getLogger().log(Level.SEVERE, "Create interaction errored", webServiceException);
	}

}
