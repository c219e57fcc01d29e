/*
 * Prepares the player's DRM content in the background, then on the main thread either opens the
 * media player or reports why it can't. doInBackground returns the content on success, a
 * PlaybackErrorType for a known failure such as expired rights, or the caught Exception, and
 * onPostExecute branches on that type. A session-store flag "INITIALIZED" makes a later run on the
 * same content skip the setup steps.
 */
package com.cd.sdk.lib.daandexoplayer;

import android.os.AsyncTask;

import com.cd.sdk.lib.models.enums.Enums.CaptionTypePreference;
import com.cd.sdk.lib.playback.MediaPlaybackInfo;
import com.cd.sdk.lib.playback.delegates.PlaybackEventListener.PlaybackErrorType;
import com.obmelia.drmagent.v2.DRMAgentConfiguration;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMRights;

import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;

final class PlaybackInitTask extends AsyncTask<Object, Object, Object> {
    /** the daand player implementation **/
    private DaandExoPlayer player;

    /**
     * The preference is resolved through player.findCaptionParameterToUse, and the list is used
     * only when that resolves to SideloadedOnly.
     */
    private CaptionTypePreference cs;
    private List captionList;

    PlaybackInitTask(DaandExoPlayer daandPlayer, CaptionTypePreference captionSelection, List sidleLoadedCaptionsList) {
        super();
        player = daandPlayer;
        this.cs = captionSelection;
        this.captionList = sidleLoadedCaptionsList;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Check for any errors
        if(result instanceof Exception || result instanceof PlaybackErrorType) {
            // Every failure releases the player before the listener hears about it.
            player.release(false);

            if(result instanceof PlaybackErrorType) {
                player.mPlaybackEventListener.onError((PlaybackErrorType) result, null);
            } else if(result instanceof DRMAgentException) {
                final DRMAgentException dae = (DRMAgentException) result;
                SdkLog.getLogger().log(Level.SEVERE, "DRM agent exception occurred during initialization/opening of content: " + dae.getMessage(), dae);
                // The DRM error's text is preferred, and the exception message is used only when
                // getDRMError() is null.
                String msgToClient = "DRM ERROR: " + (dae.getDRMError() != null ? dae.getDRMError().toString() : dae.getMessage());
                player.mPlaybackEventListener.onError(PlaybackErrorType.DRM_GENERAL, msgToClient);
            } else if(result instanceof Exception) {
                final Exception e = (Exception) result;
                SdkLog.getLogger().log(Level.SEVERE, "Error occurred during initialization/opening of content: " + e.getMessage(), e);
                // generic error
                player.mPlaybackEventListener.onError(PlaybackErrorType.DRM_GENERAL, e);
            }
        } else {
            // Prepare the mediaplayer
            this.player.openAndPrepareMediaPlayer();
        }
    }

