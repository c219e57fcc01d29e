/*
 * Shows a collection of favorite products in a list and a grid that share one adapter, with a
 * ViewSwitcher choosing which one is visible. A WatchlistPresenter built in onCreate listens to
 * scrolls and item clicks on both views and runs the searches. Results come back through
 * setProductAdapter, which refills the shared backing list. The sort spinner and the ascending
 * toggle each set a presenter option and then start a new search, and onResume starts one too.
 * onCreate must run before onCreateView, because the adapter and presenter it builds are attached
 * to the views there.
 */
package app.tordavia.shared.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;

import app.tordavia.shared.R;
import app.tordavia.shared.adapters.BrowseListAdapter;
import app.tordavia.shared.presenters.WatchlistPresenter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import sdk.tordavia.webservice.models.FavoriteProduct;
import sdk.tordavia.webservice.models.ProductThumbnail;

public class WatchlistFragment extends BaseFragment implements WatchlistPresenter.IWatchlistView {
	private ListView mListView;
	private GridView mGridView;
	private WatchlistAdapter mAdapter;
	/**
	 * Backing list shared with mAdapter. setProductAdapter changes it in place rather than
	 * replacing it, so the adapter keeps reading the same object.
	 */
	private List<FavoriteProduct> watchList;
	private WatchlistPresenter mPresenter;
	private ViewSwitcher mSwitcher;
	private Spinner mSortOptionsSpinner;
	private ToggleButton mAscendingOrderBtn;
	private boolean listViewOrdering;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_watchlist, container, false);
		mSwitcher = (ViewSwitcher) rootView.findViewById(R.id.watchlist_switcher);
		mListView = (ListView) rootView.findViewById(R.id.watchlist_listView);
		mGridView = (GridView) rootView.findViewById(R.id.watchlist_gridview);
		mSortOptionsSpinner = (Spinner)rootView.findViewById(R.id.sort_options_spinner);
		mAscendingOrderBtn = (ToggleButton)rootView.findViewById(R.id.ascending_btn);
		listViewOrdering = true;
		// Both views get the same adapter instance, so one notifyDataSetChanged refreshes
		// whichever view the switcher shows.
		mListView.setAdapter(mAdapter);
		mGridView.setAdapter(mAdapter);
		// The presenter is the scroll and click listener for both views, so a listener change made
		// here must be made for both.
		mListView.setOnScrollListener(mPresenter);
		mGridView.setOnScrollListener(mPresenter);
		mListView.setOnItemClickListener(mPresenter);
		mGridView.setOnItemClickListener(mPresenter);
		mSortOptionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Spinner positions map to presenter sort codes: position 0 sends 5, position 1
				// sends 1, and any later position sends 0. Reordering the spinner entries changes
				// which code each entry sends.
				switch(position) {
				case 0:
					mPresenter.setSortBy(5);
					break;
				case 1:
					mPresenter.setSortBy(1);
					break;
				default:
					mPresenter.setSortBy(0);
					break;
				}				
				// Each selection reruns the search so the new sort applies at once. A Spinner also
				// reports its initial selection, which adds a search next to the one from
				// onResume.
				mPresenter.searchWatchlistProducts();
			}			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}			
		});		
		mAscendingOrderBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mAscendingOrderBtn.setChecked(mAscendingOrderBtn.isChecked());
				// Checked sends direction 1 and unchecked sends 2, and then the search is rerun
				// with that direction.
				mPresenter.setSortDirection(mAscendingOrderBtn.isChecked() ? 1 : 2);
				mPresenter.searchWatchlistProducts();
			}			
		});
		return rootView;
	}
	/**
	 * ViewSwitcher holds two children, so each call flips between the list and the grid.
	 */
	public void switchOrdering() {
		mSwitcher.showNext();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		 
		// Created here, before onCreateView hands them to the list and grid.
		mPresenter = new WatchlistPresenter(this);
		watchList = new ArrayList<FavoriteProduct>();
		mAdapter = new WatchlistAdapter(getActivity(), R.layout.row_movie_list, watchList);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);		
		
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();				 
		// The watchlist is reloaded on every resume, not only on the first display.
		mPresenter.searchWatchlistProducts();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void setProductAdapter(List<FavoriteProduct> list) {
		// Each search returns the whole watchlist, so it replaces what the list showed.
		watchList.clear();
		watchList.addAll(list);
		// This call is needed because the list was changed directly, and without it neither view
		// redraws. An empty result clears both views.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void showNoResultsToast() {
		Toast t = Toast.makeText(getActivity(), "No results were returned", Toast.LENGTH_SHORT);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}

	@Override
	public ArrayAdapter<?> getAdapter() {
		return mAdapter;
	}

	/**
	 * Builds rows for both the list and the grid from the shared favorites list, reusing
	 * BrowseListAdapter's row holder type.
	 */
	public class WatchlistAdapter extends ArrayAdapter<FavoriteProduct> {

		Activity mContext;
		List<FavoriteProduct> mFavorites;

		public WatchlistAdapter(Context context, int resource, List<FavoriteProduct> objects) {
			super(context, resource, objects);
			mFavorites = objects;
			// The context is cast to Activity to reach its layout inflater, so any other Context
			// throws ClassCastException here.
			mContext = (Activity) context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			 
			View rowView = convertView;
			// reuse views
			BrowseListAdapter.ProductHolder holder;
			// New rows cache their child views and the ImageLoader instance in a holder stored as
			// the view tag. Recycled rows read the holder back instead of looking the views up
			// again.
			if (rowView == null) {
				rowView = mContext.getLayoutInflater().inflate(R.layout.row_movie_list, null);
				holder = new BrowseListAdapter.ProductHolder();
				holder.imageLoader = ImageLoader.getInstance();
				holder.imgThumbnail = (ImageView) rowView.findViewById(R.id.movieThumbnail);
				holder.txtTitle = (TextView) rowView.findViewById(R.id.movieTitle);
				holder.txtRating = (TextView) rowView.findViewById(R.id.ratingTxt);
				rowView.setTag(holder);

			} else {
				holder = (BrowseListAdapter.ProductHolder) rowView.getTag();
			}
			// Each favorite wraps a ProductThumbnail, and a null Product makes this line throw.
			ProductThumbnail product = mFavorites.get(position).Product;
			holder.imageLoader.displayImage(product.ThumbnailUrl, holder.imgThumbnail);
			holder.txtTitle.setText(product.Name);		
			// Only the first guidance rating is shown. A null or empty list hides the label so a
			// recycled row does not keep an earlier rating visible.
			if(product.GuidanceRatings != null && !product.GuidanceRatings.isEmpty()) {
				holder.txtRating.setText(product.GuidanceRatings.get(0).ExternalCode);
				holder.txtRating.setVisibility(View.VISIBLE);
			} else {
				holder.txtRating.setVisibility(View.GONE);
			}
			return rowView;
		}

	}	 
}
