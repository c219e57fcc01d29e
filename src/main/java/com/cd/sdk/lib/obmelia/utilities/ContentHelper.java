package com.cd.sdk.lib.obmelia.utilities;

import com.obmelia.drmagent.v2.DRMContentFormat;

import java.net.URI;

/**
 * Maps a content URI to a DRMContentFormat from its scheme and suffix. The URI must not be null.
 * Only schemes starting with "http", or exactly "file", are matched; any other scheme gives null.
 */
public class ContentHelper {

    /********************************************************************************************
     * This method will do it's level best to identify the format of the content URL passed in.
     * If it cannot find a match, it will simply return null.
     * @param url The URI that must have it's format identified
     * @return Returns the matching DRMContentFormat type or a Null
     */
    public static DRMContentFormat getContentFormatFromUrl(URI url) {
        // Initialize the return value to null
        DRMContentFormat format = null;

        // Convert URL to lower-case
        String sanitizedUrl = url.toString().toLowerCase();

        // Ensure that we have a valid scheme
        if (url.getScheme() != null && (url.getScheme().startsWith("http") || url.getScheme().equals("file"))) {
            // Check for Smooth Streaming manifests
            if (sanitizedUrl.endsWith("manifest") || sanitizedUrl.endsWith("Manifest")) {
                // The whole URI string is lowercased, so ".../Video.ism/Manifest" ends in
                // "manifest" and lands here. Branches are tried in order and the first match wins.
                // A trailing query string stops any suffix from matching.
                format = DRMContentFormat.SMOOTH_STREAMING;
        	} else if (sanitizedUrl.endsWith("mp4")) {
            	// No dot is required, so any string ending in "mp4" counts.
            	format = DRMContentFormat.MP4;
        	} else if (sanitizedUrl.endsWith(".piff")) {
        	    format = DRMContentFormat.PIFF;
        	} else if (sanitizedUrl.endsWith("m3u8") || sanitizedUrl.endsWith("m3u")) {
                format = DRMContentFormat.HTTP_LIVE_STREAMING;
            } else if (sanitizedUrl.endsWith(".wmv") || sanitizedUrl.endsWith(".wma")) {
                format = DRMContentFormat.WINDOWS_MEDIA;
            } else if (sanitizedUrl.endsWith(".pyv") || sanitizedUrl.endsWith(".pya") || sanitizedUrl.endsWith(".asf")) {
                format = DRMContentFormat.PLAYREADY_ASF;
            } else if (sanitizedUrl.endsWith(".piff") || sanitizedUrl.contains(".ismv")) {
                // Matches ".ismv" anywhere in the string, mid-path included, unless an earlier
                // suffix matched.
                format = DRMContentFormat.PIFF;
            } else if (sanitizedUrl.endsWith(".uvu") || sanitizedUrl.endsWith(".uvvu")) {
                format = DRMContentFormat.CFF;
            }
        }

        // Return whatever value was determined
        return format;
    }

}
