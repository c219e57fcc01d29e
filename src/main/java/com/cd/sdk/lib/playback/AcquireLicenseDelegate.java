/*
 * Receives the result of a DRM license request and reports it to the media initialization
 * delegate. Each callback first checks the shared helper's cancelled flag and reports only a
 * cancel if it is set. On success it reports two steps: the license step first, then completion of
 * content verification with the helper's flow result.
 */
package com.cd.sdk.lib.playback;

import com.cd.sdk.lib.interfaces.playback.IPlayerView;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.responses.DRMDownloadResponseBase;
import com.cd.sdk.lib.playback.presenters.PresenterDRMDownloadClientDelegate;

import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;

final class AcquireLicenseDelegate extends PresenterDRMDownloadClientDelegate {
    private ContentInfoAndLicenseHelper helper;
    private MediaInitializationDelegate delegate;

    AcquireLicenseDelegate(ContentInfoAndLicenseHelper helper, IPlayerView view, MediaInitializationDelegate delegate) {
        // The parent gets null, so every reaction to the response goes through the helper and
        // delegate fields set below.
        super(null);
        this.helper = helper;
        this.delegate = delegate;
    }

    @Override
    public final void OnRequestSuccessful(DRMDownloadResponseBase response) {
        if (this.helper.cancelled) {
            this.delegate.onCancel((Object)null);
        } else {
            SdkLog.getLogger().log(Level.FINE, "AcquireLicenseDelegate OnRequestSuccessful");
            // The license step is reported before onComplete, so the delegate sees the license
            // success ahead of the final flow result.
            this.delegate.onAcquireLicenseSuccess(MediaInitializationDelegate.MediaInitializationSteps.ACQUIRING_LICENSE, MediaInitializationDelegate.MediaInitializationStates.SUCCESS);
            this.delegate.onComplete(MediaInitializationDelegate.MediaInitializationSteps.CONTENT_VERIFICATION, MediaInitializationDelegate.MediaInitializationStates.SUCCESS, this.helper.flowResult);
        }
    }

    @Override
    public final void OnRequestError(DRMDownloadException error) {
        if (this.helper.cancelled) {
            this.delegate.onCancel((Object)null);
        } else {
            SdkLog.getLogger().log(Level.SEVERE, "Failed to acuire license for " + this.helper.flowResult.getContentUrl() + ": " + error.toString());
            // On failure, only the license-failed step is reported, with the original exception
            // attached, and no completion callback follows.
            this.delegate.onAcquireLicenseFailed(MediaInitializationDelegate.MediaInitializationSteps.ACQUIRING_LICENSE, MediaInitializationDelegate.MediaInitializationStates.FAILED, error);
        }
    }
}
