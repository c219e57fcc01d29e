/*
 * Shows the Name of each ProductCategory, one row per category, using the row_simple layout. The
 * adapter keeps its own array copy of the list, and getCount and getView read that array.
 * setCategories replaces the array and refreshes the list.
 */
package app.tordavia.shared.fragments;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.tordavia.shared.R;

import com.cd.sdk.lib.models.ProductCategory;

import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;

public class ProductCategoryArrayAdapter extends ArrayAdapter<ProductCategory>
{
	private final static String LOG_TAG = ProductCategoryArrayAdapter.class.getSimpleName();
	private Activity _context;
	private ProductCategory[] _categories;


	public ProductCategoryArrayAdapter(Activity context, List<ProductCategory> categories)
	{
		super(context, R.layout.row_simple, categories);
		this._context = context;

		// The array is a snapshot, so later changes to the passed list are not shown until
		// setCategories is called.
		_categories = categories.toArray(new ProductCategory[categories.size()]);
	}

	@Override
	public int getCount()
	{
		return _categories.length;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		View rowView = view;

		ProductCategoryHolder holder;

		// A new row is inflated only when there is no view to recycle; its TextView is cached in a
		// holder on the tag, so recycled rows skip findViewById.
		if (rowView == null) {
			rowView = _context.getLayoutInflater().inflate(R.layout.row_simple, null);

			holder = new ProductCategoryHolder();
			holder.rowTitleTxt =  (TextView) rowView.findViewById(R.id.row_title);
			rowView.setTag(holder);

		} else {
			holder = (ProductCategoryHolder) rowView.getTag();
		}

		ProductCategory category = _categories[position];
		holder.rowTitleTxt.setText(category.Name);

		CDLog.getLogger().log(Level.WARNING, "getView position = " + position);

		return rowView;
	}

	public void setCategories(List<ProductCategory> categories) {
		_categories = categories.toArray(new ProductCategory[categories.size()]);
		notifyDataSetChanged();
	}

	/**
	 * Holds the row's title view so a recycled row can be rebound without another lookup.
	 */
	public static class ProductCategoryHolder {
		TextView rowTitleTxt;
	}

}
