package com.obmelia.drmagent.v2.internal.cache;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMCacheInfo;
import com.obmelia.drmagent.v2.DRMCacheState;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContent.AudioTrack;
import com.obmelia.drmagent.v2.DRMContent.SubtitleTrack;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.CachedMediaInfoAudioTrack;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.CachedMediaInfoPart;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.CachedMediaInfoPartTarget;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.CachedMediaInfoSubtitleTrack;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.CachedMediaInfoTrack;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.CachedMediaInfoVideoTrack;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Manages all cache operations (read and write).
 */
public class CacheManager
{
	private static final String TAG = "CacheManager";
	
	/**
	 * The cache directory to use (default: /sdcard/obmelia-cache/)
	 */
	public static String sCacheDirectory = "/sdcard/obmelia-cache/";
	
	public static boolean sUpdateTime = true;
	
	// Store lock details for each cache item
	private static Map<String, LockHolder> _cacheLocks = new ConcurrentHashMap<String, LockHolder>();
	
	// Lock to use for access to the cache lock map or related items
	private static Lock sCacheLockerLock = new ReentrantLock();
	
	// Map of recently used items
	private static Map<String, CacheItem> sFastCachedItems = new ConcurrentHashMap<String, CacheItem>();
	
	// Set of in-progress cache items
	private static Set<String> inProgress = Collections.synchronizedSet(new HashSet<String>());
	
