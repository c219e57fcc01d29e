/*
 * Plays a video full screen and takes it from the launch intent to the final progress report.
 * onCreate finds the views, builds the listeners and animations, and creates a DaandExoPlayer that
 * draws to the surface view and reports events to mPlaybackEventListener. onResume picks one of
 * three start paths from the play request: streaming preview, streaming playback (both through a
 * license helper whose callbacks end in initializePlay) or local playback with sideloaded captions
 * read from disk. Player events drive the seek bar, the time text and a status overlay, while a
 * progress updater records the position. onPause tears everything down and finishes, and finish()
 * sends the last stopped position.
 */
package app.tordavia.shared.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.MediaRouteButton;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TouchDelegate;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.broadcast.models.BaseBroadcastEnums;
import app.tordavia.shared.broadcast.tracking.TrackingUtil;
import app.tordavia.shared.fragments.LanguageSettingsFragment;
import app.tordavia.shared.fragments.LanguageSettingsFragmentInitArgs;
import app.tordavia.shared.fragments.MediaPlayerStatusFragment;
import app.tordavia.shared.fragments.PlaybackWifiStateDialogFragment;
import app.tordavia.shared.models.CDChromecastMediaHelper;
import app.tordavia.shared.player.ChromecastButtonEnabler;
import app.tordavia.shared.player.delegates.IGoogleCastStates;
import app.tordavia.shared.player.models.PlayreadyResourceProvider;
import app.tordavia.shared.presenters.DaandExoPlayerPresenter;

import cd.sdk.interfaces.IApplicationSettings;
import cd.sdk.interfaces.IDisposable;

import com.cd.sdk.lib.daandexoplayer.DaandExoContentInfo;
import com.cd.sdk.lib.daandexoplayer.DaandExoPlayer;
import com.cd.sdk.lib.daandexoplayer.DaandExoPlayerInitArgs;
import com.cd.sdk.lib.obmelia.drm.CDDrmAgent;
import com.cd.sdk.lib.obmelia.drm.LicenseAcquirer;
import com.cd.sdk.lib.interfaces.drm.ICDDrmAgentInitDependencyContainer;
import com.cd.sdk.lib.interfaces.playback.ICaptionManager;
import com.cd.sdk.lib.interfaces.playback.IMediaPlayer;
import com.cd.sdk.lib.interfaces.playback.IMediaProgressUpdater;
import com.cd.sdk.lib.models.EnvironmentSettings;
import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.exceptions.PlaybackException;
import com.cd.sdk.lib.models.playback.SideloadedCaption;
import com.cd.sdk.lib.models.playback.SideloadedCaptions;
import com.cd.sdk.lib.models.requests.PlayMediaRequest;
import com.cd.sdk.lib.playback.ACCaptionStyleManager;
import com.cd.sdk.lib.playback.ContentInfoAndLicenseHelper;
import com.cd.sdk.lib.playback.DownloadMediaProgressUpdater;
import com.cd.sdk.lib.playback.MediaInitializationDelegate;
import com.cd.sdk.lib.playback.MediaInitializationFlowResult;
import com.cd.sdk.lib.playback.MediaPlaybackInfo;
import com.cd.sdk.lib.playback.OnDemandEstContentRequestArgs;
import com.cd.sdk.lib.playback.PlaybackSessionValidator;
import com.cd.sdk.lib.playback.PlayerHelper;
import com.cd.sdk.lib.playback.PreviewContentInfoAndLicenseHelper;
import com.cd.sdk.lib.playback.StreamingMediaProgressUpdater;
import com.cd.sdk.lib.playback.StreamingSideloadedCaptionManager;
import com.cd.sdk.lib.playback.delegates.PlaybackEventListener;
import com.google.android.gms.cast.CastDevice;
import com.obmelia.drmagent.v2.DRMAgent;
import com.obmelia.drmagent.v2.DRMAgentConfiguration;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.JsonConverter;
import sdk.tordavia.common.UserPreferences;
import sdk.tordavia.common.broadcastreceivers.DataConnectivitiyBroadcastReceiver;
import sdk.tordavia.common.interfaces.ILicenseAcquirer;
import sdk.tordavia.common.ui.utilities.ActivityUtil;
import sdk.tordavia.common.utilities.DownloadHelper;
import sdk.tordavia.common.utilities.FileStorageProvider;
import sdk.tordavia.common.utilities.StorageHelper;
import sdk.tordavia.common.utilities.Tools;
import sdk.tordavia.db.helper.DownloadDbHelper;
import sdk.tordavia.webservice.json.JsonClientDelegate;
import sdk.tordavia.webservice.message.UpdateContentProgress;
import sdk.tordavia.webservice.models.ApplicationSettings;
import sdk.tordavia.webservice.util.Enumerations;
import sdk.tordavia.webservice.util.Fault;
import sdk.tordavia.webservice.util.WebServiceException;

public class DaandExoPlayerActivity extends ActionBarActivity implements DaandExoPlayerPresenter.IExoPlayer,DataConnectivitiyBroadcastReceiver.IDataConnectivityChangedConsumer, PlaybackWifiStateDialogFragment.IPlabackHandler  {

    // region Members

    private static final String TAG = CDLog.makeLogTag(DaandExoPlayerActivity.class);
    /**
     * Shared by all instances and created without an explicit looper, so it is bound to the looper
     * of the thread that first initializes the class. Player callbacks post their UI work through
     * it.
     */
    public static final Handler mHandler = new Handler();
    private IMediaPlayer mPlayer;
    protected SurfaceView mSurfaceView;
    /**
     * Lets onPause call finish() at most once; the up button sets it before finishing for the same
     * reason.
     */
    protected boolean mAlreadyFinished;
    private ImageButton mButtonPlayPause;
    private ProgressBar mProgressDialog;
    private Button mRewindButton;
    private ProgressBar mRewindSpinner;
    private PlayerHelper mPlaybackManager;
    private PlaybackEventListener mPlaybackEventListener;
    private ContentInfoAndLicenseHelper mLicenseHelper;
    private LinearLayout mControlPanelLinearLayout;
    private Animation mControlPanelLinearLayoutFadeIn;
    private Animation mControlPanelLinearLayoutFadeOut;
    private RelativeLayout mMainRelativeLayout;
    private MediaRouteButton mCastButton;
    /**
     * True from the moment a streaming progress updater is created until a stop, completion or
     * progress-request fault is reported. For streaming playback, every progress report is gated
     * on it, so at most one final report is sent per stream.
     */
    private boolean mIsStreamOpen;
    private SeekBar mSeekBar;
    private RelativeLayout mMovieInfoRelativeLayout;
    private TextView mTitleView;
    private TextView mRatingView;
    private TextView mStatusText;
    private TextView mTimeCountdownText;
    private Animation mMovieInfoLinearLayoutFadeIn;
    private Animation mMovieInfoLinearLayoutFadeOut;
    private Animation mAnimfadeOut;
    private PlaybackSessionValidator mSessionValidator;
    private IMediaProgressUpdater mMediaProgressUpdater;
    private DownloadDbHelper mDownloadHelper;
    /**
     * Weak references to sideloaded captions that implement IDisposable, so this list does not
     * keep the captions alive. AddToDisposables fills it from both the local and the streaming
     * caption paths.
     */
    List<WeakReference<IDisposable>> disposables = new ArrayList<>();
    // endregion

    private CountDownTimer mToggleTimer;
    private ChromecastButtonEnabler mCastBtnEnabler;
    /**
     * Toggled by tapping the time text. While true, flipDurationTimer shows the remaining time
     * with a leading minus sign instead of the elapsed time.
     */
    private boolean mIsCountdownTimeOn;
    /**
     * Playback position in whole seconds, taken from the millisecond value in onPlaybackProgress
     * divided by 1000. Rewind targets and progress reports are based on it.
     */
    public int mPlayingTimeSeconds;
    private long mStartTime;
    /**
     * True while the user drags the seek bar, so progress events do not move the thumb under the
     * finger.
     */
    private boolean mSeekBarTracking = false;
    private DataConnectivitiyBroadcastReceiver mMobileDataConnectivityReceiver;
    /**
     * Set only when mobile data became active while playing and the player was paused for it.
     * ContinuePlayback resumes only when this is set.
     */
    private boolean mForcedPaused;
    /**
     * Seek target in seconds chosen by a user drag. It stays -1 until the first drag.
     */
    private int mDesiredPosition = -1;
    /**
     * When non-null, holds the seekable start and end in milliseconds. Live-stream seeks are
     * clamped to this range.
     */
    private long[] mSeekableRange = null;
    private ImageView mUpView;
    private DaandExoPlayerPresenter mPresenter;
    private ImageView mAudioCCCog;
    // language fragment
    LanguageSettingsFragment mLanguageFragment;
    FrameLayout languageFragmentContainer;
    /**
     * Last raw value from onPlaybackProgress, in the same millisecond units. The time text is
     * rebuilt from it while paused.
     */
    private Integer mContentSec = 0;
    /**
     * Created on the first showMessageScreen call and then reused by showing and hiding it, so the
     * overlay is never added twice.
     */
    MediaPlayerStatusFragment mMediaPlayerStatusFragment = null;

