/*
 * Runs the steps needed before playback, in order and on the calling thread: a view-content
 * request, a DRM license fetch when the response carries a license token, a media metadata fetch,
 * and then sideloaded caption loading. Each step reports to the delegate through onStep or
 * onFailureStep with the string constants below, and all steps share one
 * MediaInitializationFlowResult. From the license step on, each step first polls the delegate's
 * shouldStop. A stop marks the result cancelled and reports the stream as stopped so the service
 * can close it. The flow ends through the delegate's finishFlow, called either by the caption step
 * or by start once the result is cancelled.
 */
package com.cd.sdk.lib.playback;

import android.content.Context;

import com.cd.sdk.lib.interfaces.playback.IMediaProgressUpdater;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.playback.SideloadedCaption;
import com.cd.sdk.lib.models.requests.PlayMediaRequest;
import com.cd.sdk.lib.models.responses.AcquireLicenseResponse;
import com.cd.sdk.lib.playback.delegates.MediaInitializationFlowServiceDelegate;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;
import sdk.tordavia.common.interfaces.ILicenseAcquirer;
import sdk.tordavia.common.utilities.FileStorageProvider;
import sdk.tordavia.common.utilities.StorageHelper;
import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.message.RetrieveMediaMetadata;
import sdk.tordavia.webservice.message.ViewContent;
import sdk.tordavia.webservice.util.Enumerations;
import sdk.tordavia.webservice.util.WebServiceException;

public class MediaInitializationFlow {

    public static final String VIEWCONTENTSTART = "VIEWCONTENTSTART";
    public static final String VIEWCONTENTCOMPLETE = "VIEWCONTENTCOMPLETE";
    public static final String VIEWCONTENTFAILED = "VIEWCONTENTFAILED";
    public static final String ACQUIRELICENSESTART = "ACQUIRELICENSESTART";
    public static final String ACQUIRELICENSECOMPLETE = "ACQUIRELICENSECOMPLETE";
    public static final String ACQUIRELICENSEFAILED = "ACQUIRELICENSEFAILED";
    public static final String MEDIAMETADATASTART = "MEDIAMETADATASTART";
    public static final String MEDIAMETADATACOMPLETE = "MEDIAMETADATACOMPLETE";
    public static final String MEDIAMETADATAFAILED = "MEDIAMETADATAFAILED";
    public static final String RETRIEVESIDELOADEDCAPTIONSSTART = "RETRIEVESIDELOADEDCAPTIONSSTART";
    public static final String RETRIEVESIDELOADEDCAPTIONSCOMPLETE = "RETRIEVESIDELOADEDCAPTIONSCOMPLETE";
    public static final String RETRIEVESIDELOADEDCAPTIONSFAILED = "RETRIEVESIDELOADEDCAPTIONSFAILED";

    /**
     * Filled in by the constructor from the request: a streaming preview takes priority over
     * streaming playback. A request that is neither leaves it null.
     */
    public Enumerations.ViewContentTypeEnum mType;

    protected Context mContext;
    protected PlayMediaRequest mPlayMediaRequest;
    protected ILicenseAcquirer mLicenseAcquirer;
    /**
     * Folder that caption copies go into. Its contents are deleted every time a flow is
     * constructed.
     */
    protected String mCaptionDirectory;
    /**
     * Gets every step event and the stop polls, and is the only way the flow's outcome reaches
     * callers.
     */
    protected MediaInitializationFlowServiceDelegate mListener;
    // Store the final result in this variable
    protected MediaInitializationFlowResult mResult;

    /**
     * Passed to the metadata to choose which sideloaded captions are loaded.
     */
    protected String mCaptionName;

