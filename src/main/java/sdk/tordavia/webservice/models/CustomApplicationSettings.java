package sdk.tordavia.webservice.models;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.SdkLog;
import sdk.tordavia.webservice.util.Enumerations;

/**
 * Utility class for parsing application settings.
 */
public class CustomApplicationSettings {
	private static final String TAG = CDLog.makeLogTag(CustomApplicationSettings.class);

	/**
	 * Map of setting for most specific, correct version
	 * on the correct device
	 */
	private Map<String, String> mCorrectVersionAndroidMap;
	/**
	 * Map of setting for most specific, correct version
	 * on any device type
	 */
	private Map<String, String> mCorrectVersionUnknownDeviceMap;

	/**
	 * Map of settings for default version
	 * on the correct device
	 */
	private Map<String, String> mDefaultVersionAndroidMap;

	/**
	 * Map of settings for default version
	 * on any device type.
	 */
	private Map<String, String> mDefaultVersionUnknownDeviceMap;

	/**
	 * Current app version that is installed.
	 */
	public String mVersion;

	/**
	 * The current device type number,
	 * Android Phone by default.
	 */
	private int mDeviceType;
	/**
	 * The key for pulling the correct device type
	 * property from the app settings json
	 */
	private String mDeviceTypeName;
	/**
	 * The key for pulling the correct device version
	 * property from the app settings json
	 */
	private String mDeviceVersionName;

	/**
	 * Public empty constructor. Sets
	 * default device type properties
	 */
	public CustomApplicationSettings() {
		mDeviceType = Enumerations.DeviceType.ANDROID_PHONE.getValue();
		mDeviceTypeName = "device_type";
		mDeviceVersionName = "device_version";

		mDefaultVersionUnknownDeviceMap = new HashMap<>();
		mDefaultVersionAndroidMap = new HashMap<>();
		mCorrectVersionUnknownDeviceMap = new HashMap<>();
		mCorrectVersionAndroidMap = new HashMap<>();
	}

	/**
	 * Public constructor that sets version property
	 */
	public CustomApplicationSettings(String version) {
		// Runs the no-argument constructor first, so the device defaults and the four empty maps
		// exist before the version is set.
		this();

		mVersion = version;
		// The codes are read for the device's own type (phone or tablet), as the request asks for them.
		mDeviceType = ApplicationSettings.getLegacySettings().getDeviceType();
	}

	/**
	 * Parse and add device settings code to the proper dictionary.
	 *
	 * @param code Settings code to be parsed.
	 *
	 * @see Code
	 * @see #mCorrectVersionAndroidMap
	 * @see #mCorrectVersionUnknownDeviceMap
	 * @see #mDefaultVersionAndroidMap
	 * @see #mDefaultVersionUnknownDeviceMap
	 */
	public void addCode(Code code) {
		String deviceVersion = code.AdditionalPropertyMap.get(mDeviceVersionName);
		// A code without a device_version property matches no bucket.
		if (deviceVersion == null) {
			return;
		}
		int deviceType;

		try {
			deviceType = Integer.parseInt(code.AdditionalPropertyMap.get(mDeviceTypeName));
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.SEVERE, "Error parsing device type");
			// A missing or non-numeric device_type becomes 0. Since 0 never equals 1, such a code
			// can only land in the current-device buckets.
			deviceType = 0;
		}

		// With a null mVersion, equalsIgnoreCase returns false, so only "default" codes are kept.
		if (deviceVersion.equalsIgnoreCase(mVersion) && deviceType == mDeviceType) {
			// Names are lowercased here and in getValueForKey, so lookups ignore case. A later
			// code with the same name overwrites an earlier one.
			mCorrectVersionAndroidMap.put(code.Name.toLowerCase(), code.AdditionalPropertyMap.get("value"));
		} else if (deviceVersion.equalsIgnoreCase(mVersion) && deviceType == 1) {
			mCorrectVersionUnknownDeviceMap.put(code.Name.toLowerCase(), code.AdditionalPropertyMap.get("value"));
		} else if (deviceType == mDeviceType && deviceVersion.equalsIgnoreCase("default")) {
			mDefaultVersionAndroidMap.put(code.Name.toLowerCase(), code.AdditionalPropertyMap.get("value"));
		} else if ((deviceVersion.equalsIgnoreCase("default")) && (deviceType == 1)) {
			mDefaultVersionUnknownDeviceMap.put(code.Name.toLowerCase(), code.AdditionalPropertyMap.get("value"));
		}
	}

	/**
	 * Get application setting for key.
	 *
	 * @param key Setting key.
	 *
	 * @return Setting value.
	 * @see Code
	 * @see #mCorrectVersionAndroidMap
	 * @see #mCorrectVersionUnknownDeviceMap
	 * @see #mDefaultVersionAndroidMap
	 * @see #mDefaultVersionUnknownDeviceMap
	 */
	public String getValueForKey(String key) {
		key = key.toLowerCase();
		String value = null;

		if (mCorrectVersionAndroidMap != null && mCorrectVersionAndroidMap.containsKey(key)) {
			value = mCorrectVersionAndroidMap.get(key);
		} else if (mCorrectVersionUnknownDeviceMap != null && mCorrectVersionUnknownDeviceMap.containsKey(key)) {
			value = mCorrectVersionUnknownDeviceMap.get(key);
		} else if (mDefaultVersionAndroidMap != null && mDefaultVersionAndroidMap.containsKey(key)) {
			value = mDefaultVersionAndroidMap.get(key);
		} else if (mDefaultVersionUnknownDeviceMap != null && mDefaultVersionUnknownDeviceMap.containsKey(key)) {
			value = mDefaultVersionUnknownDeviceMap.get(key);
		}

		return value;
	}
}
