/*
 * Stores one chosen language per provider through the inherited settings store and matches it
 * against a list of available options.
 */
package sdk.tordavia.common.utilities;

import android.content.Context;

import com.cd.sdk.lib.interfaces.playback.ILanguagePersister;

import java.util.List;

import sdk.tordavia.common.AbstractSettings;
import sdk.tordavia.common.CDLog;

public class SharedPreferencesLanguagePersister extends AbstractSettings
        implements ILanguagePersister {
    private static String logTag = CDLog.makeLogTag(SharedPreferencesLanguagePersister.class);

    private String selectionKey = null;

    public SharedPreferencesLanguagePersister(Context context, String providerCode) {
        super(context, providerCode);
        // The key joins this class's log tag with the provider code, so each provider keeps its
        // own selection.
        selectionKey = logTag+providerCode;
    }

    @Override
    public void onLanguageChanged(String language)  {
        if (language == null) super.saveUnique(selectionKey,(String)null);
        else super.saveUnique(selectionKey,language);
    }

    @Override
    public String getMatchingSelection(List<String> options, boolean returnFirstOption)
    {
        String sel = getSelection();
        if (options != null && options.size() > 0) {
            for (String option : options) {
                // Matching ignores case but returns the stored spelling, so a stored en matched
                // against option EN returns en.
                if (option != null && option.equalsIgnoreCase(sel)) return sel;
            }
            // With no match, the first option is returned only when returnFirstOption is set;
            // otherwise the result is null.
            if (returnFirstOption) return options.get(0);
        }

        return null;
    }


	@Override
	public String getSelection() {
        return super.loadUniqueString(selectionKey,(String)null);
    }
    
    
}
