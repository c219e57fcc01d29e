/*
 * Keeps the web-service request values (device type, channel, language, system and device ids,
 * authentication key, session and subscriber ids, domains) in a private SharedPreferences file and
 * copies them into outgoing requests. init stores the values from a template request and must run
 * before sync, which only logs a warning until a services domain has been stored. sync fills each
 * outgoing request, the update overloads store session, device and subscriber data from fault-free
 * responses, and close wipes the file. Getters read a value from disk once and then keep it in a
 * field on this object, so writes made through another instance are not seen until a new instance
 * is built.
 */
package sdk.tordavia.webservice;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.logging.Level;

import sdk.tordavia.common.CommonUtils;
import sdk.tordavia.common.SdkLog;
import sdk.tordavia.webservice.message.CreateSession;
import sdk.tordavia.webservice.message.Login;
import sdk.tordavia.webservice.message.RegisterDevice;
import sdk.tordavia.webservice.message.UnregisterDevice;
import sdk.tordavia.webservice.message.WebServicesRequestBase;
import sdk.tordavia.webservice.message.WebServicesResponseBase;
import sdk.tordavia.webservice.models.DeviceCredentials;
import sdk.tordavia.webservice.util.Enumerations;

/**
 * Singleton holder whose inherited request fields (SystemId, DeviceId, SessionId and the rest)
 * also serve as its in-memory cache over the preference file.
 */
public class CDClientBaseRequest extends WebServicesRequestBase {

    /**
     * Prefix for every key and for the preference file name, so a key reads as
     * "CDClientBaseRequest_SYSTEMID" and so on.
     */
    private static String simpleName = CDClientBaseRequest.class.getSimpleName();

    /**
     * Used to store the request data off the disk.
     */
    private static String cachePref = simpleName + "_Cache";

    /**
     * Keys for each stored value; all of them live in the single file named by cachePref.
     */
    private static String deviceTypePref = simpleName + "_DEVICETYPE";
    private static String distChannelPref = simpleName + "_DISTCHANNEL";
    private static String languagePref = simpleName + "_LANGUAGE";
    private static String systemIdPref = simpleName + "_SYSTEMID";
    private static String loginPref = simpleName + "_LOGIN";
    private static String domainPref = simpleName + "_DOMAIN";
    private static String deviceIdPref = simpleName + "_DEVICEID";
    private static String serialNumberPref = simpleName + "_SERIALNUMBER";
    private static String deviceAuthKeyPref = simpleName + "_DEVICEAUTHKEY";
    private static String sessionIdPref = simpleName + "_SESSIONID";
    private static String sessionAuthTypePref = simpleName + "_SESSIONAUTHTYPE";
    private static String sessionCountryPref = simpleName + "_SESSIONCOUNTRY";
    private static String subscriberIdPref = simpleName + "_SUBSCRIBERID";
    private static String mantleDomainPref = simpleName + "_SHARED_PREF_REQUEST_MANTLEDOMAIN";

    private SharedPreferences preferences = null;
    /**
     * Set by init and reset by close; being static, it describes the stored file rather than any
     * one object.
     */
    public static boolean IsInitialized = false;
    private static CDClientBaseRequest instance = null;
    private Context context;
    /**
     * Zero doubles as "not loaded yet", so a stored type of 0 is looked up on disk again on every
     * call to getAuthenticationType.
     */
    private Integer cachedAuthenticationType = 0;
    /**
     * Mantle domain as last read by sync; init stores blank values as "", so after init the first
     * read gives a non-null value that is then kept.
     */
    private String cachedMantleDomain;

    /**
     * Opens the private preference file; the file name is fixed, so every instance shares the same
     * stored values while cached fields belong to each object.
     */
    protected CDClientBaseRequest (String simpleName, Context context) {
        super(simpleName);
        preferences = context.getSharedPreferences(cachePref, Context.MODE_PRIVATE);
        this.context = context;
    }

    /**
     * Lazily builds the shared instance; the context from the first call is kept, and later
     * contexts are ignored until init or close drops the instance.
     */
    public static CDClientBaseRequest getInstance(Context context) {
        if (instance == null) {
            instance = new CDClientBaseRequest("CDClientBaseRequest", context);
        }

        return instance;
    }

    /**
     * Gets the SystemId.
     *
     * @return the SystemId.
     */
    public String getSystemId()
    {
        // Reads disk only while the field is null, so once loaded the value comes from memory even
        // if the file changes later.
        if (SystemId == null)
        {
            SystemId = preferences.getString(systemIdPref, null);
        }
        return SystemId;
    }

