/*
 * Shows the details of one program whose id comes from the fragment arguments. The presenter is
 * built with that id in onCreate and started in onActivityCreated, once the views exist. It
 * answers through onProgramDataUpdated, which stores the Program and fills the views through
 * updateUI. The same image URL is fetched twice: a small decode is blurred and tinted for the
 * background, and a direct display fills the poster. A controller set from outside receives back
 * presses and instant-view requests, and on connection errors an offline layout replaces the main
 * container until a reconnection reloads the data.
 */
package app.tordavia.shared.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.tordavia.shared.R;
import app.tordavia.shared.delegates.ReconnectionDelegate;
import app.tordavia.shared.interfaces.ILinearGuideSideContainerCallbacks;
import app.tordavia.shared.listeners.OfflineOnTouchListener;
import app.tordavia.shared.presenters.SimpleProgramDetailsFragmentPresenter;
import app.tordavia.shared.util.Utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;

import sdk.tordavia.webservice.models.Program;

public class SimpleProgramDetailsFragment extends BaseFragment implements SimpleProgramDetailsFragmentPresenter.ISimpleProgramDetails
{
	/**
	 * Argument key read in onCreate through getArguments(), so this fragment must be created with
	 * an arguments bundle holding the program id under this key.
	 */
	private static final String BUNDLE_KEY_PROGRAM_ID = "ProgramId";
	/**
	 * Prefix and suffix wrapped around Program.ImageUrl in updateUI; both image requests build the
	 * same concatenated URL.
	 */
	private static final String IMG_URL_PREFIX = "http://developer.tmsimg.com/";
	private static final String IMG_API_KEY = "?api_key=YOUR_API_KEY";

	private SimpleProgramDetailsFragmentPresenter mPresenter;
	private ILinearGuideSideContainerCallbacks mController;
	/**
	 * Latest program pushed by the presenter; null until the first onProgramDataUpdated, and
	 * updateUI does nothing while it is null.
	 */
	private Program mProgram;

