/*
 * Holds the stored description of one cached media item: a root URL, one video track, and maps of
 * audio and subtitle tracks. Each track owns an ordered list of parts, and each part owns the
 * targets it was fetched from. Storing walks that tree from the top with DataOutputStream, writing
 * for each track a type ordinal, a version number, the part count and parts, then the fields of
 * that kind of track. Loading reads the same sequence back in the same order and uses each stored
 * ordinal to pick which subclass to build. The item's own version chooses between that layout and
 * an older flat record, which is migrated into one fully cached video track plus one audio track.
 */
package com.obmelia.drmagent.v2.internal.cache;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.nativeplayer.ConfigurationHelper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Cache item whose storeInternal and loadInternal hooks write and read the URL and all tracks.
 * Most queries delegate to mCachedVideoTrack, so they throw NullPointerException until a video
 * track has been set or loaded.
 */
public class CachedMediaInfo extends CacheItem {

    private static final String TAG = "CachedMediaInfo";
    /**
     * Root URL
     */
    public URL mRootURL;

    /** Audio tracks available */
    private Map<DRMContent.AudioTrack, CachedMediaInfoAudioTrack> mCachedAudioTracks = new HashMap<DRMContent.AudioTrack, CachedMediaInfoAudioTrack>();

    /** Subtitle tracks available */
    private Map<DRMContent.SubtitleTrack, CachedMediaInfoSubtitleTrack> mCachedSubtitleTracks = new HashMap<DRMContent.SubtitleTrack, CachedMediaInfoSubtitleTrack>();

    /**
     * Single video track. storeInternal writes it without a null check, and the progress and
     * duration queries all read it, so it must be set before any of them run.
     */
    private CachedMediaInfoVideoTrack mCachedVideoTrack;

    /**
     * Takes the version read from disk or the current one, and sets the inherited mAllowOverwrite
     * flag to true for every instance of this item type.
     */
    protected CachedMediaInfo(int version) {
        super(CacheItemType.CACHED_MEDIA_INFO, version);
        mAllowOverwrite = true;
    }

    public CachedMediaInfo() {
        // Default to latest version
        this(CURRENT_CACHE_FILES_VERSION);
    }

    /**
     * Allow access to the audio track.
     *
     * @return Map of track to cached track information.
     */
    public Map<DRMContent.AudioTrack, CachedMediaInfoAudioTrack> getCachedAudioTracks() {
        // Returns the live map rather than a copy, so entries a caller adds or removes change what
        // storeInternal will write next.
        return mCachedAudioTracks;
    }

    /**
     * Sets the map of tracks
     * @param cachedAudioTracks Map of tracks
     */
    public void setCachedAudioTracks(Map<DRMContent.AudioTrack, CachedMediaInfoAudioTrack> cachedAudioTracks) {
        // Keeps the caller's map itself. setCachedAudioTrack and loadInternal later call clear and
        // put on it, so an unmodifiable map would make those throw UnsupportedOperationException,
        // and a null map makes storeInternal throw NullPointerException.
        mCachedAudioTracks = cachedAudioTracks;
    }

    /**
     * Allows access to the subtitle track list.
     *
     * @return Map of subtitle track to cached track information.
     */
    public Map<DRMContent.SubtitleTrack, CachedMediaInfoSubtitleTrack> getCachedSubtitleTracks() {
        // Returns the live map, so changes made through it are written by the next storeInternal.
        return mCachedSubtitleTracks;
    }

    /**
     * Sets the map of subtitle tracks
     * @param cachedSubtitleTracks
     */
    public void setCachedSubtitleTracks(Map<DRMContent.SubtitleTrack, CachedMediaInfoSubtitleTrack> cachedSubtitleTracks) {
        // Keeps the caller's map itself. loadInternal puts into it, so it must be mutable, and
        // storeInternal needs it non-null.
        mCachedSubtitleTracks = cachedSubtitleTracks;
    }

    public CachedMediaInfoVideoTrack getCachedVideoTrack() {
        return mCachedVideoTrack;
    }

    public void setCachedVideoTrack(CachedMediaInfoVideoTrack cachedVideoTrack) {
        mCachedVideoTrack = cachedVideoTrack;
    }

    /**
     * Allows access to the first cached audio track
     * @return The first cached audio track, or null if there is none
     */
    public CachedMediaInfoAudioTrack getCachedAudioTrack() {
        // HashMap iteration order is not insertion order, so with several tracks "first" is
        // whichever entry the map yields first. With one track, as setCachedAudioTrack leaves it,
        // the result is that track.
        return mCachedAudioTracks.isEmpty() ? null : mCachedAudioTracks.entrySet().iterator().next().getValue();
    }

    public void setCachedAudioTrack(CachedMediaInfoAudioTrack cachedAudioTrack) {
        // Clearing first makes the given track the only audio track. A null argument throws
        // NullPointerException at the put, after the map has already been emptied.
        mCachedAudioTracks.clear();
        mCachedAudioTracks.put(cachedAudioTrack.mAudioTrack, cachedAudioTrack);
    }

    public int numSegmentsDownloaded() {
        // Throws NullPointerException when no video track is set, and IndexOutOfBoundsException
        // when the video track has no parts.
        return mCachedVideoTrack.getNumSegmentsDownloaded();
    }

    public float getTotalPlaybackTimeAvailable() {
        // Delegates to the video track, with the same need for a video track with at least one
        // part.
        return mCachedVideoTrack.getTotalPlaybackTimeAvailable();
    }

    /**
     * Represents the different types of cached media info track
     */
    public enum CachedMediaInfoTrackType {
        /**
         * Stream layout depends on these constants: their ordinals are written as the track type,
         * so reordering or inserting constants changes how existing files decode.
         */
        AUDIO,
        VIDEO,
        SUBTITLE
    }

    /**
     * Represents the different types of cached media info part targets
     */
    public enum CachedMediaInfoPartTargetType {
        /**
         * Ordinals are written as the target type, so the order of these constants is part of the
         * stored format.
         */
        HTTP,
        BASIC
    }

    /**
     * One segment of a track: its cache name, duration, sequence number, cached flag and the
     * targets it came from. The parent link is not written to the stream; load supplies it from
     * the track being read.
     */
    public static class CachedMediaInfoPart {

        /** Parent */
        public CachedMediaInfoTrack mParent;

        public CachedMediaInfoTrack getParentCachedMediaInfoTrack() {
            return mParent;
        }

        /** Cache name */
        public String mCacheName;

        /** List of targets that refer to the original URLs */
        public List<CachedMediaInfoPartTarget> mTargets = new LinkedList<CachedMediaInfoPartTarget>();

        /** Whether this part is cached */
        public boolean mCached;

        /** Duration of the cached part */
        public float mDuration = -1;

        /** Sequence number of this part */
        public int mSequenceNumber = -1;

