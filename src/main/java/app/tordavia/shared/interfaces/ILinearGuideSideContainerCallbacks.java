/*
 * Callbacks from the linear guide's side container for going back, expanded or record-only
 * programming, start over, program details, the channel guide, instant view and playing a channel.
 */
package app.tordavia.shared.interfaces;

import app.tordavia.shared.models.ChannelGuideUiModel;

public interface ILinearGuideSideContainerCallbacks {
    public void onGuideBackPressed();
    public void onShowExpandedProgramming(ChannelGuideUiModel channel, boolean recordOnly);
    public void onStartOverInitiated(ChannelGuideUiModel channelGuideUiModel);
    public void onShowProgramDetails(String productId);
    public void onShowChannelGuide();
    public void instantViewInitiated(Integer position, String progamId, String channelName);
    public void onPlayChannel(ChannelGuideUiModel channelGuideUiModel);
}
