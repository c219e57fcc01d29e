/*
 * Collects static helpers shared across the agent: level-filtered logging over android.util.Log
 * with a standard-output fallback, hashing and hex and byte conversions, application and
 * native-library directory lookup, device identifier lookup, file deletion, header parsing and
 * configuration checks. Logging state and shared objects (configuration, HTTP helpers, QOS
 * manager) sit in static fields that any caller reads or sets. Digests are cached per thread, so
 * hashing needs no locking. A background thread, started and stopped through a synchronized pair
 * of methods, polls presentation displays and passes external-screen and secure-output state to
 * the native bridge.
 */
package com.obmelia.drmagent.v2.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.obmelia.drmagent.v2.DRMAgentConfiguration;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.DRMLogLevel;
import com.obmelia.drmagent.v2.HTTPConnectionHelper;
import com.obmelia.drmagent.v2.internal.http.URLConnectionHelper;
import com.obmelia.drmagent.v2.internal.media.UTFBomMarker;
import com.obmelia.drmagent.v2.internal.nativeplayer.ConfigurationHelper;
import com.obmelia.drmagent.v2.internal.qos.QOSManagerImpl;
import com.obmelia.drmagent.v2.internal.utils.Assertions;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;
import java.util.MissingFormatArgumentException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DRMUtilities  {


	public static final String TAG = "DRMUtilities";

	public static boolean OFFLINE_MODE = false;

	// DATA MEMBERS
	// =========================================================================

	public static DRMAgentConfiguration mDRMAgentConfiguration;

	/**
	 * Ordinal of the active DRMLogLevel, which every logging method compares against, so the
	 * filters depend on the enum's declaration order. The DETAIL default lets debug and verbose
	 * output through.
	 */
	private static int mLogLevel = DRMLogLevel.DETAIL.ordinal();

	/**
	 * When true, verbose tags get the calling method's name and source line appended; see
	 * getLogTagWithMethod.
	 */
	private static boolean mLogClassMethodNames = false;

	// Application data directory. Lazy loaded and fetched through retrieveApplicationPath method.
	public static String mApplicationPath;

	public static URLConnectionHelper.ProxyDetails sProxyDetails;

	public static HTTPConnectionHelper mHTTPConnectionHelper;

	public static URLConnectionHelper sURLConnectionHelper;

    public static boolean DISABLE_NATIVE_CALLS = false;

    //Initiate the QOS Manager singleton on startup
    public static final QOSManagerImpl QOS_MANAGER = new QOSManagerImpl();

    /**
     * Fallback user agent that getUserAgent returns when no configuration, or no configured agent
     * string, is present.
     */
    public static final String DRM_AGENT_USER_STRING = "ObmeLia/" + Version.AGENT_VERSION + " (DRM Fusion Agent for Android)";

    /**
     * Maps each subtitle track type to the tag values that identify it; getSubtitleTrackType
     * searches these lists with exact, case-sensitive matching.
     */
    private final static Map<DRMContent.SubtitleTrackType, List<String>> SUBTITLE_TRACKS_TYPE_MAPPING_DATA = new HashMap<DRMContent.SubtitleTrackType, List<String>>();

    static {
        SUBTITLE_TRACKS_TYPE_MAPPING_DATA.put(DRMContent.SubtitleTrackType.SUBTITLE, Arrays.asList("SUBTITLES", "SUBT"));
        SUBTITLE_TRACKS_TYPE_MAPPING_DATA.put(DRMContent.SubtitleTrackType.CLOSED_CAPTIONS, Arrays.asList("CLOSED-CAPTIONS", "CAPT"));
    }

    /**
     * For each player type, the upper-case four-character codes that isFourCCSupported rejects; an
     * empty list accepts every code for that player.
     */
    private final static Map<PlayerType, List<String>> UNSUPPORTED_FOUR_CC_DATA = new HashMap<PlayerType, List<String>>();

    static {
        UNSUPPORTED_FOUR_CC_DATA.put(PlayerType.EXOPLAYER, Arrays.asList("DTSE", "EC-3"));
        UNSUPPORTED_FOUR_CC_DATA.put(PlayerType.NXP_LIFEVIBES, Collections.<String>emptyList());
        UNSUPPORTED_FOUR_CC_DATA.put(PlayerType.NEXPLAYER, Collections.<String>emptyList());
    }

    public static int mHttpConnectionTimeout = 15;

	public static int mHttpConnectionDataTimeout = 15;

	// PUBLIC
	// =========================================================================

	public static void setLogLevel(final DRMLogLevel logLevel) {
		// Stores the ordinal so each level check is a plain integer comparison.
		mLogLevel = logLevel.ordinal();
	}

	public static void setLogClassMethodNames(final boolean logClassMethodNames) {
		DRMUtilities.mLogClassMethodNames = logClassMethodNames;
	}

	/**
	 * Error output is suppressed only at NONE; every other level emits it. The message is logged
	 * as-is, so percent signs in it are not treated as format specifiers.
	 */
	public static void e(String TAG, String message) {
		if(mLogLevel != DRMLogLevel.NONE.ordinal()) {
			try {
				android.util.Log.e(TAG, message);
			} catch(IllegalFormatException ife) {
				android.util.Log.e("DRMUtilities", "Log format error: " + ife.getMessage(), ife);
			} catch(Exception e) {
				// Fall back to standard output
				System.out.println(String.format("[ERROR][%s] %s", TAG, message));
			}
		}
	}

	/**
	 * Like the two-argument form, but attaches the throwable's stack trace; in the standard-output
	 * fallback the trace is printed separately after the message.
	 */
	public static void e(String TAG, String message, Throwable e) {
		if(mLogLevel != DRMLogLevel.NONE.ordinal()) {
			try {
				android.util.Log.e(TAG, message, e);
			} catch(IllegalFormatException ife) {
				android.util.Log.e("DRMUtilities", "Log format error: " + ife.getMessage(), ife);
			} catch(Exception ue) {
				// Fall back to standard output
				System.out.println(String.format("[ERROR][%s] %s", TAG, message));
				e.printStackTrace();
			}
		}
	}

	/**
	 * Formats message with args through String.format before logging at WARNING or more verbose
	 * levels. A MissingFormatArgumentException comes back out as a DRMAgentException through
	 * logFormatError; other format errors are only logged as errors.
	 */
	public static void w(String TAG, String message, Object... args) {
		if(mLogLevel >= DRMLogLevel.WARNING.ordinal()) {
			try {
				android.util.Log.w(TAG, String.format(message, args));
			} catch(IllegalFormatException ife) {
				logFormatError("DRMUtilities", ife);
			} catch(Exception e) {
				// Fall back to standard output
				System.out.println(String.format("[WARN][%s] %s", TAG, String.format(message, args)));
				e.printStackTrace();
			}
		}
	}

	/**
	 * Formatted info variant with the same format-error handling as the warning variant.
	 */
	public static void i(String TAG, String message, Object... args) {
		if(mLogLevel >= DRMLogLevel.INFO.ordinal()) {
			try {
				android.util.Log.i(TAG, String.format(message, args));
			} catch(IllegalFormatException ife) {
				logFormatError("DRMUtilities", ife);
			} catch(Exception e) {
				// Fall back to standard output
				System.out.println(String.format("[INFO][%s] %s", TAG, String.format(message, args)));
			}
		}
	}

	/**
	 * Unformatted variant that logs the message verbatim.
	 */
	public static void i(String TAG, String message) {
		if(mLogLevel >= DRMLogLevel.INFO.ordinal()) {
			try {
				android.util.Log.i(TAG, message);
			} catch(IllegalFormatException ife) {
				logFormatError("DRMUtilities", ife);
			} catch(Exception e) {
				// Fall back to standard output
				System.out.println(String.format("[INFO][%s] %s", TAG, message));
			}
		}
	}

	/**
	 * Debug output appears only when the level is exactly DETAIL.
	 */
	public static void d(String TAG, String message) {
		if(mLogLevel == DRMLogLevel.DETAIL.ordinal()) {
			try {
				android.util.Log.d(TAG, message);
			} catch(IllegalFormatException ife) {
				logFormatError("DRMUtilities", ife);
			} catch(Exception e) {
				// Fall back to standard output
				System.out.println(String.format("[DEBUG][%s] %s", TAG, message));
			}
		}
	}

	public static void d(String TAG, String message, Throwable e) {
		if(mLogLevel == DRMLogLevel.DETAIL.ordinal()) {
			try {
				android.util.Log.d(TAG, message, e);
			} catch(IllegalFormatException ife) {
				logFormatError("DRMUtilities", ife);
			} catch(Exception ex) {
				// Fall back to standard output
				System.out.println(String.format("[DEBUG][%s] %s", TAG, message));
			}
		}
	}

	/**
	 * Formatted debug variant; format failures here are reported under the caller's tag, whereas
	 * the warning and info variants use this class's tag.
	 */
	public static void d(String TAG, String message, Object... args) {
		if(mLogLevel == DRMLogLevel.DETAIL.ordinal()) {
			try {
				android.util.Log.d(TAG, String.format(message, args));
			} catch(IllegalFormatException ife) {
				logFormatError(TAG, ife);
			} catch(Exception e) {
				// Fall back to standard output
				System.out.println(String.format("[DEBUG][%s] %s", TAG, String.format(message, args)));
			}
		}
	}

	/**
	 * Verbose output uses the same DETAIL-only gate as debug; the tag may be extended with caller
	 * details before logging.
	 */
	public static void v(String TAG, String message, Object... args) {
		if(mLogLevel == DRMLogLevel.DETAIL.ordinal()) {
			try {
				String localTag = getLogTagWithMethod(TAG);
				android.util.Log.v(localTag, String.format(message, args));
			} catch(IllegalFormatException ife) {
				logFormatError(TAG, ife);
			} catch(Exception e) {
				System.out.println(String.format("[VERBOSE][%s] %s", TAG, String.format(message, args)));
			}
		}
	}

	/**
	 * In the captured trace, frame 0 is this method and frame 1 is the v overload that called it,
	 * so frame 2 is the code that logged; its method name and line are appended as
	 * tag:method:line. Calling this from anywhere other than a v overload would report the wrong
	 * frame.
	 */
	private static String getLogTagWithMethod(String tag) {
		if (mLogClassMethodNames) {
			final Throwable t = new Throwable().fillInStackTrace();
			final StackTraceElement[] trace = t.getStackTrace();
			tag += ":" + trace[2].getMethodName() + ":" + trace[2].getLineNumber();
		}
		return tag;
	}

	public static void v(String TAG, String message) {
		if(mLogLevel == DRMLogLevel.DETAIL.ordinal()) {
			try {
				String localTag = getLogTagWithMethod(TAG);
				android.util.Log.v(localTag, message);
			} catch(IllegalFormatException ife) {
				logFormatError(TAG, ife);
			} catch(Exception e) {
				System.out.println(String.format("[VERBOSE][%s] %s", TAG, message));
			}
		}
	}

	/**
	 * A missing format argument is raised as a DRMAgentException with INVALID_STATE, so such a
	 * call fails at the logging site; other IllegalFormatException kinds are only logged as
	 * errors.
	 */
	private static void logFormatError(String TAG, Exception ime) {
		if(ime instanceof MissingFormatArgumentException) {
			throw new DRMAgentException("Missing format argument exception: " + ime.getMessage(), DRMError.INVALID_STATE, ime);
		}
		else {
			e(TAG, "Logging format error: " + ime.getMessage(), ime);
		}
	}

	/**
	 * Closes a stream that may be null, ignoring a failure to close it.
	 */
	public static void closeQuietly(Closeable closeable) {
		if(closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch(IOException ignored) {
			// Nothing more can be done here
		}
	}

	/**
	 * Writes the message to a new file named by the current time under a fixed directory, only at
	 * DETAIL and only when that directory already exists and is writable; it is never created
	 * here. The bytes come from String.getBytes with the platform default charset, and every
	 * failure is swallowed.
	 */
	public static void vToDisk(String TAG, String message) {
		if(mLogLevel == DRMLogLevel.DETAIL.ordinal()) {
			final File logDir = new File("/sdcard/obmelia-logs");
			if(logDir.exists() && logDir.isDirectory() && logDir.canWrite()) {
				final File dumpFile = new File(logDir, "dumpfile-" + System.currentTimeMillis() + ".log");
				v(TAG, "Logging content to disk @ " + dumpFile.getAbsolutePath());
				BufferedOutputStream bos = null;
				try {
					bos = new BufferedOutputStream(new FileOutputStream(dumpFile));
					bos.write(message.getBytes());
					bos.flush();
				} catch(Exception e) {
					// Dumping is best effort only
				} finally {
					closeQuietly(bos);
				}
			}
		}
	}

	/**
	 * Raw-byte variant that writes to a file with a raw-dumpfile prefix under the same conditions.
	 */
	public static void vToDisk(String TAG, byte[] bytes) {
		if(mLogLevel == DRMLogLevel.DETAIL.ordinal()) {
			final File logDir = new File("/sdcard/obmelia-logs");
			if(logDir.exists() && logDir.isDirectory() && logDir.canWrite()) {
				final File dumpFile = new File(logDir, "raw-dumpfile-" + System.currentTimeMillis() + ".log");
				v(TAG, "Logging content to disk @ " + dumpFile.getAbsolutePath());
				BufferedOutputStream bos = null;
				try {
					bos = new BufferedOutputStream(new FileOutputStream(dumpFile));
					bos.write(bytes);
					bos.flush();
				} catch(Exception e) {
					// Dumping is best effort only
				} finally {
					closeQuietly(bos);
				}
			}
		}
	}

	/**
	 * Each predicate mirrors the gate of the matching logging method, so callers can skip building
	 * expensive messages.
	 */
	public static boolean isLoggableE() {
		return mLogLevel != DRMLogLevel.NONE.ordinal();
	}

	public static boolean isLoggableW() {
		return mLogLevel >= DRMLogLevel.WARNING.ordinal();
	}

	public static boolean isLoggableI() {
		return mLogLevel >= DRMLogLevel.INFO.ordinal();
	}

	public static boolean isLoggableD() {
		return mLogLevel == DRMLogLevel.DETAIL.ordinal();
	}

	public static boolean isLoggableV() {
		return mLogLevel == DRMLogLevel.DETAIL.ordinal();
	}

	/**
	 * Throws a NullPointerException whose message is the given name when value is null; otherwise
	 * does nothing.
	 */
	public static void DEFENSE(String name, Object value) throws NullPointerException {
		if (value == null)
			throw new NullPointerException(name);
	}

	/**
	 * Prefers the configured user agent and falls back to the built-in string when the
	 * configuration is unset or returns null.
	 */
	public static String getUserAgent() {
		if (mDRMAgentConfiguration != null) {
			String agentString = mDRMAgentConfiguration.getUserAgent();
			if (agentString != null) {
				return agentString;
			}
		}
		return DRM_AGENT_USER_STRING;
	}

    /**
     * Returns the 40-character lowercase hex SHA-1 of the whole array.
     */
    public static String sha1(byte[] bytes) {
        return hex(sha1Bytes(bytes));
    }

	/**
	 * Uses the calling thread's cached digest; digest() resets it, so the next call starts clean.
	 * Any failure, including an unavailable algorithm, is rethrown as a DRMAgentException that
	 * keeps only the message.
	 */
	public static byte[] sha1Bytes(byte[] bytes) {
		try {
			System.currentTimeMillis();

            MessageDigest md = retrieveDigest("SHA-1");
            byte[] msha1 = md.digest(bytes);

			return msha1;
		} catch(Exception e) {
			throw new DRMAgentException(e.getMessage());
		}
	}

	/**
	 * Holds one map of digests per thread, because a MessageDigest keeps internal state and cannot
	 * be shared across threads in the middle of a computation.
	 */
	private static ThreadLocal<Map<String, MessageDigest>> _messageDigestCache = new ThreadLocal<Map<String, MessageDigest>>() {
		@Override
		protected Map<String, MessageDigest> initialValue() {
		return new HashMap<String, MessageDigest>();
		}
	};

	public static boolean sUseInMemoryCacheOnly = false;

	/**
	 * Looks up the digest by algorithm name in the current thread's map, then creates and stores
	 * it on first use, so each thread calls getInstance once per algorithm.
	 */
	private static MessageDigest retrieveDigest(String digestName) throws NoSuchAlgorithmException {
		MessageDigest messageDigest = _messageDigestCache.get().get(digestName);
		if (messageDigest == null) {
			messageDigest = MessageDigest.getInstance(digestName);
			_messageDigestCache.get().put(digestName, messageDigest);
		}
		return messageDigest;
	}

    /**
     * Hashes the whole array; a null array fails with a NullPointerException on bytes.length.
     */
    public static String md5(byte[] bytes) {
        return hex(md5Bytes(bytes, bytes.length));
    }

    /**
     * Appends the 32 lowercase hex digits of the MD5 to out instead of returning a new string.
     */
    public static void md5(StringBuilder out, byte[] bytes) {
        hex(out, md5Bytes(bytes, bytes.length));
    }

    /**
     * Writes the lowest length bytes of number big-endian into dst starting at offset; for
     * example, 0x1234 with length 4 writes 00 00 12 34. Lengths above 8 are rejected because a
     * long holds only 8 bytes, and dst must have room for offset plus length bytes.
     */
    public static void placeNumberInByteArray(long number, int length, byte[] dst, int offset) {
		if (length > 8) {
			throw new IllegalArgumentException("Argument length is to long: " + length);
		}
		// Shift operators in Java are modulo 64
		int bitRemain = 0;
		for (int i = length - 1; i >= 0; i--) {
			dst[i + offset] = (byte) (number >> bitRemain);
			bitRemain += 8;
		}
    }

    /**
     * Hashes only the first length bytes of the array.
     */
    public static void md5(StringBuilder out, byte[] bytes, int length) {
        hex(out, md5Bytes(bytes, length));
    }

	/**
	 * Feeds bytes 0 up to length into the thread's cached MD5 digest; digest() returns the result
	 * and also resets the instance for reuse.
	 */
	public static byte[] md5Bytes(byte[] bytes, int length) {
		try {
			MessageDigest md = retrieveDigest("MD5");
			md.update(bytes, 0, length);
			return md.digest();
		} catch(Exception e) {
			throw new DRMAgentException(e.getMessage());
		}
	}

	/**
	 * Returns the 64-bit hash64 value as 8 big-endian bytes, for cases where a non-cryptographic
	 * hash is enough.
	 */
	public static byte[] fastHash(byte[] data, int length) {
		long l = hash64(data, length);
		return toByteArray(l, 8);
	}

	public static void fastHash(StringBuilder out, byte[] bytes, int length) {
		 hex(out, fastHash(bytes, length));
	}

	/**
	 * Reads data in 8-byte little-endian blocks and mixes each into h by multiplying and shifting,
	 * then folds in the remaining 0 to 7 bytes and applies a final shift-multiply-shift. Only the
	 * first length bytes are read.
	 */
	public static long hash64(byte[] data, int length, int seed) {
		long m = 0xc6a4a7935bd1e995L;
		long r = 47;

		// The seed is masked to its low 32 bits so that a negative int seed is not sign-extended
		// before it is combined with the length.
		long h = (seed&0xffffffffl)^(length*m);

		// Number of whole 8-byte blocks; for example, length 13 gives one block covering bytes 0
		// to 7.
		int length8 = length/8;

		for (int i=0; i<length8; i++) {
			int i8 = i*8;
			long k =  (((long)data[i8+0]&0xff)      +(((long)data[i8+1]&0xff)<<8)
					+(((long)data[i8+2]&0xff)<<16) +(((long)data[i8+3]&0xff)<<24)
					+(((long)data[i8+4]&0xff)<<32) +(((long)data[i8+5]&0xff)<<40)
					+(((long)data[i8+6]&0xff)<<48) +(((long)data[i8+7]&0xff)<<56));

			k *= m;
			k ^= k >>> r;
			k *= m;

			h ^= k;
			h *= m;
		}

		// The cases fall through on purpose: a tail of n bytes enters at case n and XORs each of
		// those bytes in at its little-endian position. For length 13, length&~7 is 8 and the tail
		// is bytes 8 to 12, entering at case 5. A zero-length tail skips the final multiply.
		switch (length % 8) {
			case 7: h ^= (long)(data[(length&~7)+6]&0xff) << 48;
			case 6: h ^= (long)(data[(length&~7)+5]&0xff) << 40;
			case 5: h ^= (long)(data[(length&~7)+4]&0xff) << 32;
			case 4: h ^= (long)(data[(length&~7)+3]&0xff) << 24;
			case 3: h ^= (long)(data[(length&~7)+2]&0xff) << 16;
			case 2: h ^= (long)(data[(length&~7)+1]&0xff) << 8;
			case 1: h ^= (long)(data[length&~7]&0xff);
				h *= m;
		};

		// Final mixing that folds the high bits down and multiplies again, spreading the effect of
		// the last bytes across the result.
		h ^= h >>> r;
		h *= m;
		h ^= h >>> r;

		return h;
	}

	/**
	 * Default seed, used by fastHash and by the String overload.
	 */
	public static long hash64(byte[] bytes, int length) {
		return hash64(bytes, length, 0xe17a1465);
	}

	/**
	 * Encodes the string with the platform default charset, so the same text can hash differently
	 * under different default charsets.
	 */
	public static long hash64(String str) {
		byte[] bytes = str.getBytes();
		return hash64(bytes, bytes.length);
	}

	private final static char[] HEX_CHARS = "0123456789abcdef".toCharArray();

	/**
	 * Turns each byte into two lowercase hex digits, high nibble first; {0x0A, 0xF5} gives "0af5".
	 */
	public static String hex(byte[] buf) {
		char[] chars = new char[2 * buf.length];
		for (int i = 0; i < buf.length; ++i) {
			// Masking with 0xF0 before the unsigned shift stops a negative byte from
			// sign-extending into an out-of-range index.
			chars[2 * i] = HEX_CHARS[(buf[i] & 0xF0) >>> 4];
			chars[2 * i + 1] = HEX_CHARS[buf[i] & 0x0F];
		}
		return new String(chars);
	}

	/**
	 * Same conversion, appended to out.
	 */
	public static void hex(StringBuilder out, byte[] buf) {
		char[] chars = new char[2 * buf.length];
		for (int i = 0; i < buf.length; ++i) {
			chars[2 * i] = HEX_CHARS[(buf[i] & 0xF0) >>> 4];
			chars[2 * i + 1] = HEX_CHARS[buf[i] & 0x0F];
		}
		out.append(chars);
	}

	/**
	 * Shortcut to get the access to the application path. Once retrieved a first time, the value is cached so next calls are faster.
	 * If the path can not be resolved, this methods throws a DRMAgentException.
	 */
	public static String retrieveApplicationPath(final Context context) {
		// The cache is set only after the directory has been checked, so a failed lookup is tried
		// again on the next call.
		if (DRMUtilities.mApplicationPath != null) {
			return DRMUtilities.mApplicationPath;
		}

		String applicationFolder = null;

		try {
			// Reads ApplicationInfo.dataDir by reflection; any exception here switches to the
			// parent of getFilesDir as the data directory.
			final Field field = ApplicationInfo.class.getField("dataDir");
			applicationFolder = (String) field.get(context.getApplicationInfo());

			d(TAG, "Found application directory in the application info: " + applicationFolder);
		} catch (Exception exception) {
			w(TAG, "Error evaluating application directory from application info, will try good old way");

			final File file = context.getFilesDir();
			if (file != null) {
				d(TAG, "Application directory in context: " + file.getAbsolutePath());

				applicationFolder = file.getParent();
			}
		}

		if (applicationFolder == null) {
			e(TAG, "Unable to resolve application data directory");

			throw new DRMAgentException("Unable to resolve application data directory", DRMError.CONFIGURATION_REQUIRED_DATA_NOT_AVAILABLE);
		} else {
			// Checking that the application directory exists
			final File file = new File(applicationFolder);
			if(!file.exists()) {
				throw new DRMAgentException("Application data directory not found: " + applicationFolder, DRMError.IO_FILE_NOT_FOUND);
			}
			else if(!file.canRead()) {
				throw new DRMAgentException("Application data directory can not be read: " + applicationFolder, DRMError.IO_FILE_ACCESS_DENIED);
			}

			// Appending the trailing slash if not present...
			if(!applicationFolder.endsWith("/")) {
				applicationFolder = applicationFolder + "/";
			}

			d(TAG, "Application data directory resolved and verified to: " + applicationFolder);

			// Callers can append file names directly; for example, /data/x is stored as /data/x/.
			DRMUtilities.mApplicationPath = applicationFolder;
		}

		return DRMUtilities.mApplicationPath;
	}

	/**
	 * Helper method used to create debug headers for debugging assistance when using a Akamai on the download.
	 *
	 * <p>THIS SHOULD NOT BE USED FOR PRODUCTION CODE!</p>
	 *
	 * @param httpURLConnection The HTTP request to add the debug headers to.
	 */
	public static void addAkamaiInfoHeaders(final HttpURLConnection httpURLConnection) {
		final boolean checkAkamaiHeaders = ConfigurationHelper.getValue(ConfigurationHelper.General.Http.SEND_AKAMAI_CACHE_DEBUG_HEADERS).booleanValue();
        if(checkAkamaiHeaders) {
            final String pragmaContent = "akamai-x-cache-on, akamai-x-cache-remote-on, akamai-x-check-cacheable, akamai-x-get-cache-key, akamai-x-get-extracted-values, "
                                            + "akamai-x-get-nonces, akamai-x-get-ssl-client-session-id, akamai-x-get-true-cache-key, akamai-x-serial-no";
			httpURLConnection.addRequestProperty("Pragma", pragmaContent);
        }
	}

	/**
	 * Helper method used to print Akamai Server data content to debugging
	 * 
	 * <p>THIS SHOULD NOT BE USED FOR PRODUCTION CODE!</p>
	 *
	 * @param httpResponse		The HTTP response object to print the data for
	 */
	public static void printAkamaiInfo(final HttpURLConnection httpResponse) {
		// Check DEBUG logging
		if (isLoggableD()) {
			// Logs the cache-related response headers only when debug logging is active and the
			// same flag that adds the request directives is set; headers missing from the response
			// are skipped.
			final boolean checkAkamaiHeaders = ConfigurationHelper.getValue(ConfigurationHelper.General.Http.SEND_AKAMAI_CACHE_DEBUG_HEADERS).booleanValue();
			if (checkAkamaiHeaders) {
				d("DRMUtilities", "Akamai Server Info");

				// X-Cache
				String value = httpResponse.getHeaderField("X-Cache");
				if (value != null) {
					d("DRMUtilities", "  X-Cache:                  " + value);
				}

				// X-Cache-Key
				value = httpResponse.getHeaderField("X-Cache-Key");
				if (value != null) {
					d("DRMUtilities", "  X-Cache-Key:              " + value);
				}

				// X-True-Cache-Key
				value = httpResponse.getHeaderField("X-True-Cache-Key");
				if (value != null) {
					d("DRMUtilities", "  X-True-Cache-Key:         " + value);
				}

				// X-Check-Cacheable
				value = httpResponse.getHeaderField("X-Check-Cacheable");
				if (value != null) {
					d("DRMUtilities", "  X-Check-Cacheable:        " + value);
				}

				// X-Akamai-Session-Info
				value = httpResponse.getHeaderField("X-Akamai-Session-Info");
				if (value != null) {
					d("DRMUtilities", "  X-Akamai-Session-Info:    " + value);
				}

				// X-Serial
				value = httpResponse.getHeaderField("X-Serial");
				if (value != null) {
					d("DRMUtilities", "  X-Serial:                 " + value);
				}
			}
		}
	}

	/**
	 * Reads nativeLibraryDir by reflection and falls back to a lib folder beside the application
	 * data path. The result is checked for existence and readability and returned with a trailing
	 * slash. Unlike the application path, it is not cached, and the fallback can itself throw from
	 * retrieveApplicationPath.
	 */
	public static String retrieveNativeLibraryDir(final Context context) {
		String nativeLiraryDir = null;

		final ApplicationInfo applicationInfo = context.getApplicationInfo();
		try {
			final Field field = ApplicationInfo.class.getField("nativeLibraryDir");
			nativeLiraryDir = (String) field.get(applicationInfo);

			d(TAG, "Found native library directory in the application info: " + nativeLiraryDir);
		} catch(Exception e) {
			// Fall back to the lib folder below the application directory
			d(TAG, "Error evaluating directory from application info, will try good old way");

			final String applicationDir = retrieveApplicationPath(context);

			if (applicationDir != null && !TextUtils.isEmpty(applicationDir)) {
				nativeLiraryDir = applicationDir + "/lib";

				d(TAG, "Native library directory good old way: " + nativeLiraryDir);
			}
		}

		if (nativeLiraryDir == null) {
			e(TAG, "Could not resolve a good native library directory");

			throw new DRMAgentException("Could not resolve a good native library directory", DRMError.CONFIGURATION_REQUIRED_DATA_NOT_AVAILABLE);
		} else {
		    final File file = new File(nativeLiraryDir);
		    if(!file.exists()) {
				e(TAG, "Native library directory does not exists: " + nativeLiraryDir);

				throw new DRMAgentException("Specified native library directory does not exist: " + nativeLiraryDir, DRMError.IO_FILE_NOT_FOUND);
			} else if(!file.canRead()) {
				e(TAG, "Native library directory can not be reaed: " + nativeLiraryDir);

                throw new DRMAgentException("Specified native library directory can not be read: " + nativeLiraryDir, DRMError.IO_FILE_ACCESS_DENIED);
            }

			d(TAG, "Found and validated native library directory: " + nativeLiraryDir);

			// Adds the trailing slash only when it is missing, so callers can append library file
			// names directly.
			return nativeLiraryDir + (nativeLiraryDir.endsWith("/") ? "" : "/");
        }
	}

	/**
	 * Returns the first DRMAgentException found in the cause chain of the given throwable, or <code>null</code> if there is none.
	 */
	public static Throwable extractDRMAgentExceptionCause(Throwable throwable) {
        // The given throwable is tested before its causes, so a DRMAgentException passed in is
        // returned unchanged.
        while(throwable != null) {
            if(throwable instanceof DRMAgentException) {
                break;
            }
            throwable = throwable.getCause();
        }
        return throwable;
	}

	/**
	 * <p>
	 * Converts a number to a big endian byte array of the given size. Sizes above 8 throw an
	 * <code>IllegalArgumentException</code>.
	 * </p>
	 * 
	 * @param value
	 *            The number to convert.
	 * @param size
	 *            The array size.
	 * @return The value as byte array.
	 */
	public static byte[] toByteArray(final long value, final int size) {
		// A size above 8 would shift past the width of a long. For example, value 258 with size 2
		// gives {0x01, 0x02}, and size 0 returns an empty array.
		if (size > 8) {
			throw new IllegalArgumentException("Argument length is to long: " + size);
		}
		final byte[] bytes = new byte[size];
		int bitRemain = 0;
		for (int i = size - 1; i >= 0; i--) {
			bytes[i] = (byte) (value >> bitRemain);
			bitRemain += 8;
		}

		return bytes;
	}

	/**
	 * Swaps mirrored pairs from both ends toward the middle; for an odd length the middle byte
	 * stays in place. The writers below use it to turn the big-endian output of toByteArray into
	 * little-endian.
	 */
	public static void reverseInPlace(byte[] bytes) {
        int length = bytes.length;
        for(int i = 0; i < bytes.length / 2; i++) {
            byte temp = bytes[length - (i + 1)];
            bytes[length - (i + 1)] = bytes[i];
            bytes[i] = temp;
        }
	}

    /**
     * Writes the low 16 bits, least significant byte first; 0x1234 is written as 34 12.
     */
    public static void writeLittleEndianShort(OutputStream os, int value) throws IOException {
        byte[] bytes = DRMUtilities.toByteArray(value, 2);
        reverseInPlace(bytes);
        os.write(bytes);
    }

	/**
	 * Writes all 32 bits, least significant byte first; 0x01020304 is written as 04 03 02 01.
	 */
	public static void writeLittleEndianInteger(OutputStream os, int value) throws IOException {
        byte[] bytes = DRMUtilities.toByteArray(value, 4);
        reverseInPlace(bytes);
        os.write(bytes);
	}

	/**
	 * <p>
	 * Converts byte array to long primitive.
	 * </p>
	 * 
	 * 
	 * @param arg
	 *            The byte array.
	 * @return The long primitive.
	 */
	public static long toLong(final byte[] arg) {
		// Reads up to 8 bytes big-endian, and a shorter array is treated as the low bytes; for
		// example, {0x01, 0x02} gives 258.
		if (arg.length > 8) {
			throw new IllegalArgumentException("argument length is too big");
		}

		long val = bytesToLong(arg);

		return val;
	}

	/**
	 * Reads up to 4 bytes big-endian; a 4-byte array with its top bit set turns negative through
	 * the int cast, so {0xFF, 0xFF, 0xFF, 0xFF} gives -1.
	 */
	public static int toInt(final byte[] arg) {
		if (arg.length > 4) {
			throw new IllegalArgumentException("argument length is too big");
		}

		long val = bytesToLong(arg);

		return (int) val;
	}

	/**
	 * Reads up to 2 bytes big-endian into an int without sign extension, so {0xFF, 0xFF} gives
	 * 65535, not -1.
	 */
	public static int toShort(final byte[] arg) {
		if (arg.length > 2) {
			throw new IllegalArgumentException("argument length is too big");
		}

		long val = bytesToLong(arg);

		return (int) val;
	}

	/**
	 * Accumulates from the last byte backward with growing shifts, so the first byte is the most
	 * significant. Each byte is masked with 0xff to stop sign extension, and an empty array yields
	 * 0.
	 */
	private static long bytesToLong(final byte[] arg) {
		long val = 0;
		int bitRemain = 0;
		for (int i = arg.length - 1; i >= 0; i--) {
			final long tmp = arg[i] & 0xff;
			val += tmp << bitRemain;
			bitRemain += 8;
		}

		return val;
	}

    /**
     * Parses the string two characters at a time as hex, in upper or lower case; an odd trailing
     * character is ignored, so "abc" gives {0xab}. A pair that is not hex makes Integer.parseInt
     * throw a NumberFormatException.
     */
    public static byte[] dehex(String hex) {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for(int i = 0; i < hex.length()-1; i++,i++) {
			baos.write(Integer.parseInt(""+hex.charAt(i) + hex.charAt(i+1), 16));
		}
		return baos.toByteArray();
	}

	/**
	 * Splits raw header text on CRLF, skips blank rows and request lines such as "GET /x
	 * HTTP/1.1", and splits every other row at its first colon into a trimmed key/value pair, kept
	 * in input order. Null input gives an empty list. Each such row must contain a colon, since
	 * indexOf returning -1 makes substring throw.
	 */
	public static List<String[]> extractHttpHeaders(String data) {
		final List<String[]> headersFound = new ArrayList<>();
		if(data != null) {
			final Pattern p = Pattern.compile("^(POST|GET|HEAD) .* HTTP/1.[012]$");
			final String[] rows = data.split("\r\n");
			for(String row : rows) {
				if(!row.trim().equals("")) {
					final Matcher matcher = p.matcher(row);
					if(!matcher.matches()) {
						int pos = row.indexOf(":");
						String key = row.substring(0, pos).trim();
						String value = row.substring(pos + 1).trim();

						v("DRMUtilities", "Found header: " + key + " = " + value);

						headersFound.add(new String[] { key, value });
					}
				}
			}
		}
		return headersFound;
	}

	/**
	 * Removes everything inside the directory but keeps the directory itself; a missing path or a
	 * plain file is treated as a caller error and raises INVALID_STATE. listFiles returns null on
	 * an I/O error, and then nothing is deleted.
	 */
	public static void deleteDirectoryContent(File inputDir) {
		if(!inputDir.exists()) {
			throw new DRMAgentException("Input directory " + inputDir.getAbsolutePath() + " does not exist, check your logic?", DRMError.INVALID_STATE);
		}
		else if(!inputDir.isDirectory()) {
			throw new DRMAgentException("Input directory " + inputDir.getAbsolutePath() + " is not a directory, can not delete", DRMError.INVALID_STATE);
		}
		File[] files = inputDir.listFiles();
		if(files != null) {
			for (File file : files) {
				deleteFile(file);
			}
		}
	}

	/**
	 * Deletes depth first, because File.delete fails on a non-empty directory. Returns true only
	 * if this file itself was deleted by this call: a missing file returns false, and a failed
	 * delete schedules deleteOnExit and also returns false. Failures on children do not show in
	 * the result.
	 */
	public static boolean deleteFile(File file) {
		boolean isDeleted = false;

		if (file.exists()) {
            if(file.isDirectory()) {
                File[] files = file.listFiles();
                if(files != null) {
                    for(File childFile : files) {
                        deleteFile(childFile);
                    }
                }
            }
            v("DRMUtilities", "Deleting file: %s", file.getAbsolutePath());
			if (file.delete()) {
			    isDeleted = true;
            }
			else {
                // The file could not be deleted, ensure it is deleted when the VM exits.
				v("DRMUtilities", "Could not delete %s, will mark as delete on exit", file.getAbsolutePath());
                file.deleteOnExit();
            }
		}

		return isDeleted;
	}

	/**
	 * Maps the byte order mark at the start of data to an XML encoding: a UTF-8 mark or no mark
	 * gives UTF_8, either UTF-16 byte order gives UTF_16, and any other marker gives US_ASCII.
	 */
	public static Xml.Encoding resolveEncoding(byte[] data) {

		UTFBomMarker utfBomMarker = UTFBomMarker.resolveBOM(data);

		Xml.Encoding encoding;
		switch (utfBomMarker) {
			case UTF8:
				encoding = Xml.Encoding.UTF_8;
				break;
			case UTF16_LE:
			case UTF16_BE:
				encoding = Xml.Encoding.UTF_16;
				break;
			case NONE:
				// Without a BOM, UTF-8 is assumed.
				encoding = Xml.Encoding.UTF_8; 
				break;
			default:
				encoding = Xml.Encoding.US_ASCII;
				break;
		}

		return encoding;
	}

	/**
	 * Converts the detected encoding into a charset name that String and reader constructors
	 * accept; an unexpected enum value falls back to UTF-8 with a warning.
	 */
	public static String resolveEncodingAsString(byte[] xmlData) {
		Xml.Encoding xmlEncoding = DRMUtilities.resolveEncoding(xmlData);
		
		d(TAG, "Detected encoding: " + xmlEncoding);

		String encoding;
		switch (xmlEncoding) {
			case UTF_8: encoding = "UTF-8"; break;
			case UTF_16: encoding = "UTF-16"; break;
			case US_ASCII: encoding = "US-ASCII"; break;
			case ISO_8859_1: encoding = "ISO-8859-1"; break;
			default:
				w(TAG, "Unhandled encoding, will default to UTF8");

				encoding = "UTF-8";
				break;
		}

		return encoding;
	}

	/**
	 * Reads the selected player from configuration. ANDROID_NATIVE is rejected, one alias value
	 * maps to EXOPLAYER, and anything else must be the exact name of a PlayerType constant; an
	 * unknown or null value makes valueOf throw, which is reported as
	 * INVALID_CONFIGURATION_PARAMETER.
	 */
	public static PlayerType getPlayerType() {
        String selectedMediaPlayerType = ConfigurationHelper.getValue(ConfigurationHelper.General.SELECTED_MEDIA_PLAYER);
        // The platform media player is not a valid selection here.
		if ("ANDROID_NATIVE".equals(selectedMediaPlayerType)) {
            e(TAG, "Invalid media player type specified: " + selectedMediaPlayerType);
            throw new DRMAgentException("Invalid media player type specified: " + selectedMediaPlayerType, DRMError.INVALID_CONFIGURATION_PARAMETER);
        }

        try  {
            return "INSIDE_SECURE".equals(selectedMediaPlayerType) ? PlayerType.EXOPLAYER : PlayerType.valueOf(selectedMediaPlayerType);
        } catch(Exception e) {
            e(TAG, "Invalid media player type specified: " + selectedMediaPlayerType);
            throw new DRMAgentException("Invalid media player type specified: " + selectedMediaPlayerType, DRMError.INVALID_CONFIGURATION_PARAMETER);
		}
	}

	/**
	 * Given the Context fetches the DeviceId which is queried from the telephony manager. If that value is not null, then that
	 * value is used, otherwise it uses the value from the System Settings.
	 *
     * @param context The Context object.
     * @param forceUseDeviceIndentifier Skips the telephony manager and uses the identifier from the System Settings
     * @return The DeviceId associated with the Android Device.
     */
	public static String getDeviceParam(Context context, boolean forceUseDeviceIndentifier) throws DRMAgentException {
        // Unless forced to use system settings, queries the telephony device id first; phone type
        // and SIM state are only logged and never change the outcome. A missing TelephonyManager
        // aborts instead of falling back, while a null id falls through to the secure ANDROID_ID
        // setting. Any exception from the telephony calls, such as a SecurityException, is wrapped
        // in a DRMAgentException.
        Assertions.checkArgument(context != null);

        i(TAG, "Retrieving device parameters from context: " + context);
        d(TAG, "  Force Use Device Identifier: " + (forceUseDeviceIndentifier ? "yes" : "no"));

        String edrmParam = null;
        if (!forceUseDeviceIndentifier) {

            final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                throw new DRMAgentException("Cannot retrieve Telephony Manager", DRMError.CONFIGURATION_REQUIRED_DATA_NOT_AVAILABLE);
            } else {
                try {
                    if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                        d(TAG, "Device is not a phone (%d), will most likely not use device identifier", telephonyManager.getPhoneType());
                    } else {
                        final int simState = telephonyManager.getSimState();
                        d(TAG, "Evaluating simstate %d", simState);

                        switch (simState) {
                            case TelephonyManager.SIM_STATE_READY:
                                d(TAG, "Simstate indicates sim is ready");
                                break;
                            default:
                                d(TAG, "Simstate indiates sim is not ready, may lead to inconsistent device identifier");
                                break;
                        }
                    }
                    edrmParam = telephonyManager.getDeviceId();


                    if (edrmParam != null) {
                        d(TAG, "Device identifier retrieved from telephony manager");
                    } else {
                        // Fall back to the system identifier below.
                        w(TAG, "No device id returned while querying telephony manager, attempting to use system parameters");
                    }

                } catch (Exception ex) {
                    w(TAG, "Failed to get the device ID or subscriber ID: " + ex.getMessage());
                    throw new DRMAgentException("Failed to get the device ID or subscriber ID: " + ex.getMessage(), DRMError.CONFIGURATION_REQUIRED_DATA_NOT_AVAILABLE, ex);
                }
            }
        }
        // Reached when forced or when the telephony id was null; if the setting is null too, no
        // identifier exists and the call fails.
        if (edrmParam == null) {
            edrmParam = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (edrmParam == null) {
                e(TAG, "No device id returned while querying system parameters");

                throw new DRMAgentException("No device id returned while querying system settings", DRMError.CONFIGURATION_REQUIRED_DATA_NOT_AVAILABLE);
            }
        }

        d(TAG, "Retrieved device identifier: " + edrmParam);

        return edrmParam;
    }

    /**
     * The comparison is case-sensitive, so a scheme written as HTTP returns false; a URI with no
     * scheme also returns false.
     */
    public static boolean isHTTPScheme(URI uri) {
        return "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
    }

    /**
     * The single polling thread, guarded by the class lock through the two synchronized methods
     * below and reset to null after each stop.
     */
    private static HdcpCheckProcess hdcpCheckProcess;

    /**
     * Creates the thread on first use and starts it. Calls must alternate with
     * stopExternalOutputChecks, because a second start on a thread that is already running makes
     * Thread.start throw an IllegalThreadStateException.
     */
    public synchronized static void startExternalOutputChecks(final Context ctx) {
        if (hdcpCheckProcess == null) {
            hdcpCheckProcess = new HdcpCheckProcess(ctx);
        }
        hdcpCheckProcess.start();
    }

    /**
     * Clears the run flag and interrupts the thread so that a pending sleep ends at once, then
     * joins to wait for it to exit before dropping the reference, so the next start builds a new
     * thread. If the caller is interrupted during join, this is logged and the reference is still
     * cleared.
     */
    public synchronized static void stopExternalOutputChecks() {
        if (hdcpCheckProcess != null) {
            hdcpCheckProcess.shutdown();
            hdcpCheckProcess.interrupt();
            try {
                hdcpCheckProcess.join();
            } catch (InterruptedException e) {
                e(TAG, "Ignoring this exception for now: " + e.getMessage());
            }
            hdcpCheckProcess = null;
        }
    }

	/**
	 * Checks whether the list of video quality levels contains the {@code DRMContent.AUDIO_ONLY_VIDEO_QUALITY_LEVEL}.
	 *
	 * @param videoQualityLevels The video quality levels to check against.
	 *
	 * @return <code>true</code> if the list contains the {@code DRMContent.AUDIO_ONLY_VIDEO_QUALITY_LEVEL},
	 * <code>false</code> otherwise.
	 */
	public static boolean hasAudioOnly(final List<DRMContent.VideoQualityLevel> videoQualityLevels) {
		// Returns true when any entry is the audio-only level, compared by reference rather than
		// equals. The list must not be null: isAudioOnly accepts null, but the loop after it does
		// not.
		boolean audioOnly = false;

		if (isAudioOnly(videoQualityLevels)) {
			audioOnly = true;
		} else {
			for (DRMContent.VideoQualityLevel videoQualityLevel : videoQualityLevels) {
				if(videoQualityLevel == DRMContent.AUDIO_ONLY_VIDEO_QUALITY_LEVEL) {
					audioOnly = true;
					break;
				}
			}
		}

		return audioOnly;
	}

	/**
	 * True only for a list holding exactly one element equal to the audio-only level; a null,
	 * empty or longer list gives false.
	 */
	public static boolean isAudioOnly(final List<DRMContent.VideoQualityLevel> videoQualityLevels) {
		return (videoQualityLevels != null && !videoQualityLevels.isEmpty()) && videoQualityLevels.size() == 1 &&
				videoQualityLevels.contains(DRMContent.AUDIO_ONLY_VIDEO_QUALITY_LEVEL);
	}

	/**
	 * Polls every mSleepTime milliseconds until shutdown is called, passing to the native bridge
	 * whether an external screen is in use and whether its output is protected.
	 */
	private static class HdcpCheckProcess extends Thread {
        /**
         * Loop condition of run, cleared by shutdown.
         */
        private boolean mKeepRunning = true;
        private int mSleepTime = 5000;
        private Context context;

        /**
         * Result pair of one check; both values start false.
         */
        private static class ExternalOutputResults {
            public ExternalOutputResults(boolean externalScreenUsed, boolean hdcpUsed) {
                this.externalScreenUsed = externalScreenUsed;
                this.hdcpUsed = hdcpUsed;
            }

            public boolean externalScreenUsed;
            public boolean hdcpUsed;
        }

        public HdcpCheckProcess( final Context ctx)
        {
            super("INSIDE/HDCPCheckProcess");
            context = ctx;
        }

        public void shutdown() {
            mKeepRunning = false;
        }

        @Override
        public void run() {
            d(TAG, "HDCP check background thread starting");

            // An interrupt only wakes the sleep. The loop ends because shutdown has already
            // cleared mKeepRunning, so an interrupt without shutdown just starts the next check
            // early. Other exceptions are logged and polling continues.
            while (mKeepRunning) {
                try {
                    // Check for external output
                    final ExternalOutputResults externalOutputResults = checkExternalOutput(context);
                    v(TAG, "HDCP check result: External Screen: %b HDCP: %b", externalOutputResults.externalScreenUsed, externalOutputResults.hdcpUsed);

                    DRMAgentNativeBridge.setHDMIState(externalOutputResults.externalScreenUsed);
                    DRMAgentNativeBridge.setHDCPState(externalOutputResults.hdcpUsed);

                    Thread.sleep(mSleepTime);

                } catch (InterruptedException ex) {
                    v(TAG, "Thread shutting down as it was requested to stop");
                } catch (Exception ex) {
                    e(TAG, "Error occurred while checking status: " + ex.getMessage(), ex);
                }
            }

            // Uses android.util.Log directly, so this message bypasses the level filter.
            Log.d(TAG, "HDCP check background thread stopped");
        }

        private static final int FLAG_SECURE = 2; // android.view.Display.FLAG_SECURE

        int FLAG_SUPPORTS_PROTECTED_BUFFERS = 1; // android.view.Display.FLAG_SUPPORTS_PROTECTED_BUFFERS

        /**
         * Below API 17 nothing is checked and both flags stay false. Otherwise DisplayManager is
         * called by reflection for presentation-category displays; any such display marks an
         * external screen, and the flags of the first one decide whether output counts as
         * HDCP-protected. A reflection failure is logged, and the result keeps whatever was set
         * before it.
         */
        private ExternalOutputResults checkExternalOutput(Context context) {
            ExternalOutputResults externalOutputResults = new ExternalOutputResults(false, false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    Class<?> displayManagerClass = Class.forName("android.hardware.display.DisplayManager");
                    Object displayManager = context.getSystemService(Context.DISPLAY_SERVICE);
                    if (displayManager == null) {
                        w(TAG, "Could not obtain DisplayManager instance");
                    } else {
                        Method methodGetDisplays = displayManagerClass.getDeclaredMethod("getDisplays", String.class);
                        Object[] returnValue = (Object[]) methodGetDisplays.invoke(displayManager, "android.hardware.display.category.PRESENTATION");
                        final int numDisplays = returnValue.length;
                        if ( numDisplays > 0 ) {
                            v(TAG, "Number of displays is " + numDisplays);
                            // Check the flags of the first presentation display for secure output.
                            Object presentationDisplay = returnValue[0];

                            externalOutputResults.externalScreenUsed = true;

                            Class<?> diplayClass = Class.forName("android.view.Display");

                            Method methodGetFlags = diplayClass.getDeclaredMethod("getFlags");
                            int flags = (int) methodGetFlags.invoke(presentationDisplay);

                            // Either the secure flag or the protected-buffers flag counts as
                            // protected output.
                            if ((flags & FLAG_SECURE) == FLAG_SECURE || (flags & FLAG_SUPPORTS_PROTECTED_BUFFERS) == FLAG_SUPPORTS_PROTECTED_BUFFERS) {
                                externalOutputResults.hdcpUsed = true;
                            }
                        }

                        // On the device models matched by isReportingExternalScreenAsBuiltItQuirk,
                        // all displays are listed and the first one's flags are checked; if they
                        // show protection, both external screen and HDCP are reported true.
                        if(isReportingExternalScreenAsBuiltItQuirk()) {
                            // some Android device reports the external screen as a built it screen
                            Method methodGetDisplays2 = displayManagerClass.getDeclaredMethod("getDisplays");
                            Object[] returnValue2 = (Object[]) methodGetDisplays2.invoke(displayManager);

                            Object[] returnValue3 = (Object[]) methodGetDisplays2.invoke(displayManager, (Object[]) null);

                            Object presentationDisplay = returnValue3[0];

                            Class<?> diplayClass = Class.forName("android.view.Display");

                            Method methodGetFlags = diplayClass.getDeclaredMethod("getFlags");
                            int flags = (int) methodGetFlags.invoke(presentationDisplay);

                            if ((flags & FLAG_SECURE) == FLAG_SECURE || (flags & FLAG_SUPPORTS_PROTECTED_BUFFERS) == FLAG_SUPPORTS_PROTECTED_BUFFERS) {
                                externalOutputResults.externalScreenUsed = true;
                                externalOutputResults.hdcpUsed = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    e(TAG, "Error checking external output: " + e.getMessage(), e);
                }
            }
            return externalOutputResults;
        }

        /**
         * Matches fixed Build.MODEL values, two of them only together with a given
         * Build.MANUFACTURER value.
         */
        private boolean isReportingExternalScreenAsBuiltItQuirk() {
            boolean result = "SHIELD Console".equals(Build.MODEL) || "SHIELD Android TV".equals(Build.MODEL);
            result = result || ("AFTS".equals(Build.MODEL) && "Amazon".equals(Build.MANUFACTURER));
            result = result || ("AFTB".equals(Build.MODEL) && "Amazon".equals(Build.MANUFACTURER));
            return result;
        }
    }

    /**
     * toByteArray returns the internal buffer itself, not a copy, and while validation is on it
     * does so only if the buffer still has its initial capacity. Writing more than size bytes
     * grows the buffer and makes toByteArray throw; writing fewer passes the check but leaves zero
     * bytes at the end.
     */
    public static class ExactSizeByteArrayOutputStream extends ByteArrayOutputStream {

        private int _exactSize;
        private boolean _validateSize;

        public ExactSizeByteArrayOutputStream(int size) {
            super(size);
            _exactSize = size;
            _validateSize = true;
        }

        @Override
        public synchronized byte[] toByteArray() {
            if(buf.length != _exactSize && _validateSize) {
                throw new IllegalStateException("Buffer is not the exact size you'd expected");
            }
            return buf;
        }

        /**
         * Turning validation off lets toByteArray return the buffer whatever its length.
         */
        public synchronized void setSizeValidation(boolean validateSize) {
            _validateSize = validateSize;
        }
    }

    /**
     * Rejects the whole map at the first bad entry: a key that fails validateKey, a null value, or
     * the media player key set to ANDROID_NATIVE, the same value getPlayerType refuses. Entries
     * are checked in the map's iteration order.
     */
    public static void validateDeviceProperties(final Map<String, Object> deviceProperties) {
        for (Map.Entry<String, Object> entry : deviceProperties.entrySet()) {
            String key = entry.getKey();
            validateKey(key);
            if (entry.getValue() == null) {
                throw new DRMAgentException("Invalid null device properties value for key '" + key + "'", DRMError.INVALID_CONFIGURATION_PARAMETER);
            }
            if(ConfigurationHelper.getName(ConfigurationHelper.General.SELECTED_MEDIA_PLAYER).equals(key) && "ANDROID_NATIVE".equals(entry.getValue())) {
                throw new DRMAgentException("Unsupported device properties value for key '" + key + "'", DRMError.INVALID_CONFIGURATION_PARAMETER);
            }
        }

    }
    /**
     * After upper-casing, a key needs a leading run of letters or digits followed by at least one
     * letter, dot or hyphen; "general.http.timeout" passes, while "a", "media_player" and "a.1"
     * fail.
     */
    final static Pattern pattern = Pattern.compile("[A-Z0-9]+[A-Z.-]+");
    private static void validateKey(String key) {
        final String uKey = key.toUpperCase();
        Matcher m = pattern.matcher(uKey);
        if (!m.matches()) {
            throw new DRMAgentException("Invalid device properties key '" + key + "'", DRMError.INVALID_CONFIGURATION_PARAMETER);
        }
    }

    /**
     * Closes the response stream before disconnecting; a failure to close is logged as a warning
     * and the connection is still disconnected. Either argument may be null.
     */
    public static void cleanupRequest(HttpURLConnection urlConn, InputStream is) {

        // Clean up the request objects...
        try {
            if(is != null) {
                is.close();
            }
        } catch (IOException ioe) {
            w(TAG, "Error while closing request objects: " + ioe.getMessage(), ioe);
        }

        if(urlConn != null) {
            urlConn.disconnect();
        }
    }

    /**
     * Chooses the unit from the base-1024 logarithm and prints at most one decimal with grouping
     * in the default locale; 1536 gives a ratio of about 1.06, so unit index 1 and "1.5 KB". A
     * zero or negative size gives "0" with no unit.
     */
    public static String readableFileSize(long size) {
        if(size <= 0) return "0";
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Returns the first type whose tag list contains value exactly; an unknown or null value gives
     * UNKNOWN.
     */
    public static DRMContent.SubtitleTrackType getSubtitleTrackType(String value) {
        for (Map.Entry<DRMContent.SubtitleTrackType, List<String>> subtitleTrackTypeListEntry : SUBTITLE_TRACKS_TYPE_MAPPING_DATA.entrySet()) {
            if (subtitleTrackTypeListEntry.getValue().contains(value)) {
                return subtitleTrackTypeListEntry.getKey();
            }
        }
        return DRMContent.SubtitleTrackType.UNKNOWN;
    }

    /**
     * A null code counts as supported; otherwise the upper-cased code must not be listed for the
     * configured player, and getPlayerType may throw for an invalid configuration. For EXOPLAYER,
     * "ec-3" is upper-cased to EC-3 and rejected.
     */
    public static boolean isFourCCSupported(String value) {
        final List<String> unsupportedFourCC = UNSUPPORTED_FOUR_CC_DATA.get(DRMUtilities.getPlayerType());

        return value == null || !unsupportedFourCC.contains(value.toUpperCase());
    }
}
