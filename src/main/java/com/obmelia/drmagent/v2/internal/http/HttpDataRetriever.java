package com.obmelia.drmagent.v2.internal.http;

import static com.obmelia.drmagent.v2.internal.DRMUtilities.d;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.e;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.isLoggableV;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.sURLConnectionHelper;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.v;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.w;
import static com.obmelia.drmagent.v2.internal.cache.CacheManager.createCachedMediaContent;
import static com.obmelia.drmagent.v2.internal.cache.CacheManager.loadCachedMediaContent;
import static com.obmelia.drmagent.v2.internal.cache.CacheManager.storeCacheItem;
import static com.obmelia.drmagent.v2.internal.utils.StreamBufferUtils.copyStream;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.HTTPConnectionHelper.RequestType;
import com.obmelia.drmagent.v2.exceptions.MediaAuthenticationRequiredRetrievalException;
import com.obmelia.drmagent.v2.exceptions.MediaNotFoundRetrievalException;
import com.obmelia.drmagent.v2.exceptions.MediaRetrievalException;
import com.obmelia.drmagent.v2.exceptions.MediaServerSideRetrievalException;
import com.obmelia.drmagent.v2.exceptions.MediaUnexpectedContentTypeRetrievalException;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.DRMUtilities.ExactSizeByteArrayOutputStream;
import com.obmelia.drmagent.v2.internal.cache.CacheManager;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaContent;
import com.obmelia.drmagent.v2.internal.http.URLConnectionHelper.DataRequest;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Utility class for retrieving data residing at a HTTP URL
 */
public class HttpDataRetriever
{
   public static final String TAG = "HttpDataRetriever";
   