	// In-memory alternative to the disk storage of the cache
	private static Map<String, CacheItem> sInMemoryCache = new ConcurrentHashMap<String, CacheItem>();
	public static boolean sUseInMemoryCache = false;
	
	
	/**
	 * Key name for the default audio track language.
	 */
	public static String DEFAULT_CACHED_AUDIO_TRACK_LANGUAGE = "__DEFAULT__";
	
	
	/**
	 * Clears the cache and all cached files
	 */
	public static void clearCachedFiles()
	{
		// Lock to block any cache reads in progress from blocking completion
		sCacheLockerLock.lock();
		
		// Clear the cache with an exclusive lock we don't care if the cache clear breaks anything
		sFastCachedItems.clear();
		
		try
		{
			// sCacheLockerLock serialises only lock bookkeeping. Threads already holding an entry
			// lock keep running while the files are deleted.
			if (sUseInMemoryCache)
			{
				sInMemoryCache.clear();
			}
			else
			{
				// Delete the files on disk
				File inputDir = new File(sCacheDirectory);
				if (inputDir.exists())
				{
					DRMUtilities.deleteDirectoryContent(inputDir);
				}
			}
		}
		finally
		{
			sCacheLockerLock.unlock();
		}
	}

	
	/**
	 * Returns whether or not the specified cache entry exists.
	 * This method locks at a cache file level.
	 * 
	 * @param cacheName the name of the cache entry to check for
	 * @return true if the cache entry exists and false if it doesn't
	 */
	public static boolean isCached(String cacheName)
	{
		// In-memory lookups take no per-entry lock.
		if (sUseInMemoryCache)
		{
			return sInMemoryCache.containsKey(cacheName);
		}
		
		// Obtain a lock to check if the file is cached
		LockWrapper lockHolder = getCacheLock(cacheName, false);
		
		try
		{
			// A fast-cached entry counts as cached even if its file has gone.
			if (sFastCachedItems.containsKey(cacheName))
			{
				return true;
			}
			else
			{
				File file = createCacheFile(cacheName);
				return file.exists();
			}
		}
		finally
		{
			// Return the lock
			returnLock(cacheName, lockHolder);
		}
	}	
	
	
	/**
	 * Marks a cache entry as being "in progress." Returns false if it was previously marked.
	 * 
	 * @param cacheName the name of the cache entry being marked.
	 * 
	 * @return false if the cache entry was previously marked as in progress, true otherwise.
	 */
	public static boolean markInProgress(String cacheName)
	{
		DRMUtilities.v(TAG, "In-Progress adding: %s", cacheName);
		// Set membership only; no cache file lock is taken.
		boolean result = inProgress.add(cacheName);
		
		if (!result)
		{
			DRMUtilities.w(TAG, "Attempting to download the same item again: %s.", cacheName);
		}
		
		return result;
	}
	
	
	/**
	 * Removes a cache item from "in progress" status. Returns false if it was not previously marked.
	 * 
	 * @param cacheName the name of the cache entry being marked.
	 * 
	 * @return false if the cache item was not previously marked as in progress, true otherwise.
	 */
	public static boolean unmarkInProgress(String cacheName)
	{
		boolean result = inProgress.remove(cacheName);
		
		if (!result)
		{
			DRMUtilities.w(TAG, "Attempting to mark as finished an item that was either not started, or already finished: %s.", cacheName);
		}
		
		return result;
	}
	
	
	/**
	 * Returns whether an entry is in progress - whether it was previously marked using {@link #markInProgress(String)} but {@link #unmarkInProgress(String)} has not been called
	 * 
	 * @return whether an entry is in progress - whether it was previously marked using {@link #markInProgress(String)} but {@link #unmarkInProgress(String)} has not been called
	 */
	public static boolean isInProgress(String cacheName)
	{
		boolean result = inProgress.contains(cacheName);
		
		return result;
	}
	
	
	/**
	 * Stores a cache item for later retrieval. 
	 * This method locks at a cache file level.
	 * 
	 * @param cacheItem the cache item to store.
	 */
	public static void storeCacheItem(CacheItem cacheItem)
	{
		DRMUtilities.v(TAG, "Storing cache item for %s : %s", cacheItem.mCacheName, cacheItem);
		
		long tStart = System.currentTimeMillis();
		
		// Obtain a write lock for the entry
		LockWrapper lockHolder = getCacheLock(cacheItem.mCacheName, true);
		
		try
		{
			if (sUseInMemoryCache)
			{
				// Warn if > 500kb
				if (cacheItem.getCacheItemType() == CacheItemType.CACHED_MEDIA_CONTENT)
				{
					CachedMediaContent cachedMediaContent = (CachedMediaContent) cacheItem;
					// 500 * 1000 = 500,000 bytes. This is only a warning; the item is still
					// stored.
					if (cachedMediaContent.getResponseBodySize() > (500 * 1000))
					{
						DRMUtilities.w(TAG, "Attempting to store more than 500kb into in-memory cache - is this really what you want to do?");
					}
				}
				
				// put replaces any earlier item under the same name.
				CacheItem previousEntry = sInMemoryCache.put(cacheItem.mCacheName, cacheItem);
				if (previousEntry != null)
				{
					DRMUtilities.w(TAG, "In-memory cache put resulted in collision");
				}
			}
			else
			{
				// Let the cache item in to the FastCache if appropriate
				if (cacheItem.getCacheItemType().isKeepInMemory())
				{
					// Fast-cache entries are added before the disk write. loadCacheItem serves
					// them without touching the file.
					sFastCachedItems.put(cacheItem.mCacheName, cacheItem);
				}
				
				// Store the cache item for items that are not yet cached (or allow overwriting)
				File cacheFile = createCacheFile(cacheItem.mCacheName);
				// Without mAllowOverwrite an existing file is kept. The method then returns early
				// and skips the index update below.
				if (!cacheFile.exists() || cacheItem.mAllowOverwrite)
				{
					File actualFile = cacheFile;
					if (cacheItem.useFSCommit())
					{
						// With FS commit the data goes to "<name>.cmt" next to the final file.
						actualFile = new File(cacheFile.getParent(), cacheFile.getName() + ".cmt");
					}
					
					// Called outside the try below, so a failure to create the file throws without
					// invalidateEntry.
					ensureCreateNewCacheFile(cacheItem.mCacheName, actualFile);
					
					try
					{
						boolean canCompress = cacheItem.canCompress();
						
						ZipOutputStream zipOut = null;
						
						OutputStream underlingOut = new BufferedOutputStream(new FileOutputStream(actualFile), cacheItem.getBufferSize());
						OutputStream out;
						if (canCompress)
						{
							zipOut = new ZipOutputStream(underlingOut);
							zipOut.setMethod(ZipOutputStream.DEFLATED);
							// The loader recognises compressed items by the leading "PK" and
							// requires this exact entry name. Changing the name makes every stored
							// compressed item fail to load.
							ZipEntry entry = new ZipEntry("CachedItem");
							zipOut.putNextEntry(entry);
							
							out = new BufferedOutputStream(zipOut, 4 * 1024);
						}
						else
						{
							out = underlingOut;
						}
						
						DataOutputStream dos = new DataOutputStream(out);
						try
						{
							cacheItem.store(dos);
							dos.flush();
						}
						finally
						{
							if (canCompress)
							{
								// Runs after the flush above, so bytes held in the 4 KB buffer
								// reach the entry before it is closed.
								zipOut.closeEntry();
							}
							
							dos.close();
						}
						
						// Writing to the .cmt file and then renaming keeps the previous file
						// intact until the new one is complete. The old file is deleted first
						// because File.renameTo may fail when the target exists.
						if (cacheItem.useFSCommit())
						{
							if (!cacheFile.delete())
							{
								DRMUtilities.w(TAG, "Unable to delete cache file");
							}
							
							if (!actualFile.renameTo(cacheFile))
							{
								DRMUtilities.w(TAG, "Unable to rename cache file");
							}
						}
					}
					catch (DRMAgentException e)
					{
						// DRMAgentException is rethrown unchanged, which keeps its error code. The
						// broader catches below would otherwise wrap it.
						DRMUtilities.e(TAG, "Error while storing cache item: " + e.getMessage(), e);
						
						// Make sure we remove the entry
						invalidateEntry(cacheItem.mCacheName, actualFile);
						
						throw e;
					}
					catch (IOException e)
					{
						DRMUtilities.e(TAG, "Error while storing cache item: " + e.getMessage(), e);
						
						// Make sure we remove the entry
						invalidateEntry(cacheItem.mCacheName, actualFile);
						
						throw new DRMAgentException("Error while storing cache item: " + e.getMessage(), DRMError.IO_HTTP_READ_ERROR, e);
					}
					catch (Exception e)
					{
						DRMUtilities.e(TAG, "Error while storing cache item: " + e.getMessage(), e);
						
						// Make sure we remove the entry
						invalidateEntry(cacheItem.mCacheName, actualFile);
						
						throw new DRMAgentException("Error while storing cache item: " + e.getMessage(), DRMError.CACHE_CONSISTENCY_ERROR, e);
					}
				}
				else
				{
					DRMUtilities.w(TAG, "Cached file %s already exists, will not overwrite : ", cacheItem.mCacheName, cacheItem);
					return;
				}
			}
		}
		finally
		{
			// Return the lock
			returnLock(cacheItem.mCacheName, lockHolder);	
		}
		
		// Make sure that there is an entry for this in the cached item index if appropriate
		if (cacheItem.getCacheItemType() == CacheItemType.CACHED_MEDIA_INFO)
		{
			// Runs after the entry lock is returned, so this entry's lock and the index lock are
			// never held together. It is not reached when the store returned early because the
			// file existed.
			LockWrapper indexLock = getCacheLock("index", true);
			try
			{
				CacheIndex cacheIndex = loadCacheIndex();
				if (cacheIndex == null)
				{
					cacheIndex = new CacheIndex();
				}
				// add returns false for a name already indexed, which skips rewriting the index.
				if (cacheIndex.mCacheNames.add(cacheItem.mCacheName))
				{
					// Since we added an entry we have to re-save the index
					storeCacheItem(cacheIndex);
				}
			}
			finally
			{
				returnLock("index", indexLock);
			}
		}
		
		DRMUtilities.d(TAG, "Cache data %s stored in %d ms : ", cacheItem.mCacheName, (System.currentTimeMillis() - tStart), cacheItem);
	}
	
	
	/**
	 * Stores a cached media content item based on an input stream, allowing for large cache items to be
	 * populated with less memory pressure. 
	 * This method locks at a cache file level.
	 * 
	 * @param cachedMediaContent
	 * @param inputStream
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static void storeCachedMediaContentFromStream(CachedMediaContent cachedMediaContent, InputStream inputStream, int contentLength) throws IOException, InterruptedException
	{
		DRMUtilities.v(TAG, "Storing cache item from stream for %s : %s", cachedMediaContent.mCacheName, cachedMediaContent);
		
		long tStart = System.currentTimeMillis();
		
		// Obtain a write lock for the entry
		LockWrapper lockHolder = getCacheLock(cachedMediaContent.mCacheName, true);
		
		try
		{
			if (sUseInMemoryCache)
			{
				throw new UnsupportedOperationException("Storing from stream is not supported by in-memory cache");
			}
			else
			{
				// Store the cache item for items that are not yet cached
				File cacheFile = createCacheFile(cachedMediaContent.mCacheName);
				// Unlike storeCacheItem there is no overwrite or FS-commit option. An existing
				// file is left as is, and the stream is not read.
				if (!cacheFile.exists())
				{
					long t1 = System.currentTimeMillis();
					
					ensureCreateNewCacheFile(cachedMediaContent.mCacheName, cacheFile);
					
					try
					{					
						DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(cacheFile), 50 * 1024));
						try
						{
							cachedMediaContent.store(dos, inputStream, contentLength);
							dos.flush();
						}
						finally
						{
							dos.close();
							
							DRMUtilities.d(TAG, "Cached media content written to disk in %d milliseconds", (System.currentTimeMillis() - t1));
						}
					}
					catch (InterruptedException e)
					{
						DRMUtilities.v(TAG, "Interrupted while storing cached media content: " + e.getMessage(), e);
						
						// Make sure we remove the entry
						invalidateEntry(cachedMediaContent.mCacheName);

						throw e;
					}
					catch (DRMAgentException e)
					{
						DRMUtilities.e(TAG, "Error while storing cached media content: " + e.getMessage(), e);
						
						// Make sure we remove the entry
						invalidateEntry(cachedMediaContent.mCacheName);
						
						throw e;
					}
					catch (InterruptedIOException e)
					{
						// Must come before the IOException catch, its superclass. It is reported
						// as a read error, not a write error.
						DRMUtilities.e(TAG, "Error while reading remote cached media content: " + e.getMessage(), e);
						
						// Make sure we remove the entry
						invalidateEntry(cachedMediaContent.mCacheName);
						
						throw new DRMAgentException("Error while storing cached media content: " + e.getMessage(), DRMError.IO_HTTP_READ_ERROR, e);
					}
					catch (IOException e)
					{
						DRMUtilities.e(TAG, "Error while writing cached media content: " + e.getMessage(), e);
						
						// Make sure we remove the entry
						invalidateEntry(cachedMediaContent.mCacheName);
						
						throw new DRMAgentException("Error while writing cached media content: " + e.getMessage(), DRMError.IO_FILE_WRITE_ERROR, e);
					}
					catch (Exception e)
					{
						DRMUtilities.e(TAG, "Error while storing cached media content: " + e.getMessage(), e);
						
						// Make sure we remove the entry
						invalidateEntry(cachedMediaContent.mCacheName);
						
						throw new DRMAgentException("Error while storing cached media content: " + e.getMessage(), DRMError.CACHE_CONSISTENCY_ERROR, e);
					}
				}
				else
				{
					DRMUtilities.w(TAG, "Cached file already exists, will not overwrite:" + cachedMediaContent.mCacheName);
					return;
				}
			}
		}
		finally
		{
			// Return the lock
			returnLock(cachedMediaContent.mCacheName, lockHolder);	
		}
		
		DRMUtilities.d(TAG, "Cached data %s stored in %d ms : %s", cachedMediaContent.mCacheName, (System.currentTimeMillis() - tStart), cachedMediaContent);
	}


	/**
	 * Creates a new cache file, creating directory structure above if necessary.
	 * 
	 * @param cacheName the name of the cache entry.
	 * @param cacheFile the cache file to create
	 */
	private static void ensureCreateNewCacheFile(String cacheName, File cacheFile)
	{
		try
		{
			// mkdirs creates the whole chain, for example all seven prefix levels from
			// createCacheFile.
			if (!cacheFile.getParentFile().exists())
			{
				if (!cacheFile.getParentFile().mkdirs() && !cacheFile.getParentFile().isDirectory())
				{
					DRMUtilities.e(TAG, "Could not create parent directory structure");
					throw new DRMAgentException("Could not create parent directory structure", DRMError.IO_FILE_CREATION_FAILED);
				}
			}
			if (!cacheFile.exists())
			{
				// An existing file is kept. The FileOutputStream opened afterwards truncates it.
				if (!cacheFile.createNewFile())	
				{
					DRMUtilities.e(TAG, "Could not create cache file");
					throw new DRMAgentException("Could not create cache file", DRMError.IO_FILE_CREATION_FAILED);
				}
			}
		}
		catch (IOException e)
		{
			DRMUtilities.e(TAG, "Error while creating cache file " + cacheName, e);
			throw new DRMAgentException("Error while creating cache file " + cacheName, DRMError.IO_FILE_CREATION_FAILED);
		}
	}
	
	
	/**
	 * Loads a specific <code>CacheItem</code>.
	 * This method locks at a cache file level. 
	 * 
	 * @param cacheName the name of the cache entry. 
	 * @param closeStreams whether to close the streams used to read the cache item from disk - must be set to true when we
	 * 		do not wish to yet read the contents of the cache item (i.e. the caller is checking whether it exists)
	 * @return the <code>CacheItem</code> retrieved - null if not found.
	 */
	private static CacheItem loadCacheItem(final String cacheName, final boolean closeStreams)
	{
		long tStart = System.currentTimeMillis();
		
		DRMUtilities.v(TAG, "Attempting to retrieve %s from cache ()", cacheName, closeStreams ? "will close streams" : "not closing streams");
		
		CacheItem cacheItem = null;
		
		// Obtain a lock to read the CacheItem data file
		final LockWrapper lockWrapper = getCacheLock(cacheName, false);
		
		// Rule: the read lock is returned exactly once. Either the finally block below returns it
		// (returnedLock true), or closing the opened stream does (closeStreams false). Every path
		// that opens no stream must set this to true.
		boolean returnedLock = closeStreams;
		
		try
		{
			if (sUseInMemoryCache)
			{
				cacheItem = sInMemoryCache.get(cacheName);
				// No stream is opened for in-memory items
				returnedLock = true;
				if (cacheItem == null)
				{
					DRMUtilities.d(TAG, "Cache file for CacheItem name %s does not exist", cacheName);
				}
			}
			else
			{
				// Check if it's in the FastCache first
				cacheItem = sFastCachedItems.get(cacheName);
				if (cacheItem != null)
				{
					returnedLock = true;
					
					if (DRMUtilities.isLoggableV())
					{
						DRMUtilities.v(TAG, "%s found in fast cache, returning that", cacheName, cacheItem);
					}
					
					return cacheItem;
				}
				else
				{
					// If not then hit the disk
					File file = createCacheFile(cacheName);
					if (file.exists())
					{
						InputStream inputStream = null;
						try
						{
							// Closing the stream returns the read lock when the caller keeps the stream open
							PushbackInputStream pushbackInputStream = new PushbackInputStream(new BufferedInputStream(new FileInputStream(file)), 2) 
							{
								// Makes repeated closes harmless. The stream may be closed once by
								// the finally block and again by the catch, or through several
								// wrapper streams.
								boolean closed = false;
								
								@Override
								public void close() throws IOException 
								{
									super.close();
									
									// With closeStreams false, this close is the only place the
									// read lock is given back, so the caller must close the stream
									// on the thread that loaded it. ReentrantReadWriteLock throws
									// IllegalMonitorStateException when a thread holding no read
									// lock unlocks it. Closing any wrapper, such as the zip or
									// buffered stream, reaches this close.
									if (!closeStreams && !closed)
									{
										returnLock(cacheName, lockWrapper);
										
										closed = true;
									}
								}
							};
							
							byte [] buffer = new byte [2];
							// Two bytes are sniffed and pushed back, so the uncompressed path
							// still reads the item from its first byte. A file shorter than 2
							// bytes counts as corrupt, and the catch below invalidates it.
							int len = pushbackInputStream.read(buffer, 0, buffer.length);
							if (len != buffer.length)
							{
								// With closeStreams false this close already returns the read
								// lock.
								pushbackInputStream.close();
								
								// Something is wrong with this file
								throw new DRMAgentException("Could not read 1st 2 bytes", DRMError.CACHE_CONSISTENCY_ERROR);
							}
							pushbackInputStream.unread(buffer, 0, buffer.length);
							
							// Compressed items start with the zip marker "PK"
							if (buffer[0] == 'P'
								&&
								buffer[1] == 'K')
							{
								// Only the first entry is read, and its name must match the one
								// written by storeCacheItem.
								ZipInputStream zipInputStream = new ZipInputStream(pushbackInputStream);
								// Assigned early so the catch below closes it on failure
								inputStream = zipInputStream;
								ZipEntry nextEntry = zipInputStream.getNextEntry();
								if ("CachedItem".equals(nextEntry.getName()))
								{
									inputStream = new BufferedInputStream(zipInputStream, 4 * 1024);
								}
								else
								{
									// Something is wrong with this file
									throw new DRMAgentException("Names in zip do not match", DRMError.CACHE_CONSISTENCY_ERROR);
								}
							}
							else
							{
								inputStream = pushbackInputStream;
							}
							
							try
							{
								// Now retrieve the CacheItem
								cacheItem = CacheItem.readCacheItem(inputStream);
							}
							finally
							{
								if (closeStreams)
								{
									inputStream.close();
								}
							}
						}
						catch (Exception e)
						{
							DRMUtilities.e(TAG, "Error while loading cache item: " + e.getMessage(), e);
							
							if (inputStream != null)
							{
								try
								{
									inputStream.close();
								}
								catch (IOException e2)
								{
									DRMUtilities.e(TAG, "Error while closing stream: " + e2.getMessage(), e2);
								}
							}
							
							// Make sure we remove the entry
							invalidateEntry(cacheName);
						}
						
						// After a failure with closeStreams false, the catch has already returned
						// the lock by closing the stream, so the finally block must not return it
						// again.
						returnedLock = closeStreams;
					}
					else
					{
						returnedLock = true;
						DRMUtilities.d(TAG, "Cache file for CacheItem name %s does not exist", cacheName);
					}
				}
			}
		}
		finally
		{
			if (returnedLock)
			{
				returnLock(cacheName, lockWrapper);
			}
		}
		
		if (DRMUtilities.isLoggableV())
		{
			if (cacheItem != null)
			{
				DRMUtilities.v(TAG, "CacheItem %s loaded from cache in %d ms : %s ", cacheItem.mCacheName, (System.currentTimeMillis() - tStart), cacheItem);
			}
		}
		
		return cacheItem;
	}
	
	
	/**
	 * Removes the specified entry from cache along with its file on disk.
	 * 
	 * @param cacheName the name of the cache entry.
	 */
	public static void invalidateEntry(final String cacheName)
	{
		if (sUseInMemoryCache)
		{
			sInMemoryCache.remove(cacheName);
		}
		else
		{
			DRMUtilities.e(TAG, "Error loading CacheItem " + cacheName + " from cache, will remove cached item");
						
			// Clear the file
			File cacheFile = createCacheFile(cacheName);
			// If the file cannot be deleted now, deleteOnExit removes it when the VM exits.
			if (!cacheFile.delete())
			{
				cacheFile.deleteOnExit();
			}
		}
	}
	
	
	/**
	 * Removes the specified entry from cache along with the provided files on disk.
	 * 
	 * @param cacheName the name of the cache entry.
	 * @param cacheFiles the files on disk
	 */
	public static void invalidateEntry(final String cacheName, File ... cacheFiles)
	{
		if (sUseInMemoryCache)
		{
			sInMemoryCache.remove(cacheName);
		}
		else
		{
			DRMUtilities.e(TAG, "Error loading CacheItem " + cacheName + " from cache, will remove cached items");
			
			// Clear all files
			for (File cacheFile : cacheFiles)
			{
				if (!cacheFile.delete())
				{
					cacheFile.deleteOnExit();
				}
			}
		}
	}
	
	
	/**
	 * Given a cache name returns a file where that cache item is/should be stored.
	 * 
	 * @param cacheName the name of the cache entry.
	 * 
	 * @return the file for the cache entry.
	 */
	private static File createCacheFile(String cacheName)
	{
		// The cache name may be just an MD5 OR it may be the concatenation of two MD5 sums (with a - between)
		// The directory is based on the leading characters of the first MD5
		// For filename we will use the LAST MD5 only
		File res;
		
		// A name without '-', such as "cache.idx", maps straight into the cache directory.
		// Otherwise the first token must have at least 7 characters, or charAt throws
		// StringIndexOutOfBoundsException. Tokens after the second are ignored.
		String [] tokens = cacheName.split("-");
		if (tokens.length == 1) 
		{
			res = new File(sCacheDirectory, tokens[0]);
		}
		else 
		{	
			// Use chars 0 - 6 in the prefix directory path
			String prefixMD5 = tokens[0];
			String cacheFileName = tokens[1];
			String dir = sCacheDirectory;
			dir += (dir.endsWith("/") ? "" : "/"); 
			// Example: "0a1b2c3d...-ffee..." gives <cache>/0/a/1/b/2/c/3/ffee.... Every name built
			// by makeCacheName for one URL therefore lands in the same directory.
			for (int index = 0; index <= 6; index++)
			{
				dir += prefixMD5.charAt(index) + "/";
			}
				
			res = new File(dir, cacheFileName);
		}
		
		return res;
	}
	
	
	// Convenience method with type "DEFAULT" and no request headers
	public static String makeCacheName(String url)
	{
		return makeCacheName(url, "DEFAULT", null /* no request headers */);
	}
	

