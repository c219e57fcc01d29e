package com.cd.sdk.lib.playback.presenters;

import com.cd.sdk.lib.interfaces.playback.IPlayerView;
import com.cd.sdk.lib.models.responses.DRMDownloadResponseBase;

import sdk.tordavia.common.delegates.DRMDownloadClientDelegate;

/**
 * A DRM download delegate that belongs to a player view (may be null).
 */
public abstract class PresenterDRMDownloadClientDelegate<T extends DRMDownloadResponseBase> extends DRMDownloadClientDelegate<T> {
    protected final IPlayerView view;

    public PresenterDRMDownloadClientDelegate(IPlayerView view) {
        this.view = view;
    }
}
