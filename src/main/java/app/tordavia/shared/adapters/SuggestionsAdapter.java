/*
 * Builds the rows of a search-suggestion list from a list of strings and an optional list of
 * products. Positions below the product count are drawn as products, with a video icon and the
 * product name, and later positions are drawn as quoted strings with a string icon. Only the
 * strings list goes to the base ArrayAdapter, so its size sets the row count. A click on any row
 * passes its position to the suggestions callback, and resetProducts swaps the product list and
 * recounts it.
 */
package app.tordavia.shared.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.tordavia.shared.R;
import app.tordavia.shared.presenters.SearchResultsPresenter;

import java.util.List;

import sdk.tordavia.webservice.models.ProductThumbnail;

public class SuggestionsAdapter extends ArrayAdapter<String> {

    private List<ProductThumbnail> mProducts;
    private List<String> mStrings;
    private int numProducts;
    private SearchResultsPresenter.ISuggestionsCallback mSuggestionsCallback;

    private Activity mContext;

    /**
     * Caches a row's icon and title views in the row's tag, so recycled rows skip the findViewById
     * lookups.
     */
    public static class SuggestionsHolder {
        ImageView mIcon;
        TextView mTitle;
    }

    public SuggestionsAdapter(Activity context, List<ProductThumbnail> products, List<String> strings, SearchResultsPresenter.ISuggestionsCallback suggestionsCallback) {
        super(context, R.layout.row_suggestions, strings);
        this.mStrings = strings;
        this.mProducts = products;
        // Cached so getView need not recount; a null product list counts as 0,
        // so every row is treated as a string.
        this.numProducts = mProducts == null ? 0 : mProducts.size();
        this.mContext = context;
        this.mSuggestionsCallback = suggestionsCallback;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        View rowView = convertView;
        SuggestionsHolder holder;

        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // holder is attached; otherwise the holder stored earlier is reused.
        if (rowView == null) {
            rowView=mContext.getLayoutInflater().inflate(R.layout.row_suggestions, null);
            holder = new SuggestionsHolder();
            holder.mIcon = (ImageView) rowView.findViewById(R.id.suggestion_icon);
            holder.mTitle = (TextView) rowView.findViewById(R.id.suggestion_title);
            rowView.setTag(holder);
        }
        else {
            holder = (SuggestionsHolder) rowView.getTag();
        }

        // Positions below the cached product count are products; the rest read mStrings at the
        // same position.
        if(position < numProducts){ // it's a product suggestion
            ProductThumbnail product = mProducts.get(position);
            holder.mIcon.setImageResource(R.drawable.search_video_content_type);
            holder.mTitle.setText(product.Name);
        }
        else { // its a string suggestion
            holder.mIcon.setImageResource(R.drawable.search_string_type);
            // The text is wrapped in spaced quotes, so a suggestion of shoes shows as ` " shoes "
            // `.
            holder.mTitle.setText(" \" " +getStringItem(position) + " \" ");
        }

        // A new listener is set on every bind, so a recycled row reports its current position and
        // not the one it was first created for.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSuggestionsCallback.onSuggestionClicked(position);
            }
        });

        return rowView;
    }

    public List<ProductThumbnail> getProducts() {
        return mProducts;
    }

    public List<String> getStrings() {
        return mStrings;
    }

    public String getStringItem(int position) {
        // mStrings starts with the product names, so a row reads the entry at its own position.
        return mStrings == null ? null : mStrings.get(position);
    }

    /**
     * Returns null past the end of the product list: with 3 products, position 3 gives 2 < 3, so
     * the result is null instead of a get call.
     */
    public ProductThumbnail getProductItem(int position) {
        return (mProducts == null || mProducts.size() - 1 < position ) ? null : mProducts.get(position);
    }

    /**
     * Does not call notifyDataSetChanged, and the base row count still comes from the strings, so
     * the caller must refresh the list for visible rows to switch between product and string
     * display.
     */
    public void resetProducts(List<ProductThumbnail> products) {
        this.mProducts = products;
        this.numProducts = mProducts == null ? 0 : mProducts.size();
    }
}
