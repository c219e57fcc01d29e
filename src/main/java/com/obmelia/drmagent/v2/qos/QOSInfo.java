/*
 * Holds quality-of-service data for a playback session: running network byte and duration
 * counters, bitrate switches, errors, and media fragment downloads built from one or more
 * downloaded data fragments. PlaybackStatistics ties these together by keeping lists of
 * BitrateSwitch, Error and MediaFragmentDownload records. Each MediaFragmentDownload wraps a
 * MediaFragment, which in turn owns a list of DownloadedDataFragment entries; adding an entry also
 * adds its size to the fragment's total. Each class defines equality and hashing from its own
 * fields, so records compare by value, and lists of them compare element by element in order.
 */
package com.obmelia.drmagent.v2.qos;

import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMUtilities;

import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Quality of Service information data structures
 */
public class QOSInfo {
    /**
     * Network statistics since creation of the session
     */
    public static class NetworkStatistics {
        /**
         * Incoming network statistics
         */
        public long
            mTotalNumberOfBytesIn,
            mTotalDownloadDurationIn,
            mAverageBytesPerSecondIn;
        
        /**
         * Outgoing network statistics
         */
        public long
            mTotalNumberOfBytesOut,
            mTotalDownloadDurationOut,
            mAverageBytesPerSecondOut;
        
        /**
         * Last measured outgoing network statistics
         */
        public long
            mLastNumberOfBytesOut,
            mLastDownloadDurationOut;

        /**
         * Last measured incoming network statistics
         */
        public long
                mLastNumberOfBytesIn,
                mLastDownloadDurationIn;

        /**
         * Two instances are equal only when all ten counters match exactly; a null or foreign
         * argument fails the instanceof test and yields false.
         */
        @Override
        public boolean equals(Object another){
            if(this == another)
                return true;

            if(!(another instanceof NetworkStatistics))
                return false;

            NetworkStatistics anotherStats = (NetworkStatistics)another;
            return mAverageBytesPerSecondIn == anotherStats.mAverageBytesPerSecondIn &&
                    mAverageBytesPerSecondOut == anotherStats.mAverageBytesPerSecondOut &&
                    mLastDownloadDurationIn == anotherStats.mLastDownloadDurationIn &&
                    mLastDownloadDurationOut == anotherStats.mLastDownloadDurationOut &&
                    mLastNumberOfBytesIn == anotherStats.mLastNumberOfBytesIn &&
                    mLastNumberOfBytesOut == anotherStats.mLastNumberOfBytesOut &&
                    mTotalDownloadDurationIn==anotherStats.mTotalDownloadDurationIn &&
                    mTotalDownloadDurationOut == anotherStats.mTotalDownloadDurationOut &&
                    mTotalNumberOfBytesIn == anotherStats.mTotalNumberOfBytesIn &&
                    mTotalNumberOfBytesOut == anotherStats.mTotalNumberOfBytesOut;
        }
        
        /**
         * Each long is folded to 32 bits by XOR-ing its high half into its low half, then mixed in
         * with the usual factor of 31; for example 0x100000001 folds to 1 ^ 1 = 0. All ten fields
         * that equals compares are hashed, so equal objects always share a hash.
         */
        @Override
        public int hashCode() {
            int result = (int) (mTotalNumberOfBytesIn ^ (mTotalNumberOfBytesIn >>> 32));
            result = 31 * result + (int) (mTotalDownloadDurationIn ^ (mTotalDownloadDurationIn >>> 32));
            result = 31 * result + (int) (mAverageBytesPerSecondIn ^ (mAverageBytesPerSecondIn >>> 32));
            result = 31 * result + (int) (mTotalNumberOfBytesOut ^ (mTotalNumberOfBytesOut >>> 32));
            result = 31 * result + (int) (mAverageBytesPerSecondOut ^ (mAverageBytesPerSecondOut >>> 32));
            result = 31 * result + (int) (mLastNumberOfBytesIn ^ (mLastNumberOfBytesIn >>> 32));
            result = 31 * result + (int) (mLastDownloadDurationIn ^ (mLastDownloadDurationIn >>> 32));
            result= 31 * result +  (int) (mLastNumberOfBytesOut ^ (mLastNumberOfBytesOut >>> 32));
            result = 31 * result +(int) (mTotalDownloadDurationOut ^ (mTotalDownloadDurationOut >>> 32));
            result = 31 * result + (int) (mLastDownloadDurationOut ^ (mLastDownloadDurationOut >>> 32));
            return result;
        }
        
