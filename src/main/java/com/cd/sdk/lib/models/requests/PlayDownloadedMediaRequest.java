/*
 * Turns a request to play already-downloaded media into an Intent for the player, reporting
 * request type 2 and rebuilding itself from a Parcel through its CREATOR. getIntent starts from
 * whatever Intent the parent request builds and adds the download-specific extras on top, so the
 * parent's extras are kept.
 */
package com.cd.sdk.lib.models.requests;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Used to request playback of downloaded media.
 */

public class PlayDownloadedMediaRequest extends PlayMediaRequest {

    public static final int REQUEST_TYPE = 2;

    public static final Parcelable.Creator<PlayDownloadedMediaRequest> CREATOR
            = new Parcelable.Creator<PlayDownloadedMediaRequest>() {
        @Override
        public PlayDownloadedMediaRequest createFromParcel(Parcel parcel) {
            return new PlayDownloadedMediaRequest(parcel);
        }

        @Override
        public PlayDownloadedMediaRequest[] newArray(int i) {
            return new PlayDownloadedMediaRequest[i];
        }
    };

    protected PlayDownloadedMediaRequest() {
    }

    @Override
    public int getRequestType() {
        return REQUEST_TYPE;
    }

    @Override
    public Intent getIntent(Context context, Class clazz) {
        // The parent may return null, and a fresh Intent is then used so the extras below are
        // still attached, though it has no target component.
        Intent intent = super.getIntent(context, clazz);

        if (intent == null){
            intent = new Intent();
        }

        intent.putExtra("app.tordavia.shared.player.CONTENT_URL", contentUrl);
        intent.putExtra("app.tordavia.shared.player.IS_PROTECTED", isProtected);
        intent.putExtra("app.tordavia.shared.player.DOWNLOAD_ID", downloadedInfoDbId);
        // This flag is always true here, marking the request as downloaded-media playback for the
        // receiving player.
        intent.putExtra("app.tordavia.shared.player.IS_DOWNLOAD", true);
        intent.putExtra("app.tordavia.shared.player.START_POSITION", startPosition);
        intent.putExtra("app.tordavia.shared.player.PRODUCT_ID", productId);
        intent.putExtra("app.tordavia.shared.player.PRICING_PLAN_ID", pricingPlanId);

        return intent;
    }

    /**
     * Field values come from the inherited readFromParcel, so the parent class defines the order
     * in which the parcel is read.
     */
    private PlayDownloadedMediaRequest(Parcel parcel) {
        readFromParcel(parcel);
    }
}