   /**
    * Retrieves content for given content retrieval request, populating the response elements.
    * 
    * @param contentRetrievalRequest the request
    * @param contentRetrievalResponse the response and state
    * @throws IOException
    */
   public static void retrieveContentForURL(
         final ContentRetrievalRequest contentRetrievalRequest, final ContentRetrievalResponse contentRetrievalResponse)
               throws IOException
   {
      // Checked before any URL rewrite or connection is made.
      if (DRMUtilities.OFFLINE_MODE)
      {
         w(TAG, "In offline mode, will not download required data");
         throw new DRMAgentException("In offline mode, can not download data",
               DRMError.IO_HTTP_OFFLINE_MODE_ERROR);
      }
      
      v(TAG, "Retrieving content for: " + contentRetrievalRequest.cacheName);
      v(TAG, "URL: " + contentRetrievalRequest.url);
      v(TAG, "Number of bytes: " + contentRetrievalRequest.numBytes);
      
      URL actualURL = contentRetrievalRequest.url;

      // If present, let HTTPConnectionHelper rewrite the URL
      if (DRMUtilities.mHTTPConnectionHelper != null)
      {
         actualURL = DRMUtilities.mHTTPConnectionHelper.rewriteURL(contentRetrievalRequest.requestType,
               contentRetrievalRequest.url);
      }
      
      // Use a new DataRequest so it might use a (rewritten) URL
      DataRequest dataRequest = new URLConnectionHelper.DataRequest(actualURL);
      // The range is sent only when hasByteRange holds, so numBytes 0 requests the whole entity.
      if (contentRetrievalRequest.hasByteRange())
      {
         dataRequest._index = contentRetrievalRequest.index;
         dataRequest._numBytes = contentRetrievalRequest.numBytes;
      }
      
      final Map<String, List<String>> headers = new HashMap<String, List<String>>();
      dataRequest._headers = headers;
      
      // If present, let HTTPConnectionHelper add additional headers
      if (DRMUtilities.mHTTPConnectionHelper != null)
      {
         // Helper headers go in first so request headers below replace any entry with the same
         // name.
         DRMUtilities.mHTTPConnectionHelper.addHeaders(contentRetrievalRequest.requestType, actualURL, headers);
      }
      
      if (contentRetrievalRequest.headers != null)
      {
         headers.putAll(contentRetrievalRequest.headers);
      }
      
      if (DRMUtilities.sProxyDetails != null)
      {
         v(TAG, "Proxy enabled, will add to outbound request: " + DRMUtilities.sProxyDetails);
         dataRequest._proxyDetails = DRMUtilities.sProxyDetails;
      }
      
      HttpURLConnection httpURLConnection = sURLConnectionHelper.retrieveConnection(
            contentRetrievalRequest.method, dataRequest);
      
      if (contentRetrievalRequest.returnInputStream)
      {
         contentRetrievalResponse.inputStream = null;
      }

      // Give rewritten URL so it can set up the client
      if (DRMUtilities.mHTTPConnectionHelper != null)
      {
         DRMUtilities.mHTTPConnectionHelper.setupClient(httpURLConnection, actualURL);
      }

      InputStream inputStream = null;
      
      try
      {
         long startConnectionOpeningTime = System.currentTimeMillis();
         httpURLConnection.connect();
         long stopConnectionOpeningTime = System.currentTimeMillis();
         
         d(TAG, "Connection opened in " + (stopConnectionOpeningTime - startConnectionOpeningTime) + " millisecond(s)");

         // Writes any available POST data into the request contents
         switch(contentRetrievalRequest.method)
         {
            case POST:
               if(contentRetrievalRequest.postData != null)
               {
                  OutputStream outputStream = httpURLConnection.getOutputStream();
                  
                  outputStream.write(contentRetrievalRequest.postData);
                  outputStream.flush();
                  outputStream.close();
               }
            break;

            case GET:
            case HEAD:
            break;
         }
         
         // Read response code
         int statusCode = httpURLConnection.getResponseCode();
         
         d(TAG, "Received HTTP " + statusCode + " from server");
         
         if (DRMUtilities.mHTTPConnectionHelper != null)
         {
            // Called for every status, including redirects and errors, before any of them is
            // handled.
            DRMUtilities.mHTTPConnectionHelper.processHeaders(contentRetrievalRequest.requestType,
                  actualURL, httpURLConnection.getHeaderFields());
         }
         
         switch(statusCode)
         {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_PARTIAL: // HTTP 206 (PARTIAL CONTENT)
               inputStream = httpURLConnection.getInputStream();
               
               handleTwoHundredOK(contentRetrievalRequest, contentRetrievalResponse, httpURLConnection, inputStream);
            break;
            

            case HttpURLConnection.HTTP_MOVED_PERM:
            case HttpURLConnection.HTTP_MOVED_TEMP:
            case HttpURLConnection.HTTP_SEE_OTHER:
            case 307:
               // This updates the caller's request in place, so afterwards its url and cacheName
               // describe the final target, not the original.
               handleThreeHundredRedirects(contentRetrievalRequest, contentRetrievalResponse, httpURLConnection);
               
               // If the redirect handling did not throw an exception, the request
               // has been re-issued to the new location, so disconnect this one
               httpURLConnection.disconnect();
            break;
            

            case HttpURLConnection.HTTP_UNAUTHORIZED:
               throw new MediaAuthenticationRequiredRetrievalException(contentRetrievalRequest.url);
               
            case HttpURLConnection.HTTP_NOT_FOUND:
               throw new MediaNotFoundRetrievalException(contentRetrievalRequest.url);
               
            case 500:
            case 501:
            case 502:
            case 503:
            case 504:
            case 505:
               // The server's error body is attached to the exception along with the status code.
               InputStream errorInputStream = httpURLConnection.getErrorStream();
               byte[] payload = errorInputStream != null ? readErrorPayload(errorInputStream) : new byte[0];
               
               throw new MediaServerSideRetrievalException(contentRetrievalRequest.url, statusCode, payload);
               
            default:
               // Create a custom exception which holds the HTTP response code
               throw new MediaRetrievalException(contentRetrievalRequest.url, statusCode, 
                     "Unhandled response code: " + statusCode, DRMError.IO_HTTP_ERROR);
         }
      }
      catch (IOException e)
      {
         e(TAG, "HTTP IO error occurred: " + e.getMessage(), e);

         // Status 0 means no HTTP status was obtained.
         throw new MediaRetrievalException(contentRetrievalRequest.url, 0, "HTTP error occurred: " + e.getMessage(), DRMError.IO_HTTP_ERROR);
      }
      catch (DRMAgentException e)
      {
         // Already typed agent errors pass through without being wrapped again as IO_ERROR.
         throw e;
      }
      catch (Exception e)
      {
         e(TAG, "Error occurred while making request: " + e.getMessage(), e);

         throw new DRMAgentException("Error occurred while making request: " + e.getMessage(), DRMError.IO_ERROR, e);
      }
      finally
      {
         if (!contentRetrievalRequest.returnInputStream || contentRetrievalResponse.inputStream == null)
         {
            DRMUtilities.cleanupRequest(httpURLConnection, inputStream );
         }
      }
   }
   
