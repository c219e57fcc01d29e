// Stand-in for the Cast Companion Library's VideoCastControllerFragment (no registry here serves the
// library): the headless part of the cast controller screen. It follows the cast manager's remote player
// and tells the hosting IVideoCastController what to show; without a connected cast device there is
// nothing to control, so it closes the screen.
package com.google.sample.castcompanionlibrary.cast.player;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.IVideoCastConsumer;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;

import java.util.List;

public class VideoCastControllerFragment extends Fragment {
    protected VideoCastManager mCastManager;
    protected IVideoCastController mCastController;
    /** True until the screen has been resumed once. */
    protected boolean mIsFresh = true;

    private final IVideoCastConsumer mConsumer = new VideoCastConsumerImpl() {
        @Override
        public void onRemoteMediaPlayerStatusUpdated() {
            updatePlayerStatus();
        }

        @Override
        public void onRemoteMediaPlayerMetadataUpdated() {
            updateClosedCaptionState();
        }

        @Override
        public void onDisconnected() {
            mCastController.closeActivity();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCastController = (IVideoCastController) activity;
        mCastManager = VideoCastManager.getInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
        mCastManager.addVideoCastConsumer(mConsumer);
        updateClosedCaptionState();
        updatePlayerStatus();
    }

    @Override
    public void onPause() {
        mCastManager.removeVideoCastConsumer(mConsumer);
        super.onPause();
    }

    /** Makes the given tracks the active ones on the remote player. */
    public void onTracksSelected(List<MediaTrack> tracks) {
        long[] ids = new long[tracks.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = tracks.get(i).getId();
        }
        mCastManager.setActiveTrackIds(ids);
    }

    /** Shows the caption button when the remote media has tracks and the captions feature (16) is on. */
    protected void updateClosedCaptionState() {
        int status = VideoCastController.CC_HIDDEN;
        if (mCastManager.isFeatureEnabled(16) && mCastManager.isConnected()) {
            try {
                MediaInfo info = mCastManager.getRemoteMediaInformation();
                if (info != null && info.getMediaTracks() != null && !info.getMediaTracks().isEmpty()) {
                    status = VideoCastController.CC_ENABLED;
                }
            } catch (Exception e) {
                status = VideoCastController.CC_HIDDEN;
            }
        }
        mCastController.updateClosedCaption(status);
    }

    /** Follows the remote player's state; with no device connected the screen is closed. */
    public void updatePlayerStatus() {
        if (!mCastManager.isConnected() && mCastManager.getPlaybackStatus() == MediaStatus.PLAYER_STATE_IDLE) {
            mCastController.closeActivity();
        }
    }

    /** Arguments for a new fragment: the hosting screen's extras under "extras". */
    static Bundle arguments(Bundle extras) {
        Bundle args = new Bundle();
        args.putBundle("extras", extras);
        return args;
    }
}
