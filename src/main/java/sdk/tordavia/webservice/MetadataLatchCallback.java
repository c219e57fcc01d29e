/*
 * Delegate for the metadata half of a latched merged request. On success the metadata response is
 * stored into the shared MergedResponseBase; on error a Fault built from the exception is set on
 * the shared base response. The shared CountDownLatch is counted down in both cases, so a waiting
 * thread is released whatever the outcome.
 */
package sdk.tordavia.webservice;

import android.content.Context;

import java.util.concurrent.CountDownLatch;

import sdk.tordavia.webservice.json.JsonClientDelegate;
import sdk.tordavia.webservice.message.MergedResponseBase;
import sdk.tordavia.webservice.message.MetadataResponseBase;
import sdk.tordavia.webservice.message.WebServicesResponseBase;
import sdk.tordavia.webservice.util.Fault;
import sdk.tordavia.webservice.util.WebServiceException;

final class MetadataLatchCallback extends JsonClientDelegate {
    private MergedResponseBase mergedResponse;
    private CountDownLatch latch;
    private WebServicesResponseBase baseResponse;

    MetadataLatchCallback(CDWebServiceClient client, Context context, MergedResponseBase mergedResponse, CountDownLatch latch, WebServicesResponseBase baseResponse) {
        super(context);
        this.mergedResponse = mergedResponse;
        this.latch = latch;
        this.baseResponse = baseResponse;
    }

    @Override
    public final void OnRequestSuccessful(WebServicesResponseBase response) {
        // The cast requires the answer to be a MetadataResponseBase.
        this.mergedResponse.metaResponse = (MetadataResponseBase)response;

        // Counted down only after the response is stored, so a waiter released by the latch sees
        // it.
        this.latch.countDown();
    }

    @Override
    public final void OnRequestError(WebServiceException exception) {
        this.baseResponse.Fault_2 = new Fault(exception);
        this.latch.countDown();
    }
}
