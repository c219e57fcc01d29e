/*
 * Keeps the audio and closed-caption language choices for a video player screen and pushes them
 * into the player. setContentInfo wraps the content info in a translator. loadAudioCCTracks then
 * sets the availability flags and picks starting indexes, either from the two stored preferences
 * or from the content defaults. updateUI posts work to the view's UI thread that toggles the
 * language icon and, once initialized, commits both indexes to the player. User picks come in
 * through updateLanguageSelection, which records the index, sends a tracking event, stores the
 * language name and reruns updateUI.
 */
package app.tordavia.shared.presenters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.tordavia.shared.activities.DaandExoPlayerActivity;
import app.tordavia.shared.broadcast.models.BaseBroadcastEnums;
import app.tordavia.shared.broadcast.tracking.TrackingUtil;
import app.tordavia.shared.interfaces.IView;
import app.tordavia.shared.player.models.ContentInfoUIManifestTranslator;

import com.cd.sdk.lib.daandexoplayer.DaandExoContentInfo;
import com.cd.sdk.lib.interfaces.playback.ILanguagePersister;
import com.cd.sdk.lib.interfaces.playback.ILanguageSelectionHelper;
import com.cd.sdk.lib.interfaces.playback.IMediaPlayer;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.requests.PlayMediaRequest;

import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.utilities.SharedPreferencesLanguagePersister;

/**
 * Presenter for TordaViaExoPlayer.
 * Holds the generic audio/CC language information for the player.
 */
public class DaandExoPlayerPresenter extends BaseTrackingPresenter<IView> implements ILanguageSelectionHelper{
	private static final String LOG_TAG = DaandExoPlayerPresenter.class.getSimpleName();
	/******************************************************************************
	 * Variable Declaration
	 ******************************************************************************/
	private boolean mMultiAudioAvailable = false;
	/**
	 * Both availability flags start false and are set only by loadAudioCCTracks; nothing in this
	 * class clears them.
	 */
	private boolean mCaptionsAvailable = false;
	/**
	 * Guards loadAudioCCTracks so the track lists and stored preferences are read at most once per
	 * presenter.
	 */
	private boolean mAudioCCLoaded = false;
	/**
	 * Null until setContentInfo runs; while it is null, the list getters return null and the
	 * containsXTracks methods return false.
	 */
	private ContentInfoUIManifestTranslator mContentInfoTranslator = null;

	// Language persisters.
	private ILanguagePersister AudioLanguagePersister;
	/**
	 * Audio and captions use separate persisters, created with "Audio" and "CC", so the two
	 * choices are stored independently.
	 */
	private ILanguagePersister CCLanguagePersister;

	/**
	 * Holds an index into the UI audio list, not the manifest; it is converted through the
	 * translator only when committed to the player.
	 */
	private Integer 		   mAudioLanguage; //Current audio language index selected
	/**
	 * Holds an index into the caption list and is passed to the player unconverted;
	 * updateLanguageSelection treats -1 as no caption language.
	 */
	private Integer			   mCCLanguage; 
	private PlayMediaRequest mPlayMediaRequest;
	/**
	 * Set only after setContentInfo has posted its first updateUI, so that posted run commits
	 * selections only if it executes after this flag is set.
	 */
	private boolean mIsInitialized = false;

	/******************************************************************************
	 * Constructor - user-defined
	 ******************************************************************************/

	public DaandExoPlayerPresenter(DaandExoPlayerActivity view, PlayMediaRequest playRequest) {
		super(view);
		this.mPlayMediaRequest = playRequest;
		// The persisters are created after super(view) because getContext reads the view held by
		// the base class.
		this.AudioLanguagePersister = new SharedPreferencesLanguagePersister(getContext(), "Audio");
		this.CCLanguagePersister = new SharedPreferencesLanguagePersister(getContext(), "CC");
	}

	/******************************************************************************
	 * ILanguageSelectionHelper implementation
	 ******************************************************************************/
	@Override
	public boolean getMultiAudioAvailable() { return mMultiAudioAvailable; }
	@Override
	public boolean getCaptionsAvailable() { return mCaptionsAvailable; }
	/**
	 * While no audio index is loaded this reports 0, whereas getCCSelection reports null in the
	 * same case.
	 */
	@Override
	public int getAudioSelection() {	return (mAudioLanguage == null) ? 0 : mAudioLanguage;	}
	@Override
	public Integer getCCSelection() { 	return mCCLanguage; }

