/*
 * Forwards a named flow step and its data to the service listener when run. It is built to be
 * posted to the service's handler.
 */
package com.cd.sdk.lib.playback;

final class StepRunnable implements Runnable {
    private LicenseFlowServiceDelegate serviceDelegate;
    private String stepName;
    private Object stepData;

    StepRunnable(LicenseFlowServiceDelegate serviceDelegate, String stepName, Object stepData) {
        this.serviceDelegate = serviceDelegate;
        this.stepName = stepName;
        this.stepData = stepData;
    }

    @Override
    public final void run() {
        // The listener is read from the service at the time of the run.
        this.serviceDelegate.service.listener.onStep(this.stepName, this.stepData);
    }
}
