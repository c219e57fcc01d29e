/*
 * Waits on a background thread for a license acquisition running elsewhere to count down a shared
 * latch. It then turns the agent's recorded license result into a response for the client
 * delegate. The wait and the conversion happen in doInBackground. onPostExecute, on the main
 * thread, delivers either the response or the stored exception.
 */
package com.cd.sdk.lib.obmelia.drm;

import android.os.AsyncTask;

import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.responses.AcquireLicenseResponse;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;
import sdk.tordavia.common.delegates.DRMDownloadClientDelegate;

final class AwaitLicenseTask extends AsyncTask
{
    private CDDrmAgent agent;
    private CountDownLatch latch;
    private DRMDownloadClientDelegate delegate;
    private AcquireLicenseResponse response;
    private DRMDownloadException exception;

    AwaitLicenseTask(CDDrmAgent drmAgent, CountDownLatch countDownLatch, DRMDownloadClientDelegate downloadClientDelegate) {
        agent = drmAgent;
        latch = countDownLatch;
        delegate = downloadClientDelegate;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return awaitLicense();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean success = (Boolean)result;

        super.onPostExecute(success);

        if (success) {
            delegate.OnRequestSuccessful(response);
        } else {
            delegate.OnRequestError(exception);
        }
    }

    private Boolean awaitLicense() {
        Boolean success = false;

        try {
            // The await's boolean is not checked, so after 90 seconds without a count-down the
            // response is built from whatever result the agent holds at that point.
            latch.await(90, TimeUnit.SECONDS);
            SdkLog.getLogger().log(Level.FINE, "Wait completed: " + agent.licenseAcquisitionResult);
            response = agent.toLicenseResponse(agent.licenseAcquisitionResult);
            success = true;
        } catch (DRMDownloadException e) {
            exception = e;
        } catch (Exception e) {
            // Any other failure, such as an interrupted wait, is wrapped as a
            // LicenseAcquisitionException that keeps the cause.
            exception = new DRMDownloadException("License request error.", Enums.CDDRMDownloadExceptionType.LicenseAcquisitionException);
            exception.originalException = e;
        }

        return success;
    }
}