    @Override
    protected final Object doInBackground(Object... voidArr) {
        try {
            DRMContent pDrmContent = this.player.getDRMContent();
            // A null content maps to CANNOT_OPEN_CONTENT_ERROR and no further setup happens.
            if (pDrmContent == null) {
                return PlaybackErrorType.CANNOT_OPEN_CONTENT_ERROR;
            }

            // Give DRM Agent a flow handler for DRM related callbacks
            this.player.setupDRMCallbackListener();

            // Already initialized
            if (pDrmContent.getDRMContentSessionStore().get("INITIALIZED") != null) {
                // The callback listener above is set up on every run; only the steps below are
                // skipped once content is flagged as initialized.
                return pDrmContent;
            }

            // Check if rights are available
            if (pDrmContent.isProtected()) {

                // Check rights and lack thereof
                DRMRights.DRMRightsType rightsType = pDrmContent.getDRMRights().getDRMRightsType();
                // Rights mapping: EXPIRED gives LICENSE_EXPIRED, while RIGHTS_IN_FUTURE and any
                // type other than VALID or RIGHTS_ON_DEMAND give LICENSE_UNAVAILABLE. Unprotected
                // content skips this check entirely.
                if (rightsType == DRMRights.DRMRightsType.EXPIRED) {
                    // Rights expired
                    return PlaybackErrorType.LICENSE_EXPIRED;
                }
                if (rightsType == DRMRights.DRMRightsType.RIGHTS_IN_FUTURE) {
                    // Rights for the future
                    return PlaybackErrorType.LICENSE_UNAVAILABLE;
                }
                if (rightsType != DRMRights.DRMRightsType.VALID
                        && rightsType != DRMRights.DRMRightsType.RIGHTS_ON_DEMAND) {
                    // Default behavior is to treat as rights unavailable
                    return PlaybackErrorType.LICENSE_UNAVAILABLE;
                }
                // Good to go
                SdkLog.getLogger().log(Level.FINE, "Rights available or on-demand, initiating initialization: " + this.player.getElapsedTime());
            }

            SdkLog.getLogger().log(Level.FINE, "Opening Content: " + this.player.getElapsedTime());

            // Setup HDMI
            ActivityHelper.setupHDMIControl(this.player.mContext, pDrmContent, this.player.mHdmiControl);

            // Determine which caption type to use
            CaptionTypePreference captionPreference = this.player.findCaptionParameterToUse(this.cs);
            SdkLog.getLogger().log(Level.FINE, "Figured caption type: " + captionPreference.toString());
            // Any other resolved preference leaves the sideloaded caption list unused.
            if (captionPreference == CaptionTypePreference.SideloadedOnly) {
                ActivityHelper.setupSelectedSubtitleTrack(pDrmContent, this.captionList);
            }

            // Setup video quality levels
            ActivityHelper.setupSelectedVideoQualityLevels(pDrmContent, pDrmContent.getSelectedVideoQualityLevels());

            // Store retrieved content info and distribute via the events listener
            DaandExoContentInfo daandCi = new DaandExoContentInfo(this.player.getDRMContent());
            MediaPlaybackInfo mediaPlaybackInfo = new MediaPlaybackInfo(0, daandCi);
            // Content information is published only when a listener is set, and setup continues
            // either way.
            if(this.player.mPlaybackEventListener != null) {
                this.player.mPlaybackEventListener.onPlaybackContentInformationAvailable(mediaPlaybackInfo);
            }

            // setup the bitrate switch listener
            pDrmContent.setDRMContentListener(new BitrateSwitchListener(this));

            // Enable download and play when the content is available offline
            if(this.player.isOfflineAvailable(pDrmContent)) {
                // Setup the DrmAgent.
                DRMAgentConfiguration agentConfiguration = this.player.mDRMAgent.getDRMAgentConfiguration();
                // For content that is available offline, the cached quality level, audio tracks
                // and subtitle tracks are passed to setupDownloadAndPlay. That call narrows the
                // enabled quality to the single cached level, and a
                // CachedDurationCapturingDownloadEventListener is attached.
                this.player.mDRMAgent.setDRMAgentConfiguration(agentConfiguration);
                // Enable download and play for the cached tracks.
                ActivityHelper.setupDownloadAndPlay(pDrmContent, this.player.new CachedDurationCapturingDownloadEventListener(), pDrmContent.getDRMCacheInfo().getCachedVideoQualityLevel(), pDrmContent.getDRMCacheInfo().getCachedAudioTracks(), pDrmContent.getDRMCacheInfo().getCachedSubtitleTracks());
            }

            // Store that initialization has been completed
            pDrmContent.getDRMContentSessionStore().put("INITIALIZED", Boolean.valueOf(true));
            // The flag is stored only after every step has succeeded, so an exception earlier
            // leaves it unset and the next run repeats the whole setup.
            return pDrmContent;
        } catch (Exception e) {
            // Exceptions are returned rather than thrown so that onPostExecute, on the main
            // thread, can release the player and report them.
            return e;
        }
    }
}