    /**
     * Gets the deviceId.
     *
     * @return the deviceId.
     */
    private String loadDeviceId()
    {
        if (DeviceId == null)
        {
            DeviceId = preferences.getString(deviceIdPref, null);
        }
        return DeviceId;
    }

    /**
     * Gets the authenticationKey.
     *
     * @return the authenticationKey.
     */
    private String loadAuthenticationKey()
    {
        if (AuthenticationKey == null)
        {
            AuthenticationKey = preferences.getString(deviceAuthKeyPref, null);
        }
        return AuthenticationKey;
    }

    /**
     * Gets the authenticationType.
     *
     * @return the authenticationType.
     */
    public Integer getAuthenticationType()
    {

        // A stored 0 and a missing key both give 0, so both cases fall through to the disk read
        // each time.
        if (cachedAuthenticationType.intValue() == 0)
        {
            cachedAuthenticationType = preferences.getInt(sessionAuthTypePref, 0);
        }
        return cachedAuthenticationType;
    }

    /**
     * Gets the Login.
     *
     * @return the Login.
     */
    public String getLogin()
    {
        // Always read from disk with no in-memory copy, so a login written by sync or by
        // update(Login.Response) is seen at once.
        return preferences.getString(loginPref, null);
    }

    /**
     * Gets the SessionId.
     *
     * @return the SessionId.
     */
    public String getSessionId()
    {
        if (SessionId == null)
        {
            SessionId = preferences.getString(sessionIdPref, null);
        }
        return SessionId;
    }

    /**
     * Gets the SubscriberId.
     *
     * @return the SubscriberId.
     */
    public Integer getSubscriberId()
    {
        // The contains check keeps a missing key as null instead of the getInt default of 0, which
        // would look like a real subscriber 0.
        if (SubscriberId == null && preferences.contains(subscriberIdPref))
        {
            SubscriberId = preferences.getInt(subscriberIdPref, 0);
        }
        return SubscriberId;
    }

    /**
     * Clears the session Id.
     *
     */
    public void clearSessionId()
    {
        SharedPreferences.Editor editor = preferences.edit();
        // Putting a null string removes the key in SharedPreferences, so a later getSessionId
        // returns null rather than the old value.
        editor.putString(sessionIdPref, null);
        editor.commit();
        SessionId = null;
    }

    /**
     * Initializes the request values for Webservice client instance.
     *
     * @param request The <see cref="WebServicesRequestBase"/> request object.
     */
    public void init(WebServicesRequestBase request)
    {
        SdkLog.getLogger().log(Level.FINE, "initalizing request values...");

        // Replaces the shared instance with a fresh one whose caches are empty, so getInstance
        // callers afterwards read the values written below; this object, which does the writing,
        // keeps any fields it already cached.
        instance = null;
        instance = new CDClientBaseRequest("CDClientBaseRequest", context);
        SharedPreferences.Editor editor = preferences.edit();
        // Create a new shared preference editor to write primitive types.

        editor.putString(deviceTypePref, request.DeviceType);
        editor.putString(distChannelPref, request.DistributionChannel);
        editor.putString(languagePref, request.Language);
        editor.putString(systemIdPref, request.SystemId);
        editor.putString(domainPref, request.ServicesDomain);
        editor.putString(deviceIdPref, request.DeviceId);
        editor.putString(deviceAuthKeyPref, request.AuthenticationKey);
        editor.putString(sessionIdPref, request.SessionId);
        // A null subscriber removes the key so that getSubscriberId later returns null rather than
        // 0.
        if(request.SubscriberId != null)
            editor.putInt(subscriberIdPref, request.SubscriberId);
        else
            editor.remove(subscriberIdPref);

        // Blank or whitespace-only mantle domains are stored as "", for example "  " becomes "",
        // so once init has run sync hands requests an empty string rather than null.
        if (request.mantleDomain == null || request.mantleDomain.trim().isEmpty())
        {
            editor.putString(mantleDomainPref, "");
        }
        else
        {
            editor.putString(mantleDomainPref, request.mantleDomain);
        }

        // commit writes synchronously, so the values are on disk before IsInitialized is set.
        editor.commit();

        IsInitialized = true;
    }