        /**
         * Load the cached media part
         * @param inputStream
         * @return
         * @throws IOException
         */
        public static CachedMediaInfoPart load(CachedMediaInfoTrack parent, DataInputStream inputStream) throws IOException {
            // Skip the 8 byte header written by store
            inputStream.readFully(READ_BUFFER, 0, 8);
            // The part is built with its parent before its fields are read, so each target loaded
            // by loadInternal can be given a back-reference to this part.
            CachedMediaInfoPart cachedMediaInfoPart = new CachedMediaInfoPart(parent);
            cachedMediaInfoPart.loadInternal(inputStream);
            return cachedMediaInfoPart;
        }

        /**
         * Load a part from the data input stream
         *
         * @param inputStream
         * @throws IOException
         */
        private void loadInternal(DataInputStream inputStream) throws IOException {
            // Field order must match store after its two header ints: UTF name, float duration,
            // int sequence number, boolean cached flag, int target count, then each target.
            mCacheName = inputStream.readUTF();
            mDuration = inputStream.readFloat();
            mSequenceNumber = inputStream.readInt();
            mCached = inputStream.readBoolean();
            // A count of zero or less skips the loop and leaves mTargets as the empty LinkedList
            // from the field initializer.
            int numTargets = inputStream.readInt();
            for (int index = 0; index < numTargets; ++index) {
                CachedMediaInfoPartTarget mediaInfoPartTarget = CachedMediaInfoPartTarget.load(this, inputStream);
                addCachedMediaInfoPartTarget(mediaInfoPartTarget);
            }
        }

        /**
         * Store the cached media info for this part
         *
         * @param outputStream
         * @throws IOException
         */
        public void store(DataOutputStream outputStream) throws IOException {
            // Header: placeholder followed by the version
            outputStream.writeInt(0);
            // The second header int is written as 8 whatever version the part came from; load
            // reads both header ints into a scratch buffer and never looks at them.
            outputStream.writeInt(8);

            // writeUTF throws NullPointerException on a null name and UTFDataFormatException when
            // the encoded name exceeds 65535 bytes, so every part needs a cache name before it is
            // stored.
            outputStream.writeUTF(mCacheName);
            outputStream.writeFloat(mDuration);
            outputStream.writeInt(mSequenceNumber);
            outputStream.writeBoolean(mCached);
            // Target count comes before the targets so loadInternal knows how many to read; a
            // migrated part's empty target list stores as a count of zero.
            outputStream.writeInt(mTargets.size());
            for (CachedMediaInfoPartTarget cachedMediaInfoPartTarget : mTargets) {
                cachedMediaInfoPartTarget.store(outputStream);
            }
        }

        private void addCachedMediaInfoPartTarget(CachedMediaInfoPartTarget mediaSegmentPartTarget) {
            mTargets.add(mediaSegmentPartTarget);
        }

        /**
         * Fields keep their defaults (duration and sequence number -1, not cached, an empty target
         * list) until the caller or loadInternal sets them.
         */
        public CachedMediaInfoPart(CachedMediaInfoTrack parent) {
            mParent = parent;
        }

        /** @see Object#equals(Object) */
        @Override
        public boolean equals(Object o) {
            // Equality ignores mParent, so equal parts may belong to different tracks, and
            // comparing the parent here would call back into the track's equals, which compares
            // its parts again. Targets are compared as ordered lists, so the same targets in
            // another order are unequal.
            if (this == o) return true;
            if (!(o instanceof CachedMediaInfoPart)) return false;

            CachedMediaInfoPart that = (CachedMediaInfoPart) o;

            if (mCached != that.mCached) return false;
            // Float.compare treats NaN as equal to NaN and separates 0.0 from -0.0, unlike ==.
            if (Float.compare(that.mDuration, mDuration) != 0) return false;
            if (mSequenceNumber != that.mSequenceNumber) return false;
            if (mCacheName != null ? !mCacheName.equals(that.mCacheName) : that.mCacheName != null) return false;
            if (mTargets != null ? !mTargets.equals(that.mTargets) : that.mTargets != null) return false;

            return true;
        }

        /** @see Object#hashCode() */
        @Override
        public int hashCode() {
            int result = mCacheName != null ? mCacheName.hashCode() : 0;
            result = 31 * result + (mTargets != null ? mTargets.hashCode() : 0);
            // Both 0.0 and -0.0 hash to 0 here while equals tells them apart, which only makes the
            // hash coarser: values that equals accepts as equal still hash the same.
            result = 31 * result + (mDuration != +0.0f ? Float.floatToIntBits(mDuration) : 0);
            result = 31 * result + mSequenceNumber;
            result = 31 * result + (mCached ? 1 : 0);
            return result;
        }

        /**
         * Scratch buffer shared by every part. load fills it with the 8 skipped header bytes and
         * nothing ever reads its contents.
         */
        private static byte[] READ_BUFFER = new byte[8];
    }

    /**
     * Base of the three track kinds. Its part list is created lazily and stays null after a load
     * with zero parts, and store writes a null list as a count of zero. Subclasses add their own
     * fields through storeInternal and loadInternal, which run after the parts in both directions.
     */
    public static abstract class CachedMediaInfoTrack {

        /**
         * Parts which make up this track
         */
        private List<CachedMediaInfoPart> mCachedMediaInfoParts;

        /**
         * Cached media info track type
         */
        private CachedMediaInfoTrackType mCachedMediaInfoTrackType;

        /**
         * Version of the cached track
         */
        protected int mVersion;

        /**
         * Get the cached media info track type
         *
         * @return
         */
        public CachedMediaInfoTrackType getCachedMediaInfoTrackType() {
            return mCachedMediaInfoTrackType;
        }

        /**
         * Get any physical cache segments associated with the current cached info track.
         *
         * @return
         */
        public List<CachedMediaInfoPart> getCachedMediaInfoParts() {
            // Lazily creates the list so callers always get a non-null list. After a load with no
            // parts, the first call here replaces the null that load left.
            if (mCachedMediaInfoParts == null) {
                mCachedMediaInfoParts = new LinkedList<CachedMediaInfoPart>();
            }
            return mCachedMediaInfoParts;
        }

        /**
         * Add a new Part to the cached track
         *
         * @param cachedMediaInfoPart
         */
        public void addCachedMediaInfoPart(CachedMediaInfoPart cachedMediaInfoPart) {
            // Creates the list on first use, in the same way as getCachedMediaInfoParts, so parts
            // can be added to a freshly built or freshly loaded track.
            if (mCachedMediaInfoParts == null) {
                mCachedMediaInfoParts = new LinkedList<CachedMediaInfoPart>();
            }

            mCachedMediaInfoParts.add(cachedMediaInfoPart);
        }

        /**
         * Store the cached media info track
         * @param outputStream
         * @throws IOException
         */
        void store(DataOutputStream outputStream) throws IOException {
            // Header is the type ordinal, then 8 as the version whatever mVersion holds. load uses
            // the ordinal to choose the subclass and hands the version it reads to that subclass's
            // constructor.
            outputStream.writeInt(mCachedMediaInfoTrackType.ordinal());
            outputStream.writeInt(8);
            // A null part list is stored as a zero count, which load turns back into null rather
            // than an empty list.
            if (mCachedMediaInfoParts != null) {
                outputStream.writeInt(mCachedMediaInfoParts.size());
                for (CachedMediaInfoPart part : mCachedMediaInfoParts) {
                    part.store(outputStream);
                    // The interrupt flag is checked after each part without being cleared. An
                    // interrupted writer stops with a DRMAgentException partway through, and the
                    // stream then holds only part of the track.
                    if (Thread.currentThread().isInterrupted()) {
                        throw new DRMAgentException("Interrupted while writing out cached media info parts", DRMError.INTERRUPTED);
                    }
                }
            } else {
                outputStream.writeInt(0);
            }
            // Subclass fields follow the parts, the same order load uses when it calls
            // loadInternal.
            storeInternal(outputStream);
        }



