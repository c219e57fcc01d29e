package com.obmelia.drmagent.v2.internal.keyextensions;

import com.obmelia.drmagent.v2.AcquireLicenseRequest;
import com.obmelia.drmagent.v2.DRMAgent;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMRights;
import com.obmelia.drmagent.v2.DRMScheme;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.media.playlist.PlayList;
import com.obmelia.drmagent.v2.internal.nativeplayer.ConfigurationHelper;
import com.obmelia.drmagent.v2.internal.nativeplayer.URLMapper;

import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class will keep a reference to all of the registered {@link com.obmelia.drmagent.v2.internal.keyextensions.KeyExtensionInformation} which is needed to provide the {@link KeyExtensionManager.KeyInformation}
 * for every URL (segment) requested.
 */
public class KeyExtensionManager {

    private static String TAG = "KeyExtensionManager";

    /**
     * Keyed by player UUID. Each value holds that player's key extension entries.
     */
    private Map<UUID, RegisteredKeyExtensionInformation> _registeredKeyExtensionInformation = new ConcurrentHashMap<UUID, RegisteredKeyExtensionInformation>();

    /**
     * Passed with every license request while it is non-null.
     */
    private String _customData;
    /**
     * Passed with every license request while it is non-null.
     */
    private String _laUrlOverride;

    private boolean _firstKeyInfoRetrieved = false;

    /**
     * Key IDs whose license is being fetched right now.
     */
    private Set<String> IN_PROGRESS_MAP = new HashSet<String>();
    private Lock IN_PROGRESS_LOCK = new ReentrantLock();
    private ExecutorService _licenseAcquisitionThreads;

    public void setCustomData(String customData) {
        DRMUtilities.d(TAG, "Setting customData");
        this._customData = customData;
    }

    public void setLaUrlOverride(String laUrlOverride) {
        DRMUtilities.d(TAG, "Setting laUrlOverride=" + laUrlOverride);
        this._laUrlOverride = laUrlOverride;
    }

    /**
     * For a specific player ID create an entry containing the set of key extension information
     * parsed so far. An existing entry for the same ID is replaced.
     *
     * @param uuid                    The uuid given by the native player when a new playlist url needs been processed.
     * @param keyExtensionInformation The key extension information to register.
     */
    public void registerURLs(UUID uuid, List<KeyExtensionInformation> keyExtensionInformation) {
        // The list is copied, so later changes to the caller's list do not reach the registry.
        this._registeredKeyExtensionInformation.put(uuid, new RegisteredKeyExtensionInformation(uuid, keyExtensionInformation));
    }

    /**
     * Remove a specific playback instance from the registered set of
     * {@link com.obmelia.drmagent.v2.internal.keyextensions.KeyExtensionInformation} and shut down
     * the license acquisition thread pool.
     *
     * @param playerID
     */
    public void close(UUID playerID) {
        DRMUtilities.d(TAG, "Closing all key extension information for UUID: " + playerID);
        // Only this player's entry is removed, but the pool shut down below is shared by all
        // players.
        this._registeredKeyExtensionInformation.remove(playerID);

        IN_PROGRESS_LOCK.lock();
        try {
            if (this._licenseAcquisitionThreads != null) {
                this._licenseAcquisitionThreads.shutdown();
            }
        } finally {
            IN_PROGRESS_LOCK.unlock();
        }
    }

    /**
     * This method will replace the existing {@link com.obmelia.drmagent.v2.internal.keyextensions.KeyExtensionInformation}
     * with the same playlist URL if we have any previously keyExtensionInformations held for the given playerUUID. If the playerUUID is not "registered"
     * we will just register the keyExtensionInformations anyway.
     *
     * @param playerID           The uuid given by the native player when a new playlist url needs been processed.
     * @param keyExtensionInformations The updated set of key extension information that should be appended
     * @param playLiStUrl        The playListUrl that has been updated. Any previous established key extension information
     *                           matching this playlist will be discarded from the list.
     *
     * @return a boolean indicating if the method call succeeded
     */
    public boolean update(UUID playerID, List<KeyExtensionInformation> keyExtensionInformations, String playLiStUrl) {
        try {
            RegisteredKeyExtensionInformation registeredKeyExtensionInformation = _registeredKeyExtensionInformation.get(playerID);
            if (registeredKeyExtensionInformation != null) {
                registeredKeyExtensionInformation.updateKeyExtensionInformation(keyExtensionInformations, playLiStUrl);
            } else {
                this._registeredKeyExtensionInformation.put(playerID, new RegisteredKeyExtensionInformation(playerID, keyExtensionInformations));
            }

            // Scheduling runs after the registry has changed, so a false result does not mean the
            // registration was left untouched.
            scheduleLicenseAcquisition(keyExtensionInformations);

        } catch (Exception e) {
            DRMUtilities.e(TAG, "Error occurred while processing update: " + e.getMessage(), e);
            return false;
        }
        return true;
    }


