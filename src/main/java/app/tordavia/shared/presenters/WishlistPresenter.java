/*
 * Handles wishlist management through the web service: opening the first wishlist's contents, and
 * creating, renaming and deleting wishlists. Each action builds a request and sends it through the
 * shared CDWebServiceClient. It then reports back to the view from a delegate callback, mostly by
 * hiding the processing indicator and asking the view to reload its list. Deletion runs one
 * request at a time. deleteWishlists either asks for confirmation or sends the first list entry,
 * and each success removes that entry and calls deleteWishlists again until the list is empty.
 */
package app.tordavia.shared.presenters;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import app.tordavia.shared.R;
import app.tordavia.shared.interfaces.IView;

import java.util.List;

import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.message.CreateWishlist;
import sdk.tordavia.webservice.message.SearchWishlists;
import sdk.tordavia.webservice.message.UpdateWishlist;
import sdk.tordavia.webservice.models.Wishlist;
import sdk.tordavia.webservice.util.Enumerations;
import sdk.tordavia.webservice.util.WebServiceException;

public class WishlistPresenter extends BasePresenter<WishlistPresenter.IWishlistView>
{
    private static final String LOG_TAG = WishlistPresenter.class.getSimpleName();

    public WishlistPresenter(IWishlistView view) {
        super(view);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        // not Implemented
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstance) {
        // not implemented
    }

    @Override
    public void onPause() {
        // not Implemented
    }

    @Override
    public void onResume() {
        // not Implemented
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // not Implemented
    }

    @Override
    public void onDestroy() {
        // not Implemented
    }

    /**
     * Picks the first wishlist the service returns, or null when there are none, and shows it in
     * the wishlist_list container. A null Wishlists list changes nothing on screen.
     */
    public void showWishlistContentsDirectly()
    {
            SearchWishlists.Request request = SearchWishlists.createEmptyRequest();
            PresenterJsonClientDelegate<SearchWishlists.Response> delegate = new PresenterJsonClientDelegate<SearchWishlists.Response>(_view)
            {
                @Override
                protected void handleSuccessfulResponse(SearchWishlists.Response response)
                {
                    if (response.Wishlists != null)
                    {
                        if (!response.Wishlists.isEmpty())
                        {
                            _view.displayBrowseFragmentInContainerWithWishlist(R.id.wishlist_list, response.Wishlists.get(0));
                        }
                        else
                        {
                            _view.displayBrowseFragmentInContainerWithWishlist(R.id.wishlist_list, null);
                        }
                    }
                }

                @Override
                protected void handleNetworkConnectionError(WebServiceException sdkException)
                {
                    // A network failure shows the offline view instead of the contents.
                    _view.setOfflineMode(View.VISIBLE);
                }
            };

            CDWebServiceClient.getInstance(_view.getContext()).SearchWishlists(request, delegate);
    }

    public void wishlistCreated(String wishlistName)
    {
        // A null or empty name sends nothing and leaves the screen as it is.
        if (wishlistName != null && !wishlistName.isEmpty())
        {
            CreateWishlist.Request request = CreateWishlist.createEmptyRequest();
            request.Wishlist = new Wishlist();
            request.Wishlist.Name = wishlistName;
            request.Wishlist.setStatus(Enumerations.StatusEnum.ACTIVE);

            _view.showProcessing(true);

            PresenterJsonClientDelegate<CreateWishlist.Response> delegate = new PresenterJsonClientDelegate<CreateWishlist.Response>(_view)
            {
                @Override
                protected void handleSuccessfulResponse(CreateWishlist.Response response)
                {
                    _view.showProcessing(false);
                    // Once the wishlist exists, the header is collapsed and the list is reloaded
                    // to pick it up.
                    _view.collapseWishlistListHeader();
                    _view.reloadWishlistList();
                }

                @Override
                protected void handleUnknownError(WebServiceException webServiceException)
                {
                    Log.i(LOG_TAG, "Unknown error deleting wishlist");
                    super.handleUnknownError(webServiceException);
                }
            };

            CDWebServiceClient.getInstance(_view.getContext()).CreateWishlist(request, delegate);
        }
    }