    public MediaInitializationFlow(Context context, PlayMediaRequest playMediaRequest,
                                   ILicenseAcquirer licenseAcquirer,
                                   MediaInitializationFlowServiceDelegate listener, String captionName) {
        final String TAG = MediaInitializationFlow.class.getSimpleName();

        mResult = new MediaInitializationFlowResult();

        mContext = context;
        mPlayMediaRequest = playMediaRequest;
        mLicenseAcquirer = licenseAcquirer;

        if(mType == null) {
            if(mPlayMediaRequest.isStreamingPreview()) {
                SdkLog.getLogger().log(Level.FINE, "This is a preview");
                mType = Enumerations.ViewContentTypeEnum.PREVIEW;
            } else if(mPlayMediaRequest.isStreamingPlayback()) {
                SdkLog.getLogger().log(Level.FINE, "This is a content_item");
                mType = Enumerations.ViewContentTypeEnum.CONTENT_ITEM;
            }
        }
        mListener = listener;
        mCaptionName = captionName;

        //Initialize the caption directory
        StringBuilder captionSb = new StringBuilder();

        // The caption folder is this root, then ccStoragePath, then "temp/". For example, a root
        // of "/videos/" and a ccStoragePath of "cc/" give "/videos/cc/temp/". No separators are
        // added, so each part must end with its own slash.
        final String LocalVideoRootPathdir = StorageHelper.getLocalVideoDownloadFolder(mContext, mPlayMediaRequest.storagePath, mPlayMediaRequest.canDownloadToExternalStorage);

        captionSb.append(LocalVideoRootPathdir);
        captionSb.append(mPlayMediaRequest.ccStoragePath);
        captionSb.append("temp/");

        final String tempCopyCaptionFolder = captionSb.toString();
        SdkLog.getLogger().log(Level.FINE, "Calculated temp caption folder: " + tempCopyCaptionFolder);
        // The folder is emptied up front so captions copied by an earlier flow do not mix with
        // this one's.
        FileStorageProvider.DeleteDirectoryContents(tempCopyCaptionFolder);

        mCaptionDirectory = tempCopyCaptionFolder;
    }
    public void start() {
        viewContent();
        // Each later step is skipped once any step has set the cancelled flag. The flag is never
        // cleared.
        if(!mResult.getWasCancelled()) {
            // Only a null or empty token skips the license step. The content is then treated as
            // unencrypted and goes straight to metadata.
            if (mResult.getViewContentResponse().LicenseRequestToken != null && !mResult.getViewContentResponse().LicenseRequestToken.isEmpty()) {
                acquireLicense();
            } else {
                SdkLog.getLogger().log(Level.FINE, "Content is unencrypted");
            }
        }

        if(!mResult.getWasCancelled()) {
            retrieveMediaMetadata();
        }

        if(!mResult.getWasCancelled()) {
            retrieveCaptions();
        }
        //Check first if the should stop is true and if so finish the flow.
        shouldStopAndCloseStream("Cancelling at end of LicenseFlow");
        // finishFlow is only called here on cancellation. On success, the caption step is
        // responsible for finishing.
        if(mResult.getWasCancelled()) {
            SdkLog.getLogger().log(Level.FINE, "Finishing flow");
            mListener.finishFlow(mResult);
        }
    }

    /**
     * Polls the delegate and turns a stop into the sticky cancelled flag on the result. The reason
     * is only logged when stopping.
     */
    protected boolean shouldStop(String reason) {
        boolean shouldStop = mListener.shouldStop();
        if(shouldStop) {
            SdkLog.getLogger().log(Level.FINE, reason);
            mResult.setWasCancelled(true);
        }
        return shouldStop;
    }

    //This video stream needs to be closed in the Web Service if it is being cancelled
    protected boolean shouldStopAndCloseStream(String stopReason) {
        boolean shouldStop = shouldStop(stopReason);
        if(shouldStop) {
            // The updater is built with the product, the pricing plan and the view-content
            // reference. Reporting contentStopped at the response's start position tells the web
            // service the stream is closed.
            IMediaProgressUpdater contentUpdater = new StreamingMediaProgressUpdater(mContext, null, mPlayMediaRequest.productId,
                    null, null,
                    mPlayMediaRequest.pricingPlanId, mResult.getViewContentReference());
            SdkLog.getLogger().log(Level.FINE, "Calling updateContentProgress for " + mResult.getViewContentReference());
            // Call a ping update on the progress updater.
            contentUpdater.contentStopped(mResult.getStartPositionSeconds());
        }
        return shouldStop;
    }

