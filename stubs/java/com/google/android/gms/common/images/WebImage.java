// Stand-in for com.google.android.gms.common.images.WebImage (Google Play services, which no registry here
// serves): an image at a URL; holds what it is given.
package com.google.android.gms.common.images;

import android.net.Uri;

public class WebImage {
    private final Uri mUrl;

    public WebImage(Uri url) {
        if (url == null) {
            throw new IllegalArgumentException("url cannot be null");
        }
        mUrl = url;
    }

    public Uri getUrl() {
        return mUrl;
    }

    @Override
    public String toString() {
        return "WebImage{" + mUrl + "}";
    }
}
