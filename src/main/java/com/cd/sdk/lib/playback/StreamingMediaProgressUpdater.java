/*
 * Sends content progress updates for one product and viewing session to the web service. The
 * product, pricing plan and view reference are fixed at construction and copied into every
 * request. The three public methods differ only in the completion flags and progress they set: a
 * periodic update, playback stopped (StreamingComplete), and viewing finished (ViewingComplete).
 * Each request goes through a single send method that logs the outcome of the call.
 */
package com.cd.sdk.lib.playback;

import android.content.Context;

import com.cd.sdk.lib.interfaces.playback.IMediaProgressUpdater;

import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;
import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.json.JsonClientDelegate;
import sdk.tordavia.webservice.message.UpdateContentProgress;

public class StreamingMediaProgressUpdater implements IMediaProgressUpdater {
    private static final String LOG_TAG = StreamingMediaProgressUpdater.class.getSimpleName();

    private Context context;
    private JsonClientDelegate<UpdateContentProgress.Response> updateDelegate;
    private Integer productId;
    private String productExternalReference;
    private String productExternalReferenceType;
    private Integer pricingPlanId;
    private String viewContentReference;

    /**
     * Any of the identifiers may be null; they are copied into requests as they are, without
     * checks.
     */
    public StreamingMediaProgressUpdater(Context context, JsonClientDelegate<UpdateContentProgress.Response> updateDelegate, Integer productId, String productExternalReference, String productExternalReferenceType, Integer pricingPlanId, String viewContentReference) {
        this.context = context;
        this.updateDelegate = updateDelegate;
        this.productId = productId;
        this.productExternalReference = productExternalReference;
        this.productExternalReferenceType = productExternalReferenceType;
        this.pricingPlanId = pricingPlanId;
        this.viewContentReference = viewContentReference;
    }

    /**
     * Sends a content progress update for the current playback position.
     * @param progressSeconds Current playback position in seconds.
     */
    @Override
    public void updateContentProgress(Integer progressSeconds) {
        UpdateContentProgress.Request request = UpdateContentProgress.createEmptyRequest();
        request.ProductId = this.productId;
        request.ProductExternalReference = this.productExternalReference;
        request.ProductExternalReferenceType = this.productExternalReferenceType;
        request.PricingPlanId = this.pricingPlanId;
        // Both completion flags are false, so this request only records position.
        request.StreamingComplete = false;
        request.ViewingComplete = false;
        request.ProgressSeconds = progressSeconds;
        request.ViewContentReference = this.viewContentReference;
        // Every request built here sets handleSessionExpired to false.
        request.handleSessionExpired = false;

        sendProgressUpdate(request);
    }

    /**
     * Sends a content progress update marking streaming as complete.
     */
    @Override
    public void contentStopped(Integer progressSeconds) {
        UpdateContentProgress.Request request = UpdateContentProgress.createEmptyRequest();
        request.ProductId = this.productId;
        request.ProductExternalReference = this.productExternalReference;
        request.ProductExternalReferenceType = this.productExternalReferenceType;
        request.PricingPlanId = this.pricingPlanId;
        // Streaming is marked complete, but viewing is not, and the stop position is still sent.
        request.StreamingComplete = true;
        request.ViewingComplete = false;
        request.ProgressSeconds = progressSeconds;
        request.ViewContentReference = this.viewContentReference;
        request.handleSessionExpired = false;

        sendProgressUpdate(request);
    }

    /**
     * Sends a content progress update marking viewing as complete.
     */
    @Override
    public void contentViewingComplete() {
        UpdateContentProgress.Request request = UpdateContentProgress.createEmptyRequest();
        request.ProductId = this.productId;
        request.ProductExternalReference = this.productExternalReference;
        request.ProductExternalReferenceType = this.productExternalReferenceType;
        request.PricingPlanId = this.pricingPlanId;
        // StreamingComplete and ProgressSeconds are not set here, so they keep the values that
        // createEmptyRequest gives them.
        request.ViewingComplete = true;
        request.ViewContentReference = this.viewContentReference;
        request.handleSessionExpired = false;

        sendProgressUpdate(request);
    }

    private void sendProgressUpdate(UpdateContentProgress.Request request) {
        try {
            // The response goes to updateDelegate. The success line below is logged as soon as
            // this call returns without throwing.
            CDWebServiceClient.getInstance(context).UpdateContentProgress(request, updateDelegate);
            SdkLog.getLogger().log(Level.FINE, "Updated subscriber content progress for product: " + request.ProductId + " plan: " + request.PricingPlanId + " progress seconds: " + request.ProgressSeconds + " contentRef: " + request.ViewContentReference);
        } catch (Exception e) {
            SdkLog.getLogger().log(Level.SEVERE, "Failed to update subscriber content progress for product: " + request.ProductId + " plan: " + request.PricingPlanId + " error: ", e);
        }
    }
}
