package com.obmelia.drmagent.v2;

import com.obmelia.drmagent.v2.internal.DRMUtilities;

/**
 * Unchecked, so callers are not forced to catch it. The DRMError is set only by the constructors
 * that take one and stays null otherwise.
 */
public class DRMAgentException extends RuntimeException {
	private DRMError mDRMError;

	public DRMAgentException(String detailMessage) {
		super(detailMessage);
	}

	public DRMAgentException(String detailMessage, DRMError drmError) {
		super(detailMessage);
		validateDRMError(drmError);
		setDRMError(drmError);
	}

	public DRMAgentException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public DRMAgentException(String detailMessage, DRMError drmError, Throwable throwable) {
		super(detailMessage, throwable);
		validateDRMError(drmError);
		setDRMError(drmError);
	}

	/**
	 * Only logs. GENERAL_DRM_ERROR is still accepted and stored by the calling constructors.
	 */
	private void validateDRMError(DRMError drmError) {
		/* GENERAL_DRM_ERROR should not be used loosely - for now this is only logged as an error */
		if (drmError == DRMError.GENERAL_DRM_ERROR) {
			DRMUtilities.e("DRMAgentException", "You should not be using DRMError.GENERAL_DRM_ERROR loosely - this will be a warning for now but may get tougher going forward - you have been warned");
		}
	}

	public DRMAgentException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * The DRMError can help if you decide to do recovery down line due to the error
	 * @return	if there is a drm error, this will be its classification
	 */
	public DRMError getDRMError() {
		return mDRMError;
	}

	private void setDRMError(DRMError DRMError) {
		mDRMError = DRMError;
	}

	/**
	 * Equality looks only at the DRMError and ignores message and cause, so any two exceptions
	 * built without a DRMError compare equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof DRMAgentException)) return false;

		DRMAgentException that = (DRMAgentException) o;

		if (mDRMError != that.mDRMError) return false;

		return true;
	}

	@Override
	public int hashCode() {
		return mDRMError != null ? mDRMError.hashCode() : 0;
	}

	@Override
	public String toString() {
		return "DRMAgentException{" + "mDRMError=" + mDRMError + "} " + super.toString();
	}
}
