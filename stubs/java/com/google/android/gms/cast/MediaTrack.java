// Stand-in for com.google.android.gms.cast.MediaTrack (Google Play services cast, which no registry here
// serves): one text, audio or video track of a cast media item; holds what it is given.
package com.google.android.gms.cast;

public class MediaTrack {
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_AUDIO = 2;

    private final long mId;
    private final int mType;
    private final String mName;
    private final String mLanguage;

    public MediaTrack(long id, int type, String name, String language) {
        mId = id;
        mType = type;
        mName = name;
        mLanguage = language;
    }

    public long getId() {
        return mId;
    }

    public int getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public String getLanguage() {
        return mLanguage;
    }

    @Override
    public String toString() {
        return "MediaTrack{id=" + mId + ", type=" + mType + ", name=" + mName + ", language=" + mLanguage + "}";
    }
}