    /**
     * Synchronizes the request object with values overried by any instance.
     *
     * @param request The <see cref="WebServicesRequestBase request object to be synched.
     */
    public void sync(WebServicesRequestBase request)
    {

        // The stored services domain marks that init has run with a domain; without it the request
        // is left untouched.
        if (preferences.getString(domainPref, null) != null) {

            SdkLog.getLogger().log(Level.FINE, "synching request values...");

            // Each of these fields is loaded from disk once per instance and then copied onto the
            // request, replacing whatever the request carried.
            if (DeviceType == null)
            {
                DeviceType = preferences.getString(deviceTypePref, null);
            }
            request.DeviceType = DeviceType;

            if (DistributionChannel == null)
            {
                DistributionChannel = preferences.getString(distChannelPref, null);
            }
            request.DistributionChannel = DistributionChannel;

            if (Language == null)
            {
                Language = preferences.getString(languagePref, null);
            }
            request.Language = Language;

            request.SystemId = getSystemId();

            if (ServicesDomain == null)
            {
                ServicesDomain = preferences.getString(domainPref, null);
            }
            request.ServicesDomain = ServicesDomain;

            // Give priority to locally defined sessionId
            request.SessionId = !CommonUtils.isNullOrEmpty(request.SessionId) ? request.SessionId : getSessionId();

            // Loaded once per instance; see init for why the stored value is never null after
            // init.
            if (cachedMantleDomain == null)
            {
                this.cachedMantleDomain = preferences.getString(mantleDomainPref, null);
            }

            request.mantleDomain = cachedMantleDomain;

            // The authentication key is always taken from storage, while DeviceId below is only
            // filled when the request has none of its own.
            request.AuthenticationKey = loadAuthenticationKey();

            if (request.DeviceId == null)
            {
                request.DeviceId = loadDeviceId();
            }

            request.SubscriberId = getSubscriberId();

            // Creating a session records its login, so getLogin reflects the account last used
            // even before any login response arrives.
            if (request instanceof CreateSession.Request)
            {
                SharedPreferences.Editor editor = preferences.edit();
                // Create a new shared preference editor to write primitive types.
                editor.putString(loginPref, ((CreateSession.Request) request).Login);
                editor.commit();
            }

            // Unregister requests are sent without the device key even though one is stored.
            if (request instanceof UnregisterDevice.Request) {
                request.AuthenticationKey = null;
            }
        }
        else
        {
            SdkLog.getLogger().log(Level.WARNING, "unable to synch request values. No values have been saved.");
        }
    }

    /**
     * Synchronizes the create session request with specialized inner values needed for re-creation during a re-create
     * session upon authentication expiration.
     * @param request The <see cref="CreateSessionRequest"/> request object to be synched.
     */
    public void syncRecreateSession(CreateSession.Request request) {
        // Builds new device credentials from the stored device id and key, so an expired session
        // can be recreated without the caller supplying them.
        request.DeviceCredentials = new DeviceCredentials();
        request.DeviceCredentials.AuthenticationKey = this.loadAuthenticationKey();
        request.DeviceCredentials.DeviceId = this.loadDeviceId();
    }

    /**
     * Java picks overloads by declared type at compile time, so a CreateSession, Login or
     * RegisterDevice response passed as WebServicesResponseBase lands here and only its
     * ActualSessionId is used.
     */
    public void update(WebServicesResponseBase response)
    {
        // Both conditions must hold: a faulted response, or one without an actual session id,
        // leaves the stored and cached session ids unchanged.
        if (response.Fault_2 == null && response.ActualSessionId != null)
        {
            SdkLog.getLogger().log(Level.FINE, "WebServicesResponseBase: updating to new actual session Id: " + response.ActualSessionId);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(sessionIdPref, response.ActualSessionId);
            editor.commit();
            SessionId = response.ActualSessionId;
        }
    }

    /**
     * Updates the CDClientBaseRequest object with data from a CreateSession response.
     * @param response
     */
    public void update(CreateSession.Response response)
    {
        // A faulted response changes nothing; otherwise session id, authentication type, country
        // and subscriber id are replaced together in one commit.
        if (response.Fault_2 == null)
        {
            SdkLog.getLogger().log(Level.FINE, "CreateSessionResponse: updating session Id: " + response.SessionId);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(sessionIdPref, response.SessionId);
            editor.putInt(sessionAuthTypePref, response.AuthenticationType);
            editor.putString(sessionCountryPref, response.Country);
            // A missing summary or subscriber clears both the stored and the cached subscriber, so
            // getSubscriberId returns null afterward.
            if (response.SessionSummary != null && response.SessionSummary.SubscriberId != null)
            {
                editor.putInt(subscriberIdPref, response.SessionSummary.SubscriberId);
                SubscriberId = response.SessionSummary.SubscriberId;
            }
            else
            {
                editor.remove(subscriberIdPref);
                SubscriberId = null;
            }
            editor.commit();

            // Set in memory so the getter sees the new type without reading disk; a type of 0
            // would still make it read disk later.
            this.cachedAuthenticationType = response.AuthenticationType;

            SessionId = response.SessionId;
        }
    }

