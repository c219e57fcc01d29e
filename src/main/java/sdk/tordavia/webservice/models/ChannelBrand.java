/*
 * Channel brand data with display text, logo images, the ids of its channels, metadata and a
 * status. As in Channel, Status is a raw Integer exposed through enum accessors that admit only
 * ACTIVE and REMOVED.
 */
package sdk.tordavia.webservice.models;

import java.util.Date;
import java.util.List;

import sdk.tordavia.webservice.util.Enumerations;

public class ChannelBrand {
	public Identifier Id;
	
	public Integer StorefrontPageId;
	
	public Integer Weight;
	
	public String Name;
	
	public String ImageUrl;
	
	public String DetailImageUrl;
	
	public String TranslationLanguage;
	
	public String Language;
	
	public String Description;
	
	public String ShortDescription;
	
	public String LogoColorUrl;
	
	public String LogoLightUrl;
	
	public String LogoDarkUrl;
	
	public Integer Status;
	
	public List<ExternalReference> References;
	
	/**
	 * Holds Integer channel ids rather than Channel objects.
	 */
	public List<Integer> Channels;
	
	public Date Modified;
	
	public List<DeviceMetadata> DeviceMetadata;

    public List<AdditionalProperty> AdditionalProperties;

	/**
	 * Returns ACTIVE or REMOVED when Status maps to one of them; any other mapped value gives null.
	 */
	public Enumerations.StatusEnum getStatusEnum()
	{
		Enumerations.StatusEnum status = Enumerations.StatusEnum.getEnum(Status);
		if (Enumerations.StatusEnum.ACTIVE == status ||
			Enumerations.StatusEnum.REMOVED == status)
			return status;
		else
			return null;
	}
	
	/**
	 * Any value other than ACTIVE or REMOVED, including null, is ignored and leaves Status
	 * unchanged, so getValue is never called on null.
	 */
	public void setStatusEnum(Enumerations.StatusEnum statusEnum)
	{
		if (Enumerations.StatusEnum.ACTIVE == statusEnum ||
			Enumerations.StatusEnum.REMOVED == statusEnum)
			Status = statusEnum.getValue();
	}
}
