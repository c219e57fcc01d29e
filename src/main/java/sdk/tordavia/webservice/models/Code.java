/*
 * Holds a device setting code: its name, value, description, default flag and a list of key/value
 * additional properties. convertToMap turns that list into AdditionalPropertyMap, and the map must
 * exist before anything reads it. The two inner subclasses copy a base code, build the map in
 * their constructors and read named properties into string fields. Their getters convert those
 * strings on each call, with Boolean.parseBoolean or Integer.parseInt, or return them as they are.
 */
package sdk.tordavia.webservice.models;

import java.util.HashMap;
import java.util.List;

import sdk.tordavia.webservice.util.Enumerations;

/**
 * POJO containing Device setting code.
 */
public class Code {

	/**
	 * Gets or sets default.
	 *
	 */
	public boolean Default;
	/**
	 * Gets or sets additional properties.
	 *
	 */
	public List<AdditionalProperty> AdditionalProperties;
	public String Name;
	public String Value;
	public String Description;
	/**
	 * Filled by convertToMap from AdditionalProperties. It stays null until convertToMap runs, so
	 * code that reads it must call convertToMap first.
	 */
	public HashMap<String, String> AdditionalPropertyMap;

	/**
	 * Replaces the map on each call, so it always mirrors the current list. AdditionalProperties
	 * must be non-null. When keys repeat, the later entry wins: [(a,1),(a,2)] gives a=2.
	 */
	public void convertToMap() {
		AdditionalPropertyMap = new HashMap<>();
		for (AdditionalProperty prop : AdditionalProperties) {
			AdditionalPropertyMap.put(prop.Key, prop.Value);
		}
	}

	/**
	 * Code for upgrades
	 */
	public class DeviceVersionUpgradeCode extends Code {
		private String mApplicationType;
		private String mVersionCode;
		private String mAction;
		/**
		 * Set on the first getAction call for an "AN" code and reused after that; mAction is not
		 * read again.
		 */
		private Enumerations.UpgradeActionEnum mActionEnum;

		/**
		 * This is a non-static inner class, so it needs an enclosing Code instance, e.g. outer.new
		 * DeviceVersionUpgradeCode(base). The base fields are assigned by reference, so
		 * AdditionalProperties is the same list object as in baseCode.
		 */
		public DeviceVersionUpgradeCode(Code baseCode) {
			AdditionalProperties = baseCode.AdditionalProperties;
			Default = baseCode.Default;
			Description = baseCode.Description;
			Name = baseCode.Name;
			Value = baseCode.Value;

			// The map must exist before the three lookups below. A key that is absent leaves its
			// field null.
			convertToMap();
			mApplicationType = AdditionalPropertyMap.get("application_type");
			mVersionCode = AdditionalPropertyMap.get("version");
			mAction = AdditionalPropertyMap.get("upgrade_type");
		}

		/**
		 * Only an application type exactly equal to "AN" (case-sensitive) yields an action; any
		 * other type returns null. upgrade_type is matched ignoring case: "force" gives FORCE,
		 * "PROMPT" gives PROMPT, and anything else gives NONE. application_type must be present,
		 * and upgrade_type too for "AN" codes, since both are dereferenced.
		 */
		public Enumerations.UpgradeActionEnum getAction() {
			if (mApplicationType.equals("AN")) {
				if (mActionEnum == null) {
					if (mAction.equalsIgnoreCase("Force")) {
						mActionEnum = Enumerations.UpgradeActionEnum.FORCE;
					} else if (mAction.equalsIgnoreCase("Prompt")) {
						mActionEnum = Enumerations.UpgradeActionEnum.PROMPT;
					} else {
						mActionEnum = Enumerations.UpgradeActionEnum.NONE;
					}
				}
			} else {
				return null;
			}
			return mActionEnum;
		}

		public String getApplicationType() {
			return mApplicationType;
		}

		public String getVersionCode() {
			return mVersionCode;
		}
	}

	/**
	 * App setting code with its known
	 * additional properties parsed into fields.
	 */
	public class DeviceApplicationSettingCode extends Code {
		private String mDeviceVersion;
		private String mDeviceType;

		private String mServiceDomain;
		private String mSystemId;
		private String mDistributionChannelId;

		private String enableCDLocker;
		private String enableUVLocker;
		private String enableRedemption;
		private String enableStreaming;
		private String enableDownload;
		private String enableBrowseSearch;
		private String enableOrdering;
		private String enableStoreFrontPages;
		private String enableCFF;
		private String dashboardPage;
		private String forceLogin;
		private String enableFacebookLogin;
		private String enableManifestDownload;
		private String enableSideLoadedCFF;
		private String validateEntitlementIntervalMinutes;
		private String playerRewindSeconds;
		private String supportedLocales;
		private String disable_hd_playback;
		private String streamingSessionValidationIntervalMinutes;

		// settings override values
		public String getmDeviceVersion() {
			return mDeviceVersion;
		}
		public String getmDeviceType() {
			return mDeviceType;
		}
		public String getmServiceDomain() {
			return mServiceDomain;
		}
		public String getmSystemId() {
			return mSystemId;
		}
		public String getmDistributionChannelId() {
			return mDistributionChannelId;
		}

