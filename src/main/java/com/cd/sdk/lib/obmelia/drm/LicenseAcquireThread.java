/*
 * Runs a blocking license acquisition on its own thread and signals completion through a
 * count-down latch, so a waiter such as AwaitLicenseTask can collect the outcome.
 */
package com.cd.sdk.lib.obmelia.drm;

import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.requests.AcquireLicenseRequest;

import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;

final class LicenseAcquireThread extends Thread {

    private CDDrmAgent agent;
    private AcquireLicenseRequest request;
    private CountDownLatch latch;

    LicenseAcquireThread(CDDrmAgent drmAgent, AcquireLicenseRequest licenseRequest, CountDownLatch countDownLatch) {
        agent = drmAgent;
        request = licenseRequest;
        latch = countDownLatch;
    }

    @Override
    public final void run()
    {
        try {
            agent.acquireLicense(request);
        } catch (Exception e) {
            SdkLog.getLogger().log(Level.SEVERE, "Error acquiring license: ", e);
            agent.updateLicenseResult(Enums.LicenseAcquisitionResult.ERROR);
        } finally  {
            // Counting down in finally releases the waiter even when acquisition throws, after
            // ERROR has been recorded.
            latch.countDown();
        }
    }
}
