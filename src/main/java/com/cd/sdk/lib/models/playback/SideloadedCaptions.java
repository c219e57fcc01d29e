/*
 * Wraps a caller-supplied list of side-loaded captions and returns that same list from its getter.
 */
package com.cd.sdk.lib.models.playback;

import java.util.List;

/**
 * Represents side-loaded captions.
 */
public class SideloadedCaptions {
    private List<SideloadedCaption> mSideloadedCaptions;

    /**
     * Gets the side-loaded captions.
     */
    public List<SideloadedCaption> getSideloadedCaptions() {
        return mSideloadedCaptions;
    }

    /**
     * The list is stored as given, with no copy or null check.
     */
    public SideloadedCaptions(List<SideloadedCaption> pSideloadedCaptions) {
        mSideloadedCaptions = pSideloadedCaptions;
    }
}
