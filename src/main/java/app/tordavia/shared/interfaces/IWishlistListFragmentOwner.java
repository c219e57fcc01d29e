/*
 * Declares the callbacks a host of a wishlist list fragment supplies: notices about loaded,
 * selected, created, renamed, deleted and checked wishlists and refreshes, plus background,
 * offline-mode and processing-indicator hooks.
 */
package app.tordavia.shared.interfaces;

import java.util.List;

import sdk.tordavia.webservice.models.Wishlist;

public interface IWishlistListFragmentOwner
{
	boolean shouldShowFragmentBackground();
	void wishlistLoaded(List<Wishlist> loadedWishlist);
	void wishlistSelected(Wishlist wishlist);
	void setOfflineMode(int offlineMode);
	void showProcessing(boolean shouldShow);
	void wishlistWasDeleted(Wishlist wishlist);
	void onWishlistRenamed(Wishlist wishlist, String newWishlistName);
	void wishlistCreated(String newWishlistName);
	void onCheckedChanged(Wishlist newWishlist, boolean checked);
	void onWishlistRefresh();
}
