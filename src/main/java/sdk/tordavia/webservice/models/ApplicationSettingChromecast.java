/*
 * Holds cast receiver settings: the receiver app id is read from CustomApplicationSettings under
 * the key "ChromecastAppId", and the timeouts and namespace are public fields with fixed initial
 * values. getAppId exposes the same id through IApplicationSettingChromecast.
 */
package sdk.tordavia.webservice.models;

import cd.sdk.interfaces.IApplicationSettingChromecast;

public class ApplicationSettingChromecast implements IApplicationSettingChromecast {
    public String ChromecastAppId;

    private final String mChromecastAppId;

    public int doneTimeout = 30000;

    /**
     * Integer.MAX_VALUE is the largest int, so this timeout and the paused one are far larger than
     * the 30000 used for the others.
     */
    public int idleTimeout = Integer.MAX_VALUE;

    public int launchingTimeout = 30000;

    public int pausedTimeout = Integer.MAX_VALUE;

    public int stalledTimeout = 30000;

    public String ChromecastNamespace;
    public boolean stopCastOnSenderDisconnect;

    public ApplicationSettingChromecast(Code code, CustomApplicationSettings customApplicationSettings) {
        mChromecastAppId = "ChromecastAppId";

        this.setChromecastAppId(customApplicationSettings.getValueForKey(mChromecastAppId));

    }

    public String getChromecastAppId() {
        return ChromecastAppId;
    }

    public void setChromecastAppId(String chromecastAppId) {
        this.ChromecastAppId = chromecastAppId;
    }

    @Override
    public String getAppId() {
        return ChromecastAppId;
    }
}
