/*
 * The player contract: playback of a local file URI with a start position, pause, resume, seek and
 * stop, plus caption and audio track selection and live-stream flags. PlayerState maps between the
 * int state that getPlayerState returns and named states.
 */
package com.cd.sdk.lib.interfaces.playback;

import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.playback.SideloadedCaption;

import java.util.List;

public interface IMediaPlayer {

    public enum PlayerState {
        NONE(0),
        CLOSED(1),
        STOPPED(2),
        PLAYING(3),
        PAUSED(4),
        INITIALIZING(5);

        private int value;

        PlayerState(int val) {
            this.value = val;
        }

        public final int getValue() {
            return this.value;
        }


        /**
         * Each constant's value equals its ordinal, so indexing values() works. getEnum(3) gives
         * PLAYING, while getEnum(6) or getEnum(-1) falls back to NONE.
         */
        public static PlayerState getEnum(int value) {
            return (value < PlayerState.values().length && value >= 0) ? PlayerState.values()[value] : PlayerState.NONE;
        }
    }

    int getPlaybackPositionSeconds();
    int getContentDuration();
    /**
     * This returns a plain int; PlayerState.getEnum turns it back into a named state.
     */
    int getPlayerState();

    void play(String localFileUri, boolean isVideo, int startPositionSeconds, Enums.CaptionTypePreference captionTypePreference, List<SideloadedCaption> sideLodedCaptions);
    void pause();
    void resume();
    void resize(int width, int height);
    void stop();
    void cleanup();
    /**
     * Unlike the second-based positions above, this takes milliseconds, so seeking to 90 seconds
     * means passing 90000.
     */
    int seekTo(int milliseconds);

    //Side load captions
    void showCaptions();
    void hideCaptions();
    void clearCaptions();

    //Audio/CC Options
    void setAudioSelection(Integer index);
    void setCCSelection(Integer index);

    //Check IsLive
    boolean getIsLiveStream();
    boolean isLive();

    boolean isCancelled();
    void setLiveStreamSought(boolean sought);
    void setIsCancelled(boolean isCancelled);
}
