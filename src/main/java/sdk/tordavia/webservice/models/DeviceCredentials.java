package sdk.tordavia.webservice.models;

/**
 * Device id and key that let a registered device open a session.
 */
public class DeviceCredentials
{
	public String AuthenticationKey;
	public String DeviceId;
}
