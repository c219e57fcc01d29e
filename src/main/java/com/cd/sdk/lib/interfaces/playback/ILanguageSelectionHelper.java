package com.cd.sdk.lib.interfaces.playback;

import android.content.Context;

import com.cd.sdk.lib.models.enums.Enums;

import java.util.List;

/**
 * The audio and caption languages of the content playing, and the user's choice among them.
 */
public interface ILanguageSelectionHelper {
    public List<String> getAllAudioLanguages();

    public List<String> getAllCCLanguages();

    public int getAudioSelection();

    public Integer getCCSelection();

    public boolean getCaptionsAvailable();

    public boolean getMultiAudioAvailable();

    public boolean containsAudioTracks();

    public boolean containsCCTracks();

    public Context getContext();

    public void updateLanguageSelection(Enums.LanguageAudioCCEnum selectionType, Integer position);
}
