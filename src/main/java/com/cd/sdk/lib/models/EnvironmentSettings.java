/*
 * Holds environment configuration that is read from the environmentSettings.json asset and shared
 * through one lazily created static instance. getInstance loads the asset on first use, and Gson
 * parses it straight into the private fields. resetToDefaults discards the current instance and
 * loads a fresh one, so values changed through the setters do not carry over. Callers read the
 * settings through the returned instance, and the distribution channel is chosen from three
 * candidate fields.
 */
package com.cd.sdk.lib.models;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class EnvironmentSettings
{
    /**
     * Null until a load succeeds, and null again after a reset whose reload fails.
     */
    private static EnvironmentSettings mInstance = null;

    /**
     * Gson matches JSON keys to these exact field names, so renaming a field stops it being filled
     * from the asset.
     */
    private String SystemId = null;
    private String ServicesDomain = null;
    private String DistributionChannelId_AN = null;
    private String DistributionChannelId = null;
    private String ChannelId = null;
    private String SettingsListVersion = null;

    private EnvironmentSettings()
    {
    }

    /**
     * If loading fails this returns null, and because mInstance is still null the next call tries
     * the asset again.
     */
    public static EnvironmentSettings getInstance(Context context)
    {
        Log.d(EnvironmentSettings.class.getSimpleName(), "Getting Instance...");
        if (mInstance == null)
        {
            loadDefaultEnvironmentSettings(context);
        }

        return mInstance;
    }

    public String resetToDefaults(Context context)
    {
        // Clearing first means a failed reload leaves no instance at all, rather than the old one.
        mInstance = null;
        loadDefaultEnvironmentSettings(context);

        // The summary comes from the newly loaded instance, not from this object, so setters
        // called on this object have no effect on it.
        return mInstance == null ? null : mInstance.toString();
    }

    /**
     * Any failure, such as a missing asset or malformed JSON, is only logged, and mInstance is
     * left as it was.
     */
    private static void loadDefaultEnvironmentSettings(Context context)
    {
        try (InputStream inputStream = context.getAssets().open("environmentSettings.json"))
        {
            
            Log.d(EnvironmentSettings.class.getSimpleName(), "InputStream is null :" + (inputStream == null ? "true" : "false"));

            Gson gson = new Gson();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            mInstance = gson.fromJson(reader, EnvironmentSettings.class);
            
            Log.d(EnvironmentSettings.class.getSimpleName(), "Read in environment settings file....\n" + mInstance.toString());
        }
        catch (Exception ex)
        {
            Log.e(EnvironmentSettings.class.getSimpleName(), "Error reading environment settings file", ex);
        }
    }

    @Override
    public String toString()
    {
        // Builds an HTML fragment for display and covers only four of the six fields.
        StringBuffer sb = new StringBuffer("<b>Environment settings are configured as follows:</b><br>");
        sb.append("SystemId: " + SystemId + "<br>");
        sb.append("ServicesDomain: " + ServicesDomain + "<br>");
        sb.append("DistributionChannelId_AN: " + DistributionChannelId_AN + "<br>");
        sb.append("DistributionChannelId: " + DistributionChannelId + "<br>");
        
        return sb.toString();
    }

    public String getSystemId()
    {
        return SystemId;
    }

    public String getServicesDomain()
    {
        return ServicesDomain;
    }

    /**
     * Each candidate is used only if it is non-null and not blank after trimming. For example,
     * DistributionChannelId_AN "  ", DistributionChannelId "42" and ChannelId "7" give "42", and
     * null is returned when all three are blank.
     */
    public String getDistributionChannelId()
    {
        // If the _AN ID is available, use that instead.
        return DistributionChannelId_AN != null && !DistributionChannelId_AN.trim().isEmpty() ? DistributionChannelId_AN :
                DistributionChannelId != null && !DistributionChannelId.trim().isEmpty() ? DistributionChannelId :
                        ChannelId != null && !ChannelId.trim().isEmpty() ? ChannelId : null;
    }

    public void setSystemId(String systemId)
    {
        SystemId = systemId;
    }

    public void setServicesDomain(String servicesDomain)
    {
        ServicesDomain = servicesDomain;
    }

    /**
     * Sets only the second candidate, so a non-blank DistributionChannelId_AN still wins in
     * getDistributionChannelId.
     */
    public void setDistributionChannelId(String distributionChannelId)
    {
        DistributionChannelId = distributionChannelId;
    }
}
