package com.obmelia.drmagent.v2.internal.nativeplayer.smooth;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.HTTPConnectionHelper;
import com.obmelia.drmagent.v2.exceptions.MediaRetrievalException;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.bandwidth.BandwidthMonitorStatistics;
import com.obmelia.drmagent.v2.internal.bandwidth.BandwidthMonitoringInputStream;
import com.obmelia.drmagent.v2.internal.cache.CacheManager;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaContent;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever;
import com.obmelia.drmagent.v2.internal.nativeplayer.DataChunk;
import com.obmelia.drmagent.v2.internal.pool.ObjectPool;
import com.obmelia.drmagent.v2.internal.utils.StreamBufferUtils;
import com.obmelia.drmagent.v2.qos.QOSInfo;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Delegate class for downloading and decrypting chunks.
 *
 */
public class Chunkinator implements Callable<Chunkinator> {
	/**
	 * This lock is static, so native ingest calls are serialized across all instances and threads,
	 * not just within one worker.
	 */
	private static Lock _encryptLock = new ReentrantLock();
	
	private static final String TAG = "SmoothChunkinator";
	
	private AtomicInteger _chunkIndex;
	private List<Chunk> _chunks;
	private CacheBox _cacheBox;
	private long _nativeContentHandlePtr;
	private boolean _errorRaised = false;
	private boolean _cacheData;
	private URL _url;
	private String _errorMessage;
	private DRMError _drmError;
	private CyclicBarrier _barrier;
	private AtomicLong _contentDownloaded;
	private List<BandwidthMonitorStatistics> _statistics;
	private int _maxHttpRetries;
	
	public Chunkinator(final URL url, final boolean cacheData, final int maxHttpRetries) {
		_url = url;
		_cacheData = cacheData;
		_maxHttpRetries = maxHttpRetries;
	}

	/**
	 * Initializes the instance with metadata required later on when downloading content.
	 *
	 * @param nativeContentHandlePtr  pointer to native data structure
	 * @param barrier the {@code CyclicBarrier} to use for providing an indicator of completion
	 * @param chunks  list of chunk headers to download
	 * @param chunkIndex  shared counter for the index of the next chunk to retrieve
	 * @param contentDownloaded  counter for the number of bytes downloaded
	 * @param cacheBox  shared chunk cache, may be {@code null}
	 */
	public void initialize(final long nativeContentHandlePtr, final CyclicBarrier barrier, 
			final List<Chunk> chunks, final AtomicInteger chunkIndex, final AtomicLong contentDownloaded,
			final CacheBox cacheBox) {
		// All per-run state is reset here, so one instance can be reused for another batch with a
		// new barrier and chunk list.
		_nativeContentHandlePtr = nativeContentHandlePtr;
		_barrier = barrier;
		_chunks = chunks;
		_chunkIndex = chunkIndex;
		_contentDownloaded = contentDownloaded;
		_errorRaised = false;
		_errorMessage = null;
		_drmError = null;
		// This list holds statistics only for the chunks this worker downloaded, never those
		// served from a cache.
		_statistics = new ArrayList<BandwidthMonitorStatistics>(_chunks.size());
		_cacheBox = cacheBox;
	}

	/**
	 * Returns whether an error occurred.
	 *
	 * @return {@code boolean} indicating error
	 */
	public boolean hadError() {
		return _errorRaised;
	}
	
	/**
	 * Retrieves the error message
	 *
	 * @return the error message
	 */
	public String getErrorMessage() {
		return _errorMessage;
	}
	
	/**
	 * Retrieves the error code
	 * 
	 * @return  {@link DRMError} code
	 */
	public DRMError getDRMError() {
		return _drmError;
	}
	
	/**
	 * Returns the bandwidth statistics collected for the downloaded chunks.
	 *
	 * @return list of {@code BandwidthMonitorStatistics}
	 */
	public List<BandwidthMonitorStatistics> getStatistics() {
		return _statistics;
	}

