/*
 * Binds a list of DownloadedInfo records into download rows and routes each row's logic through a
 * DownloadsAdapterPresenter. getView builds or reuses a RowHolder, which caches the row's widgets
 * and acts as the presenter's view. It then creates a fresh presenter for the row's record, calls
 * its onCreate, and attaches click listeners that forward button taps to that presenter by action.
 * The presenter in turn calls the RowHolder's show and set methods to change visibility, text,
 * progress and dialogs. The activity is kept in a static field that RowHolder also reads, so it is
 * shared by every adapter instance.
 */
package app.tordavia.shared.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.interfaces.IDialogInterface;
import app.tordavia.shared.presenters.DownloadsAdapterPresenter;
import app.tordavia.shared.presenters.PostPinValidationDelegate;
import app.tordavia.shared.presenters.ProductDetailsBasePresenter;
import app.tordavia.shared.views.LimitedMetadataItem;
import app.tordavia.shared.views.LimitedMetadataView;

import cd.sdk.interfaces.IApplicationSettings;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.UserPreferences;
import sdk.tordavia.common.utilities.DownloadHelper;

/**
 * The adapter for the ListView Downloads.
 */
public class DownloadsAdapter extends ProductListAdapter<DownloadedInfo> {

	/**
	 * Static so the static nested RowHolder can read it; each constructor call overwrites it, so
	 * every adapter and row uses the activity passed to the most recently constructed adapter.
	 */
	private static Activity _context;
	/**
	 * The same list handed to the superclass; getView indexes it by position to pick the record
	 * given to each row's presenter.
	 */
	private List<DownloadedInfo> _downloads;
	private static final String LOG_TAG = CDLog.makeLogTag(DownloadsAdapter.class);
	
	/**
	 * Dialog handler copied into every RowHolder; showProcessing uses it to show and dismiss the
	 * progress dialog.
	 */
	private IDialogInterface mDialog;

	public DownloadsAdapter(Activity context, IDialogInterface dialog, List<DownloadedInfo> downloads) 
	{
		super(context, R.layout.download_item, downloads);

		// Must be set before any RowHolder is created, because RowHolder's res field is
		// initialized from this static field.
		_context = context;
		_downloads = downloads;
		mDialog = dialog;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		RowHolder holder = null;

		// A null convertView means no row is available to recycle, so the layout is inflated and
		// every widget lookup is done once and cached in a RowHolder stored as the view's tag.
		if (rowView == null) {
			rowView = _context.getLayoutInflater().inflate(R.layout.download_item, null);

			holder = new RowHolder();
			holder.imageLoader = ImageLoader.getInstance();
			holder.linearLayout_limitedMetadata = (LinearLayout)rowView.findViewById(R.id.container_quality);
			holder.limitedMetaView = ((LimitedMetadataView)rowView.findViewById(R.id.limitedMetadataItems));
			holder.context=_context;
			holder.imgThumbnail=(ImageView)rowView.findViewById(R.id.movieThumbnail);
			holder.txtTitle=(TextView)rowView.findViewById(R.id.movieTitle);
			holder.txtReleaseYear=(TextView)rowView.findViewById(R.id.releaseYear);
			holder.txtReleaseYearRatingDivider=(TextView)rowView.findViewById(R.id.releaseYearBullet);
			holder.txtRating=(TextView)rowView.findViewById(R.id.ratingTxt);
			holder.txtSeasonEpisodeNumber=(TextView)rowView.findViewById(R.id.episodicContent_SeasonEpisodeNumber);

			holder.imgQualityHD=(ImageView)rowView.findViewById(R.id.imageView_hd);
			holder.imgQualitySD=(ImageView)rowView.findViewById(R.id.imageView_sd);
			holder.imgQualityUV=(ImageView)rowView.findViewById(R.id.imageView_uv);
			holder.txtRuntime=(TextView)rowView.findViewById(R.id.runtimeTxt);
			holder.productActions=(RelativeLayout)rowView.findViewById(R.id.downloadListActions);
			holder.txtPlaybackProgress=(TextView)rowView.findViewById(R.id.txtPlaybackProgress);
			holder.actionContainerView=rowView.findViewById(R.id.productDetailsButtons);
			holder.downloadProgressView=rowView.findViewById(R.id.downloadProgressDetails);
			holder.downloadProgressPercent=(TextView)rowView.findViewById(R.id.downloadProgressPercent);
			holder.txtDownloadStatus=(TextView)rowView.findViewById(R.id.downloadStatusText);
			holder.txtRentalExpires=(TextView)rowView.findViewById(R.id.download_item_Expiration);
			holder.rentalInfo = rowView.findViewById(R.id.container_rental);
			holder.downloadBtn=(ImageButton)rowView.findViewById(R.id.downloadBtn);
			holder.txtFileNotFound=(TextView)rowView.findViewById(R.id.fileNotFoundTxt);
			holder.watchNowBtn=(ImageButton)rowView.findViewById(R.id.watchNowBtn);
			holder.deleteFileBtn = (ImageButton)rowView.findViewById(R.id.deleteFileBtn);
			holder.pauseResumeBtn = (ImageButton)rowView.findViewById(R.id.pauseResume);
			holder.pauseResumeSpinner = (ImageView)rowView.findViewById(R.id.pauseResumeSpinner);
			// Kept on the holder so getApplicationSettings can hand it to the presenter.
			holder.settings = ((CDApplication)_context.getApplication()).getInstance();
			holder.dialog=mDialog;			

			// The presenter receives the holder as its view together with the record at this
			// position.
			holder.presenter=new DownloadsAdapterPresenter(holder,_downloads.get(position));

			rowView.setTag(holder);
			
		} else {
			// A recycled row keeps its cached widgets but gets a new presenter for the current
			// position, so the holder never keeps the presenter of the record it showed before.
			holder = (RowHolder) rowView.getTag();
			holder.presenter=new DownloadsAdapterPresenter(holder,_downloads.get(position));
		}
		
		// Called on every bind, new or recycled, so the row is refreshed for the current record;
		// null is passed as the saved state.
		holder.presenter.onCreate(null);
		
		// Listeners are replaced on every bind and capture this local, so a recycled row's buttons
		// always act on the presenter for the record now shown.
		final DownloadsAdapterPresenter presenter = holder.presenter;					

		/**
		 * Adding event handlers for the custom ListView items
		 */
		holder.watchNowBtn.setOnClickListener(new DownloadsAdapterClickListener(presenter, DownloadsAdapterAction.PLAY));
		holder.pauseResumeBtn.setOnClickListener(new DownloadsAdapterClickListener(presenter, DownloadsAdapterAction.PAUSERESUME));
		holder.deleteFileBtn.setOnClickListener(new DownloadsAdapterClickListener(presenter, DownloadsAdapterAction.DELETE));
		// A tap anywhere else on the row is the SELECT action.
		rowView.setOnClickListener(new DownloadsAdapterClickListener(presenter, DownloadsAdapterAction.SELECT));

		rowView.setFocusable(false);

		return rowView;
	}

