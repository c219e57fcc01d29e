/*
 * Declares the callback a Google Cast device picker uses to report the device the user chose.
 */
package app.tordavia.shared.player.delegates;

import com.google.android.gms.cast.CastDevice;

public interface IGoogleCastStates {
	static final String LOG_TAG = IGoogleCastStates.class.getSimpleName();

	public void onDeviceSelected(final CastDevice device);
}
