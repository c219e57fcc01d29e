package com.obmelia.drmagent.v2.internal;

import com.obmelia.drmagent.v2.DRMError;

/**
 * Maps the integer results of the native layer to constants. No constant exists for -18 to -21 or
 * for -42, so lookups for those values throw.
 */
public enum NativeErrorCode {
    /* Operation was successful. */
    JNI_DRM_SUCCESS(0),
    
    /* Generic failure of end user API function call. */
    JNI_DRM_FAILURE(-1),
    
    /* Input file EOF is reached. */
    JNI_DRM_EOF(-2),
    
    /* Unknown input file length. */
    JNI_DRM_UNKNOWN_DATA_LEN(-3),
    
    /* Not enough DRM data in input file. */
    JNI_DRM_DATA_TOO_SHORT(-4),
    
    /* Rights are not yet valid. */
    JNI_DRM_RIGHTS_IN_FUTURE(-5),
    
    /* The clock is not trusted. */
    JNI_DRM_UNTRUSTED_CLOCK(-6),
    
    /* No license present neither in memory nor in secure storage. */
    JNI_DRM_NO_RIGHTS(-7),
    
    /* The proxy thread could not be started. */
    JNI_DRM_ERROR_INITIALIZING_PROXY(-8),
    
    /* Authentication error. */
    JNI_DRM_AUTHENTICATION_ERROR(-9),
    
    /* InternalDRM data consistency check failed. */
    JNI_DRM_CONSISTENCY_CHECK_FAILED(-10),
    
    /* Indicates that the license that was delivered requires acknowledgement. */
    JNI_DRM_LICENSE_ACKNOWLEDGEMENT_REQUESTED(-11),
    
    /* Indicates that to acquire the license a domain certificate needs to be acquired. */
    JNI_DRM_JOIN_DOMAIN_REQUIRED(-12),
    
    
/* DRM errors */   
    
    /* Rights are expired */
    JNI_DRM_RIGHTS_EXPIRED(-13),
    
    /* The context handle does not exist */
    JNI_DRM_NO_CONTEXT(-14),
    
    /* A null parameter was sent to the function */
    JNI_DRM_NULL_PARAMETER(-15),
    
    /* The key used to decrypt a database item did not match */
    JNI_DRM_DATABASE_KEY_MISMATCH(-16),
    
    /* The key used to decrypt a secure store object was not found */
    JNI_DRM_SECURE_STORE_KEY_NOT_FOUND(-17),
    
    /* Policy check failed. */
    JNI_DRM_POLICY_CHECK_FAILED(-22),
    
    /* Generic argument error. */
    JNI_DRM_INVALIDARG(-23),
    
    /* A memory allocation failed. */
    JNI_DRM_NOMEMORY(-24),
    
    /* DRM Initialization failed. */
    JNI_DRM_INITIALIZATION_FAILED(-25),
    
    /* Failed to open file or stream */
    JNI_DRM_FILE_OPEN(-26),
    
    /* Failed to close file/stream */
    JNI_DRM_FILE_CLOSE(-27),
    
    /* Seek operation failed */
    JNI_DRM_FILE_SEEK(-28),
    
    /* Read operation failed. */
    JNI_DRM_FILE_READ(-29),
    
    /* Already at the end-of-file. */
    JNI_DRM_FILE_EOF(-30),
    
    /* Failed to get the file/stream size. */
    JNI_DRM_FILE_GETSIZE(-31),
    
    /* Action is not supported. */
    JNI_DRM_NOT_SUPPORTED(-32),
    
    /* The buffer supplied is too small */
    JNI_DRM_BUFFER_TOO_SMALL(-33),
    
    /* The file being processed is not a DRM file. */
    JNI_DRM_NON_DRM_FILE(-34),
    
    /* Not a member of the domain. */
    JNI_DRM_NOT_IN_DOMAIN(-35),
    
    /* The current operation has been canceled by user request. */
    JNI_DRM_USER_CANCEL(-36),
    
    /* The item, record or structure not found. */
    JNI_DRM_NOT_FOUND(-37),
    
    /* Authentication failed. */
    JNI_DRM_AUTHENTICATION_FAILED(-38),
    
    /* The extended restriction is not understood. */
    JNI_DRM_EXTENDED_RESTRICTION_NOT_UNDERSTOOD(-39),
    
    /* Failed to write to file or stream */
    JNI_DRM_FILE_WRITE(-40),
    
    /* Policy information is not available. */
    JNI_DRM_POLICY_INFO_NOT_AVAILABLE(-41),
    
    /* Cryptographic error */
    JNI_DRM_CRYPTO(-43),
    
    /* Network error */
    JNI_DRM_NETWORK(-44),
    
    /* XML parsing error. */
    JNI_DRM_XML(-45),

    /* Secure storage <Generic error> */
    JNI_DRM_SECURE_STORE(-46),
    