	/**
	 * RowHolder class to encapsulate the custom ListView Layout 
	 *
	 */
	public static class RowHolder implements DownloadsAdapterPresenter.IDownloadRowView {
		
		LinearLayout linearLayout_limitedMetadata;
		Activity context;
		ImageLoader imageLoader; 

		ImageView imgThumbnail;
		ImageView imgQualityHD;
		ImageView imgQualitySD;
		ImageView imgQualityUV;

		View rentalInfo;

		ImageButton downloadBtn;
		ImageButton watchNowBtn;
		ImageButton deleteFileBtn;
		ImageButton pauseResumeBtn;		

		ImageView pauseResumeSpinner;
		
		TextView txtRating;
		TextView txtTitle;
		TextView txtRuntime;
		TextView txtRentalExpires;
		public TextView txtReleaseYearRatingDivider;
		TextView txtReleaseYear;

		TextView txtSeasonEpisodeNumber;

		TextView txtDownloadStatus;
		TextView downloadProgressPercent;
		TextView txtFileNotFound;
		TextView txtPlaybackProgress;
		
		RelativeLayout productActions;
		
		IApplicationSettings settings;

		/**
		 * Read from the outer static _context when the holder is constructed, so an adapter must
		 * already have set that field; getView only builds holders after its constructor has run.
		 */
		Resources res = _context.getResources();
		
		View actionContainerView;
		View downloadProgressView;
		IDialogInterface dialog;
		DownloadsAdapterPresenter presenter;

		/**
		 * Static, so it holds the last URL passed to setProductImageUrl by any row, not
		 * necessarily this row's.
		 */
		static String imageURI = "";
		private LimitedMetadataView limitedMetaView;

		@Override
		public void setProductTitle(String title) {
			txtTitle.setText(title);
		}

		@Override
		public void setProductImageUrl(String url) {
			imageLoader.displayImage(url, imgThumbnail);
			imageURI=url;
		}

