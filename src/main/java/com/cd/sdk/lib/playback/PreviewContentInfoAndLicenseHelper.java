/*
 * A deprecated helper that requests content the same way as ContentInfoAndLicenseHelper, but
 * always as a preview.
 */
package com.cd.sdk.lib.playback;

import android.content.Context;

import sdk.tordavia.common.interfaces.ILicenseAcquirer;
import sdk.tordavia.webservice.util.Enumerations;

@Deprecated
public class PreviewContentInfoAndLicenseHelper extends ContentInfoAndLicenseHelper {

    public PreviewContentInfoAndLicenseHelper(Context context, OnDemandEstContentRequestArgs requestArgs, ILicenseAcquirer licenseAcquirer) {
        super(context, requestArgs, licenseAcquirer);
    }

    @Override
    @Deprecated
    public void requestContentWithMediaMetadata( MediaInitializationDelegate delegate) {
        // Set before calling the base method so that the request it builds uses the PREVIEW type,
        // whatever mType held before.
        mType = Enumerations.ViewContentTypeEnum.PREVIEW;
        super.requestContentWithMediaMetadata(delegate);
    }
}
