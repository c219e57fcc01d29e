/*
 * One product on a wishlist, with desired and purchased quantities, priority, and a thumbnail and
 * context. Status uses the same private integer and enum accessors as Wishlist.
 */
package sdk.tordavia.webservice.models;

import java.util.Date;

import sdk.tordavia.webservice.util.Enumerations;

public class WishlistProduct
{
	public String Comments;
	public Date Created;
	public Integer DesiredQuantity;
	public Integer Id;
	public Date Modified;
	public Integer Priority;
	public ProductThumbnail Product;
	public ProductContext ProductContext;
	public Integer ProductId;
	public Integer PurchasedQuantity;
	
	/**
	 * Read and written only through the enum accessors, so StatusName has to be updated on its
	 * own.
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