        /**
         * Load the cached media info track from the input stream
         *
         * @param inputStream
         * @return
         * @throws IOException
         */
        static CachedMediaInfoTrack load(DataInputStream inputStream) throws IOException {
            // An ordinal outside the enum makes values()[...] throw ArrayIndexOutOfBoundsException
            // before the switch is reached, so the default branch runs only for a constant that
            // has no case.
            CachedMediaInfoTrackType cachedMediaInfoTrackType = CachedMediaInfoTrackType.values()[inputStream.readInt()];
            // Version read here is passed to the subclass constructor and later chooses which
            // older layout its loadInternal reads.
            int version = inputStream.readInt(); // Version
            CachedMediaInfoTrack cachedMediaInfoTrack = null;
            switch (cachedMediaInfoTrackType) {
                case AUDIO:
                    cachedMediaInfoTrack = new CachedMediaInfoAudioTrack(version);
                    break;
                case VIDEO:
                    cachedMediaInfoTrack = new CachedMediaInfoVideoTrack(version);
                    break;
                case SUBTITLE:
                    cachedMediaInfoTrack = new CachedMediaInfoSubtitleTrack(version);
                    break;
                default:
                    throw new DRMAgentException("Unhandled cached media info track type: " + cachedMediaInfoTrackType);
            }

            List<CachedMediaInfoPart> cachedMediaInfoParts = null;
            int numCachedInfoParts = inputStream.readInt();
            // A count of zero or less leaves the part list null. equals then treats the track as
            // different from one holding an empty list.
            if (numCachedInfoParts > 0) {
                cachedMediaInfoParts = new LinkedList<CachedMediaInfoPart>();
                for (int index = 0; index < numCachedInfoParts; ++index) {
                    // Each part gets the new track as its parent before it loads, so its targets
                    // can reach the track through their parent part.
                    CachedMediaInfoPart cachedMediaInfoPart = CachedMediaInfoPart.load(cachedMediaInfoTrack, inputStream);
                    cachedMediaInfoParts.add(cachedMediaInfoPart);
                }
            }
            cachedMediaInfoTrack.mCachedMediaInfoParts = cachedMediaInfoParts;
            // Subclass fields are read only after all parts, mirroring store.
            cachedMediaInfoTrack.loadInternal(inputStream);
            return cachedMediaInfoTrack;
        }

        /**
         * Default constructor
         * @param cachedMediaInfoTrackType
         * @param version
         */
        public CachedMediaInfoTrack(CachedMediaInfoTrackType cachedMediaInfoTrackType, int version) {
            mVersion = version;
            mCachedMediaInfoTrackType = cachedMediaInfoTrackType;
        }

        /**
         * Abstract version of the load internal
         * @param inputStream
         * @throws IOException
         */
        protected abstract void loadInternal(DataInputStream inputStream) throws IOException;

        /** @see Object#equals(Object) */
        @Override
        public boolean equals(Object o) {
            // Compares version, parts and type. Because store always writes 8, a track built with
            // another version reloads unequal to the one that was stored.
            if (this == o) return true;
            if (!(o instanceof CachedMediaInfoTrack)) return false;

            CachedMediaInfoTrack that = (CachedMediaInfoTrack) o;

            if (mVersion != that.mVersion) return false;
            if (mCachedMediaInfoParts != null ? !mCachedMediaInfoParts.equals(that.mCachedMediaInfoParts) : that.mCachedMediaInfoParts != null)
                return false;
            if (mCachedMediaInfoTrackType != that.mCachedMediaInfoTrackType) return false;

            return true;
        }

        /** @see Object#hashCode() */
        @Override
        public int hashCode() {
            // Mixes the same three fields equals compares, so equal tracks hash equally.
            int result = mVersion;
            result = 31 * result + (mCachedMediaInfoTrackType != null ? mCachedMediaInfoTrackType.hashCode() : 0);
            result = 31 * result + (mCachedMediaInfoParts != null ? mCachedMediaInfoParts.hashCode() : 0);
            return result;
        }

        /**
         * Each subclass must write exactly what its loadInternal reads, in the same order, or
         * every later field and track in the stream is read out of step.
         */
        protected abstract void storeInternal(DataOutputStream outputStream) throws IOException;
    }

    /**
     * Source location for a part, held as a cache name plus a target string. The type chooses the
     * HTTP subclass on load, and the version chooses how the name and target are split.
     */
    public static class CachedMediaInfoPartTarget {

        private CachedMediaInfoPartTargetType mCachedMediaInfoPartTargetType;
        /**
         * load and the HTTP subclass's loadInternal call this to choose between the layout before
         * version 6 and the joined layout.
         */
        protected int getVersion() {
            return mVersion;
        }

        private int mVersion;
        public String mCacheName;
        public String mTarget;
        /**
         * Back-reference set by load and not written to the stream.
         */
        public CachedMediaInfoPart mParentCachedMediaPart;

        public CachedMediaInfoPart getParentCachedMediaInfoPart() {
            return mParentCachedMediaPart;
        }

        /**
         * The delegated constructor sets version 8, which is then replaced by the given version.
         */
        public CachedMediaInfoPartTarget(CachedMediaInfoPartTargetType cachedMediaInfoPartTargetType, int version) {
            this(cachedMediaInfoPartTargetType);
            mVersion = version;
        }

        /**
         * Leaves the version at 8, the same number store writes.
         */
        protected CachedMediaInfoPartTarget(CachedMediaInfoPartTargetType cachedMediaInfoPartTargetType) {
            mCachedMediaInfoPartTargetType = cachedMediaInfoPartTargetType;
            mVersion = 8;
        }

        /**
         * Builds a BASIC target with the given version. load uses this for BASIC records so that
         * version-dependent reading follows the stored number.
         */
        public CachedMediaInfoPartTarget(int version) {
            mCachedMediaInfoPartTargetType = CachedMediaInfoPartTargetType.BASIC;
            mVersion = version;
        }

        /**
         * BASIC target at version 8.
         */
        public CachedMediaInfoPartTarget() {
            mCachedMediaInfoPartTargetType = CachedMediaInfoPartTargetType.BASIC;
            mVersion = 8;
        }

        /**
         * Store the type and version information for the part target
         * @param outputStream
         * @throws IOException
         */
        public void store(DataOutputStream outputStream) throws IOException {
            // Header is the type ordinal and then 8 as the version whatever mVersion holds, so
            // every reloaded target takes the joined-string branch in load.
            outputStream.writeInt(mCachedMediaInfoPartTargetType.ordinal());
            outputStream.writeInt(8);
            // Name and target are joined with no separator, and load splits them at index 65. A
            // name of any other length shifts characters between the two fields on reload: a
            // 60-character name would come back carrying the first five characters of the target.
            // A null name or target is written as the text "null".
            outputStream.writeUTF(mCacheName + mTarget);
            storeInternal(outputStream);
        }

