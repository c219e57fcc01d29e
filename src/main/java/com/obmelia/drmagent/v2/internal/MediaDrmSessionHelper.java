/*
 * Keeps one MediaDrm instance, created on first use, and one session per content id, and drives
 * the license exchange through them. getLicenseChallenge opens or reuses the content's session,
 * builds a key request and remembers that content id as pending; installLicense then feeds the
 * next license response into that pending session and records the id as installed. Every public
 * method is synchronized on the helper, so the session map, the installed set and the pending id
 * change together. uninstallLicense, uninstallLicenses and release close sessions and finally the
 * MediaDrm itself, after which the next call builds a new instance.
 */
package com.obmelia.drmagent.v2.internal;

import android.annotation.TargetApi;
import android.media.MediaDrm;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.InstallEntitlementResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * PlayReady through the Android MediaDrm API: one MediaDrm session per content id, license
 * challenges from the session and licenses installed into it.
 */
@TargetApi(18)
public class MediaDrmSessionHelper {

    private static final String TAG = "MediaDrmSessionHelper";

    static final UUID PLAYREADY_UUID = UUID.fromString("9A04F079-9840-4286-AB92-E65BE0885F95");

    /**
     * Null until getMediaDrm first runs, and null again after release.
     */
    private MediaDrm mMediaDrm;

    /** Open sessions by content id. */
    private final Map<String, byte[]> mSessions = new HashMap<String, byte[]>();

    /** Content ids whose license was installed into their session. */
    private final Set<String> mInstalledLicenses = new HashSet<String>();

    /** Content id of the last challenge; the next license response is installed for it. */
    private String mPendingContentId;

    private synchronized MediaDrm getMediaDrm() {
        // Created lazily, so constructing the helper never touches MediaDrm; any constructor
        // failure is turned into NOT_SUPPORTED.
        if (mMediaDrm == null) {
            try {
                mMediaDrm = new MediaDrm(PLAYREADY_UUID);
            } catch (Exception e) {
                throw new DRMAgentException("PlayReady is not supported by MediaDrm: " + e.getMessage(), DRMError.NOT_SUPPORTED, e);
            }
        }
        return mMediaDrm;
    }

    /**
     * @return the session of the content id, opened if there is none yet
     */
    public synchronized byte[] getSessionId(String contentId) {
        byte[] sessionId = mSessions.get(contentId);
        if (sessionId == null) {
            try {
                // A failed open stores nothing in mSessions, so the next call for the same id
                // tries again.
                sessionId = getMediaDrm().openSession();
            } catch (Exception e) {
                throw new DRMAgentException("Could not open MediaDrm session: " + e.getMessage(), DRMError.GENERAL_DRM_ERROR, e);
            }
            mSessions.put(contentId, sessionId);
        }
        return sessionId;
    }

    public synchronized byte[] getLicenseChallenge(String contentId, byte[] initData, String mimeType, int keyType,
            HashMap<String, String> optionalParameters) {
        try {
            MediaDrm.KeyRequest keyRequest = getMediaDrm().getKeyRequest(getSessionId(contentId), initData, mimeType, keyType, optionalParameters);
            // Set only after getKeyRequest succeeds. A later challenge for another id replaces it,
            // so only the last challenged content can receive the next license.
            mPendingContentId = contentId;
            return keyRequest.getData();
        } catch (DRMAgentException e) {
            throw e;
        } catch (Exception e) {
            DRMUtilities.e(TAG, "Could not generate license challenge: " + e.getMessage(), e);
            // Failures other than DRMAgentException give null instead of an exception, and the
            // pending id is left as it was.
            return null;
        }
    }

    public synchronized InstallEntitlementResponse installLicense(byte[] licenseResponse) {
        if (mPendingContentId == null) {
            throw new DRMAgentException("No license requested", DRMError.INVALID_STATE);
        }
        try {
            getMediaDrm().provideKeyResponse(getSessionId(mPendingContentId), licenseResponse);
        } catch (DRMAgentException e) {
            throw e;
        } catch (Exception e) {
            throw new DRMAgentException("Error installing entitlement: " + e.getMessage(), DRMError.ENTITLEMENT_PROCESSING_ERROR, e);
        }
        // Reached only after provideKeyResponse succeeds; on failure the pending id stays set, so
        // installLicense can be called again.
        mInstalledLicenses.add(mPendingContentId);
        mPendingContentId = null;

        InstallEntitlementResponse response = new InstallEntitlementResponse();
        response.setInstallEntitlementResponseType(InstallEntitlementResponse.InstallEntitlementResponseType.SUCCESS);
        return response;
    }

    public synchronized boolean isLicenseInstalled(String contentId) {
        return mInstalledLicenses.contains(contentId);
    }

    public synchronized void uninstallLicense(String contentId) {
        mInstalledLicenses.remove(contentId);
        byte[] sessionId = mSessions.remove(contentId);
        if (sessionId != null) {
            getMediaDrm().closeSession(sessionId);
        }
    }

    public synchronized void uninstallLicenses() {
        // Iterates a copy because uninstallLicense removes entries from mSessions, which would
        // break iteration over the live key set.
        for (String contentId : new ArrayList<String>(mSessions.keySet())) {
            uninstallLicense(contentId);
        }
        mInstalledLicenses.clear();
    }

    public synchronized void release() {
        // Sessions are closed before the MediaDrm that owns them is released; nulling mMediaDrm
        // makes a later call create a new instance.
        uninstallLicenses();
        if (mMediaDrm != null) {
            mMediaDrm.release();
            mMediaDrm = null;
        }
    }
}
