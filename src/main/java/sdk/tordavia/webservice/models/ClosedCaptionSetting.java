package sdk.tordavia.webservice.models;

/**
 * One closed caption track of a media item.
 */
public class ClosedCaptionSetting
{
	public String Language;
	public String Url;
}