   /** 
    * Reads all bytes from given input stream, closing it in the process.
    * This function is not to be used on large error streams, keep them small!
    * 
    * @param errorStream
    * @return
    */
   private static byte[] readErrorPayload(InputStream errorStream)
   {
      try
      {
         // The whole error body is held in memory; the stream is closed even if copying fails.
         ByteArrayOutputStream boas = new ByteArrayOutputStream();

         try
         {
            copyStream(errorStream, boas, 8192);
            boas.flush();
            boas.close();
            return boas.toByteArray();
         }
         finally
         {
            errorStream.close();
         }
      }
      catch (Exception e)
      {
         // Any failure while reading the error body surfaces as IO_HTTP_ERROR.
         throw new DRMAgentException("Error while copying error stream: " + e.getMessage(), DRMError.IO_HTTP_ERROR);
      }
   }
   
   /**
    * Handles HTTP status codes 30x
    * 
    * Will perform cache consistency if requested, inserting a new REDIRECT cache item
    * along with a OK cache item, and will finally issue the actual request to the redirected URL.
    * 
    * @param contentRetrievalRequest the request
    * @param contentRetrievalResponse the response
    * @param httpURLConnection the http url connection (connected)
    * @throws Exception
    */
   private static void handleThreeHundredRedirects(final ContentRetrievalRequest contentRetrievalRequest,
         final ContentRetrievalResponse contentRetrievalResponse,
         HttpURLConnection httpURLConnection)
         throws Exception
   {
      String location = httpURLConnection.getHeaderField("Location");

      if(location == null)
      {
         throw new DRMAgentException("No location header found on 30x redirect", DRMError.IO_HTTP_ERROR);
      }
      
      d(TAG, "Handling 30x for URL: " + location);
      
      // The Location must be absolute; a relative value makes new URL throw MalformedURLException,
      // which is reported as an HTTP IO error.
      URL url = new URL(location);
      
      // re-jig the content retrieval request
      contentRetrievalRequest.url = url;
      
      for (URL visitedURL : contentRetrievalResponse.redirectedVia)
      {
         if (visitedURL.toExternalForm().equals(url.toExternalForm()))
         {
            throw new DRMAgentException("Redirect loop detected at: " + location, DRMError.IO_HTTP_ERROR);
         }
      }
      
      // add to the redirection tree
      contentRetrievalResponse.redirectedVia.add(url);
      
      // write redirect cache item in persistent cache
      if (contentRetrievalRequest.cacheData)
      {
         // The redirect item is stored under the original cache name with an empty body, so a
         // later lookup of that name finds the 30x and follows the Location from cache instead of
         // the network.
         CachedMediaContent cacheItem = CacheManager.createCachedMediaContent(contentRetrievalRequest.cacheName,
               // use provided request method comment
               contentRetrievalRequest.method.name(),
               // use real response code
               httpURLConnection.getResponseCode(),
               // zero content length and the location
               "Content-Length: 0\r\nLocation: " + location,
               // empty content
               0,
               (byte[]) null);

         // Create cache item which indicates this cache name is a redirection
         CacheManager.storeCacheItem(cacheItem);

         // Create a cache name for the given URI and use REDIRECT as version name
         contentRetrievalRequest.cacheName = CacheManager.makeCacheName(location, "REDIRECT", null);
      }

      // Invoke this same method (using the updated content retrieval request)
      // using the new URL provided in the 30x response. Will handle
      // any other 30x response in case of cascade.
      retrieveContentForURL(contentRetrievalRequest, contentRetrievalResponse);
   }
   