	/**
	 * Given a URL returns the cache name that can be used to retrieve the file from cache.
	 * 
	 * @param url the URL of the remote asset.
	 * @param type the type of cache item
	 * @param requestHeaders the request headers 
	 * 
	 * @return a cache name (MD5) based off of the specified URL and type.
	 */
	public static String makeCacheName(String url, String type, String requestHeaders)
	{
		// The cache name will be composed of:
		//  	<MD5 of URL> - <MD5 of URL + type + Range header>
		//		This will ensure that there is an MD5 sum usuable as part of the file name
		
		List<String[]> requestHeadersList = DRMUtilities.extractHttpHeaders(requestHeaders);
		
		// Extract the Range header
		String rangeHeader = "";
		// There is no break, so when Range appears more than once the last value wins. Header
		// names compare case-sensitively.
		for (String [] header : requestHeadersList)
		{
			if ("Range".equals(header[0]))
			{
				rangeHeader = header[1];
			}
		}
		
		// Only the second MD5 varies with type and Range, so different ranges of one URL get
		// distinct files in a shared directory. A null type hashes the same as an empty one.
		String nameCache = url + (type == null ? "" : type) + rangeHeader;
		String res = DRMUtilities.md5(url.getBytes()) + "-" + DRMUtilities.md5(nameCache.getBytes());
		
		return res;
	}

	
	/**
	 * Retrieves the cache information for the specified cache entry.
	 * This method locks at a cache file level.
	 * 
	 * @param cacheName the name of the cache entry 
	 * @return the cache information 
	 */
	public static DRMCacheInfo createDRMCacheInfo(String cacheName)
	{
		try
		{
			CacheItem cacheItem = loadCacheItem(cacheName, true);
			
			DRMCacheInfo result = null;
			
			// Returns null for a missing entry or one of another type.
			if (cacheItem != null && cacheItem.getCacheItemType() == CacheItemType.CACHED_MEDIA_INFO)
			{
				CachedMediaInfo cachedMediaInfo = (CachedMediaInfo)cacheItem;
				DRMCacheState cacheState;
				if (cachedMediaInfo.allEntriesCached())
				{
					cacheState = DRMCacheState.COMPLETE;
				}
				else if (cachedMediaInfo.numSegmentsDownloaded() > 0)
				{
					cacheState = DRMCacheState.PARTIAL;
				}
				else
				{
					cacheState = DRMCacheState.NONE;
				}

				// Extract the available audio/subtitle tracks
				List<DRMContent.AudioTrack> cachedAudioTracks = new ArrayList<DRMContent.AudioTrack>();
				for (CachedMediaInfoAudioTrack cachedMediaInfoAudioTrack : cachedMediaInfo.getCachedAudioTracks().values())
				{
					cachedAudioTracks.add(cachedMediaInfoAudioTrack.getAudioTrack());
				}
				
				List<DRMContent.SubtitleTrack> cachedSubtitleTracks = new ArrayList<DRMContent.SubtitleTrack>();
				for (CachedMediaInfoSubtitleTrack cachedMediaInfoSubtitleTrack : cachedMediaInfo.getCachedSubtitleTracks().values())
				{
					cachedSubtitleTracks.add(cachedMediaInfoSubtitleTrack.getSubtitleTrack());
				}
				
				// Durations are cast to long, dropping any fraction.
				result = new DRMCacheInfo(cachedMediaInfo.mRootURL.toURI(),
						  				  cacheName, 
						  				  cacheState, 
						  				  cachedMediaInfo.getCachedVideoTrack().getVideoQualityLevel(),
						  				  cachedAudioTracks, 
						  				  cachedSubtitleTracks, 
						  				  (long)cachedMediaInfo.getTotalDuration(),
						  				  (long)cachedMediaInfo.getTotalPlaybackTimeAvailable(), 
						  				  cachedMediaInfo.getLastRead(), 
						  				  cachedMediaInfo.getLastWrite());
			}
			
			return result;
		}
		catch (Exception e)
		{
			// Any failure here, for example from toURI, is reported as IO_ERROR.
			throw new DRMAgentException("Unable to load cache information: " + e.getMessage(), DRMError.IO_ERROR, e);
		}
	}
	
	
	/**
	 * Creates a new instance of <code>CachedMediaContent</code> based on the supplied arguments.
	 * 
	 * @param cacheName the name of the cache
	 * @param type the cache type
	 * @param responseCode the HTTP response code
	 * @param responseHeaders the HTTP response headers
	 * @param responseSize the response body size in bytes
	 * @param response the HTTP response body
	 * 
	 * @return a new instance of <code>CachedMediaContent</code> 
	 */
	public static CachedMediaContent createCachedMediaContent(String cacheName, String type,
			int responseCode, String responseHeaders, int responseSize, byte[] response)
	{
		List<String[]> responseHeadersList = DRMUtilities.extractHttpHeaders(responseHeaders);
		
		CachedMediaContent tempCachedMediaContent = new CachedMediaContent();
		tempCachedMediaContent.mCacheName = cacheName;
		tempCachedMediaContent.mResponseCode = responseCode;
		tempCachedMediaContent.mResponseHeaders = responseHeaders;
		// mTotalBytes starts as responseSize and is then replaced, either from the headers or by
		// the body length.
		tempCachedMediaContent.mTotalBytes = responseSize;
		tempCachedMediaContent.setResponseBodySize(responseSize);
		tempCachedMediaContent.setResponseBody(response);
		tempCachedMediaContent.mType = type;
		
		if (!responseHeadersList.isEmpty())
		{
			populateSizesAndRange(tempCachedMediaContent, responseHeadersList);
		}
		else
		{
			if (response != null)
			{
				tempCachedMediaContent.mTotalBytes = response.length;
			}
		}
		
		return tempCachedMediaContent;
	}
	
	
	/**
	 * Populates the size and range on the supplied <code>CachedMediaContent</code> instance.
	 */
	public static void populateSizesAndRange(CachedMediaContent tempCachedMediaContent, List<String[]> responseHeaders)
	{
		long totalBytes = -1, from = -1, to = -1;

		String[] extractHeader = extractHeader("Content-Range", responseHeaders);
		if (extractHeader == null)
		{
			// Without a Content-Range fall back to the Content-Length
			extractHeader = extractHeader("Content-Length", responseHeaders);
			if (extractHeader != null)
			{
				// Content-Length path: 5000 gives from 0 and to 5000, so here to equals the
				// length. With Content-Range, to is the last byte index.
				totalBytes = Long.parseLong(extractHeader[1]);
				from = 0;
				to = totalBytes;
			}
			else
			{
				// Reached when the headers have neither Content-Range nor Content-Length.
				throw new RuntimeException("Could not find any usable headers");
			}
		}
		else
		{
			Pattern pattern = Pattern.compile("bytes (\\d{1,20})-(\\d{1,20})/(\\d{1,20})");
			Matcher matcher = pattern.matcher(extractHeader[1]);
			
			if (matcher.matches())
			{
				// The format is simply:
				// Content-Range: bytes 100-699/2400399
				from = Long.parseLong(matcher.group(1));
				to = Long.parseLong(matcher.group(2));
				totalBytes = Long.parseLong(matcher.group(3));
			}
		}
		
		tempCachedMediaContent.mTotalBytes = totalBytes;
		tempCachedMediaContent.mFrom = from;
		tempCachedMediaContent.mTo = to;
	}
	
	
	/**
	 * Extracts a specific header from the list of headers.
	 */
	public static String [] extractHeader(String name, List<String[]> responseHeaders)
	{
		// First match wins. The whole name/value pair is returned, or null when none matches.
		String [] res = null;
		
		for (String [] kvp : responseHeaders)
		{
			if (name.equals(kvp[0]))
			{
				res = kvp;
				break;
			}
		}
		
		return res;
	}
	
	
	/*
	 * Locking: there is a read/write lock per cache name, reference counted so it can be removed
	 * once nobody uses it. Reads use the read lock while writes use the write lock.
	 */
	
