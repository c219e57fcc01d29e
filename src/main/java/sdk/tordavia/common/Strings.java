/*
 * Null, empty and whitespace checks for strings.
 */
package sdk.tordavia.common;

public class Strings {
	public static boolean isNullOrEmpty(String value) {
		if(null == value || value.length() == 0) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Null, empty and all-whitespace strings all count as blank. For example, " \t" returns true,
	 * while " a" returns false at its first non-whitespace character.
	 */
	public static boolean isNullOrWhitespace(String value) {
	    if(value == null) {
	        return true;
	    }
	    else {
	        int length = value.length();

	        if (length > 0) {
	            for (int i = 0; i < length; i++) {
	                if (!Character.isWhitespace(value.charAt(i))) {
	                    return false;
	                }
	            }
	            return true;
	        } 
	        else {
	            return true;
	        }
	    }
	}
	
	public static boolean isNotNullOrWhiteSpace(String value) {
	    return !isNullOrWhitespace(value);
	}
}
