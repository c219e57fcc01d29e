/*
 * Flattens a channel thumbnail into a new object that also records whether the user is entitled to
 * that channel.
 */
package sdk.tordavia.webservice.models;

public class MergedChannel extends ChannelThumbnail
{
    public MergedChannel(ChannelThumbnail channel, boolean isEntitled)
    {
        Description = channel.Description;
        DetailImageUrl = channel.DetailImageUrl;
        Id = channel.Id;
        ImageUrl = channel.ImageUrl;
        Language = channel.Language;
        Name = channel.Name;
        ShortDescription = channel.ShortDescription;
        LogoColorUrl = channel.LogoColorUrl;
        LogoDarkUrl = channel.LogoDarkUrl;
        LogoLightUrl = channel.LogoLightUrl;
        this.isEntitled = isEntitled;
        GuideId = channel.GuideId;
        PlaybackPolicy = channel.PlaybackPolicy;
    }

    /**
     * Set from the matching channel context when the object is built by MergedChannels.
     */
    public boolean isEntitled;
}