        /**
         * Loads the part target
         *
         * @param parent
         * @param inputStream
         * @return
         * @throws IOException
         */
        public static CachedMediaInfoPartTarget load(CachedMediaInfoPart parent, DataInputStream inputStream) throws IOException {
            // An unknown ordinal throws ArrayIndexOutOfBoundsException here, before the switch.
            CachedMediaInfoPartTargetType cachedMediaInfoPartTargetType = CachedMediaInfoPartTargetType.values()[inputStream.readInt()];
            // Version selects the constructor's version and, through getVersion, the layout read
            // below.
            int version = inputStream.readInt();
            CachedMediaInfoPartTarget mediaInfoPartTarget = null;

            switch (cachedMediaInfoPartTargetType) {
                case HTTP:
                    mediaInfoPartTarget = new CachedMediaInfoPartTargetHttp(version);
                    break;
                case BASIC:
                    mediaInfoPartTarget = new CachedMediaInfoPartTarget(version);
                    break;
                default:
                    throw new DRMAgentException("Unhandled cached media infor part type: " + cachedMediaInfoPartTargetType, DRMError.CACHE_CONSISTENCY_ERROR);
            }

            // Parent is attached before loadInternal so subclass loading can reach the owning
            // part.
            mediaInfoPartTarget.mParentCachedMediaPart = parent;
            mediaInfoPartTarget.mCachedMediaInfoPartTargetType = cachedMediaInfoPartTargetType;

            // Below version 6, name and target are two separate UTF strings; from version 6 they
            // are one joined string.
            if (mediaInfoPartTarget.getVersion() < 6) {
                mediaInfoPartTarget.mCacheName = inputStream.readUTF();
                mediaInfoPartTarget.mTarget = inputStream.readUTF();
            } else {
                // Cache name and target are stored joined; the cache name has a fixed length
                String cacheNameAndTarget = inputStream.readUTF();

                // substring throws StringIndexOutOfBoundsException when the joined string is
                // shorter than 65 characters, and exactly 65 characters gives an empty target. For
                // example, a 65-character name followed by "seg1.ts" splits back into that name
                // and "seg1.ts".
                mediaInfoPartTarget.mCacheName = cacheNameAndTarget.substring(0, 65);
                mediaInfoPartTarget.mTarget = cacheNameAndTarget.substring(65);
            }

            // Subclass fields come after the name and target, in the same order store writes them.
            mediaInfoPartTarget.loadInternal(inputStream);

            return mediaInfoPartTarget;
        }

        /**
         * Generic load method to allow for sub-class overriding
         *
         * @param inputStream
         * @throws IOException
         */
        protected void loadInternal(DataInputStream inputStream) throws IOException {
        }

        /**
         * Protected store method that is overridden by sub-classes to add their own specific
         * information.
         *
         * @param outputStream The output stream
         * @throws IOException
         */
        protected void storeInternal(DataOutputStream outputStream) throws IOException {

        }

        /** @see Object#equals(Object) */
        @Override
        public boolean equals(Object o) {
            // Parents are compared only for presence, not with equals, because a part's equals
            // compares its targets and would call back into this method.
            if (this == o) return true;
            if (!(o instanceof CachedMediaInfoPartTarget)) return false;

            CachedMediaInfoPartTarget that = (CachedMediaInfoPartTarget) o;

            if (mVersion != that.mVersion) return false;
            if (mCacheName != null ? !mCacheName.equals(that.mCacheName) : that.mCacheName != null)
                return false;
            if (mCachedMediaInfoPartTargetType != that.mCachedMediaInfoPartTargetType)
                return false;
            if ((mParentCachedMediaPart == null) != (that.mParentCachedMediaPart == null))
                return false;
            if (mTarget != null ? !mTarget.equals(that.mTarget) : that.mTarget != null)
                return false;

            return true;
        }

        /** @see Object#hashCode() */
        @Override
        public int hashCode() {
            // Omits the parent, matching equals, which does not compare parents by value.
            int result = mCachedMediaInfoPartTargetType != null ? mCachedMediaInfoPartTargetType.hashCode() : 0;
            result = 31 * result + mVersion;
            result = 31 * result + (mCacheName != null ? mCacheName.hashCode() : 0);
            result = 31 * result + (mTarget != null ? mTarget.hashCode() : 0);
            return result;
        }

        /** @see Object#toString() */
        @Override
        public String toString() {
            return "CachedMediaInfoPartTarget{" +
                       "mCachedMediaInfoPartTargetType=" + mCachedMediaInfoPartTargetType +
                       ", mVersion=" + mVersion +
                       ", mCacheName='" + mCacheName + '\'' +
                       ", mTarget='" + mTarget + '\'' +
                       '}';
        }
    }

    /**
     * Adds an optional byte range, mIndex and mLength, written after the base fields behind a
     * presence flag.
     */
    public static class CachedMediaInfoPartTargetHttp extends CachedMediaInfoPartTarget {

        /**
         * Start offset of the range within the target. It is written only when mLength is
         * non-zero.
         */
        public int mIndex;
        /**
         * Length of the range; 0 means no range.
         */
        public int mLength;

        public CachedMediaInfoPartTargetHttp() {
            // HTTP target at version 8.
            super(CachedMediaInfoPartTargetType.HTTP, 8);
        }

        public CachedMediaInfoPartTargetHttp(int version) {
            super(CachedMediaInfoPartTargetType.HTTP, version);
        }

        /**
         * The length must be non-zero. A range of length 0 counts as absent, is not stored, and
         * reloads as 0 and 0.
         */
        public boolean hasByteRange() {
            // Only zero counts as absent, so a negative length is treated as a range and stored.
            return mLength != 0;
        }

        protected void storeInternal(DataOutputStream outputStream) throws IOException {
            final boolean hasByteRange = hasByteRange();
            // Flag first, so load knows whether two ints follow. When mLength is 0, a non-zero
            // mIndex is dropped as well.
            outputStream.writeBoolean(hasByteRange);
            if (hasByteRange) {
                outputStream.writeInt(mIndex);
                outputStream.writeInt(mLength);
            }
        }

        /**
         * Loads the byte range component
         * @param inputStream The input stream
         * @throws IOException
         */
        protected void loadInternal(DataInputStream inputStream) throws IOException {
            // Before version 6 there is no flag and both ints are always present. From version 6
            // they are read only when the flag is true; otherwise both fields keep their default
            // of 0.
            if (getVersion() < 6) {
                mIndex = inputStream.readInt();
                mLength = inputStream.readInt();
            } else {
                final boolean hasByteRange = inputStream.readBoolean();
                if (hasByteRange) {
                    mIndex = inputStream.readInt();
                    mLength = inputStream.readInt();
                }
            }
        }

