package cd.sdk.interfaces;

/**
 * The Chromecast part of the application settings.
 */
public interface IApplicationSettingChromecast {
    String getAppId();
}
