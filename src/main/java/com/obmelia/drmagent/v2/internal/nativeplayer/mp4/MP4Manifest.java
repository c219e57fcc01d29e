package com.obmelia.drmagent.v2.internal.nativeplayer.mp4;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMHeaderInfo;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.cache.CacheManager;
import com.obmelia.drmagent.v2.internal.download.DownloadHelper;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implementation of the MP4 manifest.
 * 
 */
public class MP4Manifest {
	
	/**
	 * Fake PlayReady header ready to be associated with a media content.
	 */
	public static final String FAKE_HEADER_TEMPLATE =
			"<WRMHEADER xmlns=\"http://schemas.microsoft.com/DRM/2007/03/PlayReadyHeader\" version=\"4.0.0.0\">" +
					"<DATA>" +
					"<PROTECTINFO>" +
					"<KEYLEN>16</KEYLEN>" +
					"<ALGID>AESCTR</ALGID>" +
					"</PROTECTINFO>" +
					"<KID>%s</KID>" +
					"<LA_URL>%s</LA_URL>" +
					"</DATA>" +
					"</WRMHEADER>";
	
	private static final String TAG = "MP4Manifest";
	
	private String _fileName;
	private URI _uri;
	private DRMContentFormat _drmContentFormat;
	private final boolean _useInMemoryCacheOnly;
	private SmoothStreamingManifest _clientManifest;
	private URL _licenseAcquisitionBaseURL;
	private URI _redirectedTo;
	private long _mp4SplitContextPtr;
	private AtomicInteger _reservationCounter = new AtomicInteger();
	private AtomicBoolean _mp4SplitContextStillUsable = new AtomicBoolean(true);
	
	String _actualURLStr;
	private String _uriStr;
	
	public MP4Manifest(final URI uri, final DRMContentFormat drmProtectionType, final boolean useInMemoryCacheOnly) {
		// Resolving happens before the format check, so with forced resolving a HEAD request is
		// sent even when the format is then rejected.
		this._uri = resolveURI(uri);
		this._drmContentFormat = drmProtectionType;
		this._useInMemoryCacheOnly = useInMemoryCacheOnly;
		
		// Check format protection type
		if (!isCFF() && !isPIFF()) {
			throw new DRMAgentException("Invalid DRM content format: " + drmProtectionType, DRMError.INVALID_PARAMETER);
		}
		
		// Extract filename
		try {
			// toURL throws for a relative URI, and the catch below turns that into a
			// DRMAgentException.
			String file = this._uri.toURL().getPath();
			
			DRMUtilities.v(TAG, "Extracted file part: %s", file);
			
			final int pos = file.lastIndexOf('/');
			if (pos >= 0) {
				file = file.substring(pos + 1);
			}
			
			// Drops the last extension only, so "/media/movie.part.ismv" gives "movie.part". A
			// name without a dot makes lastIndexOf return -1, and substring then throws, which is
			// reported below as an unexpected content error.
			this._fileName = file.substring(0, file.lastIndexOf('.'));
			
			DRMUtilities.v(TAG, "Extracted filename: %s", this._fileName);
		}
		catch (final Exception e) {
			DRMUtilities.e(TAG, "Unable to extract filename: " + e.getMessage(), e);
			throw new DRMAgentException("Unable to extract filename from URI: " + e.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR, e);
		}
	}
	
	/**
	 * Returns the actual URL (taking into account potential redirections)
	 * 
	 * @return the actual URL
	 */
	public URI getActualURL() {
		return this._redirectedTo != null ? this._redirectedTo : this._uri;
	}
	
	/**
	 * Returns the actual URL string (taking into account potential redirections)
	 * 
	 * @return the actual URL string
	 */
	public String getActualURLStr() {
		// Computed lazily and then kept until setRedirectedTo replaces it.
		if (this._actualURLStr == null) {
			this._actualURLStr = this._redirectedTo == null ? getURIString() : this._redirectedTo.toString();
		}
		
		return this._actualURLStr;
	}
	
	public void setRedirectedTo(final URI redirectedTo) {
		this._redirectedTo = redirectedTo;
		// The cached actual URL string is replaced here so getActualURLStr follows the redirect.
		// redirectedTo must be non-null or this throws.
		this._actualURLStr = this._redirectedTo.toString();
	}
	
