/*
 * Runs the deprecated content verification and licensing flow for playback.
 * requestContentWithMediaMetadata builds a ViewContent request, plus a media metadata request when
 * a positive media id is given outside preview mode. It sends them as one stacked web service
 * call, with a ContentInitStackedDelegate receiving the outcome. The static on… methods take the
 * helper explicitly and report results to the MediaInitializationDelegate. A non-empty license
 * token leads to acquireStreamingLicense, which calls the ILicenseAcquirer. flowResult collects
 * responses across steps, and the cancelled flag is checked at each stage.
 */
package com.cd.sdk.lib.playback;

import android.content.Context;

import com.cd.sdk.lib.playback.MediaInitializationDelegate.MediaInitializationStates;
import com.cd.sdk.lib.playback.MediaInitializationDelegate.MediaInitializationSteps;

import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.SdkLog;
import sdk.tordavia.common.interfaces.ILicenseAcquirer;
import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.message.RetrieveMediaMetadata;
import sdk.tordavia.webservice.message.StackedRequestBase;
import sdk.tordavia.webservice.message.ViewContent;
import sdk.tordavia.webservice.message.WebServicesResponseBase;
import sdk.tordavia.webservice.util.Enumerations;
import sdk.tordavia.webservice.util.Enumerations.ViewContentTypeEnum;
import sdk.tordavia.webservice.util.WebServiceException;

/**
 * Wrapper for content/license related methods. 
 * 
 *
 */

@Deprecated
public class ContentInfoAndLicenseHelper {


	/**
	 * Map keys within one stacked request; the two keys must differ, or the second request would
	 * replace the first.
	 */
	protected static final String VIEW_CONTENT_REQUEST_KEY = "viewContent";
	protected static final String MEDIA_METADATA_REQUEST_KEY = "mediaMetadataRequest";
	OnDemandEstContentRequestArgs requestArgs;
	private Context context;
	private ILicenseAcquirer licenseAcquirer;

	/**
	 * A null value defaults to CONTENT_ITEM on the first request. PREVIEW suppresses the media
	 * metadata request.
	 */
	public Enumerations.ViewContentTypeEnum mType;
	MediaInitializationFlowResult flowResult;	
	/**
	 * Set by cancelLicensingRequest and never cleared here, so once cancelled, every later step
	 * ends in onCancel.
	 */
	boolean cancelled;

	/**
	 * Handles the results of the stacked ViewContent and media metadata calls.
	 */
	static void onStackedCallsCompleted(ContentInfoAndLicenseHelper helper, WebServicesResponseBase viewContentBase,
			WebServicesResponseBase mediaMetadataBase, Integer viewContentCode, Integer mediaMetadataCode,
			MediaInitializationDelegate delegate, Enum overallState){

		// The responses are stored in flowResult before the cancel check, so onCancel still
		// receives whatever arrived.
		ViewContent.Response viewContentResponse = (ViewContent.Response) viewContentBase;
		helper.flowResult.setMedia((RetrieveMediaMetadata.Response) mediaMetadataBase);
		helper.flowResult.setViewContentResponse(viewContentResponse);

		// Cancellation is checked after the network round trip, so a cancel issued during the call
		// still stops the flow here.
		if(helper.cancelled){

			delegate.onCancel(helper.flowResult);

		}else if(viewContentResponse.ContentUrl != null){

			// Verification success is reported before licensing starts, so a delegate can see
			// success even if the license later fails.
			delegate.onContentVerificationSuccess(MediaInitializationSteps.CONTENT_VERIFICATION, MediaInitializationStates.SUCCESS, helper.flowResult);

			// A null or empty token means no license step; playback completes unprotected in the
			// branch below.
			if(viewContentResponse.LicenseRequestToken != null && !viewContentResponse.LicenseRequestToken.isEmpty()){

				SdkLog.getLogger().log(Level.FINE, "Acquiring license for " + viewContentResponse.ContentUrl);
				helper.acquireStreamingLicense(viewContentResponse.LicenseRequestToken, delegate);

			}else{

				// no license token, so the content is played unprotected
				SdkLog.getLogger().log(Level.FINE, "Starting unprotected playback for " + viewContentResponse.ContentUrl + "...");

				// SUCCESS and PARTIAL_SUCCESS pass through unchanged; any other state, including
				// IN_PROGRESS, is reported as FAILED.
				if(overallState.equals(MediaInitializationStates.SUCCESS)){
					delegate.onComplete(MediaInitializationSteps.CONTENT_VERIFICATION, MediaInitializationStates.SUCCESS, helper.flowResult);
				}else if(overallState.equals(MediaInitializationStates.PARTIAL_SUCCESS)){
					delegate.onComplete(MediaInitializationSteps.CONTENT_VERIFICATION, MediaInitializationStates.PARTIAL_SUCCESS, helper.flowResult);
				}else{
					delegate.onComplete(MediaInitializationSteps.CONTENT_VERIFICATION, MediaInitializationStates.FAILED, helper.flowResult);
				}
			}

		}else{

			SdkLog.getLogger().log(Level.SEVERE, "No contentUrl configured!");
			// Without a ContentUrl the flow stops here with the response's own exception, which
			// may be null.
			delegate.onContentVerificationFailed(MediaInitializationSteps.CONTENT_VERIFICATION, MediaInitializationStates.FAILED, viewContentResponse.getException());
		}
	}

