package sdk.tordavia.webservice.models;

/**
 * A marker in a media item, with its external configuration.
 */
public class MediaMarker
{
	public ExternalTypeInstance ExternalConfiguration;
}
