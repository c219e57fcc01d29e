/*
 * Shows the wishlist list in a centred dialog-sized window, with AddToWishlistDialogPresenter
 * holding the logic. onCreate creates the presenter, passes it the saved state and intent extras,
 * sizes the window, then puts a WishlistListFragment owned by the presenter into the frame. The
 * activity acts as the presenter's view, supplying the toast text and the tracking screen.
 */
package app.tordavia.shared.activities;

import android.app.FragmentTransaction;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;

import app.tordavia.shared.R;
import app.tordavia.shared.broadcast.models.BaseBroadcastEnums;
import app.tordavia.shared.fragments.WishlistListFragment;
import app.tordavia.shared.presenters.AddToWishlistDialogPresenter;

public class AddToWishlistDialogActivity extends BaseFragmentActivity
    implements AddToWishlistDialogPresenter.IAddToWishlistDialogView {

  private static final String LOG_TAG = AddToWishlistDialogActivity.class.getSimpleName();
  /**
   * Extra keys are prefixed with the class's simple name, e.g. AddToWishlistDialogActivity_ProdId.
   */
  public static final String INTENT_ARG_PRODUCT_ID = LOG_TAG + "_ProdId";
  public static final String INTENT_ARG_PRODUCT_NAME = LOG_TAG + "_ProdName";

  private AddToWishlistDialogPresenter presenter;
  private WishlistListFragment wishlistFragment;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    presenter = new AddToWishlistDialogPresenter(this);
    presenter.onCreate(savedInstanceState, getIntent().getExtras());

    setContentView(R.layout.wishlist_list_fragment_holder);

    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.gravity = Gravity.CENTER;

    // Get the screen dimension.
    Display display = getWindowManager().getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);

    // Set the custom dimension.
    params.width =
        (int) Math.min((double) size.x * 0.8,
            getResources().getDimension(R.dimen.wishlist_list_max_width));
    params.height = (int) ((double) size.y * 0.8);

    getWindow().setAttributes(params);

    wishlistFragment = new WishlistListFragment();
    wishlistFragment.setOwner(presenter);

    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    // The tag is the fragment's canonical class name, and replace swaps out any fragment already
    // in the frame.
    transaction.replace(R.id.wishlist_list_frame, wishlistFragment,
        WishlistListFragment.class.getCanonicalName());
    transaction.commit();
  }

  @Override
  public String getToastString() {
    return getResources().getString(R.string.wishlist_was_added_to);
  }

  @Override
  public String getTrackingScreen() {
    return BaseBroadcastEnums.EnumTrackingViewCategory.WISHLIST.toString();
  }
}
