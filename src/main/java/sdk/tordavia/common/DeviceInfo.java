/*
 * Collects device and app facts for the SDK: screen size class, OS name and version, model,
 * resolution, density, carrier, locale and app version. The size class is computed once per
 * instance from the screen layout and reused by the two type-code methods. The other values come
 * from static lookups, most of which take a Context each time. getMetrics gathers those static
 * values into one JSON object and returns it URL-encoded.
 */
package sdk.tordavia.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.cd.sdk.lib.models.enums.Enums;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    protected static final String TAG = CDLog.makeLogTag(DeviceInfo.class.getSimpleName());

	private static DeviceInfo _instance;
	private Context _context;
    /**
     * Cached size class. It stays null until getDeviceSize first runs, and after that the
     * configuration is not read again.
     */
    private Integer _deviceSize;
	
	/**
	 * Creates the instance lazily. The Context from the first call is kept in the static instance,
	 * and Contexts passed on later calls are ignored.
	 */
	public static DeviceInfo getInstance(Context context) {
		if (_instance == null) {
			_instance = new DeviceInfo(context);
		}
		
		return _instance;
	}

    public int getPhysicalDeviceTypeCode() {
        // Size class 1 maps to 1000, and any other value (only 3 is ever produced) maps to 1001.
        return getDeviceSize() == 1 ? 1000 : 1001;
    }

    public int getDeviceSize() {
        if (_deviceSize == null) {
            // The size bits of screenLayout are masked out before each comparison, so other layout
            // flags do not affect the match.
            Configuration configuration = _context.getResources().getConfiguration();

            // Determine device size: large and xlarge screens count as 3, everything else as 1
            if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                _deviceSize = 3;
            } else
            if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                _deviceSize = 3;
            } else {
                _deviceSize = 1;
            }
        }

        return _deviceSize;
    }

    public int getDeviceType() {
        // Uses the same size cache: class 1 is reported as a phone and class 3 as a tablet.
        return getDeviceSize() == 1 ? Enums.DeviceType.ANDROID_PHONE.getValue() : Enums.DeviceType.ANDROID_TABLET.getValue();
    }

	private DeviceInfo(Context context) {
		_context = context;
	}
	
	public static String getOS() {
		return "Android";
	}
	
	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDevice() {
		return Build.MODEL;
	}
	
	public static String getResolution(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		
		// Width and height of the default display in pixels, for example "1080x1920".
		return metrics.widthPixels + "x" + metrics.heightPixels;
	}
	
	public static String getDensity(Context _context) {
        String density = "";

        int densityType = _context.getResources().getDisplayMetrics().densityDpi;

        // Only exact density buckets get a name. Any other dpi, such as 640, falls through to
        // default and yields an empty string.
        switch (densityType) {
        case 120:
            density = "LDPI";
            break;
        case 160:
            density = "MDPI";
            break;
        case 213:
            density =  "TVDPI";
            break;
        case 240:
            density =  "HDPI";
            break;
        case 320:
            density =  "XHDPI";
            break;
        case 480:
            density =  "XXHDPI";
            break;
        default:
            break;
        }

        return density;
	}
	
	public static String getCarrier(Context context) {
		String carrierName = "";
		try {
			// If the telephony service lookup gives null, the resulting NullPointerException is
			// logged and the empty default is returned.
			carrierName = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
		} catch (NullPointerException e) {
			SdkLog.getLogger().log(Level.SEVERE, "No carrier found ", e);
		}
		return carrierName;
	}
	
	public static String getLocale() {
		Locale l = Locale.getDefault();
		
		// Joins language and country with an underscore, for example "en_US". An empty country
		// gives "en_".
		return  l.getLanguage() + "_" + l.getCountry();
	}
	
	public static String appVersion(Context context) {
		// Fallback used when the app's own package info cannot be found.
		String version = "1.0";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {


        }
		return version;
	}
	
	public static String getMetrics(Context context) {
		JSONObject json = new JSONObject();
		
		// Keys are written one at a time. If a put throws, the remaining keys are skipped, but the
		// partly built object is still returned.
		try {
			json.put("_device", getDevice());
			json.put("_os", getOS());
			json.put("_os_version", getOSVersion());
			json.put("_carrier", getCarrier(context));
			json.put("_resolution", getResolution(context));
			json.put("_density", getDensity(context));
			json.put("_locale", getLocale());
			json.put("_app_version", appVersion(context));
		} catch (JSONException e) {
			SdkLog.getLogger().log(Level.SEVERE, "", e);
		}
		
		String ret = json.toString();
		try {
			// URL-encodes the JSON so it can travel in a query string; for example, { becomes %7B
			// and a space becomes +. If encoding fails, the raw JSON is returned.
			ret = URLEncoder.encode(ret, "UTF-8");
		} catch (UnsupportedEncodingException e) {}
		
		return ret;
	}
}
