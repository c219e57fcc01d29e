/*
 * Delegate for the metadata part of a merged call. A successful metadata response is stored on the
 * shared MergedResponseBase; a failure is recorded as a Fault on the shared base response. Either
 * way the shared CountDownLatch is counted down once, so a thread waiting for the merged result is
 * released on success and on error.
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

final class MergedMetadataCallback extends JsonClientDelegate {
    private MergedResponseBase mergedResponse;
    private CountDownLatch latch;
    private WebServicesResponseBase baseResponse;

    MergedMetadataCallback(CDWebServiceClient client, Context context, MergedResponseBase mergedResponse, CountDownLatch latch, WebServicesResponseBase baseResponse) {
        super(context);
        this.mergedResponse = mergedResponse;
        this.latch = latch;
        this.baseResponse = baseResponse;
    }

    @Override
    public final void OnRequestSuccessful(WebServicesResponseBase response) {
        // The cast requires the answer to be a MetadataResponseBase.
        this.mergedResponse.metaResponse = (MetadataResponseBase)response;

        this.latch.countDown();
    }

    @Override
    public final void OnRequestError(WebServiceException exception) {
        // The fault goes on the base response, which is where a waiter checks for failure after
        // the latch opens.
        this.baseResponse.Fault_2 = new Fault(exception);
        this.latch.countDown();
    }
}