        /**
         * The appended super.toString() is Object's class-name@hex-hash form, which calls the
         * overridden hashCode above, so the suffix changes whenever any counter changes.
         */
        @Override
        public String toString(){
            return "NetworkStatistics{" +
                    "mAverageBytesPerSecondIn=" + mAverageBytesPerSecondIn +
                    ", mTotalNumberOfBytesIn=" + mTotalNumberOfBytesIn +
                    ", mTotalDownloadDurationIn=" + mTotalDownloadDurationIn +
                    ", mTotalNumberOfBytesOut=" + mTotalNumberOfBytesOut +
                    ", mAverageBytesPerSecondOut=" + mAverageBytesPerSecondOut +
                    ", mLastNumberOfBytesIn=" + mLastNumberOfBytesIn+
                    ", mLastDownloadDurationIn=" + mLastDownloadDurationIn +
                    ", mLastNumberOfBytesOut=" + mLastNumberOfBytesOut +
                    ", mTotalDownloadDurationOut=" + mTotalDownloadDurationOut +
                    ", mLastDownloadDurationOut=" + mLastDownloadDurationOut+
                    "} " + super.toString();
        }
    }

    /**
     * Represents a bit rate switch occurred
     */
    public static class BitrateSwitch {
        public final int mNewBitrate;
        public final int mOldBitrate;
        public final long mPosition;
        public final long mTimestamp;

        /**
         * The parameters come old-then-new, the reverse of the field declaration order, so callers
         * must pass the previous bitrate first; all four fields are final and fixed here.
         */
        public BitrateSwitch(int oldBitRate, int newBitrate, long position, long timestamp){
            this.mNewBitrate = newBitrate;
            this.mOldBitrate = oldBitRate;
            this.mPosition = position;
            this.mTimestamp = timestamp;
        }

        /**
         * Value equality over the two bitrates, the position and the timestamp.
         */
        @Override
        public boolean equals(Object another){
            if(this == another)
                return true;

            if(!(another instanceof BitrateSwitch))
                return false;

            BitrateSwitch anotherInfo = (BitrateSwitch)another;
            return mNewBitrate == anotherInfo.mNewBitrate &&
                    mOldBitrate == anotherInfo.mOldBitrate &&
                    mPosition == anotherInfo.mPosition &&
                    mTimestamp == anotherInfo.mTimestamp;
        }

        /**
         * Hashes the same four fields that equals compares, only in a different order, which keeps
         * equal switches on equal hashes.
         */
        @Override
        public int hashCode() {
            int result = (int) (mPosition ^ (mPosition >>> 32));
            result = 31 * result + (int) (mTimestamp ^ (mTimestamp >>> 32));
            result = 31 * result + mOldBitrate;
            result = 31 * result + mNewBitrate;
            return result;
        }


        @Override
        public String toString(){
            return "BitrateSwitch{" +
                    "mNewBitrate=" + mNewBitrate +
                    ", mPosition=" + mPosition +
                    ", mTimestamp=" + mTimestamp +
                    ", mOldBitrate=" + mOldBitrate +
                    "} " + super.toString();
        }
    }

    /**
     * Represents an error occurred
     */
    public static class Error {
        public final DRMError mDRMError;
        public final long mPosition;
        public final long mTimestamp;
        /**
         * No check is made on drmError, so it may be null; hashCode below maps a null error to 0.
         */
        public Error(DRMError drmError, long position, long timestamp){
            this.mDRMError = drmError;
            this.mPosition = position;
            this.mTimestamp = timestamp;
        }