    /**
     * The steps are ordered: initPlaybackManager must build the request before the presenter reads
     * it. findControlViews must find the time text before setupStatusText wires it.
     * initEventListener must build the listener, and prepareScreenForPlayback must assign
     * mSurfaceView, before both are handed to the player.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init player
        initPlaybackManager();
        // Used to look up the downloaded item's caption paths and to stamp its first play date.
        mDownloadHelper = new DownloadDbHelper(this);

        // init views
        setContentView(getContentView());

        // Also attaches the play/pause click listener and finds the seek bar and status views that
        // later steps use.
        findControlViews();
        findHeaderViews();
        setupStatusText();
        initEventListener();
        createPlayPauseListener();
        createFadeAnimations();
        createRewindAnimation();

        // Subclasses can return false from getLockScreenLandscape to keep the default orientation.
        if(getLockScreenLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // Must run before the player is built, because it assigns the surface view the player
        // renders into.
        prepareScreenForPlayback();

        // initialize player
        DaandExoPlayerInitArgs initArgs = new DaandExoPlayerInitArgs(PlayreadyResourceProvider.getInstance(getApplicationContext()),
                mPlaybackEventListener, getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight());
        // Captions render into the text view named by getSubtitlesTextView. Every playback event
        // goes to the listener created in initEventListener.
        mPlayer = new DaandExoPlayer(this,  (TextView) findViewById(getSubtitlesTextView()), initArgs, mSurfaceView);

        // init presenter
        mPresenter = new DaandExoPlayerPresenter(this, mPlaybackManager.mPlayMediaRequest);
        // language fragment
        initializeLanguageCCView();
    }

    /**
     * Starts playback on each resume. Since onPause always finishes the activity, in practice this
     * runs once per launch.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The connectivity receiver is needed only when the user has not allowed streaming over
        // mobile data and the request is a stream. Downloads play with no receiver.
        if (!UserPreferences.getInstance(getApplicationContext()).canStreamOverData()
                && (mPlaybackManager.mPlayMediaRequest.isStreamingPlayback()||mPlaybackManager.mPlayMediaRequest.isStreamingPreview()))
        {
            mMobileDataConnectivityReceiver = new DataConnectivitiyBroadcastReceiver(this);
        }

        // The app-wide local receiver exists only when the application set it up, so both
        // registration and removal in onPause are skipped when it is null.
        if (CDApplication.CDBaseBroadcastReceiver != null) {

            LocalBroadcastManager.getInstance(this).registerReceiver(CDApplication.CDBaseBroadcastReceiver,
                    new IntentFilter(getContext().getResources().getString(R.string.receiverIntentFilter)));
        }

        ACCaptionStyleManager.getInstance().setupEnvironment(this);
        // Baseline for getElapsedTime, which the log lines use to time the steps up to playback.
        mStartTime = System.currentTimeMillis();
        CDLog.getLogger().log(Level.FINE, "Resuming activity: " + getElapsedTime());

        if (mMobileDataConnectivityReceiver != null)
            registerReceiver(mMobileDataConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        //start listening for Chromecast events from the Chromecast button.
        if (CDChromecastMediaHelper.isChromecastEnabled()) {

            // A new enabler is built on every resume and bound to the current player and request,
            // then started.
            setupChromecastButtonEnabler();
            mCastBtnEnabler.onResume();

        }

        // should get streaming URL for live/VOD (preview/license)
        if (mPlaybackManager.mPlayMediaRequest.isStreamingPreview())
        {
            // Previews pass null for the pricing plan. Otherwise the request arguments are the
            // same as in the full streaming branch below.
            OnDemandEstContentRequestArgs requestArgs = new OnDemandEstContentRequestArgs(mPlaybackManager.mPlayMediaRequest.productId, null,
                    mPlaybackManager.mPlayMediaRequest.deliveryCapabilityId, mPlaybackManager.mPlayMediaRequest.productExternalReferenceType,
                    mPlaybackManager.mPlayMediaRequest.productExternalReference, mPlaybackManager.mPlayMediaRequest.contentItemId);
            ILicenseAcquirer licenseAcquirer = new LicenseAcquirer(getApplicationContext(), EnvironmentSettings.getInstance(getApplicationContext()).getServicesDomain());
            // The preview helper's callbacks go through the same delegate as full streams. In
            // onComplete, the delegate then forces a start position of 0 for previews.
            mLicenseHelper = new PreviewContentInfoAndLicenseHelper(getApplicationContext(), requestArgs, licenseAcquirer);
            mLicenseHelper.requestContentWithMediaMetadata(setInitializationCallbacks());

        }
        else if (mPlaybackManager.mPlayMediaRequest.isStreamingPlayback())
        {
            OnDemandEstContentRequestArgs requestArgs = new OnDemandEstContentRequestArgs(mPlaybackManager.mPlayMediaRequest.productId,mPlaybackManager.mPlayMediaRequest.pricingPlanId,
                    mPlaybackManager.mPlayMediaRequest.deliveryCapabilityId, mPlaybackManager.mPlayMediaRequest.productExternalReferenceType,
                    mPlaybackManager.mPlayMediaRequest.productExternalReference, mPlaybackManager.mPlayMediaRequest.contentItemId);
            ILicenseAcquirer licenseAcquirer = new LicenseAcquirer(getApplicationContext(), EnvironmentSettings.getInstance(getApplicationContext()).getServicesDomain());
            // Content metadata and the license are requested asynchronously. The delegate from
            // setInitializationCallbacks moves the status overlay along and ends in
            // initializePlay.
            mLicenseHelper = new ContentInfoAndLicenseHelper(getApplicationContext(), requestArgs, licenseAcquirer);
            mLicenseHelper.requestContentWithMediaMetadata(setInitializationCallbacks());
        }
        else
        {

            // Local playback: captions come from the download database row rather than from a
            // service. The result may be null.
            List<SideloadedCaption> captions = getSideloadedCaptions(mPlaybackManager.mPlayMediaRequest.downloadedInfoDbId);
            if(captions != null)
            {
                AddToDisposables(captions);
            }


            // Plays at once with the on-disk captions. convertToFileStreamMap attaches an open
            // file stream to each caption, and a null list is passed through unchanged.
            initializePlay(mPlaybackManager.mPlayMediaRequest, convertToFileStreamMap(captions));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The menu key is consumed so the player shows no options menu.
        if((keyCode == KeyEvent.KEYCODE_MENU)) {

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the caption list for a downloaded item in one of three ways, chosen from its stored
     * caption path. A null path gives null. A path ending in .dfxp gives one caption with the
     * generic name numbered 1. Any other path is treated as a directory holding captions.json,
     * which is parsed into the list.
     */
    private List<SideloadedCaption> getSideloadedCaptions(int downloadId)
    {
        List<SideloadedCaption> result = null;
        DownloadedInfo downloadInfo = mDownloadHelper.getDownloadInfo(downloadId);

        if ( downloadInfo.ClosedCaptionFilePath == null)
        {
            CDLog.getLogger().log(Level.FINE, "No closed captions url found in DB, will not sideload captions");

        }
        else if(downloadInfo.ClosedCaptionFilePath.endsWith(".dfxp"))
        {
            // The same generic name is used as both the display name and the language argument for
            // the single DFXP file.
            String captionName = SideloadedCaption.getGenericCaptionName(getResources().getString(R.string.caption_generic_name_text), 1);
            result = new ArrayList<SideloadedCaption>();
            SideloadedCaption sideloadedCaption = new SideloadedCaption(captionName, captionName, downloadInfo.ClosedCaptionURL);
            sideloadedCaption.setLocalPath(downloadInfo.ClosedCaptionFilePath);
            result.add(sideloadedCaption);
        }
        else {
            String captionsDirectory = downloadInfo.ClosedCaptionFilePath;
            // Metadata for several caption files sits in captions.json inside the caption
            // directory.
            File metaDataFile = new File(captionsDirectory, "captions.json");
            // Stays empty when captions.json is missing or unreadable, and is then passed to the
            // JSON converter as an empty string.
            StringBuilder text = new StringBuilder("");

            // JSON meta data
            if (metaDataFile.exists()) {
                FileInputStream stream = null;

                try {
                    stream = new FileInputStream(metaDataFile);
                    final int BUFFER_SIZE = 1024;
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int bytesRead = 0;
                    try {

                        // Appends each chunk of up to 1024 bytes until read returns -1 at end of
                        // file.
                        while ((bytesRead = stream.read(buffer)) != -1) {
                            text.append(new String(buffer, 0, bytesRead));}
                    } catch (IOException e) {
                        CDLog.getLogger().log(Level.SEVERE, "Error reading contents of caption metadata", e);
                    }
                } catch (FileNotFoundException e) {
                    CDLog.getLogger().log(Level.SEVERE, "Error loading captions from: " + metaDataFile.getAbsolutePath(), e);
                } finally {
                    // The stream is closed in finally so it is released even when reading fails. A
                    // failure to close is only logged.
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            CDLog.getLogger().log(Level.WARNING, "Error closing caption metadata", e);
                        }
                    }
                }
            }

