/*
 * Describes one device registered to a subscriber: identity, type, activity window, delivery
 * capabilities and external references. Its status uses the same private integer with enum
 * accessors as Subscriber.
 */
package sdk.tordavia.webservice.models;

import java.util.Date;
import java.util.List;

import sdk.tordavia.webservice.util.Enumerations;

public class SubscriberDevice
{
	/**
	 * Active and HasSubscriptions are primitives and default to false.
	 */
	public boolean Active;
	public List<Integer> DeliveryCapabilities;
	public String Description;
	public String DeviceId;
	public Integer DeviceType;
	public String DeviceTypeName;
	public Date End;
	public List<ExternalReference> ExternalReferences;
	public boolean HasSubscriptions;
	public Integer Id;
	public Integer LineOfBusiness;
	public String Name;
	public String Nickname;
	public Integer PhysicalDeviceType;
	public String SerialNumber;
	public Date Start;
	
	/**
	 * setStatus writes only this field, so StatusName can fall out of step with it.
	 */
	private Integer Status;
	public Enumerations.StatusEnum getStatus(){
		return Enumerations.StatusEnum.getEnum(Status);
	}
	public void setStatus(Enumerations.StatusEnum se){
		Status = se.getValue();
	}
	
	public String StatusName;
}