        @Override
        public boolean equals(Object another){
            if(this == another)
                return true;

            if(!(another instanceof Error))
                return false;

            // The error is compared with ==, by reference, while the hash uses
            // mDRMError.hashCode().
            Error anotherError = (Error)another;
            return mPosition == anotherError.mPosition &&
                    mTimestamp == anotherError.mTimestamp &&
                    mDRMError == anotherError.mDRMError;
        }

        @Override
        public int hashCode() {
            int result = (int) (mPosition ^ (mPosition >>> 32));
            result = 31 * result + (int) (mTimestamp ^ (mTimestamp >>> 32));
            result = 31 * result + (mDRMError != null ? mDRMError.hashCode() : 0);
            return result;
        }

        @Override
        public String toString(){
            return "Error{" +
                    "mDRMError=" + mDRMError +
                    ", mPosition=" + mPosition +
                    ", mTimestamp=" + mTimestamp +
                    "} " + super.toString();
        }
    }

    public enum DownloadClientType {
        CDN, PLAYER
    }

    public static class MediaFragmentDownload {
        public DownloadClientType mDownloadClientType;
        public MediaFragment mMediaFragment;
        @Override
        public boolean equals(Object another){
            if(this == another)
                return true;
            if(!(another instanceof MediaFragmentDownload))
                return false;
            MediaFragmentDownload anotherDownload = (MediaFragmentDownload)another;
            // The client type is compared with == as enum constants are single instances; the
            // fragment comparison is null-safe, so two downloads with null fragments and the same
            // type are equal.
            return mDownloadClientType == anotherDownload.mDownloadClientType &&
                    (mMediaFragment != null ? mMediaFragment.equals(anotherDownload.mMediaFragment) : anotherDownload.mMediaFragment == null);
        }

        @Override
        public int hashCode() {
            // A null type or fragment contributes 0, so a fresh, unset download hashes to 0.
            int result = (mDownloadClientType != null ? mDownloadClientType.hashCode() : 0);
            result = 31 * result + (mMediaFragment != null ? mMediaFragment.hashCode() : 0);
            return result;
        }

        @Override
        public String toString(){
            return "MediaFragmentDownload{" +
                    "mDownloadClientType=" + mDownloadClientType +
                    ", mMediaFragment=" + mMediaFragment +
                    "} " + super.toString();
        }
    }

    public static class MediaFragment {
        public int mBitrate;
        public long mIndex;
        public long mDataSize;
        public long mDuration;
        public long mPosition;
        public long mTimestamp;
        public boolean mForCache;
        /**
         * Starts empty and grows through addDownloadedDataFragment, which also adds each entry's
         * size to mDataSize.
         */
        public List<DownloadedDataFragment> mDownloadedDataFragments = new ArrayList<DownloadedDataFragment>();

        /**
         * Returns the list itself rather than a copy, so additions made through it bypass the size
         * total kept by addDownloadedDataFragment.
         */
        public List<DownloadedDataFragment> getDownloadedDataFragments() {
            return mDownloadedDataFragments;
        }

        /**
         * Returns the first downloaded data fragment.
         */
        public DownloadedDataFragment getDownloadedDataFragment(){
            // Throws IndexOutOfBoundsException when no fragment has been added yet.
            return mDownloadedDataFragments.get(0);
        }

        /**
         * Synchronized on this fragment so the size total and the list stay in step when several
         * threads add; for example, starting at 0 and adding entries of 1000 and 500 bytes leaves
         * mDataSize at 1500 and two list entries. A null argument throws NullPointerException
         * before anything changes.
         */
        public synchronized void addDownloadedDataFragment(DownloadedDataFragment downloadedDataFragment){
            mDataSize += downloadedDataFragment.mDataSize;
            mDownloadedDataFragments.add(downloadedDataFragment);
        }

