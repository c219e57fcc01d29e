// Stand-in for com.google.android.gms.cast.MediaMetadata (Google Play services cast, which no registry
// here serves): the strings and images describing a cast media item; holds what it is given.
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MediaMetadata {
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
    public static final String KEY_SUBTITLE = "com.google.android.gms.cast.metadata.SUBTITLE";
    public static final String KEY_STUDIO = "com.google.android.gms.cast.metadata.STUDIO";

    private final Map<String, String> mStrings = new LinkedHashMap<String, String>();
    private final List<WebImage> mImages = new ArrayList<WebImage>();

    /**
     * Unlike the library, which rejects a predefined key whose value type is not a string, this
     * stub stores any key.
     */
    public void putString(String key, String value) {
        mStrings.put(key, value);
    }

    public String getString(String key) {
        return mStrings.get(key);
    }

    public boolean containsKey(String key) {
        return mStrings.containsKey(key);
    }

    public Set<String> keySet() {
        return Collections.unmodifiableSet(mStrings.keySet());
    }

    public void addImage(WebImage image) {
        mImages.add(image);
    }

    public List<WebImage> getImages() {
        return Collections.unmodifiableList(mImages);
    }
}
