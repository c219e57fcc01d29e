/*
 * Holds the shared steps of a presenter for an IProductDetailsBaseView. Lifecycle and entitlement
 * methods are empty hooks for subclasses. Two helpers build a request and send it off
 * asynchronously: the license request goes through the DRM agent and the content-URL request
 * through the web-service client, and the caller's delegate receives the result.
 * handleContentAccessViolationError turns a content-access fault into an InvalidContentError shown
 * on the view. It tells the caller whether the fault was handled, so unmatched faults can fall
 * through to other handling.
 */
package app.tordavia.shared.presenters;

import android.content.Intent;
import android.os.Bundle;

import app.tordavia.shared.interfaces.IProductDetailsBaseView;

import com.cd.sdk.lib.obmelia.drm.CDDrmAgent;
import com.cd.sdk.lib.interfaces.drm.ICDDrmAgentInitDependencyContainer;
import com.cd.sdk.lib.models.EnvironmentSettings;
import com.cd.sdk.lib.models.requests.AcquireLicenseRequest;
import com.cd.sdk.lib.models.responses.AcquireLicenseResponse;

import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.delegates.DRMDownloadClientDelegate;
import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.json.JsonClientDelegate;
import sdk.tordavia.webservice.message.ViewContent;
import sdk.tordavia.webservice.models.PurchasedProductPolicy;
import sdk.tordavia.webservice.util.Enumerations;
import sdk.tordavia.webservice.util.Fault;
import sdk.tordavia.webservice.util.WebServiceException;

public class ProductDetailsBasePresenter<T extends IProductDetailsBaseView> extends BasePresenter<T> {
    public static String LOG_TAG = ProductDetailsBasePresenter.class.getSimpleName();

    public ProductDetailsBasePresenter(T view) {
        super(view);
    }

    public void onCreate(Bundle saveInstance) {}
    public void onSaveInstanceState(Bundle saveInstance) {}
    public void onPause() {}
    public void onResume() {}

    protected void updateEntitlementPolicies(List<PurchasedProductPolicy> policies) {}

    /**
     * The services domain comes from the environment settings, and the DRM agent from the
     * application context. That context must implement ICDDrmAgentInitDependencyContainer, or the
     * cast throws ClassCastException. The call returns at once and the outcome arrives through
     * delegate.
     */
    protected void acquireLicense(final String contentUrl, final String authToken, final int progressSeconds, final DRMDownloadClientDelegate<AcquireLicenseResponse> delegate) {
        AcquireLicenseRequest request = new AcquireLicenseRequest();
        request.contentURL = contentUrl;
        request.authToken = authToken;
        EnvironmentSettings envSettings = EnvironmentSettings.getInstance(_view.getContext());
        request.ServicesDomain = envSettings.getServicesDomain();

        ICDDrmAgentInitDependencyContainer agentInitOptions = (ICDDrmAgentInitDependencyContainer)_view.getContext().getApplicationContext();
        CDDrmAgent drmAgent = CDDrmAgent.getInstance(agentInitOptions);
        drmAgent.acquireLicenseAsync(request, delegate);
    }

