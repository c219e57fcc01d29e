/*
 * Channel data that extends ChannelThumbnail with weight, status, dates, segment lists, metadata
 * and live media items. Status is kept as a raw Integer and is exposed through enum accessors that
 * admit only ACTIVE and REMOVED.
 */
package sdk.tordavia.webservice.models;

import java.util.Date;
import java.util.List;

import sdk.tordavia.webservice.util.Enumerations;

public class Channel extends ChannelThumbnail {
	public Integer ContentItemId;

	public Integer Weight;

	public Integer Status;

	public Date Added;

	public Date Modified;

	public String TranslationLanguage;

	public List<Identifier> References;

	public List<Identifier> TargetingSegments;

	public List<Identifier> BrowseSegments;

	public List<DeviceMetadata> DeviceMetadata;

	public List<AdditionalProperty> AdditionalProperties;

	public List<ChannelMediaItem> LiveMedia;

	/**
	 * Returns ACTIVE or REMOVED when Status maps to one of them; any other mapped value gives null.
	 */
	public Enumerations.StatusEnum getStatusEnum() {
		Enumerations.StatusEnum status = Enumerations.StatusEnum.getEnum(Status);
		if (Enumerations.StatusEnum.ACTIVE == status || Enumerations.StatusEnum.REMOVED == status) {
			return status;
		} else {
			return null;
		}
	}

	/**
	 * Any other value, including null, is ignored and leaves Status unchanged; the equality check
	 * also ensures getValue is never called on null.
	 */
	public void setStatusEnum(Enumerations.StatusEnum statusEnum) {
		if (Enumerations.StatusEnum.ACTIVE == statusEnum || Enumerations.StatusEnum.REMOVED == statusEnum) {
			Status = statusEnum.getValue();
		}
	}
}
