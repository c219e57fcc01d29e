/*
 * Adapts caption manager callbacks to the media initialization flow. Captions that loaded, whether
 * fully or partially, are added to a list provided by the caller. The flow is then told that the
 * caption retrieval step completed or failed, using fixed step names.
 */
package com.cd.sdk.lib.playback;

import com.cd.sdk.lib.interfaces.playback.ICaptionManager;
import com.cd.sdk.lib.models.playback.SideloadedCaption;

import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;

final class SideloadedCaptionsListener implements ICaptionManager.IListener {
    private MediaInitializationFlow flow;
    private List captions;

    SideloadedCaptionsListener(MediaInitializationFlow flow, List captions) {
        this.flow = flow;
        this.captions = captions;
    }

    @Override
    public final void onCaptionsPartiallyLoaded(List<SideloadedCaption> list) {
        // Partial and full loads are handled the same way: the captions are added and the step is
        // reported complete.
        captions.addAll(list);
        SdkLog.getLogger().log(Level.FINE, "onRetrieveCaptionsPartiallyLoaded");
        this.flow.retrieveSideloadCaptionsCompleted("RETRIEVESIDELOADEDCAPTIONSCOMPLETE");
    }

    @Override
    public final void onCaptionsLoaded(List<SideloadedCaption> list) {
        captions.addAll(list);
        SdkLog.getLogger().log(Level.FINE, "onRetrieveCaptionsLoaded");
        this.flow.retrieveSideloadCaptionsCompleted("RETRIEVESIDELOADEDCAPTIONSCOMPLETE");
    }

    @Override
    public final void onCaptionsLoadFailed() {
        SdkLog.getLogger().log(Level.FINE, "onRetrieveCaptionsFailed");
        // On failure, nothing is added to the list.
        flow.retrieveSideloadCaptionsFailed("RETRIEVESIDELOADEDCAPTIONSFAILED");
    }
}
