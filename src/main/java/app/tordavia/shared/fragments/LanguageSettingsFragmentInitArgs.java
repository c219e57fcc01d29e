/*
 * Carries the helper, the option lists and the start positions that LanguageSettingsFragment reads
 * when it builds its menu.
 */
package app.tordavia.shared.fragments;

import com.cd.sdk.lib.interfaces.playback.ILanguagePersister;
import com.cd.sdk.lib.interfaces.playback.ILanguageSelectionHelper;

import java.util.List;

/**
 * 
 * Init Arguments for the LanguageSettingsFragment
 * 
 */
public class LanguageSettingsFragmentInitArgs {
	public ILanguageSelectionHelper LanguageSelectionHelper;
	public List<String> AudioOptions;
	public List<String> CCOptions;
	/**
	 * Index into AudioOptions of the current audio track.
	 */
	public int SelectedAudioPosition;
	/**
	 * Index into CCOptions, or null or negative when captions are off.
	 */
	public Integer SelectedCCPosition;
	/**
	 * Not set by the constructor, so it stays null unless assigned directly.
	 */
	public ILanguagePersister CaptionLanguagePersister;
	public ILanguagePersister AudioLanguagePersister;
	
	public LanguageSettingsFragmentInitArgs(ILanguageSelectionHelper languageSelectionHelper, 
			List<String> audioOptions, 
			int selectedAudioPosition, 
			List<String> ccOptions, 
			Integer selectedCCPosition){
		this.LanguageSelectionHelper = languageSelectionHelper;
		this.AudioOptions = audioOptions;
		this.CCOptions = ccOptions;
		this.SelectedAudioPosition = selectedAudioPosition;
		this.SelectedCCPosition = selectedCCPosition;
	}
}
