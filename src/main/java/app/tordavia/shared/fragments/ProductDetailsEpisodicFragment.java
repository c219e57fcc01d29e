/*
 * Shows one season's episodes with their download state, along with the season's title, metadata,
 * thumbnail, header and purchase button, and lets the user open an episode's details. The fragment
 * is a passive view: a ProductDetailsEpisodesPresenter, built in onActivityCreated from the
 * season, downloads map and order flow controller, decides what to show and calls back the show
 * and set methods here. Episodes are drawn either in a ListView or as rows added to a
 * LinearLayout; both routes feed the same EpisodesAdapter, and taps go to the presenter's
 * initializeSelectedChild. While the fragment is resumed, the host activity sends download events
 * to the presenter, which forwards status changes to updateEpisodeDownloadStatus.
 */
package app.tordavia.shared.fragments;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.activities.ProductDetailsHostActivity;
import app.tordavia.shared.controller.OrderFlowController;
import app.tordavia.shared.interfaces.IProductDetailsHost;
import app.tordavia.shared.presenters.ProductDetailsEpisodesPresenter;
import app.tordavia.shared.presenters.ProductDetailsEpisodesPresenter.EpisodicDownloadData;
import app.tordavia.shared.presenters.ProductDetailsHostPresenter;
import app.tordavia.shared.util.Utils;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

import sdk.tordavia.webservice.models.MergedProduct;
import sdk.tordavia.webservice.models.PricetagPlan;
import sdk.tordavia.webservice.models.ProductMetadata;
import sdk.tordavia.webservice.models.ProductThumbnail;
import sdk.tordavia.webservice.util.Enumerations.DeviceType;