		@Override
		public void showDownloadFormatNotSupported() {
		}

		@Override
		public void showSeasonEpisodeNumber(int visibility, Integer valueSeason, Integer valueEpisode) {
			// Visibility is applied first, then the text is chosen by which numbers are non-null.
			// Season 2 with episode 5 formats seasonANDepisode with both; season 2 alone uses
			// seasonLong; episode 5 alone uses episodeLong. If both are null the text is left as
			// it was.
			txtSeasonEpisodeNumber.setVisibility(visibility);

			if(valueSeason!=null && valueEpisode!=null) {
				String _seasonEpisodeNumber=String.format(res.getString(R.string.seasonANDepisode), valueSeason,valueEpisode);
				txtSeasonEpisodeNumber.setText(_seasonEpisodeNumber);
			}
			else if(valueSeason!=null || valueEpisode!=null) {
				// Only one of the two is non-null here, so exactly one of the following blocks
				// runs.
				if(valueSeason!=null) {
					String _seasonNumber=String.format(res.getString(R.string.seasonLong), valueSeason);
					txtSeasonEpisodeNumber.setText(_seasonNumber);
				}
				if(valueEpisode!=null) {
					String _episodeNumber=String.format(res.getString(R.string.episodeLong), valueEpisode);
					txtSeasonEpisodeNumber.setText(_episodeNumber);
				}
			}			
		}

		@Override
		public void showPlaybackProgress(int visibility, String timeRemaining) {
			txtPlaybackProgress.setVisibility(visibility);
			// The text is only formatted when the view is shown; otherwise the hidden view keeps
			// its old text.
			if(visibility==View.VISIBLE)
				txtPlaybackProgress.setText(String.format(context.getString(R.string.playbackProgressRemaining), timeRemaining));
		}

		@Override
		public void showActionsContainer(int visibility) {
			actionContainerView.setVisibility(visibility);

		}

		@Override
		public void showPlayButton(int visibility, boolean isStream) {

			// When the presenter reports the downloaded file missing from external storage, the
			// visibility argument is ignored: the play button is hidden and a file-not-found
			// message is shown in its place.
			if(!this.presenter.isDownloadAvailableInExtStorage()){
					watchNowBtn.setVisibility(ImageView.GONE);
					txtFileNotFound.setVisibility(TextView.VISIBLE);
					txtFileNotFound.setText(context.getString(R.string.download_file_not_found));
			}else{
					txtFileNotFound.setVisibility(TextView.GONE);
					watchNowBtn.setVisibility(visibility);
					watchNowBtn.setVisibility(visibility);				
			}

		}

		@Override
		public void showDownloadButton(int visibility) {
			downloadBtn.setVisibility(visibility);
		}

		@Override
		public void showDownloadDeleteFileAction(int visibility) {
			deleteFileBtn.setVisibility(visibility);			
		}
			
		@Override
		public void showDownloadDetails(int visibility) {

			downloadProgressView.setVisibility(visibility);
			
		}

		@Override
		public void showDownloadProgress(int visibility, double progress) {
			downloadProgressPercent.setVisibility(visibility);
			// Progress is formatted by DownloadHelper only when the view is visible.
			if(visibility == View.VISIBLE)
				downloadProgressPercent.setText(DownloadHelper.formatDownloadProgressForDisplay(progress));
		}
		
		@Override
		public void showDownloadStatus(int visibility, String txtMsg) {
			txtDownloadStatus.setVisibility(visibility);
			txtDownloadStatus.setText(txtMsg);			
		}

		@Override
		public void showDownloadPauseResume(int visibility,
				boolean isDownloading) {
			pauseResumeBtn.setVisibility(visibility);
			pauseResumeSpinner.setVisibility(visibility);
			
			// The spinner rotates with the button_rotate animation, restarted endlessly, only
			// while the control is visible and downloading; when not downloading the animation is
			// cleared whatever the visibility.
			if(visibility == View.VISIBLE && isDownloading){
				Animation anim = AnimationUtils.loadAnimation(this.getContext(),R.anim.button_rotate);
				anim.setRepeatCount(Animation.INFINITE);
				anim.setRepeatMode(Animation.RESTART);
				pauseResumeSpinner.startAnimation(anim);
			}
			
			if(!isDownloading){
				pauseResumeSpinner.clearAnimation();
			}
						
			// Image changes apply only when visible: downloading shows the pause icon and the
			// spinner image; otherwise only the spinner's image changes and the button keeps its
			// current icon.
			if(visibility==View.VISIBLE)
			{	
				if(isDownloading)
				{			
					pauseResumeBtn.setImageResource(R.drawable.pausedownload);
					pauseResumeSpinner.setImageResource(R.drawable.downloadingspinner);
				}
				else
				{
					pauseResumeSpinner.setImageResource(R.drawable.downloadactionbuttonnormal);
					pauseResumeSpinner.clearAnimation();
				}	
			}
		}
		
