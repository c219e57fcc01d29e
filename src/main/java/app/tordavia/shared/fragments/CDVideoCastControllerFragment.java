/*
 * Cast controller fragment that extends the companion library's controller. It remembers the
 * chosen audio language, decides whether the captions button shows, and reports errors by toast.
 * Track picks arrive in onTracksSelected, which forwards the ids to the shared cast manager and
 * saves a language in private preferences. updateClosedCaptionState reads the remote media's
 * tracks to set the button state. Each error method shows a long toast and then closes the
 * controller activity, so the screen is gone after any reported error.
 */
package app.tordavia.shared.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import app.tordavia.shared.R;
import app.tordavia.shared.interfaces.IView;

import cd.sdk.interfaces.IApplicationSettings;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.sample.castcompanionlibrary.cast.player.VideoCastController;
import com.google.sample.castcompanionlibrary.cast.player.VideoCastControllerFragment;

import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;

public class CDVideoCastControllerFragment extends VideoCastControllerFragment implements IView {
    private boolean mLaunchedFromNotif;
    /*
     * Sets the selected tracks as active and stores the language of the last selected
     * audio track as the preferred language.
     */
    @Override
    public void onTracksSelected(List<MediaTrack> tracks) {

        // Ends as the language of the last audio track in the list, and a later audio track with
        // no language resets it to null. Example: text id 1, audio id 2 "en", and audio id 3
        // without a language give ids {1, 2, 3} and no stored language.
        String AudioTrackLanguage = null;
        long[] tracksArray;
        if (tracks.size() == 0) {
            tracksArray = new long[]{};
        } else {
            tracksArray = new long[tracks.size()];
            for (int i = 0; i < tracks.size(); i++) {
                tracksArray[i] = tracks.get(i).getId();
                if (tracks.get(i).getType() == MediaTrack.TYPE_AUDIO) {
                    if (tracks.get(i).getLanguage() != null) {
                        AudioTrackLanguage = tracks.get(i).getLanguage();
                    } else {
                        AudioTrackLanguage = null;
                    }
                }
            }
        }
        // An empty selection sends an empty array rather than null.
        mCastManager.setActiveTrackIds(tracksArray);
        // commit writes synchronously, and a null language leaves the previously stored preference
        // unchanged.
        if (AudioTrackLanguage != null)
            getActivity().getSharedPreferences("chromecast_shared_preferences", Context.MODE_PRIVATE).edit().putString("chromecast_preferred_language", AudioTrackLanguage).commit();
    }

    /*
     * Shows the appropriate icon for CC.
     */
    @Override
    protected void updateClosedCaptionState() {
        // Starts hidden, and only the branch below can enable it.
        int status = VideoCastController.CC_HIDDEN;

        MediaInfo mediaInfo = null;
        // A failure reading the remote media is logged and leaves mediaInfo null, which keeps the
        // icon hidden.
        try {
            mediaInfo = mCastManager.getRemoteMediaInformation();
        } catch (Exception e) {
            CDLog.getLogger().log(Level.SEVERE, "Error loading mediaInfo will hide the CC icon.", e);
        }
        if (mCastManager.isFeatureEnabled(16)
                && mediaInfo != null) {
            List<MediaTrack> tracks = mediaInfo.getMediaTracks();
            int ccTrackCounter = 0;
            int audioTrackCounter = 0;
            if (tracks != null) {
                for (MediaTrack track : tracks) {
                    if (track.getType() == MediaTrack.TYPE_TEXT) {
                        ccTrackCounter++;
                    } else if (track.getType() == MediaTrack.TYPE_AUDIO) {
                        audioTrackCounter++;
                    }
                }

            }

            if (tracks != null && !tracks.isEmpty())
            {
                // The button shows when there is at least one text track or at least two audio
                // tracks, so there is something to switch to. One audio track alone keeps it
                // hidden, while two audio tracks enable it.
                if (ccTrackCounter >= 1 || audioTrackCounter >=2)
                status = VideoCastController.CC_ENABLED;
            }

        }
        mCastController.updateClosedCaption(status);
    }

    /**
     * Wraps the caller's bundle under "extras" instead of using it as the arguments directly.
     */
    public static VideoCastControllerFragment newInstance(Bundle bundle) {
        VideoCastControllerFragment f = new CDVideoCastControllerFragment();
        Bundle b = new Bundle();
        b.putBundle("extras", bundle);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        // Defaults to false when the launching intent lacks the extra.
        mLaunchedFromNotif = activity.getIntent().getBooleanExtra("launchedFromNotif", false);
        super.onAttach(activity);
    }


    @Override
    public void onResume() {
        super.onResume();

        // reset the fresh flag here
        mIsFresh = false;

        if (mLaunchedFromNotif) {
            if (mIsFresh && (mCastManager.getPlaybackStatus() != MediaStatus.PLAYER_STATE_PLAYING || mCastManager.getPlaybackStatus() !=MediaStatus.PLAYER_STATE_PAUSED)) {
                mIsFresh = false;
            }
        }
    }

    @Override
    public void updatePlayerStatus() {
        super.updatePlayerStatus();
        // Runs after the superclass has updated the controls, and clears the second text line once
        // the receiver reports idle.
        if (mCastManager.getPlaybackStatus() == MediaStatus.PLAYER_STATE_IDLE) {
            mCastController.setLine2(null);
        }
    }


    //region IView methods
    @Override
    public IApplicationSettings getApplicationSettings() {
        return null;
    }

    @Override
    public void showProcessing(boolean isProcessing) {

    }

    @Override
    public void showUnknownError() {
        // The network error below shows this same retry message.
        Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.error_unexpected_retry), Toast.LENGTH_LONG);
        toast.show();
        mCastController.closeActivity();
    }

    @Override
    public void showNetworkConnectionError() {
        Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.error_unexpected_retry), Toast.LENGTH_LONG);
        toast.show();
        mCastController.closeActivity();
    }

    @Override
    public Context getContext() {
        // Uses the activity, so this must only be called while the fragment is attached, because
        // getActivity returns null otherwise.
        return getActivity().getApplicationContext();
    }

    @Override
    public void showMaintenanceError() {
        Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.retryMaintenanceMessage),  Toast.LENGTH_LONG);
        toast.show();
        mCastController.closeActivity();
    }

    @Override
    public void showTechnicalDifficultiesError() {
        Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.technicalDifficultiesMessage),  Toast.LENGTH_LONG);
        toast.show();
        mCastController.closeActivity();
    }
    //endregion IView
}
