/*
 * The overlay view for playback, which is toggled on or off, told about content verification,
 * opening, initialization, start, errors, caption downloads and buffering, and reports its
 * fragment tag.
 */
package app.tordavia.shared.interfaces;

import app.tordavia.shared.player.delegates.MediaInitializationDelegate;

/**
 * Extends IView, so an overlay also handles the processing indicator and the generic error
 * screens.
 */
public interface IPlayerOverlay extends IView {
    void toggleOverlay(boolean show);

    String getFragmentTag();

    void onContentVerificationStarted();

    void onOpenContent();

    void onInitializePlayback();

    void onPlaybackStart(final boolean withDrmAnimation, final boolean seekedToLastPosition);

    void onPlaybackError();

    void onContentVerificationSuccessful(final Enum<MediaInitializationDelegate.MediaInitializationSteps> stepName, final Enum<MediaInitializationDelegate.MediaInitializationStates> stateName);

    void onContentVerificationError(final Enum<MediaInitializationDelegate.MediaInitializationSteps> stepName, final Enum<MediaInitializationDelegate.MediaInitializationStates> stateName, final Exception[] errors);

    void onStreamingCaptionFileDownloadStarted();

    void onStreamingCaptionFileDownloadFinished(final boolean isSuccessful);

    void onBuffering(final int percentComplete);

    void onBufferingBegin();

    void onBufferingEnd();
}
