package app.tordavia.shared.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.cd.sdk.lib.interfaces.playback.ILanguageSelectionHelper;
import com.cd.sdk.lib.models.enums.Enums;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.tordavia.shared.R;

/**
 * The player's language panel, open when the system re-creates the screen (a configuration change the
 * player does not handle itself, or a return after the process was let go): the screen comes back,
 * and the panel, whose helper cannot be saved, is closed, to be opened again from the cog.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguagePanelRecreateJobTest {

    @Test
    public void openPanelSurvivesTheScreenBeingRecreated() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        List<String> audio = Arrays.asList("English", "French");
        LanguageSettingsFragment panel = new LanguageSettingsFragment(new LanguageSettingsFragmentInitArgs(
                new Helper(audio), audio, 1, Collections.<String>emptyList(), null));
        screen.get().getFragmentManager().beginTransaction().add(android.R.id.content, panel, "language").commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("French", ((android.widget.TextView) panel.getView().findViewById(R.id.audio_selection_text)).getText().toString());

        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(screen.get().isFinishing());
        assertNull(screen.get().getFragmentManager().findFragmentByTag("language"));
    }

    /** Two audio languages, no captions, as the player's presenter reports them. */
    private static class Helper implements ILanguageSelectionHelper {
        private final List<String> audio;

        Helper(List<String> audio) {
            this.audio = audio;
        }

        @Override public List<String> getAllAudioLanguages() { return audio; }
        @Override public List<String> getAllCCLanguages() { return Collections.emptyList(); }
        @Override public int getAudioSelection() { return 1; }
        @Override public Integer getCCSelection() { return null; }
        @Override public boolean getCaptionsAvailable() { return false; }
        @Override public boolean getMultiAudioAvailable() { return true; }
        @Override public boolean containsAudioTracks() { return true; }
        @Override public boolean containsCCTracks() { return false; }
        @Override public Context getContext() { return null; }
        @Override public void updateLanguageSelection(Enums.LanguageAudioCCEnum selectionType, Integer position) { }
    }
}
