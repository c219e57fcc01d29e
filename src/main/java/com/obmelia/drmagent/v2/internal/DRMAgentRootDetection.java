package com.obmelia.drmagent.v2.internal;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Java side of the secure device check: looks for installed root tools and for hooking
 * frameworks loaded into the process.
 */
public class DRMAgentRootDetection {

    private static final String TAG = "DRMAgentRootDetection";

    /** Packages of applications that grant or manage root access, or hook other applications. */
    private static final String[] BLACKLISTED_APPLICATIONS = {
            "com.noshufou.android.su",
            "com.noshufou.android.su.elite",
            "eu.chainfire.supersu",
            "com.koushikdutta.superuser",
            "com.thirdparty.superuser",
            "com.yellowes.su",
            "com.topjohnwu.magisk",
            "de.robv.android.xposed.installer",
            "com.saurik.substrate"
    };

    /** Classes of hooking frameworks that are present when one is loaded into the process. */
    private static final String[] BLACKLISTED_JAVA_CLASSES = {
            "de.robv.android.xposed.XposedBridge",
            "de.robv.android.xposed.XposedHelpers",
            "com.saurik.substrate.MS"
    };

    /**
     * @return the packages of the blacklisted classes that can be loaded in this process; empty if none
     */
    public static List<String> intalledBlackListedJavaPackages(Context context) {
        List<String> found = new ArrayList<String>();
        for (String className : BLACKLISTED_JAVA_CLASSES) {
            try {
                Class.forName(className, false, context.getClassLoader());
                String packageName = className.substring(0, className.lastIndexOf('.'));
                if (!found.contains(packageName)) {
                    DRMUtilities.w(TAG, "Blacklisted Java package found: " + packageName);
                    found.add(packageName);
                }
            } catch (ClassNotFoundException e) {
                // not present
            }
        }
        return found;
    }

    /**
     * @return the blacklisted applications installed on the device; empty if none
     */
    public static List<String> installedBlackListedApks(Context context) {
        List<String> found = new ArrayList<String>();
        PackageManager packageManager = context.getPackageManager();
        for (String packageName : BLACKLISTED_APPLICATIONS) {
            try {
                packageManager.getPackageInfo(packageName, 0);
                DRMUtilities.w(TAG, "Blacklisted application installed: " + packageName);
                found.add(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return found;
    }
}