	static void onViewContentFailed(ContentInfoAndLicenseHelper helper, WebServiceException exception, MediaInitializationDelegate delegate){

		delegate.onContentVerificationFailed(MediaInitializationSteps.CONTENT_VERIFICATION, MediaInitializationStates.FAILED, exception);
		SdkLog.getLogger().log(Level.SEVERE, "Failed MergedCategories. Error occurred: " + exception.toString());
	}

	static void onMediaMetadataFailed(ContentInfoAndLicenseHelper helper, WebServiceException exception, MediaInitializationDelegate delegate){

		// Uses the MEDIA_METADATA_REQUEST step. handleContentVerificationErrorDialogs only shows
		// dialogs for CONTENT_VERIFICATION and ACQUIRING_LICENSE, so no dialog results if a
		// subclass routes this failure there.
		delegate.onContentVerificationFailed(MediaInitializationSteps.MEDIA_METADATA_REQUEST, MediaInitializationStates.FAILED, exception);
		SdkLog.getLogger().log(Level.SEVERE, "Failed MediaMetadata. Error occurred: " + exception.toString());
	}

	/**
	 *  Constructor
	 *  @param theContext The current context
	 *  @param  args - OnDemandEstContentRequestArgs object
	 *  @param  licenseAcquirer - DRM Acquirer instance
	 */
	public ContentInfoAndLicenseHelper(Context theContext,OnDemandEstContentRequestArgs args,ILicenseAcquirer licenseAcquirer){

		CDLog.makeLogTag(ContentInfoAndLicenseHelper.class);
		flowResult = new MediaInitializationFlowResult();
		context = theContext;
		requestArgs = args;
		this.licenseAcquirer = licenseAcquirer;
		
	}
	

