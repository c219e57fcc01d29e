/*
 * Streaming playback request: it adds streaming-only Intent extras on top of the shared ones, and
 * supplies the Parcelable CREATOR that rebuilds an instance through readFromParcel.
 */
package com.cd.sdk.lib.models.requests;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request for streaming playback.
 */
public class PlayStreamingMediaRequest extends PlayMediaRequest  {

    public static final int REQUEST_TYPE = 1;

    @Override
    public int getRequestType() {
        return REQUEST_TYPE;
    }

    protected PlayStreamingMediaRequest() {
        super();
    }

    /**
     * Extends the shared extras with the ids that createRequest's streaming branch reads back.
     */
    @Override
    public Intent getIntent(Context c, Class clazz) {
        Intent tmpReturn = super.getIntent(c, clazz);
        if (tmpReturn == null) {
            tmpReturn = new Intent();
        }
        tmpReturn.putExtra(DELIVERY_CAPABILITY_ID, deliveryCapabilityId);
        tmpReturn.putExtra(CONTENT_ITEM_ID, contentItemId);
        // Written as true for this class and for PlayPreviewMediaRequest, which inherits this
        // method.
        tmpReturn.putExtra(IS_STREAMING, true);
        tmpReturn.putExtra(PRODUCT_ID, productId);
        tmpReturn.putExtra(PRICING_PLAN_ID, pricingPlanId);
        tmpReturn.putExtra(ALLOW_HD_PLAYBACK, allowHdPlayback);
        tmpReturn.putExtra(STREAM_ON_DATA, streamOnData);
        return tmpReturn;
    }
    
    /**
     * createFromParcel builds a PlayStreamingMediaRequest through the private Parcel constructor.
     */
    public static final Creator<PlayStreamingMediaRequest> CREATOR = new Parcelable.Creator<PlayStreamingMediaRequest>() {
        public PlayStreamingMediaRequest createFromParcel(Parcel in) {
            return new PlayStreamingMediaRequest(in);
        }

        public PlayStreamingMediaRequest[] newArray(int size) {
            return new PlayStreamingMediaRequest[size];
        }
    };

    /**
     * Used by CREATOR. The field initialisers run first, then readFromParcel replaces every field
     * with the Parcel's values.
     */
    private PlayStreamingMediaRequest( Parcel in){
        super();
        readFromParcel(in);
    }
}
