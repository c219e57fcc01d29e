package sdk.tordavia.common.utilities;

import java.net.URI;
import java.text.DecimalFormat;

import sdk.tordavia.common.CDLog;

public class DownloadHelper {

    static {
        CDLog.makeLogTag(DownloadHelper.class);
    }

    /**
     * Tests if the provided url is an Adaptive manifest by checking for
     * /manifest at the end of a url without query, then at the end of the path
     */
    public static Boolean isManifest(String uri) {
        Boolean isManifest = false;
        if (uri != null && uri.length() > 0
                && (uri.toLowerCase().startsWith("http://") ||
                        uri.toLowerCase().startsWith("https://"))) {
            if (!uri.contains("?") && uri.toLowerCase().endsWith("/manifest")) {
                isManifest = true;
            } else {
                try {
                    String path = URI.create(uri).getPath();
                    if (path != null && path.toLowerCase().endsWith("/manifest")) {
                        isManifest = true;
                    }
                } catch (IllegalArgumentException e) {
                    isManifest = false;
                }
            }
        }
        return isManifest;
    }
    
    /**
     * Converts event data from a download progress to a display string
     * ie. 50.00%
     * @param percent : A percentage value for the download
     * @return : A string formatted to display a percent complete
     */
    public static String formatDownloadProgressForDisplay(double percent) {
        String retVal = "";
        DecimalFormat df;
        if (percent > 0) {
            df = new DecimalFormat("#0.00%");
            retVal = df.format(percent / 100);
        }
        return retVal;
    }
    
    /**
     * 512 of 2048 gives 25.0. A non-positive downloadSize or a zero fileSize gives 0.
     */
    public static double getDownloadPercentage(long downloadSize, long fileSize) {
        double percentage = 0;
        if (downloadSize <= 0 || fileSize == 0 ) {
            percentage = 0;
        } else {
            percentage = (downloadSize * 100.0) / fileSize;
        }
		return percentage;
    }


}
