/*
 * Binds product thumbnails into list or grid rows and offers a remove action through a popup on
 * each row's overflow button. getView inflates a row once, caches its child views in a
 * ProductHolder stored as the view's tag, and on every call refills title, image, season and
 * episode text and, outside grid mode, release year, guidance rating and short description. A
 * click on an overflow button opens the popup and keeps a weak reference to that row's product.
 * Choosing the remove item then passes that product to the overflow delegate.
 */
package app.tordavia.shared.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.interfaces.IOverflowMenuDelegate;
import app.tordavia.shared.settings.GuidanceRatingHelper;
import app.tordavia.shared.views.EllipsizingTextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

import sdk.tordavia.webservice.models.GuidanceRatingThumbnail;
import sdk.tordavia.webservice.models.ProductThumbnail;

public class BrowseListAdapter extends ProductListAdapter<ProductThumbnail>
        implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    /**
     * Product whose overflow menu was opened last, written in onClick and read in onMenuItemClick;
     * because it is held weakly it may already be cleared when an item is chosen, and then null is
     * passed to the delegate.
     */
    private WeakReference<ProductThumbnail> thumbnailToDelete = null;
    private Activity mContext;
    private GuidanceRatingHelper mGuidanceRatingHelper;

    public BrowseListAdapter(Activity context, List<ProductThumbnail> listData) {
        super(context, R.layout.adapter_thumbnail_list, listData);
        mContext = context;
        // Shared helper that turns a GuidanceRatingThumbnail into display text for the rating
        // view.
        mGuidanceRatingHelper = GuidanceRatingHelper.getInstance(mContext);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View rowView = convertView;
        ProductHolder holder;

        if (rowView == null) {
            // Inflating with a null parent means the root's layout width and height attributes are
            // not resolved against the list at this point.
            rowView = LayoutInflater.from(mContext).inflate(mLayoutResource, null);
            holder = new ProductHolder();
            holder.imageLoader = ImageLoader.getInstance();
            holder.imgThumbnail = (ImageView) rowView.findViewById(R.id.product_thumbnail);
            holder.productTextLayout = rowView.findViewById(R.id.thumbnail_description_holder);
            holder.txtTitle = (TextView) rowView.findViewById(R.id.title_text);
            holder.episodicHolder = (LinearLayout) rowView.findViewById(R.id.episodic_holder);
            holder.txtSeason = (TextView) rowView.findViewById(R.id.season_text);
            holder.txtEpisode = (TextView) rowView.findViewById(R.id.episode_text);
            holder.txtSeasonEpisodeDivider = (TextView) rowView.findViewById(R.id.season_episode_divider);
            holder.overflowMenu = rowView.findViewById(R.id.overflow_menu);
            // The overflow button is shown only if a delegate exists when the row is first
            // inflated, and later binding tags the product on the button only when it is visible.
            if (getOverflowMenuDelegate() != null && holder.overflowMenu != null) {
                holder.overflowMenu.setVisibility(View.VISIBLE);

                setupOverflowMenuForViewAtPosition(holder.overflowMenu, position);
            }
            // Grid rows skip these lookups, so these holder fields stay null and every later use
            // of them sits behind the same isGridView check.
            if (!isGridView()) {
                holder.txtRating = (TextView) rowView.findViewById(R.id.rating_text);
                holder.txtShortDescription = (EllipsizingTextView) rowView.findViewById(R.id.shortdescription_text);
                holder.txtReleaseDate = (TextView) rowView.findViewById(R.id.releasedate_text);
                holder.txtDateRatingDivider = (TextView) rowView.findViewById(R.id.release_rating_divider);
            }
            rowView.setTag(holder);

        } else {
            rowView.invalidate();
            // A recycled row already carries its ProductHolder as the tag, so no findViewById
            // calls are repeated.
            holder = (ProductHolder) rowView.getTag();
        }

        // mListData is inherited; position must be a valid index into it or get throws.
        ProductThumbnail product = mListData.get(position);

        if (product != null) {
            // A row with no drawable yet starts loading at once; the unconditional call below then
            // binds the view to this product's URL, which also replaces an image left on a
            // recycled row.
            if (holder.imgThumbnail.getDrawable() == null)
                holder.imageLoader.displayImage(product.ThumbnailUrl, holder.imgThumbnail);

            if (holder.imageLoader.getLoadingUriForView(holder.imgThumbnail) != null &&
                    !holder.imageLoader.getLoadingUriForView(holder.imgThumbnail).equals(product.ThumbnailUrl)) {
            }
            holder.imageLoader.displayImage(product.ThumbnailUrl, holder.imgThumbnail);

            holder.txtTitle.setText(product.Name);
            if (holder.overflowMenu != null && holder.overflowMenu.getVisibility() == View.VISIBLE) {
                // The product is stored on the button because one listener, the adapter itself,
                // serves every row, and onClick reads the product back from the clicked view's
                // tag.
                holder.overflowMenu.setTag(product);
            }


            // TV Product information
            if (product.SeasonNumber != null) {
                // The seasonShort resource is a format pattern and the season number is inserted
                // into it; a null SeasonNumber hides the view instead.
                String seasonTextFormat = mContext.getResources().getString(R.string.seasonShort);
                holder.txtSeason.setText(String.format(seasonTextFormat, product.SeasonNumber));
                holder.txtSeason.setVisibility(View.VISIBLE);
            } else {
                holder.txtSeason.setVisibility(View.GONE);
            }

            if (product.EpisodeNumber != null) {
                String episodeTextFormat = mContext.getResources().getString(R.string.episodeShort);
                holder.txtEpisode.setText(String.format(episodeTextFormat, product.EpisodeNumber));
                holder.txtEpisode.setVisibility(View.VISIBLE);
            } else {
                holder.txtEpisode.setVisibility(View.GONE);
            }

            // The divider appears only when both season and episode are showing, so a row with
            // only one of them gets no stray separator.
            if (holder.txtSeason.getVisibility() == View.VISIBLE && holder.txtEpisode.getVisibility() == View.VISIBLE) {
                holder.txtSeasonEpisodeDivider.setVisibility(View.VISIBLE);
            } else {
                holder.txtSeasonEpisodeDivider.setVisibility(View.GONE);
            }

            if (holder.txtSeason.getVisibility() == View.VISIBLE ||
                    holder.txtEpisode.getVisibility() == View.VISIBLE) {
                holder.episodicHolder.setVisibility(View.VISIBLE);
            }
            // Hide the empty space, so as to keep seasons and episodes aligned
            else {
                holder.episodicHolder.setVisibility(View.INVISIBLE);
            }

            if (!isGridView()) {
                holder.txtReleaseDate.setText(getYear(product.ReferenceDate));
                // The rating is picked from the product using the guidance rating categories in
                // the signed-in user's auth info; when none matches, the rating view and its
                // divider are hidden.
                GuidanceRatingThumbnail guidanceRating = product.getGuidanceRatingThumbnail(((CDApplication) mContext.getApplication()).getInstance().getUserAuthInfo().getGuidanceRatingCategories());

                if (guidanceRating != null) {

                    holder.txtRating.setText(mGuidanceRatingHelper.formatGuidanceRating(guidanceRating));
                    holder.txtRating.setVisibility(View.VISIBLE);
                } else {
                    holder.txtRating.setVisibility(View.GONE);
                }
                if (product.ShortDescription != null) {
                    holder.txtShortDescription.setText(product.ShortDescription);
                } else {
                    // Setting an empty string clears a description left over on a recycled row.
                    holder.txtShortDescription.setText("");
                }
                // The release date's visibility is never changed in this class, so in practice the
                // divider follows the rating's visibility and the layout's own setting for the
                // date.
                if (holder.txtReleaseDate.getVisibility() == View.VISIBLE && holder.txtRating.getVisibility() == View.VISIBLE) {
                    holder.txtDateRatingDivider.setVisibility(View.VISIBLE);
                } else {
                    holder.txtDateRatingDivider.setVisibility(View.GONE);
                }
            }


        }

        return rowView;
    }

    private void setupOverflowMenuForViewAtPosition(View overflowMenu, final int position) {
        IOverflowMenuDelegate spinnerDelegate = getOverflowMenuDelegate();

        if (spinnerDelegate != null && overflowMenu != null) {
            // The position argument is unused; the product comes from the button's tag at click
            // time, so recycling the row needs no new listener.
            overflowMenu.setOnClickListener(this);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean eventWasHandled = false;

        // Only the remove item is handled and reported as consumed; any other item returns false.
        if (item.getItemId() == R.id.remove_item) {
            IOverflowMenuDelegate delegate = getOverflowMenuDelegate();
            if (delegate != null) {
                delegate.itemShouldBeRemoved(thumbnailToDelete == null ? null : thumbnailToDelete.get());
            }
            eventWasHandled = true;
        }

        return eventWasHandled;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.overflow_menu) {
            // A new popup anchored to the clicked button is built and inflated from remove_menu on
            // each click, and the adapter receives its item clicks.
            PopupMenu menu = new PopupMenu(getContext(), v);
            MenuInflater inflater = menu.getMenuInflater();
            inflater.inflate(R.menu.remove_menu, menu.getMenu());
            thumbnailToDelete = new WeakReference<>((ProductThumbnail) v.getTag());
            menu.setOnMenuItemClickListener(this);
            menu.show();
        }
    }

    private CharSequence getYear(Date referenceDate) {
        // java.util.Date.getYear counts from 1900, so 1900 is added back to give the calendar year
        // as text; referenceDate must not be null.
        @SuppressWarnings("deprecation") int years = referenceDate.getYear() + 1900;
        return String.valueOf(years);
    }

    public List<ProductThumbnail> getProducts() {
        // Exposes mListData, the list getView reads its rows from.
        return mListData;
    }

    /**
     * View cache for one row, kept as the row's tag; the list-only text fields stay null for grid
     * rows.
     */
    public static class ProductHolder {
        public TextView txtReleaseDate;
        public TextView txtRating;
        public LinearLayout episodicHolder;
        public TextView txtSeason;
        public TextView txtEpisode;
        public TextView txtSeasonEpisodeDivider;
        public ImageView imgThumbnail;
        public View productTextLayout;
        public TextView txtTitle;
        public EllipsizingTextView txtShortDescription;
        public ImageLoader imageLoader;
        public TextView txtDateRatingDivider;
        public View overflowMenu;
    }
}
