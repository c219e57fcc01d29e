package com.obmelia.drmagent.v2;

/**
 * Basic {@link DRMContentListener}, all methods are no-op
 */
public abstract class AbstractDRMContentListener implements DRMContentListener {

	/**
	 * An error was received for the content
	 * @param error the details of the error received
	 */
	@Override
	public void error(DRMError error) {
	}

	/**
	 * Indicate that a bitrate switch event has been detected.
	 * @param oldBitrate old (previous) bitrate value
	 * @param newBitrate new bitrate value
	 */
	@Override
	public void bitrateSwitch(int oldBitrate, int newBitrate) {
	}

}
