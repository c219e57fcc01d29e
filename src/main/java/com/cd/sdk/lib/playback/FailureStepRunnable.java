/*
 * Carries a failed step to the service listener when run. It is built to be posted to the
 * service's handler.
 */
package com.cd.sdk.lib.playback;

final class FailureStepRunnable implements Runnable {
    private LicenseFlowServiceDelegate serviceDelegate;
    private String stepName;
    private Exception exception;

    FailureStepRunnable(LicenseFlowServiceDelegate serviceDelegate, String stepName, Exception exception) {
        this.serviceDelegate = serviceDelegate;
        this.stepName = stepName;
        this.exception = exception;
    }

    @Override
    public final void run() {
        // The listener is read from the service when run() is called, not when the runnable is
        // created.
        this.serviceDelegate.service.listener.onFailureStep(this.stepName, this.exception);
    }
}
