/*
 * Player overlay for ordinary playback that reacts to player and caption-download callbacks by
 * showing or hiding a single MediaPlayerStatusFragment with a loading or error message.
 * Verification start, caption download start and both error callbacks go through
 * setupMediaPlayerStatusFragment, which reuses the status fragment found by its tag or creates it.
 * Playback start, buffering begin and caption download end go through
 * hideMediaPlayerStatusFragment. The presenter is created in onActivityCreated and does not exist
 * before then. Callbacks this screen does not need are left empty.
 */
package app.tordavia.shared.fragments;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.tordavia.shared.R;
import app.tordavia.shared.interfaces.IPlayerOverlay;
import app.tordavia.shared.player.delegates.MediaInitializationDelegate;
import app.tordavia.shared.presenters.RegularPlaybackOverlayPresenter;

import java.util.logging.Level;

import sdk.tordavia.common.CDLog;

public class RegularPlaybackOverlayFragment extends BaseFragment implements IPlayerOverlay, RegularPlaybackOverlayPresenter.IRegularPlaybackOverlay {
    //region Class Variables
    private final static String LOG_TAG = CDLog.makeLogTag(RegularPlaybackOverlayFragment.class);
    /**
     * Null until onActivityCreated builds it with this fragment as its view.
     */
    private RegularPlaybackOverlayPresenter mPresenter;
    //endregion

    //region Constructor: no arg constructor
    public RegularPlaybackOverlayFragment() {
        // Required empty public constructor
    }
    //endregion

