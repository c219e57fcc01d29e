/*
 * Connects HLS content to the native player. It answers track, quality-level and liveness queries
 * from a PlayList. When a proxy is used, it maps the root playlist at start and installs an inner
 * request handler that serves each media segment the player asks for. In download-and-play mode,
 * the handler holds a per-segment in-progress mark and serves a cached copy or falls back to
 * streaming from the network; otherwise it streams directly. Both routes end in setupStreams,
 * which decides how the segment bytes are presented for decryption. Failures while serving a
 * segment are thrown as DRMAgentException, and most are also reported through the native error
 * callback.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.hls;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMHeaderInfo;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.cache.CacheManager;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaContent;
import com.obmelia.drmagent.v2.internal.download.DownloadHelper;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever;
import com.obmelia.drmagent.v2.internal.keyextensions.EnvelopeFileHeaderBuilder;
import com.obmelia.drmagent.v2.internal.keyextensions.KeyExtensionManager;
import com.obmelia.drmagent.v2.internal.media.playlist.ParserCallback;
import com.obmelia.drmagent.v2.internal.media.playlist.PlayList;
import com.obmelia.drmagent.v2.internal.nativeplayer.AbstractNativePlayerHelper;
import com.obmelia.drmagent.v2.internal.nativeplayer.URLMapper;
import com.obmelia.drmagent.v2.internal.nativeplayer.proxy.AbstractRequestHandler;
import com.obmelia.drmagent.v2.internal.nativeplayer.proxy.CustomInputStream;
import com.obmelia.drmagent.v2.internal.nativeplayer.proxy.ProxyClass;
import com.obmelia.drmagent.v2.internal.nativeplayer.proxy.RequestHandler;
import com.obmelia.drmagent.v2.qos.QOSInfo;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class HLSNativePlayerHelper extends AbstractNativePlayerHelper {
	public static String TAG = HLSNativePlayerHelper.class.getSimpleName();
	/**
	 * Root playlist given by the caller; startInternal creates one from _url when it is null,
	 * otherwise clears its parsed state, and the track and quality-level getters read it.
	 */
	private PlayList mPlaylist;
	
	public HLSNativePlayerHelper(URL url, List<DRMHeaderInfo> headerInfos, UUID uuid, ProxyClass proxyClass, boolean useKeyExtensions, PlayList playlist) throws Exception {
		super(url, headerInfos, uuid, proxyClass, useKeyExtensions);
		mPlaylist = playlist;
	}//end constructor
	
	@Override
	protected void internalInitialize() throws Exception {
		DRMUtilities.d(TAG, "Initializing with remote URL: " + _url);
		DRMUtilities.d(TAG, "UUID: " + _uuid);
	}//end internalInitialize

	@Override
	protected List<DRMContent.AudioTrack> getAudioTracksInternal() throws Exception {
		// An empty audio track list is replaced by a one-element list holding SINGLE_AUDIO_TRACK,
		// so callers get at least one track.
		if (mPlaylist.getAudioTracks().isEmpty()) {
			return Arrays.asList(new DRMContent.AudioTrack[]{DRMContent.SINGLE_AUDIO_TRACK});
		}//end if
			
		return mPlaylist.getAudioTracks();
	}//end getAudioTracksInternal

	@Override
	protected List<DRMContent.SubtitleTrack> getSubtitleTracksInternal() throws Exception {
		return mPlaylist.getSubtitles();
	}//end getSubtitleTracksInternal

	/**
	 * Builds one level per variant of the root playlist, using that variant's bandwidth and
	 * metadata, unknown profile and level, and two zero values; each level is also stored on its
	 * variant. A root that is itself a variant yields the single-level constant, and a null
	 * playlist yields an empty list.
	 */
	@Override
	protected List<DRMContent.VideoQualityLevel> getVideoQualityLevelsInternal() throws Exception {
		List<DRMContent.VideoQualityLevel> videoQualityLevels;
			
		if (mPlaylist != null) {
			if (mPlaylist.isVariantPlayList()) {
				DRMUtilities.w(TAG, "Root playlist is a variant, not expected, will return a single video quality level constant");
				videoQualityLevels = Arrays.asList(new DRMContent.VideoQualityLevel[]{DRMContent.SINGLE_VIDEO_QUALITY_LEVEL});
			} else {
				videoQualityLevels = new ArrayList<DRMContent.VideoQualityLevel>();
				// Levels follow the order of getVariantPlayLists, so variants at 800000 and
				// 2000000 bandwidth give two levels in that order.
				for (PlayList variant : mPlaylist.getVariantPlayLists()) {
					DRMUtilities.d(TAG, "Adding video quality level for bitrate: " + variant.getBandwidth());
					DRMContent.VideoQualityLevel vql = new DRMContent.VideoQualityLevel(DRMContent.VideoProfile.UNKNOWN, DRMContent.VideoProfileLevel.UNKNOWN
									, variant.getBandwidth(), 0, 0, variant.getMetaData());
					variant.setVideoQualityLevel(vql);
					videoQualityLevels.add(vql);
				}//end for
					
				if (DRMUtilities.isLoggableD()) {
					DRMUtilities.d(TAG, "Found %d video quality levels: %s", videoQualityLevels.size(), videoQualityLevels);
				}//end if
			}//end if..else
		} else {
			DRMUtilities.w(TAG, "No playlist available, not expected");
			videoQualityLevels = Collections.emptyList();
		}//end if..else

		return videoQualityLevels;
	}//end getVideoQualityLevelsInternal
	
	//Uses the first variant to determine whether the feed is live
	@Override
	public boolean isLive() {
		// A root that is itself a variant answers from its own flag; otherwise the first variant
		// is parsed here before its flag is read, and no variants means false. Any exception,
		// parse errors included, becomes a DRMAgentException with MEDIA_DESCRIPTOR_PARSE_ERROR.
		try {
			boolean live = false;
			if (mPlaylist.isVariantPlayList()) {
				live = mPlaylist.isLive();
			} else {
				List<PlayList> variants = mPlaylist.getVariantPlayLists();
				if (!variants.isEmpty()) {
					DRMUtilities.d(TAG, "Found variant playlist, evaluating whether live or not");
					PlayList defaultVariant = variants.get(0);
					defaultVariant.parse();
					live = defaultVariant.isLive();
					DRMUtilities.d(TAG, "Variant playlist is %s", (live ? "live" : "not live"));
				} else {
					DRMUtilities.w(TAG, "No variants found in playlist, will default to false (not live)");				
				}//end if..else
			}//end if..else
			
			return live;
		} catch (Exception e) {
			DRMUtilities.e(TAG, "Error occurred while parsing variant to verify live'ness: " + e.getMessage(), e);
			throw new DRMAgentException("Error occurred while parsing variant to verify live'ness: " + e.getMessage(), DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR, e);
		}//end try..catch
	}//end isLive

	@Override
	protected void startInternal() throws Exception {
		//Map the playlist only if using the proxy  
        if (_usingProxy && _proxyClass != null) {
        	// An existing playlist is cleared first so mapRootPlaylist works from a fresh parse
        	// rather than state left by earlier parsing, such as the isLive check.
        	if (mPlaylist == null) {
				mPlaylist = new PlayList(_url, true);
			} else {
				mPlaylist.clearParsedState();
			}//end if..else
			
			mapRootPlaylist(mPlaylist);
        }//end if
	}//end startInternal

	/**
	 * Returns null, so this helper supplies no master-playlist parser callback.
	 */
	@Override
	protected ParserCallback createMasterParserCallback() {
		return null;
	}//end createMasterParserCallback

	/**
	 * The proxy is built only when useProxy is set; with it unset, proxyClass stays null and
	 * startInternal skips playlist mapping.
	 */
	public static HLSNativePlayerHelper create(DRMContentImpl drmContent, List<DRMHeaderInfo> headerInfo, URL remoteURL, UUID uuid, int bufferSize, int decryptBufferSizeMultiplier, boolean useKeyExensions, PlayList playList, boolean useProxy) throws Exception {
		ProxyClass proxyClass = null;
		if (useProxy) {
			proxyClass = new ProxyClass(drmContent.getDRMAgentInstance(), remoteURL, uuid, bufferSize, decryptBufferSizeMultiplier, drmContent.isDownloadAndPlay());
		}//end if
		
		DRMUtilities.mDRMAgentConfiguration.getDeviceProperties();
		
		HLSNativePlayerHelper np = new HLSNativePlayerHelper(remoteURL, headerInfo, uuid, proxyClass, useKeyExensions, playList);
		// The content is attached before initialize() is called, so any initialization step that
		// reads _drmContent finds it set.
		np._drmContent = drmContent;
		np.initialize();
		
		return np;
	}//end create
	
	/**
	 * Parses a variant on demand for one mapped entry, giving it a parent built from the root URL
	 * and the entry's two bandwidth figures. The result leaves through the callback and the entry,
	 * since null is returned.
	 */
	@Override
	public String getLazyVariantPlaylist(URLMapper.MappedEntry entry, ParserCallback callback) throws Exception {
		PlayList variantPlaylist = new PlayList(new URL(entry.mURL), !entry.mCacheable);
		variantPlaylist.setParentPlayList(new PlayList(_url, ""));
		variantPlaylist.setBandwidth(entry.mBandwidth);
		variantPlaylist.setActualBitrate(entry.mActualBandwidth);
		variantPlaylist.setVariantPlaylist(true);
		variantPlaylist.parse(callback);
		
		// After a redirect the entry keeps the redirected URL, so later use of this entry goes to
		// the final location.
		if (variantPlaylist.getRedirectedTo() != null) {
			String redirectedTo = variantPlaylist.getRedirectedTo().toString();
			DRMUtilities.d(TAG, "Playlist was redirected, will update the mapped entry to: " + redirectedTo);
			entry.mURL = redirectedTo;
		}//end if
		
		return null;
	}//end getLazyVariantPlaylist

	/**
	 * Returning true opts this helper into rewriting floating-point EXTINF durations.
	 */
	@Override
	public boolean rewriteExtInfFloatingPointNumbers() {
		return true;
	}//end rewriteExtInfFloatingPointNumbers
	
	@Override
	public String toString() {
		return "HLSNativePlayerHelper" + "{} " + super.toString();
	}//end toString
	
	@Override
	protected void setupRequestHandler() {
		// Dereferences _proxyClass, so it relies on a proxy having been created.
		HLSProxyRequestHandler reqHandler = new HLSProxyRequestHandler(HLSNativePlayerHelper.this);
		_proxyClass.setRequestHandler(reqHandler);
	}//end setupRequestHandler

	/**
	 * Request handler bound to the enclosing helper; each media-segment request ends either in a
	 * filled ContentResponse or in a thrown DRMAgentException.
	 */
	class HLSProxyRequestHandler extends AbstractRequestHandler {
		private String TAG = HLSProxyRequestHandler.class.getSimpleName();
		
		public HLSProxyRequestHandler(AbstractNativePlayerHelper helper) {
			super(helper);
		}//end constructor

		@Override
		protected void handleMediaSegment(URLMapper.MappedEntry mappedEntry, RequestHandler.ContentResponse response) {
			// The mode is chosen per request from the content's download-and-play flag.
			if (HLSNativePlayerHelper.this.isDownloadAndPlay()) {
				handleDownloadAndPlay(mappedEntry, response);
			} else {
				handleContentStreaming(mappedEntry, response);
			}//end if..else
		}//end handleMediaSegment

		private void handleContentStreaming(URLMapper.MappedEntry mappedEntry, RequestHandler.ContentResponse response) {
			// Offline mode fails before any URL or connection is created.
			if (DRMUtilities.OFFLINE_MODE) {
				DRMUtilities.w(TAG, "In offline mode, will not download required data");
				throw new DRMAgentException("In offline mode, can not download data", DRMError.IO_HTTP_OFFLINE_MODE_ERROR);
			}//end if
			
			try {
				// The fragment is marked not for cache and carries the entry's actual bandwidth
				// and media sequence number, so CustomInputStream receives them with the timing
				// data.
				CustomInputStream.QoSInformationHolder qosInfoHolder = new CustomInputStream.QoSInformationHolder();
				QOSInfo.MediaFragment mf = new QOSInfo.MediaFragment();
				mf.mForCache = false;
				mf.mBitrate = mappedEntry.mActualBandwidth;
				mf.mIndex = mappedEntry.mMediaSequenceNumber;
				qosInfoHolder._mediaFragment = mf;
				
				URL actualURL = new URL(mappedEntry.mURL);
				
				DRMUtilities.d(TAG, "Opening remote connection to " + actualURL);
				initiateURLConnection(mappedEntry, response, qosInfoHolder, actualURL);
			} catch (DRMAgentException e) {
				//Just rethrow
				throw e;
			} catch (IOException e) {
				// Mostly reached by a MalformedURLException from new URL, since
				// initiateURLConnection converts its own IOExceptions; no URL exists yet, so null
				// is reported. DRMAgentExceptions pass through above because they were already
				// reported.
				DRMUtilities.e(TAG, "IO error while handling request: " + e.getMessage(), e);
				DRMAgentNativeBridge.nativeErrorCallback(DRMError.IO_HTTP_ERROR, null);
				throw new DRMAgentException("IO error while processing streams: " + e.getMessage(), DRMError.IO_HTTP_ERROR, e);
			} catch (Exception e) {
				DRMUtilities.e(TAG, "Error while processing streams: " + e.getMessage(), e);
				throw new DRMAgentException("Error while processing streams: " + e.getMessage(), DRMError.IO_HTTP_ERROR, e);
			}//end try..catch
		}//end handleContentStreaming

		private void initiateURLConnection(URLMapper.MappedEntry mappedEntry,
				RequestHandler.ContentResponse response, CustomInputStream.QoSInformationHolder qosInfoHolder,
				URL actualURL) throws IOException {
		
			// Taken before the request, so the two stored timestamps span the retrieval call.
			long requestStartTime = System.currentTimeMillis();
			
			HttpDataRetriever.ContentRetrievalRequest contentRequest = new HttpDataRetriever.ContentRetrievalRequest(HttpDataRetriever.HttpMethod.GET, actualURL, 0);
			
			// A byte range asks for mByteRangeLen bytes from mByteRangeStart: start 1000 and
			// length 500 cover bytes 1000 to 1499, and the QoS holder records the same range.
			if (mappedEntry.hasByteRange()) {
				contentRequest.index = mappedEntry.mByteRangeStart;
				contentRequest.numBytes = mappedEntry.mByteRangeLen;
				
				qosInfoHolder._byteRangeLen = mappedEntry.mByteRangeLen;
				qosInfoHolder._byteRangeStart = mappedEntry.mByteRangeStart;
			}//end if
			
			// The retriever hands back the open response stream, which becomes the inner stream of
			// CustomInputStream below.
			contentRequest.returnInputStream = true;
			
			InputStream mediaSegmentInputStream = null;
			try {
				HttpDataRetriever.ContentRetrievalResponse contentResponse = new HttpDataRetriever.ContentRetrievalResponse();
				HttpDataRetriever.retrieveContentForURL(contentRequest, contentResponse);
				
				long responseReceivedTime = System.currentTimeMillis();
				int contentLength = contentResponse.contentLength;
				mediaSegmentInputStream = contentResponse.inputStream;
				String contentType = contentResponse.contentType;
				
				qosInfoHolder._requestStartTime = requestStartTime;
				qosInfoHolder._responseReceivedTime = responseReceivedTime;
				qosInfoHolder._contentType = contentType;
				qosInfoHolder._contentLength = contentLength;
				qosInfoHolder._url = actualURL;
				
				InputStream cis = new CustomInputStream(HLSNativePlayerHelper.this._drmContent, qosInfoHolder);
				((CustomInputStream)cis).setInternalInputStream(mediaSegmentInputStream);

				// Both lengths start at the server's value; setupStreams may then lower
				// mContentLength or raise mOriginalContentLength.
				response.mContentLength = contentLength;
				response.mOriginalContentLength = contentLength;
				response.mContentType = contentType;

				setupStreams(mappedEntry, response, cis);
			} catch (DRMAgentException e) {
				// Retrieval failures are reported through the native callback, the remote stream is
				// closed and the error is passed on to the caller.
				DRMUtilities.closeQuietly(mediaSegmentInputStream);
				DRMAgentNativeBridge.nativeErrorCallback(e.getDRMError(), actualURL);
				throw e;
			} catch (IOException e) {
				// IOExceptions here include ones raised in setupStreams while reading the envelope
				// header; the stream is closed and reported the same way, and it is still null if
				// retrieval itself failed.
				DRMUtilities.closeQuietly(mediaSegmentInputStream);
				DRMAgentNativeBridge.nativeErrorCallback(DRMError.IO_HTTP_ERROR, actualURL);
				throw new DRMAgentException("IO error while processing streams: " + e.getMessage(), DRMError.IO_HTTP_ERROR, e);
			}//end try..catch
		}//end initiateURLConnection

		/**
		 * Chooses how segment bytes reach the response. Key information is looked up by mTarget
		 * only for headless HLS; otherwise it stays null and the stream is inspected instead.
		 */
		private void setupStreams(URLMapper.MappedEntry mappedEntry, RequestHandler.ContentResponse response, InputStream cis) throws IOException {
			KeyExtensionManager.KeyInformation keyInformation = null;
			if (HLSNativePlayerHelper.this._drmContent.isHeadlessHLS()) {
				KeyExtensionManager keyExtensionManager = HLSNativePlayerHelper.this._drmContent.getKeyExtensionManager();
				keyInformation = keyExtensionManager.getKeyInformation(mappedEntry.mTarget);
			}//end if
			
			//If there is a keyInfo, we will have to prepend the header to the input stream
			InputStream finalIS = null;
			if (keyInformation != null) {
				response.mEncrypted = true;
				// The untouched stream is returned with the DRM header and IV as separate fields,
				// mIvLength fixed at 16 and both lengths left as the server gave them.
				if (keyInformation.useKrypton) {
					response.mInputStream = cis;
					response.mUseKrypton = keyInformation.useKrypton;
					response.mHeader = keyInformation.drmHeader;
					response.mHeaderLength = keyInformation.drmHeader.length;
					response.mIV = keyInformation.iv;
					response.mIvLength = 16;
					return;
				} else {
					byte[] drmHeader = keyInformation.drmHeader;
					int drmHeaderLength = drmHeader.length;
					response.mOriginalContentLength = response.mContentLength + drmHeaderLength;
					// The DRM header is pushed back ahead of the body so readers see header then
					// body, and a pushback capacity equal to the header length lets the whole
					// header fit. A 5000-byte body with a 64-byte header gives
					// mOriginalContentLength 5064, while mContentLength stays 5000.
					PushbackInputStream pis = new PushbackInputStream(new BufferedInputStream(cis, 50*1024), drmHeaderLength);
					pis.unread(drmHeader);
					finalIS = pis;
				}//end if..else
			} else {
				// The first 30 bytes are peeked through a pushback buffer of the same size and
				// unread afterwards, so the reader still gets the stream from its first byte.
				PushbackInputStream pis = new PushbackInputStream(new BufferedInputStream(cis, 500*1024), 30);
				byte[] envelopeHeader = new byte[30];
				int numRead = pis.read(envelopeHeader, 0, 30); 

				if (DRMUtilities.isLoggableV()) {
					DRMUtilities.v(TAG, "Envelope header: " + envelopeHeader.length);
					DRMUtilities.v(TAG, "Num bytes read: " + numRead);
				}//end if
			
				if (EnvelopeFileHeaderBuilder.isNonEnvelopeHeaderInBuffer(envelopeHeader)) {
					//0x47 is the transport stream sync byte
					if (envelopeHeader[0] == 0x47) {
						// These are the top two bits of the fourth byte, the transport scrambling
						// control bits; shifting a signed byte keeps its sign, so 0x10 gives 0 but
						// 0xC0 (-64) gives -1, and only clear bits mark it unencrypted.
						int fourthByte = envelopeHeader[3] >> 6;
						if (fourthByte == 0) {
							DRMUtilities.d(TAG, "Fourth byte indicates raw TS stream, will go with that");
							response.mEncrypted = false;
						}//end if
					} else {
						// Neither an envelope nor a TS sync byte, so the segment is passed on as
						// unencrypted.
						DRMUtilities.e(TAG, "Could not detect content...");
						response.mEncrypted = false;
					}//end if..else
				} else {
					// Bytes 4 to 7 and 8 to 11 are read as little-endian 32-bit values; header
					// size is only logged. Bytes 8 to 11 of 0x20 0x01 0x00 0x00 give offset 288,
					// so a 10000-byte segment gets plain-text length 9712.
					long headerSize = (envelopeHeader[7] & 0xff) << 24;
					headerSize += (envelopeHeader[6] & 0xff) << 16;
					headerSize += (envelopeHeader[5] & 0xFF) << 8;
					headerSize += envelopeHeader[4] & 0xFF;
							
					int offsetToEncryptedData = (envelopeHeader[11] & 0xff) << 24; 
					offsetToEncryptedData += (envelopeHeader[10] & 0xff) << 16; 
					offsetToEncryptedData += (envelopeHeader[9] & 0xff) << 8; 
					offsetToEncryptedData += envelopeHeader[8] & 0xff; 
							
					response.mContentLength = (response.mContentLength - offsetToEncryptedData); 
					response.mEncrypted = true;
							
					if (DRMUtilities.isLoggableV()) {
						DRMUtilities.v(TAG, "Header Size: %d.", headerSize);
						DRMUtilities.v(TAG, "Offset to Encrypted Data: %d.", offsetToEncryptedData);
						DRMUtilities.v(TAG, "Plain-text content length: %d.", response.mContentLength);
					}//end if
				}//end if..else
				// Only the bytes actually read are pushed back, so a short stream is not padded,
				// and the consumer sees the envelope from its first byte while mContentLength
				// already excludes the offset.
				pis.unread(envelopeHeader, 0, numRead);
				finalIS = pis;
			}//end if..else	
					
			response.mInputStream = finalIS;
		}//end setupStreams

		private void handleDownloadAndPlay(URLMapper.MappedEntry mappedEntry, RequestHandler.ContentResponse response) {
			try {
				DRMUtilities.v(TAG, "Handling download and play for: %s (%s)", mappedEntry.mTarget, mappedEntry.mURL);
				// The cache name comes from the root URL, segment URL and sequence number, and the
				// in-progress mark below is taken on that name.
				String cacheName = DownloadHelper.getCacheNameForMediaSegment(HLSNativePlayerHelper.this._url, mappedEntry.mURL, mappedEntry.mMediaSequenceNumber);

				// Wait until the fragment can be marked as in progress, checking again every 100 ms
				while (!CacheManager.markInProgress(cacheName)) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						// Interruption ends the wait with CACHE_CONTENT_RETRIEVAL_ERROR before any
						// mark is held, so the finally block is not reached.
						throw new DRMAgentException("Interrupted while waiting", DRMError.CACHE_CONTENT_RETRIEVAL_ERROR);
					}//end try..catch
				}//end while
				
				try {
					// A cached segment takes both lengths from the stored body size and goes
					// through the same setupStreams path as a streamed one, so header handling
					// matches; an uncached one falls back to plain streaming.
					if (CacheManager.isCached(cacheName)) {
						DRMUtilities.d(TAG, "Content is cached, will return cached response");
						CachedMediaContent cachedContent = CacheManager.loadCachedMediaContent(cacheName);
						
						response.mOriginalContentLength = cachedContent.getResponseBodySize();
						response.mReleaseBuffer = true;
						response.mNoProxyingRequired = false;
						response.mContentLength = cachedContent.getResponseBodySize();
						
						setupStreams(mappedEntry, response, cachedContent.getInputStream());
					} else {
						DRMUtilities.d(TAG, "Content is not cached, will initiate download");
						handleContentStreaming(mappedEntry, response);
					}//end if..else			
				} finally {
					// Released in finally so a failure in either branch does not leave the name
					// marked and other requests polling indefinitely.
					CacheManager.unmarkInProgress(cacheName);
				}//end try..finally
			} catch (DRMAgentException e) {
				throw e;
			} catch (IOException e) {
				DRMUtilities.e(TAG, "IO error while handling download and play request: " + e.getMessage(), e);
				DRMAgentNativeBridge.nativeErrorCallback(DRMError.IO_HTTP_ERROR, null);
				throw new DRMAgentException("IO error while handling download and play request: " + e.getMessage(), DRMError.IO_HTTP_ERROR, e);
			} catch (Exception e) {
				DRMUtilities.e(TAG, "Error while handling download and play request: " + e.getMessage(), e);
				throw new DRMAgentException("Error while handling download and play request: " + e.getMessage(), DRMError.IO_HTTP_ERROR, e);
			}//end try..catch
		}//end handleDownloadAndPlay
	}//end class HLSProxyRequestHandler
}//end class HLSNativePlayerHelper
