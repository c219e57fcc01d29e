/*
 * Drives the video player overlay: a header with now-playing details, VOD playback controls and,
 * on tablets, a channel guide drawer that slides in from the right beside a metadata panel. All
 * view lookups go through the view handed in by setRootView, so it must be set before onCreateView
 * runs. The attached activity, cast to IOverlayCallbacks in onAttach, answers live-versus-VOD
 * questions, accepts stream changes and resizes the video while the guide animates. An
 * OverlayPresenter created in onActivityCreated calls back into the IOverlayController methods
 * here, which swap child fragments (guide, program details, metadata, status overlays) into their
 * containers, finding existing ones by tag. A six-second CountDownTimer hides the header, and an
 * overlay lock held while the guide is open stops that hiding.
 */
package app.tordavia.shared.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.tordavia.shared.R;
import app.tordavia.shared.delegates.ReconnectionDelegate;
import app.tordavia.shared.interfaces.ILinearGuideSideContainerCallbacks;
import app.tordavia.shared.interfaces.IOverlayCallbacks;
import app.tordavia.shared.interfaces.IPlayerOverlay;
import app.tordavia.shared.models.ChannelGuideUiModel;
import app.tordavia.shared.models.OrderVerificationBaseModel;
import app.tordavia.shared.player.delegates.MediaInitializationDelegate;
import app.tordavia.shared.player.models.Content;
import app.tordavia.shared.player.models.LiveLinearContent;
import app.tordavia.shared.player.models.VODContent;
import app.tordavia.shared.presenters.OverlayPresenter;
import app.tordavia.shared.settings.GuidanceRatingHelper;
import app.tordavia.shared.util.Utils;

import com.cd.sdk.lib.models.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.webservice.models.ApplicationSettings;
import sdk.tordavia.webservice.models.GuidanceRatingThumbnail;
import sdk.tordavia.webservice.models.ProgramContext;

/**
 * Plays three roles at once: the player overlay for the activity, the view side of
 * OverlayPresenter, and the controller that the guide side container's child fragments call back
 * into.
 */
