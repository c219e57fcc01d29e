/*
 * Preview playback request: it has its own REQUEST_TYPE of 3 but inherits all streaming behaviour,
 * including the streaming Intent extras and the IS_STREAMING flag.
 */
package com.cd.sdk.lib.models.requests;

import android.content.Context;
import android.content.Intent;

public class PlayPreviewMediaRequest extends PlayStreamingMediaRequest {

    public static final int REQUEST_TYPE =3;

    @Override
    public  int getRequestType() {
        return REQUEST_TYPE;
    }


    protected  PlayPreviewMediaRequest(){ super(); }

    @Override
    public Intent getIntent(Context c, Class clazz) {
       return super.getIntent(c,clazz);
    }



}