    //region Lifecycle
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return setupRegularPlaybackOVerlay(inflater, container);
    }

    private View setupRegularPlaybackOVerlay(LayoutInflater inflater, ViewGroup container) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_regular_playback_overlay, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created only once the activity exists, then given the saved state so it can restore
        // itself.
        mPresenter = new RegularPlaybackOverlayPresenter(this);
        mPresenter.onActivityCreated(savedInstanceState);
    }
    //endregion

    //region IPlayerOverlay
    @Override
    public void toggleOverlay(boolean forceHide) {
        //Not used.
    }

    @Override
    public void onContentVerificationStarted() {
        // Shows the loading text while the content is being verified.
        setupMediaPlayerStatusFragment(getActivity(), R.id.regular_playback_media_status_overlay, R.string.loading);
    }

    @Override
    public void onContentVerificationSuccessful(Enum<MediaInitializationDelegate.MediaInitializationSteps> completedStep,
                                                Enum<MediaInitializationDelegate.MediaInitializationStates> nextStep) {
        //Not used.
    }

    @Override
    public void onContentVerificationError(Enum<MediaInitializationDelegate.MediaInitializationSteps> step,
                                           Enum<MediaInitializationDelegate.MediaInitializationStates> status,
                                           Exception[] exceptions) {
        // Every verification failure shows the same generic error text. The step, status and
        // exceptions are not inspected.
        setupMediaPlayerStatusFragment(getActivity(), R.id.regular_playback_media_status_overlay,
                R.string.dialog_error_unexpected);
    }

    @Override
    public void onInitializePlayback() {
        //Not Used.
    }

    @Override
    public void onOpenContent() {
        //Not Used.
    }

    @Override
    public void onPlaybackStart(boolean requiresLicenseRequest, boolean isOnline) {
        // Playback has started, so any loading or error message is hidden.
        hideMediaPlayerStatusFragment();
    }

    @Override
    public void onPlaybackError() {
        setupMediaPlayerStatusFragment(getActivity(), R.id.regular_playback_media_status_overlay,
                R.string.dialog_error_unexpected);
    }

    @Override
    public void onBuffering(int percentage) {
        //Not Used.
    }

    @Override
    public void onBufferingBegin() {
        hideMediaPlayerStatusFragment();
    }

    @Override
    public void onBufferingEnd() {
        //Not Used.
    }
    //endregion

    //region MediaPlayerStatusFragment Setup
    /**
     * Sets the appropriate dialog based on the current state of the player
     *
     * @param parentActivity Activity You need to reference for use fragment manager
     * @param containerId    Int representing the id of the container of the media player status overlay
     * @param stringId       The String id used to determine the text in the overlay
     */
    private void setupMediaPlayerStatusFragment(Activity parentActivity, int containerId, int stringId) {
        CDLog.getLogger().log(Level.FINE, "Updating media status");

        // The status fragment is looked up by the same tag it is added under below, so repeated
        // calls reuse one instance.
        MediaPlayerStatusFragment mediaPlayerStatusFragment = (MediaPlayerStatusFragment) getRequestedFragment(CDLog.makeLogTag(MediaPlayerStatusFragment.class));
        FragmentManager fragmentManager = parentActivity.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // An existing fragment only gets new text and is shown wherever it already is. containerId
        // matters only when the fragment is first created.
        if (mediaPlayerStatusFragment != null) {
            mediaPlayerStatusFragment.setMediaPlayerStatus(stringId);
            fragmentTransaction.show(mediaPlayerStatusFragment);
        } else {
            mediaPlayerStatusFragment = new MediaPlayerStatusFragment();

            Bundle arguments = new Bundle();
            // A new fragment receives its first message as an argument rather than through
            // setMediaPlayerStatus.
            arguments.putInt("app.tordavia.shared.player.MEDIA_PLAYER_STATUS_FRAGMENT_MESSAGE_KEY", stringId);
            mediaPlayerStatusFragment.setArguments(arguments);

            // replace removes whatever the container held before adding the status fragment under
            // its tag.
            fragmentTransaction.replace(containerId, mediaPlayerStatusFragment, CDLog.makeLogTag(MediaPlayerStatusFragment.class));
        }

        fragmentTransaction.commit();
    }
    //endregion

    //region Fragment Operations: getRequestedFragment, hideMediaPlayerStatusFragment, hideSpecificOverlay
    /**
     * Allows for a requested fragment to be retrieved.
     *
     * @param fragmentTag String representing the tag of the requested fragment.
     * @return Fragment with the requested tag, null if it isn't found
     */
    private BaseFragment getRequestedFragment(String fragmentTag) {
        // Any exception, such as a detached fragment with no activity or a fragment of another
        // type under this tag, is logged and turned into null. Callers treat that null as not
        // found.
        BaseFragment requestedFragment;
        try {
            requestedFragment = (BaseFragment) getActivity().getFragmentManager().findFragmentByTag(fragmentTag);
        } catch (Exception ex) {
            CDLog.getLogger().log(Level.SEVERE, "Getting requested fragment failed: ", ex);
            requestedFragment = null;
        }

        return requestedFragment;
    }

    private void hideMediaPlayerStatusFragment() {
        MediaPlayerStatusFragment mediaPlayerStatusFragment = (MediaPlayerStatusFragment) getRequestedFragment(CDLog.makeLogTag(MediaPlayerStatusFragment.class));
        hideSpecificOverlay(getActivity(), mediaPlayerStatusFragment);
    }

    private void hideSpecificOverlay(Activity parentActivity, MediaPlayerStatusFragment statusDialog) {
        // Acts only on a status fragment that was found and is visible, so nothing is committed
        // otherwise.
        if (statusDialog != null && statusDialog.isVisible()) {
            FragmentManager fragmentManager = parentActivity.getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // Hiding rather than removing keeps the fragment under its tag, so the next setup call
            // reuses it.
            fragmentTransaction.hide(statusDialog);
            fragmentTransaction.commit();
        }
    }
    //endregion

    //region IRegularPlaybackOverlay Implementation
    @Override
    public String getFragmentTag() {
        return LOG_TAG;
    }

    @Override
    public void onStreamingCaptionFileDownloadStarted() {
        // Caption download names a different container than the playback callbacks. That container
        // is used only if no status fragment exists yet.
        setupMediaPlayerStatusFragment(getActivity(), R.id.video_error_overlay, R.string.loading);
    }

    @Override
    public void onStreamingCaptionFileDownloadFinished(boolean success) {
        // Success and failure are only logged, and the status overlay is hidden either way.
        CDLog.getLogger().log(Level.FINE, "Streaming caption file download finished with: " + (success ? "success" : "failure"));

        hideMediaPlayerStatusFragment();
    }
    //endregion
}