	/**
	 * Obtains a <code>Lock</code> for the specified cache item - read or write locks are obtained depending on the <code>forWriting</code> argument.
	 * <b>Note:</b> this method does not pre-initialize the underlying cache directories/files!
	 * 
	 * @param cacheName the name of the cache entry.
	 */
	private static LockWrapper getCacheLock(String cacheName, boolean forWriting)
	{
		DRMUtilities.v(TAG, "Retrieving %s lock for %s", (forWriting == true ? "write" : "read"), cacheName);
		
		LockHolder lockHolder;
		// We must maintain reference counts which need to be kept in sync with the actual Lock instance which we return
		// otherwise we won't be able to remove the Lock.
		sCacheLockerLock.lock();
		
		try
		{
			// Get or create a lock
			lockHolder = _cacheLocks.get(cacheName);
			if (lockHolder == null)
			{
				lockHolder = new LockHolder();
				lockHolder._reentrantReadWriteLock = new ReentrantReadWriteLock();
				_cacheLocks.put(cacheName, lockHolder);
			}
			// Counts go up before waiting. A concurrent returnLock that brings the other count to
			// zero therefore cannot remove this holder while this thread still waits on its lock.
			lockHolder.readRefCount += forWriting ? 0 : 1;
			lockHolder.writeRefCount += forWriting ? 1 : 0;
		}
		finally
		{
			sCacheLockerLock.unlock();
		}			
		
		try
		{
			// Obtain the lock to read/write (outside of locks on _cacheLocks)
			// However note again: we DO NOT decrement the reference count here - we will do it when the lock is released
			Lock actualLock = forWriting ? lockHolder._reentrantReadWriteLock.writeLock() : lockHolder._reentrantReadWriteLock.readLock();
			// Waiting happens after sCacheLockerLock is released. returnLock needs that lock
			// before it can unlock, so holding it here would stop the current owner from ever
			// releasing, and every wait would run into the 15 * 1000 = 15,000 ms timeout.
			if (!actualLock.tryLock(15 * 1000, TimeUnit.MILLISECONDS))
			{
				String errorMsg = "Could not obtain cache item " + (forWriting ? "write" : "read") + " locker lock before timeout: " + cacheName;
				DRMUtilities.e(TAG, errorMsg);
	
				// Decrement reference count - we don't have a lock
				sCacheLockerLock.lock();
				try
				{
					dropReference(cacheName, lockHolder, !forWriting);
				}
				finally
				{
					sCacheLockerLock.unlock();
				}
				
				throw new DRMAgentException(errorMsg, DRMError.IO_ERROR);
			}
			
			DRMUtilities.v(TAG, "Lock obtained: " + cacheName);
			DRMUtilities.v(TAG, "  Read Ref:  " + lockHolder.readRefCount);
			DRMUtilities.v(TAG, "  Write Ref: " + lockHolder.writeRefCount);
			
			LockWrapper result = new LockWrapper();
			result.lock = actualLock;
			result.isReadLock = !forWriting;
			
			return result;
		}
		catch (InterruptedException e)
		{
			String errorMsg = "Interrupted while obtaining cache item lock";
			DRMUtilities.e(TAG, errorMsg, e);
			throw new DRMAgentException(errorMsg, DRMError.INTERRUPTED);
		}
	}
	
	
	/**
	 * Returns a previously issued lock (i.e. decrements the appopriate reference counter and removes the lock if all reference counters hit zero).
	 * 
	 * @param cacheName the name of the cache entry.
	 * @param lockWrapper the lock to return.
	 */
	private static void returnLock(String cacheName, LockWrapper lockWrapper)
	{
		// We must decrement reference counts and remove/unlock in a thread safe manner
		sCacheLockerLock.lock();
		try
		{
			// A missing holder means every reference was already returned; it throws before
			// unlocking anything.
			LockHolder lockHolder = _cacheLocks.get(cacheName);
			if (lockHolder == null)
			{
				throw new DRMAgentException("No lock holder availble when going to unlock: " + cacheName, DRMError.INVALID_STATE);
			}
			
			lockWrapper.lock.unlock();
			
			dropReference(cacheName, lockHolder, lockWrapper.isReadLock);
			
			if (DRMUtilities.isLoggableV())
			{
				DRMUtilities.v(TAG, "Lock released: " + cacheName);
				DRMUtilities.v(TAG, "  Read Ref:  " + lockHolder.readRefCount);
				DRMUtilities.v(TAG, "  Write Ref: " + lockHolder.writeRefCount);
			}
		}
		finally
		{
			sCacheLockerLock.unlock();
		}
	}
	
	
	/**
	 * Drops one reference to a lock holder. The caller holds sCacheLockerLock.
	 */
	private static void dropReference(String cacheName, LockHolder lockHolder, boolean isReadLock)
	{
		lockHolder.readRefCount -= isReadLock ? 1 : 0;
		lockHolder.writeRefCount -= isReadLock ? 0 : 1;
		
		// The holder is dropped only when no thread holds or waits for either lock. This keeps
		// the map from growing with every name ever used.
		if (lockHolder.readRefCount == 0 && lockHolder.writeRefCount == 0)
		{
			DRMUtilities.v(TAG, "Removing cache lock holder due to no references");
			
			_cacheLocks.remove(cacheName);
		}
	}
	
	
	/**
	 * Returns true only once this caller has marked url in progress; the caller must then call
	 * unmarkInProgress. Returns false on timeout without marking. The timeout is checked only
	 * after a failed attempt, so timeout 10000 with interval 500 gives about 20 retries.
	 */
	public static boolean markInProgressOrWaitForCompletion(String url, int playbackRetryInterval, int playbackTimeout) throws InterruptedException
	{
		long tWaitStarted = System.currentTimeMillis();
		
		// Retry marking until it succeeds or the timeout passes
		while (!markInProgress(url))
		{
			if (System.currentTimeMillis() > tWaitStarted + playbackTimeout)
			{
				return false;
			}
			
			Thread.sleep(playbackRetryInterval);
		}
		return true;
	}
	
	
	/**
	 * Calculates and returns the spaced occupied by the specified cached entry.
	 * 
	 * @param cacheName the name of the cache entry.
	 * 
	 * @return the size in bytes
	 */
	public static long calculateSpaceOccupied(String cacheName)
	{
		long tStart = System.currentTimeMillis();
		
		long ret = 0;
		try
		{
			File file = createCacheFile(cacheName);
			// Any read failure, including a file shorter than 2 bytes, ends in the catch and
			// reports 0. Types other than the two below also give 0.
			CacheItemType cacheItemType = guessCacheItemType(file);
			switch (cacheItemType)
			{
				// CachedMediaInfo: measure the other files in its directory
				case CACHED_MEDIA_INFO:
					// Content entries for the same URL share this directory. This therefore
					// measures their data and leaves out the info file itself.
					ret = calculateSizeOccupied(file);
					break;
					
				// CachedMediaContent: measure the file itself
				case CACHED_MEDIA_CONTENT:
					ret = file.length();
					break;
					
				default:
					break;
			}
		}
		catch (Exception e)
		{
			DRMUtilities.e(TAG, "Error occurred while calculating space occupied: " + e.getMessage(), e);
			return 0;
		}
		
		DRMUtilities.i(TAG, "Calculated space occupied by %s completed in %d ms", cacheName, (System.currentTimeMillis() - tStart));
		
		return ret;
	}

	
	/**
	 * Determines the size occupied by all files in the directory of the specified cache entry,
	 * other than the entry file itself. 
	 * 
	 * @param entryFile the base cache entry file.
	 * @return the total size in bytes
	 */
	private static long calculateSizeOccupied(final File entryFile)
	{
		// The list of files to evaluate
		File [] files = entryFile.getParentFile().listFiles(new FileFilter()
			{
				// Return any file which does not exactly match the specified filename
				@Override
				public boolean accept(File pathname)
				{
					return !pathname.equals(entryFile);
				}
			});
		
		// Calculate the size
		long totalSize = 0;
		if (files != null)
		{
			for (int i = 0; i < files.length; i++)
			{
				totalSize += files[i].length();
			}
		}
		
		return totalSize;
	}
	
	
	/**
	 * Reads the type value stored at the start of the (possibly zipped) file to determine the <code>CacheItemType</code>.
	 * 
	 * @param entryFile the file to parse.
	 * @return the <code>CacheItemType</code>. 
	 * @throws Exception
	 */
	private static CacheItemType guessCacheItemType(File entryFile) throws Exception
	{
		PushbackInputStream pushbackInputStream = new PushbackInputStream(new BufferedInputStream(new FileInputStream(entryFile)), 2);
		
		byte [] buffer = new byte [2];
		int len = pushbackInputStream.read(buffer, 0, buffer.length);
		if (len != buffer.length)
		{
			pushbackInputStream.close();
			
			// Something is wrong with this file
			throw new DRMAgentException("Could not read 1st 2 bytes", DRMError.CACHE_CONSISTENCY_ERROR);
		}
		pushbackInputStream.unread(buffer, 0, buffer.length);				
		
		InputStream inputStream;
		
		// Compressed items start with the zip marker "PK"
		if (buffer[0] == 'P'
			&&
			buffer[1] == 'K')
		{
			ZipInputStream zipInputStream = new ZipInputStream(pushbackInputStream);
			ZipEntry nextEntry = zipInputStream.getNextEntry();
			
			if (nextEntry != null && "CachedItem".equals(nextEntry.getName()))
			{
				// Four bytes are enough for the single readInt below.
				inputStream = new BufferedInputStream(zipInputStream, 4);
			}
			else
			{
				zipInputStream.close();
				
				// Something is wrong with this file
				throw new DRMAgentException("Names in zip do not match", DRMError.CACHE_CONSISTENCY_ERROR);
			}
		}
		else
		{
			inputStream = pushbackInputStream;
		}
		
		DataInputStream dataInputStream = null;
		
		try
		{
			// Retrieve the first 4 bytes from the stream
			dataInputStream = new DataInputStream(inputStream);
			// Only the leading int is read; the rest of the item is never parsed.
			CacheItemType result = CacheItemType.getType(dataInputStream.readInt());
			
			return result;
		}
		finally
		{
			if (dataInputStream != null)
			{
				// Close the stream if it exists
				dataInputStream.close();	
			}
		}
		
	}
	
	
	/**
	 * Creates a new instance of <code>CachedMediaInfo</code> based on the supplied arguments.
	 * 
	 * @param cacheName the name of the cache
	 * @param rootUrl the root URL of the remote asset the cache item represents
	 * 
	 * @return a new instance of <code>CachedMediaInfo</code> 
	 */
	public static CachedMediaInfo createCachedMediaInfo(String cacheName, URL rootUrl)
	{
		CachedMediaInfo tempCachedMediaInfo = new CachedMediaInfo();
		tempCachedMediaInfo.mCacheName = cacheName;
		tempCachedMediaInfo.mRootURL = rootUrl;
		
		return tempCachedMediaInfo;
	}


