/*
 * Binds locker entries to rows of a list or grid. Each row gets the item's thumbnail, title,
 * season and episode labels, external-reference badges and a download-state icon. getView inflates
 * a row once and caches its child views in an EntitlementHolder kept as the view's tag. On each
 * later call it resets the thumbnail and the spinner animation before rebinding. Data comes from
 * mListData, inherited from ProductListAdapter, where each entry pairs a LockerItem with its
 * DownloadedInfo. The year, rating, runtime and description are filled only when isGridView, which
 * reads the base class's layout resource, is false.
 */
package app.tordavia.shared.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.presenters.LockerListPresenter;
import app.tordavia.shared.settings.GuidanceRatingHelper;
import app.tordavia.shared.views.EllipsizingTextView;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.webservice.models.GuidanceRatingThumbnail;
import sdk.tordavia.webservice.models.LockerItem;

/**
 * this class controls the layout of a row in the list
 * the row layout is defined in R.layout.adapter_thumbnail_list
 * 	
 */
public class LockerListAdapter extends ProductListAdapter<LockerListPresenter.LockerData> {

	/**
	 * Shared instance obtained in the constructor and used by setRatingTxt to turn a guidance
	 * rating thumbnail into display text.
	 */
	private GuidanceRatingHelper mGuidanceRatingHelper;
	
	/**
	 * this class holds the views of a row. it is stored as the row view's tag so the views
	 * are only looked up once.
	 */
	public class EntitlementHolder {
		LinearLayout episodicHolder, linearLayout_limitedMetadata;
		ImageLoader imageLoader;
		ImageView imgThumbnail, fileDownloaded, fileDownloading, fileDownloadedQueuedIcon, qualityUV, qualityExternalUV;
		/**
		 * txtYear, txtRating and txtRuntime, like txtShortDescription and txtDateRatingDivider,
		 * are looked up only when isGridView is false, so they stay null for grid rows.
		 */
		TextView txtYear, txtTitle, txtRating, txtRuntime, txtSeasonNumber, txtEpisodeNumber;
		EllipsizingTextView txtShortDescription;
		public TextView txtSeasonEpisodeDivider,txtDateRatingDivider;		
	}
	
	private Activity mContext;
	private static final String LOG_TAG = LockerListAdapter.class.getSimpleName();
	
	/**
	 * Starts with the list-row layout, so isGridView returns false until setLayoutResource is
	 * called with another layout.
	 */
	public LockerListAdapter(Activity context, List<LockerListPresenter.LockerData> lockerData) {
		super(context, R.layout.adapter_thumbnail_list, lockerData);
		mContext = context;			
		mGuidanceRatingHelper =  GuidanceRatingHelper.getInstance(context);
	}

