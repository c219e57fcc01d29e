/*
 * Links a media item identifier to a delivery capability id for a channel's live media.
 */
package sdk.tordavia.webservice.models;

public class ChannelMediaItem {
    public Identifier MediaItemId;
    public Integer DeliveryCapabilityId;
}
