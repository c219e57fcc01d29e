package com.cd.sdk.lib.playback.delegates;

import com.cd.sdk.lib.playback.MediaInitializationFlowResult;

/**
 * What a media initialization flow reports to the service running it.
 */
public abstract class MediaInitializationFlowServiceDelegate {

    /**
     * @return true when the flow should stop where it is
     */
    public abstract boolean shouldStop();

    public abstract void finishFlow(MediaInitializationFlowResult result);

    public abstract void onStep(String step, Object data);

    public abstract void onFailureStep(String step, Exception e);
}