	/*
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		EntitlementHolder entitlementHolder;
		
		CDLog.getLogger().log(Level.FINE,"processing row view for pos:" + position);

        if ( v == null ) {
	       	 
			// Inflated with a null parent, so the row is not attached here and gets its layout
			// parameters from the list when added.
			v = LayoutInflater.from(mContext).inflate(mLayoutResource, null);	
		
			entitlementHolder = new EntitlementHolder();
			// ImageLoader.getInstance returns one process-wide loader, so every holder refers to
			// the same instance.
			entitlementHolder.imageLoader = ImageLoader.getInstance();
			entitlementHolder.imgThumbnail = (ImageView) v.findViewById(R.id.product_thumbnail);
			entitlementHolder.txtTitle = (TextView) v.findViewById(R.id.title_text);
			entitlementHolder.episodicHolder =  (LinearLayout) v.findViewById(R.id.episodic_holder);
			entitlementHolder.txtSeasonNumber = (TextView) v.findViewById(R.id.season_text);
			entitlementHolder.txtEpisodeNumber = (TextView) v.findViewById(R.id.episode_text);
			entitlementHolder.fileDownloaded = (ImageView) v.findViewById(R.id.item_downloaded);
			entitlementHolder.fileDownloading = (ImageView) v.findViewById(R.id.item_downloading);
			entitlementHolder.fileDownloadedQueuedIcon = (ImageView) v.findViewById(R.id.item_queued);
			entitlementHolder.txtSeasonEpisodeDivider = (TextView) v.findViewById(R.id.season_episode_divider);
			// Leaves the spinner with no animation before the status switch below decides whether
			// to start one.
			entitlementHolder.fileDownloading.clearAnimation();

			entitlementHolder.linearLayout_limitedMetadata = (LinearLayout) v.findViewById(R.id.external_rating_holder);
			entitlementHolder.qualityUV = (ImageView) v.findViewById(R.id.uv_quality);
			entitlementHolder.qualityExternalUV = (ImageView) v.findViewById(R.id.uv_external_indicator);
			
			//list view specific views
			if (!isGridView()) {
				entitlementHolder.txtRating = (TextView) v.findViewById(R.id.rating_text);
				entitlementHolder.txtYear = (TextView) v.findViewById(R.id.releasedate_text);
				entitlementHolder.txtRuntime = (TextView) v.findViewById(R.id.runtime_text);
				entitlementHolder.txtShortDescription = (EllipsizingTextView) v.findViewById(R.id.shortdescription_text);
				entitlementHolder.txtDateRatingDivider = (TextView) v.findViewById(R.id.release_rating_divider);
			}
			// Storing the holder as the tag is what lets the else branch below skip every
			// findViewById on reused rows.
			v.setTag(entitlementHolder);
			
		}
		else {
			entitlementHolder = (EntitlementHolder) v.getTag();
			// A reused row may still be spinning from a previous item in the downloading state;
			// the animation is stopped here and restarted only if this item is downloading.
			entitlementHolder.fileDownloading.clearAnimation();
			// clear the existing image while the new image is loading
			entitlementHolder.imgThumbnail.setImageResource(0);
		}
				
		// Both values come from the same LockerData entry; downloadedInfo is read without a null
		// check, so each entry is expected to carry one.
		final LockerItem e = mListData.get(position).lockerItem;
		DownloadedInfo downloadedInfo = mListData.get(position).downloadedInfo;
		
		if (e.Product != null) {
			///////////////////////////////
			// Load the locker item values
			///////////////////////////////
			String imgURL;
			// gets and loads the thumbnail image			
			if (entitlementHolder.imgThumbnail.getDrawable() == null){
				imgURL = e.Product.ThumbnailUrl;
				entitlementHolder.imageLoader.displayImage(imgURL, entitlementHolder.imgThumbnail);
			}
			if (((entitlementHolder.imageLoader.getLoadingUriForView(entitlementHolder.imgThumbnail) != null)
					&& !(entitlementHolder.imageLoader.getLoadingUriForView(entitlementHolder.imgThumbnail).equals(e.Product.ThumbnailUrl)))) {
				
				
			}
			imgURL = e.Product.ThumbnailUrl;
			entitlementHolder.imageLoader.displayImage(imgURL, entitlementHolder.imgThumbnail);
			
			// load the title text
			entitlementHolder.txtTitle.setText(e.Product.Name);
			// StructureType is stored as a raw value, so it is compared with the value of the
			// EPISODIC_BUNDLE constant rather than the constant itself.
			boolean isEpisodic = e.Product.StructureType == Enums.ProductStructureType.EPISODIC_BUNDLE.getValue();
			
			//load season and episode information
			if (isEpisodic && e.Product.SeasonNumber != null) {
				//SEASON
				String seasonTxtFormatString = mContext.getResources().getString(R.string.seasonShort);					
				// The localized seasonShort string is used as a format pattern with the season
				// number as its only argument.
				entitlementHolder.txtSeasonNumber.setText(String.format(seasonTxtFormatString, e.Product.SeasonNumber));
				entitlementHolder.txtSeasonNumber.setVisibility(View.VISIBLE);
				
				//EPISODE
				if (e.Product.EpisodeNumber != null) {
					String episodeTxtFormatString = mContext.getResources().getString(R.string.episodeShort);					
					entitlementHolder.txtEpisodeNumber.setText(String.format(episodeTxtFormatString, e.Product.EpisodeNumber));
					entitlementHolder.txtEpisodeNumber.setVisibility(View.VISIBLE);
					
					//DIVIDER
					if (entitlementHolder.txtSeasonNumber.getVisibility() == View.VISIBLE) {
						entitlementHolder.txtSeasonEpisodeDivider.setVisibility(View.VISIBLE);
					}
					else {
						entitlementHolder.txtSeasonEpisodeDivider.setVisibility(View.GONE);
					}
				}
				else {
					entitlementHolder.txtEpisodeNumber.setVisibility(View.GONE);
					entitlementHolder.txtSeasonEpisodeDivider.setVisibility(View.GONE);
				}
			}
			else {
				entitlementHolder.txtSeasonNumber.setVisibility(View.GONE);
				entitlementHolder.txtEpisodeNumber.setVisibility(View.GONE);
			}
			
			// INVISIBLE rather than GONE keeps the holder's space in the row whether or not the
			// item has season or episode data.
			if ((entitlementHolder.txtSeasonNumber.getVisibility() == View.VISIBLE) || (entitlementHolder.txtEpisodeNumber.getVisibility() == View.VISIBLE))
				entitlementHolder.episodicHolder.setVisibility(View.VISIBLE);
			else
				entitlementHolder.episodicHolder.setVisibility(View.INVISIBLE);
			
			if (e != null) {
				// The badge container is shown for every item with a product; the two badges
				// inside decide what actually appears.
				entitlementHolder.linearLayout_limitedMetadata.setVisibility(View.VISIBLE);
				// if entitlement and this item has quality assets then this is UV
				if (e.ExternalReference != null && !e.ExternalReference.isEmpty())
					entitlementHolder.qualityUV.setVisibility(View.VISIBLE);
				else
					entitlementHolder.qualityUV.setVisibility(View.GONE);
				
				// if entitlement is from UV but we don't have product info and this is an external entitlement
				if (e.ExternalReference != null && e.Product.Id == null)
					entitlementHolder.qualityExternalUV.setVisibility(View.VISIBLE);
				else
					entitlementHolder.qualityExternalUV.setVisibility(View.GONE);
				
				// The two badges are exclusive: with ExternalReference non-empty and Product.Id
				// null, both conditions above make their badge visible, and this step then hides
				// qualityUV so only the external indicator remains.
				if (entitlementHolder.qualityUV.getVisibility() == View.VISIBLE && entitlementHolder.qualityExternalUV.getVisibility() == View.VISIBLE)
					entitlementHolder.qualityUV.setVisibility(View.GONE);
				
				// for grid view do nothing, for list view, populate each text field with data
				if (!isGridView()) {
				/// load the short description
				entitlementHolder.txtShortDescription.setText(e.Product.ShortDescription);
			
				// Must run before the divider check below, because that check reads the visibility
				// setRatingTxt gives txtRating.
				setRatingTxt(entitlementHolder, e);
				
				/// load release year
				if(e.Product.ReferenceDate != null) {
					// Only the year of ReferenceDate is shown, taken from a Calendar in the
					// device's default time zone.
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(e.Product.ReferenceDate);
					int year = calendar.get(Calendar.YEAR); 		
					entitlementHolder.txtYear.setText(String.valueOf(year));
					entitlementHolder.txtYear.setVisibility(View.VISIBLE);
				}
				else
					entitlementHolder.txtYear.setVisibility(View.GONE);
				 
				// The divider between year and rating appears only when both sides are visible; a
				// missing year or an empty rating hides it.
				if (entitlementHolder.txtYear.getVisibility() == View.VISIBLE && entitlementHolder.txtRating.getVisibility() == View.VISIBLE) {
					entitlementHolder.txtDateRatingDivider.setVisibility(View.VISIBLE);
				}
				else {
					entitlementHolder.txtDateRatingDivider.setVisibility(View.GONE);
				}
					// Runtime is hidden for every list row; nothing in this adapter fills it.
					entitlementHolder.txtRuntime.setVisibility(View.GONE);
				}				
			}

			
			///////////////////////////////
			// Load the download status views
			///////////////////////////////
		 // updating the status of download files
			if (downloadedInfo.DownloadStatus != null) {
				// Maps each download state to at most one of the three icons. Paused and suspended
				// show the downloading icon without the rotation. Any status not listed reaches
				// default, which leaves the icons as they were.
				switch (downloadedInfo.DownloadStatus) {
					case CDDLStatusDownloadComplete:
						entitlementHolder.fileDownloadedQueuedIcon.setVisibility(View.GONE);
						entitlementHolder.fileDownloading.setVisibility(View.GONE);
						entitlementHolder.fileDownloaded.setVisibility(View.VISIBLE);
						break;
						
					case CDDLStatusDownloadQueued:
						entitlementHolder.fileDownloadedQueuedIcon.setVisibility(View.VISIBLE);
						entitlementHolder.fileDownloading.setVisibility(View.GONE);
						entitlementHolder.fileDownloaded.setVisibility(View.GONE);
						break;
						
					case CDDLStatusDownloadDeleted:
					case CDDLStatusDownloadErrored:
					case CDDLStatusNotLoaded:
						// hide the images
						entitlementHolder.fileDownloadedQueuedIcon.setVisibility(View.GONE);
						entitlementHolder.fileDownloading.setVisibility(View.GONE);
						entitlementHolder.fileDownloaded.setVisibility(View.GONE);
						break;
						
					case CDDLStatusDownloadPaused:
					case CDDLStatusDownloadSuspended:
						entitlementHolder.fileDownloadedQueuedIcon.setVisibility(View.GONE);
						entitlementHolder.fileDownloading.setVisibility(View.VISIBLE);
						entitlementHolder.fileDownloaded.setVisibility(View.GONE);
						break;
						
					case CDDLStatusDownloading:
						entitlementHolder.fileDownloadedQueuedIcon.setVisibility(View.GONE);
						entitlementHolder.fileDownloading.setVisibility(View.VISIBLE);
						entitlementHolder.fileDownloaded.setVisibility(View.GONE);
						// The rotation is loaded and started on every bind of a downloading row;
						// the clearAnimation calls on inflate and on reuse stop it before the next
						// bind.
						Animation aniRotate = AnimationUtils.loadAnimation(getContext(), R.anim.button_rotate);
						entitlementHolder.fileDownloading.startAnimation(aniRotate);
						break;
				default:
				} 
			}
			else {
				// reset
				entitlementHolder.fileDownloadedQueuedIcon.setVisibility(View.GONE);
				entitlementHolder.fileDownloading.setVisibility(View.GONE);
				entitlementHolder.fileDownloaded.setVisibility(View.GONE);
			}
			
			
		}
		else {
			// Only a warning is logged; none of the row's views are updated for an item without a
			// product.
			CDLog.getLogger().log(Level.WARNING, "No product associated with entitlement: ");
		}
			
		return v;
	}
	
 @Override
	public ProductListAdapter<LockerListPresenter.LockerData> clone() {
			return this;
	}
	
	/**
	 * Gets the user's guidance rating categories through the application's user auth info, asks
	 * the product for the matching rating thumbnail and formats it with the shared helper. A null
	 * or empty result makes the rating INVISIBLE, keeping its space, which in turn hides the
	 * year-rating divider in getView.
	 */
	private void setRatingTxt(EntitlementHolder entitlementHolder, LockerItem locerItem) {
		
		GuidanceRatingThumbnail ratingThumbnail = locerItem.Product.getGuidanceRatingThumbnail(((CDApplication) mContext.getApplication()).getInstance().getUserAuthInfo().getGuidanceRatingCategories());
		String ratingTxt = mGuidanceRatingHelper.formatGuidanceRating(ratingThumbnail);
		
	
		if (ratingTxt != null && !ratingTxt.isEmpty()) {			
			entitlementHolder.txtRating.setText(ratingTxt);
			entitlementHolder.txtRating.setVisibility(View.VISIBLE);
		}
		else 
			entitlementHolder.txtRating.setVisibility(View.INVISIBLE);		
	}
	
}
