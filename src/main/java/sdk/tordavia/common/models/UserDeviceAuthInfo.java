/*
 * Keeps the signed-in user's and device's authentication details as a single shared instance,
 * stored in private SharedPreferences. getInstance loads the object once from a JSON string that
 * SimpleCrypto has encrypted with a seed taken from the device's ANDROID_ID. If decryption fails
 * it falls back to parsing the raw text. store writes the current values back the same way, and
 * clear wipes the preference file and drops the cached instance. getInstance must run first,
 * because it supplies the Context that store and clear use.
 */
package sdk.tordavia.common.models;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import cd.sdk.interfaces.IUserDeviceAuthInfo;

import com.cd.sdk.lib.models.exceptions.TordaViaException;
import com.google.gson.Gson;

import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;
import sdk.tordavia.common.SimpleCrypto;

public class UserDeviceAuthInfo implements IUserDeviceAuthInfo {

	/**
	 * Stays null until the first getInstance and becomes null again after clear, which makes the
	 * next call reload from storage.
	 */
	private static UserDeviceAuthInfo instance = null;
	/**
	 * Marked transient so Gson neither writes it to nor reads it from the JSON; getInstance sets
	 * it after each load.
	 */
	private transient Context context = null;

	private static String LOG_TAG = UserDeviceAuthInfo.class.getSimpleName();

	private String _deviceAuthenticationKey;
	private String _deviceNickname;
	private String _deviceId;
	private String _userKey;
	private String _serialNumber;
	private String _userName;
	private Integer _subscriberId;
	private boolean _joinUVDomainWasSuccessful;
	private Boolean _isUltraVioletLinked;
	private String _maxMPAA;
	private String _maxVCHIP;
	private List<Integer> mGuidanceRatingCategories;
	private String mFirstName;
	private String mLastName;
	private String mEmail;
	/**
	 * The initializer gives 0 when no value has been set; a JSON value for this field replaces it.
	 */
	private Integer mAuthenticationType = 0;

	private UserDeviceAuthInfo() {
	}

	/**
	 * String concatenation turns a missing ANDROID_ID into the text "null" instead of throwing, so
	 * the seed is never a null reference.
	 */
	private static String getSeed(Context context)
	{
		final ContentResolver cr = context.getContentResolver();
		String androidId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
		return "" + androidId;
	}

	public static UserDeviceAuthInfo getInstance(Context context)
			throws TordaViaException {

		if (instance == null) {
			try {
				SharedPreferences settings = context.getSharedPreferences(
						"__CD_USERSETTINGS__", Context.MODE_PRIVATE);
				String userDeviceInfo = settings.getString("userDeviceInfo",
						null);

				// With nothing stored, a blank instance is created, and nothing is written until
				// store is called.
				if (userDeviceInfo == null || userDeviceInfo.isEmpty()) {
					instance = new UserDeviceAuthInfo();

					SdkLog.getLogger().log(Level.FINE,"Creating new user info");

				} else {
					String data = userDeviceInfo;
					try {
						SdkLog.getLogger().log(Level.FINE,"Reading user info");

						// If decryption throws, data keeps the stored text, so plain JSON saved
						// after a failed encryption in store still loads.
						data = SimpleCrypto.decrypt(getSeed(context),
								data);
					} catch (Exception ex) {
						SdkLog.getLogger().log(Level.WARNING,"Nope, decryption didn't work. " + ex.toString());
					}
					Gson gson = new Gson();
					// Text that is not valid JSON makes Gson throw, and the outer catch turns that
					// into a TordaViaException.
					instance = gson.fromJson(data, UserDeviceAuthInfo.class);
					SdkLog.getLogger().log(Level.FINE,"User info read successfully");
				}
				// The Context must be set here because Gson leaves transient fields unset and the
				// private constructor never assigns one.
				instance.context = context;
			} catch (Exception ex) {
				// Any read or parse failure reaches the caller as a TordaViaException.
				TordaViaException error = new TordaViaException();
				error.setMessage("Error occurred loading the user device auth info.");
				error.setOriginalException(ex);

				throw error;
			}
		}
		// Once cached, later calls ignore their Context argument and return the same object.
		return instance;
	}

