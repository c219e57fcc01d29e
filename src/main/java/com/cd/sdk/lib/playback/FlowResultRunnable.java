/*
 * Delivers the final flow result to the service listener when run. It is built to be posted to the
 * service's handler.
 */
package com.cd.sdk.lib.playback;

final class FlowResultRunnable implements Runnable {
    private LicenseFlowServiceDelegate serviceDelegate;
    private MediaInitializationFlowResult result;

    FlowResultRunnable(LicenseFlowServiceDelegate serviceDelegate, MediaInitializationFlowResult result) {
        this.serviceDelegate = serviceDelegate;
        this.result = result;
    }

    @Override
    public final void run() {
        // The listener is read from the service when this runs.
        this.serviceDelegate.service.listener.onResult(this.result);
    }
}