    /**
     * This method will replace the existing list of key extension information
     * for the given player id with the incoming list. If the playerUUID is not "registered" we will just register the
     * incoming list.
     *
     * @param playerID           The uuid given by the native player when a new playlist url needs been processed,
     *                           it will help match an existing media player instance (see
     *                           _registeredKeyExtensionInformation).
     * @param keyExtensionInformations The updated set of key extension information
     *
     * @return a boolean indicating if the method call succeeded
     */
    public boolean update(UUID playerID, List<KeyExtensionInformation> keyExtensionInformations) {
        try {
            RegisteredKeyExtensionInformation registeredKeyExtensionInformation = _registeredKeyExtensionInformation.get(playerID);
            if (registeredKeyExtensionInformation != null) {
                registeredKeyExtensionInformation.updateKeyExtensionInformation(keyExtensionInformations);
            } else {
                this._registeredKeyExtensionInformation.put(playerID, new RegisteredKeyExtensionInformation(playerID, keyExtensionInformations));
            }

            // Scheduling runs after the registry has changed, so a false result does not mean the
            // registration was left untouched.
            scheduleLicenseAcquisition(keyExtensionInformations);

        } catch (Exception e) {
            DRMUtilities.e(TAG, "Error occurred while processing update: " + e.getMessage(), e);
            return false;
        }
        return true;
    }

    /**
     * Method to receive notification to kick the license service.  A
     * task is submitted to an asynchronous thread pool that will
     * enforce distinct license acquisition.
     */
    public void scheduleLicenseAcquisition(final List<KeyExtensionInformation> keyExtensionInformations) {
        // Background acquisition runs only after the player has asked for an encrypted segment's
        // key at least once. Until then updates register entries but fetch nothing ahead of time.
        if (this._firstKeyInfoRetrieved == true) {
            IN_PROGRESS_LOCK.lock();
            try {
                if (this._licenseAcquisitionThreads == null) {
                    // Created lazily under the lock so that concurrent callers share one pool. It
                    // has a single thread, so submitted batches run one after another.
                    this._licenseAcquisitionThreads = new ScheduledThreadPoolExecutor(1);
                }
            } finally {
                IN_PROGRESS_LOCK.unlock();
            }

            //  Kick the license acquisition service asynchronously
            _licenseAcquisitionThreads.submit(new Runnable() {
                @Override
                public void run() {
                    for (KeyExtensionInformation keyExtensionInformation : keyExtensionInformations) {
                        acquireLicense(keyExtensionInformation, false);
                    }
                }
            });
        }
    }

