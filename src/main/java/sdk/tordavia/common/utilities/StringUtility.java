/*
 * Converts a hex string into bytes and formats byte counts as short human-readable sizes.
 */
package sdk.tordavia.common.utilities;

import java.text.DecimalFormat;

public class StringUtility {

	/**
	 * Reads two characters per byte, so "0aff" gives {10, -1}; with an odd length the last
	 * character is ignored.
	 */
	public static byte[] toByte(String hex) {
		int len = hex.length() / 2;
		byte[] raw = new byte[len];
		for(int i =0; i < len; i++) {
			raw[i] = Integer.valueOf(hex.substring(i*2, i*2 + 2), 16).byteValue();
		}
		return raw;
	}

	/**
	 * Example: 1536 gives digitGroups 1, so 1.5 KB; GB and TB show up to two decimals.
	 */
	public static String readableFileSize(long size) {
		if(size <= 0) return "0 MB";
		final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        String suffix = units[digitGroups];
        String numberFormat = "#,##0.#";
        if(suffix.equalsIgnoreCase("GB") || suffix.equalsIgnoreCase("TB"))
        	numberFormat += '#';
		return new DecimalFormat(numberFormat).format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}

}
