// Stand-in for com.google.android.gms.cast.ApplicationMetadata (Google Play services cast, which no
// registry here serves): what a receiver reports about the application it runs.
package com.google.android.gms.cast;

public class ApplicationMetadata {
    private final String mApplicationId;
    private final String mName;

    public ApplicationMetadata(String applicationId, String name) {
        mApplicationId = applicationId;
        mName = name;
    }

    @Override
    public String toString() {
        return "ApplicationMetadata{applicationId=" + mApplicationId + ", name=" + mName + "}";
    }
}