	private TextView mHeaderTitle;
	private RelativeLayout mMainContainer;
	private ImageView mGuideBackButton;
	private ImageView mProgramPoster;
	private ImageView mProgramBackgroundPoster;
	private TextView mProgramTitle;
	private TextView mProgramSeasonNumber;
	private TextView mProgramEpisodeNumber;
	private TextView mProgramEpisodeName;
	private TextView mProgramLongDesc;
	private TextView mProgramMetadataReleaseYear;
	private TextView mProgramMetadataGuidanceRating;
	private TextView mProgramMetadataCCAvailability;
	private TextView mProgramMetadataRuntime;
	private TextView mProgramMetadataLanguage;
	private ImageView mInstantViewButton;
	private ProgressBar mInstantViewProgressBar;
	private LinearLayout mOfflineLayout;
	private OfflineOnTouchListener mOfflineListener;
	/**
	 * Last toast shown; null until makeNewToast first runs, and showUnknownError checks it so a
	 * second error toast is not stacked over one still on screen.
	 */
	private Toast toast;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		String programId = getArguments().getString(BUNDLE_KEY_PROGRAM_ID);
		mPresenter = new SimpleProgramDetailsFragmentPresenter(this, programId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated with no parent, so the XML root's layout params are not resolved against a
		// container; the view is kept in the inherited rootView, which onViewCreated searches.
		rootView = inflater.inflate(R.layout.fragment_simple_program_details, null);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		mHeaderTitle = (TextView) rootView.findViewById(R.id.header_title);
		mMainContainer = (RelativeLayout) rootView.findViewById(R.id.mainContainer);

		mGuideBackButton = (ImageView) rootView.findViewById(R.id.linear_guide_back);
		mGuideBackButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// mController is only assigned through setController, which must run before the
				// user can press this button.
				mController.onGuideBackPressed();
			}
		});
		mProgramPoster = (ImageView) rootView.findViewById(R.id.simple_program_details_poster);
		mProgramBackgroundPoster = (ImageView) rootView.findViewById(R.id.simple_program_details_big_poster_bg);
		mProgramTitle = (TextView) rootView.findViewById(R.id.simple_program_details_program_title);
		mProgramSeasonNumber = (TextView) rootView.findViewById(R.id.simple_program_details_season_number);
		mProgramEpisodeNumber = (TextView) rootView.findViewById(R.id.simple_program_details_episode_number);
		mProgramEpisodeName = (TextView) rootView.findViewById(R.id.simple_program_details_episode_name);
		mProgramLongDesc = (TextView) rootView.findViewById(R.id.simple_program_details_long_description);
		mProgramMetadataReleaseYear = (TextView) rootView.findViewById(R.id.simple_program_details_release_year);
		mProgramMetadataGuidanceRating = (TextView) rootView.findViewById(R.id.simple_program_details_guidance_rating);
		mProgramMetadataCCAvailability = (TextView) rootView.findViewById(R.id.simple_program_details_closedcaption_availability);
		mProgramMetadataRuntime = (TextView) rootView.findViewById(R.id.simple_program_details_runtime);
		mProgramMetadataLanguage = (TextView) rootView.findViewById(R.id.simple_program_details_language);

		mInstantViewProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar_instant_view_loading);

		mInstantViewButton = (ImageView) rootView.findViewById(R.id.instant_view_button);
		mInstantViewButton.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// After handing the presenter's product id, name and thumbnail to the controller,
				// the button is swapped for the progress bar until
				// onInstantViewStatusChanged(true) is called.
				mController.instantViewInitiated(mPresenter.getProductId(), mPresenter.getProgramName(),
						mPresenter.getProgramThumbnail());
				onInstantViewStatusChanged(false);
			}
		});

		mOfflineLayout = (LinearLayout) rootView.findViewById(R.id.offlineLayout);
		// On a retry, a connected result restores the main container and reruns the presenter's
		// load; otherwise the offline layout is shown again.
		ReconnectionDelegate reconnectionDelegate = new ReconnectionDelegate() {
			@Override
			public void onReconnection(boolean bConnected) {
				if (bConnected){
					mOfflineLayout.setVisibility(View.GONE);
					mMainContainer.setVisibility(View.VISIBLE);
					// Null because a retry has no saved state to restore.
					mPresenter.onCreate(null);
				}
				else {
					showNetworkConnectionError();
				}
			}
		};
		mOfflineListener = new OfflineOnTouchListener(reconnectionDelegate,mOfflineLayout);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Loading starts only here, after onViewCreated has found every view, so the presenter's
		// callbacks can write into them.
		mPresenter.onCreate(savedInstanceState);
	}

	@Override
	public void onProgramDataUpdated(Program program) {
		mProgram = program;
		updateUI();
	}

	public void updateUI() {
		if (mProgram != null) {
			// A null, empty or whitespace-only URL skips both image requests and leaves the two
			// poster views as the layout set them.
			if (mProgram.ImageUrl != null && !mProgram.ImageUrl.trim().isEmpty())
			{
				DisplayImageOptions localDisplayOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.color.imageloading)
					.showImageForEmptyUri(R.color.imageEmpty)
					.showImageOnFail(R.color.imageError)
					.bitmapConfig(Bitmap.Config.ARGB_8888)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();

				// A small decode only feeds the blur; with IN_SAMPLE_INT the image is subsampled
				// by an integer factor toward this size, so a 1280x720 source can come out near
				// 160x90.
				ImageSize targetSize = new ImageSize(160, 90); // result Bitmap will be fit to this size
				ImageLoader.getInstance().loadImage(IMG_URL_PREFIX + mProgram.ImageUrl + IMG_API_KEY, targetSize, localDisplayOptions, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						final WeakReference<ImageView> weakBlurredBg = new WeakReference<ImageView>(mProgramBackgroundPoster);

						// Blurred with radius 25; the blurred bitmap goes into the background view
						// and is darkened by the black_opaque colour filter.
						final Bitmap blurredBitmap = Utils.blurRenderScript(getActivity(), loadedImage, 25);
						final WeakReference<Bitmap> weakBitmap = new WeakReference<Bitmap>(blurredBitmap);

						if (weakBitmap.get() != null)
						{
							weakBlurredBg.get().setImageBitmap(weakBitmap.get());
							weakBlurredBg.get().setColorFilter(getResources().getColor(R.color.black_opaque));
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

				// A separate request with the loader's default options, not localDisplayOptions,
				// shown directly in the foreground poster.
				ImageLoader.getInstance().displayImage(IMG_URL_PREFIX + mProgram.ImageUrl + IMG_API_KEY, mProgramPoster);
			}

			setTextAndShow(mHeaderTitle, mProgram.Name);
			setTextAndShow(mProgramTitle, mProgram.Name);

			// Zero means the value is absent: season, episode, release year and runtime are only
			// written when nonzero, otherwise the view keeps its current text and visibility.
			if (mProgram.SeasonNumber != 0)
			{
				setTextAndShow(mProgramSeasonNumber, String.format(getString(R.string.seasonShort), mProgram.SeasonNumber));
			}
			if (mProgram.EpisodeNumber != 0)
			{
				setTextAndShow(mProgramEpisodeNumber, String.format(getString(R.string.episodeShort), mProgram.EpisodeNumber));
			}

			setTextAndShow(mProgramEpisodeName, mProgram.EpisodeTitle);
			setTextAndShow(mProgramLongDesc, mProgram.Description);

			if (mProgram.ReleaseYear != 0) { setTextAndShow(mProgramMetadataReleaseYear, String.valueOf(mProgram.ReleaseYear)); }
			// Empty strings count as blank in setTextAndShow, so the guidance and closed-caption
			// views are always hidden.
			setTextAndShow(mProgramMetadataGuidanceRating, "");
			setTextAndShow(mProgramMetadataCCAvailability, "");
			// Runtime is turned into a string first, so formattable_minutes must take a string
			// placeholder; a runtime of 45 is passed as "45".
			if (mProgram.Runtime != 0) { setTextAndShow(mProgramMetadataRuntime, String.format(getString(R.string.formattable_minutes), String.valueOf(mProgram.Runtime))); }
			setTextAndShow(mProgramMetadataLanguage, mProgram.Language);
		}
	}

	/**
	 * Whitespace-only counts as blank, so "  " hides the view; a real value sets the text and
	 * makes the view visible again after an earlier GONE.
	 */
	private void setTextAndShow(TextView v, String value)
	{
		if (value != null && !value.trim().isEmpty()) { v.setText(value); v.setVisibility(View.VISIBLE);	} else { v.setVisibility(View.GONE); }
	}

	/**
	 * Must be called before any back or instant-view click and before showUnknownError, all of
	 * which call the controller.
	 */
	public void setController(ILinearGuideSideContainerCallbacks controller)
	{
		mController = controller;
	}	

	@Override
	public void showUnknownError()
	{
		try
		{
			// Before the first toast this throws on null and the catch makes a new toast, so
			// either way a toast appears unless the previous one is still shown.
			if (!toast.getView().isShown())
			{
				makeNewToast(getString(R.string.livelinear_program_detail_error));
			} 
		} catch (Exception e)
		{
			makeNewToast(getString(R.string.livelinear_program_detail_error));
		}
		
		// Back navigation happens whether or not a toast was shown.
		mController.onGuideBackPressed();
	}

	/**
	 * Hides the main container behind the offline layout; the reconnection delegate in
	 * onViewCreated reverses both visibilities.
	 */
	private void showOffline(){
		mOfflineLayout.setVisibility(View.VISIBLE);
		mMainContainer.setVisibility(View.GONE);
	}

	@Override
	public void showNetworkConnectionError()
	{
		showOffline();
	}

	private  void makeNewToast(String msg) {
		toast = Toast.makeText(this.getActivity(), msg, Toast.LENGTH_LONG);
		toast.show();
	}

	@Override
	public void showInstantView(Boolean isInstantViewEnabled) {
		mInstantViewButton.setVisibility(isInstantViewEnabled ? View.VISIBLE : View.GONE);
	}

	/**
	 * The null check skips calls made before onViewCreated has found the views. False swaps at
	 * once, with the button INVISIBLE so it keeps its space; true waits 5000 ms before swapping
	 * back.
	 */
	public void onInstantViewStatusChanged(boolean available){
		if (mInstantViewButton != null && mInstantViewProgressBar != null){
			if (available){
				// new Handler() binds to the calling thread's Looper, so this must be called on a
				// thread that has one, such as the main thread.
				final Handler handler = new Handler();
				// wait 5s before showing the button again
				handler.postDelayed(new Runnable() {
					@Override public void run() {

						// Skips the swap if the fragment has been hidden or detached during the
						// delay.
						if (isVisible()){
							mInstantViewProgressBar.setVisibility(View.INVISIBLE);
							mInstantViewButton.setVisibility(View.VISIBLE);
						}
					}
				}, 5000);
			}
			else{
				mInstantViewButton.setVisibility(View.INVISIBLE);
				mInstantViewProgressBar.setVisibility(View.VISIBLE);
			}


		}
	}
}
