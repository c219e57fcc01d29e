package sdk.tordavia.webservice.models;

/**
 * The physical device registered for a subscriber.
 */
public class PhysicalDevice
{
	public String AuthenticationKey;
	public String DeviceId;
	public Integer DeviceTypeCode;
	public Integer PhysicalDeviceTypeCode;
	public String SerialNumber;
}