	@Override
	public Chunkinator call() {
		Chunk chunk = null;
		String threadName = String.valueOf(Thread.currentThread().getId());
		
		try {
			// Workers share _chunkIndex, so getAndIncrement hands each index to exactly one
			// worker. The loop ends once the claimed index is past the list size. Chunks that
			// already hold data are skipped.
			int index = _chunkIndex.getAndIncrement();
			
			while (index < _chunks.size()) {
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedException();
				}
				
				chunk = _chunks.get(index);

				if (chunk.getData() == null) {
					URL actualURL = chunk._URL;
			
					if (DRMUtilities.mHTTPConnectionHelper != null) {
						actualURL = DRMUtilities.mHTTPConnectionHelper.rewriteURL(HTTPConnectionHelper.RequestType.MEDIA_SEGMENT, actualURL);
					}
					
					if (!Thread.currentThread().isInterrupted()) {
						String path = actualURL.getPath();
						// The +5 skips ".ism" and the slash after it. For
						// "/v/x.ism/QualityLevels(1)/Fragments(video=0)" the log shows
						// "QualityLevels(1)/Fragments(video=0)". Without ".ism" the index becomes
						// -1 + 5 = 4.
						int relevantPathFragmentIdx = path.lastIndexOf(".ism") + 5;
						DRMUtilities.d(TAG, threadName + ":D/L " + chunk._type + " " + index + " from " + path.substring(relevantPathFragmentIdx));

						performHTTPDownload(chunk, actualURL);
					}
					
					if (_errorRaised) {
						DRMUtilities.w(TAG, "Error occurred, will bail");
						break;
					}
				}
				
				index = _chunkIndex.getAndIncrement();
			}
		} 
		catch (InterruptedException e) {
			// Interruption is reported as UNEXPECTED_CONTENT_ERROR with the message "Interrupted".
			DRMUtilities.i(TAG, "Exiting as result of interruption");
			_errorRaised = true;
			_drmError = DRMError.UNEXPECTED_CONTENT_ERROR;
			_errorMessage = "Interrupted";
			if (null != chunk  && null != _cacheBox) {
				final String cacheSuffix = "GET: " + chunk._URL.toString();
				// we were interrupted and had our chunk marked as in-progress, unmark it
				String cacheName = CacheManager.makeCacheName(_url.toString(), cacheSuffix, null);
				_cacheBox.getInProgress().remove(cacheName);
			}
		}
		catch (IOException e) {
			DRMUtilities.e(TAG, "Error while retrieving and decrypting chunks: " + e.getMessage(), e);
			_drmError = DRMError.IO_HTTP_ERROR;
			_errorMessage = e.getMessage();
			_errorRaised = true;
		}
		catch (DRMAgentException e) {
			DRMUtilities.e(TAG, "Error while retrieving and decrypting chunks: " + e.getMessage(), e);
			_drmError = e.getDRMError();
			_errorMessage = e.getMessage();
			_errorRaised = true;			
		}
		catch (Exception e) {
			DRMUtilities.e(TAG, "Error while retrieving and decrypting chunks: " + e.getMessage(), e);
			_drmError = DRMError.UNEXPECTED_CONTENT_ERROR;
			_errorMessage = e.getMessage();
			_errorRaised = true;
		}
		finally {
			// Every exit path, including errors and interruption, reaches this await, so the
			// thread waiting on the barrier is released once all workers are done. A broken
			// barrier is skipped, since awaiting it would only throw.
			if (!_barrier.isBroken()) {
				try {
					DRMUtilities.v(TAG, threadName + " leaning on barrier");
					_barrier.await();
				}
				catch (Exception e) {
					// the barrier is probably broken, nothing more to do
				}
			}
		}
		
