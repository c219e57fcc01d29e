/*
 * Builds the caption style screen in code rather than from XML: one on/off checkbox followed by
 * seven single-choice lists, each stored under its own key. addList gives every list the same
 * array as its labels and its stored values, so what the viewer picks is saved exactly as it is
 * shown, and each row's summary follows its current choice.
 */
package app.tordavia.shared.fragments;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import app.tordavia.shared.R;

/**
 * Caption style for devices before KitKat, which have no system caption settings. The values go
 * to the default shared preferences under the keys the player's ACCaptionStyleManager reads.
 */
public class SettingsAdvancedClosedCaptionsPrefFragment extends PreferenceFragment {
    public String LOG_TAG = SettingsAdvancedClosedCaptionsPrefFragment.class.getSimpleName();

    /**
     * One palette shared by the text, background and edge colour lists; each entry is both the
     * label the viewer sees and the value that is stored.
     */
    private static final String[] COLORS = {"#FFFFFF", "#000000", "#FFFF00", "#FF0000", "#00FF00", "#0000FF", "#00000000"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
        CheckBoxPreference enabled = new CheckBoxPreference(getActivity());
        enabled.setKey("advancedCC");
        enabled.setTitle(R.string.settings_AdvancedClosedCaptions_title);
        screen.addPreference(enabled);
        // Every value here is a string, the numeric scales included, so whatever reads these keys
        // gets strings back from the preferences.
        addList(screen, "textScale", R.string.settings_cc_text_size, new String[]{"0.5", "1.0", "1.5", "2.0"}, "1.0");
        addList(screen, "fontFamily", R.string.settings_cc_font, new String[]{"default", "sans-serif", "serif", "monospace"}, "default");
        addList(screen, "textColor", R.string.settings_cc_text_color, COLORS, "#FFFFFF");
        addList(screen, "backgroundColor", R.string.settings_cc_background_color, COLORS, "#00000000");
        addList(screen, "backgroundOpacity", R.string.settings_cc_background_opacity, new String[]{"0", "0.25", "0.5", "0.75", "1"}, "1");
        addList(screen, "edgeType", R.string.settings_cc_edge_type, new String[]{"0", "1", "2", "3", "4"}, "0");
        addList(screen, "edgeColor", R.string.settings_cc_edge_color, COLORS, "#00000000");
        setPreferenceScreen(screen);
    }

    private void addList(PreferenceScreen screen, String key, int titleRes, String[] values, String defaultValue) {
        ListPreference list = new ListPreference(getActivity());
        list.setKey(key);
        list.setTitle(titleRes);
        list.setDialogTitle(titleRes);
        list.setEntries(values);
        list.setEntryValues(values);
        list.setDefaultValue(defaultValue);
        // With entries set, "%s" in the summary is replaced by the chosen entry, so the row always
        // shows the current value.
        list.setSummary("%s");
        screen.addPreference(list);
    }
}