        /** @see Object#equals(Object) */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof CachedMediaInfoPartTargetHttp)) return false;
            // super.equals checks type, version, name, target and whether a parent is set before
            // the range is compared.
            if (!super.equals(o)) return false;

            CachedMediaInfoPartTargetHttp that = (CachedMediaInfoPartTargetHttp) o;

            if (mIndex != that.mIndex) return false;
            if (mLength != that.mLength) return false;

            return true;
        }

        /** @see Object#hashCode() */
        @Override
        public int hashCode() {
            // Built from the range alone. Objects that equals accepts have matching index and
            // length, so they still hash the same.
            int result = mIndex;
            result = 31 * result + mLength;
            return result;
        }

        /** @see Object#toString() */
        @Override
        public String toString() {
            return "CachedMediaInfoPartTargetHttp{" +
                       "mIndex=" + mIndex +
                       ", mLength=" + mLength +
                       "} " + super.toString();
        }
    }

    /**
     * Video track with a quality level and a total duration. The progress queries read its parts
     * as a sequence from the start of the media, using the last part's cached flag to tell whether
     * the download is complete.
     */
    public static class CachedMediaInfoVideoTrack extends CachedMediaInfoTrack {

        /** The quality level represented by the video track */
        private DRMContent.VideoQualityLevel mVideoQualityLevel;

        /** @return the underlying video quality level */
        public DRMContent.VideoQualityLevel getVideoQualityLevel() {
            // Null until set through the two-argument constructor or filled in by loadInternal.
            return mVideoQualityLevel;
        }

        /**
         * @param totalDuration The duration of the underlying track
         */
        public void setTotalDuration(float totalDuration) {
            mTotalDuration = totalDuration;
        }

        /**
         * Track the total duration of the cached media
         */
        private float mTotalDuration;

        /**
         * Default constructor
         *
         * @param version The version associated with the video track
         */
        public CachedMediaInfoVideoTrack(int version) {
            // Used by load with the stored version; the quality level stays null until
            // loadInternal runs.
            super(CachedMediaInfoTrackType.VIDEO, version);
        }

        /**
         * Constructor for a track with a known quality level and duration
         *
         * @param videoQualityLevel The video quality level that represents the specific quality level for the track to store
         * @param totalDuration Total duration of the cached media part
         */
        public CachedMediaInfoVideoTrack(DRMContent.VideoQualityLevel videoQualityLevel, float totalDuration) {
            // Tracks built here carry version 8, the number store writes.
            this(8);
            mVideoQualityLevel = videoQualityLevel;
            mTotalDuration = totalDuration;
        }

        @Override
        protected void storeInternal(DataOutputStream outputStream) throws IOException {
            // Needs a quality level whose codec, profile and profile level are non-null, or this
            // throws NullPointerException. Each enum is written by ordinal, so reordering those
            // enums changes how stored tracks decode.
            outputStream.writeInt(mVideoQualityLevel.mVideoCodec.ordinal());
            outputStream.writeInt(mVideoQualityLevel.mVideoProfile.ordinal());
            outputStream.writeInt(mVideoQualityLevel.mVideoProfileLevel.ordinal());
            outputStream.writeInt(mVideoQualityLevel.mBitRate);
            outputStream.writeInt(mVideoQualityLevel.mWidth);
            outputStream.writeInt(mVideoQualityLevel.mHeight);
            // Duration follows the six quality ints, the order loadInternal reads them.
            outputStream.writeFloat(mTotalDuration);

            // Metadata is written as a count and then key and value pairs; writeUTF throws
            // NullPointerException on a null key or value.
            outputStream.writeInt(mVideoQualityLevel.mMetaData.size()); // Number of meta data entries
            for (Map.Entry<String, String> metaDataEntry : mVideoQualityLevel.getMetaData().entrySet()) {
                outputStream.writeUTF(metaDataEntry.getKey());
                outputStream.writeUTF(metaDataEntry.getValue());
            }
        }

        /** Implementation of the loading logic */
        @Override
        protected void loadInternal(DataInputStream inputStream) throws IOException {
            // Three ordinals in the order storeInternal writes them; an out-of-range value throws
            // ArrayIndexOutOfBoundsException.
            DRMContent.VideoCodec videoCodec = DRMContent.VideoCodec.values()[inputStream.readInt()];
            DRMContent.VideoProfile videoProfile = DRMContent.VideoProfile.values()[inputStream.readInt()];
            DRMContent.VideoProfileLevel videoProfileLevel = DRMContent.VideoProfileLevel.values()[inputStream.readInt()];

            int bitrate = inputStream.readInt();
            int width = inputStream.readInt();
            int height = inputStream.readInt();
            // Stored total duration. A stored 0 makes getTotalDuration rebuild it from the parts
            // later.
            mTotalDuration = inputStream.readFloat();

            Map<String, String> metaData;
            // Tracks below version 8 have no metadata block, so nothing more is read and an
            // unmodifiable empty map is used.
            if (mVersion < 8) {
                metaData = Collections.emptyMap();
            } else {
                metaData = new HashMap<String, String>();
                int totalMetaData = inputStream.readInt();
                for (int index = 0; index < totalMetaData; ++index) {
                    // Key is read before value because Java evaluates arguments from left to
                    // right. Duplicate keys keep the last value.
                    metaData.put(inputStream.readUTF(), inputStream.readUTF());
                }
            }

            mVideoQualityLevel = new DRMContent.VideoQualityLevel(videoCodec, videoProfile, videoProfileLevel, bitrate, width, height,
                    metaData);
        }

        /**
         * Get the total duration of the video associated with the content segment.
         *
         * @return The total duration
         */
        public float getTotalDuration() {
            // A zero duration triggers a sum of part durations, which is then kept in
            // mTotalDuration. For example, parts of 6, 6 and 4 give 16. Parts still at the default
            // of -1 each take 1 off the sum, and a sum that is itself 0 is recomputed on every
            // call.
            if (mTotalDuration == 0) { // Legacy - needs to be loaded from the individual segment parts
                float totalDuration = 0;
                for (CachedMediaInfoPart part: getCachedMediaInfoParts()) {
                    totalDuration += part.mDuration;
                }
                mTotalDuration = totalDuration;
            }

            return mTotalDuration;
        }

        /**
         * Try to determine the number of segments downloaded
         * @return The number of segments downloaded
         */
        public int getNumSegmentsDownloaded() {
            // Counts every part when the last one is cached. Otherwise, if the first part is
            // cached, only the run of uncached parts at the end is subtracted. Flags T,T,F,T,F,F
            // give 6 - 2 = 4, counting the uncached third part. An empty list throws
            // IndexOutOfBoundsException from allSegmentsDownloaded.
            List<CachedMediaInfoPart> values = getCachedMediaInfoParts();
            int numSegmentsDownloaded = values.size();
            if (!allSegmentsDownloaded(values)) {
                if (values.get(0).mCached) {
                    // Walk back from the end of the list, discounting segments not yet cached
                    ListIterator<CachedMediaInfoPart> iterator = values.listIterator(values.size());
                    while (iterator.hasPrevious()) {
                        CachedMediaInfoPart previous = iterator.previous();
                        if (previous.mCached) {
                            break;
                        }
                        numSegmentsDownloaded--;
                    }
                } else {
                    // An uncached first part gives 0, even when later parts are cached.
                    numSegmentsDownloaded = 0;
                }
            }
            return numSegmentsDownloaded;
        }

        /**
         * Compute the duration of video cached and available for playback.
         *
         * @return
         */
        public float getTotalPlaybackTimeAvailable() {
            // Subtract the durations of trailing segments that are not cached
            List<CachedMediaInfoPart> values = getCachedMediaInfoParts();
            // Mirrors getNumSegmentsDownloaded but subtracts durations. With durations 10, 10, 10
            // and flags T,T,F, the total of 30 becomes 20. An uncached first part gives 0.0, and
            // an empty list throws IndexOutOfBoundsException.
            float totalDuration = getTotalDuration();
            if (!allSegmentsDownloaded(values)) {
                if (values.get(0).mCached) {
                    // Walk back from the end of the list, subtracting segments not yet cached
                    ListIterator<CachedMediaInfoPart> iterator = values.listIterator(values.size());
                    while (iterator.hasPrevious()) {
                        CachedMediaInfoPart previous = iterator.previous();
                        if (previous.mCached) {
                            break;
                        }
                        totalDuration -= previous.mDuration;
                    }
                } else {
                    totalDuration = 0.0f;
                }
            }
            return totalDuration;
        }

        /**
         * @return Whether all segments of a media part have been downloaded
         */
        public boolean allSegmentDownloaded() {
            // Only the last part's flag decides, so earlier uncached parts do not change the
            // answer; with no parts this throws IndexOutOfBoundsException.
            List<CachedMediaInfoPart> values = getCachedMediaInfoParts();
            return allSegmentsDownloaded(values);
        }

        private boolean allSegmentsDownloaded(List<CachedMediaInfoPart> values) {
            // size() - 1 is -1 for an empty list, so every caller needs at least one part.
            return values.get(values.size() - 1).mCached;
        }

        /**
         * @return The durations of the consecutive cached segments from the start of the track
         */
        public List<Integer> getDownloadedSegments() {
            // Collects durations from the start, stopping at the first uncached part. Durations
            // 9.8, 10.0 and 6.5 with flags T,T,F give [9, 10]; an empty part list gives an empty
            // list.
            List<Integer> segmentsDownloaded = new ArrayList<Integer>(getCachedMediaInfoParts().size());
            for (CachedMediaInfoPart part : getCachedMediaInfoParts()) {
                if (!part.mCached) {
                    break;
                }

                // The int cast truncates toward zero, so 9.8 becomes 9 and the default -1 stays
                // -1.
                segmentsDownloaded.add((int)part.mDuration);
            }
            return segmentsDownloaded;
        }

        /** @see Object#equals(Object) */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof CachedMediaInfoVideoTrack)) return false;
            if (!super.equals(o)) return false;

            CachedMediaInfoVideoTrack that = (CachedMediaInfoVideoTrack) o;

            // Duration is compared as stored, so a track whose zero duration has been filled in by
            // getTotalDuration no longer equals one where it has not.
            if (Float.compare(that.mTotalDuration, mTotalDuration) != 0) return false;
            if (mVideoQualityLevel != null ? !mVideoQualityLevel.equals(that.mVideoQualityLevel) : that.mVideoQualityLevel != null)
                return false;

            return true;
        }

        /** @see Object#hashCode() */
        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (mVideoQualityLevel != null ? mVideoQualityLevel.hashCode() : 0);
            // Both signed zeros hash to 0 while equals separates them, which keeps the hash
            // consistent with equals.
            result = 31 * result + (mTotalDuration != +0.0f ? Float.floatToIntBits(mTotalDuration) : 0);
            return result;
        }

        /** @see Object#toString() */
        @Override
        public String toString() {
            return "CachedMediaInfoVideoTrack{" +
                       "mTotalDuration=" + mTotalDuration +
                       ", mVideoQualityLevel=" + mVideoQualityLevel +
                       "} " + super.toString();
        }
    }

    /**
     * Audio track wrapping a DRMContent.AudioTrack. Its language, name, codec and metadata are
     * stored; quality levels are not and reload as an empty list.
     */
    public static class CachedMediaInfoAudioTrack extends CachedMediaInfoTrack {

        /** The audio track for this meta part */
        private DRMContent.AudioTrack mAudioTrack;

        /**
         * Default constructor
         *
         * @param version The version of the media info
         */
        public CachedMediaInfoAudioTrack(int version) {
            super(CachedMediaInfoTrackType.AUDIO, version);
        }

        /**
         * Tracks built here carry version 8, the number store writes.
         */
        public CachedMediaInfoAudioTrack(DRMContent.AudioTrack audioTrack) {
            this(8);
            mAudioTrack = audioTrack;
        }

        public DRMContent.AudioTrack getAudioTrack() {
            return mAudioTrack;
        }

        /** Allow sub-classes to implement their additional loading logic */
        @Override
        protected void loadInternal(DataInputStream inputStream) throws IOException {
            // Layout is a presence flag and the optional language, then name, codec ordinal and,
            // from version 8, a metadata count and pairs. It must match storeInternal step for
            // step.
            String language = null;
            if (inputStream.readBoolean()) {
                language = inputStream.readUTF();
            }
            String name = inputStream.readUTF();
            // Out-of-range codec ordinals throw ArrayIndexOutOfBoundsException.
            DRMContent.AudioCodec audioCodec = DRMContent.AudioCodec.values()[inputStream.readInt()];

            Map<String, String> metaData;
            if (mVersion < 8) {
                metaData = Collections.emptyMap();
            } else {
                metaData = new HashMap<String, String>();
                int totalMetaData = inputStream.readInt();
                for (int index = 0; index < totalMetaData; ++index) {
                    metaData.put(inputStream.readUTF(), inputStream.readUTF());
                }
            }

            // The codec is not a constructor argument, so it is set on the field after the track
            // is built.
            mAudioTrack = new DRMContent.AudioTrack(language, name, Collections.<DRMContent.AudioQualityLevel>emptyList(), metaData);
            mAudioTrack.mAudioCodec = audioCodec;
        }

        @Override
        protected void storeInternal(DataOutputStream outputStream) throws IOException {
            // Only the language may be null. Name and codec are written without checks, so a null
            // name or codec throws NullPointerException.
            final boolean hasLanguage = mAudioTrack.mLanguage != null;
            outputStream.writeBoolean(hasLanguage);
            if (hasLanguage) {
                outputStream.writeUTF(mAudioTrack.mLanguage);
            }
            outputStream.writeUTF(mAudioTrack.mName);
            outputStream.writeInt(mAudioTrack.mAudioCodec.ordinal());

            // Metadata count and then key and value pairs, read back by loadInternal only for
            // version 8 and above.
            outputStream.writeInt(mAudioTrack.mMetaData.size()); // Number of meta data entries
            for (Map.Entry<String, String> metaDataEntry : mAudioTrack.getMetaData().entrySet()) {
                outputStream.writeUTF(metaDataEntry.getKey());
                outputStream.writeUTF(metaDataEntry.getValue());
            }
        }

        /** @see Object#equals(Object) */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof CachedMediaInfoAudioTrack)) return false;
            if (!super.equals(o)) return false;

            CachedMediaInfoAudioTrack that = (CachedMediaInfoAudioTrack) o;

            if (mAudioTrack != null ? !mAudioTrack.equals(that.mAudioTrack) : that.mAudioTrack != null)
                return false;

            return true;
        }

        /** @see Object#hashCode() */
        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (mAudioTrack != null ? mAudioTrack.hashCode() : 0);
            return result;
        }
    }

    /**
     * Subtitle track wrapping a DRMContent.SubtitleTrack. Unlike the audio layout, the name comes
     * before the language flag.
     */
    public static class CachedMediaInfoSubtitleTrack extends CachedMediaInfoTrack {

        /** Subtitle track for the meta information */
        private DRMContent.SubtitleTrack mSubtitleTrack;

        /**
         * Default constructor
         *
         * @param version The track version
         */
        public CachedMediaInfoSubtitleTrack(int version) {
            super(CachedMediaInfoTrackType.SUBTITLE, version);
        }

        /**
         * Specific constructor
         *
         * @param subtitleTrack The subtitle track associated with the info
         */
        public CachedMediaInfoSubtitleTrack(DRMContent.SubtitleTrack subtitleTrack) {
            // Tracks built here carry version 8, the number store writes.
            super(CachedMediaInfoTrackType.SUBTITLE, 8);
            mSubtitleTrack = subtitleTrack;
        }

        public DRMContent.SubtitleTrack getSubtitleTrack() {
            return mSubtitleTrack;
        }

        /**
         * Loads the internal items associated with the cached subtitle track type
         *
         * @param inputStream The input stream
         * @throws IOException
         */
        @Override
        protected void loadInternal(DataInputStream inputStream) throws IOException {
            // Name first, then the language flag, the reverse of the audio track order.
            String name = inputStream.readUTF();
            String language = null;
            if (inputStream.readBoolean()) {
                language = inputStream.readUTF();
            }

            int subsType;
            // Type first appears at version 7; older tracks use ordinal 0 of SubtitleTrackType.
            if (mVersion < 7) {
                subsType = 0;
            } else {
                subsType = inputStream.readInt();
            }

            Map<String, String> metaData;
            // Metadata exists only from version 8; older tracks get an unmodifiable empty map.
            if (mVersion < 8) {
                metaData = Collections.emptyMap();
            } else {
                metaData = new HashMap<String, String>();
                int totalMetaData = inputStream.readInt();
                for (int index = 0; index < totalMetaData; ++index) {
                    metaData.put(inputStream.readUTF(), inputStream.readUTF());
                }
            }

            // An out-of-range type ordinal throws ArrayIndexOutOfBoundsException here.
            mSubtitleTrack = new DRMContent.SubtitleTrack(language, name, DRMContent.SubtitleTrackType.values()[subsType], metaData);
        }

        /**
         * Store the subtitle track information
         *
         * @param outputStream The output stream
         * @throws IOException
         */
        protected void storeInternal(DataOutputStream outputStream) throws IOException {
            // Order must match loadInternal: name, language flag and optional language, type
            // ordinal, then metadata.
            outputStream.writeUTF(mSubtitleTrack.mName);

            final boolean hasLanguage = mSubtitleTrack.mLanguage != null;
            outputStream.writeBoolean(hasLanguage);
            if (hasLanguage) {
                outputStream.writeUTF(mSubtitleTrack.mLanguage);
            }

            // Type is written by ordinal, so SubtitleTrackType's constant order is part of the
            // format.
            outputStream.writeInt(mSubtitleTrack.mType.ordinal());

            outputStream.writeInt(mSubtitleTrack.mMetaData.size()); // Number of meta data entries
            for (Map.Entry<String, String> metaDataEntry : mSubtitleTrack.getMetaData().entrySet()) {
                outputStream.writeUTF(metaDataEntry.getKey());
                outputStream.writeUTF(metaDataEntry.getValue());
            }
        }

        /** @see Object#equals(Object) */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof CachedMediaInfoSubtitleTrack)) return false;
            if (!super.equals(o)) return false;

            CachedMediaInfoSubtitleTrack that = (CachedMediaInfoSubtitleTrack) o;

            if (mSubtitleTrack != null ? !mSubtitleTrack.equals(that.mSubtitleTrack) : that.mSubtitleTrack != null)
                return false;

            return true;
        }

        /** @see Object#hashCode() */
        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (mSubtitleTrack != null ? mSubtitleTrack.hashCode() : 0);
            return result;
        }
    }

    /** @see CacheItem#storeInternal(DataOutputStream) */
    @Override
    protected void storeInternal(DataOutputStream outputStream) throws IOException {
        // Body is the root URL as UTF text, then the video track, then the audio count and tracks,
        // then the subtitle count and tracks, the order loadInternal's current branch reads.
        // mRootURL and mCachedVideoTrack must be non-null.
        outputStream.writeUTF(mRootURL.toString());

        mCachedVideoTrack.store(outputStream);

        outputStream.writeInt(mCachedAudioTracks.size());
        // Tracks are written in HashMap iteration order. loadInternal rebuilds each map keyed by
        // the track itself, so that order is not needed on reload.
        for (CachedMediaInfoAudioTrack cachedAudioTrack : mCachedAudioTracks.values()) {
            cachedAudioTrack.store(outputStream);
        }

        outputStream.writeInt(mCachedSubtitleTracks.size());
        for (CachedMediaInfoSubtitleTrack cachedSubtitleTrack : mCachedSubtitleTracks.values()) {
            cachedSubtitleTrack.store(outputStream);
        }
    }

    /** @see CacheItem#loadInternal(DataInputStream) */
    @Override
    protected void loadInternal(DataInputStream inputStream) throws IOException {
        // Version of this item, which decides between the flat layout from before version 5 and
        // the track layout.
        int version = getVersion();

        // Older versions store the cache name as part of the item
        if (version < 5) {
            // Below version 5 the cache name comes before the root URL inside this record.
            final String cacheName = inputStream.readUTF();
            setCacheName(cacheName);
        }
        // new URL throws MalformedURLException, an IOException, for text it cannot parse.
        mRootURL = new URL(inputStream.readUTF());

        if (version < 5) {
            // Old records carry the created, last-read and last-write times here; newer versions
            // do not read them in this method.
            long created = inputStream.readLong();
            setCreated(created);
            long lastRead = inputStream.readLong();
            setLastRead(lastRead);
            long lastWrite = inputStream.readLong();
            setLastWrite(lastWrite);

            // The old layout keeps a total part count and the int durations of downloaded
            // segments. Later fields appear from versions 2, 3 and 4.
            int totalParts = inputStream.readInt();

            int downloadedSegments = inputStream.readInt();
            List<Integer> segmentsDownloaded = new CopyOnWriteArrayList<Integer>();
            for (int index = 0; index < downloadedSegments; ++index) {
                segmentsDownloaded.add(inputStream.readInt());
            }

            int bitrate = 0;
            if (version >= 2) {
                bitrate = inputStream.readInt();
            }

            // Default language unless the record is version 3 or later.
            String cachedAudioTrackLanguage = CacheManager.DEFAULT_CACHED_AUDIO_TRACK_LANGUAGE;
            if (version >= 3) {
                cachedAudioTrackLanguage = inputStream.readUTF();
            }

            // Grab the total duration
            int totalDuration = 0;
            if (version >= 4) {
                totalDuration = inputStream.readInt();
            }

            // Only complete downloads migrate. 10 parts with 10 durations passes, 10 with 7
            // throws, because every part built below is marked cached and the missing ones would
            // leave no trace.
            if (totalParts != segmentsDownloaded.size()) {
                throw new DRMAgentException("Can only migrate fully downloaded content, not partial", DRMError.CACHE_CONSISTENCY_ERROR);
            }

            // Only the bitrate survives from the old record: profile and level are UNKNOWN, width
            // and height 0, and metadata empty.
            DRMContent.VideoQualityLevel videoQualityLevel = new DRMContent.VideoQualityLevel(DRMContent.VideoProfile.UNKNOWN, DRMContent.VideoProfileLevel.UNKNOWN, bitrate, 0, 0, Collections.<String, String>emptyMap());
            // Built at version 8. A duration of 0, as every record below version 4 gives, makes
            // getTotalDuration sum the parts later.
            mCachedVideoTrack = new CachedMediaInfoVideoTrack(videoQualityLevel, totalDuration);

            // Parts are numbered from 0 and named by their decimal sequence number; durations [10,
            // 10, 4] give parts "0", "1" and "2".
            int segmentNumber = 0;
            for (Integer segmentDuration : segmentsDownloaded) {
                CachedMediaInfoPart newPart = new CachedMediaInfoPart(mCachedVideoTrack);
                newPart.mSequenceNumber = segmentNumber;
                newPart.mCacheName = "" + segmentNumber;
                newPart.mDuration = segmentDuration;
                // Collections.emptyList is unmodifiable, so adding a target to a migrated part
                // throws UnsupportedOperationException. store only iterates it and writes a count
                // of zero.
                newPart.mTargets = Collections.emptyList();
                newPart.mCached = true;
                mCachedVideoTrack.addCachedMediaInfoPart(newPart);
                ++segmentNumber;
            }

            DRMContent.AudioTrack audioTrack = new DRMContent.AudioTrack(cachedAudioTrackLanguage, "UNKNOWN", Collections.<DRMContent.AudioQualityLevel>emptyList(), Collections.<String, String>emptyMap());
            // Replaces any existing audio entries with a single track named "UNKNOWN" in the
            // migrated language.
            setCachedAudioTrack(new CachedMediaInfoAudioTrack(audioTrack));
        } else { // Load the current version directly
            // Assumes the first stored track is video; any other stored type makes the cast throw
            // ClassCastException.
            mCachedVideoTrack = (CachedMediaInfoVideoTrack) CachedMediaInfoTrack.load(inputStream);

            // Audio tracks
            int numAudioTracks = inputStream.readInt();
            for (int index = 0; index < numAudioTracks; ++index) {
                CachedMediaInfoAudioTrack cachedAudioTrack = (CachedMediaInfoAudioTrack)CachedMediaInfoTrack.load(inputStream);
                // Keyed by the loaded AudioTrack, so two stored tracks whose AudioTrack objects
                // are equal collapse into one entry and the later one wins.
                mCachedAudioTracks.put(cachedAudioTrack.mAudioTrack, cachedAudioTrack);
            }

            // Subtitle tracks
            int numSubtitles = inputStream.readInt();
            for (int index = 0; index < numSubtitles; ++index) {
                CachedMediaInfoSubtitleTrack cachedSubtitleTrack = (CachedMediaInfoSubtitleTrack) CachedMediaInfoTrack.load(inputStream);
                // Keyed by the loaded SubtitleTrack; equal keys collapse into one entry, the later
                // one winning.
                mCachedSubtitleTracks.put(cachedSubtitleTrack.mSubtitleTrack, cachedSubtitleTrack);
            }
        }
    }

    public boolean allEntriesCached() {
        // True when the video track's last part is cached; throws when there is no video track or
        // it has no parts.
        return mCachedVideoTrack.allSegmentDownloaded();
    }

    public List<Integer> getSegmentsDownloaded() {
        // Durations, truncated to int, of the cached parts before the first uncached one.
        return mCachedVideoTrack.getDownloadedSegments();
    }

    public float getTotalDuration() {
        // May fill in and keep a zero duration by summing parts, as described in the video track.
        return mCachedVideoTrack.getTotalDuration();
    }

    public int getTotalNumSegments() {
        // Counts every video part, cached or not.
        return mCachedVideoTrack.getCachedMediaInfoParts().size();
    }

    /**
     * Compute the cached bit rate
     *
     * @return The cached bit rate
     */
    public int getCachedBitRate() {
        // For migrated items this is the bitrate read from the old record, or 0 below version 2.
        // Throws NullPointerException when the video track has no quality level.
        return mCachedVideoTrack.getVideoQualityLevel().mBitRate;
    }


    /** @see Object#equals(Object) */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CachedMediaInfo)) return false;
        // Base class fields are compared first; the maps then compare tracks through their own
        // equals.
        if (!super.equals(o)) return false;

        CachedMediaInfo that = (CachedMediaInfo) o;

        if (mCachedAudioTracks != null ? !mCachedAudioTracks.equals(that.mCachedAudioTracks) : that.mCachedAudioTracks != null)
            return false;
        if (mCachedSubtitleTracks != null ? !mCachedSubtitleTracks.equals(that.mCachedSubtitleTracks) : that.mCachedSubtitleTracks != null)
            return false;
        if (mCachedVideoTrack != null ? !mCachedVideoTrack.equals(that.mCachedVideoTrack) : that.mCachedVideoTrack != null)
            return false;
        if (mRootURL != null ? !mRootURL.equals(that.mRootURL) : that.mRootURL != null)
            return false;

        return true;
    }

    /** @see Object#hashCode() */
    @Override
    public int hashCode() {
        // Starts from the base class hash and mixes the same four fields equals compares.
        int result = super.hashCode();
        result = 31 * result + (mRootURL != null ? mRootURL.hashCode() : 0);
        result = 31 * result + (mCachedAudioTracks != null ? mCachedAudioTracks.hashCode() : 0);
        result = 31 * result + (mCachedSubtitleTracks != null ? mCachedSubtitleTracks.hashCode() : 0);
        result = 31 * result + (mCachedVideoTrack != null ? mCachedVideoTrack.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "CachedMediaInfo{" +
                   "mRootURL=" + mRootURL +
                   ", mCachedAudioTracks=" + mCachedAudioTracks +
                   ", mCachedSubtitleTracks=" + mCachedSubtitleTracks +
                   ", mCachedVideoTrack=" + mCachedVideoTrack +
                   "} " + super.toString();
    }

    @Override
    public boolean canCompress() {
        // Reads the configuration value on every call rather than keeping it.
        return ConfigurationHelper.getValue(ConfigurationHelper.General.Cache.COMPRESS_CACHED_ITEMS);
    }

    @Override
    public boolean useFSCommit() {
        return true;
    }

}
