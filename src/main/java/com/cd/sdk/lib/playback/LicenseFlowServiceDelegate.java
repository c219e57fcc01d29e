/*
 * Connects the media initialization flow to its service. Every step, failure and final result is
 * posted through the service's mainHandler, so listener callbacks run on that handler's thread.
 * The delegate also decides whether the flow stops and when the service stops itself.
 */
package com.cd.sdk.lib.playback;

import com.cd.sdk.lib.playback.delegates.MediaInitializationFlowServiceDelegate;

import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;

final class LicenseFlowServiceDelegate extends MediaInitializationFlowServiceDelegate {
    final MediaInitializationFlowService service;

    LicenseFlowServiceDelegate(MediaInitializationFlowService service) {
        this.service = service;
    }

    @Override
    public final boolean shouldStop() {
        // The flow is told to stop while the service has pending work.
        return this.service.hasPendingWork();
    }

    @Override
    public final void finishFlow(MediaInitializationFlowResult result) {
        if (this.service.hasPendingWork()) {
            // A result produced while work is still pending is marked as cancelled before it is
            // delivered.
            result.setWasCancelled(true);
        }

        this.service.mainHandler.post(new FlowResultRunnable(this, result));
        SdkLog.getLogger().log(Level.FINE, "LicenseFlow completed");
        // The service stops itself only once it has no pending request; otherwise it stays alive
        // for the next one.
        if (!this.service.hasPendingRequest()) {
            this.service.stopSelf();
        }

    }

    @Override
    public final void onStep(String step, Object data) {
        this.service.mainHandler.post(new StepRunnable(this, step, data));
    }

    @Override
    public final void onFailureStep(String step, Exception e) {
        this.service.mainHandler.post(new FailureStepRunnable(this, step, e));
    }
}