public class ProductDetailsEpisodicFragment extends BaseFragment implements
    ProductDetailsEpisodesPresenter.IProductDetailsEpisodesView {
    private String LOG_TAG = ProductDetailsEpisodicFragment.class.getSimpleName();
	private MergedProduct mSeason;
	private EpisodesAdapter mAdapter;
	private ImageLoader mImageLoader;
	/**
	 * Maps an Integer key to a DownloadedInfo and is handed to the presenter unchanged;
	 * setDownloads must run before onActivityCreated for the presenter to receive it.
	 */
	private HashMap<Integer, DownloadedInfo> mDownloads;
	private ProductDetailsEpisodesPresenter mPresenter;
	private IProductDetailsHost mProductDetailsHost;
	private OrderFlowController mOrderFlowController;
	private Button mPurchaseSeasonButton;
	/**
	 * Only stored and returned by this fragment; setSelectionToHandleRefresh does not touch it.
	 */
	private int mEpisodeSelected = 0;
	/**
	 * Assigned only in showEpisodeList, so selectEpisode needs that method to have run first.
	 */
	private ListView list;
	private TextView mTitle;
	private TextView mMetadata;
	private TextView mHeaderView;
	/**
	 * Assigned only in showEpisodeLinearLayoutList; updateLinearLayoutList relies on its children
	 * matching adapter positions one to one.
	 */
	private LinearLayout mLinearLayoutList;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.episodic_holder, container, false);
        mTitle = (TextView) rootView.findViewById(R.id.productTitleTxt);
        mMetadata = (TextView) rootView.findViewById(R.id.productMetadata);
        mPurchaseSeasonButton = (Button)rootView.findViewById(R.id.purchaseProductLink);
        mHeaderView = (TextView) rootView.findViewById(R.id.seasonHeader);
        return rootView;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
        super.onActivityCreated(savedInstanceState);
        // The presenter copies in the season, downloads and controller here, so their setters must
        // be called before the activity is created; later setter calls do not reach the presenter.
        mPresenter = new ProductDetailsEpisodesPresenter(getSeason(), mDownloads, this, mOrderFlowController);
        mPresenter.onCreate(savedInstanceState);
	}
	
	public void setOrderFlowController(OrderFlowController orderFlowController){
		mOrderFlowController = orderFlowController;
	}

	public void setEpisodeSelected(int episodeSelected){
		mEpisodeSelected = episodeSelected;
	}
	
	/**
	 * Passes the number to the host activity, if there is one, and leaves mEpisodeSelected
	 * unchanged.
	 */
	public void setSelectionToHandleRefresh(Integer episodeNumber) {
		if (this.mProductDetailsHost != null)
			this.mProductDetailsHost.setEpisodeSelected(episodeNumber);
	}

	public int getEpisodeSelected() {
		return this.mEpisodeSelected;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the activity does not implement IProductDetailsHost, the host stays null. Download
		// listener registration is then skipped, and showEpisodeDetail hands a null host to the
		// child fragment.
		if (activity instanceof IProductDetailsHost)
			this.mProductDetailsHost = (IProductDetailsHost) activity;
	}
	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration here and removal in onPause are paired, so the presenter gets download
		// events only while the fragment is resumed.
		if (this.mProductDetailsHost != null)
			this.mProductDetailsHost.registerDownloadListener(mPresenter);		
		mPresenter.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (this.mProductDetailsHost != null)
			this.mProductDetailsHost.unregisterDownloadListener(mPresenter);
		mPresenter.onPause();
	}

	@Override
    public void showEpisodeList(List<EpisodicDownloadData> episodes) {
		list = (ListView) rootView.findViewById(R.id.episodicList);	
    	list.setVisibility(android.view.View.VISIBLE);
    	list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    	list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
				//Selecting the episode highlights the option
				list.setItemChecked(pos, true);
				//Initializing the Selected Child will trigger the product details
				mPresenter.initializeSelectedChild(pos);								
			}
		});		
		// Replaces any earlier adapter; updateEpisodeDownloadStatus later edits the items held by
		// this adapter.
		mAdapter = new EpisodesAdapter(this.getActivity(), episodes);
		list.setAdapter(mAdapter);
    }
	
	@Override
	public void showEpisodeLinearLayoutList(List<EpisodicDownloadData> episodes){
		mLinearLayoutList = (LinearLayout) rootView.findViewById(R.id.episodicLinearLayout);	
		mLinearLayoutList.setVisibility(android.view.View.VISIBLE);
		// Clearing first keeps a repeated call from adding a second copy of every row.
		mLinearLayoutList.removeAllViews();
		mAdapter = new EpisodesAdapter(this.getActivity(), episodes);
		final int adapterSize = mAdapter.getCount();
		for(int i = 0; i < adapterSize; i++){			
			// A null convertView makes getView inflate a new row for each position, so each child
			// view is its own instance.
			View view = mAdapter.getView(i, null, null);
			// A final copy of the index is needed because the click listener captures it.
			final int pos = i;					
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {				
					//Initializing the Selected Child will trigger the product details
					mPresenter.initializeSelectedChild(pos);
				}
			});
			mLinearLayoutList.addView(view);
		}	
	}
	
	@Override
	public void  updateEpisodeDownloadStatus(DownloadedInfo downloadInfo) {
		// Linear scan by dbId. Episodes whose downloadedInfo is null never match, and only the
		// first match is updated because of the break. It needs mAdapter to exist, so one of the
		// show-list methods must have run.
		for(int pos = 0; pos < mAdapter.getCount(); pos++) {
			EpisodicDownloadData downloadData = mAdapter.getItem(pos);
			if(downloadData.downloadedInfo != null && downloadData.downloadedInfo.dbId == downloadInfo.dbId) {
        	   		//Update the Download Status of the matching episode
					downloadData.downloadedInfo.DownloadStatus = downloadInfo.DownloadStatus;
					// Assumes phones were given the LinearLayout list and other devices the
					// ListView.
					if(getApplicationSettings().getDeviceType() == DeviceType.ANDROID_PHONE.getValue()){
						//If the device is a phone, we need to update the Linear Layout List
						//in order to update the UI and download status. 
						updateLinearLayoutList(pos);
					} else {
						//Otherwise the episodes are in a ListView: replace the item and refresh the adapter
						mAdapter.remove(mAdapter.getItem(pos));	
						mAdapter.insert(downloadData, pos);
						mAdapter.notifyDataSetChanged();	
					}
			   		break;
			}
		}
	}
	
	/**
	 * Rebuilds one row from the adapter and swaps it in at the same index. Position 2, for
	 * example, removes child 2 and adds the new view at 2. The new view needs its own click
	 * listener because the old one goes with the removed view.
	 */
	private void updateLinearLayoutList(final int position) {
		View view = mAdapter.getView(position, null, null);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				//Initializing the Selected Child will trigger the product details
				mPresenter.initializeSelectedChild(position);
			}
		});
		mLinearLayoutList.removeViewAt(position);
		mLinearLayoutList.addView(view, position);
	}

	@Override
	public void selectEpisode(int pos) {	
    	// performItemClick runs the listener set in showEpisodeList, so a programmatic selection
    	// checks the row and calls initializeSelectedChild just like a tap. The view passed in is
    	// a freshly built row, not the one on screen; setSelection then scrolls to the item.
    	list.performItemClick(list.getAdapter().getView(pos, null, null), pos, 
				list.getAdapter().getItemId(pos));
    	list.setSelection(pos);
	}

	@Override
	public void showEpisodeDetail(ProductThumbnail episode) {		
		// Opens the episode in a new ProductDetailsHostActivity, passing its id and the season's
		// episodic context serialized to JSON with Gson; mSeason must already be set.
		Intent singleEpisodeIntent = new Intent(getActivity(), ProductDetailsHostActivity.class);
		singleEpisodeIntent.putExtra(ProductDetailsHostPresenter.INTENT_ARG_PRODUCT_ID, episode.Id);
		singleEpisodeIntent.putExtra(ProductDetailsHostPresenter.INTENT_ARG_EPISODIC_CONTEXT, 
				(new Gson()).toJson(mSeason.getProductContext().EpisodicContext));
		this.startActivity(singleEpisodeIntent);
	}

	@Override
	public void showEpisodeDetail(Integer episodeId,
			OrderFlowController orderFlowController) {
		
		// Shows the episode inside this activity instead, marked as a child of the season, by
		// replacing whatever is in details_content_frame. commit() schedules the change instead of
		// applying it at once.
		ProductDetailsFragment fragmentdisplay = new ProductDetailsFragment();
		fragmentdisplay.setMergedProductId(episodeId);
		fragmentdisplay.setSeason(mSeason);
		fragmentdisplay.setIProductDetailsHost(mProductDetailsHost);
		fragmentdisplay.setIsChild(true);
		fragmentdisplay.setOrderFlowController(orderFlowController);
		FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
		ft.replace(R.id.details_content_frame, fragmentdisplay, "PD_META_FRAG");
		ft.commit();
	}
	
	public MergedProduct getSeason() {
		return mSeason;
	}

	public void setSeason(MergedProduct mSeason) {
		this.mSeason = mSeason;
	}

	public void setDownloads(HashMap<Integer, DownloadedInfo> downloads) {
		this.mDownloads = downloads;
	}

	@Override
	public void showSeasonMetadata(String formattedString){
		mMetadata.setText(formattedString);
	}

	@Override
	public void showTitle(String name) {
		mTitle.setText(name);
	}

	@Override
	public void showProductThumbnail(String thumbnailUrl) {
		ImageView imageView = (ImageView) rootView.findViewById(R.id.productImageView);
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.displayImage(thumbnailUrl, imageView);        
	}

	@Override
	public void showProductPurchaseLink(int visible, final String string,
		final List<PricetagPlan> purchasePlans,
		final ProductMetadata productMetadata) {	
		// The external link comes from the season's own metadata, not from the productMetadata
		// argument.
		final Uri purchaseLink = Utils.getProductDetailsLink(mSeason.getProductMetadata(), getContext());
		//Without ordering enabled the button is only shown when there is an external purchase link
		if(CDApplication.getCDApplication().getInstance().getEnableOrdering() || purchaseLink != null) {
			mPurchaseSeasonButton.setText(string);
			// visible is a View visibility constant and is applied unchanged.
			mPurchaseSeasonButton.setVisibility(visible);
			// The click listener is attached only when the button is shown.
			if(visible == View.VISIBLE && rootView.findViewById(R.id.purchaseProductLink) != null) {	
				((TextView) rootView.findViewById(R.id.purchaseProductLink))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The ordering flag is read again at click time, so the branch follows its
						// value then, not when the button was shown.
						if (CDApplication.getCDApplication().getInstance().getEnableOrdering()) {
							mOrderFlowController.onOrderInitialized(purchasePlans, productMetadata);
						} else {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(purchaseLink);
							startActivity(intent);
						}

					}
				});
			}
		} else {
			mPurchaseSeasonButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void setHeaderText(Integer seasonNumber) {
		// Fills the season number into the episodeHeader format string; season 3 is passed as the
		// format argument 3.
		mHeaderView.setText(getResources().getString(R.string.episodeHeader, seasonNumber));	
	}

	@Override
	public void setHeaderText(){
    	mHeaderView.setText(getResources().getString(R.string.episodeHeaderNoSeason));
	}
		
	
	/**
	 * Builds one row per EpisodicDownloadData, with the title, an episode number label, and
	 * queued, downloading or downloaded icons chosen from the download status.
	 */
	public class EpisodesAdapter extends ArrayAdapter<EpisodicDownloadData> {

		private Activity mContext;

		private List<EpisodicDownloadData> mEpisodicItems;



		/**
		 * An Activity, not a plain Context, is kept because getView needs its getLayoutInflater.
		 */
		public EpisodesAdapter(Activity context,	List<EpisodicDownloadData> items) {

			super(context, R.layout.episode_list, items);
			this.mContext = context;
			this.mEpisodicItems = items;

		}
		public class EntitlementHolder {

			TextView  txtEpisodicTitle;

			TextView  txtEpisodeNumber;

			ImageView fileDownloaded;

			ImageView fileDownloading;

			ImageView fileQueued;

		}

		@Override

		public View getView(int position, View convertView, ViewGroup parent) {

			EntitlementHolder holder = null;

			View rowView = null;

			rowView = convertView;

			EpisodicDownloadData item = mEpisodicItems.get(position);
			
			Resources res = getResources();			

			// A new row is inflated and its child views cached in a holder stored as the tag; a
			// recycled row reuses that holder and skips the findViewById lookups.
			if (rowView == null) {				

				LayoutInflater inflater = mContext.getLayoutInflater();

				rowView = inflater.inflate(R.layout.episode_list, null);

				holder = new EntitlementHolder();

				holder.txtEpisodicTitle = (TextView) rowView
						.findViewById(R.id.episodeTitle);

				holder.txtEpisodeNumber = (TextView) rowView
						.findViewById(R.id.episodeNumber);

				holder.fileDownloaded = (ImageView) rowView
						.findViewById(R.id.episodedownloaded);

				holder.fileDownloading = (ImageView) rowView
						.findViewById(R.id.episodedownloading);
				
				holder.fileQueued = (ImageView) rowView
						.findViewById(R.id.episodequeued);

				rowView.setTag(holder);

				} else {

					holder = (EntitlementHolder) rowView.getTag();

				}
				
				

				// With no product, the title and number are not set, so a recycled row keeps its
				// previous text.
				if (item.episode.getProduct() != null) {	
						holder.txtEpisodicTitle.setText(item.episode.getProduct().Name);
						if (item.episode.getProduct().EpisodeNumber != null) {
							holder.txtEpisodeNumber.setVisibility(View.VISIBLE);
							// Formats the episode number with the episodeShort string; an
							// EpisodeNumber of 5 is the format argument 5.
							String seasonAndEpisodeNumber = String.format(res
									.getString(R.string.episodeShort),
									item.episode.getProduct().EpisodeNumber);
							holder.txtEpisodeNumber.setText(seasonAndEpisodeNumber);
						} else
							holder.txtEpisodeNumber.setVisibility(View.INVISIBLE);
				}
				
				// With no status, all icons are hidden and any spin is stopped, since a recycled
				// row may still be animating.
				if (item.downloadedInfo == null
						|| item.downloadedInfo.DownloadStatus == null) {
					holder.fileQueued.setVisibility(View.GONE);
					holder.fileDownloading.setVisibility(View.GONE);
					holder.fileDownloaded.setVisibility(View.GONE);
					holder.fileDownloading.clearAnimation();
				} else {
					// Any status without a case here leaves the icons as they were. Paused and
					// suspended show the downloading icon without a spin, while downloading and
					// started also rotate it.
					switch (item.downloadedInfo.DownloadStatus) {
					case CDDLStatusDownloadQueued:
						holder.fileQueued.setVisibility(View.VISIBLE);
						holder.fileDownloading.setVisibility(View.GONE);
						holder.fileDownloaded.setVisibility(View.GONE);
						break;
					case CDDLStatusDownloadErrored:
					case CDDLStatusDownloadDeleted:
					case CDDLStatusNotLoaded:
						holder.fileDownloading.clearAnimation();
						holder.fileQueued.setVisibility(View.GONE);
						holder.fileDownloading.setVisibility(View.GONE);
						holder.fileDownloaded.setVisibility(View.GONE);
						break;
					case CDDLStatusDownloadComplete:
						holder.fileDownloading.clearAnimation();
						holder.fileQueued.setVisibility(View.GONE);
						holder.fileDownloading.setVisibility(View.GONE);
						holder.fileDownloaded.setVisibility(View.VISIBLE);
						break;
					case CDDLStatusDownloadPaused:
					case CDDLStatusDownloadSuspended:
						holder.fileDownloading.clearAnimation();
						holder.fileQueued.setVisibility(View.GONE);
						holder.fileDownloading.setVisibility(View.VISIBLE);
						holder.fileDownloaded.setVisibility(View.GONE);
						break;
					case CDDLStatusDownloading:
					case CDDLStatusDownloadStarted:
						holder.fileQueued.setVisibility(View.GONE);
						holder.fileDownloading.setVisibility(View.VISIBLE);
						holder.fileDownloaded.setVisibility(View.GONE);
						// The rotation is loaded again on every bind, so each row gets its own
						// Animation instance.
						Animation rotation = AnimationUtils.loadAnimation(getContext(), R.anim.button_rotate);
						holder.fileDownloading.startAnimation(rotation);
						break;
					}
				}
			return rowView;

			}

		}

	

}