		// The instance is returned so the caller can read the error state and statistics from the
		// completed future.
		return this;
	}

	public void addChunkToCache(final String identifier, final Chunk chunk) {
		_cacheBox.addChunkToCache(identifier, chunk);
	}
	
	/**
	 * Returns a chunk from the chunk cache.
	 * 
	 * @param identifier  identifier for Chunk
	 * @return  instance of Chunk
	 */
	public Chunk getChunkFromCache(final String identifier) {
		return _cacheBox.getCachedChunk(identifier);
	}

	/**
	 * Downloads and decrypts a chunk, using cached data where available.
	 * 
	 * @param chunk  chunk to download
	 * @param actualURL  URL to download the chunk from
	 * 
	 * @throws Exception
	 */
	private void performHTTPDownload(final Chunk chunk, final URL actualURL) throws Exception {
		boolean inProgressMarked = false;
    	// The key is built from the manifest URL and the chunk's own URL, not the rewritten one,
    	// so URL rewriting never changes the cache key.
    	final String cacheSuffix = "GET: " + chunk._URL.toString();
    	String cacheName = CacheManager.makeCacheName(_url.toString(), cacheSuffix, null); 
		
        try {
			String urlFrag = actualURL.toString().substring(actualURL.toString().lastIndexOf('/'));
			
			if (_cacheData) {
				if (CacheManager.markInProgress(cacheName)) {
					inProgressMarked = true;
					boolean cached = CacheManager.isCached(cacheName);
					if (cached) {
            			DRMUtilities.v(TAG, "Found cached chunk for %s, proceeding to decrypt", cacheName);
            			boolean decrypted = decryptCachedChunk(chunk, cacheName);
            			// This is true whenever a cache entry was loaded. A native decrypt failure
            			// is reported through _errorRaised, and the method still returns here
            			// without downloading.
            			if (decrypted) {
            				// successfully decrypted chunk
            				return;
            			}
            			else {
            				DRMUtilities.e(TAG, "Error occurred while decrypting chunk!");
            			}
            		}
				}
				else {
					// not possible to mark chunk as in progress, so lets wait about 10 secs for it to become available
					int tries = 100; // 10 secs
					boolean added = false;
					
					DRMUtilities.v(TAG, "Chunk download is in progress, waiting...");
					
					// we can wait on it being marked in progress
					do {
						Thread.sleep(100);
						
						added = CacheManager.markInProgress(cacheName);
						
						if (added) {
							inProgressMarked = true;
							break;
						}
					} while (tries-- > 0);
					
					DRMUtilities.d(TAG, "Chunk is no" + (added ? "t" : "w") + " in progress after waiting for " + ((100 - tries) * 100) + " ms");
				}			
			}
			else if (_cacheBox != null) {
				// hang on, lets see if there is an entry in the cache box that we can use
	            DRMUtilities.v(TAG, "performHTTPDownload: " + urlFrag);
	            
	            Chunk retrievedChunk = getChunkFromCache(cacheName);
	            if (retrievedChunk != null && retrievedChunk.getData() != null) {
	            	DRMUtilities.v(TAG, "Found chunk in cache: %s (index %d ptr 0x%x size %d)", urlFrag, retrievedChunk._index, retrievedChunk.getData()._dataReference, retrievedChunk.getData()._dataSize);
	            	// The chunk shares the cached DataChunk object rather than a copy of its
	            	// bytes.
	            	chunk.setData(retrievedChunk.getData());
	            	return;
	            }
	
	            // maybe another thread is working on getting the chunk?
	            if (_cacheBox.addToInProgress(cacheName)) {
	                if (DRMUtilities.isLoggableV()) {
	                	DRMUtilities.v(TAG, "Added to in progress set: %s (index %d)", urlFrag, chunk._index);
	                	DRMUtilities.v(TAG, "Cached chunk count: " + _cacheBox.getChunkCache().keySet().size()); 
	                }
	            }
	            else {
	                // lets wait on it being added to the cache
					int timeout = 100;
					int secondsToWaitTotal = timeout * 2; // 20 secs
					int attemptsTotal = secondsToWaitTotal;
	                DRMUtilities.d(TAG, "Waiting for chunk...");
	                
	                while (retrievedChunk == null && attemptsTotal-- > 0) {
	                    // keep checking for it to be added
	                    Thread.sleep(timeout);
	                    retrievedChunk = getChunkFromCache(cacheName);
	                } 
	                
	                if (retrievedChunk != null) {
	                    DRMUtilities.d(TAG, "Chunk fetched after waiting for " + ((secondsToWaitTotal - attemptsTotal) * timeout) + " ms");
	                	if (retrievedChunk.getData() != null) {
	                		DRMUtilities.d(TAG, "Setting data");
	                		chunk.setData(retrievedChunk.getData());
	                		return;
	                	}
	                	else {
	                		DRMUtilities.e(TAG, "No data available in retrieved chunk");	
	                		return;
	                	}
	                }
	                else {
	                    DRMUtilities.w(TAG, "Timed out waiting on chunk: " + cacheName);	
	                }
	            }
			}

			// The offline check is only reached when neither cache supplied the chunk.
			if (DRMUtilities.OFFLINE_MODE) {
	        	DRMUtilities.w(TAG, "In offline mode, will not download required data");
	        	throw new DRMAgentException("In offline mode, can not download data", DRMError.IO_HTTP_OFFLINE_MODE_ERROR);
	        }
	        
			// Each failure is retried at once, without delay. Interruption is rethrown rather than
			// retried. With _maxHttpRetries of zero or less, no request is made and the chunk is
			// left without data.
			int ntry = 0;

			while (ntry < _maxHttpRetries) {
				try {
		            makeRequest(chunk, actualURL, cacheName, urlFrag, false);
		            break;
				} catch(InterruptedException e) {
					throw e;
				} catch(Exception e)  {
					DRMUtilities.e(TAG, "Error occurred while making request: " + e.getMessage(), e);
					ntry++;
					if (ntry >= _maxHttpRetries) {
						DRMUtilities.e(TAG, "Max retries reached (" + ntry + "), will error out");
						throw e;
					}
					else {
						DRMUtilities.d(TAG, "Will retry the request (%d/%d tries)", ntry, _maxHttpRetries);
						// makeRequest sets the error fields before rethrowing. They are cleared
						// here so that a later successful attempt does not report the earlier
						// failure.
						_errorMessage = null;
						_errorRaised = false;
						_drmError = null;
					}
				}
			}
		} finally {
			// Both in-progress marks are released on every outcome. Otherwise other threads would
			// keep waiting their full timeout on this chunk.
			if (_cacheBox != null) _cacheBox.getInProgress().remove(cacheName);
			if (inProgressMarked) CacheManager.unmarkInProgress(cacheName);
		}
	}

	private void makeRequest(final Chunk chunk, final URL actualURL, String cacheName, String urlFrag, boolean isRetry) throws Exception {
		DRMUtilities.d(TAG, "Making request for: %s (index %d)", urlFrag, chunk._index);
		long startTime = System.currentTimeMillis();
		HttpDataRetriever.ContentRetrievalRequest contentRetrievalRequest = new HttpDataRetriever.ContentRetrievalRequest(cacheName, HttpDataRetriever.HttpMethod.GET, actualURL, 0, false);
		
		// The body is taken as a stream, so it is read straight into a pooled buffer sized by the
		// content length.
		contentRetrievalRequest.returnInputStream = true;
		try {
			HttpDataRetriever.ContentRetrievalResponse contentRetrievalResponse = new HttpDataRetriever.ContentRetrievalResponse();
		    HttpDataRetriever.retrieveContentForURL(contentRetrievalRequest, contentRetrievalResponse);
		    long fetchedHTTPHeaders = System.currentTimeMillis();
		    
		    long durationUntilData = fetchedHTTPHeaders - startTime;
		    // Slow headers are only logged; the download continues.
		    if (durationUntilData > 1000) {
		    	DRMUtilities.w(TAG, "Took more than 1 second to retrieve basic headers, not ideal conditions to work under: " + durationUntilData);
		    }
		    
		    if (Thread.currentThread().isInterrupted()) {
		    	if (contentRetrievalResponse.inputStream != null) {
		    		contentRetrievalResponse.inputStream.close();
		    	}
		    	throw new InterruptedException("Download has been interrupted, will bail");
		    }
		    
    		downloadAndDecrypt(chunk, cacheName, actualURL, startTime, durationUntilData, contentRetrievalResponse);
		    
		} catch (MediaRetrievalException e) {
			DRMUtilities.e(TAG, "Media retrival error while retrieving fragment: " + e.getMessage(), e);
			_drmError = e.getDRMError() == null ? DRMError.IO_HTTP_ERROR : e.getDRMError();
			_errorRaised = true;
			throw e;
		} catch (DRMAgentException e) {
			DRMUtilities.e(TAG, "Exception while retrieving fragment: " + e.getMessage(), e);
			_drmError = e.getDRMError() == null ? DRMError.IO_HTTP_ERROR : e.getDRMError();
			_errorRaised = true;
			throw e;
		} 
	}

	/**
	 * Decrypts a chunk from the cache
	 *
	 * @param decryptedChunk chunk currently worked on
	 * @param cacheName  key for cached item
	 * @return  {@code boolean} {@code true} indicates a cache item was found and used
	 * @throws InterruptedException
	 * @throws IOException 
	 */
	private boolean decryptCachedChunk(final Chunk decryptedChunk, final String cacheName) throws InterruptedException, IOException {
		boolean cacheHandled = false;
		
		CachedMediaContent cachedChunk = CacheManager.loadCachedMediaContent(cacheName);
		if (cachedChunk != null) {
			try {
				cacheHandled = true;
				DRMUtilities.v(TAG, "Found cached chunk for %s, will proceed to use this for decryption", cacheName);
							
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedException("Have been interrupted, will bail");
				}
				
	
				// grab byte buffer from pool
				ByteBuffer buf = ObjectPool.getByteBufferObjectPool().acquireObject(cachedChunk.getResponseBodySize());
				boolean success = false;
				try {
					// read content and decrypt
					StreamBufferUtils.readStreamToByteBuffer(
						cachedChunk.getInputStream(), 
						cachedChunk.getResponseBodySize(), 
						buf
					);

					// make sure buffer is properly flipped so readers can read from it
					buf.flip();

					decryptChunk(decryptedChunk, buf, cachedChunk.getResponseBodySize());					
					success = true;
				} finally {
					// without native memory a successfully handled chunk keeps referencing the byte buffer, so it is only released back into the pool otherwise
					if (success == false || decryptedChunk._useNativeMemory) {
						ObjectPool.getByteBufferObjectPool().releaseObject(buf);
					}
				}
			} finally {
				// The cached entry's stream is closed even when reading or decryption throws.
				cachedChunk.getInputStream().close();
			}
		}
		else {
			DRMUtilities.i(TAG, "Did not find chunk in cache: " + cacheName);
		}

		return cacheHandled;
	}
	
	/**
	 * Decrypts a chunk into native memory, or sets the data to the buffer bytes when native memory is not used.
	 *
	 * @param decryptedChunk  chunk receiving the data
	 * @param buf  buffer holding the downloaded content
	 * @param contentLength  length of the content
	 */
	private void decryptChunk(final Chunk decryptedChunk, final ByteBuffer buf, final int contentLength) {
		DataChunk dataChunk = new DataChunk();
		int result = 0;
		
		long encT1 = System.currentTimeMillis();
		
		// Without native memory the chunk takes the pooled buffer itself as its data.
		if (decryptedChunk._useNativeMemory == false) {
			dataChunk._data = buf;
			dataChunk._dataSize = contentLength;
			decryptedChunk.setData(dataChunk);
		} else {
			_encryptLock.lock();
			try {
				if (!DRMUtilities.DISABLE_NATIVE_CALLS) {
					// Clear content passthrough is enabled exactly when a native content handle is
					// set. When native calls are disabled, result stays 0 and the chunk gets an
					// empty DataChunk.
					result = ingestDataChunkByteBuffer(_nativeContentHandlePtr, _nativeContentHandlePtr != 0L, buf, contentLength, dataChunk);
				}
			}
			finally {
				_encryptLock.unlock();
			}

			long encT2 = System.currentTimeMillis();
			if (result == 0) {
				DRMUtilities.d(TAG, "%d byte(s) decrypted into %d byte(s) @ %d in %d millisecond(s)", contentLength, dataChunk._dataSize, dataChunk._dataReference, encT2 - encT1);
				decryptedChunk.setData(dataChunk);
			}
			else {
				DRMUtilities.e(TAG, "Error occurred while decrypting chunk: " + result + " last error: " + DRMAgentNativeBridge.getLastError());
				// Non-zero native results are reported through the error fields instead of being
				// thrown, so the worker loop stops at its _errorRaised check.
				_drmError = resolveDRMError(result);
				_errorRaised = true;
				_errorMessage = "Error occurred while decrypting chunk: " + result;
			}
		}
	}
	
	/**
	 * Reads a complete stream into a {@code ByteBuffer},
	 * records download statistics and performs decryption if applicable.
	 *
	 * @param chunk  chunk being downloaded
	 * @param cacheName  name under which response is to be cached
	 * @param actualURL  URL that was requested
	 * @param requestStartTime  indicates start of request
	 * @param durationUntilData  time taken until the response headers were received
	 * @param contentRetrievalResponse  response holding the content stream
	 * 
	 * @throws Exception 
	 */
	private void downloadAndDecrypt(final Chunk chunk, final String cacheName, final URL actualURL, final long requestStartTime, 
			final long durationUntilData, final HttpDataRetriever.ContentRetrievalResponse contentRetrievalResponse) throws Exception {
		int contentLength = contentRetrievalResponse.contentLength;
		InputStream inputStream = contentRetrievalResponse.inputStream;
		
		BandwidthMonitoringInputStream bandwidthInputStream = new BandwidthMonitoringInputStream(new BufferedInputStream(inputStream), chunk._URL);
		
		// grab byte buffer from pool
		ByteBuffer buf = ObjectPool.getByteBufferObjectPool().acquireObject(contentLength);
		
		boolean success = false;
		try {
			try {
				// read content 
				long readBytes = StreamBufferUtils.readStreamToByteBuffer(bandwidthInputStream, contentLength, buf);
				
				// finally make sure buffer is properly flipped so readers can read from it
				buf.flip();
				
				// A short read fails with IO_HTTP_READ_ERROR instead of passing a partial chunk on
				// to decryption.
				if (readBytes != contentLength) {
					DRMUtilities.e(TAG, "Read data length does not match total length expected (" + readBytes + " != " + contentLength + ")");
					throw new DRMAgentException("Not enough data read (expected " + contentLength + " but got " + readBytes + ")", DRMError.IO_HTTP_READ_ERROR);
				}
			}
			finally {
				bandwidthInputStream.close();
			}

			long requestEndtime = System.currentTimeMillis();
			
			BandwidthMonitorStatistics stats = bandwidthInputStream.getStatisticsAndReset();
			// Bytes and statistics are counted only for video, or for chunks without a bit rate,
			// so that other tracks do not enter the bandwidth figures.
			if (chunk._bitRate == 0 || chunk._type == StreamType.Video) {
				_contentDownloaded.addAndGet(contentLength);
				_statistics.add(stats);
			}
			
	    	if (DRMUtilities.isLoggableV()) {
	    		DRMUtilities.v(TAG, "Data downloaded");
	        	DRMUtilities.v(TAG, "  Number of bytes:   %d", stats._byteCount);
	        	DRMUtilities.v(TAG, "  Duration (ms):       %d", requestEndtime - requestStartTime);
	        	DRMUtilities.v(TAG, "  Duration (ns):       %d", stats._operationTime);
	        	DRMUtilities.v(TAG, "  Number of samples:   %d", stats._samplesCount);
	        	DRMUtilities.v(TAG, "  Start (ms):          %d", stats._startTime);
	        	DRMUtilities.v(TAG, "  End (ms):            %d", stats._endTime);
	        	
	        	DRMUtilities.v(TAG, "  Start (ms:           %d", requestStartTime);
	        	DRMUtilities.v(TAG, "  End (ms):            %d", requestEndtime);
	    	}

			long downloadTime = requestEndtime - requestStartTime; 				
			if (DRMUtilities.QOS_MANAGER.isQOSEnabled()) {
				QOSInfo.DownloadedDataFragment reportItem = new QOSInfo.DownloadedDataFragment();
				reportItem.setDownloadedDataFragment(contentRetrievalResponse.contentType, stats._byteCount, downloadTime, 200, chunk._index);
				reportItem.setURL(actualURL);
				reportItem.mEndTime = requestEndtime;
				reportItem.mStartTime = requestStartTime;
				reportItem.mDurationUntilData = durationUntilData;
				// _operationTime is in nanoseconds. For example, 250000000 / 1000000 gives 250 ms.
				reportItem.mDurationInIO = stats._operationTime / 1000000L;
				chunk._mediaFragment.addDownloadedDataFragment(reportItem);
			}
				
			// The cache stores the content as downloaded, before decryption. decryptCachedChunk
			// decrypts it again on reuse.
			if (_cacheData) {
				// cache content
				cacheData(cacheName, buf, contentLength);
				
				// reset buffer cursor, parts may be read from it
				buf.position(0); 
			}
			
			// This last interruption check comes before the chunk takes the buffer or native
			// memory.
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException("Have been interrupted, will bail");
			}
			
			// decrypt data or copy into output Buffer
			decryptChunk(chunk, buf, contentLength);
			
			// add chunk to cache, unless decryption failed
			if (_cacheBox != null && !_errorRaised) {
				// The chunk is added to the cache box before its in-progress mark is removed, so a
				// polling thread finds the data rather than starting its own download.
				addChunkToCache(cacheName, chunk);
				_cacheBox.getInProgress().remove(cacheName);
			}
			
			success = true;
		}
		finally {
			// without native memory a successfully handled chunk keeps referencing the byte buffer, so it is only released back into the pool otherwise
			if (success == false || chunk._useNativeMemory) {
				ObjectPool.getByteBufferObjectPool().releaseObject(buf);
			}
		}
    }

	/**
	 * Caches a instance of {@code ByteBuffer} under a given name.
	 *
	 * @param cacheName  key for the item
	 * @param buf  buffer contents
	 * @param contentLength  length of contents
	 */
	private void cacheData(final String cacheName, final ByteBuffer buf, int contentLength) {
		CachedMediaContent entry = CacheManager.createCachedMediaContent(cacheName, "GET", 200, null, contentLength, buf);
		CacheManager.storeCacheItem(entry);
	}

	/**
	 * Decryption native method.
	 *
	 * @param nativeContentHandlePtr  native pointer to data structure
	 * @param enableClearcontentPassthrough  value for parameter clear content passthrough
	 * @param buf  buffer holding the content
	 * @param contentLength  length of the content
	 * @param dataChunk  receives the decrypted data
	 * 
	 * @return  result code, {@code 0} on success
	 */
	private native int ingestDataChunkByteBuffer(long nativeContentHandlePtr, boolean enableClearcontentPassthrough, ByteBuffer buf, int contentLength, DataChunk dataChunk);
	
	/**
	 * Maps native result codes to DRMError. Any code not listed becomes GENERAL_DRM_ERROR.
	 */
	private DRMError resolveDRMError(int result) {
		DRMError error;
		switch (result) {
		case -6:
			error = DRMError.UNTRUSTED_TIME;
			break;
		case -7:
			error = DRMError.NO_RIGHTS;
			break;
		case -22:
			error = DRMError.POLICY_CHECK_FAILURE;
			break;
		case -51:
			error = DRMError.STREAM_BLACKOUT;
			break;
		default:
			error = DRMError.GENERAL_DRM_ERROR;
			break;
		}
		return error;
	}

	/**
	 * Only Video is tested by name, in the statistics filter of downloadAndDecrypt.
	 */
	public enum StreamType {
		Video,
		Audio,
		Text
	}
}
