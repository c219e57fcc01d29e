/*
 * Groups the items of a cart under its numeric id.
 */
package sdk.tordavia.webservice.models;

import java.util.List;

public class ShoppingCart
{
	public Integer Id;
	public List<ShoppingCartItem> Items;
}