	/**
	 * Clears the cache entry for the specified cache name. If <code>clearAssociatedData</code> is
	 * true then this will remove the content of the entry's directory on disk as well.
	 * This method locks at a cache file level. 
	 * 
	 * @param cacheName the name of the cache entry.
	 * @param clearAssociatedData whether to clear the files used by the entry on disk.
	 */	
	public static void clearCachedMediaContent(String cacheName,
			boolean clearAssociatedData)
	{
		// Remove the cached media content entry first
		LockWrapper lock = CacheManager.getCacheLock(cacheName, true);
		File cacheFile = null;
		try
		{
			if (sUseInMemoryCache)
			{
				sInMemoryCache.remove(cacheName);
			}
			else
			{
				// Remove from the fast cache
				if (sFastCachedItems.containsKey(cacheName))
				{
					sFastCachedItems.remove(cacheName);
				}
				
				// Find the cache file from disk
				cacheFile = CacheManager.createCacheFile(cacheName);
				if (cacheFile.exists())
				{
					if (!cacheFile.delete())
					{
						// Unlikely but mark as delete on exit if not possible to delete
						cacheFile.deleteOnExit();
					}
				}
			}
		}
		finally
		{
			CacheManager.returnLock(cacheName, lock);
		}
				
		// Now remove any associated data on disk
		if (clearAssociatedData)
		{
			// Obtain the write lock again
			lock = CacheManager.getCacheLock(cacheName, true);
			try
			{
				// cacheFile is null only on the in-memory path, which this check skips.
				if (!sUseInMemoryCache)
				{
					// Delete the content of the directory
					File parentDirectory = cacheFile.getParentFile();
					if (parentDirectory.exists())
					{
						// This removes every file in the directory: all types and ranges cached
						// for the same URL, not only this entry. For a name without '-', the
						// parent is the cache directory itself.
						DRMUtilities.deleteDirectoryContent(parentDirectory);
					}
				}
			}
			finally
			{
				CacheManager.returnLock(cacheName, lock);
			}
		}
	}