	private URI resolveURI(final URI uri) {
		URI resolved = uri;
		
		if (MP4NativeBridge.sForceURIResolving && DRMUtilities.isHTTPScheme(uri)) {
			try {
				final HttpDataRetriever.ContentRetrievalRequest contentRetrievalRequest = new HttpDataRetriever.ContentRetrievalRequest(HttpDataRetriever.HttpMethod.HEAD, uri.toURL(), 0);
				final HttpDataRetriever.ContentRetrievalResponse contentRetrievalResponse = new HttpDataRetriever.ContentRetrievalResponse();
				
				HttpDataRetriever.retrieveContentForURL(contentRetrievalRequest, contentRetrievalResponse);
				
				if (contentRetrievalResponse.wasRedirected()) {
					// The last entry of the redirect chain is taken as the final target and
					// replaces the given URI for the manifest's whole life.
					resolved = contentRetrievalResponse.redirectedVia.get(contentRetrievalResponse.redirectedVia.size() - 1).toURI();
				}
			}
			catch (final DRMAgentException e) {
				// Rethrown unchanged so its own error code is kept instead of being rewrapped as
				// an HTTP error.
				throw e;
			}
			catch (final Exception e) {
				DRMUtilities.e(TAG, "Error while resolving URI: " + e.getMessage(), e);
				throw new DRMAgentException("Error while resolving URI: " + e.getMessage(), DRMError.IO_HTTP_ERROR, e);
			}
		}
		
		return resolved;
	}
	
	public boolean useInMemoryCacheOnly() {
		return this._useInMemoryCacheOnly;
	}
	
	public String getFileName() {
		return this._fileName;
	}
	
	public boolean isCFF() {
		return this._drmContentFormat.equals(DRMContentFormat.CFF);
	}
	
	public boolean isPIFF() {
		return this._drmContentFormat.equals(DRMContentFormat.PIFF);
	}
	
	public long getMP4SplitContextPtr() {
		return this._mp4SplitContextPtr;
	}
	
	public void setMP4SplitContextPtr(final long mp4SplitContextPtr) {
		this._mp4SplitContextPtr = mp4SplitContextPtr;
	}
	
	public void parse(final byte[] clientManifestData) throws Exception {
		this._clientManifest = SmoothStreamingManifest.retrieveManifest(this._uri.toURL(), clientManifestData);
	}
	
	public List<SmoothStreamingManifest.QualityLevel> getVideoQualityLevels() {
		return this._clientManifest.getVideoQualityLevels();
	}
	
	public List<DRMContent.AudioTrack> getAudioTracks() {
		return this._clientManifest.getAudioTracks();
	}
	
	public List<DRMContent.SubtitleTrack> getSubtitles() {
		return this._clientManifest.getSubtitles();
	}
	
	/**
	 * Indicates whether the content is protected or not.
	 * Note: also handles headerless content.
	 *
	 * @return <code>true</code> if the content is protected (or headerless)
	 */
	public boolean isProtected() {
		return this._clientManifest.isProtected() || isHeaderless();
	}
	
	/**
	 * Indicates whether the content is headerless or not.
	 * Note: protected content available from the client manifest is not flagged as headerless.
	 *
	 * @return <code>true</code> if the content is headerless
	 */
	public boolean isHeaderless() {
		// Headerless means the client manifest carries no protection, but the media still yields a
		// license URL. Requires parse to have run first, since _clientManifest is only set there.
		return !this._clientManifest.isProtected() && hasKeyIdentifiers();
	}
	
	/**
	 * Indicates whether current content has any key identifiers available.
	 *
	 * @return <code>true</code> if key identifiers are available
	 */
	private boolean hasKeyIdentifiers() {
		return getLicenseAcquisitionLocationBaseURL() != null;
	}
	
	/**
	 * Returns the available key identifiers for tracks in the current MP4 content.
	 *
	 * @return Available key identifiers for tracks
	 */
	public List<MP4NativeBridge.MP4TrackInfo> getKeyIdentifiers() {
		DRMUtilities.d(TAG, "Retrieving list of available key identifiers");
		
		final List<MP4NativeBridge.MP4TrackInfo> keyIDList = MP4NativeBridge.retrieveAvailableKeyIdentifiers(this);
		
		DRMUtilities.d(TAG, "List of available key identifiers retrieved: %s", keyIDList);
		
		return keyIDList;
	}
	
	/**
	 * Retrieves the license acquisition URL from the current MP4 media segment.
	 *
	 * @return license acquisition URL
	 */
	public URL getLicenseAcquisitionLocationBaseURL() {
		if (this._licenseAcquisitionBaseURL == null) {
			// Only a non-null result is cached, so content without a license URL queries the
			// native bridge again on every call, including every isHeaderless and isProtected
			// check.
			this._licenseAcquisitionBaseURL = MP4NativeBridge.retrieveLicenseAcquisitionLocationBaseURL(this);
		}
		return this._licenseAcquisitionBaseURL;
	}
	
