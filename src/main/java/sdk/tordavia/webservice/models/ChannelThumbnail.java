/*
 * Base data holder with a channel's display fields, guide id and playback policy; Channel extends
 * it with status, dates and segment lists.
 */
package sdk.tordavia.webservice.models;

public class ChannelThumbnail {
    public Identifier Id;

    public String Name;

    public String ImageUrl;

    public String DetailImageUrl;

    public String Language;

    public String Description;

    public String ShortDescription;

    public String LogoColorUrl;

    public String LogoLightUrl;

    public String LogoDarkUrl;

    public String GuideId;

    public PolicyThumbnail PlaybackPolicy;
}
