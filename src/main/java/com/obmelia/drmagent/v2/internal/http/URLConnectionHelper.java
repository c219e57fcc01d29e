package com.obmelia.drmagent.v2.internal.http;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.HTTPConnectionHelper;
import com.obmelia.drmagent.v2.exceptions.MediaRetrievalException;
import com.obmelia.drmagent.v2.internal.DRMUtilities;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * Helper object for opening a URLConnection (either an HTTP or HTTPS connection).
 */
public class URLConnectionHelper {

    /** User agent string value */
    public String _userAgent = DRMUtilities.DRM_AGENT_USER_STRING;

    /** Connection timeout */
    public int  _connectionTimeout = 15;

    /** Data timeout */
    public int _dataTimeout = 15;

    /** Flag indicating whether or not to accept a 200 response when byte range header is set */
    public boolean _acceptUnsupportedByteRangeServers   = false;

    /** The HTTP Connection helper used to modify the connection before it is returned to the DRM Agent */
    public HTTPConnectionHelper _httpConnectionHelper;


    /**
     * Helper method that will retrieve a new URL connection with the correct proxy configuration (if applicable).
     *
     * @param httpMethod the HTTP method being used.
     * @param dataRequest the data request details.
     *
     * @return the HTTP connection.
     * @throws IOException in case of any error.
     */
    public HttpURLConnection retrieveConnection(HttpDataRetriever.HttpMethod httpMethod, DataRequest dataRequest) throws IOException {
        // Any IOException from opening or configuring the connection is rethrown as a
        // MediaRetrievalException carrying the URL. No request has been sent when this method
        // returns.
        try {
            HttpURLConnection connection;

            // A proxy is used only when the request carries ProxyDetails. Otherwise the platform's
            // default proxy selection applies.
            if (dataRequest.hasProxyDetails()) {
                connection =
                        (HttpURLConnection) dataRequest._url.openConnection(createProxy(dataRequest._proxyDetails));
            } else {
                connection = (HttpURLConnection) dataRequest._url.openConnection();
            }

            // This is where we pass the opened URLConnection to the HTTPConnectionHelper object
            // (if one was supplied), so it can be configured with any special settings before we make the call
            if (_httpConnectionHelper != null) {
                _httpConnectionHelper.setupClient(connection, dataRequest._url);
            }

            // The fields hold seconds and the connection takes milliseconds, so the default of 15
            // becomes 15000 ms. A field value of 0 gives an infinite timeout.
            connection.setConnectTimeout(_connectionTimeout * 1000);
            connection.setReadTimeout(_dataTimeout * 1000);

            switch (httpMethod) {
                case HEAD:
                    connection.setDoOutput(false);
                    connection.setRequestMethod("HEAD");
                    break;

                case GET:
                    connection.setDoOutput(false);
                    connection.setRequestMethod("GET");
                    break;

                case POST:
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    break;

                // Reached only if HttpMethod gains a value that is not handled above. Adding a
                // method needs a case here.
                default:
                    throw new DRMAgentException("Unhandled HTTP request type: " + httpMethod, DRMError.NOT_SUPPORTED);
            }

            // Custom headers go in before the Range header. Both use addRequestProperty, so a
            // caller-supplied "Range" header is sent alongside the computed one rather than
            // replaced by it.
            setHeaders(connection, dataRequest);
            setRangeHeader(connection, dataRequest);

            // Set Connection property HttpURLConnection will not handle redirects
            connection.setInstanceFollowRedirects(false);

            // Set user agent header value
            connection.setRequestProperty("User-Agent", _userAgent);

            // Add Akamai specific headers to the request property.
            DRMUtilities.addAkamaiInfoHeaders(connection);

            return connection;
        } catch (IOException e) {
            throw new MediaRetrievalException(dataRequest._url, 0, "Error while opening connection: " + e.getMessage(), DRMError.IO_HTTP_ERROR);
        }
    }

    /**
     * Creates an HTTP Proxy with the specified host name and port.
     *
     * @param proxyDetails object containing the host name and port for the proxy details.
     *
     * @return the Proxy instance.
     */
    private Proxy createProxy(ProxyDetails proxyDetails) {
        // InetSocketAddress rejects a null host or a port outside 0-65535 with
        // IllegalArgumentException. That exception is not an IOException, so it passes the catch
        // in retrieveConnection unchanged.
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyDetails._proxyHost, proxyDetails._proxyPort));
    }


    /**
     * Only the first value of each header list is sent. A null or empty list sends the header with
     * an empty value. Values are added, not set, so headers the helper already added under the
     * same name are kept.
     */
    private void setHeaders(URLConnection connection, DataRequest dataRequest) {
        if (dataRequest._headers != null) {
            for (Map.Entry<String, List<String>> header : dataRequest._headers.entrySet()) {
                String valueStr = "";
                List<String> strings = header.getValue();

                if ((strings != null) && !strings.isEmpty()) {
                    valueStr = strings.get(0);
                }

                connection.addRequestProperty(header.getKey(), valueStr);
            }
        }
    }

    private void setRangeHeader(URLConnection connection, DataRequest dataRequest) {
        if (dataRequest.hasByteRange()) {
            // The end is inclusive. For example, _index 100 and _numBytes 50 give "bytes=100-149".
            connection.addRequestProperty("Range", "bytes=" + dataRequest._index + "-" + (dataRequest._index + (dataRequest._numBytes) - 1));
        }
    }


    /**
     * Object containing the required details necessary to make the data request
     */
    public static class DataRequest {

        /** URL referring to the resource to be retrieved */
        public URL _url;

        /** Number of bytes */
        public long _numBytes;

        /** Index into the resource to begin with */
        public long _index;

        /** HTTP headers to use on the request */
        public Map<String, List<String>> _headers;

        /** Optional proxy details if a proxy should be used to retrieve the resource */
        public ProxyDetails _proxyDetails;


        /**
         * Create a new data request for the specified URL.
         *
         * @param url the variable for this._url
         */
        public DataRequest(final URL url) {
            _url = url;
        }


        /**
         * Indicates whether or not this request has a valid byte range associated with it.
         *
         * @return <code>true</code> only when a valid byte range ({@link #_numBytes} greater than 0, and
         * {@link #_index} field specified.
         */
        public boolean hasByteRange() {
            // Both fields default to 0, so a new request has no byte range and asks for the whole
            // resource. _index 0 alone is valid once _numBytes is positive.
            return (_numBytes > 0) && (_index >= 0);
        }

        /**
         * Indicates whether this request has specified that a proxy should be used to retrieve the media this request
         * is indicating.
         *
         * @return <code>true</code> only when proxy details are supplied.
         */
        public boolean hasProxyDetails() {
            return (_proxyDetails != null);
        }

    }


    /**
     * Object containing the required HTTP proxy details for the request to GET the resource.
     */
    public static class ProxyDetails {

        public String _proxyHost;
        public int _proxyPort;


        public ProxyDetails(String proxyHost, int proxyPort) {
            _proxyHost = proxyHost;
            _proxyPort = proxyPort;
        }

        @Override
        public String toString() {
            return "ProxyDetails{" +
                   "_proxyHost='" + _proxyHost + '\'' +
                   ", _proxyPort=" + _proxyPort +
                   '}';
        }
    }
}
