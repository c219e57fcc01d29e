package com.cd.sdk.lib.models.playback;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Represents a side-loaded caption that can be used to customize application-specific playback
 * features.
 */
@SuppressWarnings("unused")
public class SideloadedCaption implements Parcelable {

    /**
     * Rebuilds through the private Parcel constructor; the input stream is reopened from the
     * local path on first access, since the stream itself is never written to the parcel.
     */
    public static final Parcelable.Creator<SideloadedCaption> CREATOR =
            new Parcelable.Creator<SideloadedCaption>() {
                @Override
                public SideloadedCaption createFromParcel(Parcel parcel) {
                    return new SideloadedCaption(parcel);
                }

                @Override
                public SideloadedCaption[] newArray(int i) {
                    return new SideloadedCaption[i];
                }
            };

    /**
     * This is the name of the sideloaded subtitle, that is shown in the video player.
     */
    protected String mName;

    /**
     * Gets the name of the sideloaded subtitle, that is shown in the video player.
     */
    public String getName() {
        return mName;
    }

    /**
     * This is an ISO 639.2 Alpha-3 language code that identifies the side-loaded caption
     * language.
     */
    protected String mLanguage;

    /**
     * Gets an ISO 639.2 Alpha-3 language code that identifies the side-loaded caption
     * language.
     */
    public String getLanguage() {
        return mLanguage;
    }

    /**
     * This is The URL that points to a side-loaded caption(i.e. http...)
     */
    protected String mUrl;

    /**
     * Gets the URL that points to a side-loaded caption.
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * This is the path of local file.
     */
    protected String mLocalPath;

    /**
     * Gets the path of local file
     */
    public String getLocalPath() {
        return mLocalPath;
    }

    /**
     * Sets the local path of the file for this side-loaded caption.
     */
    public void setLocalPath(String pLocalPath) {
        mLocalPath = pLocalPath;
    }

    /**
     * This is stream with file
     */
    protected InputStream mLocalFileInputStream;

    /**
     * Whether the stream is still to be opened from the local path after unparceling
     */
    private boolean mOpenLocalFileOnAccess;

    /**
     * Gets stream with file
     */
    public InputStream getLocalFileInputStream() {
        if (mOpenLocalFileOnAccess) {
            mOpenLocalFileOnAccess = false;
            File file = new File(mLocalPath);
            try {
                mLocalFileInputStream = new BufferedInputStream(new FileInputStream(file));
            } catch (FileNotFoundException e) {
                // A missing file is only logged, so the stream stays null.
                e.printStackTrace();
            }
        }
        return mLocalFileInputStream;
    }

    /**
     * Sets the stream of the local file for this side-loaded caption.
     */
    public void setLocalFileInputStream(InputStream pLocalFileInputStream) {
        mOpenLocalFileOnAccess = false;
        mLocalFileInputStream = pLocalFileInputStream;
    }

    /**
     * This is file size in bytes
     */
    protected Long mLocalFileSize;

    /**
     * Gets file size in bytes
     */
    public Long getLocalFileSize() {
        return mLocalFileSize;
    }

    /**
     * Sets the size in bytes of the local file for this side-loaded caption.
     */
    public void setLocalFileSize(Long pLocalFileSize) {
        mLocalFileSize = pLocalFileSize;
    }

    /**
     * Gets the generic unique name for location of the side-loaded caption file on the disk.
     */
    public static String getGenericCaptionName(String pProductId, int pIndex) {
        // No separator is added, so product "abc" with index 12 gives "abc12".
        return pProductId + pIndex;
    }

    /**
     * Initializes a new instance of the {@link SideloadedCaption} class.
     * @param name The name of the sideloaded subtitle, that is shown in the video player.
     * @param language An ISO 639.2 Alpha-3 language code that identifies the side-loaded caption language.
     * @param url The URL that points to a side-loaded caption.
     */
    public SideloadedCaption(String name, String language, String url) {
        // The local path, stream and size stay null until set through their setters.
        mName = name;
        mUrl = url;
        mLanguage = language;
    }


    /**
     * Returns 0 because no file descriptor is written; only the path string is parceled.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This write order must match the read order in the Parcel constructor, or the fields will
        // shift.
        parcel.writeString(mName);
        parcel.writeString(mLanguage);
        parcel.writeString(mUrl);
        parcel.writeString(mLocalPath);
        // writeValue is used instead of writeLong so that a null size survives the round trip.
        parcel.writeValue(mLocalFileSize);
    }

    private SideloadedCaption(Parcel pParcel) {
        mName = pParcel.readString();
        mLanguage = pParcel.readString();
        mUrl = pParcel.readString();
        mLocalPath = pParcel.readString();
        // A null written by writeValue reads back as null here, not 0.
        mLocalFileSize = (Long) pParcel.readValue(Long.class.getClassLoader());

        // No local file has been set for this caption yet
        if (mLocalPath == null) {
            // Without a path there is nothing to open, so the stream stays null.
            return;
        }
        // The stream is opened from the path only when it is first requested.
        mOpenLocalFileOnAccess = true;
    }
}
