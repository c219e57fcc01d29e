/*
 * Base for product adapters that keeps the context, backing list and row layout for subclasses.
 * Any layout other than the thumbnail list row counts as a grid, and an optional overflow-menu
 * delegate is held for subclasses to read.
 */
package app.tordavia.shared.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import app.tordavia.shared.R;
import app.tordavia.shared.interfaces.IOverflowMenuDelegate;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class ProductListAdapter<T> extends ArrayAdapter<T> {

	protected Context mContext;
	protected List<T> mListData;
	protected int mLayoutResource = R.layout.adapter_thumbnail_list;
	/**
	 * The weak reference lets the delegate be garbage collected while the adapter lives; the
	 * getter then returns null, as it does when no delegate was set.
	 */
	private WeakReference<IOverflowMenuDelegate> overflowMenuDelegate = null;

	public ProductListAdapter(Context context, int resource, List<T> listData) {
		super(context, resource, listData);
		setLayoutResource(resource);		
		mContext = context;		
		mListData = listData;
	}

	public void setLayoutResource(int source){
		mLayoutResource = source;
	}

	/**
	 * For example, QueueListAdapter passes view_queue_list_row, so it reports true here too.
	 */
	public boolean isGridView(){
		return (mLayoutResource != R.layout.adapter_thumbnail_list);
	}

	public void setOverflowMenuDelegate(IOverflowMenuDelegate overflowMenuDelegate) {
		this.overflowMenuDelegate = new WeakReference<>(overflowMenuDelegate);
	}

	public IOverflowMenuDelegate getOverflowMenuDelegate() {
		return overflowMenuDelegate == null ? null : overflowMenuDelegate.get();
	}

}
