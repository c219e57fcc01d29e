/*
 * Caches settings built from a bundled codes response as JSON strings in a private
 * SharedPreferences file, together with a boolean flag recording that they were saved.
 * parseAppSettingsCodesResponse builds custom settings, the best-matching device application code
 * and browse settings from three sub-responses, serializes them with Gson, clears the file, writes
 * the three strings in one commit and then sets the flag, which checkForStoredAppSettings reads
 * back. storeObject, getObject and clearCache give ICache access to the same file, and every
 * access opens it through getPreferences on first use.
 */
package sdk.tordavia.webservice.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Pair;

import cd.sdk.interfaces.ICache;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.SdkLog;
import sdk.tordavia.webservice.message.RetrieveCodesMetadata;
import sdk.tordavia.webservice.message.StackedResponseBase;
import sdk.tordavia.webservice.models.ApplicationSettings;
import sdk.tordavia.webservice.models.Code;
import sdk.tordavia.webservice.models.CustomApplicationSettings;

public class DeviceAppSettingsCache implements ICache {

    /**
     * Keys under which parseAppSettingsCodesResponse stores the serialized device code, browse
     * settings and custom settings.
     */
    public static final String DEVICE_APP_SETTINGS_KEY = "Code_deviceApplicationSetting";
    public static final String DEVICE_APP_BROWSE_SETTINGS_KEY = "Code_browseApplicationSetting";
    public static final String DEVICE_APP_CUSTOM_SETTINGS_KEY = "Code_customApplication";
    private static final String logTag = CDLog.makeLogTag(DeviceAppSettingsCache.class);
    /**
     * The file name and the flag key are both built on the class's log tag.
     */
    private static final String preferencesName = logTag + "user_application_device_settings";
    private static final String storedFlagKey = logTag + "app_settings_stored";
    private SharedPreferences preferences;
    private Context context;
    private boolean settingsFound;

    public DeviceAppSettingsCache(Context context) {
        this.context = context;
    }

    @Override
    public void storeObject(String key, Object object) {
        // Only String values are written, each in its own synchronous commit; a null key, a null
        // object or any other type is only logged at FINE and nothing is stored.
        if ((key != null) && (object != null) && (object instanceof String)) {
            String jsonString = (String) object;
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putString(key, jsonString);
            editor.commit();
        } else {
            SdkLog.getLogger().log(Level.FINE, "Error storing string in Application Settings Cache");
        }
    }

    /**
     * All pairs go through one editor and one commit, so they land together; if two pairs share a
     * key the later one's value is kept. A null or empty list writes nothing.
     */
    public void storeMultipleObjects(List<Pair<String, String>> objects) {
        if ((objects != null) && (!objects.isEmpty())) {
            SharedPreferences.Editor editor = getPreferences().edit();

            for (Pair<String, String> pair : objects) {
                editor.putString(pair.first, pair.second);
            }
            editor.commit();
        }
        else {
            SdkLog.getLogger().log(Level.FINE, "Error storing multiple objects in Application Settings cache");
        }
    }

    @Override
    public Object getObject(String key, Object defaultValue) {
        String SettingsString = null;
        try {
            // A non-String default, or a key holding a non-string value such as the stored flag,
            // makes this throw ClassCastException, which is caught so the method returns null.
            SettingsString = getPreferences().getString(key, (String) defaultValue);
        } catch (Exception e) {
            SdkLog.getLogger().log(Level.FINE, "Error retrieving String from Application Settings Cache");
        }
        return SettingsString;
    }

    @Override
    public void clearCache() {
        SdkLog.getLogger().log(Level.FINE, "Clearing the Application Settings SharedPreferences cache");
        // Removes every key in this file, the three settings strings and the stored flag alike.
        getPreferences().edit().clear().commit();
    }