            JsonConverter<SideloadedCaptions> jsonConverter = new JsonConverter<SideloadedCaptions>();
            SideloadedCaptions captions = jsonConverter.fromJson(text.toString(), SideloadedCaptions.class);
            // A failed parse that returns null leads to null captions, which callers treat as
            // having no captions.
            result = captions == null? null : captions.getSideloadedCaptions();
        }

        return result;
    }

    /**
     * Every pause ends the session. Receivers are removed, pending license work is cancelled, the
     * player is cleaned up and the activity is finished. A returning user therefore starts a fresh
     * activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        CDLog.getLogger().log(Level.INFO, "onPause detected");

        // Cleared after unregistering, so a later ContinuePlayback or pause does not unregister
        // the same receiver twice.
        if (mMobileDataConnectivityReceiver != null) {
            unregisterReceiver(mMobileDataConnectivityReceiver);
            mMobileDataConnectivityReceiver = null;
        }

        // Stops an in-flight content or license request, so its callbacks do not drive a player
        // that is being cleaned up.
        if (mLicenseHelper != null)
            mLicenseHelper.cancelLicensingRequest();

        if (CDApplication.CDBaseBroadcastReceiver != null) {

            LocalBroadcastManager.getInstance(this).unregisterReceiver(CDApplication.CDBaseBroadcastReceiver);

        }

        if(mPlayer != null)
            mPlayer.cleanup();

        if (CDChromecastMediaHelper.isChromecastEnabled()) {

            if(mCastBtnEnabler != null) {

                mCastBtnEnabler.onPause();

            }
        }

        // finish() here also sends the final stopped progress.
        if (!mAlreadyFinished) {
            mAlreadyFinished = true;
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        CDLog.getLogger().log(Level.INFO, "onStop detected");
    }


   /**
    * Builds the playback helper from the launching intent. Its mPlayMediaRequest is the single
    * request that onResume, the delegate and the presenter all read and update.
    */
   public void initPlaybackManager() {


        CDLog.getLogger().log(Level.FINE, "Initializing playback manager");
        mPlaybackManager = new PlayerHelper(getIntent());
        // Starts with a result code of -1.
        mPlaybackManager.playbackResultCode = -1;

        CDLog.getLogger().log(Level.FINE,
                String.format("Preparing to play video with the following parameters:\n Content Url: %s \n Caption Url: %s \nStart Playback From: %d",
                mPlaybackManager.mPlayMediaRequest.contentUrl, mPlaybackManager.closedCaptionUrl, mPlaybackManager.mPlayMediaRequest.startPosition));

    }


    /**
     * Returns a delegate whose overrides map each initialization step to a status message or an
     * error dialog. Content verification success creates the streaming progress updater.
     * onComplete copies the service's playback details into the shared request and starts
     * playback, after sideloading captions when there are any.
     */
    public MediaInitializationDelegate setInitializationCallbacks() {

       MediaInitializationDelegate result = new MediaInitializationDelegate(this) {
            @Override
            public void onContentVerificationInProgress(Enum<MediaInitializationSteps> operation, Enum<MediaInitializationStates> status) {

                super.onContentVerificationInProgress(operation, status);
                showMessageScreen(R.string.initializing);

            }

            @Override
            public void onContentVerificationSuccess(Enum<MediaInitializationSteps> operation, Enum<MediaInitializationStates> status, Object additionalInfo) {

                MediaInitializationFlowResult result = (MediaInitializationFlowResult) additionalInfo;
                // The view-content reference must be stored before the progress updater is created
                // on the next line, because StreamingMediaProgressUpdater is constructed with
                // productReferenceId.
                mPlaybackManager.productReferenceId= result.getViewContentReference();
                initializeProgressUpdaterForStream();
                super.onContentVerificationSuccess(operation, status, additionalInfo);
                showMessageScreen(R.string.contentVerification_success);

            }

            @Override
            public void onContentVerificationFailed(Enum<MediaInitializationSteps> operation, Enum<MediaInitializationStates> status, Exception... exceptions) {
                CDLog.getLogger().log(Level.WARNING, "Content verification process halted: " + operation.name());
                if(exceptions != null){
                    WebServiceException exception = (WebServiceException)exceptions[0];
                    Fault.ErrorTypeEnum errorType = exception.errorType;
                    Fault.SubCodeTypeEnum subCode          = exception.subcodeType;
                    if(errorType.equals(Fault.ErrorTypeEnum.ConcurrencyLimitExceeded)
                            ||(exception.faultCode == Fault.ErrorTypeEnum.ConcurrencyLimitExceeded.getValue())){

                        showErrorDialog(R.string.dialog_error_stream_limit_error_msg);

                    }
                    else if (subCode != null){
                        // Each subcode is compared both as an enum and by its numeric value, so a
                        // fault whose subcode enum differs but whose value matches still takes the
                        // branch.
                        if(subCode.equals(Fault.SubCodeTypeEnum.ContentNotAvailableSegmentationExcludedChannel)
                                ||subCode.equals(Fault.SubCodeTypeEnum.ContentNotAvailableSegmentationExcludedPricingPlan)
                                ||(subCode.getValue() == (Fault.SubCodeTypeEnum.ContentNotAvailableSegmentationExcludedChannel.getValue()))
                                ||(subCode.getValue() == (Fault.SubCodeTypeEnum.ContentNotAvailableSegmentationExcludedPricingPlan.getValue()))){

                            showErrorDialog(R.string.dialog_error_segmentation_excluded_title, R.string.dialog_error_segmentation_excluded);

                        }else if (subCode.equals(Fault.SubCodeTypeEnum.ContentNotAvailableMediaNotFound)
                                ||(subCode.getValue() == (Fault.SubCodeTypeEnum.ContentNotAvailableMediaNotFound.getValue()))){

                            CDLog.getLogger().log(Level.FINE, "Error: ContentNotAvailableMediaNotFound");
                            showErrorDialog(R.string.dialog_error_msg_noContent);

                        }else if (subCode.equals(Fault.SubCodeTypeEnum.ContentNotAvailableNotEntitled)
                                ||(subCode.getValue() == (Fault.SubCodeTypeEnum.ContentNotAvailableNotEntitled.getValue()))){

                            CDLog.getLogger().log(Level.FINE, "Error: ContentNotAvailableNotEntitled");
                            showErrorDialog(R.string.dialog_error_msg_noContent);

                        }else if (subCode.equals(Fault.SubCodeTypeEnum.ContentNotAvailablePricingPlanNotFound)
                                ||(subCode.getValue() == (Fault.SubCodeTypeEnum.ContentNotAvailablePricingPlanNotFound.getValue()))){

                            CDLog.getLogger().log(Level.FINE, "Error: ContentNotAvailablePricingPlanNotFound");
                            showErrorDialog(R.string.dialog_error_msg_noContent);

                        }else if (subCode.equals(Fault.SubCodeTypeEnum.ContentNotAvailableProductNotFound)
                                ||(subCode.getValue() == (Fault.SubCodeTypeEnum.ContentNotAvailableProductNotFound.getValue()))){

                            CDLog.getLogger().log(Level.FINE, "Error: ContentNotAvailableProductNotFound");
                            showErrorDialog(R.string.dialog_error_msg_noContent);

                        }else if (subCode.equals(Fault.SubCodeTypeEnum.ContentNotAvailableSubscriberRequired)
                                ||(subCode.getValue() == (Fault.SubCodeTypeEnum.ContentNotAvailableSubscriberRequired.getValue()))){

                            CDLog.getLogger().log(Level.FINE, "Error: ContentNotAvailableSubscriberRequired");
                            showErrorDialog(R.string.dialog_error_msg_noContent);

                        }
                    }
                    else{

                        showErrorDialog(R.string.dialog_error_msg_noContent);

                    }
                }
                else{

                    showErrorDialog(R.string.dialog_error_msg_noContent);

                }

            }

            @Override
            public void onNetworkConnectionFailed(Enum<MediaInitializationSteps> operation, Enum<MediaInitializationStates> status, Exception... exceptions) {

                super.onNetworkConnectionFailed(operation ,status , exceptions);
                // A connection failure only updates the overlay text and shows no dialog.
                showMessageScreen(R.string.dialog_no_internet_stream_confirmation_message);

            }

            @Override
            public void onAcquireLicenseInProgress(Enum<MediaInitializationSteps> operation, Enum<MediaInitializationStates> status) {
                super.onAcquireLicenseInProgress(operation, status);
                showMessageScreen(R.string.streaming_progress_acquire_license);
            }

            @Override
            public void onAcquireLicenseSuccess(Enum<MediaInitializationSteps> operation, Enum<MediaInitializationStates> status) {
                super.onAcquireLicenseSuccess(operation, status);
                showMessageScreen(R.string.initializing_playback);
            }

            @Override
            public void onAcquireLicenseFailed(Enum<MediaInitializationSteps> operation, Enum<MediaInitializationStates> status, Exception... exceptions) {

                // If the stream was already reported as open, it is closed with position 0 before
                // the error dialog, since nothing has played yet.
                if (mIsStreamOpen && mMediaProgressUpdater != null)
                    mMediaProgressUpdater.contentStopped(0);
                showErrorDialog(R.string.dialog_error_license_msg);

            }

            @Override
            public void onComplete(Enum<MediaInitializationSteps> operation, Enum<MediaInitializationStates> status, Object additionalInfo) {

                super.onComplete(operation, status);
                MediaInitializationFlowResult playbackRequestArgs = (MediaInitializationFlowResult)additionalInfo;

                mPlaybackManager.mPlayMediaRequest.contentUrl = playbackRequestArgs.getContentUrl();
                mPlaybackManager.mPlayMediaRequest.isProtected = playbackRequestArgs.getIsProtected();
                // Previews always start at 0. Full streams resume at the position returned by the
                // service, in seconds.
                mPlaybackManager.mPlayMediaRequest.startPosition = mPlaybackManager.mPlayMediaRequest.isStreamingPreview() ? 0 : playbackRequestArgs.getStartPositionSeconds() ;
                mPlaybackManager.mPlayMediaRequest.sideloadedCaptions = playbackRequestArgs.getSideLoadedCaptions(getResources().getString(R.string.caption_generic_name_text));

                if ((mPlaybackManager.mPlayMediaRequest.sideloadedCaptions!= null )&&(mPlaybackManager.mPlayMediaRequest.sideloadedCaptions.size() > 0 ))
                {
                    // Emptied first, so caption files from an earlier stream do not mix with this
                    // one.
                    String tempFolder = getCleanTempCCFolder();

                    // Load caption files if sideloadedCaptions available
                    StreamingSideloadedCaptionManager captionManager
                            = new StreamingSideloadedCaptionManager(getApplicationContext(), tempFolder);
                    ICaptionManager.IListener callback = new ICaptionManager.IListener ()
                    {

                        @Override
                        public void onCaptionsPartiallyLoaded(List<SideloadedCaption> sideloadedCaptions)
                        {
                            AddToDisposables(sideloadedCaptions);
                            // status is the onComplete argument captured by the callback. A
                            // partial caption load still plays with the captions that did load,
                            // unless initialization itself failed.
                            if (status.equals(MediaInitializationStates.SUCCESS) || status.equals(MediaInitializationStates.PARTIAL_SUCCESS))
                            {
                                showMessageScreen(R.string.initializing_playback);
                                initializePlay(mPlaybackManager.mPlayMediaRequest, convertToFileStreamMap(sideloadedCaptions));
                            }
                            else
                                onFailure(operation, status);
                        }

                        @Override
                        public void onCaptionsLoadFailed()
                        {
                            // A caption load failure plays without captions, whatever the
                            // initialization status was.
                            showMessageScreen(R.string.initializing_playback);
                            initializePlay(mPlaybackManager.mPlayMediaRequest, null);
                        }

                        @Override
                        public void onCaptionsLoaded(List<SideloadedCaption> sideloadedCaptions)
                        {
                            AddToDisposables(sideloadedCaptions);
                            // When captions load fully but the initialization status is neither
                            // SUCCESS nor PARTIAL_SUCCESS, nothing happens here and playback is
                            // not started.
                            if (status.equals(MediaInitializationStates.SUCCESS) || status.equals(MediaInitializationStates.PARTIAL_SUCCESS))
                            {
                                showMessageScreen(R.string.initializing_playback);
                                initializePlay(mPlaybackManager.mPlayMediaRequest, convertToFileStreamMap(sideloadedCaptions));
                            }

                        }
                    };
                    if (captionManager != null)
                    {

                        captionManager.loadCaptions(callback, mPlaybackManager.mPlayMediaRequest.sideloadedCaptions);

                    }
                }
                else
                {
                    if (status.equals(MediaInitializationStates.SUCCESS) || status.equals(MediaInitializationStates.PARTIAL_SUCCESS))
                    {
                        showMessageScreen(R.string.initializing_playback);
                        initializePlay(mPlaybackManager.mPlayMediaRequest, null);
                    }
                    else
                    {
                        this.onFailure(operation, status);
                    }

                }
            }
        };

        return result;

    }

    /**
     * The first call adds the status fragment with the message in its arguments.
     * executePendingTransactions makes it exist at once, so a second quick call reaches the update
     * branch. Later calls change the text and show it again. The surface is made unclickable so
     * taps do not toggle the controls behind the overlay, and hideMessageScreen makes it clickable
     * again.
     */
    private void showMessageScreen(int message)
    {
        if(mMediaPlayerStatusFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("app.tordavia.shared.player.MEDIA_PLAYER_STATUS_FRAGMENT_MESSAGE_KEY", message);
            mMediaPlayerStatusFragment = (MediaPlayerStatusFragment) ActivityUtil.showFragment(this, R.id.video_error_overlay, new MediaPlayerStatusFragment(),bundle,true);
            this.getFragmentManager().executePendingTransactions();
        } else{
            mMediaPlayerStatusFragment.setMediaPlayerStatus(message);
            this.getFragmentManager().beginTransaction().show(mMediaPlayerStatusFragment).commit();
        }
        mSurfaceView.setClickable(false);
    }

    /**
     * The one-argument form uses the generic unexpected-error header.
     */
    private void showErrorDialog(int title){
        showErrorDialog(R.string.dialog_error_unexpected_header, title);
    }
    /**
     * Shows a non-cancelable alert whose OK button finishes the activity, so every error ends the
     * session. If the window is gone (BadTokenException) or showing fails in another way, the
     * error is only logged and the activity stays open.
     */
    private void showErrorDialog(int header, int title){
        mSurfaceView.setClickable(false);

        AlertDialog errorDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getResources().getString(header))
                .setCancelable(false)
                .setMessage(title)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        DaandExoPlayerActivity.this.finish();
                    }
                })
                .create();

        try {
            errorDialog.show();
        }catch (WindowManager.BadTokenException b){
            CDLog.getLogger().log(Level.WARNING, "Error dialog show failed, is the activity still running?", b);
        }catch (Exception e){
            CDLog.getLogger().log(Level.WARNING, "Error dialog show failed, unknown exception", e);
        }
    }

    /**
     * Keeps only the captions that implement IDisposable. The list must not be null, because the
     * for-each loop would throw.
     */
    private void AddToDisposables (List<SideloadedCaption> captions)
    {
        for (SideloadedCaption sc : captions) {
            if(sc instanceof IDisposable)
                disposables.add(new WeakReference<IDisposable>((IDisposable)sc));
        }
    }

    /**
     * Builds the temp caption path as the download folder plus the configured caption folder plus
     * "temp/", then deletes its contents before returning it.
     */
    private String getCleanTempCCFolder() {

        Context context = getApplicationContext();
        ApplicationSettings appSettings = ApplicationSettings.getInstance();
        String dirLocation = StorageHelper.getLocalVideoDownloadFolder(context, appSettings.getSdCardPath(), appSettings.canUseExternalStorage()) + appSettings.getCcFolder() +
                "temp/";

        CDLog.getLogger().log(Level.FINE, "Calculated temp caption folder: " + dirLocation);

        FileStorageProvider.DeleteDirectoryContents(dirLocation);

        return dirLocation;

    }

    /**
     * Opens a buffered stream on each caption's local path and stores it, along with the file
     * size, on the caption itself. The list is changed in place and returned, and null comes back
     * as null. A missing file is logged and leaves that caption without a stream. The streams
     * remain open after return, held by the captions.
     */
    private List<SideloadedCaption> convertToFileStreamMap(List<SideloadedCaption> captions) {

        if (captions != null) {

            for (SideloadedCaption caption : captions) {
                CDLog.getLogger().log(Level.FINE, "Initializing sideloaded caption string for: " + caption.getName());
                String dfxpPath = caption.getLocalPath();
                File f = new File(dfxpPath);
                BufferedInputStream reader = null;
                try {
                    reader = new BufferedInputStream(new FileInputStream(f));
                    caption.setLocalFileInputStream(reader);
                    caption.setLocalFileSize(f.length());
                    CDLog.getLogger().log(Level.FINE, "Sidelaoded caption stream initialized: size=" + f.length());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    CDLog.getLogger().log(Level.SEVERE, "", e);
                }

            }

        }

        return captions;

    }


    /**
     * Sets up the auto-hide timer and the surface tap that toggles the controls, then goes full
     * screen.
     */
    public void prepareScreenForPlayback() {

        // The interval equals the total, so effectively only onFinish matters: 6 seconds after
        // start(), the controls are hidden.
        mToggleTimer = new CountDownTimer(6000, 6000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {

                toggleVideoControls(true);

            }
        };

        mSurfaceView = (SurfaceView) findViewById(getSurfaceView());
        mMainRelativeLayout = (RelativeLayout) findViewById(R.id.RelativeLayout01);

        mSurfaceView.setClickable(true);
        mSurfaceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // force is false here, so a tap shows the controls when they are hidden and hides
                // them when they are shown.
                toggleVideoControls(false);

            }
        });

        PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // If the screen is off, the timer and tap handling are already in place, but the
        // full-screen flags are skipped.
        if (!mPowerManager.isScreenOn()) {
            CDLog.getLogger().log(Level.INFO, "Received onCreate & screen if off, will reset state");
            return;

        }

        // remove status and action bars
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            // The second call replaces the first, leaving fullscreen combined with a stable
            // layout.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        // Dims the navigation controls until toggleVideoControls shows them again.
        mMainRelativeLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

    }


    /**
     * Any state other than PLAYING takes the resume branch. Pausing saves progress and stops
     * session validation, and resuming restarts validation and the auto-hide timer.
     */
    public View.OnClickListener createPlayPauseListener() {

        return  new View.OnClickListener() {
            // Kept per listener instance. It remembers that the pause hid the language cog, so the
            // resume shows it again only in that case.
            boolean languageToggled = false;
            @Override
            public void onClick(View v) {

                CDLog.getLogger().log(Level.INFO, "Play listener entered");

                if (mPlayer.getPlayerState() == IMediaPlayer.PlayerState.PLAYING.getValue()) {

                    TrackingUtil.trackPlayerClickAction(DaandExoPlayerActivity.this, BaseBroadcastEnums.EnumTrackingViewCategory.PLAYER_PAUSE,
                            mPlaybackManager.mPlayMediaRequest.productName, null, null);

                    mPlayer.pause();
                    mButtonPlayPause.setImageDrawable(getResources().getDrawable(getButtonDrawablePlay()));

                    // cancel the timer that auto-hides the controls
                    mToggleTimer.cancel();

                    // For live streams, a pause is flagged like a seek, so the player can treat
                    // the resume position as moved.
                    if (mPlayer.getIsLiveStream())
                        // indicate that the user sought content while we were paused
                        mPlayer.setLiveStreamSought(true);

                    if(mAudioCCCog.getVisibility() == View.VISIBLE){

                        mAudioCCCog.setVisibility(View.GONE);
                        languageToggled = true;

                    }
                    // Saves the paused position before validation stops.
                    updateContentProgress();
                    stopSessionValidation();
                }
                else {

                    TrackingUtil.trackPlayerClickAction(DaandExoPlayerActivity.this, BaseBroadcastEnums.EnumTrackingViewCategory.PLAYER_RESUME,
                            DaandExoPlayerActivity.this.mPlaybackManager.mPlayMediaRequest.productName, null, null);

                    mPlayer.resume();
                    startSessionValidation();
                    mButtonPlayPause.setImageDrawable(getResources().getDrawable(getButtonDrawablePause()));
                    mToggleTimer.start();

                    if(languageToggled){
                        mAudioCCCog.setVisibility(View.VISIBLE);
                        languageToggled = false;
                    }

                }

            }

        };
    }

    /**
     * Builds the single listener that the player reports to. Its callbacks update the seek bar,
     * the time text, the overlay and the progress reports, and several of them post UI work
     * through mHandler.
     */
    public void initEventListener() {

        CDLog.getLogger().log(Level.FINE, "Setting up playback event listeners/callbacks...");
        mPlaybackEventListener = new PlaybackEventListener(){

            @Override
            public void onInitializingPlayback() {
                CDLog.getLogger().log(Level.FINE, "Initializing play: " + getElapsedTime());

                showMessageScreen(R.string.connecting);

            }

            @Override
            public void onPlaybackProgress(int totalSeconds) {
                // totalSeconds is in milliseconds. For example, 95500 puts the seek bar at 95, and
                // the seek bar max is also in seconds.
                if (!mSeekBarTracking)
                    mSeekBar.setProgress(totalSeconds / 1000);

                mContentSec = totalSeconds;
                flipDurationTimer(totalSeconds);

                // 95500 ms becomes 95 seconds, which is the value rewind and progress reports use.
                mPlayingTimeSeconds = totalSeconds / 1000;
            }

            private PlaybackException buildPlaybackException(Exception e, PlayMediaRequest request){

                return new PlaybackException(e, request);

            }

            // Wraps the error with the current request and logs it at SEVERE.
            private void reportToCrashAnalytics(Exception e){


                CDLog.getLogger().log(Level.SEVERE, "Reporting PlaybackException",
                        buildPlaybackException(e, mPlaybackManager.mPlayMediaRequest));

            }

            @Override
            public void onError(PlaybackErrorType errorType, Object additionalInfo) {

                // Hides the buffering spinner first, since an error ends buffering.
                onProgressDialogStateChange(false);

                Exception playerException = null;

                if(additionalInfo instanceof Exception)
                    playerException = (Exception) additionalInfo;

                reportToCrashAnalytics(playerException);

                // Error types not listed below are only logged, with no dialog.
                if (errorType == PlaybackErrorType.DRM_GENERAL) {
                    CDLog.getLogger().log(Level.FINE, "General DRM Error occured");

                    showErrorDialog(R.string.contentVerification_failure);

                } else if (errorType == PlaybackErrorType.CANNOT_OPEN_CONTENT_ERROR) {
                    CDLog.getLogger().log(Level.SEVERE, "Error when opening content", playerException);

                    showErrorDialog(R.string.dialog_error_msg_noContent);

                } else if (errorType == PlaybackErrorType.LICENSE_EXPIRED) {

                    // The non-perpetual message is used only when the setting is on and the string
                    // resource is not empty. Otherwise the standard expired message is shown.
                    if (ApplicationSettings.getInstance().getEnableESTNonPerpetualLicensing() && !getString(R.string.dialog_error_non_perpetual_msg).isEmpty()) {
                        showErrorDialog(R.string.dialog_error_non_perpetual_msg);
                    }
                    else {
                        showErrorDialog(R.string.license_expired_mesg);
                    }

                } else if (errorType == PlaybackErrorType.LICENSE_UNAVAILABLE) {

                    CDLog.getLogger().log(Level.FINE, "No rights available, going back to licensing activity");
                    showErrorDialog(R.string.license_unavailable_mesg);

                } else if (errorType == PlaybackErrorType.PLAYER_GENERAL) {
                    // Reports the stop position before the dialog, because the OK button finishes
                    // the activity.
                    contentStopped();

                    showErrorDialog(R.string.dialog_error_unexpected_playback);

                }

            }

            @Override
            public void onBeforePlaybackStopped() {
                hideMessageScreen();
                // Only non-streaming playback saves progress here.
                if (!mPlaybackManager.mPlayMediaRequest.isStreamingPlayback()){
                    updateContentProgress();
                }

            }

            // downloadedInfoDbId above 0 marks a local download. Its first play date is stamped
            // now and its progress updater is created. A positive duration in milliseconds sets
            // the seek bar max in seconds, for example 600000 becomes 600.
            @Override
            public void onPlaybackContentInformationAvailable(MediaPlaybackInfo info) {

                if(mPlaybackManager.mPlayMediaRequest.downloadedInfoDbId> 0) {
                    mDownloadHelper.getDownloadedInfoAndUpdateFirstPlayDateById(mPlaybackManager.mPlayMediaRequest.downloadedInfoDbId,
                            new Date());
                    initializeProgressUpdaterForDownload();
                }

                if (info.getDuration() > 0) {

                    mSeekBar.setMax(info.getDuration()/1000);
                    updateUserMessage(Tools.convertToNiceTime(info.getDuration()));

                }

                // pass the content info to the presenter for streams and manifest-based downloads
                if (mPlaybackManager.mPlayMediaRequest.isStreamingPlayback() ||
                        DownloadHelper.isManifest(mPlaybackManager.mPlayMediaRequest.contentUrl))
                    mPresenter.setContentInfo((DaandExoContentInfo)info.getContentInfo());

            }

            @Override
            public Integer getInitialAudioTrack() {
                //return the custom trackgroup array index to be set
                return mPresenter.getAudioSelectionInManifest();
            }

            @Override
            public Integer getInitialSubtitleTrack() {
                //return the track number to set on content start
                return mPresenter.getCCSelection();
            }


            @Override
            public void onPlaybackStarted() {

                // Runs on mHandler. If the seek bar max is still 0 (setupSeekBar resets it after
                // play starts), the duration is read from the player instead.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // 0 means no duration has been applied yet, for example when content
                            // info reported none or updateUI reset it.
                            if (mSeekBar.getMax() == 0) {

                                int duration_seconds = mPlayer.getContentDuration() / 1000;

                                mSeekBar.setMax(duration_seconds);
                                updateStatusTextView(Tools.convertToNiceTime(mPlayer.getContentDuration()), mStatusText);

                            }

                            hideMessageScreen();
                            mButtonPlayPause.setImageDrawable(getResources().getDrawable(getButtonDrawablePause()));

                        } catch (Throwable t) {
                            CDLog.getLogger().log(Level.WARNING, "Error setting drawable pause button:", t);
                        }

                    }
                });

            }

            @Override
            public void onPlaybackStopped() {

            }

            @Override
            public void onBufferingBegin() {

                onProgressDialogStateChange(true);

            }

            @Override
            public void onBufferingEnd() {

                onProgressDialogStateChange(false);

            }

            @Override
            public void onEndOfContent() {

                // On the last frame, progress is reset to 0, completion is reported and the player
                // is closed. For downloads, finish() then also sends a stop at position 0, because
                // the report gate stays open when the request is not streaming playback. For
                // streams, the completion clears mIsStreamOpen first, so no second report is sent.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        mButtonPlayPause.setImageDrawable(getResources().getDrawable(getButtonDrawablePlay()));
                        mSeekBar.setProgress(0);
                        mPlayingTimeSeconds = 0;

                        contentViewingComplete();

                        // close the player
                        finish();
                    }
                });
            }

            @Override
            public void onSeekComplete() {

                onProgressDialogStateChange(false);

            }

        };

    }

    /**
     * Subclasses may override this. It sets visibility directly with no post, so it expects to be
     * called where touching views is allowed.
     */
    protected void onProgressDialogStateChange(boolean isProgressDialogVisible) {

        mProgressDialog.setVisibility(isProgressDialogVisible ? View.VISIBLE : View.GONE);


    }

    /**
     * Forwards the cast device chosen from the route button to the shared cast manager. The
     * enabler gets the current request and player.
     */
    private void setupChromecastButtonEnabler()

    {

        IGoogleCastStates gStates = new IGoogleCastStates() {

            @Override
            public void onDeviceSelected(CastDevice device) {

                CDChromecastMediaHelper.getVideoCastManager(DaandExoPlayerActivity.this).setDevice(device);

            }
        };

        mCastBtnEnabler = new ChromecastButtonEnabler(getContext(), mCastButton, mPlaybackManager.mPlayMediaRequest, gStates, mPlayer);
        mCastBtnEnabler.onCreate();

    }

    public void initializeLanguageCCView() {


        // The cog opens the audio and caption settings, and the presenter controls its visibility
        // through setLanguageIconVisibility.
        mAudioCCCog = (ImageView)findViewById(R.id.audio_cc_language_cog);

        mAudioCCCog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // force=true hides the controls only if they are shown, so the settings screen
                // opens over the plain video.
                toggleVideoControls(true);
                ShowAudioCCOptions();
            }
        });


        languageFragmentContainer = (FrameLayout)findViewById(R.id.language_fragment_container);
        // While the language fragment is visible, touches on its container are consumed and do not
        // reach the video surface.
        languageFragmentContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // disable events from the surface view
                if (mLanguageFragment != null && mLanguageFragment.isVisible() )
                {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Builds a new settings fragment each time, from the presenter's audio and caption lists and
     * current choices, and adds it to the container. hideLanguageSettingsScreen removes it again,
     * so instances do not pile up.
     */
    private void ShowAudioCCOptions() {

        LanguageSettingsFragmentInitArgs initArgs = new LanguageSettingsFragmentInitArgs(mPresenter,
                mPresenter.getAllAudioLanguages(), mPresenter.getAudioSelection(),
                mPresenter.getAllCCLanguages(), mPresenter.getCCSelection());
        mLanguageFragment = new LanguageSettingsFragment(initArgs);
        showLanguageSettingsScreen();

        FragmentTransaction ft = getFragmentManager().beginTransaction();

        ft.add(R.id.language_fragment_container, mLanguageFragment);
        ft.show(mLanguageFragment);
        ft.commit();
    }

    /**
     * The spinner that replaces the rewind button fades out after a 1-second offset. When it ends,
     * the spinner is hidden and the rewind button comes back.
     */
    private void createRewindAnimation()
    {
        mAnimfadeOut = AnimationUtils.loadAnimation(getBaseContext(), R.anim.button_fade_out);
        mAnimfadeOut.setStartOffset(1000);
        mAnimfadeOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {



            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {


                mRewindSpinner.setVisibility(View.GONE);
                mRewindButton.setVisibility(View.VISIBLE);


            }
        });
    }

    private void createFadeAnimations() {

        // Animation listeners for the fade-in and fade-out of the controls
        mControlPanelLinearLayoutFadeIn = AnimationUtils.loadAnimation(this, R.anim.button_fade_in);
        // Fade-in makes each panel visible when it starts, and fade-out makes it INVISIBLE when it
        // ends. INVISIBLE keeps the layout space, so nothing shifts.
        mControlPanelLinearLayoutFadeOut = AnimationUtils.loadAnimation(this, R.anim.button_fade_out);
        mControlPanelLinearLayoutFadeIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

                mControlPanelLinearLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        mControlPanelLinearLayoutFadeOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                mControlPanelLinearLayout.setVisibility(View.INVISIBLE);

            }
        });


        mMovieInfoLinearLayoutFadeIn = AnimationUtils.loadAnimation(this, R.anim.button_fade_in);
        mMovieInfoLinearLayoutFadeOut = AnimationUtils.loadAnimation(this, R.anim.button_fade_out);
        mMovieInfoLinearLayoutFadeIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

                mMovieInfoRelativeLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        mMovieInfoLinearLayoutFadeOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                mMovieInfoRelativeLayout.setVisibility(View.INVISIBLE);

            }
        });


        Animation mLanguageAudioCCPanelFadeIn = AnimationUtils.loadAnimation(this, R.anim.button_fade_in);
        Animation mLanguageAudioCcPanelFadeOut = AnimationUtils.loadAnimation(this, R.anim.button_fade_out);
        mLanguageAudioCCPanelFadeIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        mLanguageAudioCcPanelFadeOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Subclasses can return false to allow portrait.
     */
    protected boolean getLockScreenLandscape() {
        return true;
    }

    // region Initialize Playback

    private void initializePlay(PlayMediaRequest playRequest, List<SideloadedCaption> sideloadedCaptions) {

        // The application context must implement the DRM dependency container. If it does not, the
        // cast throws, which the catch below turns into the init-failed dialog. The DRM agent is
        // told to use ExoPlayer before any play call.
        try {

            ICDDrmAgentInitDependencyContainer drmAgentInitParamContainer = (ICDDrmAgentInitDependencyContainer)getApplicationContext();
            DRMAgent drmAgent = CDDrmAgent.getInstance(drmAgentInitParamContainer).getDRMAgent();
            DRMAgentConfiguration mDRMAgentConfiguration = drmAgent.getDRMAgentConfiguration();

            // select ExoPlayer as the DRM agent's media player
            mDRMAgentConfiguration.getDeviceProperties().put("general.selected-media-player", "EXOPLAYER");

            drmAgent.setDRMAgentConfiguration(mDRMAgentConfiguration);

            // See if content URL available
            if (playRequest.contentUrl == null)
            {
                // No content to stream
                mPlayer.cleanup();

                // A null URL means there is nothing to play. The player is cleaned up and the
                // error dialog ends the session.
                showErrorDialog(R.string.dialog_error_msg_noContent);
                return;
            }

            // track player navigation
            if(playRequest.deliveryCapabilityId == Enumerations.DeliveryCapabilityType.ANDROID_PHONE_HD_VIDEO_DOWNLOAD.getValue() ||
                    playRequest.deliveryCapabilityId == Enumerations.DeliveryCapabilityType.ANDROID_PHONE_HD_VIDEO_STREAMING.getValue() ||
                    playRequest.deliveryCapabilityId == Enumerations.DeliveryCapabilityType.ANDROID_TABLET_HD_VIDEO_DOWNLOAD.getValue() ||
                    playRequest.deliveryCapabilityId == Enumerations.DeliveryCapabilityType.ANDROID_TABLET_HD_VIDEO_STREAMING.getValue() )
            {
                TrackingUtil.trackPlayerNavigate(this, playRequest.productName, "HD", playRequest.getRequestType());
            }
            else
            {
                TrackingUtil.trackPlayerNavigate(this, playRequest.productName, "SD", playRequest.getRequestType());
            }

            // Start playing
            mPlayer.play(playRequest.contentUrl,
                    playRequest.isProtected,
                    playRequest.startPosition,
                    playRequest.captionTypePreference,
                    sideloadedCaptions
            );

            // Runs after play(), so the seek bar reset in updateUI can happen after the player has
            // already reported a duration. onPlaybackStarted handles that case.
            updateUI(playRequest);
        } catch (Exception ex) {

            // Any exception from DRM setup, tracking or play is shown as an initialization
            // failure.
            showErrorDialog(R.string.cp_init_failed);

        }
    }

    /**
     * Fills in the title and rating, sets up the rewind button and resets the seek bar for this
     * request.
     */
    private void updateUI(PlayMediaRequest playRequest) {

        mTitleView.setText(playRequest.productName);
        mRatingView.setText(playRequest.rating);

        setupPlayPauseRewind(playRequest.rewindSeconds);
        setupSeekBar(playRequest.startPosition);

    }

    /**
     * Tapping the time text switches between elapsed and remaining time and restarts the auto-hide
     * timer. While paused, the text is rebuilt right away from mContentSec instead of waiting for
     * the next progress event.
     */
    public void setupStatusText() {
        mProgressDialog = (ProgressBar) findViewById(R.id.video_progressbar);

        mTimeCountdownText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mIsCountdownTimeOn = !mIsCountdownTimeOn;
                resetTimer(mToggleTimer);

                if (mPlayer.getPlayerState() == IMediaPlayer.PlayerState.PAUSED.getValue()) {
                    flipDurationTimer(mContentSec);
                }

            }
        });

    }

    public void findHeaderViews() {


        LinearLayout mHeaderParent = (LinearLayout) findViewById(R.id.header_title_parent_layout);

        mTitleView = (TextView) findViewById(R.id.nowPlayingTitle);
        mRatingView = (TextView) findViewById(R.id.nowPlayingRating);
        mCastButton = (MediaRouteButton) findViewById(R.id.castButton);
        mUpView = (ImageView)findViewById(R.id.button_livestream_UpButton);



        // setting the touch delegate for the up button
        mHeaderParent.post(new Runnable() {

            @Override
            public void run() {

                Rect r = new Rect();

                mUpView.setEnabled(true);
                mUpView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Set before finish(), so the onPause that follows does not call finish
                        // again.
                        mAlreadyFinished = true;
                        finish();
                    }
                });
                mUpView.getHitRect(r);
                // Grows the tap area 100 px to the right and down. For example, a 48x48 button at
                // (0,0) accepts taps up to (148,148).
                r.right += 100;
                r.bottom += 100;

                TouchDelegate touchDelegate = new TouchDelegate(r, mUpView);

                // The delegate can only be set on a View parent, so another kind of parent leaves
                // the plain hit area.
                if (View.class.isInstance(mUpView.getParent()))
                    ((View) mUpView.getParent()).setTouchDelegate(touchDelegate);

            }
        });


    }



    public void findControlViews() {

        mControlPanelLinearLayout = (LinearLayout) findViewById(getControlPanelLinearLayout());
        mMovieInfoRelativeLayout = (RelativeLayout) findViewById(getMovieInfoLinearLayout());

        // A tap on the control panel restarts the full 6 seconds, so the controls stay up while in
        // use.
        mControlPanelLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mToggleTimer != null) {
                    resetTimer(mToggleTimer);
                }

            }
        });

        // Both panels start hidden, and toggleVideoControls fades them in.
        mControlPanelLinearLayout.setVisibility(View.INVISIBLE);
        mMovieInfoRelativeLayout.setVisibility(View.INVISIBLE);

        mButtonPlayPause = (ImageButton) findViewById(getPlayPauseImageButton());
        mButtonPlayPause.setOnClickListener(createPlayPauseListener());
        mRewindSpinner = (ProgressBar)findViewById(R.id.rewind_spinner);
        mRewindButton = (Button)findViewById(R.id.button_rewind);

        mSeekBar = (SeekBar) findViewById(getSeekBar());
        mStatusText = (TextView) findViewById(getStatusTextView());
        mTimeCountdownText = (TextView) findViewById(R.id.timeCountDownDisplay);

    }

    /**
     * Shows the play icon until onPlaybackStarted switches it. The rewind button is wired only
     * when the request has a rewind length, and presses are ignored unless playing.
     */
    public void setupPlayPauseRewind(final Integer rewindSeconds) {

        mButtonPlayPause.setImageDrawable(getResources().getDrawable(getButtonDrawablePlay()));

        if (rewindSeconds != null) {

            mRewindButton.setVisibility(View.VISIBLE);
            mRewindButton.setText(rewindSeconds.toString());
            mRewindButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (mPlayer.getPlayerState() == IMediaPlayer.PlayerState.PLAYING.getValue()) {

                        // remove the caption field to stop display excessive CC info
                        mPlayer.clearCaptions();

                        resetTimer(mToggleTimer);
                        mRewindButton.setVisibility(View.GONE);
                        mRewindSpinner.setVisibility(View.VISIBLE);
                        mRewindSpinner.startAnimation(mAnimfadeOut);

                        CDLog.getLogger().log(Level.FINE, "Attempting to rewind " + String.valueOf(rewindSeconds) + " seconds...");

                        CDLog.getLogger().log(Level.FINE, "Rewinding back to: " +
                                (mPlayingTimeSeconds > rewindSeconds ? mPlayingTimeSeconds - rewindSeconds : 0));

                        TrackingUtil.trackPlayerClickAction(DaandExoPlayerActivity.this, BaseBroadcastEnums.EnumTrackingViewCategory.PLAYER_REWIND,
                                mPlaybackManager.mPlayMediaRequest.productName, null, null);

                        Handler handlerRewind = new Handler();

                        Runnable runnableRewind = new Runnable() {
                            @Override
                            public void run() {

                                // Goes back rewindSeconds but not below 0. For example, at 95 s
                                // with 30 it seeks to 65000 ms, and at 20 s with 30 it seeks to 0.
                                int rewindSeekTo = mPlayingTimeSeconds > rewindSeconds ? mPlayingTimeSeconds - rewindSeconds : 0;
                                mPlayer.seekTo(rewindSeekTo * 1000);

                            }
                        };

                        // Posted instead of run inline, so the spinner swap above is processed
                        // before the seek starts.
                        handlerRewind.post(runnableRewind);

                    }

                }
            });
        }

    }

    /**
     * The seek bar works in seconds. Its max is reset to 0 to mark the duration as unknown until
     * content info or onPlaybackStarted sets it.
     */
    public void setupSeekBar(int startPosition) {

        mSeekBar.setProgress(startPosition * 1000);
        mSeekBar.setSecondaryProgress(0);
        mSeekBar.setMax(0);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                CDLog.getLogger().log(Level.FINEST, "Seekbar - Progress changed: " + progress + " ("
                        + (fromUser ? "tracking)" : "not tracking)"));

                if (fromUser) {
                    mDesiredPosition = progress; // seconds
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

                CDLog.getLogger().log(Level.FINEST, "SeekBar - tracking started");
                mSeekBarTracking = true;
                // The controls must not auto-hide in the middle of a drag.
                mToggleTimer.cancel();
            }


            // Restarts the auto-hide timer and seeks only while playing, so a drag while paused
            // moves the thumb without seeking. The tracking flag is always cleared at the end.
            public void onStopTrackingTouch(SeekBar seekBar) {

                CDLog.getLogger().log(Level.FINEST, "SeekBar - tracking stopped");

                mToggleTimer.start();


                if (mPlayer.getPlayerState() == IMediaPlayer.PlayerState.PLAYING.getValue()) {

                    // set the flag indicating we've sought while playing
                    if (mPlayer.getIsLiveStream()){
                        mPlayer.setLiveStreamSought(true);
                        // clamp to the seekable range when one is known
                        if (mSeekableRange != null) {
                            // Clamps to the range in seconds. For example, with a range of [60000,
                            // 3600000] ms, a target of 30 becomes 60 and a target of 4000 becomes
                            // 3600.
                            if (mDesiredPosition < (mSeekableRange[0] / 1000)) {
                                mDesiredPosition = ((int) mSeekableRange[0]) / 1000;

                            }
                            if (mDesiredPosition > (mSeekableRange[1] / 1000)) {
                                mDesiredPosition = ((int) mSeekableRange[1])/ 1000;
                            }
                        }
                    }


                    TrackingUtil.trackPlayerClickAction(DaandExoPlayerActivity.this, BaseBroadcastEnums.EnumTrackingViewCategory.PLAYER_SEEK,
                            mPlaybackManager.mPlayMediaRequest.productName, null, null);

                    // The player takes milliseconds, so a target of 65 s is sent as 65000.
                    int seekStatus = mPlayer.seekTo(mDesiredPosition * 1000);
                    CDLog.getLogger().log(Level.FINE, "Seekbar - Seek operation status: " + seekStatus);

                }
                mSeekBarTracking = false;
            }

        });

    }


    /**
     * Hides the controls when both panels are shown. Otherwise it shows them only when force is
     * false. The timer, the cog and the language screen pass true, so they can hide the controls
     * but never reveal them. For example, the timer firing while the controls are already hidden
     * does nothing.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void toggleVideoControls(boolean force) {
        CDLog.getLogger().log(Level.FINE, "toggleVideoControls called");

        if (mControlPanelLinearLayout.isShown()&&mMovieInfoRelativeLayout.isShown()) {
            TrackingUtil.trackPlayerClickAction(DaandExoPlayerActivity.this, BaseBroadcastEnums.EnumTrackingViewCategory.PLAYER_OVERLAY,
                    mPlaybackManager.mPlayMediaRequest.productName, "hide", null);

            mToggleTimer.cancel();

            mControlPanelLinearLayout.clearAnimation();
            mMovieInfoRelativeLayout.clearAnimation();

            mControlPanelLinearLayout.startAnimation(mControlPanelLinearLayoutFadeOut);
            mMovieInfoRelativeLayout.startAnimation(mMovieInfoLinearLayoutFadeOut);

            mMainRelativeLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Leaves the forced non-fullscreen mode that showing the controls switched on.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            }

        } else if (!force) {

            TrackingUtil.trackPlayerClickAction(this, BaseBroadcastEnums.EnumTrackingViewCategory.PLAYER_OVERLAY,
                    mPlaybackManager.mPlayMediaRequest.productName, "show", null);
            // Each show starts a fresh 6-second countdown to the automatic hide.
            mToggleTimer.start();

            mControlPanelLinearLayout.clearAnimation();
            mMovieInfoRelativeLayout.clearAnimation();

            mControlPanelLinearLayout.startAnimation(mControlPanelLinearLayoutFadeIn);
            mMovieInfoRelativeLayout.startAnimation(mMovieInfoLinearLayoutFadeIn);

            mMainRelativeLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

                 }
        }
    }

    // region IMedia Player Events

    @Override
    public void finish() {
        // The stop report, validator shutdown and reference clearing run on every finish path. A
        // repeated call, for example from onPause after an error dialog's OK, finds a null updater
        // and sends nothing more.
        CDLog.getLogger().log(Level.FINE, "Finishing and sending player progress...");
        contentStopped();
        stopSessionValidation();
        mSessionValidator = null;
        mMediaProgressUpdater = null;
        super.finish();
    }

    /**
     * Milliseconds since the last onResume.
     */
    private long getElapsedTime() {
        return System.currentTimeMillis() - mStartTime;
    }

    protected void updateUserMessage(final String strMsg) {

        // Posted, so player callbacks on other threads can call it. Failures are logged and not
        // thrown.
        DaandExoPlayerActivity.mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mStatusText.setText(strMsg);
                } catch (Throwable t) {
                    CDLog.getLogger().log(Level.WARNING, "Unable to update user message: " + strMsg, t);
                }
            }
        });

    }

    protected void updateStatusTextView(final String strMsg, final TextView tv) {

        DaandExoPlayerActivity.mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    tv.setText(strMsg);
                } catch (Throwable t) {
                    CDLog.getLogger().log(Level.WARNING, "Unable to update status message: " + strMsg, t);
                }
            }
        });
    }

    /**
     * time is in milliseconds. For example, with a duration of 600000 and a time of 95000, the
     * countdown mode shows a minus sign followed by the text for 505000.
     */
    private void flipDurationTimer(int time) {

        if (mIsCountdownTimeOn) {
            updateStatusTextView("-" + Tools.convertToNiceTime(mPlayer.getContentDuration() - time), mTimeCountdownText);
        } else {
            updateStatusTextView(Tools.convertToNiceTime(time), mTimeCountdownText);
        }

    }

    /**
     * Only full streams report progress to the service, and previews are skipped. A
     * progress-request fault with a code stops the player and closes the stream. A
     * concurrency-limit or session-expired fault gets the session message, and any other fault
     * gets the unknown-error message. Validation starts as soon as the validator exists.
     */
    private void initializeProgressUpdaterForStream(){

        if (mPlaybackManager.mPlayMediaRequest.isStreamingPlayback() && !mPlaybackManager.mPlayMediaRequest.isStreamingPreview())
        {
            mIsStreamOpen = true;
            JsonClientDelegate<UpdateContentProgress.Response> updateContentProgressDelegate = new JsonClientDelegate<UpdateContentProgress.Response> (getContext()) {
                @Override
                public void OnRequestError(WebServiceException wex) {

                    if(wex.faultCode != null){
                        mPlayer.stop();
                        mIsStreamOpen = false;

                        if ((wex.faultCode==Fault.ErrorTypeEnum.ConcurrencyLimitExceeded.getValue())||
                                ( wex.faultCode==Fault.ErrorTypeEnum.SessionExpired.getValue()) )
                        {
                            pausePlayer();
                            showErrorDialog(R.string.stream_cancelled_due_to_session_error_message);
                        }
                        else {
                            showErrorDialog(R.string.failed_unknown);
                        }
                        CDLog.getLogger().log(Level.WARNING, "Handle update content progress error!");
                    }

                    // The base handling runs after the dialog, and also for errors without a fault
                    // code.
                    super.OnRequestError(wex);
                }
            };

            mMediaProgressUpdater = new StreamingMediaProgressUpdater(getContext(),
                    updateContentProgressDelegate,
                    mPlaybackManager.mPlayMediaRequest.productId,
                    mPlaybackManager.mPlayMediaRequest.productExternalReference,
                    mPlaybackManager.mPlayMediaRequest.productExternalReferenceType,
                    mPlaybackManager.mPlayMediaRequest.pricingPlanId,
                    mPlaybackManager.productReferenceId);

            // The validator checks the session through the same updater, using the player's state.
            mSessionValidator = new PlaybackSessionValidator(mPlayer, mMediaProgressUpdater);
            startSessionValidation();

        }
    }

    private void initializeProgressUpdaterForDownload(){

        // Download progress is stored against the downloaded item's database id.
        mMediaProgressUpdater = new DownloadMediaProgressUpdater(getContext(), mPlaybackManager.mPlayMediaRequest.downloadedInfoDbId);

    }

    private void updateContentProgress(){

        // Reports go out while the stream is open. For non-streaming playback they always go out
        // when an updater exists.
        if(mMediaProgressUpdater != null &&
                (mIsStreamOpen || !mPlaybackManager.mPlayMediaRequest.isStreamingPlayback())){

            mMediaProgressUpdater.updateContentProgress(mPlayingTimeSeconds);

        }

    }

    private void contentStopped(){

        if(mMediaProgressUpdater != null &&
                (mIsStreamOpen || !mPlaybackManager.mPlayMediaRequest.isStreamingPlayback())){

            mMediaProgressUpdater.contentStopped(mPlayingTimeSeconds);
            // Closing the stream means later stop or completion calls send nothing for streams.
            mIsStreamOpen = false;

        }
    }

    private void contentViewingComplete(){

        if(mMediaProgressUpdater != null &&
                (mIsStreamOpen || !mPlaybackManager.mPlayMediaRequest.isStreamingPlayback())){

            mMediaProgressUpdater.contentViewingComplete();
            mIsStreamOpen = false;

        }
    }

    /**
     * Both validation helpers do nothing until a streaming validator exists, so downloads skip
     * them.
     */
    private void startSessionValidation(){

        if(mSessionValidator != null){
            mSessionValidator.start();
        }

    }

    private void stopSessionValidation(){

        if(mSessionValidator != null){
            mSessionValidator.stop();
        }

    }

    private void pausePlayer(){

        // Pauses only while playing, so it can be called in any state.
        if(mPlayer != null){
            if(mPlayer.getPlayerState() == IMediaPlayer.PlayerState.PLAYING.getValue())
                mPlayer.pause();
        }
    }


    /**
     * Fragment transactions must happen on the main thread, so calls from other threads are posted
     * through mHandler. If the overlay was never shown, nothing happens.
     */
    private void hideMessageScreen(){

        if (Looper.myLooper() == Looper.getMainLooper()) {
            if(mMediaPlayerStatusFragment != null) {
                this.getFragmentManager().beginTransaction().hide(mMediaPlayerStatusFragment).commit();
                mSurfaceView.setClickable(true);
            }
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mMediaPlayerStatusFragment != null) {
                        DaandExoPlayerActivity.this.getFragmentManager().beginTransaction().hide(mMediaPlayerStatusFragment).commit();
                        mSurfaceView.setClickable(true);
                    }
                }
            });
        }


    }
    // endregion

    private void resetTimer(CountDownTimer timer) {
        // Cancel then start gives a fresh full 6 seconds.
        timer.cancel();
        timer.start();
    }

    @Override
    public void setLanguageIconVisibility(boolean hasAudioOrCC) {
        // Called by the presenter once it knows whether there are audio or caption choices.
        mAudioCCCog.setVisibility(hasAudioOrCC?View.VISIBLE:View.GONE);
    }

    @Override
    public void showLanguageSettingsScreen() {

        toggleVideoControls(true);

    }

    /**
     * Hides and removes the fragment in one transaction. It requires mLanguageFragment to be set,
     * which onBackPressed checks.
     */
    public void hideLanguageSettingsScreen() {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.hide(mLanguageFragment);
        ft.remove(mLanguageFragment);
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        // Back closes the language screen first. Only a second press leaves the player.
        if (mLanguageFragment != null && mLanguageFragment.isVisible()) {
            hideLanguageSettingsScreen();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public Context getContext() {
        return this.getBaseContext();
    }

    @Override
    public IApplicationSettings getApplicationSettings() {
        return null;
    }

    @Override
    public void showProcessing(boolean b) {

    }

    @Override
    public void showUnknownError() {

    }

    @Override
    public void showNetworkConnectionError() {

    }

    @Override
    public void showMaintenanceError() {

    }

    @Override
    public void showTechnicalDifficultiesError() {

    }

    /**
     * Subclasses can override these layout, view id and drawable hooks. Most are read once in
     * onCreate, and the two drawables are read each time the play/pause icon changes.
     */
    protected int getSubtitlesTextView() {
        return R.id.subtitleTextView;
    }

    protected int getSurfaceView() {
        return R.id.surfaceview;
    }

    protected int getContentView() {
        return R.layout.videoview_au;
    }

    protected int getSeekBar() {
        return R.id.SeekBar;
    }

    protected int getStatusTextView() {
        return R.id.StatusTextView;
    }

    protected int getPlayPauseImageButton() {
        return R.id.PlayPauseButton;
    }

    protected int getButtonDrawablePlay() {
        return R.drawable.play_selector;
    }

    protected int getControlPanelLinearLayout() {
        return R.id.ControlPanel;
    }

    protected int getMovieInfoLinearLayout() {
        return R.id.movieInfo;
    }

    protected int getButtonDrawablePause() {
        return R.drawable.pause_selector;
    }

    @Override
    public IMediaPlayer getPlayer() {
        return mPlayer;
    }

    @Override
    public void executeOnUiThread(Runnable work) {
        // A null task is ignored.
        if(work != null)
            runOnUiThread(work);
    }

    // WiFi Playback
    @Override
    public void ContinuePlayback()
    {
        // Resumes only after a pause caused by mobile data. The receiver is then removed, so the
        // dialog does not come back during this session.
        if (mPlayer != null && mForcedPaused) {
            mPlayer.resume();
            unregisterReceiver(mMobileDataConnectivityReceiver);
            mMobileDataConnectivityReceiver = null;
        }
    }


    @Override
    public void CancelPlayback() {
        // Stops playback and ends the session.
        if (mPlayer != null) {
            mPlayer.stop();
        }
        finish();
    }

    @Override
    public void onMobileDataActive() {

        // Pauses only if playing, and records that this pause was forced, so ContinuePlayback
        // knows it may resume.
        if (mPlayer != null && mPlayer.getPlayerState() == IMediaPlayer.PlayerState.PLAYING.getValue())
        {
            pausePlayer();
            mForcedPaused = true;
        }

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Any earlier dialog with the same tag is removed, so only one is shown at a time.
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Show dialog box
        PlaybackWifiStateDialogFragment newFragment = PlaybackWifiStateDialogFragment.getNewInstance();
        // The dialog cannot be dismissed without a choice. The activity is its handler, through
        // ContinuePlayback and CancelPlayback.
        newFragment.setCancelable(false);
        newFragment.show(ft, "dialog");
    }
}
