/*
 * A named wishlist with comments and dates. Its status is read and written through StatusEnum
 * accessors over a private integer.
 */
package sdk.tordavia.webservice.models;

import java.util.Date;

import sdk.tordavia.webservice.util.Enumerations;

public class Wishlist
{
	public String Comments;
	public Date Created;
	public Integer Id;
	public Date Modified;
	public String Name;
	
	private Integer Status;
	public Enumerations.StatusEnum getStatus(){
		return Enumerations.StatusEnum.getEnum(Status);
	}
	/**
	 * Only the integer changes. StatusName stays as set elsewhere.
	 */
	public void setStatus(Enumerations.StatusEnum se){
		Status = se.getValue();
	}
	
	public String StatusName;
}
