package app.tordavia.shared.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.fragments.OverlayControllerFragment;
import app.tordavia.shared.interfaces.IOverlayCallbacks;
import app.tordavia.shared.interfaces.IView;
import app.tordavia.shared.player.delegates.MediaInitializationDelegate;
import app.tordavia.shared.player.models.Content;
import app.tordavia.shared.player.models.LiveLinearContent;
import app.tordavia.shared.player.models.PlayreadyResourceProvider;
import app.tordavia.shared.player.models.VODContent;
import app.tordavia.shared.presenters.PresenterJsonClientDelegate;

import com.cd.sdk.lib.daandexoplayer.DaandExoPlayer;
import com.cd.sdk.lib.daandexoplayer.DaandExoPlayerInitArgs;
import com.cd.sdk.lib.interfaces.drm.ICDDrmAgentInitDependencyContainer;
import com.cd.sdk.lib.interfaces.playback.IMediaPlayer;
import com.cd.sdk.lib.models.Constants;
import com.cd.sdk.lib.models.EnvironmentSettings;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.obmelia.drm.CDDrmAgent;
import com.cd.sdk.lib.obmelia.drm.LicenseAcquirer;
import com.cd.sdk.lib.playback.ContentInfoAndLicenseHelper;
import com.cd.sdk.lib.playback.MediaInitializationFlowResult;
import com.cd.sdk.lib.playback.MediaPlaybackInfo;
import com.cd.sdk.lib.playback.OnDemandEstContentRequestArgs;
import com.cd.sdk.lib.playback.delegates.PlaybackEventListener;
import com.obmelia.drmagent.v2.DRMAgent;
import com.obmelia.drmagent.v2.DRMAgentConfiguration;

import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.message.ViewContent;
import sdk.tordavia.webservice.util.Enumerations;
import sdk.tordavia.webservice.util.WebServiceException;

/**
 * The live TV screen. It hosts the live overlay (OverlayControllerFragment: header, channel guide,
 * programme details, unentitled page) over the video, and plays what the overlay reports through the
 * app's player (DaandExoPlayer): a channel's stream from ViewContent for the channel, or a programme
 * as on-demand content the way the player screen asks for it (ContentInfoAndLicenseHelper).
 */
public class LiveLinearPlayerActivity extends BaseActivity implements IOverlayCallbacks {

