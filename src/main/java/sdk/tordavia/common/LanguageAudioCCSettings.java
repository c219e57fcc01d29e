package sdk.tordavia.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class LanguageAudioCCSettings extends AbstractSettings {

	private static final String className = LanguageAudioCCSettings.class.getSimpleName();
	
	private static final String userAudioLanguageKey  = className + "_" + "user_audio_language";
	private static final String userCcLanguageKey  = className + "_" + "user_cc_language";
	
	private static final String customAudioLanguageKey  = className + "_" + "custom_audio_language";
	private static final String customCcLanguageKey  = className + "_" + "custom_cc_language";

	private Integer audioLanguageId;
	private Integer ccLanguageId;
	
	private String customAudioLanguage;
	private String customCcLanguage;
	
	public LanguageAudioCCSettings(Context appContext, String prefName) {
		super(appContext, prefName);

		this.mContext.getAssets();
		
		if (audioLanguageId == null) {
			audioLanguageId = loadSharedInteger(userAudioLanguageKey, 0);
			
			if (audioLanguageId != 0) {
				if (audioLanguageId == -1) {
					customAudioLanguage = loadStoredSetting(customAudioLanguageKey, "");
				}
			}
			else {
				String locale = Locale.getDefault().getISO3Language();
				audioLanguageId = findLanguageId(locale);
				if (audioLanguageId != -1) {
					saveSetting(userAudioLanguageKey, audioLanguageId);
				} else {
					customAudioLanguage = locale;
					saveSetting(customAudioLanguageKey, customAudioLanguage);
				}
			}
		}

		if (ccLanguageId == null) {
			ccLanguageId = loadSharedInteger(userCcLanguageKey, 0);
			
			if (ccLanguageId != 0) {
				if (ccLanguageId == -1) {
					customCcLanguage = loadStoredSetting(customCcLanguageKey, "");
				}
			}
			else {
				String locale = Locale.getDefault().getISO3Language();
				ccLanguageId = findLanguageId(locale);
				if (ccLanguageId != -1) {
					saveSetting(userCcLanguageKey, ccLanguageId);
				} else {
					customCcLanguage = locale;
					saveSetting(customCcLanguageKey, customCcLanguage);
				}
			}
		}
	}

	public void updateUserAudioLanguageIDFromSelection(String language) {
		Integer bestMatchID = LanguageAudioCCSettings.findLanguageId(language);
		audioLanguageId = bestMatchID;

		// if the bestMatchID came back as "Unknown", then save the user's custom audio language, too
		saveSetting(userAudioLanguageKey, audioLanguageId);
		if (bestMatchID == -1){
			customAudioLanguage = language;
			saveSetting(customAudioLanguageKey, customAudioLanguage);
		} 
	}

	public void updateUserCCLanguageIDFromSelection(String language) {
		Integer bestMatchID = LanguageAudioCCSettings.findLanguageId(language);
		ccLanguageId = bestMatchID;

		// if the bestMatchID came back as "Unknown", then save the user's custom CC language, too
		saveSetting(userCcLanguageKey, ccLanguageId);
		if (bestMatchID == -1){
			customCcLanguage = language;
			saveSetting(customCcLanguageKey, customCcLanguage);
		} 
	}

	// Returns the id of the known language whose codes contain the given code, or -1 if none does.
	private static Integer findLanguageId(String language){
		Integer languageId = -1;
		HashMap<Integer, List<String>> languageCodes = null;
		if (languageCodes != null && !languageCodes.isEmpty()){
			Set<Integer> languageIds = languageCodes.keySet();
			for(Integer langID : languageIds){
				for(String code : languageCodes.get(langID)) {
					if (code.equalsIgnoreCase(language)) {
						languageId = langID;
						break;
					}
				}
				if (languageId != -1) {
					break;
				}
			}
		}
		return languageId;
	}

	/** 
	 * Find the index of the first language in @matchAgainstLanguages that matches the user's
	 * preferred audio language. If no match is found, Index 0 is returned.
	 * @param matchAgainstLanguages
	 */
	public Integer getMatchingIndexFromAvailableAudioList(List<String> matchAgainstLanguages) {
		Integer returnIndex = 0;
		Integer thisIndex = 0;
		List<String> knownMatches = null;
		if (audioLanguageId == -1  || getKnownLanguagesMap().isEmpty()){
			knownMatches = new ArrayList<String>();
			knownMatches.add(this.customAudioLanguage);
		} else {
			knownMatches = getKnownLanguagesMap().get(audioLanguageId);
		}

		for (String thisLanguage : matchAgainstLanguages) {
			for (String thisKnownLanguage : knownMatches) {
				if (thisKnownLanguage.equalsIgnoreCase(thisLanguage)) {
					return thisIndex;
				}
			}
			thisIndex++;
		}
		return returnIndex;
	}

	/** 
	 * Find the index of the first language in @matchAgainstLanguages that matches the user's
	 * preferred closed caption language. If no match is found, Index 0 is returned.
	 * @param matchAgainstLanguages
	 */
	public Integer getMatchingIndexFromAvailableCCList(List<String> matchAgainstLanguages) {
		Integer returnIndex = 0;
		Integer thisIndex = 0;
		List<String> knownMatches = null;
		if (ccLanguageId == -1){
			knownMatches = new ArrayList<String>();
			knownMatches.add(this.customCcLanguage);
		} else {
			knownMatches = getKnownLanguagesMap().get(ccLanguageId);
		}

		for (String thisLanguage : matchAgainstLanguages) {
			for (String thisKnownLanguage : knownMatches) {
				if (thisKnownLanguage.equalsIgnoreCase(thisLanguage)) {
					return thisIndex;
				}
			}
			thisIndex++;
		}
		return returnIndex;
	}
	
	// Loads the specified setting string value from storage.
	public String loadStoredSetting(String settingKey, String defaultValue) {
		return super.loadSharedString(settingKey, defaultValue);
	}

	// Loads the specified setting integer value from storage.
	public Integer loadStoredSetting(String settingKey, Integer defaultValue) {
		return super.loadSharedInteger(settingKey, defaultValue);
	}

	public void saveSetting(String settingKey, Integer values) {
		super.saveShared(settingKey, values);
	}

	public void saveSetting(String settingKey, String value) {
		super.savedShared(settingKey, value);
	}

	public HashMap<Integer, List<String>> getKnownLanguagesMap() {
		return null;
	}

	public Integer getCurrentAudioLanguageID() { return audioLanguageId; }
	public Integer getCurrentCCLanguageID() { return ccLanguageId; }
}