public class OverlayControllerFragment extends BaseFragment implements
        IPlayerOverlay, OverlayPresenter.IOverlayController, ILinearGuideSideContainerCallbacks {

    /**
     * Also returned by getFragmentTag; it comes from the same CDLog.makeLogTag call that
     * onContentVerificationError uses to look this fragment up by tag.
     */
    private static final String LOG_TAG = CDLog.makeLogTag(OverlayControllerFragment.class);

    /**
     * Prefix and suffix wrapped around the asset path in instantViewInitiated to build the image
     * URL handed to VODContent.
     */
    private static final String IMG_URL_PREFIX = "http://developer.tmsimg.com/";
    private static final String IMG_API_KEY = "?api_key=YOUR_API_KEY";

    /**
     * A pivot of (0, 0) anchors any scaling of the video container at its top-left corner.
     */
    private static final int DEFAULT_PIVOTX = 0;
    private static final int DEFAULT_PIVOTY = 0;
    /**
     * Duration in milliseconds shared by the guide slide animations and the video container
     * translations.
     */
    private static final int DEFAULT_ANIM_DURATION = 500;

    /**
     * Null until onAttach; nearly every method reads it, so none of them may run before the
     * fragment is attached.
     */
    private IOverlayCallbacks mCallback;

    /**
     * Cast to VODContent by the VOD code paths (header, metadata, start over), so whenever it is
     * non-null on those paths it must hold a VODContent.
     */
    private Content mContent;

    private View rootView;
    private FrameLayout mMetadataHolder;
    private RelativeLayout mVideoContainer;
    private FrameLayout mGuideContainer;
    private RelativeLayout mLinearGuideHeader;
    private ToggleButton mChannelChangerBtn;
    private LinearLayout mHeaderMetadata;
    private LinearLayout mVideoControls;
    private CountDownTimer mToggleTimer;
    private TranslateAnimation mChannelListSlideIn;
    private TranslateAnimation mChannelListSlideOut;
    private TranslateAnimation mVideoContainerTranslationUp;
    private TranslateAnimation mVideoContainerTranslationDown;
    private ChannelGuideFragment mChannelGuideFragment;
    private VideoMetaDataFragment mMetadataFragment;
    private ExpandedProgrammingFragment mExpandedProgrammingFragment;
    private SimpleProgramDetailsFragment mSimpleProgramDetailsFragment;
    /**
     * Filled only by setupMetadataUI, which runs on tablets; createListViewTranslationAnimations
     * reads its width, so it must run after setupOverlayUI.
     */
    private Point ScreenSizePoint;

    private ImageView mMetadataChannelLogo;
    private TextView mMetadataNowPlayingTitle;
    private TextView mMetadataNowPlayingStartEndTime;
    private TextView mMetadataNowPlayingGuidanceRating;

    /**
     * Ten dp converted to pixels, computed lazily once; for example, a display density of 2.0
     * gives 20 px. CDTranslateAnimation unboxes it on every frame, so it must be set before a
     * guide animation runs.
     */
    private Integer mVideoContainerMargin;

    /**
     * While true, toggleOverlay will not hide the header; guide mode sets it, and theater mode and
     * playback start clear it.
     */
    private boolean mOverlayLock = false;

    private ImageView mUpButton;
    private ImageView mAudioCCButton;
    /**
     * Set only through setMultiAudioCCIconVisibility; it decides whether the audio/caption cog
     * comes back when the guide closes.
     */
    private boolean mAudioCCEnabled;


    private Animation mRootViewFadeIn;
    private Animation mRootViewFadeOut;
    /**
     * Gates the start-over dialog: set after content verification succeeds or fails, and cleared
     * once a start-over stream change is accepted.
     */
    private boolean mAllowStartOver;
    private OverlayPresenter mPresenter;
    private TextView mMetadataSeparator;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A failed cast is logged and rethrown as ClassCastException, so attaching to an
            // activity without the callbacks fails right away instead of on the first callback.
            mCallback = (IOverlayCallbacks) activity;
        } catch (Exception e) {
            CDLog.getLogger().log(Level.SEVERE, activity.toString() + " must implement ILiveStream");
            throw new ClassCastException(activity.toString() + " must implement ILiveStream");
        }

		/*
		 *  Initialize the Timer for Media Player Controls
		 */
        mToggleTimer = new CountDownTimer(6000, 6000) { // 6 second timer and/or dismiss delay

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // forceHide is true, so this call can only hide the overlay; if the header is
                // already hidden, nothing is shown.
                toggleOverlay(true);
            }
        };
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Returns null, so no view of its own is attached; the fragment works entirely on the
        // supplied rootView.
        setupOverlayUI(inflater, container);
        createFadeAnimations();

        // Tablet-only order matters: the slide animations need ScreenSizePoint and mGuideContainer
        // set during setupOverlayUI, and the margin created by createVideoContainerScaleAnimations
        // is read later, when the slide animations run.
        if (Utils.isTablet(getActivity())) {
            createListViewTranslationAnimations();
            reCalculateChannelChangerHeight();
            createVideoContainerScaleAnimations();
        }

        return null;
    }


    private void setupOverlayUI(LayoutInflater inflater, ViewGroup container) {
        // Runs first because mLinearGuideHeader, found here, is read by setupMetadataUI and by
        // setupMetadataHeaderUI.
        setupRootView(inflater, container);

        if (Utils.isTablet(getActivity())) {
            setupLiveLinearChannelChanger();
            setupMetadataUI();
        }

        // common to LL on Tablets/Phones and VOD
        setupMetadataHeaderUI();

        showVideoControlsUI();
    }

    /**
     * Live streams get no VOD transport controls; GONE removes them from layout, while VOD shows
     * them.
     */
    @Override
    public void showVideoControlsUI() {
        if (mCallback.isLive()) {
            mVideoControls.setVisibility(View.GONE);
        } else {
            mVideoControls.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must be called before onCreateView, since every findViewById here goes through this view.
     */
    public void setRootView(View videoRootView) {
        rootView= videoRootView;
    }


    /**
     * Sizes the metadata panel to fill the space left below the header and the shrunk video.
     * Example: a 1920x1200 screen with a 600 px guide gives a width of 1320; the collapsed video
     * keeps the screen aspect ratio, 1320 * 1200 / 1920 = 825; with a 100 px header the panel
     * height is 1200 - (100 + 825) = 275.
     */
    private void setupMetadataUI() {
        ViewGroup.LayoutParams lp = mMetadataHolder.getLayoutParams();
        ScreenSizePoint = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(ScreenSizePoint);
        int newWidth = ScreenSizePoint.x-mGuideContainer.getLayoutParams().width;
        float collapsedVideoHeight = newWidth*((ScreenSizePoint.y*1.0f)/(ScreenSizePoint.x*1.0f));
        int newMetadataHeight = (int)(ScreenSizePoint.y - (mLinearGuideHeader.getLayoutParams().height+ collapsedVideoHeight));

        lp.width = newWidth;
        lp.height = newMetadataHeight;

        mMetadataHolder.setLayoutParams(lp);
    }


    private void setupLiveLinearChannelChanger() {
        // mMetadataHolder is looked up again here with the same id setupRootView already used.
        mChannelChangerBtn = (ToggleButton) rootView.findViewById(R.id.button_livestream_channel_changer);
        mGuideContainer = (FrameLayout) rootView.findViewById(R.id.live_linear_right_drawer_holder);
        mMetadataHolder = (FrameLayout) rootView.findViewById(R.id.metadata_holder);

        mChannelChangerBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleChannelGuide();
            }
        });
    }

    /**
     * Chooses by the guide container's visibility; the slide-out only sets it GONE when it ends,
     * so during a slide-out the guide still counts as open and a tap starts guide mode again.
     */
    public void toggleChannelGuide() {
        if (isGuideOpen()) {
            setTheaterMode();
        } else {
            setGuideMode();
        }
    }

    /**
     * Refreshes only child fragments that exist and are visible; hidden or never-created ones are
     * skipped.
     */
    @Override
    public void updateFragmentUI() {
        if (mMetadataFragment != null && mMetadataFragment.isVisible()) mMetadataFragment.updateUI(true);
        if (mChannelGuideFragment != null && mChannelGuideFragment.isVisible()) mChannelGuideFragment.updateUI(true);
        if ((mExpandedProgrammingFragment != null) && mExpandedProgrammingFragment.isVisible())
            mExpandedProgrammingFragment.updateUI();
        if ((mSimpleProgramDetailsFragment != null)) {
            if (mSimpleProgramDetailsFragment.isVisible())
                mSimpleProgramDetailsFragment.updateUI();
        }
    }

    /**
     * Locking first and cancelling the timer keeps the header from fading while the guide is in
     * use. INVISIBLE, rather than GONE, keeps the controls' and metadata's layout space. Both
     * animations are cleared so a running slide cannot overlap the new one, and the slide-in
     * listener makes the guide and metadata holder visible as it starts.
     */
    private void setGuideMode() {
        setOverlayLock(true);
        mToggleTimer.cancel(); //prevent auto closing of fragment while using media controller
        mLinearGuideHeader.setVisibility(View.VISIBLE);
        mVideoControls.setVisibility(View.INVISIBLE);
        mHeaderMetadata.setVisibility(View.INVISIBLE);
        if(mAudioCCEnabled) mAudioCCButton.setVisibility(View.GONE);
        updateFragmentUI();
        mGuideContainer.clearAnimation();
        mVideoContainer.clearAnimation();
        mGuideContainer.startAnimation(mChannelListSlideIn);
    }

    /**
     * Reverses guide mode: unlocks and restarts the six-second hide timer; the slide-out listener
     * sets the guide and metadata holder GONE only when the animation ends.
     */
    private void setTheaterMode() {
        setOverlayLock(false);
        mToggleTimer.start();
        mLinearGuideHeader.setVisibility(View.VISIBLE);
        // Controls are shown only for VOD, through showVideoControlsUI.
        if (mVideoControls != null) {
            showVideoControlsUI();
        }
        mHeaderMetadata.setVisibility(View.VISIBLE);
        // The cog comes back only when the multi-audio/caption flag is set; otherwise it stays
        // GONE.
        mAudioCCButton.setVisibility((mAudioCCEnabled) ? View.VISIBLE:View.GONE);
        mGuideContainer.clearAnimation();
        mVideoContainer.clearAnimation();
        mGuideContainer.startAnimation(mChannelListSlideOut);
    }


    private boolean isGuideOpen() {
        return (mGuideContainer!=null && mGuideContainer.getVisibility()==View.VISIBLE);
    }


    /**
     * Makes the guide drawer fill the screen below the header. heightPixels and getDimension are
     * both in pixels, so they subtract directly: 1200 - 100 gives a drawer height of 1100.
     */
    private void reCalculateChannelChangerHeight() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        float dpHeight = displayMetrics.heightPixels;
        float headerHeight = getResources().getDimension(R.dimen.livestream_header_height);

        ViewGroup.LayoutParams lp = mGuideContainer.getLayoutParams();

        lp.height = (int) (dpHeight - headerHeight);
        mGuideContainer.setLayoutParams(lp);
        // Invalidating after setLayoutParams makes sure the new height is drawn.
        mGuideContainer.invalidate();
    }


    private void setupRootView(LayoutInflater inflater, ViewGroup container) {
        mMetadataHolder = (FrameLayout) rootView.findViewById(R.id.metadata_holder);
        mLinearGuideHeader = (RelativeLayout)rootView.findViewById(R.id.video_header);
        mHeaderMetadata = (LinearLayout)rootView.findViewById(R.id.limited_livelinear_metadata);
        mVideoContainer = (RelativeLayout)rootView.findViewById(R.id.video_overlay_main_container);
        mVideoControls = (LinearLayout) rootView.findViewById(R.id.videoview_videoplayer_controlPanel);
        mAudioCCButton = (ImageView) rootView.findViewById(R.id.audio_cc_language_cog);

        // The up arrow sends a back key down and up pair through the activity, so it goes through
        // the same back handling as the hardware key.
        mUpButton = (ImageView) rootView.findViewById(R.id.button_livestream_UpButton);
        mUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });
    }


    /**
     * Shows or hides the whole overlay tree at once.
     */
    public void setLiveLinearOverlayFragmentVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Posted to the parent so the button's hit rect is read after layout; the widened rect is
        // then installed as a TouchDelegate on the parent, enlarging the channel changer's touch
        // area.
        final View parent = (View) mChannelChangerBtn.getParent();

        parent.post(new Runnable() {
            public void run() {
                Rect r = new Rect();
                mChannelChangerBtn.getHitRect(r);

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;

                r.top += 0;
                r.left = width - 300;
                r.right += width;
                r.bottom += 300;

                TouchDelegate delegate = new TouchDelegate(r, mChannelChangerBtn);

                if (View.class.isInstance(mChannelChangerBtn.getParent())) {
                    ((View) mChannelChangerBtn.getParent()).setTouchDelegate(delegate);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The presenter gets this fragment as its controller plus the activity callbacks; its
        // onActivityCreated is called again with null from the reconnection delegate in
        // showStatusMessageOverlay.
        mPresenter = new OverlayPresenter(this, mCallback);
        mPresenter.onActivityCreated(savedInstanceState);

        if (Utils.isTablet(getActivity())) {
            // Recomputed here as well as in onCreateView, once the activity has been created.
            reCalculateChannelChangerHeight();
        }

        // First start of the auto-hide timer, so the overlay fades six seconds after the screen
        // opens.
        mToggleTimer.start();//media controller timeout timer

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Both animations target the header, but toggleOverlay also starts them on mVideoControls;
     * their listeners set the final visibility of the header and, for VOD, of the controls.
     */
    private void createFadeAnimations() {
        mRootViewFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.button_fade_in);
        mRootViewFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.button_fade_out);

        mRootViewFadeIn.setAnimationListener(new CDAnimationFadeInListener(mLinearGuideHeader));
        mRootViewFadeOut.setAnimationListener(new CDAnimationFadeOutListener(mLinearGuideHeader));
    }


    /**
     * A view animation moves only the drawing, so each end listener commits the final offset as
     * translation properties. Example: a 100 px header and a 20 px margin move the container down
     * 120 px and right 20 px; the up animation returns both to 0. The drawing cache is on only
     * while the animation runs.
     */
    private void createVideoContainerScaleAnimations() {
        mVideoContainer.setPivotX(DEFAULT_PIVOTX);
        mVideoContainer.setPivotY(DEFAULT_PIVOTY);

        if (mVideoContainerMargin == null) {
            mVideoContainerMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 10, getActivity().getResources().getDisplayMetrics());
        }

        mVideoContainerTranslationDown = new TranslateAnimation(0, mVideoContainerMargin, 0, mLinearGuideHeader.getLayoutParams().height + mVideoContainerMargin);
        mVideoContainerTranslationUp = new TranslateAnimation(0, -mVideoContainerMargin, 0, -(mLinearGuideHeader.getLayoutParams().height + mVideoContainerMargin));

        mVideoContainerTranslationDown.setDuration(DEFAULT_ANIM_DURATION);
        mVideoContainerTranslationUp.setDuration(DEFAULT_ANIM_DURATION);

        mVideoContainerTranslationDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                mVideoContainer.setDrawingCacheEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                mVideoContainer.setTranslationY(mLinearGuideHeader.getLayoutParams().height + mVideoContainerMargin);
                mVideoContainer.setTranslationX(mVideoContainerMargin);

                mVideoContainer.setDrawingCacheEnabled(false);
            }
        });

        mVideoContainerTranslationUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                mVideoContainer.setDrawingCacheEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                mVideoContainer.setTranslationY(0);
                mVideoContainer.setTranslationX(0);

                mVideoContainer.setDrawingCacheEnabled(false);
            }
        });
    }




    /**
     * The slide distance equals the guide drawer width: with a 1920 px screen and a 600 px drawer,
     * left is 1320 and slide-in runs from x = 600 to 0, slide-out from 0 to 600.
     */
    private void createListViewTranslationAnimations() {
        int right = ScreenSizePoint.x;
        int left = right-mGuideContainer.getLayoutParams().width;
        mChannelListSlideIn = new CDTranslateAnimation(true, (right-left), 0, 1, 1);
        mChannelListSlideIn.setDuration(DEFAULT_ANIM_DURATION);

        mChannelListSlideOut = new CDTranslateAnimation(false, 0, (right-left), 1, 1);
        mChannelListSlideOut.setDuration(DEFAULT_ANIM_DURATION);
    }

    /**
     * Slides the guide drawer while driving the video container and metadata panel each frame, so
     * all three move in step. The listener makes the drawer and panel visible when a slide-in
     * starts and sets them GONE when a slide-out ends.
     */
    private class CDTranslateAnimation extends TranslateAnimation {
        boolean mSlideIn;

        public CDTranslateAnimation(boolean slideIn, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
            super(fromXDelta, toXDelta, fromYDelta, toYDelta);
            mSlideIn = slideIn;
            this.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                    if (mSlideIn) {
                        mGuideContainer.setVisibility(View.VISIBLE);
                        mMetadataHolder.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    if (!mSlideIn) {
                        mGuideContainer.setVisibility(View.GONE);
                        mMetadataHolder.setVisibility(View.GONE);
                    }
                }
            });
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // The super call applies the drawer's own translation; the lines below move the
            // sibling views.
            super.applyTransformation(interpolatedTime, t);

            // The video fraction runs 0 to 1 on slide-in and 1 to 0 on slide-out; the metadata
            // fraction runs the other way. At interpolatedTime 0.25 on slide-in, the video is a
            // quarter of the way to its inset position and the metadata panel is still pushed down
            // by three quarters of its height.
            float videoContainerInterpolatedTime = (mSlideIn) ? interpolatedTime : 1 - interpolatedTime;
            float metadataInterpolatedTime = (mSlideIn) ? 1-interpolatedTime : interpolatedTime;

            // The activity resizes the video by the same fraction; it is given the width to give
            // up (drawer width plus a margin on each side) and the vertical offset (header height
            // plus margin).
            mCallback.onVideoContainerResize(videoContainerInterpolatedTime, mGuideContainer.getLayoutParams().width + (mVideoContainerMargin * 2), mLinearGuideHeader.getLayoutParams().height + mVideoContainerMargin);

            // Example: a 100 px header, 20 px margin and fraction 0.5 give translationY 60 and
            // translationX 10.
            mVideoContainer.setTranslationY((mLinearGuideHeader.getLayoutParams().height + mVideoContainerMargin) * videoContainerInterpolatedTime);
            mVideoContainer.setTranslationX(mVideoContainerMargin * videoContainerInterpolatedTime);

            mMetadataHolder.setTranslationY((mMetadataHolder.getLayoutParams().height) * metadataInterpolatedTime);
        }
    }



    /**
     * Hides when the header is on screen and the overlay is unlocked: cancels the timer, fades out
     * header and VOD controls, dims system bars to low profile, and clears
     * FLAG_FORCE_NOT_FULLSCREEN on API 16 and up. Otherwise it shows only when forceHide is false
     * and the guide is closed, restarting the timer. A locked overlay with a visible header and a
     * closed guide therefore replays the fade-in rather than hiding.
     */
    @Override
    public void toggleOverlay(boolean forceHide) {
        CDLog.getLogger().log(Level.FINE, "mIsLive is: " + mCallback.isLive());
        // isShown is true only when the header and all its ancestors are visible, so hiding
        // rootView also counts as hidden here.
        if (mLinearGuideHeader.isShown() && !isOverlayLocked()) {
            mToggleTimer.cancel();
            if (!mCallback.isLive()) {
                mVideoControls.clearAnimation();
                mVideoControls.startAnimation(mRootViewFadeOut);
            }
            fadeOutOverlayHeader();
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        } else {
            if (!forceHide && !isGuideOpen()) {
                if (!mCallback.isLive()) {
                    mVideoControls.clearAnimation();
                    mVideoControls.startAnimation(mRootViewFadeIn);
                }
                fadeInOverlayHeader();
                mToggleTimer.start();
            }
        }
    }


    /**
     * Clears any running header animation before starting the fade, so a fade-out in progress is
     * replaced instead of running alongside it.
     */
    public void fadeInOverlayHeader() {
        mLinearGuideHeader.clearAnimation();
        mLinearGuideHeader.startAnimation(mRootViewFadeIn);
    }


    public void fadeOutOverlayHeader() {
        mLinearGuideHeader.clearAnimation();
        mLinearGuideHeader.startAnimation(mRootViewFadeOut);
    }


    /**
     * Read only by toggleOverlay; the presenter can also set it through setupViewsForVideo.
     */
    public void setOverlayLock(boolean isLocked) {
        mOverlayLock = isLocked;
    }


    public boolean isOverlayLocked() {
        return mOverlayLock;
    }


    /**
     * The metadata fragment is created or shown first, so mMetadataFragment is non-null when the
     * channel or VOD data is passed to it below. A live stream with a valid position (anything
     * above -1) feeds the active channel to both the metadata fragment and the header; any other
     * case uses mContent as VOD content, if it is set.
     */
    @Override
    public void setupViewsForVideo(List<ChannelGuideUiModel> mergedChannels, int activeChannelPosition, boolean isOverlayLocked) {

        setMetaDataHolderLayout();

        setOverlayLock(isOverlayLocked);

        setupLinearGuideChannelList(mergedChannels, activeChannelPosition);

        if (mCallback.isLive() && activeChannelPosition > -1) {
            //map for Program metadata fragment
            setChannelDataForMetadataFragment(mergedChannels.get(activeChannelPosition));
            //map for Program ID on header
            setMetadataHeaderFields(mergedChannels.get(activeChannelPosition));
        } else {
            if (mContent != null) {
                //map for Program metadata fragment
                setContentForMetadataFragment((VODContent) mContent);
            }
        }
    }



    /**
     * Header fields are looked up inside mLinearGuideHeader, so setupRootView must have run first.
     */
    private void setupMetadataHeaderUI() {
        mMetadataChannelLogo = (ImageView) mLinearGuideHeader.findViewById(R.id.metadata_channel_logo);
        mMetadataNowPlayingTitle = (TextView) mLinearGuideHeader.findViewById(R.id.nowPlayingTitle);
        mMetadataNowPlayingGuidanceRating = (TextView) mLinearGuideHeader.findViewById(R.id.nowPlayingRating);
        mMetadataNowPlayingStartEndTime = (TextView) mLinearGuideHeader.findViewById(R.id.nowPlayingStartEndTime);
        mMetadataSeparator = (TextView) mLinearGuideHeader.findViewById(R.id.nowPlayingSeparator);
    }



    @Override
    public void setMetadataHeaderFields(ChannelGuideUiModel channel) {
        // The logo loads asynchronously through the image loader, so it may appear after the text
        // fields are set.
        ImageLoader.getInstance().displayImage(channel.getChannelLogoUrl(), mMetadataChannelLogo );
        mMetadataChannelLogo.setVisibility(View.VISIBLE);

        mMetadataNowPlayingTitle.setText(channel.getCurrentlyPlayingProgramName());


        List<GuidanceRatingThumbnail> currentProgramGuidanceRatings = channel.getCurrentProgramGuidanceRatings();
        // The rating and separator are set and shown only when the program has at least one
        // guidance rating; GuidanceRatingHelper picks the preferred one and its Name is displayed.
        if (currentProgramGuidanceRatings != null && !currentProgramGuidanceRatings.isEmpty()) {
            mMetadataNowPlayingGuidanceRating.setText(GuidanceRatingHelper.getInstance(getActivity()).getPreferredGuidanceRating(currentProgramGuidanceRatings).Name);
            mMetadataNowPlayingGuidanceRating.setVisibility(View.VISIBLE);
            mMetadataSeparator.setVisibility(View.VISIBLE);
        }
        mMetadataNowPlayingStartEndTime.setText(Utils.getDisplayStringForGuideTimeSlots(getActivity(), channel.getCurrentProgramStartTime(), channel.getCurrentProgramEndTime()));
    }

    /**
     * Header for VOD: no channel logo, separator or time slot. The rating shows only when the
     * string is non-blank after trimming, so null or "  " hides it. With no content set, it only
     * logs.
     */
    @Override
    public void updateVODHeaderUI() {
        if (mContent != null) {
            mMetadataChannelLogo.setVisibility(View.GONE);

            mMetadataNowPlayingTitle.setText(((VODContent) mContent).getProductName());
            mMetadataNowPlayingStartEndTime.setText("");
            mMetadataSeparator.setVisibility(View.GONE);
            if (((VODContent) mContent).getGuidanceRatingString() == null || ((VODContent)mContent).getGuidanceRatingString().trim().isEmpty()) {
                mMetadataNowPlayingGuidanceRating.setText("");
                mMetadataNowPlayingGuidanceRating.setVisibility(View.GONE);
            } else {
                mMetadataNowPlayingGuidanceRating.setText(((VODContent)mContent).getGuidanceRatingString());
                mMetadataNowPlayingGuidanceRating.setVisibility(View.VISIBLE);
            }

        } else {
            CDLog.getLogger().log(Level.SEVERE, "No currently playing content set in the fragment??");
        }
    }


    /**
     * Each call creates a new ChannelGuideFragment and adds it to the drawer under its tag, while
     * the expanded-programming and program-details fragments are created once and reused by later
     * replace calls. The add goes on the back stack, and commit runs asynchronously.
     */
    @Override
    public void setupLinearGuideChannelList(List<ChannelGuideUiModel> channelList, int position) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();


        mChannelGuideFragment = new ChannelGuideFragment();
        mChannelGuideFragment.setMergedChannels(channelList);
        mChannelGuideFragment.setActiveChannelPosition(position);
        mChannelGuideFragment.setControllerCallback(OverlayControllerFragment.this);
        fragmentTransaction.add(mGuideContainer.getId(), mChannelGuideFragment, CDLog.makeLogTag(ChannelGuideFragment.class));


        if (mExpandedProgrammingFragment == null) {
            mExpandedProgrammingFragment = new ExpandedProgrammingFragment();
            mExpandedProgrammingFragment.setController(OverlayControllerFragment.this);
        }

        if (mSimpleProgramDetailsFragment == null) {
            mSimpleProgramDetailsFragment = new SimpleProgramDetailsFragment();
            mSimpleProgramDetailsFragment.setController(OverlayControllerFragment.this);
        }

        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }


    /**
     * Creates and adds the metadata fragment only once; later calls just show it again.
     */
    @Override
    public void setMetaDataHolderLayout() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        if (mMetadataFragment == null) {
            mMetadataFragment = new VideoMetaDataFragment();
            mMetadataFragment.setController(OverlayControllerFragment.this);
            fragmentTransaction.add(mMetadataHolder.getId(), mMetadataFragment);
        } else {
            fragmentTransaction.show(mMetadataFragment);
        }

        fragmentTransaction.commit();
    }


    @Override
    public void setChannelDataForMetadataFragment(ChannelGuideUiModel channel) {
        if (channel != null && mMetadataFragment != null) {
            mMetadataFragment.setChannel(channel);
        }
    }

    /**
     * Same guard as the channel variant: null content or a missing fragment makes it a no-op.
     */
    public void setContentForMetadataFragment(VODContent content) {
        if (content != null && mMetadataFragment != null) {
            mMetadataFragment.setVODContent(content);
        }
    }


    /**
     * Hides any loading or error status overlay first, then shows the unentitled overlay: an
     * existing one found by tag gets the new logo URL and is shown, otherwise a new one gets the
     * URL in its arguments and replaces the contents of video_unentitled_overlay. The metadata
     * panel then offers an activate button.
     */
    private void setupUnentitledLiveLinearChannelLayout(LiveLinearContent liveLinearContent) {
        MediaPlayerStatusFragment mediaPlayerStatusFragment = (MediaPlayerStatusFragment) getRequestedFragment(CDLog.makeLogTag(MediaPlayerStatusFragment.class));
        hideSpecificOverlay(mediaPlayerStatusFragment);

        LiveLinearUnentitledFragment liveLinearUnentitledFragment = (LiveLinearUnentitledFragment) getRequestedFragment(CDLog.makeLogTag(LiveLinearUnentitledFragment.class));
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (liveLinearUnentitledFragment != null) {
            liveLinearUnentitledFragment.setMergedChannelLogoColorUrl(liveLinearContent.getMergedChannel().LogoColorUrl);
            liveLinearUnentitledFragment.setChannelLogo();
            fragmentTransaction.show(liveLinearUnentitledFragment);
        } else {
            liveLinearUnentitledFragment = new LiveLinearUnentitledFragment();
            Bundle liveLinearLogoBundle = new Bundle();
            liveLinearLogoBundle.putString("app.tordavia.shared.player.LIVE_LINEAR_UNENTITLED_MERGED_CHANNEL", liveLinearContent.getMergedChannel().LogoColorUrl);
            liveLinearUnentitledFragment.setArguments(liveLinearLogoBundle);
            fragmentTransaction.replace(R.id.video_unentitled_overlay, liveLinearUnentitledFragment, CDLog.makeLogTag(LiveLinearUnentitledFragment.class));
        }

        fragmentTransaction.commit();

        if (mMetadataFragment!=null) {
            mMetadataFragment.showActivateButton();
        }
    }

    /**
     * Undoes setupUnentitledLiveLinearChannelLayout's visible parts: hides the overlay and the
     * activate button.
     */
    @Override
    public void hideUnentitledLiveLinearChannelLayout() {
        LiveLinearUnentitledFragment liveLinearUnentitledFragment = (LiveLinearUnentitledFragment) getRequestedFragment(CDLog.makeLogTag(LiveLinearUnentitledFragment.class));

        hideSpecificOverlay(liveLinearUnentitledFragment);
        if (mMetadataFragment!=null) {
            mMetadataFragment.hideActivateButton();
        }
    }


    /**
     * Null or already-hidden fragments are skipped, so no empty transaction is committed.
     */
    public <T extends BaseFragment> void hideSpecificOverlay(T fragment) {
        if (fragment != null && fragment.isVisible()) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.hide(fragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * The activity decides whether the content is unentitled; only then is the guide button
     * revealed, the unentitled layout set up and the hide timer restarted. Returns false and
     * changes nothing otherwise.
     */
    @Override
    public boolean onUnentitledChannel(LiveLinearContent liveLinearContent) {
        boolean isUnentitled = false;

        if (mCallback.onUnentitledContent(liveLinearContent)) {
            showGuideButton();

            setupUnentitledLiveLinearChannelLayout(liveLinearContent);
            mToggleTimer.start();
            isUnentitled = true;
        }

        return isUnentitled;
    }


    @Override
    public void onChannelChangerInitializationError(int titleId, int messageId) {
        showStatusMessageOverlay(titleId, messageId);
    }


    /**
     * Reuses an existing status overlay found by tag, re-enabling clicks and updating its text;
     * otherwise creates one whose reconnection delegate reruns the presenter's startup when
     * connectivity returns. toggleOverlay(false) toggles: it shows a hidden header when the guide
     * is closed, but hides a visible, unlocked one.
     */
    public void showStatusMessageOverlay(int titleId, int messageId) {
        StatusMessagingOverlayFragment statusMessageoverlayFragment = (StatusMessagingOverlayFragment) getRequestedFragment(CDLog.makeLogTag(StatusMessagingOverlayFragment.class));
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (statusMessageoverlayFragment != null) {
            statusMessageoverlayFragment.allowClick();
            statusMessageoverlayFragment.setErrorMessage(titleId, messageId);
            fragmentTransaction.show(statusMessageoverlayFragment);
        } else {
            statusMessageoverlayFragment = StatusMessagingOverlayFragment.newInstance(titleId, messageId, this, new ReconnectionDelegate() {
                @Override
                public void onReconnection(boolean connected) {
                    if (connected) {
                        mPresenter.onActivityCreated(null);
                    }
                }
            });

            fragmentTransaction.replace(R.id.live_stream_offline_overlay, statusMessageoverlayFragment, CDLog.makeLogTag(StatusMessagingOverlayFragment.class));
        }

        fragmentTransaction.commit();



        toggleOverlay(false);
    }

    public void hideStatusMessageOverlay() {
        StatusMessagingOverlayFragment statusMessageoverlayFragment = (StatusMessagingOverlayFragment) getRequestedFragment(CDLog.makeLogTag(StatusMessagingOverlayFragment.class));
        hideSpecificOverlay(statusMessageoverlayFragment);
    }

    /**
     * A successful channel changer start removes any earlier error overlay.
     */
    @Override
    public void onChannelChangerInitialized() {
        hideStatusMessageOverlay();
    }



    /**
     * Tells a visible program-details card that instant view is available and enables the
     * start-over dialog.
     */
    @Override
    public void onContentVerificationSuccessful(Enum<MediaInitializationDelegate.MediaInitializationSteps> step, Enum<MediaInitializationDelegate.MediaInitializationStates> state) {
        updateSimpleProgramDetails(true);
        mAllowStartOver = true;
    }

    private void updateSimpleProgramDetails(boolean instantViewAvailable) {
        if (mSimpleProgramDetailsFragment != null) {
            if (mSimpleProgramDetailsFragment.isVisible())
                mSimpleProgramDetailsFragment.onInstantViewStatusChanged(instantViewAvailable);
        }
    }

    @Override
    public void onPlaybackError() {
        if (getActivity() != null) {
            showGuideButton();
            setupMediaPlayerStatusFragment(getParentActivity(), R.id.video_error_overlay, R.string.dialog_error_unexpected);
        }
    }

    @Override
    public void onContentVerificationStarted() {
        setupMediaPlayerStatusFragment(getParentActivity(), R.id.video_error_overlay, R.string.loading);
    }


    /**
     * Reports to the activity, then picks the message. CONTENT_VERIFICATION with FAILED gives the
     * no-content text, ACQUIRING_LICENSE with FAILED gives the license text, and any other pair,
     * or a null step, gives the unexpected-error text. The status overlay, the overlay toggle and
     * the guide button follow.
     */
    @Override
    public void onContentVerificationError(Enum<MediaInitializationDelegate.MediaInitializationSteps> step, Enum<MediaInitializationDelegate.MediaInitializationStates> state, Exception[] errors) {
        mCallback.onContentVerificationError(step, state, errors);
        updateSimpleProgramDetails(true);
        mAllowStartOver = true;
        int messageKey;
        OverlayControllerFragment overlayControllerFragment = (OverlayControllerFragment) getRequestedFragment(CDLog.makeLogTag(OverlayControllerFragment.class));

        if (step != null) {
            if (step.equals(MediaInitializationDelegate.MediaInitializationSteps.CONTENT_VERIFICATION) && state.equals(MediaInitializationDelegate.MediaInitializationStates.FAILED)) {
                messageKey = R.string.dialog_error_msg_noContent;
            } else if (step.equals(MediaInitializationDelegate.MediaInitializationSteps.ACQUIRING_LICENSE) && state.equals(MediaInitializationDelegate.MediaInitializationStates.FAILED)) {
                messageKey = R.string.dialog_error_license_msg;
            } else {
                messageKey = R.string.dialog_error_unexpected;
            }
        } else {
            messageKey = R.string.dialog_error_unexpected;
        }

        setupMediaPlayerStatusFragment(getParentActivity(), R.id.video_error_overlay, messageKey);

        overlayControllerFragment.toggleOverlay(false);
        showGuideButton();
    }


    /**
     * Reuses the status fragment found by tag with the new message; otherwise a new one gets the
     * message id in its arguments and replaces the contents of layoutId. The transaction uses the
     * activity's fragment manager.
     */
    private void setupMediaPlayerStatusFragment(Activity cActivity, int layoutId, int messageId) {
        CDLog.getLogger().log(Level.FINE, "Updating media status");
        MediaPlayerStatusFragment mediaPlayerStatusFragment = (MediaPlayerStatusFragment) getRequestedFragment(CDLog.makeLogTag(MediaPlayerStatusFragment.class));
        FragmentManager fragmentManager = getParentActivity().getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (mediaPlayerStatusFragment != null) {
            mediaPlayerStatusFragment.setMediaPlayerStatus(messageId);
            fragmentTransaction.show(mediaPlayerStatusFragment);
        } else {
            mediaPlayerStatusFragment = new MediaPlayerStatusFragment();
            Bundle messageIDBundle = new Bundle();
            messageIDBundle.putInt("app.tordavia.shared.player.MEDIA_PLAYER_STATUS_FRAGMENT_MESSAGE_KEY", messageId);
            mediaPlayerStatusFragment.setArguments(messageIDBundle);
            fragmentTransaction.replace(layoutId,  mediaPlayerStatusFragment, CDLog.makeLogTag(MediaPlayerStatusFragment.class));
        }
        fragmentTransaction.commit();
    }


    /**
     * Looks the tag up in the activity's fragment manager; any exception, such as a tag bound to a
     * fragment that is not a BaseFragment, is logged and yields null, so callers must handle null.
     */
    private BaseFragment getRequestedFragment(String fragmentTag) {
        BaseFragment resultantFragment = null;
        try {
            resultantFragment = (BaseFragment) getActivity().getFragmentManager().findFragmentByTag(fragmentTag);
        } catch (Exception fragError) {
            CDLog.getLogger().log(Level.SEVERE, "Live Stream unentitled overlay failed: ", fragError);
        }
        return resultantFragment;
    }


    private void hideMediaPlayerStatusFragment() {
        MediaPlayerStatusFragment mediaPlayerStatusFragment = (MediaPlayerStatusFragment) getRequestedFragment(CDLog.makeLogTag(MediaPlayerStatusFragment.class));
        hideSpecificOverlay(getActivity(), mediaPlayerStatusFragment);
    }

    /**
     * Same visible-only check as the generic hideSpecificOverlay, but through the given activity's
     * fragment manager.
     */
    private void hideSpecificOverlay(Activity cActivity, MediaPlayerStatusFragment mediaPlayerStatusFragment) {
        if (mediaPlayerStatusFragment != null && mediaPlayerStatusFragment.isVisible()) {
            FragmentManager fragmentManager = cActivity.getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.hide(mediaPlayerStatusFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void goToPurchaseView(OrderVerificationBaseModel orderVerify) {
        // The request goes through the activity, so the result arrives in the activity's
        // onActivityResult under VERIFY_ORDER_RESULT_CODE, not in this fragment.
        getActivity().startActivityForResult(orderVerify.getIntent(), Constants.VERIFY_ORDER_RESULT_CODE);
    }

    @Override
    public void showOrderPageUnreachable() {
        // Shows the error dialog through the cast companion library's utility.
        com.google.sample.castcompanionlibrary.utils.Utils.showErrorDialog(getContext(), getString(R.string.verify_order_page_unreachable));
    }

    /**
     * Forwarded only when the metadata fragment exists.
     */
    @Override
    public void setActivateButtonToLoading(boolean isLoading) {
        if (mMetadataFragment != null) {
            mMetadataFragment.setActivateButtonToLoading(isLoading);
        }
    }


    @Override
    public void onBuffering(int perct) {
    }

    /**
     * The start of buffering removes the loading or error status overlay.
     */
    @Override
    public void onBufferingBegin() {
        hideMediaPlayerStatusFragment();
    }

    @Override
    public void onBufferingEnd() {
    }

    @Override
    public void onInitializePlayback() {
    }

    @Override
    public void onOpenContent() {
    }

    /**
     * Playback has begun, so the guide button is revealed, the overlay unlocked so it can
     * auto-hide, and any status overlay hidden.
     */
    @Override
    public void onPlaybackStart(boolean isStreaming, boolean isLive) {

            showGuideButton();


        setOverlayLock(false);
        hideMediaPlayerStatusFragment();
    }

    /**
     * Only with live enabled in application settings and on a tablet. runOnUiThread runs the
     * change at once on the main thread and posts it from any other thread, so player callbacks
     * may call this.
     */
    private void showGuideButton() {
            if (ApplicationSettings.getInstance().getLiveEnabled() && Utils.isTablet(getActivity())) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mChannelChangerBtn.setVisibility(View.VISIBLE);
                    }
                });
            }
    }

    @Override
    public String getFragmentTag() {
        return LOG_TAG;
    }


    @Override
    public void onPlayChannel(ChannelGuideUiModel mergedChannel) {
        // Channel selection is handled by the presenter.
        mPresenter.onChannelClicked(mergedChannel);
    }


    @Override
    public void onShowProgramDetails(String programId) {
        showProgramDetails(programId);
    }

    /**
     * Writing into the existing argument bundle, rather than calling setArguments again, avoids
     * replacing arguments on a fragment that may already be active, which the framework rejects.
     * The card-flip animators cover enter, exit and the matching back-stack pop.
     */
    private void showProgramDetails(String programId) {
        Bundle args = mSimpleProgramDetailsFragment.getArguments();
        if (args == null) {
            args = new Bundle();
            mSimpleProgramDetailsFragment.setArguments(args);
        }
        args.putString("ProgramId", programId);

        FragmentTransaction fTrans = getActivity().getFragmentManager().beginTransaction();
        fTrans.setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out, R.animator.card_flip_left_in, R.animator.card_flip_left_out);
        fTrans.replace(mGuideContainer.getId(), mSimpleProgramDetailsFragment, CDLog.makeLogTag(SimpleProgramDetailsFragment.class));
        fTrans.addToBackStack(null);
        fTrans.commit();
    }

    @Override
    public void onGuideBackPressed() {
        // Pops the most recent guide transaction, returning to the previous drawer page.
        FragmentManager fManager = getActivity().getFragmentManager();
        fManager.popBackStack();
    }

    /**
     * The presenter supplies the channel's expanded listing before the reused fragment replaces
     * the drawer contents.
     */
    @Override
    public void onShowExpandedProgramming(ChannelGuideUiModel uiElement, boolean showCurrentPlaying) {
        mExpandedProgrammingFragment.setChannel(uiElement, showCurrentPlaying, mPresenter.getExpandedGuideElements(uiElement));

        FragmentTransaction fTrans = getActivity().getFragmentManager().beginTransaction();
        fTrans.replace(mGuideContainer.getId(), mExpandedProgrammingFragment, CDLog.makeLogTag(ExpandedProgrammingFragment.class));
        fTrans.addToBackStack(null);
        fTrans.commit();
    }

    @Override
    public void onShowChannelGuide() {
        // Puts the same guide fragment instance back in the drawer, keeping its channel list.
        FragmentTransaction fTrans = getActivity().getFragmentManager().beginTransaction();
        fTrans.replace(mGuideContainer.getId(), mChannelGuideFragment, CDLog.makeLogTag(ChannelGuideFragment.class));
        fTrans.addToBackStack(null);
        fTrans.commit();
    }

    @Override
    public void onStreamingCaptionFileDownloadStarted() {

    }

    @Override
    public void onStreamingCaptionFileDownloadFinished(boolean localFileExists) {

    }


    /**
     * Activation requests go to the presenter.
     */
    public void onActivateChannelClicked(ChannelGuideUiModel channel) {
        mPresenter.onActivateChannelClicked(channel);
    }



    /**
     * Only the start of loading shows the loading overlay; the end of loading does nothing here.
     */
    @Override
    public void onLoadingChannels(boolean loading) {
        if (loading) {
            onContentVerificationStarted();
        }
    }

    @Override
    public void highlightInitialChannel(ChannelGuideUiModel plannedItem, int position) {
        // A null planned item skips both the highlight and the policy load.
        if (plannedItem!=null) {
            mChannelGuideFragment.highlightInitialChannel(plannedItem);
            mChannelGuideFragment.loadPoliciesOnInitialChannel(position);
        }
    }

    @Override
    public void onGuideLoadingStateChanged(boolean isLoading) {
        // The guide cannot be toggled while it is loading.
        mChannelChangerBtn.setEnabled(!isLoading);
    }

    @Override
    public void updateGuide(List<ChannelGuideUiModel> mergedChannels) {
        mChannelGuideFragment.setChannelGuide(mergedChannels);
    }

    /**
     * Kept across calls so the unavailable message is not stacked.
     */
    private Toast toast;

    /**
     * When toast is null, getView throws and the catch branch creates and shows the toast. An
     * existing toast is shown again once it is no longer on screen.
     */
    @Override
    public void showGuideUnavailableMessage() {
        try {
            if (!toast.getView().isShown()) {
                toast.show();
            }
        } catch (Exception e) {
            toast = Toast.makeText(getActivity(), getString(R.string.livelinear_guide_unavailable), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    @Override
    public Activity getParentActivity() {
        return getActivity();
    }

    @Override
    public void setCurrentlyPlayingContent(Content content) {
        mContent = content;
    }

    @Override
    public Content getCurrentlyPlayingContent() {
        return mContent;
    }

    /**
     * A null item is only logged; otherwise the dialog appears only while mAllowStartOver is set.
     */
    @Override
    public void onStartOverInitiated(ChannelGuideUiModel item) {
        if (item == null) {
            CDLog.getLogger().log(Level.WARNING, "Start Over initiated without a proper channel ui item.");
        } else {
            if (mAllowStartOver) {
                showStartOverConfirmationDialog(item);
            }
        }
    }

    /**
     * On confirm, a VODContent is built from the program's ProductId, but only when both ProductId
     * and PricingPlanId are non-null; otherwise an error toast shows. If the activity accepts the
     * new stream, it becomes mContent, start over is disabled until the next verification, and
     * metadata and header switch to VOD. Cancel only dismisses.
     */
    private void showStartOverConfirmationDialog(final ChannelGuideUiModel item) {
        new AlertDialog.Builder(getContext())
                .setMessage(getResources().getString(R.string.start_over_confirmation, item.getCurrentlyPlayingProgramName()))
                .setPositiveButton(getResources().getString(R.string.start_over_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ProgramContext ctx = item.getCurrentlyPlayingContext();
                        Integer productId = ctx.ProductId;
                        Integer pricingPlanId = ctx.PricingPlanId;
                        if(productId != null && pricingPlanId != null) {
                            VODContent vodContent = new VODContent(getActivity(), true, productId, item.getCurrentlyPlayingProgramName(), item.getChannelLogoUrl());

                            if (mCallback.onChangeStream(vodContent)) {
                                mContent = vodContent;
                                mAllowStartOver = false;
                                setContentForMetadataFragment(vodContent);
                                updateVODHeaderUI();
                            }
                        } else {
                            Toast.makeText(getContext(), R.string.error_unexpected, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create().show();
    }

    /**
     * The image URL is prefix + assetUrl + suffix. When the activity accepts the stream, the
     * metadata fragment and header switch to the new VOD; unlike start over, mAllowStartOver is
     * left as is. A null product id shows an error toast.
     */
    @Override
    public void instantViewInitiated(Integer productId, String assetName, String assetUrl) {
        if (productId != null) {
            VODContent vodContent = new VODContent(getActivity(), true, productId, assetName, IMG_URL_PREFIX + assetUrl + IMG_API_KEY);
            if (mCallback.onChangeStream(vodContent)) {
                mContent = vodContent;
                setContentForMetadataFragment(vodContent);
                mMetadataFragment.updateUI(true);
                updateVODHeaderUI();
            }
        } else {
            Toast.makeText(getContext(), R.string.error_unexpected, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showActivationError() {
        Toast.makeText(getParentActivity(), R.string.activate_channel_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Null content is ignored; otherwise the metadata fragment gets the content before it becomes
     * current, then the header and visible child fragments are refreshed.
     */
    public void updateVODContent(VODContent vodContent) {
        if (vodContent != null) {
            setContentForMetadataFragment(vodContent);
            setCurrentlyPlayingContent(vodContent);
            updateMetadata();
        }
    }

    private void updateMetadata() {
        updateVODHeaderUI();
        updateFragmentUI();
    }

    /**
     * At end of content, control visibility is reevaluated for the current live/VOD state before
     * the presenter handles the change.
     */
    public void handleEOC(){
        showVideoControlsUI();
        mPresenter.handleLiveContentChange();
    }

    /**
     * Only stores the flag; the cog changes on the next guide or theater mode switch.
     */
    public void setMultiAudioCCIconVisibility(boolean visible){mAudioCCEnabled = visible;}

    /**
     * The fade animations do not change visibility themselves, so this listener makes the view
     * visible when the fade ends and brings it to the front; for VOD the controls become visible
     * too.
     */
    private class CDAnimationFadeInListener implements Animation.AnimationListener {
        private View mAffectedView;

        public CDAnimationFadeInListener(View v) {
            mAffectedView = v;
        }

        @Override
        public void onAnimationStart(Animation arg0) {

        }

        @Override
        public void onAnimationRepeat(Animation arg0) {

        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            CDLog.getLogger().log(Level.FINE, "Running FadeInAnimation");
            mAffectedView.setVisibility(View.VISIBLE);
            mAffectedView.bringToFront();
            if (!mCallback.isLive()) {
                mVideoControls.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * INVISIBLE keeps the header's layout space; for VOD the controls are hidden the same way.
     */
    private class CDAnimationFadeOutListener implements Animation.AnimationListener {
        private View mAffectedView;

        public CDAnimationFadeOutListener(View v) {
            mAffectedView = v;
        }

        @Override
        public void onAnimationStart(Animation arg0) {
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            CDLog.getLogger().log(Level.FINE, "Running FadeOutAnimation");
            mAffectedView.setVisibility(View.INVISIBLE);

            if (!mCallback.isLive()) {
                mVideoControls.setVisibility(View.INVISIBLE);
            }
        }
    }


}
