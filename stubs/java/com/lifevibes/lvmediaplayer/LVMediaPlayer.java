// Stand-in for com.lifevibes.lvmediaplayer.LVMediaPlayer (a vendor media player; no registry here serves
// it): the platform MediaPlayer, whose listener types (LVMediaPlayer.OnInfoListener, ...) and setters it
// inherits, plus the vendor settings its helper makes. The SSL files are read when they are set, since the
// caller deletes them right after.
package com.lifevibes.lvmediaplayer;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class LVMediaPlayer extends MediaPlayer {
    private final Context mContext;
    private final Map<String, Object> mCustomMode = new HashMap<String, Object>();
    private byte[] mCaCert;
    private byte[] mClientCert;
    private byte[] mClientKey;

    public LVMediaPlayer(Context context) {
        super();
        mContext = context;
    }

    /** Vendor mode settings, merged into those set before. */
    public void setCustomMode(Map<String, Object> customMode) {
        if (customMode == null) {
            throw new IllegalArgumentException("customMode must not be null");
        }
        mCustomMode.putAll(customMode);
    }

    /** The server CA certificate file (format 0: PEM). */
    public void setSSLCACert(String path, int format) {
        mCaCert = read(path);
    }

    /** The client certificate and key files (format 0: PEM). */
    public void setSSLClientCert(String certPath, int certFormat, String keyPath, int keyFormat) {
        mClientCert = read(certPath);
        mClientKey = read(keyPath);
    }

    private static byte[] read(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read " + path, e);
        }
    }
}
