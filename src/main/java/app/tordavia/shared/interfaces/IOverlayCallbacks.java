/*
 * Callbacks from a player overlay to its host, covering resizing the video area, failures and
 * verification errors, closing, starting VOD or live streams, setting content and reporting
 * whether playback is streaming or live.
 */
package app.tordavia.shared.interfaces;

import app.tordavia.shared.player.delegates.MediaInitializationDelegate;
import app.tordavia.shared.player.models.Content;
import app.tordavia.shared.player.models.LiveLinearContent;
import app.tordavia.shared.player.models.VODContent;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.webservice.util.WebServiceException;

public interface IOverlayCallbacks {

    /**
     * Because it is declared in an interface, this tag is a static constant shared by every
     * implementer, built by CDLog from the interface class.
     */
    String LOG_TAG = CDLog.makeLogTag(IOverlayCallbacks.class);

    void onVideoContainerResize(final float screenWidth, final int widthPx, final int heightPx);

    void onFail(final WebServiceException e);

    void onCloseClicked();

    void onStartVODStream(final VODContent content);

    boolean isStreamingPlayback();

    void onStartLiveLinearStream(final LiveLinearContent content);

    void setContent(final Content content);

    boolean isLive();

    boolean onUnentitledContent(final Content content);

    void onContentVerificationError(final Enum<MediaInitializationDelegate.MediaInitializationSteps> stepName, final Enum<MediaInitializationDelegate.MediaInitializationStates> stateName, final Exception[] errors);

    void onOverlayInitialized(final LiveLinearContent content);

    void onChannelDrawerStateChanged(boolean open);

    /**
     * Two overloads let the host handle a switch to live linear content and a switch to VOD
     * content separately, each returning a boolean.
     */
    boolean onChangeStream(LiveLinearContent content);

    boolean onChangeStream(VODContent content);
}