    /**
     * Returns true only when this call fetched and stored a new license. False covers rights that
     * are still good, a key already being fetched (when not waiting), an interrupted wait and a
     * failed request.
     */
    private boolean acquireLicense(KeyExtensionInformation keyExtensionInformation, boolean awaitIfBusy) {
        DRMContentImpl drmContentImpl = (DRMContentImpl) DRMAgent.DRMAgentFactory.getInstance().getDRMContent(keyExtensionInformation.mDRMHeader, DRMContentFormat.HTTP_LIVE_STREAMING, DRMScheme.PLAYREADY);

        try {
            drmContentImpl.setUseHeadlessHLS(false);
            drmContentImpl.setURI(URI.create(keyExtensionInformation.mURL));

            boolean shouldFetchNewLicense = false;

            DRMRights drmRights = drmContentImpl.getDRMRights();

            DRMRights.DRMRightsType drmRightsType = drmRights.getDRMRightsType();
            if (drmRightsType != DRMRights.DRMRightsType.VALID) {
                shouldFetchNewLicense = true;
            }

            if (!shouldFetchNewLicense) {
                Date endDate = drmRights.getEndDate();
                if (endDate != null) {
                    DRMUtilities.d(TAG, "License is expires on " + endDate);
                    long endDateTimestamp = endDate.getTime();
                    long timeLeft = endDateTimestamp - System.currentTimeMillis();
                    int forceLicenseRenewalThreshold = (Integer) ConfigurationHelper.getValue(ConfigurationHelper.HttpLiveStreaming.Extensions.FORCE_LICENSE_RENEWAL_THRESHOLD);
                    DRMUtilities.v(TAG, "License validity threshold: %d", forceLicenseRenewalThreshold);
                    // Both sides are in milliseconds. A license already past its end date gives a
                    // negative timeLeft, so it is always renewed. For example, a 60000 ms
                    // threshold and 45000 ms left forces a new license.
                    if (timeLeft < forceLicenseRenewalThreshold) {
                        DRMUtilities.d(TAG, "License is valid but expires in less than %d milliseconds (actually %d ms), will force new license", forceLicenseRenewalThreshold, timeLeft);
                        shouldFetchNewLicense = true;
                    }
                }
            }

            if (shouldFetchNewLicense) {
                // The add succeeds only for the first caller holding this key ID, so only one
                // caller at a time fetches a license for a given key. Background calls
                // (awaitIfBusy false) give up at once; calls made on behalf of the player poll
                // every 100 ms until the key is free.
                if (IN_PROGRESS_MAP.add(keyExtensionInformation.mKeyID)) {
                    // no one was processing it
                } else {
                    if (!awaitIfBusy) {
                        return false;
                    }
                    // have to wait until its not
                    while (!IN_PROGRESS_MAP.add(keyExtensionInformation.mKeyID)) {
                        // no one else in this block can acquire license for this given key, unless the other
                        // thread sorts it out first
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            DRMUtilities.e(TAG, "Interrupted while sleeping, will bail");
                            return false;
                        }
                    }
                }
                try {
                    // Another thread may have acquired the license in the meantime,
                    // so do not refetch if it is already valid
                    drmRights = drmContentImpl.getDRMRights();
                    if (drmRights.getDRMRightsType() == DRMRights.DRMRightsType.VALID) {
                        DRMUtilities.d(TAG, "Key extension information " + keyExtensionInformation.mKeyID + " now has a license, will simply bail without retrieving one");
                        return false;
                    }
                    DRMUtilities.d(TAG, "Key extension information " + keyExtensionInformation.mKeyID + " requires a new license, retrieving");
                    try {
                        long startTime = System.currentTimeMillis();
                        AcquireLicenseRequest acquireLicenseRequest = new AcquireLicenseRequest(drmContentImpl);
                        acquireLicenseRequest.setUseAsync(false);
                        if (this._customData != null) {
                            DRMUtilities.d(TAG, "Custom Data set, will use during license acquisition.");
                            acquireLicenseRequest.setCustomData(this._customData);
                        }
                        if (this._laUrlOverride != null) {
                            DRMUtilities.d(TAG, "LA URL override set, will use during license acquisition.");
                            acquireLicenseRequest.setLaUrlOverride(this._laUrlOverride);
                        }
                        DRMAgent.DRMAgentFactory.getInstance().acquireLicense(acquireLicenseRequest);
                        DRMUtilities.d(TAG, "License for key extension information " + keyExtensionInformation.mKeyID + " retrieved in " + (System.currentTimeMillis() - startTime) + " ms");
                        keyExtensionInformation.mIsLicensed = true;
                        return true;
                    } catch (DRMAgentException e) {
                        DRMUtilities.e(TAG, "Error while acquiring license: " + e.getMessage(), e);
                        return false;
                    }
                } finally {
                    // The key ID is freed on every exit from the fetch, including failures, so
                    // callers waiting on it can go on.
                    IN_PROGRESS_MAP.remove(keyExtensionInformation.mKeyID);
                }
            } else {
                return false;
            }

        } finally {
            // The content is released on every path, including the early returns and any
            // exception.
            drmContentImpl.release();
        }
    }

    /**
     * Based on the passed url, this method looks up the registered key extension information
     * matching it.
     *
     * @param url for which we want to retrieve the key information
     *
     * @return the {@link KeyExtensionManager.KeyInformation} instance for the passed url,
     *         will return null if not found
     */
    public KeyInformation getKeyInformation(String url) {
        KeyInformation keyInformation = null;
        if (this._registeredKeyExtensionInformation.isEmpty()) {
            DRMUtilities.v(TAG, "No key extension information registered, will simply return");
        } else {
            String target = url;
            URLMapper.MappedEntry mappedEntry = URLMapper.getMappedEntry(target);
            if (mappedEntry != null) {
                DRMUtilities.v(TAG, "Found mapped URL for " + url + ", rewriting");
                target = getActualTarget(mappedEntry);
            }
            try {
                // The first match across all players is returned. If two players register the same
                // target, which one wins is not defined, because the map's iteration order is not
                // fixed.
                for (RegisteredKeyExtensionInformation registeredKeyExtensionInformation : this._registeredKeyExtensionInformation.values()) {
                    for (KeyExtensionInformation keyExtensionInformation : registeredKeyExtensionInformation._keyExtensionInformation) {
                        if (keyExtensionInformation.mURIs.containsKey(target)) {
                            if (DRMUtilities.isLoggableV()) {
                                //  ignore for now
                            }

                            if (keyExtensionInformation.isEncrypted()) {
                                // Waits for any fetch already under way for this key, so the
                                // player gets its key only once a license has been attempted.
                                acquireLicense(keyExtensionInformation, true);
                                this._firstKeyInfoRetrieved = true;
                            }

                            keyInformation = createKeyInformation(target, keyExtensionInformation);
                            return keyInformation;
                        }
                    }
                }
            } catch (Exception e) {
                DRMUtilities.e(TAG, "Error while providing key information for: " + url, e);
            }

            DRMUtilities.e(TAG, "No match found while providing key information for: " + url);
        }

        // Null is returned when nothing is registered, when no entry matches, and when the lookup
        // throws.
        return keyInformation;
    }

    /**
     * A byte-range segment is keyed as URL, "@" and range start, for example "seg.ts@1024". The
     * keys of mURIs must use the same form for such segments to match.
     */
    private String getActualTarget(URLMapper.MappedEntry mappedEntry) {
        return mappedEntry.hasByteRange() ? mappedEntry.mURL + "@" + mappedEntry.mByteRangeStart : mappedEntry.mURL;
    }

    /**
     * Create an instance of {@link KeyExtensionManager.KeyInformation} identifying the key extension information related to the URL.
     * @param url                    is the media segment request currently being processed by the native player.
     * @param keyExtensionInformation The key extension information associated to the URL matched so far.
     */
    private KeyInformation createKeyInformation(String url, KeyExtensionInformation keyExtensionInformation) throws Exception {
        // Callers match on mURIs.containsKey(url) first, so the entry is present here.
        KeyExtensionInformation.MediaSegmentEntry mediaSegmentEntry = keyExtensionInformation.mURIs.get(url);

        KeyInformation keyInformation = new KeyInformation();

        keyInformation.encryptionMethod = keyExtensionInformation.mEncMethod;

        // For clear segments only encryptionMethod is set. iv and drmHeader stay null and
        // useKrypton stays false.
        if (keyExtensionInformation.isEncrypted()) {
            if (keyExtensionInformation.mUseKrypton) {
                keyInformation.useKrypton = true;
                keyInformation.iv = createKryptonIV(keyExtensionInformation.mBaseIV, mediaSegmentEntry._index);
                keyInformation.drmHeader = keyExtensionInformation.mDRMHeader;
            } else {
                keyInformation.iv = createIV(keyExtensionInformation.mBaseIV, mediaSegmentEntry._index);
                // The envelope header embeds the IV, so the IV has to be built first.
                keyInformation.drmHeader = EnvelopeFileHeaderBuilder.buildHeader(keyExtensionInformation.mDRMHeader, keyInformation.iv);
            }

        }

        return keyInformation;
    }

    /**
     * Create the IV for the single media segment file matched. The first eight bytes of the base IV
     * are converted to a long, incremented by the segment index, converted back and reversed.
     * The result is placed at the start of a 24-byte array.
     *
     * @param baseIV set of raw bytes taken from the base IV in the playlist.
     *
     * @param index        The index of the the media chunk
     *
     * @return the 24-byte IV
     */
    private byte[] createIV(byte[] baseIV, int index) {
        byte[] shuftInitVectorBytes = new byte[8];

        // baseIV must have at least 8 bytes.
        System.arraycopy(baseIV, 0, shuftInitVectorBytes, 0, shuftInitVectorBytes.length);

        long shuftInitVectorValue = DRMUtilities.toLong(shuftInitVectorBytes);

        // The index is widened to long before adding, and the sum wraps silently on overflow. For
        // example, a base value of 0x10 and index 5 give 0x15.
        shuftInitVectorBytes = DRMUtilities.toByteArray((shuftInitVectorValue + index), 8);

        DRMUtilities.reverseInPlace(shuftInitVectorBytes);

        // Only the first 8 bytes are filled; the other 16 stay zero.
        byte[] iv = new byte[24];
        //  Copy the array
        System.arraycopy(shuftInitVectorBytes, 0, iv, 0, shuftInitVectorBytes.length);

        return iv;
    }
    /**
     * Create the 16-byte IV for the single media segment file matched. The first eight bytes of the
     * base IV are converted to a long and incremented by the segment index; the last eight bytes
     * are copied unchanged from the base IV.
     *
     * @param baseIV set of raw bytes taken from the base IV in the playlist.
     *
     * @param index  The index of the the media chunk
     *
     * @return the 16-byte IV
     */
    private byte[] createKryptonIV(byte[] baseIV, int index) {
        byte[] shuftInitVectorBytes = new byte[8];
        // baseIV must have at least 16 bytes, because the second half is copied below.
        System.arraycopy(baseIV, 0, shuftInitVectorBytes, 0, shuftInitVectorBytes.length);
        long shuftInitVectorValue = DRMUtilities.toLong(shuftInitVectorBytes);
        shuftInitVectorBytes = DRMUtilities.toByteArray((shuftInitVectorValue + index), 8);

        // Unlike createIV, the counter bytes are not reversed here. For example, base value 0x10
        // and index 3 give a counter of 0x13 in bytes 0 to 7, and bytes 8 to 15 are the same as in
        // baseIV.
        byte[] iv = new byte[16];

        System.arraycopy(shuftInitVectorBytes, 0, iv, 0, shuftInitVectorBytes.length);
        System.arraycopy(baseIV, 8, iv, 8, 8);

        return iv;
    }


    /**
     * Handles the processing of a playlist and updates the key extension information found in it
     *
     * @param playbackID        the unique identifier of the request stream
     * @param playbackUrl       the base url the playlist url is resolved against
     * @param intermediaryUrl   the playlist url, relative to the base url
     * @param contentPlaylist   the content of the playlist
     * @param isUsingHeadlessHls a boolean indicating if the current usage of DRMAgent uses the
     *                          Headless HLS feature
     */
    public void processPlaylist(String playbackID, String playbackUrl, String intermediaryUrl, String contentPlaylist,
                                boolean isUsingHeadlessHls) {
        try {
            final URL playbackURL = new URL(playbackUrl);
            String urlStr = intermediaryUrl;

            //  Handle relative path
            if (urlStr.startsWith("./")) {
                // Only a leading "./" is stripped. Any other relative form is appended as it
                // stands.
                urlStr = urlStr.substring(2);
            }

            final URI referencePlaylistURI = URI.create(playbackURL.toURI().resolve(".").toString() + urlStr);
            final PlayList fromStringPlayList = new PlayList(referencePlaylistURI.toURL(), contentPlaylist);
            KeyExtensionsParserCallback refreshedPlaylistCallback = new KeyExtensionsParserCallback();

            //  look for update
            fromStringPlayList.parse(refreshedPlaylistCallback);

            if(refreshedPlaylistCallback.hasKeyExtensions()) {
                // Headless HLS merges by playlist URL, so entries from other playlists of the same
                // player are kept. Otherwise the player's whole list is replaced.
                if (isUsingHeadlessHls) {
                    // A playbackID that is not a UUID string throws here and is only logged.
                    update(UUID.fromString(playbackID), refreshedPlaylistCallback.getKeyExtensionInformation(), referencePlaylistURI.toString());
                } else {
                    update(UUID.fromString(playbackID), refreshedPlaylistCallback.getKeyExtensionInformation());
                }
            }
        } catch (Exception e) {
            DRMUtilities.e(TAG, "Error processing playlist: " + e.getMessage(), e);
        }
    }

    /**
     * This class simply retains the set of {@link com.obmelia.drmagent.v2.internal.keyextensions.KeyExtensionInformation}
     * which the {@link com.obmelia.drmagent.v2.internal.keyextensions.KeyExtensionManager} uses to provide the native player with an
     * instance of {@link KeyExtensionManager.KeyInformation}
     */
    public static class RegisteredKeyExtensionInformation {
        UUID _uuid;
        List<KeyExtensionInformation> _keyExtensionInformation;

        public RegisteredKeyExtensionInformation(UUID uuid, List<KeyExtensionInformation> keyExtensionInformation) {
            this._uuid = uuid;
            // The copy decouples the registry from the caller's list.
            this._keyExtensionInformation = new LinkedList<KeyExtensionInformation>(keyExtensionInformation);
        }

        public synchronized void updateKeyExtensionInformation(List<KeyExtensionInformation> keyExtensionInformation) {
            _keyExtensionInformation.clear();
            _keyExtensionInformation.addAll(keyExtensionInformation);
        }

        /**
         * Entries whose mURL equals playListUrl are dropped and the new ones appended. A null
         * playListUrl removes nothing, so the new entries are only appended.
         */
        public synchronized void updateKeyExtensionInformation(List<KeyExtensionInformation> keyExtensionInformation, String playListUrl) {
            for (Iterator<KeyExtensionInformation> iterator = _keyExtensionInformation.iterator(); iterator.hasNext(); ) {
                KeyExtensionInformation keyExtensionInformationInSegmentMap = iterator.next();
                if (keyExtensionInformationInSegmentMap.mURL.equals(playListUrl)) {
                    iterator.remove();
                }
            }
            _keyExtensionInformation.addAll(keyExtensionInformation);
        }

        @Override
        public String toString() {
            return "RegisteredKeyExtensionInformation{" +
                    "_keyExtensionInformation=" + _keyExtensionInformation +
                    ", _uuid=" + _uuid +
                    '}';
        }
    }

    /**
     * This class is ultimately used by the native player to retrieve the encryption key of a
     * segment among other things.
     */
    public static class KeyInformation {
        public String encryptionMethod;
        /**
         * The built IV byte array, should be used to initialize / reset the decryption cipher instance.
         */
        public byte[] iv;
        /**
         * The built envelope file header or Krypton header
         */
        public byte[] drmHeader;
        /**
         * If Krypton should be used instead of "classic" PlayReady decryption method, the boolean
         * value is then true.
         */
        public boolean useKrypton;

        /**
         * Compares the arrays by content, so two instances built for the same segment are equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof KeyInformation)) return false;

            KeyInformation that = (KeyInformation) o;

            if (!Arrays.equals(drmHeader, that.drmHeader)) return false;
            if (encryptionMethod != null ? !encryptionMethod.equals(that.encryptionMethod) : that.encryptionMethod != null)
                return false;
            if (!Arrays.equals(iv, that.iv)) return false;
            if (useKrypton != that.useKrypton) return false;

            return true;
        }

        /**
         * Uses the same fields as equals and hashes the arrays by content to stay consistent with
         * it.
         */
        @Override
        public int hashCode() {
            int result = iv != null ? Arrays.hashCode(iv) : 0;
            result = 31 * result + (drmHeader != null ? Arrays.hashCode(drmHeader) : 0);
            result = 31 * result + (encryptionMethod != null ? encryptionMethod.hashCode() : 0);
            result = 31 * result + (useKrypton ? 1 : 0);
            return result;
        }
    }
}