		// feature settings
		public boolean getEnableCDLocker() {
			// Boolean.parseBoolean is true only for "true" in any letter case. A missing key
			// (null), "1" or "yes" all read as false. Every boolean getter in this class follows
			// this rule.
			return Boolean.parseBoolean(enableCDLocker);
		}
		public boolean getEnableUVLocker() {
			return Boolean.parseBoolean(enableUVLocker);
		}
		public boolean getEnableRedemption() {
			return Boolean.parseBoolean(enableRedemption);
		}
		public boolean getEnableStreaming() {
			return Boolean.parseBoolean(enableStreaming);
		}
		public boolean getEnableDownload() {
			return Boolean.parseBoolean(enableDownload);
		}
		public boolean getEnableBrowseSearch() {
			return Boolean.parseBoolean(enableBrowseSearch);
		}
		public boolean getEnableOrdering() {
			return Boolean.parseBoolean(enableOrdering);
		}
		public boolean getEnableStoreFrontPages() {
			return Boolean.parseBoolean(enableStoreFrontPages);
		}
		public boolean getEnableCFF() {
			return Boolean.parseBoolean(enableCFF);
		}
		public String getDashboardPage() {
			return dashboardPage;
		}
		public boolean getForceLogin() {
			return Boolean.parseBoolean(forceLogin);
		}
		public boolean getEnableFacebookLogin() {
			return Boolean.parseBoolean(enableFacebookLogin);
		}
		public boolean getEnableManifestDownload() {
			return Boolean.parseBoolean(enableManifestDownload);
		}
		public boolean getEnableSideLoadedCFF() {
			return Boolean.parseBoolean(enableSideLoadedCFF);
		}

		// settings values
		public String getValidateEntitlementIntervalMinutes() {
			// Returned as the raw string, unlike the streaming session interval below, which is
			// parsed.
			return validateEntitlementIntervalMinutes;
		}
		public Integer getPlayerRewindSeconds() {
			// Parsed on every call. A missing key or non-numeric text such as "5s" throws
			// NumberFormatException, so the property must hold a plain integer such as "10".
			return Integer.parseInt(playerRewindSeconds);
		}
		public String getSupportedLocales() {
			return supportedLocales;
		}
		public boolean getDisable_hd_playback() {
			return Boolean.parseBoolean(disable_hd_playback);
		}
		public Integer getStreamingSessionValidationIntervalMinutes() {
			// Same parsing rule as getPlayerRewindSeconds: the value must be a plain integer
			// string.
			return Integer.parseInt(streamingSessionValidationIntervalMinutes);
		}

		/**
		 * Like the upgrade code constructor, this needs an enclosing Code instance and shares the
		 * base code's property list.
		 */
		public DeviceApplicationSettingCode(Code baseCode) {
			AdditionalProperties = baseCode.AdditionalProperties;
			Default = baseCode.Default;
			Description = baseCode.Description;
			Name = baseCode.Name;
			Value = baseCode.Value;

			// Each field below is a plain lookup. An absent key leaves the field null, which the
			// boolean getters then read as false.
			convertToMap();
			mDeviceVersion = AdditionalPropertyMap.get("device_version");
			mDeviceType = AdditionalPropertyMap.get("device_type");
			mServiceDomain = AdditionalPropertyMap.get("service_domain_override");
			mSystemId = AdditionalPropertyMap.get("system_id_override");
			mDistributionChannelId = AdditionalPropertyMap.get("distribution_channel_id_override");
			enableCDLocker = AdditionalPropertyMap.get("enable_cd_locker");
			enableUVLocker = AdditionalPropertyMap.get("enable_uv_locker");
			enableRedemption = AdditionalPropertyMap.get("enable_redemption");
			enableStreaming = AdditionalPropertyMap.get("enable_streaming");
			enableDownload = AdditionalPropertyMap.get("enable_download");
			enableBrowseSearch = AdditionalPropertyMap.get("enable_browse_search");
			enableOrdering = AdditionalPropertyMap.get("enable_ordering");
			enableStoreFrontPages = AdditionalPropertyMap.get("enable_storefront_pages");
			enableCFF = AdditionalPropertyMap.get("enable_cff");
			dashboardPage = AdditionalPropertyMap.get("dashboard_page");
			forceLogin = AdditionalPropertyMap.get("force_login");
			enableFacebookLogin = AdditionalPropertyMap.get("enable_facebook_login");
			enableManifestDownload = AdditionalPropertyMap.get("enable_manifest_download");
			enableSideLoadedCFF = AdditionalPropertyMap.get("enable_side_loaded_cff_for_streams");
			validateEntitlementIntervalMinutes = AdditionalPropertyMap.get("validate_entitlement_interval_minutes");
			playerRewindSeconds = AdditionalPropertyMap.get("player_rewind_seconds");
			// The field is filled from the key supported_languages, not from a key named after
			// locales.
			supportedLocales = AdditionalPropertyMap.get("supported_languages");
			disable_hd_playback = AdditionalPropertyMap.get("disable_hd_playback");
			streamingSessionValidationIntervalMinutes = AdditionalPropertyMap.get("streaming_session_validation_interval_minutes");
		}
	}
}