    protected void viewContent() {
        // Call before viewContent
        if(shouldStop("Cancelling LicenseFlow from onBeforeViewContentStarted"))
        { return; }
        SdkLog.getLogger().log(Level.FINE, "viewContentStarted");
        mListener.onStep(VIEWCONTENTSTART, mResult);

        try {
            retrieveViewContentSync();
        } catch (WebServiceException exception) {
            // A failed view-content request cancels the flow because every later step reads its
            // response.
            mResult.setWasCancelled(true);
            mListener.onFailureStep(VIEWCONTENTFAILED, exception);
            return;
        }

        SdkLog.getLogger().log(Level.FINE, "viewContentCompleted");
        mListener.onStep(VIEWCONTENTCOMPLETE, mResult);
    }

    protected void acquireLicense() {
        // Call before acquireLicense
        if(shouldStopAndCloseStream("Cancelling LicenseFlow from onBeforeAcquireLicenseStarted"))
        { return; }
        SdkLog.getLogger().log(Level.FINE, "acquireLicenseStarted");
        mListener.onStep(ACQUIRELICENSESTART, mResult);

        // Acquire the license
        try {
            // The license uses the ContentUrl and LicenseRequestToken from the view-content
            // response.
            retrieveLicenseSync(mResult.getViewContentResponse());
        } catch (DRMDownloadException exception) {
            mResult.setWasCancelled(true);
            mListener.onFailureStep(ACQUIRELICENSEFAILED, exception);
            return;
        }
        SdkLog.getLogger().log(Level.FINE, "acquireLicenseCompleted");
        mListener.onStep(ACQUIRELICENSECOMPLETE, mResult);
    }

    protected void retrieveMediaMetadata() {
        // Call before retrieveMetadata
        if(shouldStopAndCloseStream("Cancelling LicenseFlow from onBeforeRetrieveMetadataStarted"))
        { return; }
        SdkLog.getLogger().log(Level.FINE, "retrieveMetadataStarted");
        mListener.onStep(MEDIAMETADATASTART, mResult);


        // Retrieve the metadata
        try {
            retrieveMetadataSync(mResult.getViewContentResponse());
        } catch (Exception exception) {
            // Unlike the other failures, this one does not set the cancelled flag, so the caption
            // step still runs. With no metadata stored, the caption list stays unset and the flow
            // finishes as having no captions.
            mListener.onFailureStep(MEDIAMETADATAFAILED, exception);
            return;
        }
        SdkLog.getLogger().log(Level.FINE, "retrieveMetadataCompleted");
        mListener.onStep(MEDIAMETADATACOMPLETE, mResult);


    }

    protected void retrieveCaptions() {
        // Call before retreiveCaptions
        if(shouldStopAndCloseStream("Cancelling LicenseFlow from onBeforeRetrieveCaptionsStarted"))
        { return; }
        SdkLog.getLogger().log(Level.FINE, "onBeforeRetrieveCaptionsStarted");
        mListener.onStep(RETRIEVESIDELOADEDCAPTIONSSTART, mResult);

        // Download Captions
        final ArrayList copiedCaptions = new ArrayList<>();

        // Builds the caption list from the stored metadata for mCaptionName. If there is no
        // metadata, the list keeps its earlier value.
        mResult.setSideLoadedCaptionList(mCaptionName);
        List<SideloadedCaption> captions = mResult.getSideLoadedCaptionList();
        if (captions == null || captions.size() <= 0) {
            SdkLog.getLogger().log(Level.FINE, "There are no captions to load");
            // There are no CCs to load; finish now.
            retrieveSideloadCaptionsCompleted(RETRIEVESIDELOADEDCAPTIONSCOMPLETE);
            return;
        }

        final StreamingSideloadedCaptionManager captionLoader = new StreamingSideloadedCaptionManager(mContext, mCaptionDirectory);
        // In this path, completion or failure is reported through SideloadedCaptionsListener,
        // which is given this flow and the copiedCaptions list.
        captionLoader.loadCaptions(new SideloadedCaptionsListener(this, copiedCaptions), captions);
    }

