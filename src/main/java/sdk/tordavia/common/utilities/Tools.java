package sdk.tordavia.common.utilities;

import java.util.Locale;

/**
 * Display helpers of the player.
 */
public class Tools {

	/**
	 * Formats a duration or position in milliseconds as "m:ss", or "h:mm:ss" from one hour on.
	 */
	public static String convertToNiceTime(int millis) {
		int totalSeconds = millis / 1000;
		int hours = totalSeconds / 3600;
		int minutes = (totalSeconds % 3600) / 60;
		int seconds = totalSeconds % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%d:%02d", minutes, seconds);
	}
}
