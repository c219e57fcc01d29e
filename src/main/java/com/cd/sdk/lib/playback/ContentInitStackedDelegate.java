/*
 * Receives the result of a bundled web-service call made of a "viewContent" request and a
 * "mediaMetadataRequest". It routes the outcome to the content helper or to the media
 * initialization delegate. Apart from full success, each callback checks the helper's cancelled
 * flag first and reports only a cancel if it is set. Failures are looked up by key in the fault
 * map, and a "NetworkFailure" key is checked as well.
 */
package com.cd.sdk.lib.playback;

import android.content.Context;

import java.util.Map;
import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;
import sdk.tordavia.webservice.json.StackedJsonClientDelegate;
import sdk.tordavia.webservice.message.StackedResponseBase;
import sdk.tordavia.webservice.message.WebServicesResponseBase;
import sdk.tordavia.webservice.util.WebServiceException;

final class ContentInitStackedDelegate extends StackedJsonClientDelegate {
    private ContentInfoAndLicenseHelper helper;
    private MediaInitializationDelegate delegate;

    ContentInitStackedDelegate(ContentInfoAndLicenseHelper helper, Context context, MediaInitializationDelegate delegate) {
        super(context);

        this.helper = helper;
        this.delegate = delegate;
    }

    @Override
    public final void OnRequestSuccessful(StackedResponseBase response) {
        StackedResponseBase stackedResponse = (StackedResponseBase)response;
        SdkLog.getLogger().log(Level.FINE, "Additional calls for content playback initialization completed successfully.");

        // Both bundled responses are passed on, with SUCCESS as the resulting state.
        ContentInfoAndLicenseHelper.onStackedCallsCompleted(this.helper, stackedResponse.bundledResponses.get("viewContent"), stackedResponse.bundledResponses.get("mediaMetadataRequest"), null, null, this.delegate, MediaInitializationDelegate.MediaInitializationStates.SUCCESS);
    }

    @Override
    public final void OnPartialSuccess(StackedResponseBase response) {
        SdkLog.getLogger().log(Level.WARNING, "Additional calls for content playback initialization partially successful.");
        if (this.helper.cancelled) {
            this.delegate.onCancel((Object)null);
        } else {
            WebServiceException customSideloadedCaptionsError = response.bundledFaults.get("viewContent");
            WebServiceException mediaMetadataError = response.bundledFaults.get("mediaMetadataRequest");
            WebServiceException networkFailureError = response.bundledFaults.get("NetworkFailure");
            // The order matters. A network failure takes priority. A metadata failure alone still
            // lets the flow continue with PARTIAL_SUCCESS. A viewContent failure goes to its own
            // handler, and if both requests failed, both failure handlers run.
            if (networkFailureError != null) {
                this.delegate.onNetworkConnectionFailed(MediaInitializationDelegate.MediaInitializationSteps.CONTENT_VERIFICATION, MediaInitializationDelegate.MediaInitializationStates.FAILED, networkFailureError);
            } else if (mediaMetadataError != null && customSideloadedCaptionsError == null) {
                ContentInfoAndLicenseHelper.onStackedCallsCompleted(this.helper, response.bundledResponses.get("viewContent"), response.bundledResponses.get("mediaMetadataRequest"), null, null, this.delegate, MediaInitializationDelegate.MediaInitializationStates.PARTIAL_SUCCESS);
            } else {
                if (customSideloadedCaptionsError != null) {
                    ContentInfoAndLicenseHelper.onViewContentFailed(this.helper, customSideloadedCaptionsError, this.delegate);
                }

                if (mediaMetadataError != null) {
                    ContentInfoAndLicenseHelper.onMediaMetadataFailed(this.helper, mediaMetadataError, this.delegate);
                }

            }
        }
    }

    @Override
    public final void OnTotalFailure(Map<String, WebServiceException> errors) {
        SdkLog.getLogger().log(Level.SEVERE, "Additional calls for content playback initialization failed.");
        if (this.helper.cancelled) {
            this.delegate.onCancel((Object)null);
        } else {
            WebServiceException customSideloadedCaptionsError = errors.get("viewContent");
            WebServiceException mediaMetadataError = errors.get("mediaMetadataRequest");
            WebServiceException networkFailureError = errors.get("NetworkFailure");
            // Here the metadata failure is checked before the network failure, unlike in
            // OnPartialSuccess. If neither key is present, the viewContent fault is passed on even
            // if it is null.
            if (mediaMetadataError != null) {
                ContentInfoAndLicenseHelper.onMediaMetadataFailed(this.helper, mediaMetadataError, this.delegate);
            } else if (networkFailureError != null) {
                this.delegate.onNetworkConnectionFailed(MediaInitializationDelegate.MediaInitializationSteps.CONTENT_VERIFICATION, MediaInitializationDelegate.MediaInitializationStates.FAILED, networkFailureError);
            } else {
                ContentInfoAndLicenseHelper.onViewContentFailed(this.helper, customSideloadedCaptionsError, this.delegate);
            }

        }
    }

    @Override
    public final void OnRequestError(WebServiceException error) {
        // The parent handler runs first; then the error is reported as a content verification
        // failure, unless the flow was cancelled.
        super.OnRequestError(error);
        if (this.helper.cancelled) {
            this.delegate.onCancel((Object)null);
        } else {
            this.delegate.onContentVerificationFailed(MediaInitializationDelegate.MediaInitializationSteps.CONTENT_VERIFICATION, MediaInitializationDelegate.MediaInitializationStates.FAILED, error);
        }
    }
}
