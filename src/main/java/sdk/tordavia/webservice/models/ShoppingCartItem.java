package sdk.tordavia.webservice.models;

import java.util.List;

public class ShoppingCartItem
{
    /**
     * The instance number of the product in the bundle tree.
     * Provided to identify the product of all instances of the product in the bundle tree.
     */
    public Integer BundleId;
    
    /**
     * Shopping Cart Item Details.
     */
    public ShoppingCartItemDetails Details;
    
    public ExternalSku ExternalSku;	
    public String InstanceProperties;
    
    public String PricingPlanExternalReference;
    public String PricingPlanExternalReferenceType;
    
    public Integer PricingPlanId;
    
    public String ProductExternalReference;
    public String ProductExternalReferenceType;
    
    public Integer ProductId;
    
    public String ProductPricingPlanExternalReference;
    public String ProductPricingPlanExternalReferenceType;
    
    /**
     * Boxed, so an unset quantity is null rather than zero.
     */
    public Integer Quantity;
    /**
     * Child items of the same type, forming a tree that has to be walked recursively.
     */
    public List<ShoppingCartItem> ShoppingCartItem;
    public Integer WishlistItemId;
}