        @Override
        public boolean equals(Object another){
            if(this == another)
                return true;
            if(!(another instanceof MediaFragment))
                return false;
            MediaFragment anotherFragment = (MediaFragment)another;
            // The list comparison uses List.equals, which needs the same size and pairwise-equal
            // DownloadedDataFragment entries in the same order.
            return mBitrate == anotherFragment.mBitrate &&
                    mDataSize == anotherFragment.mDataSize &&
                    mDuration == anotherFragment.mDuration &&
                    mForCache == anotherFragment.mForCache &&
                    mIndex == anotherFragment.mIndex &&
                    mPosition == anotherFragment.mPosition &&
                    mTimestamp == anotherFragment.mTimestamp &&
                    (mDownloadedDataFragments != null ? mDownloadedDataFragments.equals(anotherFragment.mDownloadedDataFragments) : anotherFragment.mDownloadedDataFragments == null);
        }

        @Override
        public int hashCode() {
            // All fields here are public and mutable, so the hash changes whenever any of them, or
            // the list, changes; an instance must not be altered while it sits in a hash-based set
            // or serves as a map key.
            int result = (int) (mIndex ^ (mIndex >>> 32));
            result = 31 * result + mBitrate;
            result = 31 * result + (int) (mDataSize ^ (mDataSize >>> 32));
            result = 31 * result + (int) (mDuration ^ (mDuration >>> 32));
            result = 31 * result + (int) (mPosition ^ (mPosition >>> 32));
            result = 31 * result + (int) (mTimestamp ^ (mTimestamp >>> 32));
            result = 31 * result + (mForCache ? 1 : 0);
            result = 31 * result + (mDownloadedDataFragments != null ? mDownloadedDataFragments.hashCode() : 0);
            return result;
        }

        @Override
        public String toString(){
            return "MediaFragment{" +
                    "mBitrate=" + mBitrate +
                    ", mIndex=" + mIndex +
                    ", mDataSize=" + mDataSize +
                    ", mDuration=" + mDuration +
                    ", mPosition=" + mPosition +
                    ", mTimestamp=" + mTimestamp +
                    ", mForCache=" + mForCache +
                    ", mDownloadedDataFragments=" + mDownloadedDataFragments +
                    "} " + super.toString();
        }
    }

    /**
     * Contains downloaded data fragment information
     */
    public static class DownloadedDataFragment {
        /**
         * Private and assigned only here, so every instance holds the same simple class name; used
         * as the log tag in setURL and also included in equals, hashCode and toString.
         */
        private String TAG = DownloadedDataFragment.class.getSimpleName();
        public String mContentType;
        public long mIndex;
        public int mHTTPResponseCode;
        public long mDataSize;
        public long mTotalDuration;
        public URL mURL;
        /**
         * Filled by setURL; entries are appended and never cleared, so calling setURL twice
         * accumulates the addresses of both hosts.
         */
        public List<String> mResolvedAddresses = new ArrayList<String>();
        public long mRangeIndex;
        public long mRangeLength;

        public long mDurationUntilData;
        public long mDurationInIO;

        public long mStartTime;
        public long mEndTime;

        public DownloadedDataFragment(){}
        /**
         * Delegates to setDownloadedDataFragment so both construction and later updates assign the
         * same five fields the same way.
         */
        public DownloadedDataFragment(String contentType, long dataSize, long totalDuration, int HTTPResponseCode, long index){
            setDownloadedDataFragment(contentType, dataSize, totalDuration, HTTPResponseCode, index);
        }

        /**
         * Stores the URL first, so it stays set even when host resolution fails below.
         */
        public void setURL(URL url){
            mURL = url;
            try {
                // InetAddress.getAllByName performs a blocking name lookup, so calling this on a
                // thread that must not wait on the network can stall it; each resolved address is
                // appended in its textual form.
                InetAddress[] addresses = InetAddress.getAllByName(mURL.getHost());
                for(InetAddress addr : addresses)
                    mResolvedAddresses.add(addr.getHostAddress());
            } catch (Exception e){
                // Any failure, including a null URL, is logged rather than rethrown; the lookup
                // throws before any address is appended, so the address list is left unchanged.
                DRMUtilities.e(TAG, "Error occurred while resolving IP addresses: " + e.getMessage(), e);
            }
        }
        