   /**
    * Handles HTTP status code 200 OK by reading / decoding data from the given input stream
    * and optionally caching retrieved data in the persistent cache.
    * 
    * @param contentRetrievalRequest the HTTP request
    * @param contentRetrievalResponse the DRM agent response
    * @param httpURLConnection the HTTP URL connection
    * @param inputStream the input stream to read data from
    * @throws Exception
    */
   private static void handleTwoHundredOK(final ContentRetrievalRequest contentRetrievalRequest,
         final ContentRetrievalResponse contentRetrievalResponse,
         HttpURLConnection httpURLConnection,
         InputStream inputStream)
         throws Exception
   {
      String contentType = httpURLConnection.getContentType();
      String contentLengthHeader = httpURLConnection.getHeaderField("Content-Length");
      // Long.MAX_VALUE marks an unknown length, such as a chunked body; readResponse and the
      // logging below test for exactly this value.
      long contentLength = Long.MAX_VALUE;
      
      if (contentLengthHeader != null)
      {
         contentLength = Long.parseLong(contentLengthHeader);
         
         // A negative length is rejected before it can reach the buffer sizing.
         if (contentLength < 0)
         {
            throw new DRMAgentException("Invalid Content-Length received: " + contentLengthHeader,
                  DRMError.IO_HTTP_ERROR);
         }
      }
      else
      {
         String transferEncoding = httpURLConnection.getHeaderField("Transfer-Encoding");

         if(transferEncoding != null && !transferEncoding.equals("chunked"))
         {
            //TODO - handle this special case?
         }
      }
      
      // Transform application/vnd.ismclip+xml; charset=binary into application/vnd.ismclip+xml
      if (contentType != null)
      {
         contentType = (contentType.split(";")[0]).trim().toLowerCase();
      }
      
      // Get Content-Range, returns null if missing
      String contentRange = httpURLConnection.getHeaderField("Content-Range");
      
      if (isLoggableV())
      {
         v(TAG, "Handling %d OK for URL: %s",
               httpURLConnection.getResponseCode(),
               contentRetrievalRequest.url
               );
         
         v(TAG, "  Content Type:   %s",
               contentType
               );

         v(TAG, "  Content Length: %s",
               contentLength == Long.MAX_VALUE
               // chunked
               ? "Chunked"
               // known length
               : ("" + contentLength)
               );

         if (contentRetrievalRequest.hasByteRange() && contentRange != null)
         {
            v(TAG, "  Content Range:  %s",
                  contentRange
                  );
         }
      }

      if (contentRetrievalRequest.hasByteRange() && contentRange == null)
      {
         w(TAG, "   Content Range:  Not supported by remote server!");
         
         if (sURLConnectionHelper._acceptUnsupportedByteRangeServers)
         {
            // The server sent the whole entity, so the request is widened to all of it and the
            // later checks expect Content-Length bytes from offset 0.
            contentRetrievalRequest.index = 0;
            contentRetrievalRequest.numBytes = contentLength;
         }
         else
         {
            throw new DRMAgentException("Remote server does not support byte-range requests",
                  DRMError.IO_HTTP_ERROR);
         }
      }
      
      DRMUtilities.printAkamaiInfo(httpURLConnection);

      // update response
      contentRetrievalResponse.contentType = contentType;
      // With an unknown length the int cast of Long.MAX_VALUE yields -1; readResponse replaces
      // both fields with the real byte count when the body is read.
      contentRetrievalResponse.contentLength = (int) contentLength;
      contentRetrievalResponse.fullContentLength = (int) contentLength;
      
      // no further reading is required if request is a HEAD
      if(contentRetrievalRequest.method != HttpMethod.HEAD)
      {
         // An empty list accepts any type; otherwise a missing type fails too. Entries must be
         // lowercase without parameters to match the normalized type. The body is read first so
         // the exception carries it.
         if (!contentRetrievalRequest.validContentTypes.isEmpty()
               && (contentType == null || !contentRetrievalRequest.validContentTypes.contains(contentType)))
         {
            // Ensure to read all and track for information
            readResponse(contentRetrievalRequest, contentRetrievalResponse, contentLength, inputStream);

            // response in contentRetrievalResponse.data is NOT a media and is answer where unexpected content type
            // occurred
            throw new MediaUnexpectedContentTypeRetrievalException(contentRetrievalRequest.url, contentType,
                  contentRetrievalResponse.data);
         }

         if (contentRetrievalRequest.returnInputStream)
         {
            // The caller now owns the connection; closing this stream closes the body and then
            // releases the connection, even if the close itself fails.
            contentRetrievalResponse.inputStream = new BufferedInputStream(inputStream)
            {
               public void close() throws IOException
               {
                  try
                  {
                     super.close();
                  }
                  finally
                  {
                     DRMUtilities.cleanupRequest(httpURLConnection, null);
                  }
               }
            };
         }
         else
         {
            readResponse(contentRetrievalRequest, contentRetrievalResponse, contentLength, inputStream);
         }

         // Runs after readResponse because that method overwrites fullContentLength; "bytes
         // 0-99/1000" gives 1000.
         if(contentRetrievalRequest.hasByteRange() && contentRange != null && !contentRange.trim().endsWith("/*"))
         {
            // set after reading fully from stream
            contentRetrievalResponse.fullContentLength = Long.parseLong(contentRange.substring(contentRange.lastIndexOf('/')+1));
         }
      }
   }