	/**
	 * Retrieves the specified cached media content.
	 * This method locks at a cache file level. 
	 * 
	 * @param cacheName the name of the cache entry.
	 * 
	 * @return the <code>CachedMediaContent</code> instance or null.
	 */
	public static CachedMediaContent loadCachedMediaContent(String cacheName)
	{
		// closeStreams false: the read lock stays held until the stream opened here is closed, for
		// example by getInputStream().close() as in validate.
		CacheItem cacheItem = CacheManager.loadCacheItem(cacheName, false);
		if (cacheItem instanceof CachedMediaContent)
		{
			return (CachedMediaContent) cacheItem;
		}
		
		DRMUtilities.w(TAG, "Loaded CacheItem %s, expected CachedMediaContent but it is %s", cacheName, cacheItem == null ? "null" : cacheItem.getCacheItemType().name());
		return null;
	}


	/**
	 * Retrieves the specified cached media info instance.
	 * This method locks at a cache file level. 
	 * 
	 * @param cacheName the name of the cache entry.
	 * 
	 * @return the <code>CachedMediaInfo</code> instance or null.
	 */
	public static CachedMediaInfo loadCachedMediaInfo(String cacheName)
	{
		CacheItem cacheItem = CacheManager.loadCacheItem(cacheName, true);
		if (cacheItem instanceof CachedMediaInfo)
		{
			return (CachedMediaInfo) cacheItem;
		}
		
		DRMUtilities.w(TAG, "Loaded CacheItem %s, expected CachedContentInfo but it is %s", cacheName, cacheItem == null ? "null" : cacheItem.getCacheItemType().name());
		return null;
	}


