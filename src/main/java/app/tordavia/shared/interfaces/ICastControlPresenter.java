package app.tordavia.shared.interfaces;

/**
 * Callbacks for cast connection and playback state changes.
 */
public interface ICastControlPresenter {
    /**
     * We have connected to a cast device
     */
    void connectionSuccess();
    void dismissControls();

    void contentIsLoading();
    void contentIsPlaying();
    void contentIsPaused();
    void contentIsStopped();
    void playbackIsReady();
    void playbackFailed();
}