   /**
    * Reads response from provided input stream, will potentially add to cache as well.
    * 
    * @param contentRetrievalRequest
    * @param contentRetrievalResponse
    * @param contentLength
    * @param inputStream
    * @throws IOException
    * @throws InterruptedException
    */
   private static void readResponse(
         final ContentRetrievalRequest contentRetrievalRequest,
         final ContentRetrievalResponse contentRetrievalResponse,
         final long contentLength, InputStream inputStream)
               throws IOException, InterruptedException
   {
      // numBytes 0 means no range, so the whole body is read.
      d(TAG, "Retrieving data from stream: " +
            // may be 0 in range
            (contentRetrievalRequest.numBytes == 0 ? "all" : "" + contentRetrievalRequest.numBytes) +
            " byte(s) requested " +
            (contentRetrievalRequest.cacheData ? "(caching)" : "(no caching)"));
      
      ByteArrayOutputStream byteArrayOutputStream;
      
      if(contentLength == Long.MAX_VALUE)
      {
         // unknown size buffer, in case chunked transfer
         byteArrayOutputStream = new ByteArrayOutputStream();
      }
      else
      {
         // The exact-size buffer takes an int, so lengths above Integer.MAX_VALUE are rejected;
         // with numBytes 0 the buffer is Content-Length bytes, otherwise numBytes bytes.
         if (contentLength < 0 || contentLength > Integer.MAX_VALUE)
         {
            throw new IOException("Content length out of range: " + contentLength);
         }
         
         // determine content reading length, in a range case we may potentially read more... but
         // the actual response returned towards client will be adjusted to the actual construct
         // either by byte-array retained or by native layer.
         int valueToUseAsMax = 
               // if no range specified, read whole content
               (contentRetrievalRequest.numBytes == 0
               // use contentLength 
               ? (int) contentLength
               // if range specified, read number of bytes
               : (int) contentRetrievalRequest.numBytes);
         
         // exact size buffer, length is known
         byteArrayOutputStream = new ExactSizeByteArrayOutputStream(valueToUseAsMax); 
      }
      
      long numberOfBytesReadFromStream = copyStream(inputStream, byteArrayOutputStream,
            // number of bytes to read, in case of range
            (int) contentRetrievalRequest.numBytes,
            // read buffer size
            16192);

      d(TAG, "Data retrieved from stream: " + numberOfBytesReadFromStream + " byte(s)");
      
      // content length here may be MAX_VALUE, in which case the range read is not checked
      if (contentRetrievalRequest.numBytes != 0 && contentLength != Long.MAX_VALUE)
      {
         // The required count is the smaller of Content-Length and numBytes: with numBytes 100 and
         // Content-Length 60 exactly 60 bytes must arrive, with Content-Length 1000 exactly 100.
         if (contentLength < contentRetrievalRequest.numBytes ? 
                  (numberOfBytesReadFromStream != contentLength) :
                  (numberOfBytesReadFromStream != contentRetrievalRequest.numBytes))
         {
            throw new IOException("Read too few bytes: read " + numberOfBytesReadFromStream + " but expected " +
                  contentRetrievalRequest.numBytes);
         }
      }
      
      // After a known-length read the count must equal Content-Length; the cast below holds
      // because a known length always selected ExactSizeByteArrayOutputStream above.
      if (contentLength != Long.MAX_VALUE && numberOfBytesReadFromStream != contentLength)
      {
         if (numberOfBytesReadFromStream > contentLength)
         {
            // This case is handled by the byte array implementation, used by native
            ((ExactSizeByteArrayOutputStream)byteArrayOutputStream).setSizeValidation(false);
         }
         else
         {
            throw new IOException("Read too few bytes: read " + numberOfBytesReadFromStream +
               " but expected " + contentLength);
         }
      }
      
      byte[] tmpData = byteArrayOutputStream.toByteArray();

      // The actual byte count replaces the header-based lengths set by handleTwoHundredOK.
      contentRetrievalResponse.contentLength = (int) numberOfBytesReadFromStream;
      contentRetrievalResponse.fullContentLength = (int) numberOfBytesReadFromStream;
      contentRetrievalResponse.data = tmpData;
      
      if (contentRetrievalRequest.cacheData)
      {
         CachedMediaContent cachedMediaContent = createCachedMediaContent(
               contentRetrievalRequest.cacheName,
               // supply empty comment
               "",
               // supply - for now - 200 as response code
               HttpURLConnection.HTTP_OK,
               // supply null response headers
               null,
               // length of the retrieved data
               contentRetrievalResponse.data.length,
               // store new data
               contentRetrievalResponse.data);
         
         // This cache store is enough for HEAD ops as well
         storeCacheItem(cachedMediaContent);
      }
   }
   
