/*
 * Presenter for a dialog that adds one product to a wishlist. onCreate(Bundle, Bundle) reads the
 * product id and name from the dialog bundle. The user then either picks an existing wishlist,
 * which goes straight to addToWishlist, or names a new one, which is created first and then
 * receives the product in the response handler. A successful add hides processing, shows a toast
 * naming the product and finishes the view. An unknown error hides processing and shows a failure
 * toast. Most list-owner callbacks are no-ops here.
 */
package app.tordavia.shared.presenters;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import app.tordavia.shared.R;
import app.tordavia.shared.activities.AddToWishlistDialogActivity;
import app.tordavia.shared.interfaces.IView;
import app.tordavia.shared.interfaces.IWishlistListFragmentOwner;

import java.util.ArrayList;
import java.util.List;

import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.message.CreateWishlist;
import sdk.tordavia.webservice.message.UpdateWishlistProducts;
import sdk.tordavia.webservice.models.Wishlist;
import sdk.tordavia.webservice.models.WishlistProduct;
import sdk.tordavia.webservice.util.Enumerations;
import sdk.tordavia.webservice.util.WebServiceException;

public class AddToWishlistDialogPresenter
        extends BasePresenter<AddToWishlistDialogPresenter.IAddToWishlistDialogView>
        implements IWishlistListFragmentOwner {

    // **********************************************************************
    // Interface
    // **********************************************************************

    public interface IAddToWishlistDialogView extends IView {

        /**
         * Called after a successful add to close the dialog.
         */
        void finish();

        /**
         * Format pattern for the success toast; it receives the product name as its single
         * argument.
         */
        String getToastString();
    }

    // **********************************************************************
    // Class Variables
    // **********************************************************************

    private int productId;
    private String productName;

    // **********************************************************************
    // Class Constructor
    // **********************************************************************

    public AddToWishlistDialogPresenter(IAddToWishlistDialogView aView) {
        super(aView);
    }

    // **********************************************************************
    // Class - IPresenter Interface Implementation
    // **********************************************************************

    @Override
    public void onCreate(Bundle aBundle) {
    }


    /**
     * Must run before any wishlist callback, because addToWishlist sends productId and names
     * productName in its toasts. A missing product id is read as 0, and a missing name is read as
     * an empty string.
     */
    public void onCreate(Bundle aBundle, Bundle aDialogBundle) {
        onCreate(aBundle);
        productId = aDialogBundle.getInt(AddToWishlistDialogActivity.INTENT_ARG_PRODUCT_ID, 0);
        productName = aDialogBundle.getString(AddToWishlistDialogActivity.INTENT_ARG_PRODUCT_NAME, "");
    }

    @Override
    public void onSaveInstanceState(Bundle aBundle) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onActivityResult(int aRequestCode, int aResultCode, Intent aBundle) {

    }

    @Override
    public void onDestroy() {

    }

    // **********************************************************************
    // Class - IWishlistListFragmentOwner Interface Implementation
    // **********************************************************************

    @Override
    public void wishlistLoaded(List<Wishlist> aList) {
    }

    @Override
    public void wishlistCreated(String aString) {
        // A null or empty name sends no request and shows no processing indicator.
        if (aString == null || aString.isEmpty())
            return;

        CreateWishlist.Request request = CreateWishlist.createEmptyRequest();
        request.Wishlist = new Wishlist();
        request.Wishlist.Name = aString;
            // New wishlists are created as active, so the returned wishlist can take the product
            // immediately.
            request.Wishlist.setStatus(Enumerations.StatusEnum.ACTIVE);

        // Processing stays visible across both requests. This create handler does not hide it, and
        // addToWishlist shows it again and hides it only when its own request finishes.
        _view.showProcessing(true);

        PresenterJsonClientDelegate<CreateWishlist.Response> delegate = new
                PresenterJsonClientDelegate<CreateWishlist.Response>(_view) {
                    @Override
                    protected void handleSuccessfulResponse(CreateWishlist.Response aResponse) {
                        // Chains the product add onto the newly created wishlist, using the id
                        // returned by the server.
                        addToWishlist(aResponse.Wishlist);
                    }
                };

        CDWebServiceClient.getInstance(_view.getContext()).CreateWishlist(request, delegate);
    }

    @Override
    public void wishlistSelected(Wishlist aWishlist) {
        addToWishlist(aWishlist);

    }

    /**
     * Sends one active product entry with priority 1 and quantity 1 in a single add-or-update
     * request for the given wishlist.
     */
    private void addToWishlist(Wishlist aWishlist) {
        _view.showProcessing(true);

        UpdateWishlistProducts.Request request = UpdateWishlistProducts.createEmptyRequest();
        request.WishlistId = aWishlist.Id;
        request.WishlistProductsToAddOrUpdate = new ArrayList<WishlistProduct>();

        WishlistProduct product = new WishlistProduct();
        product.ProductId = productId;
        product.Priority = 1;
        product.setStatus(Enumerations.StatusEnum.ACTIVE);
        product.DesiredQuantity = 1;

        request.WishlistProductsToAddOrUpdate.add(product);

        PresenterJsonClientDelegate<UpdateWishlistProducts.Response> delegate = new
                PresenterJsonClientDelegate<UpdateWishlistProducts.Response>(_view) {
                    @Override
                    public void handleUnknownError(WebServiceException aException) {
                        _view.showProcessing(false);

                        // The failure message is a string resource formatted with the product
                        // name.
                        Toast.makeText(_view.getContext(),
                                String.format(_view.getContext().getResources().getString(R.string.wishlist_was_added_to_failure),
                                        productName), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    protected void handleSuccessfulResponse(UpdateWishlistProducts.Response aResponse) {
                        _view.showProcessing(false);

                        // String.format ignores extra arguments, so the product name appears only
                        // if the view's pattern contains a placeholder for it.
                        Toast.makeText(_view.getContext(), String.format(_view.getToastString(),
                                productName), Toast.LENGTH_LONG).show();

                        // Closes the dialog only on success. After a failure the dialog stays open
                        // so another wishlist can be chosen.
                        _view.finish();
                    }
                };

        CDWebServiceClient.getInstance(_view.getContext()).UpdateWishlistProducts(request, delegate);
    }

    @Override
    public boolean shouldShowFragmentBackground() {
        // Tells the wishlist list fragment to draw its background when this dialog hosts it.
        return true;
    }

    @Override
    public void wishlistWasDeleted(Wishlist aWishlist) {
    }

    @Override
    public void onCheckedChanged(Wishlist aWishlist, boolean isChecked) {

    }

    @Override
    public void onWishlistRenamed(Wishlist aWishlist, String aString) {

    }

    @Override
    public void onWishlistRefresh() {
    }

    @Override
    public void setOfflineMode(int aVisibility) {
    }

    /**
     * This owner callback does nothing. Processing is shown through _view.showProcessing instead.
     */
    @Override
    public void showProcessing(boolean aShow) {
    }

}
