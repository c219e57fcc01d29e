/*
 * Backs the player's DRM session with the content's media DRM session. The first open builds a
 * MediaCrypto from a fixed scheme UUID and the session id looked up by the content's CONTENT_ID
 * metadata, and the last matching close releases it. An open counter keeps that one object alive
 * across the paired opens. The state moves from closed to opening to opened, or to error on
 * failure, and the rights check in getState can raise it to opened-with-keys. getMediaCrypto and
 * requiresSecureDecoderComponent throw IllegalStateException unless the state is opened or
 * opened-with-keys.
 */
package com.obmelia.drmagent.v2.internal.exoplayer;

import android.media.MediaCrypto;

import com.obmelia.android.exoplayer.drm.DrmInitData;
import com.obmelia.android.exoplayer.drm.DrmSessionManager;
import com.obmelia.drmagent.v2.DRMMetaData;
import com.obmelia.drmagent.v2.DRMRights;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;

import java.util.UUID;

public class ExoplayerDrmSessionManager implements DrmSessionManager {

    private static final String TAG = "ExoplayerDrmSessionManager";

    private DRMContentImpl _drmContent;
    // 0 = error, 1 = closed, 2 = opening, 3 = opened, 4 = opened with keys
    private int _state;
    private MediaCrypto _mediaCrypto;
    // The video and audio renderers share this session, and each opens and closes it once
    private int _openCount;

    public ExoplayerDrmSessionManager(final DRMContentImpl drmContent) {
        _drmContent = drmContent;
        _state = 1;
    }

    private void onError(final Exception e) {

        DRMUtilities.e(
                TAG,
                "Error opening content: " + e.getMessage()
        );
        e.printStackTrace();

        // Once opened-with-keys has been reached, a later failure is logged but does not drop the
        // state to error.
        if(_state != 4) {
            _state = 0;
        }
    }

    private void openInternal(){
        try {
            _mediaCrypto = new MediaCrypto(
                    UUID.fromString("9A04F079-9840-4286-AB92-E65BE0885F95"),
                    _drmContent.getMediaDrmSessionHelper().getSessionId(
                                    _drmContent.getMetaData(DRMMetaData.CONTENT_ID)
                    )
            );
            _state = 3;
        }
        catch (final Exception e) {
            onError(e);
        }
    }

    @Override
    public void open(final DrmInitData drmInitData) {
        // Only the first of the paired opens builds the crypto object; later opens only raise the
        // count.
        if(++_openCount != 1) {
            return;
        }
        _state = 2;
        openInternal();
    }

    @Override
    public void close() {
        // The last close releases the crypto object and returns to the closed state
        if(--_openCount != 0) {
            return;
        }
        if(_mediaCrypto != null) {
            _mediaCrypto.release();
            _mediaCrypto = null;
        }
        _state = 1;
    }

    @Override
    public int getState() {

        // Re-checked on every poll. While the rights are VALID the state becomes 4, also after a
        // close has set it to 1.
        if(_drmContent.getDRMRights().getDRMRightsType() == DRMRights.DRMRightsType.VALID) {
            _state = 4;
        }
        return _state;
    }

    @Override
    public MediaCrypto getMediaCrypto() {

        // Before a successful open, after a failure, or after the last close, this throws unless
        // the rights check in getState has already set the state to 4.
        if(_state != 3 && _state != 4) {
            throw new IllegalStateException();
        }
        return _mediaCrypto;

    }

    @Override
    public boolean requiresSecureDecoderComponent(final String mimeType) {

        if(_state != 3 && _state != 4) {
            throw new IllegalStateException();
        }

        return _mediaCrypto.requiresSecureDecoderComponent(mimeType);

    }

    @Override
    public Exception getError() {
        return null;
    }

}