   /**
    * Retrieves content for given content retrieval request, populating the response elements.
    * 
    * @param contentRetrievalRequest the request
    * @param mediaDataProvider the (optional) media data provider
    * @return new instance of ContentRetrievalResponse
    */
   public static ContentRetrievalResponse retrieveContentForURL(
         final ContentRetrievalRequest contentRetrievalRequest,
         final MediaDataProvider mediaDataProvider)
         throws Exception
   {
      final ContentRetrievalResponse contentRetrievalResponse = new ContentRetrievalResponse();
      URL actualURL = contentRetrievalRequest.url;
      
      // If present, let HTTPConnectionHelper rewrite the URL as a media descriptor request
      if (DRMUtilities.mHTTPConnectionHelper != null)
      {
         // This rewritten URL is used only for logging and the data provider; the network path
         // rewrites request.url itself using request.requestType.
         actualURL = DRMUtilities.mHTTPConnectionHelper.rewriteURL(RequestType.MEDIA_DESCRIPTOR,
               contentRetrievalRequest.url);
      }
      
      v(TAG, "Retrieving content for: " + contentRetrievalRequest.cacheName);
      v(TAG, "URL: " + actualURL);
      v(TAG, "Number of bytes: " + contentRetrievalRequest.numBytes);
      v(TAG, "Clear caches: " + contentRetrievalRequest.clearCaches);
      
      // get the media data
      if (mediaDataProvider != null)
      {
         v(TAG, "Media data provider registered, using that");
         
         // A provider replaces both cache and network; only data is filled, other response fields
         // keep their defaults.
         byte[] data = mediaDataProvider.provideBytes(contentRetrievalRequest.cacheName, actualURL,
               (int) contentRetrievalRequest.numBytes, contentRetrievalRequest.clearCaches);
         
         // Although not cached here, return it all the same
         contentRetrievalResponse.data = data;
      }
      else
      {
         // Is it cached?
         boolean isCached = CacheManager.isCached(contentRetrievalRequest.cacheName);

         v(TAG, "Cached data available: " + isCached);

         if (!contentRetrievalRequest.clearCaches && isCached)
         {
            v(TAG, "Content cached already for: " + actualURL);

            // load the media content
            CachedMediaContent cachedMediaContent = loadCachedMediaContent(contentRetrievalRequest.cacheName);

            // Only 301, 302, 303 and 307 are followed from cache; any other stored code returns
            // the stored body as is.
            switch (cachedMediaContent.mResponseCode)
            {
            case HttpURLConnection.HTTP_MOVED_PERM:
            case HttpURLConnection.HTTP_MOVED_TEMP:
            case HttpURLConnection.HTTP_SEE_OTHER:
            case 307:
               String[] headerTuple = DRMUtilities.extractHttpHeaders(cachedMediaContent.mResponseHeaders).get(1);
               String location = headerTuple[1];
               
               URL newURL = new URL(location);
               contentRetrievalRequest.url = newURL;
               contentRetrievalRequest.cacheName = CacheManager.makeCacheName(location, "REDIRECT", null);
               
               ContentRetrievalResponse newContentRetrievalResponse = retrieveContentForURL(
                  contentRetrievalRequest, mediaDataProvider);

               // Inserting at the front keeps the list in hop order, first redirect first.
               newContentRetrievalResponse.redirectedVia.add(0, newURL);
               
               return newContentRetrievalResponse;
               
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_PARTIAL:
               contentRetrievalResponse.data = cachedMediaContent.getResponseBody();
            break;
            
            default:
               contentRetrievalResponse.data = cachedMediaContent.getResponseBody();
            }
         }
         else
         {
            if (contentRetrievalRequest.clearCaches && isCached)
            {
               v(TAG, "Cached data found for " + actualURL + " but need to refresh, clearing it");
               
               CacheManager.clearCachedMediaContent(contentRetrievalRequest.cacheName, true);
            }
            
            // The download runs on its own thread while the caller blocks in join; join makes the
            // worker's writes to the response visible here, and the exception is moved across
            // threads through this reference.
            final AtomicReference<Exception> threadException = new AtomicReference<Exception>();
            
            // Retrieve on a separate thread and wait for it to finish
            Thread thread = new Thread(new Runnable()
            {
               @Override
               public void run()
               {
                  try
                  {
                     retrieveContentForURL(contentRetrievalRequest, contentRetrievalResponse);
                  }
                  catch (Exception exception)
                  {
                     threadException.set(exception);
                  }
               }
            });
            
            thread.start();
            
            // If the caller is interrupted, join throws and this method exits while the worker
            // thread keeps downloading.
            thread.join();
            
            if (threadException.get() != null)
            {
               throw threadException.get();
            }
         }
      }
      
      return contentRetrievalResponse;
   }