    /**
     * Blocking call to the license acquirer. A DRMDownloadException reaches acquireLicense.
     */
    public AcquireLicenseResponse retrieveLicenseSync( ViewContent.Response viewContent ) throws DRMDownloadException {
        String DRMUrl = viewContent.ContentUrl;
        String drmToken = viewContent.LicenseRequestToken;
        return mLicenseAcquirer.acquireLicenseSync( DRMUrl, drmToken);
    }

    public void retrieveViewContentSync() throws WebServiceException {
        final Enumerations.ViewContentTypeEnum type = mType;
        final Integer productId = mPlayMediaRequest.productId;
        final Integer pricingPlanId = mPlayMediaRequest.pricingPlanId;
        final Integer deliveryCapabilityId = mPlayMediaRequest.deliveryCapabilityId;
        final String productExternalReferenceType = mPlayMediaRequest.productExternalReferenceType;
        final String productExternalReference = mPlayMediaRequest.productExternalReference;
        final Integer contentItemId = mPlayMediaRequest.contentItemId;
        final String viewContentStreamToClose = mPlayMediaRequest.viewContentStreamToClose;

        // A delivery capability of -1 means unset. Only -1 and null are left out, so 0 is still
        // sent.
        final Integer invalid = Integer.valueOf(-1);
        final ViewContent.Request request = ViewContent.createEmptyRequest();

        //Prefer External References over Id References
        if ( productExternalReferenceType != null && productExternalReferenceType.trim().length() > 0
                && productExternalReference != null && productExternalReference.trim().length() > 0) {
            request.ProductExternalReferenceType = productExternalReferenceType;
            request.ProductExternalReference = productExternalReference;
        } else if ( productId != null && productId.intValue() > 0) {
            request.ProductId = productId;
        }

        if ( pricingPlanId != null && pricingPlanId.intValue() > 0) {
            request.PricingPlanId = pricingPlanId;
        }

        if (deliveryCapabilityId != null && !invalid.equals(deliveryCapabilityId)) {
            request.DeliveryCapability = deliveryCapabilityId;
        }

        if ( contentItemId != null && contentItemId.intValue() > 0) {
            request.MediaId = contentItemId;
        }

        // Copied as is, so a null value asks the service to close no earlier stream.
        request.ViewContentReferenceToClose = viewContentStreamToClose;
        request.setType(type);

        // Sync request to the service
        ViewContent.Response response = CDWebServiceClient.getInstance(mContext).ViewContentSync(request);
        mResult.setViewContentResponse(response);
    }

    public RetrieveMediaMetadata.Response retrieveMetadataSync( ViewContent.Response viewContent ) throws WebServiceException {
        RetrieveMediaMetadata.Request request = RetrieveMediaMetadata.createEmptyRequest();
        // The metadata is keyed by the MediaId returned in the view-content response, not by the
        // contentItemId in the request.
        request.Id = viewContent.MediaId;

        final RetrieveMediaMetadata.Response metadata =
                CDWebServiceClient.getInstance(mContext).RetrieveMediaMetadataSync(request);

        //  Set media
        mResult.setMedia( metadata );
        return metadata;
    }

    /**
     * Reports the final caption step and then ends the flow. Both this method and the failure
     * method always call finishFlow.
     */
    protected void retrieveSideloadCaptionsCompleted(String step) {
        mListener.onStep(step, mResult);
        mListener.finishFlow(mResult);
    }

    protected void retrieveSideloadCaptionsFailed(String step) {
        // No exception object is available for a caption failure, so the delegate receives null.
        mListener.onFailureStep(step, null);
        mListener.finishFlow(mResult);
    }
}
