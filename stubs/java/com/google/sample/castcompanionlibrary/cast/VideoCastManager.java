// Stand-in for the Cast Companion Library's VideoCastManager (no registry here serves the library): the
// process-wide cast manager for video. It keeps the consumers and mini controllers of the screens, the
// remote player's state and the active tracks. As no cast device is ever connected here (see
// BaseCastManager), the remote player stays idle, remote queries throw NoConnectionException and the
// mini controllers stay hidden.
package com.google.sample.castcompanionlibrary.cast;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.sample.castcompanionlibrary.cast.callbacks.IVideoCastConsumer;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.sample.castcompanionlibrary.utils.LogUtils;
import com.google.sample.castcompanionlibrary.widgets.MiniController;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class VideoCastManager extends BaseCastManager {
    private static final String TAG = LogUtils.makeLogTag(VideoCastManager.class);

    private static VideoCastManager sInstance;

    protected final Class<?> mTargetActivity;
    protected final String mDataNamespace;
    private final Set<MiniController> mMiniControllers = new CopyOnWriteArraySet<MiniController>();
    private int mPlaybackState = MediaStatus.PLAYER_STATE_IDLE;
    private MediaInfo mRemoteMediaInformation;
    private long mMediaPosition;
    private long[] mActiveTrackIds = new long[0];

    /** Makes the manager and makes it the one getInstance returns. */
    protected VideoCastManager(Context context, String applicationId, Class<?> targetActivity, String dataNamespace) {
        super(context, applicationId);
        mTargetActivity = targetActivity;
        mDataNamespace = dataNamespace;
        sInstance = this;
    }

    /** Makes the manager on the first call; later calls return the same one. */
    public static synchronized VideoCastManager initialize(Context context, String applicationId, Class<?> targetActivity, String dataNamespace) {
        if (sInstance == null) {
            Log.d(TAG, "New instance of VideoCastManager is created");
            new VideoCastManager(context, applicationId, targetActivity, dataNamespace);
        }
        sInstance.setContext(context);
        return sInstance;
    }

    /** The manager, or null before initialize. */
    public static VideoCastManager getInstance() {
        return sInstance;
    }

    public void addVideoCastConsumer(IVideoCastConsumer listener) {
        if (listener != null) {
            mConsumers.add(listener);
        }
    }

    public void removeVideoCastConsumer(IVideoCastConsumer listener) {
        if (listener != null) {
            mConsumers.remove(listener);
        }
    }

    /** Keeps the mini controller, shown only while a device is connected and has media. */
    public void addMiniController(MiniController miniController) {
        if (miniController != null) {
            mMiniControllers.add(miniController);
            miniController.setVisibility(isConnected() && mRemoteMediaInformation != null ? View.VISIBLE : View.GONE);
        }
    }

    public void removeMiniController(MiniController miniController) {
        if (miniController != null) {
            mMiniControllers.remove(miniController);
        }
    }

    /** One of the MediaStatus.PLAYER_STATE_ values. */
    public int getPlaybackStatus() {
        return mPlaybackState;
    }

    public MediaInfo getRemoteMediaInformation() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return mRemoteMediaInformation;
    }

    /** The remote player's position in milliseconds. */
    public long getCurrentMediaPosition() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return mMediaPosition;
    }

    /** Makes the tracks with these ids the active ones; with no device connected, nothing is sent. */
    public void setActiveTrackIds(long[] trackIds) {
        mActiveTrackIds = trackIds == null ? new long[0] : trackIds.clone();
        if (!isConnected()) {
            Log.w(TAG, "setActiveTrackIds: no cast device connected");
        }
    }

    @Override
    public void setDevice(CastDevice device) {
        super.setDevice(device);
        if (!isConnected()) {
            mPlaybackState = MediaStatus.PLAYER_STATE_IDLE;
            mRemoteMediaInformation = null;
            mMediaPosition = 0;
            for (MiniController miniController : mMiniControllers) {
                miniController.setVisibility(View.GONE);
            }
        }
    }

    private void checkConnectivity() throws NoConnectionException {
        if (!isConnected()) {
            throw new NoConnectionException("no cast device is connected");
        }
    }
}