	/**
	 * Retrieves the overall cache index.
	 * This method locks at a cache file level. 
	 * 
	 * @return the <code>CacheIndex</code> instance or null.
	 */
	public static CacheIndex loadCacheIndex()
	{
		DRMUtilities.d(TAG, "Loading cache index");
		
		// "cache.idx" has no '-', so it lives directly in the cache directory.
		CacheItem cacheItem = CacheManager.loadCacheItem("cache.idx", true);
		if (cacheItem instanceof CacheIndex)
		{
			CacheIndex cacheIndex = (CacheIndex) cacheItem;
			
			DRMUtilities.d(TAG, "Cache index loaded: " + cacheIndex);
			
			// If we haven't updated the list in 1 hour then check the list again
			if (cacheIndex.getLastWrite() < System.currentTimeMillis() - 3600000)
			{
				// Uses a separate lock name, "index", distinct from "cache.idx". storeCacheItem
				// below can therefore take the write lock on the index file while this read lock
				// is held. The rescan runs when the last write is more than 3600000 ms (1 hour)
				// old.
				LockWrapper lockWrapper = CacheManager.getCacheLock("index", false);
				
				try
				{
					// Scan the list for cache items that do not exist
					List<String> purged = new ArrayList<String>();
					
					boolean updated = false;
					
					// isCached takes each entry's read lock in turn.
					for (String cacheName : cacheIndex.mCacheNames)
					{
						// Either it has never been downloaded in which case it should never have been indexed
						// or entire cache or has been purged
						if (!isCached(cacheName))
						{
							purged.add(cacheName);
							updated = true;
						}
					}
					
					if (updated)
					{
						// The disk copy is rewritten first. The in-memory timestamp is then
						// refreshed, so this instance is not rescanned for another hour.
						if (cacheIndex.mCacheNames.removeAll(purged))
						{
							// We removed entries
							CacheManager.storeCacheItem(cacheIndex);
						}
						// Update the last write time of the in-memory object to save on read operations
						cacheIndex.setLastWrite(System.currentTimeMillis());
					}
				}
				finally
				{
					CacheManager.returnLock("index", lockWrapper);
				}
			}
			
			return (CacheIndex) cacheItem;
		}
		else
		{
			DRMUtilities.w(TAG, "Loaded CacheItem %s, expected CachedItemNames but it is %s", "cache.idx", cacheItem == null ? "null" : cacheItem.getCacheItemType().name());
			return null;
		}
	}

	
	/**
	 * Creates a new instance of <code>CachedMediaContent</code> based on the supplied arguments.
	 * 
	 * @param cacheName the name of the cache
	 * @param type the cache type
	 * @param responseCode the HTTP response code
	 * @param responseHeaders the HTTP response headers
	 * @param responseSize the response body size in bytes
	 * @param response the HTTP response body
	 * 
	 * @return a new instance of <code>CachedMediaContent</code> 
	 */
	public static CachedMediaContent createCachedMediaContent(String cacheName,
			String type,
			int responseCode,
			String responseHeaders,
			int responseSize,
			ByteBuffer response)
	{
		List<String[]> responseHeadersList = DRMUtilities.extractHttpHeaders(responseHeaders);
		
		CachedMediaContent tempCachedMediaContent = new CachedMediaContent();
		tempCachedMediaContent.mCacheName = cacheName;
		tempCachedMediaContent.mResponseCode = responseCode;
		tempCachedMediaContent.mResponseHeaders = responseHeaders;
		// Unlike the byte[] variant, mTotalBytes is left unset unless headers exist or the body is
		// non-null. Without headers it comes from responseSize.
		tempCachedMediaContent.setResponseBodySize(responseSize);
		tempCachedMediaContent.setResponseBody(response);
		tempCachedMediaContent.mType = type;
		
		if (!responseHeadersList.isEmpty())
		{
			populateSizesAndRange(tempCachedMediaContent, responseHeadersList);
		}
		else
		{
			if (response != null)
			{
				tempCachedMediaContent.mTotalBytes = responseSize;
			}
		}
		
		return tempCachedMediaContent;
	}
	
	
	/**
	 * Wrapper class to keep track of reference counts which must be 
	 * managed in sync with locks on _cacheLocks
	 */
	private static class LockHolder
	{
		/**
		 * Kept in _cacheLocks while either count is above zero. Counts normally change under
		 * sCacheLockerLock.
		 */
		ReentrantReadWriteLock _reentrantReadWriteLock;
		int readRefCount;
		int writeRefCount;
	}
	
	
	private static class LockWrapper
	{
		/**
		 * isReadLock tells returnLock which counter to decrement.
		 */
		Lock lock;
		boolean isReadLock;
	}
	
	
	public static boolean performIntegrityCheck(String cacheName, boolean persistUpdates)
	{
		// persistUpdates needs the write lock. storeCacheItem below takes the write lock for the
		// same name, and a ReentrantReadWriteLock read holder cannot upgrade to it. The write
		// holder may still take the read lock in loadCacheItem on this thread.
		LockWrapper lockWrapper = CacheManager.getCacheLock(cacheName, persistUpdates);
		
		boolean integrityCheckError;
		
		try
		{
			File file = CacheManager.createCacheFile(cacheName);
			if (!file.exists())
			{
				// false here means nothing was changed, not that the entry is consistent.
				return false;
			}
			
			// closeStreams true, so the nested read lock is released before this returns.
			CacheItem cacheItem = CacheManager.loadCacheItem(cacheName, true);
			if (cacheItem == null || cacheItem.getCacheItemType() != CacheItemType.CACHED_MEDIA_INFO)
			{
				return false;
			}
			
			CacheIntegrityReport report = new CacheIntegrityReport();
			
			CacheIntegrityCheckRequest req = new CacheIntegrityCheckRequest();
			
			// Default to validating only the current played over segments
			req.performFullCacheCheck = false;
			
			req.persistUpdates = persistUpdates;
			
			CachedMediaInfo cachedMediaInfo = (CachedMediaInfo) cacheItem;
			
			DRMUtilities.d(TAG, "Performing integrity check for " + cacheName + " (" + (persistUpdates ? "cleanup will be done" : "no cleanup requested") + ")");
			
			long t1 = System.currentTimeMillis();
			
			// Analyze/cleanup all audio/video/subtitle tracks
			CachedMediaInfoVideoTrack cachedVideoTrack = cachedMediaInfo.getCachedVideoTrack();
			// Plain assignment because the video track comes first. Later tracks use |= rather
			// than ||, so every track is still validated after one of them changed.
			integrityCheckError = validate(cachedVideoTrack, req, report);
			
			Map<AudioTrack, CachedMediaInfoAudioTrack> cachedAudioTracks = cachedMediaInfo.getCachedAudioTracks();
			for (CachedMediaInfoAudioTrack cachedMediaInfoAudioTrack : cachedAudioTracks.values())
			{
				integrityCheckError |= validate(cachedMediaInfoAudioTrack, req, report);
			}
			
			Map<SubtitleTrack, CachedMediaInfoSubtitleTrack> cachedSubtitleTracks = cachedMediaInfo.getCachedSubtitleTracks();
			for (CachedMediaInfoSubtitleTrack cachedMediaInfoSubtitleTrack : cachedSubtitleTracks.values())
			{
				integrityCheckError |= validate(cachedMediaInfoSubtitleTrack, req, report);
			}
			
			long t2 = System.currentTimeMillis();
			
			DRMUtilities.d(TAG, "Integrity check completed in %d ms", t2 - t1);
			DRMUtilities.d(TAG, "  Inconsistencies Found:                    %s", report.inconsitenciesDetected() ? "yes" : "no");
			DRMUtilities.d(TAG, "  Cached Media Info Parts Updated:          %d", report.numCachedMediaInfoPartUpdated);
			DRMUtilities.d(TAG, "  Cached Media Info Part Targets Removed:   %d", report.numCachedMediaInfoPartTargetRemoved);
			
			// ONLY if necessary - persist the changes if required and errors are found
			if (integrityCheckError)
			{
				if (persistUpdates)
				{
					DRMUtilities.d(TAG, "Integrity check found cache issues, will persist cleaned up cache information");
					
					// Reentrant: this thread already holds the write lock for cacheName.
					CacheManager.storeCacheItem(cachedMediaInfo);
				}
			}
		}
		finally
		{
			CacheManager.returnLock(cacheName, lockWrapper);
		}
		
		return integrityCheckError;
	}
	
	
	public static class CacheIntegrityCheckRequest
	{
		public boolean performFullCacheCheck;
		public boolean persistUpdates;
	}
	
	
	public static class CacheIntegrityReport
	{
		public boolean dirty;
		public int numCachedMediaInfoPartUpdated;
		public int numCachedMediaInfoPartTargetRemoved;
		
