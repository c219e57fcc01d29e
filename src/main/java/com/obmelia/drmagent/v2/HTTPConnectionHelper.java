package com.obmelia.drmagent.v2;

import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * Hook into the HTTP requests the agent makes: URLs may be rewritten, headers added and inspected
 * and connections set up before they are used.
 */
public interface HTTPConnectionHelper {

    /**
     * Kind of request being made. The native layer names its requests by these constants.
     */
    enum RequestType {
        UNKNOWN,
        MEDIA_DESCRIPTOR,
        MEDIA_SEGMENT,
        PLAYREADY_LICENSE_ACQUISITION,
        PLAYREADY_LICENSE_ACKNOWLEDGEMENT,
        PLAYREADY_JOIN_DOMAIN,
        PLAYREADY_LEAVE_DOMAIN,
        PLAYREADY_REVOCATION_LIST_RETRIEVAL,
        WMDRM_LICENSE_ACQUISITION
    }

    URL rewriteURL(RequestType requestType, URL url);

    void addHeaders(RequestType requestType, URL url, Map<String, List<String>> requestHeaders);

    void processHeaders(RequestType requestType, URL url, Map<String, List<String>> responseHeaders);

    void setupClient(URLConnection urlConnection, URL url);
}
