/*
 * Static helpers used across the SDK: version constants computed once at class load, file-size and
 * duration formatting, a device nickname, and "#"-delimited conversions between lists and strings.
 * changeIntListToString and changeToIntList reverse each other for integer lists. String lists
 * survive the round trip only when no element is empty or contains "#".
 */
package sdk.tordavia.common;

import android.os.Build;

import java.io.InputStream;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;

public class CommonUtils {

	public static final String CUSTOM_URL = "CUSTOM_URL";
	public static final String IS_STREAMING = "isStreaming";
	public static final String START_FROM = "startFrom";
	public static final String CONTENT_FINISHED = "contentFinished";
	public static final String IS_PROTECTED = "isProtected";
	public static final String LOG_TAG = CommonUtils.class.getSimpleName();

	// This holds the SDK version from sdk.properties
	public static final String SDK_VERSION;
	public static final int SDK_VERSION_INT;
	public static final int CORESDK_VERSION_INT;

	static {
		// These defaults remain when neither the environment variable nor sdk.properties supplies
		// a version.
		String version = "0";
		int tempVersion = 0;
		int tempCoreVersion = 0;

		if (System.getenv("branchToBuild") != null) {
			version = System.getenv("branchToBuild").toString();
			// For example "3.2.1" becomes "321", so both version ints become 321.
			String versionDigits = version.replaceAll("\\.", "");     // Version of sdk without decimal.
			tempVersion = Integer.parseInt(versionDigits);
			tempCoreVersion = Integer.parseInt(versionDigits);
		}

		// Values from sdk.properties take precedence when that resource exists.
		try {
			// read the key from sdk.properties
			Properties props = new Properties();
			InputStream in = CommonUtils.class.getResourceAsStream("/sdk.properties");
			if (in != null) {
				try {
					props.load(in);
					version = props.getProperty("sdk.version");
					String coreSdkVersion = props.getProperty("coresdk.version");
				
					// A missing property makes this throw into the catch below, and whatever was
					// assigned before the throw, including version, is kept.
					String tempSdkVersion = version.replaceAll("\\.", "");   
					tempVersion = Integer.parseInt(tempSdkVersion);
					String tempSdkCoreVersion = coreSdkVersion.replaceAll("\\.", "");
					tempCoreVersion = Integer.parseInt(tempSdkCoreVersion);
				} finally {
					// The stream is closed even when loading or parsing fails.
					in.close();
				}
			}
		} catch (Exception ex) {
			SdkLog.logPreInit(Level.SEVERE, "", "", ex);
		}

		// The final fields are assigned once, after every fallback has run.
		SDK_VERSION = version;
		SDK_VERSION_INT = tempVersion;
		CORESDK_VERSION_INT = tempCoreVersion;
		
		SdkLog.logPreInit(Level.FINEST, LOG_TAG, "CoreSDK_Version_int: " + CORESDK_VERSION_INT);
	}

	public enum CDViewContentType {
		ContentItem,
		Preview,
		RelatedMedia
	}

	/**
	 * digitGroups is the whole power of 1024 below size; for 1536 it is 1, giving "1.5 KB". Zero
	 * or negative sizes give "0".
	 */
	public static String readableFileSize(long size) {
		if (size <= 0)
			return "0";
		final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " "
				+ units[digitGroups];
	}

	public static  String getDeviceNickname(){
		// Builds a nickname from the device model and the current time.
		Date date= new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return Build.MODEL + "-" + sdf.format(date);
	}

	/**
	 * Example "PT1H30M45S": after "PT" is removed, H sets the hours to 1 and M sets the minutes to
	 * 30, while S is skipped and "45" stays in sb as seconds. That gives 5445 s, and 90.75 minutes
	 * rounds to "91". Null input, or a parse error such as "1.5H", returns null.
	 */
	public static String convertRunLengthToMinutes(String pmDuration) {
		String finalDuration = null;
		try {
			if (pmDuration == null) {
				return (finalDuration);
			}
			double secondHour = 0, globalSecond = 0, minuteSec = 0;
			int firstMin = 0, firstHour = 0;
			StringBuilder sb = new StringBuilder();
			pmDuration = pmDuration.replace("PT", "");
			for (int i = 0; i < pmDuration.length(); i++) {
				if (pmDuration.charAt(i) == 'H' || pmDuration.charAt(i) == 'h') {
					firstHour = Integer.parseInt(sb.toString());
					sb = new StringBuilder();
				} else if (pmDuration.charAt(i) == 'M'
						|| pmDuration.charAt(i) == 'm') {
					firstMin = Integer.parseInt(sb.toString());
					sb = new StringBuilder();
				} else if ((Character.isDigit(pmDuration.charAt(i))) || (pmDuration.charAt(i) == '.')) {
					sb.append(pmDuration.charAt(i));
				}
			}
			secondHour = firstHour * 60.0 * 60.0;
			minuteSec = firstMin * 60.0;
			if (sb.length() > 0) {
				globalSecond = Double.parseDouble(sb.toString());
			}
			globalSecond = minuteSec + secondHour + globalSecond;

			finalDuration = Long.valueOf
			(Math.round(globalSecond / 60))
			.toString();
		} catch (Exception ex) {
			SdkLog.getLogger().log(Level.WARNING, "Failed to convertRunLengthToMinutes:" + pmDuration);
		}
		return finalDuration;
    }

    /**
     * True as soon as any given item is in the list; with no items it returns false.
     */
    public static <T> boolean itemWithinList(List<T> list, T... items) {
        boolean result = false;
        for (T item : items) {
            if (list.contains(item)) {
                result = true;
                break;
            }
        }
        return result;
    }
    
    /**
     * Every number is followed by "#", so [1, 2] gives "1#2#" and an empty list gives "".
     */
    public static String changeIntListToString(List<Integer> islist) {
    	String islist2string = new String();
		for(Iterator<Integer> item = islist.iterator();item.hasNext();) {
			   islist2string += Integer.toString((int) item.next());
			   islist2string += "#";
		}
    	return islist2string;
    }
    
    public static List<Integer> changeToIntList(String islist2string) {
    	List<Integer> islist = new ArrayList<Integer>();
    	// StringTokenizer skips empty tokens, so the trailing "#" adds no element; a non-numeric
    	// token throws NumberFormatException.
    	StringTokenizer temp = new StringTokenizer(islist2string,"#");
        while (temp.hasMoreElements()) 
        {
            islist.add(Integer.parseInt(temp.nextToken()));
        }
    	return islist;
    }
    
    /**
     * "#" goes only between items, so ["a", "b"] gives "a#b".
     */
    public static String changeStringListToDelimitedString(List<String> lstr) {
    	String lstr2string = new String();
    	int toggle = 0;
		for(Iterator<String> item = lstr.iterator();item.hasNext();) {
			if(toggle == 0) {
				lstr2string += item.next();
			   toggle++;
			} else {
			   lstr2string += "#" + item.next();
			}
		}
    	return lstr2string;
    }
    
    public static List<String> changeToStringList(String lstr2string) {
    	List<String> lstr = new ArrayList<String>();
    	// Empty tokens are dropped, so "a##b" gives [a, b].
    	StringTokenizer temp = new StringTokenizer(lstr2string,"#");
        while (temp.hasMoreElements()) 
        {
            lstr.add(temp.nextToken());
        }
    	return lstr;
    }
    
    public static boolean isNullOrEmpty(String value) {
        // A string of only whitespace also counts as empty.
        return value == null || value.trim().isEmpty();
    }
}