		public boolean inconsitenciesDetected()
		{
			// Counts parts and removed targets. dirty can differ, since it records only changes to
			// a cached flag.
			return numCachedMediaInfoPartUpdated > 0 || numCachedMediaInfoPartTargetRemoved > 0;
		}
	}
	
	
	/**
	 * Checks the specified root <code>CachedMediaInfoTrack</code> for consistency and cleans up consistency
	 * issues along the way.
	 * 
	 * <ul>
	 * 	<li>Cached Parts:  Ensures that cached media info parts are marked as NOT CACHED if body targets are missing</li>
	 * 	<li>Body Targets: Ensures that body targets of parts can actually be loaded</li>
	 * </ul>
	 * 
	 * @param req whether to perform full cache checks
	 * @return true if the track data was changed, false if not
	 */
	public static boolean validate(CachedMediaInfoTrack cachedTrack, CacheIntegrityCheckRequest req, CacheIntegrityReport report)
	{
		DRMUtilities.d(TAG, "Validating cached media info track of type " + cachedTrack.getCachedMediaInfoTrackType());
		
		List<CachedMediaInfoPart> segments = cachedTrack.getCachedMediaInfoParts();
		
		boolean validationErrorDetected = false;
		
		// If this is TRUE then a part upstream of the current one is not flagged as cached; unless a full check
		// was requested, validation stops at the next part
		boolean shouldExitEarly = false;
		
		// Example without a full check: for parts [cached, not cached, cached], parts 0 and 1 are
		// validated and the loop stops before part 2. If validating part 1 marks it cached, part 2
		// is checked as well.
		for (CachedMediaInfoPart segment : segments)
		{
			if (shouldExitEarly && !req.performFullCacheCheck)
			{
				DRMUtilities.d(TAG, "Upstream part not marked as cached, breaking out");
				break;
			}
			
			if (!segment.mCached)
			{
				shouldExitEarly = true;
				
				DRMUtilities.d(TAG, "Will exit validation in the next loop, upstream part not marked as cached");
			}
			
			boolean currentNibblingError = validate(segment, report);
			validationErrorDetected |= currentNibblingError;
			
			// Keep going if validation found the part to be fully cached after all
			if (currentNibblingError && shouldExitEarly && segment.mCached)
			{
				DRMUtilities.d(TAG, "Resetting shouldBreak flag to examine next item after validation proved it was actually fully cached after all");
				
				shouldExitEarly = false;
			}
		}
		
		// Update the dirty flag CacheIntegrityReport incrementally because multiple tracks may be "dirty"
		report.dirty |= validationErrorDetected;
		
		DRMUtilities.d(TAG, "Validation completed: " + (report.inconsitenciesDetected() ? "cache inconsistencies found" : "no errors found") + " dirty: " + (report.dirty ? "yes" : "no"));
		
		return validationErrorDetected;
	}
	
	
	/**
	 * Validates the targets of the specified part and updates its cached flag accordingly.
	 * 
	 * @return true if the cached flag of the part was changed
	 */
	public static boolean validate(CachedMediaInfoPart part, CacheIntegrityReport report)
	{
		boolean validationErrorDetected = false;
		
		DRMUtilities.d(TAG, "Validating cached media info part: " + part.mCacheName + "/" + part.mSequenceNumber + "/" + part.mCached);
		
		List<CachedMediaInfoPartTarget> targets = part.mTargets;
		
		// Stays true for a part with no targets, which is then marked cached.
		boolean allTargetsCached = true;
		
		for (CachedMediaInfoPartTarget target : targets)
		{
			DRMUtilities.d(TAG, "Validating cached media info part target: " + target.mCacheName + "/" + target.mTarget);
			
			try
			{
				// If the target is not cached then the part must be incomplete
				if (!isCached(target.mCacheName))
				{
					allTargetsCached = false;
	
					if (part.mCached)
					{
						report.numCachedMediaInfoPartUpdated++;
						validationErrorDetected = true;
						
						part.mCached = false;	
					}
					
					continue;
				}
				
				// Otherwise we have to load the actual body target and ensure that it can be read
				CachedMediaContent content = CacheManager.loadCachedMediaContent(target.mCacheName);
				
				// null means the target loaded as another type or failed to load. loadCacheItem
				// has already deleted a file that failed to parse.
				if (content == null)
				{
					report.numCachedMediaInfoPartTargetRemoved++;
					
					allTargetsCached = false;
					
					if (part.mCached)
					{
						report.numCachedMediaInfoPartUpdated++;
						validationErrorDetected = true;
						
						part.mCached = false;	
					}
				}
				else
				{
					// Close the stream to release the read lock
					content.getInputStream().close();
				}
			}
			catch (Exception e)
			{
				DRMUtilities.e(TAG, "Error while validating target for: " + target.mTarget, e);
				
				if (part.mCached)
				{
					report.numCachedMediaInfoPartUpdated++;
					validationErrorDetected = true;
					
					part.mCached = false;	
				}
			}
		}
		
		// If all targets are cached but we haven't flagged this part as cached, fix that
		if (allTargetsCached)
		{
			if (!part.mCached)
			{
				report.numCachedMediaInfoPartUpdated++;
				validationErrorDetected = true;
				
				part.mCached = true;
			}
		}

		// Update the dirty flag on the report
		// (we have to do it incrementally because multiple parts may have different "dirty" flag values)
		report.dirty |= validationErrorDetected;
		
		return validationErrorDetected;
	}
	
	
	/**
	 * Validates that the body target, if cached, loads properly.
	 * 
	 * @param bodyTarget the body target to validate (by loading it)
	 * 
	 * @return <code>false</code> if loading the cached body target failed, <code>true</code> otherwise
	 */
	public static boolean validate(CachedMediaInfoPartTarget bodyTarget)
	{
		DRMUtilities.d(TAG, "Validating cached media info part target: " + bodyTarget.mCacheName + "/" + bodyTarget.mTarget);
		
		// Load the body target and ensure that it can be read
		try
		{
			if (isCached(bodyTarget.mCacheName))
			{
				CachedMediaContent cachedMediaContent = loadCachedMediaContent(bodyTarget.mCacheName);
				// A null result makes this throw; the catch then reports false.
				cachedMediaContent.getInputStream().close();
			}
			
			// Also true when the target is not cached at all.
			return true;
		}
		catch (Exception e)
		{
			DRMUtilities.e(TAG, "Error while validating target for: " + bodyTarget.mTarget);
			return false;
		}
	}
}
