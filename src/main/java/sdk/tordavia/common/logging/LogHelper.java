package sdk.tordavia.common.logging;

import java.util.logging.Level;
import java.util.logging.LogManager;

public class LogHelper {

/**
 * Same number as Level.SEVERE.intValue().
 */
public static final int SEVERE = 1000;
	
	/**
	 * Level constants.
	 * Java logging log levels cached in numerical form
	 * for comparison.
	 */
	public static final int LEVEL_SEVERE = Level.SEVERE.intValue();
	public static final int LEVEL_WARNING = Level.WARNING.intValue();
	public static final int LEVEL_INFO = Level.INFO.intValue();
	public static final int LEVEL_FINE = Level.FINE.intValue();
	public static final int LEVEL_FINEST = Level.FINEST.intValue();
	

	/**
	 * Convert a {@link java.util.logging.Level} to a Android log level.
	 *
	 * @param level Java level
	 * @return Android level
	 */
	public static int toAndroidLevel(Level level) {
		return toAndroidLevel(level.intValue());
	}

	/**
	 * Convert a java logging log level to a Android log level.
	 *
	 * @param realLevel Java level
	 * @return Android level
	 */
	public static int toAndroidLevel(int realLevel) {
		// Thresholds are checked from highest down, so in-between levels drop to the lower band.
		// CONFIG (700) maps to DEBUG, FINER (400) to VERBOSE.
		if (realLevel >= LEVEL_SEVERE) {
			return android.util.Log.ERROR;
		}

		if (realLevel >= LEVEL_WARNING) {
			return android.util.Log.WARN;
		}

		if (realLevel >= LEVEL_INFO) {
			return android.util.Log.INFO;
		}

		if (realLevel >= LEVEL_FINE) {
			return android.util.Log.DEBUG;
		}

		return android.util.Log.VERBOSE;
	}

	/**
	 * Convert a android log level to  a java logging log level.
	 *
	 * @param androidLevel Android level
	 * @return Java level
	 */
	public static Level toJavaLevel(int androidLevel) {
		switch (androidLevel) {
			// Unknown Android levels fall to the default and map to SEVERE, like ASSERT and ERROR.
			case android.util.Log.ASSERT:
			case android.util.Log.ERROR:
			default:
				return Level.SEVERE;
			case android.util.Log.WARN:
				return Level.WARNING;
			case android.util.Log.INFO:
				return Level.INFO;
			case android.util.Log.DEBUG:
				return Level.FINE;
			case android.util.Log.VERBOSE:
				return Level.FINEST;
		}
	}
	
	public static void setGlobalLogLevel(int androidLevel){
		// Values outside VERBOSE..ASSERT leave the root logger level unchanged.
		if (androidLevel >= android.util.Log.VERBOSE && androidLevel <= android.util.Log.ASSERT) {
			java.util.logging.Logger rootLogger = LogManager.getLogManager().getLogger("");
			rootLogger.setLevel(LogHelper.toJavaLevel(androidLevel));
		}
	}
	
}
