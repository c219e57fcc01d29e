/*
 * Assembles playback limits and intervals by first assigning fixed defaults, then overriding them
 * from two sources. Rewind and session-validation values come from the Code object's
 * AdditionalPropertyMap. Carousel interval, bitrates, caption sideloading and PIN-guarded guidance
 * ratings come from CustomApplicationSettings. Each override is skipped when its value is absent,
 * and a value that fails to parse is logged at SEVERE while the default stays in place. The
 * defaults must be assigned before the overrides, because the overrides only replace them when a
 * usable value exists.
 */
package sdk.tordavia.webservice.models;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.SdkLog;

public class ApplicationSettingPlayBack {
    public int ValidateEntitlementsMinutes;
    private final String mPlaylistCarouselTransitionInterval;
    private final String mMaxBitrate;
    private final String mMaxHDBitrate;
    private final String mMaxSDBitrate;
    private final String mSideloadCaptionsForStreaming;
    private final String mGuidanceRatingsRequiringPINValidation;
    public int PlayerRewindSeconds;
    public int StreamingSessionValidationIntervalMinutes;
    public int MaxHoursPostInitialAccessSetting;
    public int PlaylistCarouselTransitionInterval;
    public int MaxBitrate;
    /**
     * Boxed so that null can mean "not configured", unlike MaxBitrate, which always holds an int.
     */
    public Integer HDMaxBitrate;
    public Integer SDMaxBitrate;
    public boolean SideLoadCaptionsForStreaming;
    /**
     * Stays null when no guidance value is configured, so readers must handle null.
     */
    public List<String> guidanceRatingsRequiringPinValidation;

    private static final String LOG_TAG = CDLog.makeLogTag(ApplicationSettingPlayBack.class);

    public ApplicationSettingPlayBack(Code code, CustomApplicationSettings customApplicationSettings) {
        // ValidateEntitlementsMinutes and MaxHoursPostInitialAccessSetting are never read from
        // either settings source here, so only these defaults or later setter calls set them.
        ValidateEntitlementsMinutes = 10;
        PlayerRewindSeconds = 30;
        StreamingSessionValidationIntervalMinutes = 10;
        MaxHoursPostInitialAccessSetting = 24;
        PlaylistCarouselTransitionInterval = 5;
        // With no configured value, getMaxBitrate reports the largest int.
        MaxBitrate = Integer.MAX_VALUE;
        HDMaxBitrate = null;
        SDMaxBitrate = null;
        SideLoadCaptionsForStreaming = false;

        mPlaylistCarouselTransitionInterval = "PlaylistCarouselTransitionInterval";
        mMaxBitrate = "MaxBitrate";
        mMaxHDBitrate = "MaxHDBitrate";
        mMaxSDBitrate = "MaxSDBitrate";
        mSideloadCaptionsForStreaming = "sideloadcaptionsforstreaming";
        mGuidanceRatingsRequiringPINValidation = "GuidanceRatingsRequiringPINValidation";

        // When code is null, rewind stays 30 and the validation interval stays 10.
        if ( code != null) {
            try {
                // Both parses share one try block, so a bad rewind value skips the validation
                // interval entirely. A bad validation interval, by contrast, leaves an
                // already-parsed rewind value in place. A missing map entry gives a null that
                // parseInt rejects, which also lands in the catch.
                this.setPlayerRewindSeconds(Integer.parseInt(code.AdditionalPropertyMap.get("player_rewind_seconds")));
                this.setStreamingSessionValidationIntervalMinutes(Integer.parseInt(code.AdditionalPropertyMap.get("streaming_session_validation_interval_minutes")));
            } catch (Exception e) {
                SdkLog.getLogger().log(Level.SEVERE, "Number format exception: " + "Trying to parse a non integer value for SetStreamingSessionvalidationIntervalMinutes");

            }
        }
        // Each remaining setting has its own try block, so one malformed value cannot cancel the
        // others. For example, MaxBitrate "abc" keeps Integer.MAX_VALUE, while a MaxHDBitrate of
        // "3000" still applies.
        try {
            String value = null;
            value = customApplicationSettings.getValueForKey(mPlaylistCarouselTransitionInterval);
            if (value != null)
                this.setPlaylistCarouselTransitionInterval(Integer.parseInt(value));

        } catch (Exception e) {
            SdkLog.getLogger().log(Level.SEVERE, "Number format exception: " + "Trying to parse a non integer value for setPlaylistCarouselTransitionInterval");
        }

        try {
            String value = null;
            value = customApplicationSettings.getValueForKey(mMaxBitrate);
            if (value != null)
                this.setMaxBitrate(Integer.parseInt(value));
        } catch (Exception e) {
            SdkLog.getLogger().log(Level.SEVERE, "Number format exception: " + "Trying to parse a non integer value for SetMaxBitrate");
        }

        try {
            String value = null;
            value = customApplicationSettings.getValueForKey(mMaxHDBitrate);
            if (value != null)
                this.setHDMaxBitrate(Integer.parseInt(value));
        } catch (Exception e) {
            SdkLog.getLogger().log(Level.SEVERE, "Number format exception: " + "Trying to parse a non integer value for SetHDMaxBitrate");
        }

        try {
            String value = null;
            value = customApplicationSettings.getValueForKey(mMaxSDBitrate);
            if (value != null)
                this.setSDMaxBitrate(Integer.parseInt(value));
        } catch (Exception e) {
            SdkLog.getLogger().log(Level.SEVERE, "Number format exception: " + "Trying to parse a non integer value for MaxSDBitrate");
        }

        // No try block is needed here, because Boolean.parseBoolean never throws; any text other
        // than "true" in any case sets false.
        String sideloadValue = customApplicationSettings.getValueForKey(mSideloadCaptionsForStreaming);
        if (sideloadValue != null)
            this.setSideLoadedCaptionsForStreaming(Boolean.parseBoolean(sideloadValue));

        // Because of the null check, the split in the setter never receives null.
        String guidanceValue = customApplicationSettings.getValueForKey(mGuidanceRatingsRequiringPINValidation);
        if (guidanceValue != null)
            this.setGuidanceRatingsRequiringPinValidation(guidanceValue);
    }

