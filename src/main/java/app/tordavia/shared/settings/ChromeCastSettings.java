/*
 * Holds Chromecast sender settings in public, mutable fields that callers fill in directly. Three
 * timeouts start at 30 * 1000, and the idle and paused timeouts start at Integer.MAX_VALUE. Of the
 * interface, only getAppId is implemented here.
 */
package app.tordavia.shared.settings;

public class ChromeCastSettings implements cd.sdk.interfaces.IApplicationSettingChromecast {

    public String webAPIEndPoint;
    public String coreAPIEndPoint;

    public boolean autoplay = true;
    public int doneTimeout = 30 * 1000;
    public int idleTimeout = 0x7fffffff;
    public int launchingTimeout = 30 * 1000;
    public String namespace = "urn:x-cast:com.cd";
    public int pausedTimeout = 0x7fffffff;
    public int stalledTimeout = 30 * 1000;
    public boolean wasLaunched = true;

    public String appId;
    public String licenseUrl;
    public boolean stopCastOnSenderDisconnect;

    @Override public String getAppId() { return appId; }
}