    private OverlayControllerFragment mOverlay;
    private SurfaceView mSurfaceView;
    private IMediaPlayer mPlayer;
    private ContentInfoAndLicenseHelper mLicenseHelper;
    private Content mContent;
    /** The channel to go back to when a programme played from the start ends. */
    private LiveLinearContent mLiveContent;
    private MediaInitializationDelegate mInitializationDelegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_linear_player);

        mSurfaceView = (SurfaceView) findViewById(R.id.surfaceview);
        // A tap on the video shows or hides the overlay.
        mSurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOverlay.toggleOverlay(false);
            }
        });

        // The app's own dialogs for a content verification or licence failure; OK only dismisses.
        mInitializationDelegate = new MediaInitializationDelegate(this) {
            @Override
            public void onFailure(Enum<MediaInitializationSteps> step, Enum<MediaInitializationStates> state, Exception... exceptions) {
                handleContentVerificationErrorDialogs(step, state, null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, exceptions);
            }
        };

        // The overlay finds its views in this screen's layout, which it must have before its view
        // is created; it is registered under its own tag, where it looks itself up.
        String overlayTag = CDLog.makeLogTag(OverlayControllerFragment.class);
        mOverlay = (OverlayControllerFragment) getFragmentManager().findFragmentByTag(overlayTag);
        if (mOverlay == null) {
            mOverlay = new OverlayControllerFragment();
            getFragmentManager().beginTransaction().add(mOverlay, overlayTag).commit();
        }
        mOverlay.setRootView(findViewById(android.R.id.content));
    }

    @Override
    protected void onResume() {
        boolean returning = !justCreated;
        super.onResume();
        // Back from another screen (the channel purchase): what was playing plays again.
        if (returning && mContent instanceof VODContent) {
            onStartVODStream((VODContent) mContent);
        } else if (returning && mContent instanceof LiveLinearContent && ((LiveLinearContent) mContent).getMergedChannel().isEntitled) {
            onStartLiveLinearStream((LiveLinearContent) mContent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopPlayback();
    }

    /**
     * A channel activated (its product bought on the order page): the live screen opens again, with the
     * channels as the viewer now holds them, and plays the channel chosen last.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.VERIFY_ORDER_RESULT_CODE && resultCode == RESULT_OK) {
            CDApplication.playLiveLinear(this);
            finish();
        }
    }

    /**
     * Back leaves the programme details or upcoming programmes for the guide; on the guide it closes
     * the screen. The overlay's up button sends back too.
     */
    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 1) {
            getFragmentManager().popBackStack();
        } else {
            onCloseClicked();
        }
    }

    // region IOverlayCallbacks

    /**
     * The video gives up the room the guide takes: at fraction 0 it fills the screen, at 1 it is
     * narrower by widthPx, keeping the screen's aspect ratio; the overlay moves it down by heightPx.
     */
    @Override
    public void onVideoContainerResize(float fraction, int widthPx, int heightPx) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
        lp.width = (int) (screenWidth - fraction * widthPx);
        lp.height = (int) (lp.width * (screenHeight * 1.0f / screenWidth));
        mSurfaceView.setLayoutParams(lp);
    }

    /**
     * The channels could not be loaded (the overlay shows its retry message as well).
     */
    @Override
    public void onFail(WebServiceException e) {
        CDLog.getLogger().log(Level.WARNING, "Live channels failed", e);
        if (e.exceptionType == WebServiceException.CDWebServiceExceptionType.NetworkNotAvailableException) {
            showNetworkConnectionError();
        } else {
            showUnknownError();
        }
    }

    @Override
    public void onCloseClicked() {
        stopPlayback();
        finish();
    }

    /**
     * A programme plays from its start as on-demand content, as the player screen plays a product.
     */
    @Override
    public void onStartVODStream(final VODContent content) {
        stopPlayback();
        setContent(content);
        // No pricing plan: the server plays the product under the plan the viewer holds.
        OnDemandEstContentRequestArgs args = new OnDemandEstContentRequestArgs(content.getProductId(), null,
                content.getDeliveryCapabilityId(), null, null, 0);
        mLicenseHelper = new ContentInfoAndLicenseHelper(getApplicationContext(), args,
                new LicenseAcquirer(getApplicationContext(), EnvironmentSettings.getInstance(getApplicationContext()).getServicesDomain()));
        mLicenseHelper.requestContentWithMediaMetadata(new com.cd.sdk.lib.playback.MediaInitializationDelegate(this) {
            @Override
            public void onContentVerificationInProgress(Enum<MediaInitializationSteps> step, Enum<MediaInitializationStates> state) {
                mOverlay.onContentVerificationStarted();
            }

            @Override
            public void onContentVerificationSuccess(Enum<MediaInitializationSteps> step, Enum<MediaInitializationStates> state, Object data) {
                mOverlay.onContentVerificationSuccessful(step(step), state(state));
            }

            @Override
            public void onFailure(Enum<MediaInitializationSteps> step, Enum<MediaInitializationStates> state, Exception... exceptions) {
                mOverlay.onContentVerificationError(step(step), state(state), exceptions);
            }

            @Override
            protected void onComplete(Enum<MediaInitializationSteps> step, Enum<MediaInitializationStates> state, Object data) {
                MediaInitializationFlowResult result = (MediaInitializationFlowResult) data;
                if (state.equals(MediaInitializationStates.SUCCESS) || state.equals(MediaInitializationStates.PARTIAL_SUCCESS)) {
                    play(result.getContentUrl(), result.getIsProtected());
                } else {
                    onFailure(step, state);
                }
            }
        });
    }

    @Override
    public boolean isStreamingPlayback() {
        return mContent != null && mContent.isStreaming();
    }

    /**
     * A channel plays live: ViewContent for the channel gives its stream.
     */
    @Override
    public void onStartLiveLinearStream(final LiveLinearContent content) {
        stopPlayback();
        setContent(content);
        mLiveContent = content;
        mOverlay.onContentVerificationStarted();

        ViewContent.Request request = ViewContent.createEmptyRequest();
        request.ChannelId = content.getMergedChannel().Id;
        request.setType(Enumerations.ViewContentTypeEnum.CHANNEL);
        CDWebServiceClient.getInstance(this).ViewContent(request, new PresenterJsonClientDelegate<ViewContent.Response>((IView) this) {
            @Override
            protected void handleSuccessfulResponse(ViewContent.Response response) {
                // Only the channel still chosen plays.
                if (mContent == content) {
                    mOverlay.onContentVerificationSuccessful(MediaInitializationDelegate.MediaInitializationSteps.CONTENT_VERIFICATION,
                            MediaInitializationDelegate.MediaInitializationStates.SUCCESS);
                    play(response.ContentUrl, response.LicenseRequestToken != null && !response.LicenseRequestToken.isEmpty());
                }
            }

            @Override
            public void OnRequestError(WebServiceException error) {
                if (mContent == content) {
                    mOverlay.onContentVerificationError(MediaInitializationDelegate.MediaInitializationSteps.CONTENT_VERIFICATION,
                            MediaInitializationDelegate.MediaInitializationStates.FAILED, new Exception[]{error});
                }
            }
        });
    }

    @Override
    public void setContent(Content content) {
        mContent = content;
    }

    /**
     * Live until a programme plays from its start.
     */
    @Override
    public boolean isLive() {
        return !(mContent instanceof VODContent);
    }

    /**
     * Nothing of the channel plays; the overlay shows its unentitled page.
     */
    @Override
    public boolean onUnentitledContent(Content content) {
        stopPlayback();
        setContent(content);
        return true;
    }

    @Override
    public void onContentVerificationError(Enum<MediaInitializationDelegate.MediaInitializationSteps> stepName,
                                           Enum<MediaInitializationDelegate.MediaInitializationStates> stateName, Exception[] errors) {
        mInitializationDelegate.onContentVerificationFailed(stepName, stateName, errors);
    }

    /**
     * The overlay has its channels and guide: the chosen channel plays, unless the viewer is not
     * entitled to it (the overlay then shows its unentitled page). Null: no live content.
     */
    @Override
    public void onOverlayInitialized(LiveLinearContent content) {
        if (content != null && content.getMergedChannel().isEntitled) {
            onStartLiveLinearStream(content);
        }
    }

    @Override
    public void onChannelDrawerStateChanged(boolean open) {
        CDLog.getLogger().log(Level.FINE, "Channel guide open: " + open);
    }

    @Override
    public boolean onChangeStream(LiveLinearContent content) {
        onStartLiveLinearStream(content);
        return true;
    }

    @Override
    public boolean onChangeStream(VODContent content) {
        onStartVODStream(content);
        return true;
    }

    // endregion

    /**
     * Each stream gets a player of its own, set up as the player screen sets it up.
     */
    private void play(String contentUrl, boolean isProtected) {
        try {
            DRMAgent drmAgent = CDDrmAgent.getInstance((ICDDrmAgentInitDependencyContainer) getApplicationContext()).getDRMAgent();
            DRMAgentConfiguration configuration = drmAgent.getDRMAgentConfiguration();
            configuration.getDeviceProperties().put("general.selected-media-player", "EXOPLAYER");
            drmAgent.setDRMAgentConfiguration(configuration);

            LivePlaybackListener listener = new LivePlaybackListener();
            mPlayer = new DaandExoPlayer(this, (TextView) findViewById(R.id.subtitleTextView),
                    new DaandExoPlayerInitArgs(PlayreadyResourceProvider.getInstance(getApplicationContext()), listener,
                            getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight()),
                    mSurfaceView);
            listener.mOwnPlayer = mPlayer;
            mPlayer.play(contentUrl, isProtected, 0, Enums.CaptionTypePreference.InStreamOverSideloaded, null);
        } catch (Exception e) {
            CDLog.getLogger().log(Level.SEVERE, "Live playback failed to start", e);
            mOverlay.onPlaybackError();
        }
    }

    private void stopPlayback() {
        if (mLicenseHelper != null) {
            mLicenseHelper.cancelLicensingRequest();
            mLicenseHelper = null;
        }
        if (mPlayer != null) {
            mPlayer.cleanup();
            mPlayer = null;
        }
    }

    private static MediaInitializationDelegate.MediaInitializationSteps step(Enum<?> step) {
        return step == null ? null : MediaInitializationDelegate.MediaInitializationSteps.valueOf(step.name());
    }

    private static MediaInitializationDelegate.MediaInitializationStates state(Enum<?> state) {
        return state == null ? null : MediaInitializationDelegate.MediaInitializationStates.valueOf(state.name());
    }

    /**
     * Reports a player's playback to the overlay, as long as that player is the one playing.
     */
    private class LivePlaybackListener implements PlaybackEventListener {
        IMediaPlayer mOwnPlayer;

        private void onUiThread(final Runnable work) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOwnPlayer == mPlayer) {
                        work.run();
                    }
                }
            });
        }

        @Override
        public void onInitializingPlayback() {
        }

        @Override
        public void onPlaybackContentInformationAvailable(MediaPlaybackInfo info) {
        }

        @Override
        public void onPlaybackStarted() {
            onUiThread(new Runnable() {
                @Override
                public void run() {
                    mOverlay.onPlaybackStart(true, isLive());
                }
            });
        }

        @Override
        public void onPlaybackProgress(int totalSeconds) {
        }

        @Override
        public void onPlaybackStopped() {
        }

        @Override
        public void onBeforePlaybackStopped() {
        }

        @Override
        public void onBufferingBegin() {
            onUiThread(new Runnable() {
                @Override
                public void run() {
                    mOverlay.onBufferingBegin();
                }
            });
        }

        @Override
        public void onBufferingEnd() {
            onUiThread(new Runnable() {
                @Override
                public void run() {
                    mOverlay.onBufferingEnd();
                }
            });
        }

        /**
         * A programme played from its start ends in the live channel again; a channel's stream
         * that ends starts again, live.
         */
        @Override
        public void onEndOfContent() {
            onUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mContent instanceof VODContent) {
                        setContent(mLiveContent);
                        mOverlay.handleEOC();
                    }
                    if (mLiveContent != null) {
                        onStartLiveLinearStream(mLiveContent);
                    }
                }
            });
        }

        @Override
        public void onSeekComplete() {
        }

        @Override
        public void onError(PlaybackErrorType errorType, Object additionalInfo) {
            CDLog.getLogger().log(Level.WARNING, "Live playback error: " + errorType);
            onUiThread(new Runnable() {
                @Override
                public void run() {
                    mOverlay.onPlaybackError();
                }
            });
        }

        @Override
        public Integer getInitialAudioTrack() {
            return null;
        }

        @Override
        public Integer getInitialSubtitleTrack() {
            return null;
        }
    }
}
