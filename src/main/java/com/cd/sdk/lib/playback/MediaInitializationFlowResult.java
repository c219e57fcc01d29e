/*
 * Shared record of one flow run. It holds the cancellation flag, the view-content response, the
 * metadata response and the chosen caption list. The derived getters read the content URL, the
 * protection status, the start position and the stream reference from the view-content response.
 */
package com.cd.sdk.lib.playback;

import com.cd.sdk.lib.models.playback.SideloadedCaption;

import java.util.List;

import sdk.tordavia.common.Strings;
import sdk.tordavia.webservice.message.RetrieveMediaMetadata;
import sdk.tordavia.webservice.message.ViewContent;

public class MediaInitializationFlowResult {

    /**
     * Set to true by the flow when it stops or fails. The flow never sets it back.
     */
    private boolean wasCancelled = false;

    private ViewContent.Response viewContentResponse;

    private RetrieveMediaMetadata.Response media;

    private List<SideloadedCaption> sideLoadedCaptionList;

    public boolean getWasCancelled() {
        return wasCancelled;
    }

    public void setWasCancelled(boolean wasCancelled) {
        this.wasCancelled = wasCancelled;
    }

    public ViewContent.Response getViewContentResponse() {
        return viewContentResponse;
    }
    public void setViewContentResponse(ViewContent.Response response) {
        viewContentResponse = response;
    }
    public RetrieveMediaMetadata.Response getMedia() {
        return media;
    }
    public void setMedia(RetrieveMediaMetadata.Response mdata) {
        media = mdata;
    }

    public String getContentUrl() {
        if(viewContentResponse != null) {
            return viewContentResponse.ContentUrl;
        }
        return null;
    }

    public List<SideloadedCaption> getSideLoadedCaptionList() {
        return sideLoadedCaptionList;
    }

    /**
     * Takes a caption name rather than a list. The list is only replaced when metadata with a
     * Media part is present, so otherwise it keeps its old value, which starts as null.
     */
    public void setSideLoadedCaptionList(String captionName) {
        if(media != null && media.Media != null) {
            sideLoadedCaptionList = media.Media.getSideloadedCaptions(captionName);
        }
    }

    @Deprecated
    public List<SideloadedCaption> getSideLoadedCaptions(String captionName) {
        // Computes the list on each call instead of storing it, and returns null when there is no
        // metadata.
        if(media != null && media.Media != null) {
            return media.Media.getSideloadedCaptions(captionName);
        }
        return null;
    }

    /**
     * An empty or whitespace-only token counts as unprotected here.
     */
    public boolean getIsProtected() {
        if(viewContentResponse == null) {
            return false;
        } else {
            return Strings.isNotNullOrWhiteSpace(viewContentResponse.LicenseRequestToken);
        }
    }

    public int getStartPositionSeconds() {
        // Returns 0 before any view-content response is stored, so playback then starts from the
        // beginning.
        if( viewContentResponse == null) return 0;
        return viewContentResponse.ProgressSeconds;
    }

    /**
     * This requires a stored view-content response because, unlike the other getters, it does not
     * check for null.
     */
    public String getViewContentReference() {
        return viewContentResponse.ViewContentReference;
    }
}
