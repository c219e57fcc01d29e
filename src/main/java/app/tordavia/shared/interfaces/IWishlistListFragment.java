/*
 * Operations on a wishlist list screen for setting its owner, toggling the create header and edit
 * mode, forwarding item events and reloading data.
 */
package app.tordavia.shared.interfaces;

import sdk.tordavia.webservice.models.Wishlist;

public interface IWishlistListFragment
{
	void setOwner(IWishlistListFragmentOwner owner);
	void expandHeader();
	void collapseHeader();
	void setEditMode(boolean edit);
	void onCheckedChanged(Wishlist wishlist, boolean checked);
	void onWishlistRenamed(Wishlist oldWishlist, String newValue);
	void wishlistWasDeleted(Wishlist wishlist);
	void reloadWishlistData();
}