	@Override
	public void store() {
		try {
			Gson gson = new Gson();
			// Gson skips static and transient fields, so only the per-user values are serialized.
			String data = gson.toJson(this);

			try {
				// If encryption fails, the plain JSON is stored; getInstance can still read it
				// through its decryption fallback.
				data = SimpleCrypto.encrypt(getSeed(context), data);
			} catch (Exception ex) {
				SdkLog.getLogger().log(Level.WARNING,"Failed to encrypt the user data: " + ex.toString());
			}

			SharedPreferences settings = context.getSharedPreferences(
					"__CD_USERSETTINGS__", Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = settings.edit();
			editor.putString("userDeviceInfo", data);
			// commit writes synchronously; any failure in this method is only logged, so callers
			// cannot tell that the data was not saved.
			editor.commit();
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.SEVERE,"Failed to store the user's device authentication information: " + e.toString());
		}

	}

	@Override
	public void clear() {
		try {
			SdkLog.getLogger().log(Level.FINE,"Clearing the users authentication information...");

			SharedPreferences settings = context.getSharedPreferences(
					"__CD_USERSETTINGS__", Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = settings.edit();
			// Removes every key in this preference file, not only the userDeviceInfo entry.
			editor.clear();
			editor.commit();

			// Objects that callers already hold keep their values; only the shared reference is
			// dropped.
			instance = null;
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.SEVERE,"Failed to Clear the user's device authentication information: " + e.toString());
		}

	}

	@Override
	public String getUserKey() {
		return _userKey;
	}

	@Override
	public void setUserKey(String userKey) {
		this._userKey = userKey;
	}

	@Override
	public String getDeviceNickname() {
		return _deviceNickname;
	}

	@Override
	public void setDeviceNickname(String deviceNickname) {
		this._deviceNickname = deviceNickname;
	}

	@Override
	public String getAuthenticationKey() {
		return _deviceAuthenticationKey;
	}

	@Override
	public void setAuthenticationKey(String authenticationKey) {
		this._deviceAuthenticationKey = authenticationKey;
	}

	@Override
	public String getDeviceId() {
		return _deviceId;
	}

	@Override
	public void setDeviceId(String deviceId) {
		this._deviceId = deviceId;
	}

	@Override
	public String getSerialNumber() {
		return _serialNumber;
	}

	@Override
	public void setSerialNumber(String serialNumber) {
		this._serialNumber = serialNumber;
	}

	@Override
	public Integer getSubscriberId() {
		return _subscriberId;
	}

	@Override
	public void setSubscriberId(Integer subscriberId) {
		this._subscriberId = subscriberId;
	}

	@Override
	public String getUserName() {
		return _userName;
	}

	@Override
	public void setUserName(String userName) {
		this._userName = userName;
	}

	@Override
	public Boolean getJoinUVDomainWasSuccessful() {
		return _joinUVDomainWasSuccessful;
	}

	@Override
	public void setJoinUVDomainWasSuccessful(Boolean joinUVDomainWasSuccessful) {
		// The field is a primitive boolean, so passing null throws NullPointerException on
		// unboxing.
		this._joinUVDomainWasSuccessful = joinUVDomainWasSuccessful;
	}

	@Override
	public Boolean isUltraVioletLinked() {
		return _isUltraVioletLinked;
	}

	@Override
	public void setIsUltraVioletLinked(Boolean isUltraVioletLinked) {
		this._isUltraVioletLinked = isUltraVioletLinked;
	}

	@Override
	public String getMaxMPAA() {
		return _maxMPAA;
	}

	@Override
	public void setMaxMPAA(String maxMPAA) {
		this._maxMPAA = maxMPAA;
	}

	@Override
	public String getMaxVCHIP() {
		return _maxVCHIP;
	}

	@Override
	public void setMaxVCHIP(String maxVCHIP) {
		this._maxVCHIP = maxVCHIP;
	}

	@Override
	public List<Integer> getGuidanceRatingCategories() {
		return mGuidanceRatingCategories;
	}

	@Override
	public void setGuidanceRatingCategories(List<Integer> guidanceRatingCategories) {
		this.mGuidanceRatingCategories = guidanceRatingCategories;
	}

	@Override
	public String getFirstName() {
		return mFirstName;
	}

	@Override
	public void setFirstName(String firstName) {
		this.mFirstName = firstName;
	}

	@Override
	public String getLastName() {
		return mLastName;
	}

	@Override
	public void setLastName(String lastName) {
		this.mLastName = lastName;
	}

	public Integer getAuthenticationType() { return mAuthenticationType; }

	public void setAuthenticationType(Integer type) { this.mAuthenticationType = type; }

	@Override
	public String getEmail() {
		return mEmail;
	}

	@Override
	public void setEmail(String email) {
		this.mEmail = email;
	}

	public boolean isDeviceRegistered() {
		// Only a null check is made, so an empty device id or key still counts as registered.
		return getDeviceId() != null && getAuthenticationKey() != null;
	}
}
