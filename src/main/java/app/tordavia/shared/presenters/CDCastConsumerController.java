/*
 * Reports how far playback got to the web service through UpdateContentProgress, always marking
 * streaming as complete. The request goes out only when a product, a pricing plan and non-zero
 * progress are given, and the outcome is only logged, never returned to the caller.
 */
package app.tordavia.shared.presenters;

import android.content.Context;

import app.tordavia.shared.interfaces.ICastConsumerController;

import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.CommonUtils;
import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.json.JsonClientDelegate;
import sdk.tordavia.webservice.message.UpdateContentProgress;
import sdk.tordavia.webservice.util.WebServiceException;

public class CDCastConsumerController implements ICastConsumerController {

	private static final String LOG_TAG = CDLog.makeLogTag(CDCastConsumerController.class);
	private Context mContext;
	

	public CDCastConsumerController(Context context) {
		mContext = context;
	}

    @Override
    public void updateContentProgress(Integer productId, Integer pricingPlanId,	Integer progressSeconds, String viewContentReference, String sessionId) {
        // Nothing is sent when the product or pricing plan is missing or when progress is zero.
        if (productId != null && pricingPlanId != null && progressSeconds != 0) {
            UpdateContentProgress.Request request = UpdateContentProgress.createEmptyRequest();
            request.ProductId = productId;
            request.PricingPlanId = pricingPlanId;
            request.ProgressSeconds = progressSeconds;

            // A null or empty view content reference is left off the request instead of being
            // sent.
            if (!CommonUtils.isNullOrEmpty(viewContentReference))
                request.ViewContentReference = viewContentReference;

            request.SessionId = sessionId;
            request.StreamingComplete = true;

            // Each handler calls its base version first and then only logs.
            JsonClientDelegate<UpdateContentProgress.Response> updateContentProgressDelegate = new JsonClientDelegate<UpdateContentProgress.Response>(mContext) {
                @Override
                public void OnRequestSuccessful(UpdateContentProgress.Response response) {
                    super.OnRequestSuccessful(response);

                    CDLog.getLogger().log(Level.FINE, "Successfully updated content progress");
                }

                @Override
                public void OnRequestError(WebServiceException exception) {
                    super.OnRequestError(exception);

                    // Logs the exception's original cause rather than the wrapping
                    // WebServiceException.
                    CDLog.getLogger().log(Level.SEVERE, "Error updating content progress", exception.getOriginalException());
                }
            };

            CDWebServiceClient.getInstance(mContext).UpdateContentProgress(request, updateContentProgressDelegate);
        }
    }
}