    /* Secure storage <Failed to open> */
    JNI_DRM_SECURE_STORE_OPEN(-47),
    
    /* Bad key */
    JNI_DRM_BAD_KEY(-48),
    
    /* HTTP protocol error */
    JNI_DRM_HTTP(-49),
    
    /* License error. */
    JNI_DRM_LICENSE(-50),
    
    /* Content is blacked-out */
    JNI_DRM_BLACKOUT(-51),

    /* Offline mode is turned on */
    JNI_DRM_OFFLINE_MODE_ERROR(-52),
    
    /* API usage expired */
    JNI_DRM_API_USAGE_EXPIRED(-53),
    
    /* Device not tied */
    JNI_DRM_DEVICE_NOT_TIED(-54),
    
    /* RAD parse failed */
    JNI_DRM_RAD_PARSE_FAILED(-55)
    
    ;  
    	
	/**
	 * Held as a long. The int results passed in below widen to long without loss.
	 */
	long _nativeErrorCode; 
	
	NativeErrorCode(long nativeErrorCode) {
		this._nativeErrorCode = nativeErrorCode;
	}
	
	public long getNativeErrorCode() {
		return _nativeErrorCode;
	}
	
	/**
	 * A linear scan over all constants. An unlisted value throws IllegalArgumentException instead
	 * of returning a default.
	 */
	public static NativeErrorCode getNativeErrorCode(long nativeErrorCode) {
		for(NativeErrorCode errorCode : NativeErrorCode.values()) {
			if(errorCode.getNativeErrorCode() == nativeErrorCode) {
				return errorCode;
			}
		}
		throw new IllegalArgumentException("Unrecognised native error code: " + nativeErrorCode);
	}
	
	/**
	 * An unlisted result throws before the switch is reached. The default case only covers listed
	 * codes that have no specific mapping, such as JNI_DRM_FAILURE (-1).
	 */
	public static DRMError getDRMErrorFromNativeResult(int nativeResult) {
		NativeErrorCode nativeErrorCode = getNativeErrorCode(nativeResult);
		
		DRMError e;
		
		switch (nativeErrorCode) {
		case JNI_DRM_SUCCESS:
			e = DRMError.SUCCESS;
			break;
			
			
		// Every file or stream failure, including end-of-file, becomes the same I/O error.
		case JNI_DRM_FILE_CLOSE:
		case JNI_DRM_FILE_OPEN:
		case JNI_DRM_FILE_SEEK:	
		case JNI_DRM_FILE_READ:
		case JNI_DRM_FILE_EOF:
		case JNI_DRM_FILE_GETSIZE:
		case JNI_DRM_FILE_WRITE:
			e = DRMError.IO_ERROR;
			break;
	
		case JNI_DRM_NETWORK:
			e = DRMError.IO_NETWORK_ERROR;
			break;
		
		case JNI_DRM_HTTP:
			e = DRMError.IO_HTTP_ERROR;
			break;
					
		// Expired rights, rights that are not yet valid and missing rights all become NO_RIGHTS,
		// so callers cannot tell them apart.
		case JNI_DRM_RIGHTS_EXPIRED:
		case JNI_DRM_RIGHTS_IN_FUTURE:
		case JNI_DRM_NO_RIGHTS:
			e = DRMError.NO_RIGHTS;
			break;
		
		case JNI_DRM_POLICY_CHECK_FAILED: 
			e = DRMError.POLICY_CHECK_FAILURE;
			break;
		case JNI_DRM_UNTRUSTED_CLOCK:
			e = DRMError.UNTRUSTED_TIME;
			break;
		
		case JNI_DRM_OFFLINE_MODE_ERROR:
			e = DRMError.IO_HTTP_OFFLINE_MODE_ERROR;
			break;
		
		case JNI_DRM_CONSISTENCY_CHECK_FAILED:
			e = DRMError.PLAYER_VERIFICATION_FAILED;
			break;

		case JNI_DRM_NOT_SUPPORTED:
			e = DRMError.NOT_SUPPORTED;
			break;
			
		case JNI_DRM_API_USAGE_EXPIRED:
			e = DRMError.API_USAGE_EXPIRED;
			break;
	    
		case JNI_DRM_DEVICE_NOT_TIED:
			e = DRMError.DEVICE_NOT_TIED;
			break;
			
		case JNI_DRM_RAD_PARSE_FAILED:
			e = DRMError.RAD_PARSE_ERROR;
			break;
		
		case JNI_DRM_DATABASE_KEY_MISMATCH:
			e = DRMError.DRM_DATABASE_KEY_MISMATCH;
			break;
			
		case JNI_DRM_NULL_PARAMETER:
			e = DRMError.INVALID_PARAMETER;
			break;
			
		// This includes JNI_DRM_CONSISTENCY-unrelated codes like crypto, license, XML and
		// secure-store failures.
		default:
			e = DRMError.GENERAL_DRM_ERROR;
			break;
		}
		
		
		return e;
	}
    
}