    /**
     * Calling with confirm true only shows the dialog with the count, and nothing is deleted until
     * a later call with confirm false. Entries are removed from the passed list itself as
     * deletions succeed. For example, three wishlists give three requests in turn, after which the
     * empty branch hides processing and reloads the list.
     */
    public void deleteWishlists(List<Wishlist> wishlists, boolean showProcessing, boolean confirm)
    {
        if (wishlists.size() > 0)
        {
            if (confirm)
            {
                _view.showConfirmDeleteWishlistsDialog(wishlists.size());
            }
            else
            {
                if (showProcessing)
                {
                    _view.showProcessing(true);
                }

                deleteWishlist(wishlists.get(0), wishlists);
            }
        }
        else
        {
            // Reached with an empty list, either on the first call or after the last deletion. It
            // also hides the processing indicator shown by an earlier call.
            _view.showProcessing(false);
            _view.reloadWishlistList();
        }
    }

    private void deleteWishlist(final Wishlist wishlist, final List<Wishlist> wishlists)
    {
        UpdateWishlist.Request request = UpdateWishlist.createEmptyRequest();
        request.Wishlist = wishlist;
        // The passed Wishlist object itself is changed and sent, with Created and Modified cleared
        // before sending.
        request.Wishlist.setStatus(Enumerations.StatusEnum.REMOVED);
        request.Wishlist.Created = null;
        request.Wishlist.Modified = null;

        CDWebServiceClient serviceClient = CDWebServiceClient.getInstance(_view.getContext());
        PresenterJsonClientDelegate<UpdateWishlist.Response> delegate = new PresenterJsonClientDelegate<UpdateWishlist.Response>(_view)
        {
            @Override
            public void handleSuccessfulResponse(UpdateWishlist.Response response)
            {
                // Fault_2 set in a successful response counts as a failure: deletion stops and the
                // remaining wishlists stay in the list.
                if (response.Fault_2 == null)
                {
                    wishlists.remove(wishlist);
                    _view.wishlistWasDeleted(wishlist);
                    // The recursive call passes showProcessing false so the indicator is not
                    // switched on again, and confirm false so no second dialog appears.
                    deleteWishlists(wishlists, false, false);
                }
                else
                {
                    // The fault message is logged at info level before the generic error is shown.
                    Log.i(LOG_TAG, response.Fault_2.Message);
                    _view.showProcessing(false);
                    _view.showUnknownError();
                }
            }
        };

        serviceClient.UpdateWishlist(request, delegate);
    }

    public void onWishlistRenamed(Wishlist wishlist, String newWishlistName)
    {
        // Renames by changing the passed Wishlist in place and sending it with Created and
        // Modified cleared, as deleteWishlist does.
        UpdateWishlist.Request request = UpdateWishlist.createEmptyRequest();
        request.Wishlist = wishlist;
        request.Wishlist.Name = newWishlistName;
        request.Wishlist.Created = null;
        request.Wishlist.Modified = null;

        CDWebServiceClient serviceClient = CDWebServiceClient.getInstance(_view.getContext());
        PresenterJsonClientDelegate<UpdateWishlist.Response> delegate = new PresenterJsonClientDelegate<UpdateWishlist.Response>(_view)
        {
            @Override
            public void handleSuccessfulResponse(UpdateWishlist.Response response)
            {
                if (response.Fault_2 == null)
                {
                    _view.showProcessing(false);
                    // On success the view decides whether to reload, depending on its action mode.
                    _view.reloadWishlistListIfNotInActionMode();
                }
                else
                {
                    Log.i(LOG_TAG, response.Fault_2.Message);
                    _view.showProcessing(false);
                    _view.showUnknownError();
                }
            }
        };

        serviceClient.UpdateWishlist(request, delegate);
    }

    public void onWishlistItemRemoved(Wishlist wishlist)
    {
    }

    public interface IWishlistView extends IView
    {
        void displayBrowseFragmentInContainerWithWishlist(int id, Wishlist wishlist);

        void setOfflineMode(int visibility);

        void reloadWishlistList();

        void collapseWishlistListHeader();

        void wishlistWasDeleted(Wishlist wishlist);

        void showConfirmDeleteWishlistsDialog(int numberOfWishlistsToDelete);

        void reloadWishlistListIfNotInActionMode();
    }
}
