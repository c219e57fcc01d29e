package com.obmelia.drmagent.v2.internal.media;

import com.obmelia.drmagent.v2.internal.DRMUtilities;

/**
 * Enum which holds the most common BOM markers for UTF file variants.
 * The bytes which make up the UTF marker is also held as static byte arrays which
 * are not interesting for the public API.
 */
public enum UTFBomMarker {

	
	NONE,
	UTF8,
	UTF16_BE,
	UTF16_LE,
	UTF32_BE,
	UTF32_LE;
	
	/**
	 * Byte order marks as signed Java bytes.
	 */
	static byte[] UTF8_BOM_MARKER = {-17, -69, -65};
	static byte[] UTF16_BE_BOM_MARKER = {-2, -1};
	static byte[] UTF16_LE_BOM_MARKER = {-1, -2};
	static byte[] UTF32_BE_BOM_MARKER = {0, 0, -2, -1};
	static byte[] UTF32_LE_BOM_MARKER = {-1, -2, 0, 0};
	
	/**
	 * Checks the longest marker first, because the UTF-32 LE marker begins with the UTF-16 LE
	 * marker. Each check falls through to the shorter ones. Inputs of fewer than 2 bytes give
	 * NONE.
	 */
	public static UTFBomMarker resolveBOM (byte[] bytes) {
		
		UTFBomMarker bomMarker = UTFBomMarker.NONE;
		
		// The length gates ensure each check only reads indices that exist.
		if (bytes.length >= 4) {
			
			/* potentially UTF 32 BE / UTF 32 LE or UTF8 BOM markers */
			bomMarker = UTFBomMarker.checkUTF32(bytes);
			
		} else if (bytes.length >= 3) {
			
			/* potentially UTF8 or UTF16 BE/LE BOM marker */
			bomMarker = UTFBomMarker.checkUTF8(bytes);
		
		} else if (bytes.length >= 2) {
			
			/* potentially UTF 16 BE/LE BOM markers */
			bomMarker = UTFBomMarker.checkUTF16(bytes);
		}
		
		DRMUtilities.d("UTFBomMarker", "BOM marker resolved to: " + bomMarker);
		
		return bomMarker;
	}

	private static UTFBomMarker checkUTF32 (byte[] bytes) {
		
		if (bytes[0] == UTF32_BE_BOM_MARKER[0] && 
			bytes[1] == UTF32_BE_BOM_MARKER[1] && 
			bytes[2] == UTF32_BE_BOM_MARKER[2] && 
			bytes[3] == UTF32_BE_BOM_MARKER[3]) {
			
			return UTF32_BE;
			
		} else if (bytes[0] == UTF32_LE_BOM_MARKER[0] && 
				   bytes[1] == UTF32_LE_BOM_MARKER[1] && 
				   bytes[2] == UTF32_LE_BOM_MARKER[2] && 
				   bytes[3] == UTF32_LE_BOM_MARKER[3]) {
			
			return UTF32_LE;
			
		} else {
			
			// doesn't look like UTF32, try UTF8 and UTF16
			return checkUTF8(bytes);
		}
	}
	
	private static UTFBomMarker checkUTF8 (byte[] bytes) {
		
		if (bytes[0] == UTF8_BOM_MARKER[0] && 
				   bytes[1] == UTF8_BOM_MARKER[1] && 
				   bytes[2] == UTF8_BOM_MARKER[2]) {
				
				return UTF8;
				
		} else {
				
				// doesn't look like UTF8, try UTF16
				return checkUTF16(bytes);
		} 
	}
	
	private static UTFBomMarker checkUTF16 (byte[] bytes) {
		
		if (bytes[0] == UTF16_BE_BOM_MARKER[0] && 
			bytes[1] == UTF16_BE_BOM_MARKER[1]) {
			
			return UTF16_BE;
			
		} else if (bytes[0] == UTF16_LE_BOM_MARKER[0] && 
				   bytes[1] == UTF16_LE_BOM_MARKER[1]) {
			
			return UTF16_LE;
		}
		
		return NONE;
	}
}
