/*
 * Shows now-playing metadata for either a live channel or a VOD item, plus an activate button with
 * a loading state. setChannel and setVODContent each clear the other source, and updateUI(true)
 * renders whichever is set. Before it is called, the controller must be set with setController and
 * the button state with showActivateButton, hideActivateButton or setActivateButtonToLoading. The
 * first two only change a flag, so the button changes on screen only at the next updateUI(true).
 * Activate clicks are forwarded to the controller together with the current channel.
 */
package app.tordavia.shared.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.tordavia.shared.R;
import app.tordavia.shared.models.ChannelGuideUiModel;
import app.tordavia.shared.player.models.VODContent;
import app.tordavia.shared.settings.GuidanceRatingHelper;
import app.tordavia.shared.util.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import sdk.tordavia.webservice.models.GuidanceRatingThumbnail;

public class VideoMetaDataFragment extends BaseFragment {

    public ImageView mLiveContentLogo;
    private ImageView mVODContentLogo;
    private TextView mNowPlayingTitle;
    private TextView mNowPlayingRating;
    private TextView mNowPlayingStartEndTime;
    public View mRootView;

    /**
     * At most one of these two is non-null at a time, because each setter clears the other.
     */
    private VODContent mVODContent;
    private ChannelGuideUiModel mChannel;
    private OverlayControllerFragment mController;
    private TextView mMetadataSeparator;


    private RelativeLayout mActivateLayout;
    private Button activateButton;
    private ProgressBar mActivateProgress;