	public byte[] getProtectionHeaderForKeyIdentifier(final String keyIdentifier) {
		try {
			// Retrieve license acquisition URL
			final URL licenseAcquisitionBaseURL = getLicenseAcquisitionLocationBaseURL();
			
			if (licenseAcquisitionBaseURL == null) {
				DRMUtilities.e(TAG, "No license acquisition URL found");
				throw new DRMAgentException("No license acquisition URL found: ", DRMError.UNEXPECTED_CONTENT_ERROR);
			}
			
			// The key identifier and URL are inserted into the template verbatim, and the whole
			// header is encoded as UTF-16LE.
			return String.format(FAKE_HEADER_TEMPLATE, keyIdentifier, licenseAcquisitionBaseURL.toString()).getBytes("UTF-16LE");
		}
		catch (final DRMAgentException e) {
			throw e;
		}
		catch (final Exception e) {
			DRMUtilities.e(TAG, "Error while fabricating header: " + e.getMessage(), e);
			throw new DRMAgentException("Error while fabricating header: " + e.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR);
		}
	}
	
	/**
	 * Retrieves the list of DRM header infos available for the current MP4 media segment.
	 *
	 * @return
	 *         the list of DRM header infos available for the current MP4 media segment
	 */
	public List<DRMHeaderInfo> getDRMHeaderInfos() {
		final List<DRMHeaderInfo> drmHeaderInfos = new ArrayList<DRMHeaderInfo>();
		
		// Retrieve list of key identifiers
		final List<MP4NativeBridge.MP4TrackInfo> mp4TrackInfoList = getKeyIdentifiers();
		
		// Check whether current content is headerless or not
		if (!isHeaderless()) {
			DRMUtilities.d(TAG, "Initializing headered content");
			// Fill list w/ information from client manifest
			for (final MP4NativeBridge.MP4TrackInfo mp4TrackInfo : mp4TrackInfoList) {
				setupDRMHeaderInfo(drmHeaderInfos, mp4TrackInfo,  this._clientManifest.getProtectionHeader());
			}
		}
		else {
			// Process each key identifier
			DRMUtilities.d(TAG, "Initializing headerless content - number of key identifies: %d", mp4TrackInfoList.size());
			for (final MP4NativeBridge.MP4TrackInfo mp4TrackInfo : mp4TrackInfoList) {
				// Fabricate header for each key identifier.
				final byte[] protectionHeader = getProtectionHeaderForKeyIdentifier(mp4TrackInfo.keyID);
				setupDRMHeaderInfo(drmHeaderInfos, mp4TrackInfo, protectionHeader);
			}
		}
		
		return drmHeaderInfos;
	}
	
	private void setupDRMHeaderInfo(final List<DRMHeaderInfo> drmHeaderInfos, final MP4NativeBridge.MP4TrackInfo mp4TrackInfo, final byte[] protectionHeader) {
		if (DRMUtilities.isLoggableV()) {
			DRMUtilities.v(TAG, "Setting up DRM header info - key identifier: %s (track id %d) - header: %s",
					mp4TrackInfo.keyID, mp4TrackInfo.trackID, DRMUtilities.hex(protectionHeader));
		}
		
		drmHeaderInfos.add(new DRMHeaderInfo(mp4TrackInfo.keyID, mp4TrackInfo.trackID, mp4TrackInfo.ivSize, protectionHeader));
	}
	
	public SmoothStreamingManifest getClientManifest() {
		return this._clientManifest;
	}
	
	public URI getURI() {
		return this._uri;
	}
	
	public String getURIString() {
		if (this._uriStr == null) {
			this._uriStr = this._uri.toString();
		}
		
		return this._uriStr;
	}
	
	public void clearCachedData() {
		if (DRMUtilities.isHTTPScheme(this._uri)) {
			try {
				// The cache entry is named from the resolved URI, not from any later redirect
				// target. A malformed URL leaves the cache untouched and raises no error.
				CacheManager.clearCachedMediaContent(DownloadHelper.getCacheNameForMediaSegment(this._uri.toURL(), null, 0), true);
			}
			catch (final MalformedURLException e) {
			}
		}
	}
	
	public boolean contextStillUsable() {
		return this._mp4SplitContextStillUsable.get();
	}
	
	public void prepareContextShutdown() {
		// One-way switch: nothing in this class sets the flag back to true.
		this._mp4SplitContextStillUsable.set(false);
	}
	
	public int reserveContext() {
		// Returns the count after the increment. Each reservation is expected to be matched by one
		// unreserveContext call.
		return this._reservationCounter.incrementAndGet();
	}
	
	public int unreserveContext() {
		// Returns the count after the decrement, so zero means no reservations are left.
		return this._reservationCounter.decrementAndGet();
	}
	
	public int getContextReservations() {
		return this._reservationCounter.get();
	}
}
