/*
 * Builds a DRMAgentException from a native result code by appending the code in brackets to the
 * message and mapping it through NativeErrorCode to a DRMError.
 */
package com.obmelia.drmagent.v2.internal;

import com.obmelia.drmagent.v2.DRMAgentException;

public class NativeLayerException extends DRMAgentException {
	
	public NativeLayerException(String message, int nativeError) {
		super(message + " [" + nativeError + "]", NativeErrorCode.getDRMErrorFromNativeResult(nativeError));
	}
	
}