        /**
         * Overwrites only these five fields; URL, addresses, range and timing values keep whatever
         * they held before.
         */
        public void setDownloadedDataFragment(String contentType, long dataSize, long totalDuration, int HTTPResponseCode, long index){
            this.mContentType = contentType;
            this.mDataSize = dataSize;
            this.mTotalDuration = totalDuration;
            this.mHTTPResponseCode = HTTPResponseCode;
            this.mIndex = index;
        }
        
        /**
         * A range exists only for a positive length; a length of 0 (the default) or a negative
         * value means no range, whatever mRangeIndex holds.
         */
        public boolean hasRange(){
            return mRangeLength > 0;
        }

        @Override
        public String toString(){
            return "DownloadedDataFragment{" +
                    "mContentType='" + mContentType + '\'' +
                    ", TAG='" + TAG + '\'' +
                    ", mIndex=" + mIndex +
                    ", mHTTPResponseCode=" + mHTTPResponseCode +
                    ", mDataSize=" + mDataSize +
                    ", mTotalDuration=" + mTotalDuration +
                    ", mURL=" + mURL +
                    ", mResolvedAddresses=" + mResolvedAddresses +
                    ", mRangeIndex=" + mRangeIndex +
                    ", mRangeLength=" + mRangeLength +
                    ", mDurationUntilData=" + mDurationUntilData +
                    ", mDurationInIO=" + mDurationInIO +
                    ", mStartTime=" + mStartTime +
                    ", mEndTime=" + mEndTime +
                    "} " + super.toString();
        }

        @Override
        public boolean equals(Object another){
            if(this == another)
                return true;
            if(!(another instanceof DownloadedDataFragment))
                return false;

            DownloadedDataFragment anotherDataFragment = (DownloadedDataFragment)another;
            // Compares every field, including the resolved address list by order and content and
            // the URL with URL.equals.
            return mDataSize == anotherDataFragment.mDataSize &&
                    mDurationInIO == anotherDataFragment.mDurationInIO &&
                    mDurationUntilData == anotherDataFragment.mDurationUntilData &&
                    mEndTime == anotherDataFragment.mEndTime &&
                    mHTTPResponseCode == anotherDataFragment.mHTTPResponseCode &&
                    mIndex == anotherDataFragment.mIndex &&
                    mRangeIndex == anotherDataFragment.mRangeIndex &&
                    mRangeLength == anotherDataFragment.mRangeLength &&
                    mStartTime == anotherDataFragment.mStartTime &&
                    mTotalDuration == anotherDataFragment.mTotalDuration &&
                    (TAG != null ? TAG.equals(anotherDataFragment.TAG) : anotherDataFragment.TAG == null) &&
                    (mContentType != null ? mContentType.equals(anotherDataFragment.mContentType) : anotherDataFragment.mContentType == null) &&
                    (mResolvedAddresses != null ? mResolvedAddresses.equals(anotherDataFragment.mResolvedAddresses) : anotherDataFragment.mResolvedAddresses == null) &&
                    (mURL != null ? mURL.equals(anotherDataFragment.mURL) : anotherDataFragment.mURL == null);

        }

        @Override
        public int hashCode() {
            // Hashes the same fields that equals compares; the URL part uses URL.hashCode, and the
            // address list contributes List.hashCode, which depends on element order.
            int result = (TAG != null ? TAG.hashCode() : 0);
            result = 31 * result + (int) (mIndex ^ (mIndex >>> 32));
            result = 31 * result + (mContentType != null ? mContentType.hashCode() : 0);
            result = 31 * result + mHTTPResponseCode;
            result = 31 * result + (int) (mDataSize ^ (mDataSize >>> 32));
            result = 31 * result + (int) (mTotalDuration ^ (mTotalDuration >>> 32));
            result = 31 * result + (mURL != null ? mURL.hashCode() : 0);
            result = 31 * result + (mResolvedAddresses != null ? mResolvedAddresses.hashCode() : 0);
            result = 31 * result + (int) (mRangeIndex ^ (mRangeIndex >>> 32));
            result = 31 * result + (int) (mRangeLength ^ (mRangeLength >>> 32));
            result = 31 * result + (int) (mDurationUntilData ^ (mDurationUntilData >>> 32));
            result = 31 * result + (int) (mDurationInIO ^ (mDurationInIO >>> 32));
            result = 31 * result + (int) (mStartTime ^ (mStartTime >>> 32));
            result = 31 * result + (int) (mEndTime ^ (mEndTime >>> 32));
            return result;
        }
    }