	/**
	 * An alternative getAudioSelection
	 * @return The audio selection's index in the manifest
	 */
	public Integer getAudioSelectionInManifest() {
		// Maps the UI audio index to its manifest position, so setContentInfo must have run first.
		return mContentInfoTranslator.translateUISelectionToManifestIndex(getAudioSelection());
	}

	@Override
	public Context getContext() {
		return _view.getContext();
	}

	@Override
	public List<String> getAllAudioLanguages() {
		return (mContentInfoTranslator == null) ? null : mContentInfoTranslator.translateManifestToUIList();
	}

	@Override
	public List<String> getAllCCLanguages() {
		return (mContentInfoTranslator == null) ? null : mContentInfoTranslator.getAllCCLanguages();
	}

	@Override
	public boolean containsCCTracks() {
		// This is the same test loadAudioCCTracks uses to set mCaptionsAvailable: at least one
		// caption language.
		return (mContentInfoTranslator == null) ? false : (mContentInfoTranslator.getAllCCLanguages().isEmpty() == false);
	}

	@Override
	public boolean containsAudioTracks() {
		// One audio track is enough to make this true, whereas mMultiAudioAvailable needs more
		// than one.
		return (mContentInfoTranslator == null) ? false : (mContentInfoTranslator.translateManifestToUIList().isEmpty() == false);
	}

	/******************************************************************************
	 * Updates/Loads
	 ******************************************************************************/
	public void loadAudioCCTracks() {
		if(mContentInfoTranslator != null && mAudioCCLoaded == false){
			mAudioCCLoaded = true;
			// The language icon only matters when there is a choice: more than one audio track, or
			// at least one caption track.
			if (mContentInfoTranslator.translateManifestToUIList().size() > 1)
				mMultiAudioAvailable = true;
			if (mContentInfoTranslator.getAllCCLanguages().size()  > 0)
				mCaptionsAvailable = true;

			// If the stored audio preference matches an entry in the UI list, its position becomes
			// the index. For example, a stored "French" in ["English","French"] gives 1; with no
			// match, the content's selected audio track is used.
			String translateAudio = AudioLanguagePersister.getMatchingSelection(mContentInfoTranslator.translateManifestToUIList(), true);
			mAudioLanguage = (translateAudio == null) ? mContentInfoTranslator.getSelectedAudioTrack() :
					mContentInfoTranslator.translateManifestToUIList().indexOf(translateAudio);

			// Captions follow the same pattern, but the stored match is used only when the caption
			// list is non-null and non-empty; otherwise the content's selected caption track is
			// taken.
			String translateCC = CCLanguagePersister.getMatchingSelection(mContentInfoTranslator.getAllCCLanguages(), false);
			List<String> list = mContentInfoTranslator.getAllCCLanguages();

			if(list != null && list.size() > 0 && translateCC != null) {
				mCCLanguage = mContentInfoTranslator.getAllCCLanguages().indexOf(translateCC);
			} else{
				mCCLanguage = mContentInfoTranslator.getSelectedCCTrack();
			}
		}
	}
	public void updateUI()
	{
		//run on ui thread
		((IExoPlayer)_view).executeOnUiThread(new Runnable() {
			@Override
			public void run() {
				((IExoPlayer)(_view)).setLanguageIconVisibility(mMultiAudioAvailable || mCaptionsAvailable);

				// Before initialization only the icon is updated, so nothing is pushed to the
				// player before track data has been loaded.
				if(mIsInitialized) {
					updateVideoContent();
				}
			}});
	}
	public void updateVideoContent(){
		// If no player exists yet, this logs and returns; the stored indexes remain and a later
		// updateUI can commit them.
		if(((DaandExoPlayerActivity)_view).getPlayer() == null)
		{
			CDLog.getLogger().log(Level.SEVERE, "Trying to update player, but it is not yet instantiated");
			return;
		}

		// Audio is translated to a manifest index inside setAudioSelection, while the caption
		// index goes through as stored.
		setAudioSelection(mAudioLanguage);
		setCCSelection(mCCLanguage);
	}

	/******************************************************************************
	 * Commit language selections to video player
	 ******************************************************************************/
	public void setAudioSelection(Integer selectedPos) {
		((DaandExoPlayerActivity)_view).getPlayer().setAudioSelection(mContentInfoTranslator.translateUISelectionToManifestIndex(selectedPos));
	}
	public void setCCSelection(Integer selectedPos) {
		((DaandExoPlayerActivity)_view).getPlayer().setCCSelection(selectedPos);
	}

