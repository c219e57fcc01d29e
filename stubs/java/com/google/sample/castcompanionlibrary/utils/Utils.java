// Stand-in for the Cast Companion Library's Utils (no registry here serves the library): error dialog,
// MediaInfo packed into a Bundle for an Intent, and string preferences.
package com.google.sample.castcompanionlibrary.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;

public class Utils {
    private Utils() {
    }

    /** Shows the message in a dialog that an OK button closes. */
    public static void showErrorDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create()
                .show();
    }

    /** The media item's id, type, stream type, metadata strings, image URLs and custom data (as JSON text) in a Bundle. */
    public static Bundle fromMediaInfo(MediaInfo info) {
        if (info == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("content-id", info.getContentId());
        bundle.putString("content-type", info.getContentType());
        bundle.putInt("stream-type", info.getStreamType());
        MediaMetadata metadata = info.getMetadata();
        if (metadata != null) {
            Bundle strings = new Bundle();
            for (String key : metadata.keySet()) {
                strings.putString(key, metadata.getString(key));
            }
            bundle.putBundle("metadata", strings);
            ArrayList<String> images = new ArrayList<String>();
            for (WebImage image : metadata.getImages()) {
                images.add(image.getUrl().toString());
            }
            bundle.putStringArrayList("images", images);
        }
        if (info.getCustomData() != null) {
            bundle.putString("custom-data", info.getCustomData().toString());
        }
        return bundle;
    }

    public static void saveStringToPreference(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    /** The stored string, or null when none is stored under the key. */
    public static String getStringFromPreference(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }
}
