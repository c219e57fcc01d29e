/*
 * Binds Category objects into checkbox rows and keeps the user's checked choices in a set owned by
 * the adapter, so the choices survive row recycling. Categories with a non-null Children list are
 * drawn as headers with a divider line and no checkbox; the rest are drawn as indented, smaller,
 * checkable entries.
 */
package app.tordavia.shared.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.tordavia.shared.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import sdk.tordavia.webservice.models.Category;

/**
 * Adapter to populate the Category list with the Product Categories.
 * 
 */
public class FacetsAdapter extends ArrayAdapter<Category> {

	private Activity mContext;
	private List<Category> mCategoryList;
	/**
	 * Membership relies on Category's equals and hashCode; getView reads it to restore each
	 * checkbox's state.
	 */
	private Set<Category> mCheckedCategories=new HashSet<Category>();
	
	
	public FacetsAdapter(Activity context, int layoutResourceId, int textViewResourceId, List<Category> objects) 
	{
		// layoutResourceId and textViewResourceId are ignored; the categories row layout is always
		// used.
		super(context,R.layout.fragment_dialog_categoriesrow, objects);
		
		mContext=context;
		mCategoryList=objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View rowView=convertView;
		CategoryListHolder holder=null;
		
		if(rowView == null) {
			rowView=mContext.getLayoutInflater().inflate(R.layout.fragment_dialog_categoriesrow, null);
			
			holder=new CategoryListHolder();

			holder._categoryTitle=(TextView)rowView.findViewById(R.id.textView_category_title);
			holder._categoryChoice=(CheckBox)rowView.findViewById(R.id.checkBox_category);			
			holder._line=rowView.findViewById(R.id.view_line);
			
			rowView.setTag(holder);
			
		} else {
			holder=(CategoryListHolder) rowView.getTag();
		}
		
		final Category _category=mCategoryList.get(position);
		
		holder._categoryTitle.setText(_category.Name);
		
		// A non-null Children list, even an empty one, marks a header row.
		if(_category.Children!=null) {
			holder._categoryChoice.setVisibility(View.GONE);
			
			holder._line.setVisibility(View.VISIBLE);
			holder._categoryTitle.setPadding(0, 0, 0, 0);
			holder._categoryTitle.setTextSize(16);
		} else {
			holder._line.setVisibility(View.GONE);
			
			holder._categoryChoice.setVisibility(View.VISIBLE);
			// setPadding takes pixels and setTextSize(float) takes scaled pixels, so leaves are
			// indented 30 px and drawn at 12 sp, against 16 sp for headers.
			holder._categoryTitle.setPadding(30, 0, 0, 0);
			holder._categoryTitle.setTextSize(12);
		}
		
		// The listener is replaced on each bind so a recycled checkbox drops the previous row's
		// listener. The replacement records this row's checked state.
		holder._categoryChoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) 
			{
				if(isChecked) {
					mCheckedCategories.add(_category);
				} else {
					mCheckedCategories.remove(_category);
				}
			}
			
		});
		// The state comes from the set, not from the recycled checkbox. The new listener is
		// already attached, so a change here calls it, which re-adds or removes this same category
		// and leaves the set unchanged.
		holder._categoryChoice.setChecked(mCheckedCategories.contains(_category));
		
		return rowView;
	}
	
	
	/**
	 * CategoryListHolder class to encapsulate the custom ListView Layout 
	 *
	 */
	public static class CategoryListHolder
	{
		
		TextView _categoryTitle;
		CheckBox _categoryChoice;
		View _line;

	}

}
