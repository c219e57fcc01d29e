/*
 * Wraps a MediaCodec so that encrypted samples are queued through native code instead of the Java
 * queueing call. mediaCodecCreated must run first: it stores the codec, notes whether the codec's
 * first supported type is video, and reads the codec's private mNativeContext pointer by
 * reflection. getInputBuffers must then be called, because queueSecureInputBuffer indexes the
 * cached buffer array. That method builds a sample encryption box from the CryptoInfo and passes
 * it to ExoplayerNativeBridge along with the pointer, the content and context handles, and the
 * key. Clear samples go straight to MediaCodec.queueInputBuffer.
 */
package com.obmelia.drmagent.v2.internal.exoplayer;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.os.Build;

import com.obmelia.android.exoplayer.MediaCodecTrackRenderer;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.pool.ObjectPool;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

/**
 * 
 * A media codec facade which sets the proper encryption IV and key to an encrypted frame and forwards it to the codec. 
 * 
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class InsideMediaCodecFacade implements MediaCodecTrackRenderer.MediaCodecFacade {

	private static final String TAG = InsideMediaCodecFacade.class
			.getSimpleName();
	
	/**
	 * Zero until mediaCodecCreated runs; passed to native code as the codec's native context.
	 */
	private long _nativeContextPtr = 0L;
	private MediaCodec _mediaCodec;
	private ByteBuffer[] _inputBuffers;
	private DRMContentImpl _drmContent;
	private boolean debugIsVideo;
	
	public InsideMediaCodecFacade(DRMContentImpl drmContent) {
		_drmContent = drmContent;
	}

	@Override
	public void mediaCodecCreated(MediaCodec mediaCodec) {
		try {
			this._mediaCodec = mediaCodec;
			
			debugIsVideo = false;
			// getCodecInfo needs API 18, so on older devices debugIsVideo stays false.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				String[] supportedTypes = mediaCodec.getCodecInfo().getSupportedTypes();
				if (supportedTypes != null && supportedTypes.length > 0) {
					debugIsVideo = supportedTypes[0].startsWith("video/");
				}
			}
			
			Field mNativeContextField = mediaCodec.getClass().getDeclaredField(
					"mNativeContext");
			mNativeContextField.setAccessible(true);
			// The field is read as an int first; an IllegalArgumentException from getInt makes it
			// retry with getLong.
			try {
				this._nativeContextPtr = mNativeContextField.getInt(mediaCodec);
			} catch (IllegalArgumentException e) {
				DRMUtilities.e(TAG,
						"Caught error while extracting media codex ptr, will attempt to use long method");
				this._nativeContextPtr = mNativeContextField
						.getLong(mediaCodec);
			}
		} catch (Exception e) {
			DRMUtilities.e(TAG,
					"Error while setting up codec details: " + e.getMessage(),
					e);
			// Any reflection or codec-info failure surfaces as NOT_SUPPORTED, with the original
			// exception attached as the cause.
			throw new DRMAgentException(e.getMessage(), DRMError.NOT_SUPPORTED,
					e);
		}
	}

	@Override
	public ByteBuffer[] getInputBuffers() {
		// Cached because queueSecureInputBuffer looks up its buffer by index in this array rather
		// than asking the codec again.
		this._inputBuffers = _mediaCodec.getInputBuffers();
		return _inputBuffers;
	}

	@Override
	public void queueSecureInputBuffer(int index, int offset,
			MediaCodec.CryptoInfo info, long presentationTimeUs, int flags) {
		
		ByteBuffer sencBox = ExoplayerNativeBridge.fabricateSampleEncryptionBox(info);
		
		try {
			int cipherBufferSize = ExoplayerNativeBridge.calculateBufferSize(info);
			long nativeContentHandle = ExoplayerNativeBridge.resolveNativeHandle(_drmContent, info);
			long nativeDaandContextHandle = DRMAgentNativeBridge.nativeResolveDaandContextHandle();

			// sencBox.limit() tells the native side the box length; cipherBufferSize is derived
			// from the same CryptoInfo.
			ExoplayerNativeBridge.queueInputBuffer(this._nativeContextPtr, this._inputBuffers[index], nativeDaandContextHandle,
					nativeContentHandle, info.key, sencBox, sencBox.limit(), index, offset,
					cipherBufferSize, presentationTimeUs, flags, debugIsVideo, _drmContent.isProtected());
		} finally {
			// Returned to the byte-buffer pool in finally, so the box is released even when a
			// native call throws.
			ObjectPool.getByteBufferObjectPool().releaseObject(sencBox);
		}
	}

	@Override
	public void queueInputBuffer(int index, int offset, int size,
			long presentationTimeUs, int flags) {
		_mediaCodec.queueInputBuffer(index, offset, size, presentationTimeUs,
				flags);
	}
}