		@Override
		public void showDeleteFileConfirmation() {
			// The row's delete button passes true to initializeDeleteDownload; confirming in this
			// dialog passes false.
			DialogInterface.OnClickListener pButtonListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					presenter.initializeDeleteDownload(false);  //Confirmed.
				}
			};

			DialogInterface.OnClickListener cButtonListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			};
			// The message names the title currently shown in this row.
			String message = String.format(getContext().getString(R.string.cancel_download_message), txtTitle.getText());	
			((CDApplication)(getContext().getApplicationContext())).showConfirmationDialog(
					getContext(), getContext().getString(R.string.cancel_download_title), 
					message, getContext().getString(R.string.cancel_yes), pButtonListener, true,  
					getContext().getString(R.string.cancel),cButtonListener); 
		}
		
		@Override
		public void showRentalExpiresTxt(int visibility, String value) {
			txtRentalExpires.setVisibility(visibility);
			// value is parsed as HTML, so markup in it is rendered rather than shown as literal
			// text.
			txtRentalExpires.setText(Html.fromHtml(value));
			assert(this.txtRentalExpires.getVisibility() == View.VISIBLE);
		}
		
		@Override
		public void showProcessing(ProductDetailsBasePresenter.ProcessingStep step, boolean show) {
			// Uses the adapter's shared dialog handler, so the progress dialog is not tied to this
			// row; the step argument is not used.
			if(show)
				dialog.showProgressDialog(context,null,null,false, null,true);
			else
				dialog.dismissDialog();
					
		}			
		
		@Override
		public IApplicationSettings getApplicationSettings() {
			return(settings);
		}

		@Override
		public void showInvalidContentError(ProductDetailsBasePresenter.InvalidContentError error) {
		}

		@Override
		public void showProcessing(boolean show) {
		}

		@Override
		public void showUnknownError() {
		}

		@Override
		public Context getContext() {
			return(this.context);
		}

		@Override
		public void showNoWifiConnectionForDownloadMessage(boolean isResume) {
			
			// Copied to a final local so the anonymous listener below can capture it.
			final boolean isResuming = isResume;

			DialogInterface.OnClickListener pButtonListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Enabling stores the preference allowing downloads over mobile data, then
					// retries pause or resume only when the prompt came from a resume attempt.
					UserPreferences.getInstance(getContext().getApplicationContext()).setCanDownloadOverData(true);
					
					if(isResuming){
						presenter.initializePauseResume();
					}
				}
			};

			DialogInterface.OnClickListener cButtonListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			};
			
			((CDApplication)(getContext().getApplicationContext())).showConfirmationDialog(
					getContext(), getContext().getString(R.string.dialog_no_wifi_confirmation_title), 
					getContext().getString(R.string.dialog_no_wifi_download_confirmation_message), getContext().getString(R.string.enable), pButtonListener, true,  
					getContext().getString(R.string.cancel),
					cButtonListener);	

		}

		@Override
		public void showNoWifiConnectionForStreamingMessage(boolean isPreview) {
		}

		@Override
		public void showHDMessage(boolean isDownload) {
		}

		@Override
		public void showNoInternetConnectionMessage(boolean isResume) {
		}

		@Override
		public void showMaintenanceError() {
		}

		@Override
		public void showNetworkConnectionError() {
		}

		@Override
		public Activity getViewActivity() {
			// Returns the outer static activity rather than this holder's own context field.
			return(_context);
		}

		@Override
		public void showNoInternetConnectionMessageForStreaming() {
		}

		@Override
		public void showTechnicalDifficultiesError() {
		}

		@Override
		public void hideAvailability() {
		}

		@Override
		public void updateLiked(boolean liked) {
		}

		@Override
		public void showAvailability(boolean available, String btnText) {
		}

		@Override
		public void updateDisliked(boolean disliked) {
		}
		
		@Override
		public void updateDownloadInfo(DownloadedInfo info) {
		}
		
		@Override
		public void doPinValidation(PostPinValidationDelegate delegate) {
			// Don't do anything
		}

		@Override
		public void showValidateRatingError(int titleId, int messageId) {
		
		}
		
		@Override
		public void setWatchNowBtnClickableStatus(boolean isClickable) {	
		}

		@Override
		public void setDownloadBtnClickableStatus(boolean isClickable){
			// Nothing to do here.
		}
		
		@Override
		public void updateMetadataPolicies(DownloadedInfo downloadInfo){
			// The downloadInfo argument is not used; the presenter is asked to refresh the
			// expiration display instead.
			this.presenter.updateExpirationInfoUI();
 		}

		@Override
		public void onParentRefreshNeeded() {
			//Do nothing.			
		};
		
		
		@Override
		public void showProductDetailPage(Integer productId) {
			// Opens product details for productId, passing the adapter's simple class name as the
			// caller's tag.
			CDApplication.showProductDetailsActivity(context,productId,DownloadsAdapter.class.getSimpleName());
		}

		@Override
		public void showDownloadConfirmation(String message, boolean isSinglePolicy) {
		}
		
		@Override
		public void showDownloadFreeSpaceDialog(String message) {
			
			// The OK listener has an empty body, so pressing OK triggers no further action; no
			// second button is given (null label and listener).
			DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			};
		
			((CDApplication)(context).getApplication()).showConfirmationDialog(
					getContext(), getContext().getString(R.string.download_confirmation_title_no_space), 
					message, getContext().getString(R.string.ok), positiveButtonListener, false,  
					null,null);		
		}

		@Override
		public void showDownloadUnmountExtDrive(String textMsg) {
		}

		@Override
		public void showLoginRequiredMessage() {
		}

		@Override
		public String getLocalUltravioletVideoDownloadFolder() {
			// The download folder path comes from the application object, as does the one in
			// getLocalVideoDownloadFolder.
			return(((CDApplication)context.getApplication()).getLocalUltravioletVideoDownloadFolder());
		}

		@Override
		public void showLimitedMetadata(
				ArrayList<LimitedMetadataItem> limitedMetadataItems,
				int separator) {
			// separator is a string resource id, resolved to text here before being passed to the
			// metadata view.
			limitedMetaView.setContent(limitedMetadataItems, this.getContext().getResources().getString(separator));			
		}

		@Override
		public void handlePreviewPlaybackButton() {
			
		}

		@Override
		public String getLocalVideoDownloadFolder() {
			return(((CDApplication)context.getApplication()).getLocalVideoDownloadFolder());
		}

		@Override
		public void showRentalConfirmationDialog(String message) {
			
			DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// After the rental is confirmed, playback starts with
					// initializePlayback(true), unlike the no-argument call the play button makes.
					dialog.dismiss();

					// initialize playback
					presenter.initializePlayback(true);
				}
			};
		
			DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					showProcessing(false);
					dialog.dismiss();
				}
			};

			((CDApplication)(getContext().getApplicationContext())).showConfirmationDialog(
					getContext(), getContext().getString(R.string.dialog_title_rental_confirmation), 
					message, getContext().getString(R.string.ok), positiveButtonListener, true,
					getContext().getString(R.string.cancel), cancelButtonListener);		
			
		}

	}
	
	/**
	 * Class to encapsulate on click event handlers	
	 *
	 */
	public class DownloadsAdapterClickListener implements View.OnClickListener
	{
		private DownloadsAdapterPresenter _presenter;
		private DownloadsAdapterAction _action;

		public DownloadsAdapterClickListener(DownloadsAdapterPresenter presenter, DownloadsAdapterAction action)
		{
			this._presenter = presenter;
			this._action = action;
		}

		@Override
		public void onClick(View v)
		{
			// A null presenter makes every click do nothing.
			if(this._presenter != null)
			{
				// Each action calls exactly one presenter method.
				switch(this._action)
				{
				case DELETE:
					this._presenter.initializeDeleteDownload(true);
					break;
				case PAUSERESUME:
					CDLog.getLogger().log(Level.FINE, "Pressed pauseResumeBTN on Downloads...");
					this._presenter.initializePauseResume();
					break;
				case PLAY:
					this._presenter.initializePlayback();
					break;
				case SELECT:
					this._presenter.initializeSelectedDownload();
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * enum to encapsulate Downloads Adapter actions 	
	 *
	 */
	public enum DownloadsAdapterAction
	{
		/**
		 * Selects which presenter method a DownloadsAdapterClickListener calls; SELECT stands for
		 * a tap on the row itself.
		 */
		PLAY,
		DELETE,
		PAUSERESUME,
		SELECT
	}

	

}