    public boolean mDataLoaded = false;
    /**
     * Drives the activate container's visibility during updateUI(true).
     */
    private boolean mUnentitled;
    /**
     * While true, the button shows an empty label with a spinner and stays disabled.
     */
    private boolean mActivateButtonLoading;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.video_metadata, container, false);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLiveContentLogo = (ImageView) mRootView.findViewById(R.id.metadata_channel_logo);
        mVODContentLogo = (ImageView) mRootView.findViewById(R.id.metadata_vodcontent_logo);
        mNowPlayingTitle = (TextView) mRootView.findViewById(R.id.nowPlayingTitle);
        mNowPlayingRating = (TextView) mRootView.findViewById(R.id.nowPlayingRating);
        mMetadataSeparator = (TextView) mRootView.findViewById(R.id.nowPlayingSeparator);
        mNowPlayingStartEndTime = (TextView) mRootView.findViewById(R.id.nowPlayingStartEndTime);

        mActivateLayout = (RelativeLayout) mRootView.findViewById(R.id.activateButtonContainer);
        activateButton = (Button) mRootView.findViewById(R.id.activate_channel_button);
        mActivateProgress = (ProgressBar) mRootView.findViewById(R.id.progressBar_activate_channel_loading);

        activateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clicks are ignored while lockActivateButton has disabled the button. mController
                // must already be set, or the call throws NullPointerException.
                if(activateButton.isEnabled()) {
                    mController.onActivateChannelClicked(mChannel);
                }
            }
        });

        // With false, updateUI changes nothing, so the views keep their inflated state until
        // updateUI(true) is called.
        updateUI(false);
    }

    public void setController(OverlayControllerFragment controller) {
        mController = controller;
    }

    public void setChannel(ChannelGuideUiModel channel) {
        mChannel = channel;
        mVODContent = null;
    }

    public void setVODContent(VODContent content) {
        mVODContent = content;
        mChannel = null;
    }

    public void updateUI(boolean isVisible) {
        if(isVisible) {
            if(mChannel != null)
            {
                // The logo is swapped only when the URL is non-empty. Otherwise both logo views
                // keep their previous visibility and image.
                if ((mChannel.getChannelLogoUrl() != null && !mChannel.getChannelLogoUrl().isEmpty())) {
                    ImageLoader.getInstance().displayImage(mChannel.getChannelLogoUrl(), mLiveContentLogo);
                    mLiveContentLogo.setVisibility(View.VISIBLE);
                    mVODContentLogo.setVisibility(View.GONE);
                }
                // A blank program name leaves the previous title in place.
                if (mChannel.getCurrentlyPlayingProgramName() != null && !mChannel.getCurrentlyPlayingProgramName().trim().isEmpty())
                    mNowPlayingTitle.setText(mChannel.getCurrentlyPlayingProgramName());

                List<GuidanceRatingThumbnail> rating = mChannel.getCurrentProgramGuidanceRatings();
                // Rating and separator are shown when ratings exist. Without ratings, they are
                // hidden.
                if (rating != null && !rating.isEmpty()) {
                    // The helper picks one rating from the list, and only its Name is displayed.
                    mNowPlayingRating.setText(GuidanceRatingHelper.getInstance(getActivity()).getPreferredGuidanceRating(rating).Name);
                    mNowPlayingRating.setVisibility(View.VISIBLE);
                    mMetadataSeparator.setVisibility(View.VISIBLE);
                } else {
                    mNowPlayingRating.setVisibility(View.GONE);
                    mMetadataSeparator.setVisibility(View.GONE);
                }
                // The time slot always shows for channels, even when the rating line is hidden.
                mNowPlayingStartEndTime.setText(Utils.getDisplayStringForGuideTimeSlots(getActivity(), mChannel.getCurrentProgramStartTime(), mChannel.getCurrentProgramEndTime()));
                mNowPlayingStartEndTime.setVisibility(View.VISIBLE);
            }
            else if(mVODContent != null)
            {
                if ((mVODContent.getProductThumbnailUrl() != null && !mVODContent.getProductThumbnailUrl().isEmpty())) {
                    ImageLoader.getInstance().displayImage(mVODContent.getProductThumbnailUrl(), mVODContentLogo);
                    mVODContentLogo.setVisibility(View.VISIBLE);
                    mLiveContentLogo.setVisibility(View.GONE);
                }
                if (mVODContent.getProductName() != null && !mVODContent.getProductName().trim().isEmpty())
                    mNowPlayingTitle.setText(mVODContent.getProductName());

                // make sure StartEndTime textview and separator view is hidden
                mNowPlayingStartEndTime.setVisibility(View.GONE);
                // VOD items have no time slot, so the separator that divides time from rating is
                // hidden too.
                mMetadataSeparator.setVisibility(View.GONE);

                if (mVODContent.getGuidanceRatingString() != null && !mVODContent.getGuidanceRatingString().trim().isEmpty()) {
                    mNowPlayingRating.setText(mVODContent.getGuidanceRatingString());
                    mNowPlayingRating.setVisibility(View.VISIBLE);
                }
                else
                    mNowPlayingRating.setVisibility(View.GONE);
            }

            // INVISIBLE, not GONE, keeps the button's space when the content is entitled.
            if (mUnentitled)
                mActivateLayout.setVisibility(View.VISIBLE);
            else
                mActivateLayout.setVisibility(View.INVISIBLE);


            // Update the activate button visual state.
            if (mActivateButtonLoading) {
                // The label is cleared so the spinner shown alongside it is the only visible
                // content.
                activateButton.setText("");
                mActivateProgress.setVisibility(View.VISIBLE);
            } else {
                activateButton.setText(R.string.activate_channel);
                mActivateProgress.setVisibility(View.GONE);
            }

            // resize VOD thumbnail
            resizeVODLogo();
        }
    }

    private void resizeVODLogo()
    {
        // LinearLayout.LayoutParams sizes are raw pixels, not dp, so the on-screen size varies
        // with screen density.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                141,
                250);

        mVODContentLogo.setLayoutParams(layoutParams);

        mVODContentLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Together with FIT_CENTER, the image keeps its aspect ratio inside the fixed box.
        mVODContentLogo.setAdjustViewBounds(true);
        mVODContentLogo.requestLayout();
    }

    public void showActivateButton() {
        mUnentitled = true;
    }


    public void hideActivateButton() {
        mUnentitled = false;
    }

    private void lockActivateButton(boolean lock){
        // Both clickable and enabled are changed, and the click handler above checks enabled as
        // well.
        activateButton.setClickable(!lock);
        activateButton.setEnabled(!lock);
    }

    public void setActivateButtonToLoading(boolean loading) {
        //store value
        this.mActivateButtonLoading = loading;
        // Locks the button first, then redraws immediately so the spinner and label match the new
        // state.
        lockActivateButton(loading);
        updateUI(true);
    }


}