   public enum HttpMethod
   {
      GET,
      HEAD,
      POST
   }
   
   /**
    * Provides media data on request, if a media (data) provider has been registered with DRM agent.
    */
   public interface MediaDataProvider
   {
      /**
       * The returned bytes are used as the response data without being cached here.
       */
      byte[] provideBytes(String cacheName, URL url, int numBytes, boolean clearCaches);
   }
   
   /**
    * Encapsulates details about a download, typically retrieved by the http data retriever
    * utility class.
    *
    */
   public static class ContentRetrievalRequest
   {
      public HttpMethod method;
      public URL url;
      public byte[] postData;
      public long index = 0;
      /**
       * 0 means the whole entity; a positive value limits the read and enables a byte range.
       */
      public long numBytes;
      /**
       * When set, the response carries an open stream instead of data and the caller must close
       * it.
       */
      public boolean returnInputStream;
      public String cacheName;
      public boolean clearCaches;
      /**
       * Empty means any content type is accepted.
       */
      public List<String> validContentTypes = Collections.emptyList();
      
      public Map<String, List<String>> headers;
      
      // passed on to HTTPConnectionHelper
      public RequestType requestType = RequestType.UNKNOWN;

      public boolean cacheData = false;
      
      public ContentRetrievalRequest(String cacheName, HttpMethod method, URL url, int numBytes, boolean cacheData)
      {
         this(method, url, numBytes);
         
         this.cacheData = cacheData;
         this.cacheName = cacheName;
      }
      
      public ContentRetrievalRequest(HttpMethod method, URL url, int numBytes)
      {
         this.method = method;
         this.numBytes = numBytes;
         this.url = url;
      }
      
      public boolean hasByteRange()
      {
         // index defaults to 0, so a positive numBytes alone requests a range starting at the
         // first byte.
         return (this.numBytes > 0) && (this.index >= 0);
      }
   }
   
   public static class ContentRetrievalResponse
   {
      /** the actual data */
      public byte[] data;
      
      /** the (optional) redirection tree, if HTTP 3xx was encountered */
      public List<URL> redirectedVia = new ArrayList<URL>();
      
      /** the content length reported through headers */
      public int contentLength;
      
      /** the content type reported through headers */
      public String contentType;
      
      /** the actual full entity length, in case of Content-Range */
      public long fullContentLength;
      
      /** The (implied) input stream */
      public InputStream inputStream;

      /**
       * 
       * @return true if data in the response has been redirected
       *         (via HTTP 3xx)
       */
      public boolean wasRedirected()
      {
         return !redirectedVia.isEmpty();
      }
   }
}