    private SharedPreferences getPreferences() {
        // created lazily on first use
        if (preferences == null) {
            SdkLog.getLogger().log(Level.FINE, "Initializing app settings shared preferences");
            preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * settingsFound is set from the stored flag on every call, so it becomes false after
     * clearCache.
     */
    public boolean checkForStoredAppSettings() {
        boolean storedSettings = getPreferences().getBoolean(storedFlagKey, false);
        settingsFound = storedSettings;
        if (storedSettings) {
            SdkLog.getLogger().log(Level.FINE, "Shared preferences page for device app settings found");
            settingsFound = true;
        }
        return settingsFound;
    }

    public void parseAppSettingsCodesResponse(final StackedResponseBase baseResponse) {
        // Each sub-response is cast to RetrieveCodesMetadata.Response; the builders accept a null
        // response and then add no codes, and the code finder returns null.
        CustomApplicationSettings appSettings = buildCustomApplicationSettings((RetrieveCodesMetadata.Response) baseResponse.bundledResponses.get("code_CustomApplicationSetting"));
        Code code = findDeviceApplicationCode((RetrieveCodesMetadata.Response) baseResponse.bundledResponses.get("code_DeviceApplicationSetting"));
        CustomApplicationSettings browseSettings = buildBrowseSettings((RetrieveCodesMetadata.Response) baseResponse.bundledResponses.get("code_browseSettings"));
        Gson gson = new Gson();
        //serialize objects
        String sAppSettings = gson.toJson(appSettings);
        String sCode = gson.toJson(code);
        String sBrowseSettings = gson.toJson(browseSettings);
        // Clearing after serializing but before writing drops any key not rewritten below,
        // including values saved through storeObject, so only these three strings and the flag
        // remain.
        clearCache();

        List<Pair<String, String>> objects = new ArrayList<>();
        objects.add(new Pair<>(DEVICE_APP_CUSTOM_SETTINGS_KEY, sAppSettings));
        objects.add(new Pair<>(DEVICE_APP_SETTINGS_KEY, sCode));
        objects.add(new Pair<>(DEVICE_APP_BROWSE_SETTINGS_KEY, sBrowseSettings));
        SdkLog.getLogger().log(Level.FINE, "SharedPreferences has device app settings stored: " + true);
        // The flag is written in its own commit, after the three values stored by
        // storeMultipleObjects.
        storeMultipleObjects(objects);
        getPreferences().edit().putBoolean(storedFlagKey, true).commit();
    }

    // build the Custom Application setting object using the retrieved codes
    private CustomApplicationSettings buildCustomApplicationSettings(final RetrieveCodesMetadata.Response response) {
        CustomApplicationSettings appSettings = null;

        try {

            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            // Built with the running app's versionName, read from PackageManager.
            appSettings = new CustomApplicationSettings(info.versionName);

        } catch (PackageManager.NameNotFoundException e) {
            SdkLog.getLogger().log(Level.SEVERE, "Error retrieving package info", e);
        }
        if (response != null && response.Codes != null) {
            SdkLog.getLogger().log(Level.FINE, "Parsing custom device app settings, total number of codes retrieved : " + response.Codes.size());
            for (Code code : response.Codes) {
                code.convertToMap();
                // Codes whose AdditionalPropertyMap is still null after convertToMap are skipped
                // here, unlike in buildBrowseSettings.
                if (code.AdditionalPropertyMap != null) {
                    appSettings.addCode(code);
                }
            }
        }
        return appSettings;
    }

    /**
     * Builds a settings object the same way as buildCustomApplicationSettings but adds every code,
     * whether or not convertToMap produced a property map.
     */
    private CustomApplicationSettings buildBrowseSettings(final RetrieveCodesMetadata.Response response) {
        CustomApplicationSettings appSettings = null;

        try {

            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            appSettings = new CustomApplicationSettings(info.versionName);

        } catch (PackageManager.NameNotFoundException e) {
            SdkLog.getLogger().log(Level.SEVERE, "Error retrieving package info", e);
        }
        if (response != null && response.Codes != null) {
            SdkLog.getLogger().log(Level.FINE, "Parsing custom browse settings, total number of codes retrieved : " + response.Codes.size());
            for (Code code : response.Codes) {
                code.convertToMap();
                appSettings.addCode(code);
            }
        }
        return appSettings;
    }

    // finds the best Application setting matching the running environment
    private Code findDeviceApplicationCode(final RetrieveCodesMetadata.Response response) {
        // Collects fallback candidates keyed by their device_type value; a later candidate with
        // the same type replaces an earlier one.
        Map<String, Code> map = new HashMap<>();
        PackageInfo info = null;
        String deviceType = "";

        try {

            info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {
            SdkLog.getLogger().log(Level.SEVERE, "Error retrieving package info", e);
        }
        if (response != null && response.Codes != null) {
            SdkLog.getLogger().log(Level.FINE, "Parsing app settings, total number of codes retrieved : " + response.Codes.size());
            deviceType += ApplicationSettings.getLegacySettings().getDeviceType();

            for (Code code : response.Codes) {
                code.convertToMap();

                if (code.AdditionalPropertyMap != null) {
                    String codeDeviceType = code.AdditionalPropertyMap.get("device_type");
                    String deviceVersion = code.AdditionalPropertyMap.get("device_version");
                    SdkLog.getLogger().log(Level.FINE, "creating application setting with the  deviceType");
                    // An exact match on both device type and app version, ignoring case, wins at
                    // once, so the first such code in list order is returned.
                    if (deviceType.equalsIgnoreCase(codeDeviceType) && info.versionName.equalsIgnoreCase(deviceVersion)) {
                        SdkLog.getLogger().log(Level.INFO, "Using device specific settings for version " + info.versionName);
                        return code;
                    } else if ((info.versionName.equalsIgnoreCase(deviceVersion) || "default".equalsIgnoreCase(deviceVersion))
                            && (deviceType.equalsIgnoreCase(codeDeviceType) || "1".equalsIgnoreCase(codeDeviceType))) {
                        // A fallback needs the version to match or be "default", and the type to
                        // match or be "1"; for example with device type "3" and version "2.1",
                        // codes ("1", "2.1") and ("3", "default") both land here under keys "1"
                        // and "3".
                        map.put(codeDeviceType, code);
                    }
                }
            }
            // After the loop a candidate for the device's own type is preferred over one under
            // "1", so the example above returns the ("3", "default") code; with neither, or with a
            // null response, the result is null.
            if (map.containsKey(deviceType)) {
                SdkLog.getLogger().log(Level.INFO, "Using device specific settings.");
                return map.get(deviceType);
            } else if (map.containsKey("1")) {
                SdkLog.getLogger().log(Level.INFO, "Using default specific settings.");
                return map.get("1");
            }
        }
        return null;
    }
}