    /**
     * Represents Quality of Service measurements since the beginning of the session
     */
    public static class PlaybackStatistics {
        /**
         * The four lists are public, mutable and start empty; only the session ID and URI are
         * final.
         */
        public List<BitrateSwitch> mBitrateSwitches = new ArrayList<BitrateSwitch>();
        public final URI mURI;
        public final UUID mSessionID;
        public List<MediaFragmentDownload> mSegmentsDownloadedFromCDN = new ArrayList<MediaFragmentDownload>();
        public List<MediaFragmentDownload> mSegmentsDownloadedByPlayer = new ArrayList<MediaFragmentDownload>();
        public List<Error> mErrors = new ArrayList<Error>();

        /**
         * Neither argument is checked, so either may be null; equals and hashCode treat null
         * values as equal to null.
         */
        public PlaybackStatistics(UUID sessionID, URI uri){
            mSessionID = sessionID;
            mURI = uri;
        }

        @Override
        public String toString(){
            return "PlaybackStatistics{" +
                    "mBitrateSwitches=" + mBitrateSwitches +
                    ", mURI=" + mURI +
                    ", mSessionID=" + mSessionID +
                    ", mSegmentsDownloadedFromCDN=" + mSegmentsDownloadedFromCDN +
                    ", mSegmentsDownloadedByPlayer=" + mSegmentsDownloadedByPlayer +
                    ", mErrors=" + mErrors +
                    "} " + super.toString();
        }

        @Override
        public boolean equals(Object another){
            if(this == another)
                return true;
            if(!(another instanceof PlaybackStatistics))
                return false;
            PlaybackStatistics anotherStats = (PlaybackStatistics)another;
            // Two statistics objects are equal only when all four lists hold equal elements in the
            // same order and the session ID and URI match.
            return (mBitrateSwitches != null ? mBitrateSwitches.equals(anotherStats.mBitrateSwitches) : anotherStats.mBitrateSwitches == null) &&
                    (mErrors != null ? mErrors.equals(anotherStats.mErrors) : anotherStats.mErrors == null) &&
                    (mSegmentsDownloadedByPlayer != null ? mSegmentsDownloadedByPlayer.equals(anotherStats.mSegmentsDownloadedByPlayer) : anotherStats.mSegmentsDownloadedByPlayer == null) &&
                    (mSegmentsDownloadedFromCDN != null ? mSegmentsDownloadedFromCDN.equals(anotherStats.mSegmentsDownloadedFromCDN) : anotherStats.mSegmentsDownloadedFromCDN == null) &&
                    (mSessionID != null ? mSessionID.equals(anotherStats.mSessionID) : anotherStats.mSessionID == null) &&
                    (mURI != null ? mURI.equals(anotherStats.mURI) : anotherStats.mURI == null);
        }

        @Override
        public int hashCode() {
            // Folds the URI, the session ID and the four list hashes in turn; since the lists are
            // mutable, the result changes as entries are recorded.
            int result = (mURI != null ? mURI.hashCode() : 0);
            result = 31 * result + (mSessionID != null ? mSessionID.hashCode() : 0);
            result = 31 * result + (mBitrateSwitches != null ? mBitrateSwitches.hashCode() : 0);
            result = 31 * result + (mSegmentsDownloadedFromCDN != null ? mSegmentsDownloadedFromCDN.hashCode() : 0);
            result = 31 * result + (mSegmentsDownloadedByPlayer != null ? mSegmentsDownloadedByPlayer.hashCode() : 0);
            result = 31 * result + (mErrors != null ? mErrors.hashCode() : 0);
            return result;
        }
    }
}
