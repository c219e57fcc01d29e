package com.cd.sdk.lib.interfaces.playback;

import java.util.List;

/**
 * Remembers the language the user picked (audio or captions).
 */
public interface ILanguagePersister {
    public String getSelection();

    /**
     * @return the option matching the stored language; with none, the first option when
     * returnFirstOption is set, or null
     */
    public String getMatchingSelection(List<String> options, boolean returnFirstOption);

    public void onLanguageChanged(String language);
}