    /**
     * Fills an empty ViewContent request with the product, pricing plan, delivery capability and
     * type, then sends it through the shared web-service client. The delegate receives the
     * ViewContent.Response or the error.
     */
    protected void retrieveContentURL(Integer productId, Integer pricingPlanId, Integer deliveryCapability, Enumerations.ViewContentTypeEnum type, JsonClientDelegate<ViewContent.Response> delegate){
        ViewContent.Request request = ViewContent.createEmptyRequest();
        request.ProductId = productId;
        request.PricingPlanId = pricingPlanId;
        request.DeliveryCapability = deliveryCapability;
        request.setType(type);

        CDWebServiceClient.getInstance(_view.getContext()).ViewContent(request, delegate);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    public void onDestroy() {}

    /**
     * Returns true only when it has shown an error; the warning is logged on every call. A null
     * faultCode, a fault code matched by no branch, or ContentNotAvailable with an unlisted
     * subcode each return false with nothing shown. Example: a faultCode equal to
     * ConcurrencyLimitExceeded's value shows StreamLimitExceeded and returns true.
     */
    protected boolean handleContentAccessViolationError(WebServiceException ex) {
        CDLog.getLogger().log(Level.WARNING, "ViewProductContent failed: ", ex);
        if (ex.faultCode != null) {
            if (ex.faultCode == Fault.ErrorTypeEnum.ContentNotAvailable.getValue()) {
                // ContentNotAvailable without a subcode is shown plainly, and the two segmentation
                // subcodes get SegmentationExcluded. Each remaining listed subcode is logged and
                // then also shown as ContentNotAvailable. Subcodes are matched both by equals and
                // by comparing getValue(), so a different instance carrying the same value also
                // matches.
                if (ex.subcodeType == null) {
                    _view.showInvalidContentError(InvalidContentError.ContentNotAvailable);
                    return true;
                } else if (ex.subcodeType.equals(Fault.SubCodeTypeEnum.ContentNotAvailableSegmentationExcludedChannel) ||
                        ex.subcodeType.equals(Fault.SubCodeTypeEnum.ContentNotAvailableSegmentationExcludedPricingPlan) ||
                        ex.subcodeType.getValue() == Fault.SubCodeTypeEnum.ContentNotAvailableSegmentationExcludedChannel.getValue() ||
                        ex.subcodeType.getValue() == Fault.SubCodeTypeEnum.ContentNotAvailableSegmentationExcludedPricingPlan.getValue()) {
                    _view.showInvalidContentError(InvalidContentError.SegmentationExcluded);
                    return true;
                } else if (ex.subcodeType.equals(Fault.SubCodeTypeEnum.ContentNotAvailableMediaNotFound) ||
                        ex.subcodeType.getValue() == Fault.SubCodeTypeEnum.ContentNotAvailableMediaNotFound.getValue()) {
                    CDLog.getLogger().log(Level.FINE, "Error: ContentNotAvailableMediaNotFound");
                    _view.showInvalidContentError(InvalidContentError.ContentNotAvailable);
                    return true;
                } else if (ex.subcodeType.equals(Fault.SubCodeTypeEnum.ContentNotAvailableNotEntitled) ||
                        ex.subcodeType.getValue() == Fault.SubCodeTypeEnum.ContentNotAvailableNotEntitled.getValue()) {
                    CDLog.getLogger().log(Level.FINE, "Error: ContentNotAvailableNotEntitled");
                    _view.showInvalidContentError(InvalidContentError.ContentNotAvailable);
                    return true;
                } else if (ex.subcodeType.equals(Fault.SubCodeTypeEnum.ContentNotAvailablePricingPlanNotFound) ||
                        ex.subcodeType.getValue() == Fault.SubCodeTypeEnum.ContentNotAvailablePricingPlanNotFound.getValue()) {
                    CDLog.getLogger().log(Level.FINE, "Error: ContentNotAvailablePricingPlanNotFound");
                    _view.showInvalidContentError(InvalidContentError.ContentNotAvailable);
                    return true;
                } else if (ex.subcodeType.equals(Fault.SubCodeTypeEnum.ContentNotAvailableProductNotFound) ||
                        ex.subcodeType.getValue() == Fault.SubCodeTypeEnum.ContentNotAvailableProductNotFound.getValue()) {
                    CDLog.getLogger().log(Level.FINE, "Error: ContentNotAvailableProductNotFound");
                    _view.showInvalidContentError(InvalidContentError.ContentNotAvailable);
                    return true;
                } else if (ex.subcodeType.equals(Fault.SubCodeTypeEnum.ContentNotAvailableSubscriberRequired) ||
                        ex.subcodeType.getValue() == Fault.SubCodeTypeEnum.ContentNotAvailableSubscriberRequired.getValue()) {
                    CDLog.getLogger().log(Level.FINE, "Error: ContentNotAvailableSubscriberRequired");
                    _view.showInvalidContentError(InvalidContentError.ContentNotAvailable);
                    return true;
                }
            } else if (ex.faultCode == Fault.ErrorTypeEnum.ContentTimeLimitExceeded.getValue()) {
                _view.showInvalidContentError(InvalidContentError.ContentAccessLimitExceeded);
                return true;
            } else if (ex.faultCode == Fault.ErrorTypeEnum.ViewProductContentNotInitialized.getValue() ||
                    ex.faultCode == Fault.ErrorTypeEnum.ConcurrencyLimitExceeded.getValue()) {
                _view.showInvalidContentError(InvalidContentError.StreamLimitExceeded);
                return true;
            } else if (ex.faultCode == Fault.ErrorTypeEnum.ContentAccessLimitExceeded.getValue()) {
                _view.showInvalidContentError(InvalidContentError.ContentAccessLimitExceeded);
                return true;
            }
        }
        return false;
    }

    /**
     * Error kinds the view can show. Within this class, handleContentAccessViolationError produces
     * only ContentAccessLimitExceeded, ContentNotAvailable, StreamLimitExceeded and
     * SegmentationExcluded.
     */
    public enum InvalidContentError {
        InvalidUrl,
        ContentAccessLimitExceeded,
        ContentNotAvailable,
        StreamLimitExceeded,
        FailedToAcquireStreamingLicense,
        FailedToAcquireDownloadLicense,
        SegmentationExcluded
    }

    public enum ProcessingStep {
        InitializingPlayback,
        InitializingDownload,
        DownloadAction,
        DownloadingCaptions,
        AcquiringLicense,
        JoiningUVDomain,
        ValidatingRating,
        Complete
    }
}
