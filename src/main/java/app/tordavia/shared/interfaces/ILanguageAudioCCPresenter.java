/*
 * Loads audio and closed-caption tracks, exposes their language lists and selected indices,
 * updates a selection of either kind and hides the language screen.
 */
package app.tordavia.shared.interfaces;

import com.cd.sdk.lib.models.enums.Enums;

import java.util.List;

public interface ILanguageAudioCCPresenter
{
    void loadAudioCCTracks();
    void loadAudioTracks();
    void hideLanguageAudioCCScreen();

    void loadCCTracks();

    int getCCSelection();

    int getAudioSelection();

    List<String> getAllCCLanguages();

    List<String> getAllAudioLangugages();

    void updateLanguageSelection(Enums.LanguageAudioCCEnum In, Integer selection);
}