	@Deprecated
	public void requestContentWithMediaMetadata(MediaInitializationDelegate delegate){

		// When cancelled before starting, onCancel gets null and no request is sent.
		if(cancelled){

			delegate.onCancel(null);

		}else{

			// stack the ViewContent request and, if needed, the media metadata request
			StackedRequestBase stackRequest = new StackedRequestBase();

			if(mType==null){
				mType = ViewContentTypeEnum.CONTENT_ITEM;
			}
			
			ViewContentTypeEnum type = mType;
			Integer productIdArg = requestArgs.a;
			Integer pricingPlanIdArg = requestArgs.b;
			Integer deliveryCapabilityArg = requestArgs.c;
			String externalReferenceTypeArg = requestArgs.d;
			String externalReferenceArg = requestArgs.e;
			Integer mediaIdArg = requestArgs.f;
			String viewContentReferenceToCloseArg = requestArgs.g;
			

			// use EITHER the ExternalReference type + reference OR the ProductId
			ViewContent.Request viewContentRequest;
			viewContentRequest = ViewContent.createEmptyRequest();

			// An external reference wins: when both type and reference are non-blank, ProductId is
			// not sent, even if positive. For example, type "SKU" with reference " " is blank, so
			// a positive ProductId is used instead. If neither applies, no product identifier is
			// set.
			if ( (externalReferenceTypeArg != null) && (externalReferenceTypeArg.trim().length() > 0) &&
					(externalReferenceArg != null) && (externalReferenceArg.trim().length() > 0))
			{
				viewContentRequest.ProductExternalReferenceType = externalReferenceTypeArg;
				viewContentRequest.ProductExternalReference = externalReferenceArg;
			}
			else if ((productIdArg != null) && (productIdArg >  0)){

				viewContentRequest.ProductId = productIdArg;
			}

			// Null or non-positive ids are left off the request. For delivery capability, only
			// null and -1 are left off, so 0 is sent.
			if ((pricingPlanIdArg != null) && (pricingPlanIdArg > 0)) {

				viewContentRequest.PricingPlanId = pricingPlanIdArg;
			}

			if ((deliveryCapabilityArg != null) && (deliveryCapabilityArg != -1)) {

				viewContentRequest.DeliveryCapability = deliveryCapabilityArg;
			}

			if ((mediaIdArg != null) && (mediaIdArg > 0)) {
				viewContentRequest.MediaId = mediaIdArg;
			}

			// Copied as is, including null.
			viewContentRequest.ViewContentReferenceToClose = viewContentReferenceToCloseArg;
			viewContentRequest.setType(type);

			stackRequest.bundledRequests.put(VIEW_CONTENT_REQUEST_KEY, viewContentRequest);

			// add the media metadata request if needed
			// MediaId > 0 and play mode is not preview
			if (mediaIdArg != null && mediaIdArg > 0 && mType != ViewContentTypeEnum.PREVIEW) {

				Integer firstResultId = mediaIdArg;

				RetrieveMediaMetadata.Request mediaInfoRequest;
				mediaInfoRequest = RetrieveMediaMetadata.createEmptyRequest();

				mediaInfoRequest.Id = firstResultId;

				stackRequest.bundledRequests.put(MEDIA_METADATA_REQUEST_KEY, mediaInfoRequest);
			}

			ContentInitStackedDelegate stackDelegate = new ContentInitStackedDelegate(this, context,delegate);

			// Progress is reported before the stacked call is run.
			delegate.onContentVerificationInProgress(MediaInitializationSteps.CONTENT_VERIFICATION, MediaInitializationStates.IN_PROGRESS);

			CDWebServiceClient.getInstance(context).RunStackedCalls(stackRequest, stackDelegate);
		}		
	}

	@Deprecated
	protected void acquireStreamingLicense(String requestToken,MediaInitializationDelegate delegate){

		if(cancelled){
			delegate.onCancel(null);
		}else{

			AcquireLicenseDelegate acquireDelegate = new AcquireLicenseDelegate(this,null,delegate);

			delegate.onAcquireLicenseInProgress(MediaInitializationSteps.ACQUIRING_LICENSE, MediaInitializationStates.IN_PROGRESS);

			// flowResult is the object onStackedCallsCompleted filled with the ViewContent
			// response before calling this method. The second delegate argument above is passed as
			// null.
			licenseAcquirer.acquireLicense(flowResult.getContentUrl(), requestToken, acquireDelegate);
			
		}
	}
	
	

	/**
	 * Only sets a flag. Requests already running finish, and the next check of the flag turns
	 * their outcome into onCancel.
	 */
	@Deprecated
	public void cancelLicensingRequest(){
		// set the cancelled flag so we can cancel at any time if the caller decides to move on
		cancelled = true;			
	}

	

}//END ContentInfoAndLicenseHelper
