package com.obmelia.drmagent.v2;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration settings used when initialising the DRM Agent.
 * <P>If you need to customise some settings, simply create a new instance and apply your customisations:</P>
 * <PRE>DRMAgentConfiguration config = new DRMAgentConfiguration();
 * config.setContentCachePath(myCachePath);
 * config.setUserAgent(myAppName + "/1.0"); // user agent should normally contain the applications name and version</PRE>
 * <P>Please see the individual setter methods documentation for more details on each setting.</P>
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class DRMAgentConfiguration {
	/**
	 * The default HTTP connection timeout.
	 *
	 * @see #getHttpConnectionTimeout()
	 */
	public static final int DEFAULT_HTTP_CONNECTION_TIMEOUT = 15;
	/**
	 * The default HTTP connection data timeout.
	 *
	 * @see #getHttpConnectionDataTimeout()
	 */
	public static final int DEFAULT_HTTP_CONNECTION_DATA_TIMEOUT = 15;

	/*
	 * Note: _nativePlayerBufferSize = -1 => Use default
	 */
	private int _nativePlayerBufferSize = -1;

	// Null until set, since no default helper is created here.
	private HTTPConnectionHelper _httpConnectionHelper;
	// Null until set, and the getter returns null rather than any default string.
	private String _userAgent;
	// Neither timeout setter checks its argument, so zero or negative values are stored exactly as
	// given.
	private int _httpConnectionTimeout = DEFAULT_HTTP_CONNECTION_TIMEOUT;
	private int _httpConnectionDataTimeout = DEFAULT_HTTP_CONNECTION_DATA_TIMEOUT;
	private boolean _httpsTrustAllSSLCertificates = false;
	// Matches the default of 3 seconds stated on the setter, so keep both in step if this changes.
	private int _numSecondsToIgnoreSameError = 3;
	private boolean _ignoreMimetypeValidationErrors = true;
	private String _contentCachePath;
	private boolean _useHeadlessHLS = false;
	private String _joinDomainFriendlyName;
	// Stays null until getDeviceProperties or setDeviceProperties is called; see
	// getDeviceProperties for why that matters to equals.
	private Map<String, Object> _deviceProperties;
	private DRMLicenseAcquisitionHandler _drmLicenseAcquisitionHandler;
	private boolean _qosEnabled = false;
	private boolean _offlineMode = false;

	/**
	 * Indicates if QOS algorithm is to be used for selection of streams corresponding to the
	 * users available bandwidth.
	 *
	 * @return	<tt>true</tt> if we are using QOS, <tt>false</tt> otherwise
	 */
	public boolean isQosEnabled() {
		return _qosEnabled;
	}

	/**
	 * Sets whether QOS algorithm is to be used for selection of streams corresponding to the
	 * users available bandwidth.
	 *
	 * @param qosEnabled	If we are to use QOS
	 */
	public void setQosEnabled(boolean qosEnabled) {
		_qosEnabled = qosEnabled;
	}

	/**
	 * Returns the timeout that the HTTP connections used by the DRM Agent will use when downloading data.
	 *
	 * @return the connection timeout in seconds
	 */
	public int getHttpConnectionDataTimeout() {
		return _httpConnectionDataTimeout;
	}

	/**
	 * Sets the timeout that the HTTP connections used by the DRM Agent will use when downloading data.
	 *
	 * @param httpConnectionDataTimeout the connection timeout in seconds
	 */
	public void setHttpConnectionDataTimeout(int httpConnectionDataTimeout) {
		_httpConnectionDataTimeout = httpConnectionDataTimeout;
	}

	/**
	 * A boolean that indicates whether or not to trust all SSL Certificates.<br/>
	 * Setting httpsTrustAllSSLCertificates to <tt>true</tt> will make DRM queries go through, in spite of SSL Certificate validation errors.
	 *
	 * @return whether or not to trust all SSL Certificates
	 */
	public boolean isHttpsTrustAllSSLCertificates() {
		return _httpsTrustAllSSLCertificates;
	}

	/**
	 * Sets a boolean that indicates whether or not to trust all SSL Certificates.<br/>
	 * Setting httpsTrustAllSSLCertificates to <tt>true</tt> will make DRM queries go through, in spite of SSL Certificate validation errors.
	 *
	 * @param httpsTrustAllSSLCertificates whether or not to trust all SSL Certificates
	 */
	public void setHttpsTrustAllSSLCertificates(boolean httpsTrustAllSSLCertificates) {
		_httpsTrustAllSSLCertificates = httpsTrustAllSSLCertificates;
	}

	/**
	 * Returns the timeout that the HTTP connections used by the DRM Agent will use.
	 *
	 * @return the connection timeout in seconds
	 */
	public int getHttpConnectionTimeout() {
		return _httpConnectionTimeout;
	}

	/**
	 * Sets the timeout that the HTTP connections used by the DRM Agent will use.
	 *
	 * @param httpConnectionTimeout the connection timeout in seconds
	 */
	public void setHttpConnectionTimeout(int httpConnectionTimeout) {
		_httpConnectionTimeout = httpConnectionTimeout;
	}

	/**
	 * Returns the user agent that will be included with HTTP requests.<br/>
	 * The user agent should normally contain your applications name and version.
	 *
	 * @return the user agent string
	 */
	public String getUserAgent() {
		return _userAgent;
	}

	/**
	 * Sets the user agent that will be included with HTTP requests.<br/>
	 * The user agent should normally contain your applications name and version.
	 *
	 * @param userAgent the user agent string
	 */
	public void setUserAgent(String userAgent) {
		_userAgent = userAgent;
	}

	/**
	 * Returns the connection helper.
	 *
	 * @return the {@linkplain HTTPConnectionHelper}
	 */
	public HTTPConnectionHelper getHttpConnectionHelper() {
		return _httpConnectionHelper;
	}

	/**
	 * Sets the connection helper.
	 *
	 * @param httpConnectionHelper the {@linkplain HTTPConnectionHelper}
	 */
	public void setHttpConnectionHelper(HTTPConnectionHelper httpConnectionHelper) {
		_httpConnectionHelper = httpConnectionHelper;
	}

	/**
	 * Returns the size of the buffer used by the player (-1 means the default is used).
	 *
	 * @return the buffer size
	 */
	public int getNativePlayerBufferSize() {
		// -1 is the sentinel for the default size. The setter does not reject other negative
		// values.
		return _nativePlayerBufferSize;
	}

	/**
	 * Sets the size of the buffer used by the player.
	 *
	 * @param nativePlayerBufferSize the buffer size
	 */
	public void setNativePlayerBufferSize(int nativePlayerBufferSize) {
		_nativePlayerBufferSize = nativePlayerBufferSize;
	}

	/**
	 * Returns the callback for DRM Licence Acquisition for when the request needs modifying, for example to sign it.
	 *
	 * @return the callback for DRM Licence Acquisition
	 */
	public DRMLicenseAcquisitionHandler getDRMLicenseAcquisitionHandler() {
		return _drmLicenseAcquisitionHandler;
	}

	/**
	 * Sets the callback for DRM Licence Acquisition for when the request needs modifying, for example to sign it.
	 *
	 * @param drmLicenseAcquisitionHandler the callback for DRM Licence Acquisition
	 */
	public void setDRMLicenseAcquisitionHandler(DRMLicenseAcquisitionHandler drmLicenseAcquisitionHandler) {
		_drmLicenseAcquisitionHandler = drmLicenseAcquisitionHandler;
	}

	/**
	 * Returns the directory for cached content.
	 *
	 * @return the content cache path
	 */
	public String getContentCachePath() {
		return _contentCachePath;
	}

	/**
	 * Sets the directory for cached content.
	 *
	 * @param contentCachePath the content cache path
	 */
	public void setContentCachePath(String contentCachePath) {
		_contentCachePath = contentCachePath;
	}

	/**
	 * The time within which we will ignore a previously seen error from the content source.
	 *
	 * @return number of seconds
	 */
	public int getNumSecondsToIgnoreSameError() {
		return _numSecondsToIgnoreSameError;
	}

	/**
	 * Sets the time within which we will ignore a previously seen error from the content source.<br/>
	 * Default is 3 seconds.
	 *
	 * @param numSecondsToIgnoreSameError number of seconds
	 */
	public void setNumSecondsToIgnoreSameError(int numSecondsToIgnoreSameError) {
		_numSecondsToIgnoreSameError = numSecondsToIgnoreSameError;
	}

	/**
	 * Returns whether or not Headless HLS should be used.
	 *
	 * @return whether or not Headless HLS should be used
	 */
	public boolean useHeadlessHLS() {
		return _useHeadlessHLS;
	}

	/**
	 * Sets whether or not Headless HLS should be used.
	 *
	 * @param useHeadlessHLS whether or not Headless HLS should be used
	 */
	public void setUseHeadlessHLS(boolean useHeadlessHLS) {
		_useHeadlessHLS = useHeadlessHLS;
	}

	/**
	 * Returns the domain friendly name to use when joining the domain.
	 *
	 * @return the domain friendly name
	 */
	public String getJoinDomainFriendlyName() {
		return _joinDomainFriendlyName;
	}

	/**
	 * Sets the domain friendly name to use when joining the domain.
	 *
	 * @param joinDomainFriendlyName the domain friendly name
	 */
	public void setJoinDomainFriendlyName(String joinDomainFriendlyName) {
		_joinDomainFriendlyName = joinDomainFriendlyName;
	}

	/**
	 * Returns the device properties, creating an empty map if none were set.
	 *
	 * @return	The device properties
	 */
	public Map<String, Object> getDeviceProperties() {
		// Creating the map here means a plain getter call can change equality. A fresh instance
		// holds null, while one whose getter has run holds an empty map, and equals treats those
		// two as different.
		if (_deviceProperties == null) {
			_deviceProperties = new HashMap<String, Object>();
		}
		// The live map is returned, so callers that add entries change this configuration
		// directly.
		return _deviceProperties;
	}

	/**
	 * Sets the device properties (a copy of the given map is kept).
	 *
	 * @param deviceProperties the device properties
	 */
	public void setDeviceProperties(Map<String, Object> deviceProperties) {
		// Copying keeps later changes to the caller's map out of this configuration. A null
		// argument makes the HashMap copy constructor throw NullPointerException.
		_deviceProperties = new HashMap<String, Object>(deviceProperties);
	}

	// Only stored, compared and printed in this class.
	public void setOfflineMode(boolean offlineMode) {
		_offlineMode = offlineMode;
	}

	public boolean isOfflineMode() {
		return _offlineMode;
	}

	// Object fields are compared null-safely with their own equals, and two unset fields count as
	// equal. The primitive fields are compared by value.
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof DRMAgentConfiguration)) return false;

		DRMAgentConfiguration that = (DRMAgentConfiguration) o;

		if (_httpConnectionDataTimeout != that._httpConnectionDataTimeout) return false;
		if (_httpConnectionTimeout != that._httpConnectionTimeout) return false;
		if (_httpsTrustAllSSLCertificates != that._httpsTrustAllSSLCertificates) return false;
		if (_ignoreMimetypeValidationErrors != that._ignoreMimetypeValidationErrors) return false;
		if (_nativePlayerBufferSize != that._nativePlayerBufferSize) return false;
		if (_numSecondsToIgnoreSameError != that._numSecondsToIgnoreSameError) return false;
		if (_offlineMode != that._offlineMode) return false;
		if (_qosEnabled != that._qosEnabled) return false;
		if (_useHeadlessHLS != that._useHeadlessHLS) return false;
		if (_contentCachePath != null ? !_contentCachePath.equals(that._contentCachePath) : that._contentCachePath != null)
			return false;
		if (_deviceProperties != null ? !_deviceProperties.equals(that._deviceProperties) : that._deviceProperties != null)
			return false;
		if (_drmLicenseAcquisitionHandler != null ? !_drmLicenseAcquisitionHandler.equals(that._drmLicenseAcquisitionHandler) : that._drmLicenseAcquisitionHandler != null)
			return false;
		if (_httpConnectionHelper != null ? !_httpConnectionHelper.equals(that._httpConnectionHelper) : that._httpConnectionHelper != null)
			return false;
		if (_joinDomainFriendlyName != null ? !_joinDomainFriendlyName.equals(that._joinDomainFriendlyName) : that._joinDomainFriendlyName != null)
			return false;
		if (_userAgent != null ? !_userAgent.equals(that._userAgent) : that._userAgent != null) return false;

		return true;
	}

	// Hashes exactly the fields equals compares, so equal configurations give equal hashes. Every
	// field is mutable, so changing a setting after putting the instance in a hash-based
	// collection leaves it in the wrong bucket.
	@Override
	public int hashCode() {
		int result = _nativePlayerBufferSize;
		result = 31 * result + (_httpConnectionHelper != null ? _httpConnectionHelper.hashCode() : 0);
		result = 31 * result + (_userAgent != null ? _userAgent.hashCode() : 0);
		result = 31 * result + _httpConnectionTimeout;
		result = 31 * result + _httpConnectionDataTimeout;
		result = 31 * result + (_httpsTrustAllSSLCertificates ? 1 : 0);
		result = 31 * result + _numSecondsToIgnoreSameError;
		result = 31 * result + (_ignoreMimetypeValidationErrors ? 1 : 0);
		result = 31 * result + (_contentCachePath != null ? _contentCachePath.hashCode() : 0);
		result = 31 * result + (_useHeadlessHLS ? 1 : 0);
		result = 31 * result + (_joinDomainFriendlyName != null ? _joinDomainFriendlyName.hashCode() : 0);
		result = 31 * result + (_deviceProperties != null ? _deviceProperties.hashCode() : 0);
		result = 31 * result + (_drmLicenseAcquisitionHandler != null ? _drmLicenseAcquisitionHandler.hashCode() : 0);
		result = 31 * result + (_qosEnabled ? 1 : 0);
		result = 31 * result + (_offlineMode ? 1 : 0);
		return result;
	}

	@Override
	public String toString() {
		return "DRMAgentConfiguration{" + "_nativePlayerBufferSize=" + _nativePlayerBufferSize +
				", _httpConnectionHelper=" + _httpConnectionHelper +
				", _userAgent='" + _userAgent + '\'' +
				", _httpConnectionTimeout=" + _httpConnectionTimeout +
				", _httpConnectionDataTimeout=" + _httpConnectionDataTimeout +
				", _httpsTrustAllSSLCertificates=" + _httpsTrustAllSSLCertificates +
				", _numSecondsToIgnoreSameError=" + _numSecondsToIgnoreSameError +
				", _ignoreMimetypeValidationErrors=" + _ignoreMimetypeValidationErrors +
				", _contentCachePath='" + _contentCachePath + '\'' +
				", _useHeadlessHLS=" + _useHeadlessHLS +
				", _joinDomainFriendlyName='" + _joinDomainFriendlyName + '\'' +
				", _deviceProperties=" + _deviceProperties +
				", _drmLicenseAcquisitionHandler=" + _drmLicenseAcquisitionHandler +
				", _qosEnabled=" + _qosEnabled +
				", _offlineMode=" + _offlineMode +
				'}';
	}
}
