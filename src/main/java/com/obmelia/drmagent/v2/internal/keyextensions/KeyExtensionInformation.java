package com.obmelia.drmagent.v2.internal.keyextensions;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * All fields are public and mutable, and equals/hashCode read all of them. An instance changed
 * after being put in a hash-based collection can no longer be found there.
 */
public class KeyExtensionInformation {

    /** Base IV if one was supplied, NULL if not */
    public byte[] mBaseIV;

    /** Identifier for the key extension. **/
    public String mID;

    /** The URL for the key **/
    public String mURL;

    /** DRMHeader Field */
    public byte[] mDRMHeader;

    /** Encryption type (NULL if ID is not an encryption type) */
    public String mEncMethod;

    /** Key ID field */
    public String mKeyID;

    /** List of all the matching MediaSegmentEntries that are associated with this key extension */
    public Map<String, MediaSegmentEntry> mURIs = new HashMap<String, MediaSegmentEntry>();

    /** Flag indicating whether this key is licensed */
    public boolean mIsLicensed;

    /** Flag indicating whether the default IV is used */
    public boolean mUsesDefaultIV = false;

    /** Flag indicating whether this key should be treated as using encryption based on krypton key information */
    public boolean mUseKrypton = false;

    /**
     * Adds a URI to the entry. This is typically the URI for a Media Segment. Multiple URI elements
     * may be added since it's possible for the same encryption information to be used for multiple
     * files.
     *
     * @param uri the uri to add.
     * @param index the index of the Media segment associated with the URI.
     */
    public void addURI(String uri, int index) {
        // mURIs is keyed by URI, so adding the same URI again replaces the earlier entry and keeps
        // only the latest index.
        MediaSegmentEntry mediaSegmentEntry = new MediaSegmentEntry();

        mediaSegmentEntry._index = index;
        mediaSegmentEntry._uri = uri;

        mURIs.put(uri, mediaSegmentEntry);
    }


    @Override
    public String toString() {
        return "KeyExtensionInformation{" +
               "mBaseIV=" + mBaseIV +
               ", mID='" + mID + '\'' +
               ", mURL='" + mURL + '\'' +
               ", mDRMHeader=" + mDRMHeader +
               ", mEncMethod='" + mEncMethod + '\'' +
               ", mKeyID='" + mKeyID + '\'' +
               ", mURIs=" + mURIs +
               ", mIsLicensed=" + mIsLicensed +
               ", mUsesDefaultIV=" + mUsesDefaultIV +
               ", mUseKrypton=" + mUseKrypton +
               '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof KeyExtensionInformation)) {
            return false;
        }

        KeyExtensionInformation that = (KeyExtensionInformation) o;

        // Byte arrays are compared by content with Arrays.equals, matching the Arrays.hashCode
        // used in hashCode. Two instances with equal attributes but different segment maps are not
        // equal.
        if (mIsLicensed != that.mIsLicensed) {
            return false;
        }

        if (!Arrays.equals(mBaseIV, that.mBaseIV)) {
            return false;
        }

        if (!Arrays.equals(mDRMHeader, that.mDRMHeader)) {
            return false;
        }

        if (mEncMethod != null ? !mEncMethod.equals(that.mEncMethod) : that.mEncMethod != null) {
            return false;
        }

        if (mID != null ? !mID.equals(that.mID) : that.mID != null) {
            return false;
        }

        if (mKeyID != null ? !mKeyID.equals(that.mKeyID) : that.mKeyID != null) {
            return false;
        }

        if (mURIs != null ? !mURIs.equals(that.mURIs) : that.mURIs != null) {
            return false;
        }

        if (mURL != null ? !mURL.equals(that.mURL) : that.mURL != null) {
            return false;
        }

        if (mUsesDefaultIV != that.mUsesDefaultIV) {
            return false;
        }

        if (mUseKrypton != that.mUseKrypton) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Every field compared in equals contributes here, which keeps equal objects hashing
        // equally. Any field added to equals must be added here too.
        int result = mID != null ? mID.hashCode() : 0;
        result = 31 * result + (mURL != null ? mURL.hashCode() : 0);
        result = 31 * result + (mDRMHeader != null ? Arrays.hashCode(mDRMHeader) : 0);
        result = 31 * result + (mEncMethod != null ? mEncMethod.hashCode() : 0);
        result = 31 * result + (mKeyID != null ? mKeyID.hashCode() : 0);
        result = 31 * result + (mBaseIV != null ? Arrays.hashCode(mBaseIV) : 0);
        result = 31 * result + (mURIs != null ? mURIs.hashCode() : 0);
        result = 31 * result + (mIsLicensed ? 1 : 0);
        result = 31 * result + (mUsesDefaultIV ? 1 : 0);
        result = 31 * result + (mUseKrypton ? 1 : 0);
        return result;
    }

    /**
     * Only the exact, case-sensitive method string counts as encrypted. A null mEncMethod returns
     * false.
     */
    public boolean isEncrypted() {
        return "AES-128-CTR".equals(mEncMethod);
    }


    /**
     * Same content as toString but without mURIs, so the log line does not grow with the number of
     * media segments.
     */
    public String getLogData() {
        return "KeyExtensionInformation{" +
               "mBaseIV=" + mBaseIV +
               ", mID='" + mID + '\'' +
               ", mURL='" + mURL + '\'' +
               ", mDRMHeader=" + mDRMHeader +
               ", mEncMethod='" + mEncMethod + '\'' +
               ", mKeyID='" + mKeyID + '\'' +
               ", mIsLicensed=" + mIsLicensed +
               ", mUsesDefaultIV=" + mUsesDefaultIV +
               ", mUseKrypton=" + mUseKrypton +
               '}';
    }

    /**
     * Media Segment Entry object used to indicate what Media Segments are used with which key extension details.
     */
    public static class MediaSegmentEntry {

        /** URI for the media segment */
        public String _uri;

        /** Index for the media segment */
        public int _index;

        @Override
        public String toString() {
            return "MediaSegmentEntry{" +
                   "_index=" + _index +
                   ", _uri='" + _uri + '\'' +
                   "} " + super.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (!(o instanceof MediaSegmentEntry)) {
                return false;
            }

            MediaSegmentEntry that = (MediaSegmentEntry) o;

            if (_index != that._index) {
                return false;
            }

            return _uri != null ? _uri.equals(that._uri) : that._uri == null;
        }

        @Override
        public int hashCode() {
            int result = _uri != null ? _uri.hashCode() : 0;
            result = 31 * result + _index;
            return result;
        }
    }
}