    /**
     * Updates the CDClientBaseRequest object with data from a Login response.
     * @param response
     */
    public void update(Login.Response response)
    {
        if (response.Fault_2 == null)
        {
            SdkLog.getLogger().log(Level.FINE, "LoginResponse: updating session Id: " + response.SessionId);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(sessionIdPref, response.SessionId);
            // The type arrives as text; for example "2" is stored as 2. If it is not a decimal
            // integer, parseInt throws before commit and nothing from this response is saved.
            editor.putInt(sessionAuthTypePref, Integer.parseInt(response.SessionAuthenticationType));
            this.cachedAuthenticationType = Integer.parseInt(response.SessionAuthenticationType);
            editor.putString(sessionCountryPref, response.SessionCountry);
            // Login is only replaced when a summary is present; otherwise the value saved by sync
            // stays.
            if (response.SubscriberLoginSummary != null)
            {
                editor.putString(loginPref, response.SubscriberLoginSummary.Login);
            }
            editor.commit();

            SessionId = response.SessionId;
        }
    }

    /**
     * Updates the CDClientBaseRequest object with data from a RegisterDevice response.
     * @param response
     */
    public void update(RegisterDevice.Response response)
    {
        if (response.Fault_2 == null)
        {
            SharedPreferences.Editor editor = preferences.edit();

            // A non-empty session id marks a device-authenticated session; failing that, an actual
            // session id, if present, replaces only the session id.
            if (response.SessionId != null && !response.SessionId.isEmpty())
            {
                SdkLog.getLogger().log(Level.FINE, "RegisterSubscriberDeviceResponse: updating session Id: " + response.SessionId);
                editor.putString(sessionIdPref, response.SessionId);
                editor.putInt(sessionAuthTypePref, Enumerations.SessionAuthenticationType.AUTHENTICATED_DEVICE.getValue());

                this.cachedAuthenticationType = Enumerations.SessionAuthenticationType.AUTHENTICATED_DEVICE.getValue();

                SessionId = response.SessionId;
            }
            else if (response.ActualSessionId != null)
            {
                SdkLog.getLogger().log(Level.FINE, "RegisterSubscriberDeviceResponse: updating to new actual session Id: " + response.ActualSessionId);
                editor.putString(sessionIdPref, response.ActualSessionId);
                SessionId = response.ActualSessionId;
            }

            // Device id, key and serial number are replaced whenever the response has no fault,
            // whichever session branch ran; the serial number is only written to disk.
            SdkLog.getLogger().log(Level.FINE, "RegisterSubscriberDeviceResponse: updated device id to " + response.PhysicalDevice.DeviceId);
            editor.putString(deviceIdPref, response.PhysicalDevice.DeviceId);
            DeviceId = response.PhysicalDevice.DeviceId;
            SdkLog.getLogger().log(Level.FINE, "RegisterSubscriberDeviceResponse: updated auth key.");
            editor.putString(deviceAuthKeyPref, response.PhysicalDevice.AuthenticationKey);
            AuthenticationKey = response.PhysicalDevice.AuthenticationKey;
            SdkLog.getLogger().log(Level.FINE, "RegisterSubscriberDeviceResponse: updating serial number to " + response.PhysicalDevice.SerialNumber);
            editor.putString(serialNumberPref, response.PhysicalDevice.SerialNumber);
            editor.commit();
        }
    }

    /**
     * Clears out cached data.
     * @param response
     */
    public void close(WebServicesResponseBase response)
    {
        // On success removes every key in the file, device id and key included, drops the shared
        // instance and clears IsInitialized, so sync warns until init runs again; fields cached on
        // this object keep their values.
        if (response.Fault_2 == null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            editor.commit();

            instance = null;

            IsInitialized = false;

            SdkLog.getLogger().log(Level.INFO, "Clearing all base request data.");
        }
    }
}
