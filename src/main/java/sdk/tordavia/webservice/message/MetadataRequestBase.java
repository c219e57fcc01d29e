package sdk.tordavia.webservice.message;

/**
 * Base of the GET requests to the metadata service. The RequestName is the resource name; the URL
 * is built from segments "/Name/value" as RetrieveDiscretionaryDiscountsMetadata shows.
 */
public class MetadataRequestBase extends WebServicesRequestBase
{
	public MetadataRequestBase(String resourceName)
	{
		super(resourceName);
	}

	/**
	 * "Resource/SystemId/id" followed by the optional Language, DeviceType and DistributionChannel
	 * segments; each message appends its own segments.
	 */
	public String getBaseUrl()
	{
		String url = RequestName + "/SystemId/" + SystemId;

		if (Language != null && !Language.isEmpty())
			url += "/Language/" + Language;
		if (DeviceType != null && !DeviceType.isEmpty())
			url += "/DeviceType/" + DeviceType;
		if (DistributionChannel != null && !DistributionChannel.isEmpty())
			url += "/DistributionChannel/" + DistributionChannel;

		return url;
	}

	/**
	 * A metadata request with no segments of its own asks for the resource's base URL.
	 */
	@Override
	public String GetRequestUrl()
	{
		return getBaseUrl();
	}
}
