package sdk.tordavia.common;

public class URIHelper {
	/**
	* Local file Uri prefix.
	*/
	public static final String UriLocalPathPrefix =  "file://";
	
	/**
	 * Determines whether the uri is a local file.
	 * @param uri The uri string to evaluate.
	 * @return True if the uri does not start with "http"; otherwise false.
	 */
	public static Boolean IsLocalFile(String uri) {
		return !uri.toLowerCase().startsWith("http");
	}
}