    public int getMaxBitrate() {
        return MaxBitrate;
    }

    public Integer getHDMaxBitrate() {
        return HDMaxBitrate;
    }

    public Integer getSDMaxBitrate() {
        return SDMaxBitrate;
    }

    private void setGuidanceRatingsRequiringPinValidation(String guidanceRatingsRequiringPinValidation) {
        // Splits on commas without trimming, and split drops trailing empty pieces. For example,
        // "PG,R" gives [PG, R], "PG, R" gives [PG, " R"], and "PG,R," gives [PG, R]. Arrays.asList
        // returns a fixed-size list, so callers cannot add to or remove from it.
        this.guidanceRatingsRequiringPinValidation = Arrays.asList(guidanceRatingsRequiringPinValidation.split(","));
    }

    public List<String> getGuidanceRatingsRequiringPinValidation(){
        return this.guidanceRatingsRequiringPinValidation;
    }

    private void setSideLoadedCaptionsForStreaming(boolean value){
        this.SideLoadCaptionsForStreaming = value;
    }

    private void setMaxBitrate(int maxBitrate) {
        this.MaxBitrate = maxBitrate;
    }

    /**
     * HDMaxBitrate and SDMaxBitrate are protected rather than private, so subclasses can call or
     * override these setters; the int argument is boxed into the Integer field.
     */
    protected void setHDMaxBitrate(int maxBitrate) {
        this.HDMaxBitrate = maxBitrate;
    }

    protected void setSDMaxBitrate(int maxBitrate) {
        this.SDMaxBitrate = maxBitrate;
    }

    public int getValidateEntitlementsMinutes() {
        return ValidateEntitlementsMinutes;
    }

    public void setValidateEntitlementsMinutes(int validateEntitlementsMinutes) {
        this.ValidateEntitlementsMinutes = validateEntitlementsMinutes;
    }

    public int getPlayerRewindSeconds() {
        return PlayerRewindSeconds;
    }

    public void setPlayerRewindSeconds(int playerRewindSeconds) {
        this.PlayerRewindSeconds = playerRewindSeconds;
    }

    public int getStreamingSessionValidationIntervalMinutes() {
        return StreamingSessionValidationIntervalMinutes;
    }

    public void setStreamingSessionValidationIntervalMinutes(int streamingSessionValidationIntervalMinutes) {
        this.StreamingSessionValidationIntervalMinutes = streamingSessionValidationIntervalMinutes;
    }

    public int getMaxHoursPostInitialAccessSetting() {
        return MaxHoursPostInitialAccessSetting;
    }

    public void setMaxHoursPostInitialAccessSetting(int maxHoursPostInitialAccessSetting) {
        this.MaxHoursPostInitialAccessSetting = maxHoursPostInitialAccessSetting;
    }

    public int getPlaylistCarouselTransitionInterval() {
        return PlaylistCarouselTransitionInterval;
    }

    /**
     * Overwrites whatever the constructor parsed from the PlaylistCarouselTransitionInterval key,
     * or the default of 5.
     */
    public void setPlaylistCarouselTransitionInterval(int playlistCarouselTransitionInterval) {
        this.PlaylistCarouselTransitionInterval = playlistCarouselTransitionInterval;
    }
}
