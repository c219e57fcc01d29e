/*
 * Loads a list of sideloaded captions and reports back through IListener: fully loaded or partly
 * loaded with the list, or failed with no data.
 */
package com.cd.sdk.lib.interfaces.playback;

import com.cd.sdk.lib.models.playback.SideloadedCaption;

import java.util.List;

public interface ICaptionManager {
    public void loadCaptions(IListener listener, List<SideloadedCaption> sidelodedCaptions);

    public interface IListener{
        public void onCaptionsLoaded(List<SideloadedCaption> sidelodedCaptions);
        public void onCaptionsPartiallyLoaded(List<SideloadedCaption> sidelodedCaptions);
        public void onCaptionsLoadFailed();
    }
}