	@Override
	public void updateLanguageSelection(Enums.LanguageAudioCCEnum selectionType, Integer position) {
		// Both cases record the index, send a tracking click carrying the language name, and save
		// that name so a later load can restore it.
		switch(selectionType) {
			case AUDIO:
				mAudioLanguage = position;
				// The position is a UI-list index, so the name is read from the same list
				// loadAudioCCTracks matched against.
				String lang = mContentInfoTranslator.translateManifestToUIList().get(position);

				TrackingUtil.trackPlayerClickAction(_view.getContext(), BaseBroadcastEnums.EnumTrackingViewCategory.PLAYER_AUDIOCHANGE,
						mPlayMediaRequest.productName, null, lang);
				AudioLanguagePersister.onLanguageChanged(lang);
				break;
			case CLOSED_CAPTIONS:
				String selection;
				mCCLanguage = position;

				// With -1 there is no caption language, so null is both tracked and handed to the
				// persister.
				if(position == -1) {
					selection = null;
				} else {
					selection = mContentInfoTranslator.getAllCCLanguages().get(position);
				}

				TrackingUtil.trackPlayerClickAction(_view.getContext(), BaseBroadcastEnums.EnumTrackingViewCategory.PLAYER_CAPTIONCHANGE,
						mPlayMediaRequest.productName, null, selection);

				CCLanguagePersister.onLanguageChanged(selection);
				break;
		}

		// Reapplies both selections on the UI thread; the player is only touched once
		// mIsInitialized is true.
		updateUI();
    };

	/**
	 * Sets the content info for the player
	 * @param mContentInfo
	 */
	public void setContentInfo(DaandExoContentInfo mContentInfo) {
		this.mContentInfoTranslator = new ContentInfoUIManifestTranslator(mContentInfo);
		// The flags and indexes are loaded before updateUI so the icon reflects this content, and
		// mIsInitialized is set only after that call.
		loadAudioCCTracks();
		updateUI();
		mIsInitialized = true;
	}

	/******************************************************************************
	 * Tracking for generic page
	 ******************************************************************************/
	@Override
	public BaseBroadcastEnums.EnumTrackingAction getActionEnum() { return null; }
	@Override
	public BaseBroadcastEnums.EnumTrackingViewCategory getViewCategoryEnum() { return BaseBroadcastEnums.EnumTrackingViewCategory.VIDEOPLAYER; }
	@Override
	public Bundle getTrackingArgs() { return this.mTrackingArgs; }

	/******************************************************************************
	 * Unused life cycles
	 ******************************************************************************/
	@Override
	public void onCreate(Bundle savedInstance) { }
	@Override
	public void onSaveInstanceState(Bundle saveInstance) { }
	@Override
	public void onPause() { }
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { }
	@Override
	public void onDestroy() { }

	public void sendTrackInfo(PlayMediaRequest playRequest) {
		CDLog.getLogger().log(Level.FINE,"Sending tracking information on playback start");
		BaseBroadcastEnums.EnumTrackingAction action;

		// Each call replaces mTrackingArgs with a fresh bundle, which getTrackingArgs then
		// returns.
		mTrackingArgs = new Bundle();
		mTrackingArgs.putString("videoContentName", playRequest.productName);
		mTrackingArgs.putString("videoContentURL", playRequest.contentUrl);

		// Anything that is neither streaming playback nor a streaming preview is reported as a
		// downloaded play.
		if(playRequest.isStreamingPlayback() == false && playRequest.isStreamingPreview() == false) {
			action = BaseBroadcastEnums.EnumTrackingAction.PLAY_DOWNLOADED;
		} else{
			action = BaseBroadcastEnums.EnumTrackingAction.PLAY_STREAM;
		}

		TrackingUtil.trackEvent(_view.getContext(),
				action,
				BaseBroadcastEnums.EnumTrackingViewCategory.VIDEOPLAYER, mTrackingArgs);
	}
	/******************************************************************************
	 * Interface
	 ******************************************************************************/
	public interface IExoPlayer extends IView {
		/**
		 * These are the callbacks the presenter needs from the player screen; updateUI casts the
		 * view to this type.
		 */
		void setLanguageIconVisibility(boolean enabled);
		void showLanguageSettingsScreen();
		IMediaPlayer getPlayer();
		void executeOnUiThread(Runnable run);
	}
}
