package com.obmelia.drmagent.v2.internal.download;

import com.obmelia.drmagent.v2.internal.cache.CacheManager;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo;

import java.io.IOException;
import java.net.URL;

/**
 *
 * <p><b>Note:</b> This class is for internal use only. Use of any of the classes, methods and variables
 * defined by this class is prohibited. They are subject to change at any time.<p>
 *
 */
public abstract class DownloadHelper
{
	private DownloadAndPlayHelper.CacheTargetRetriever _cacheTargetRetriever;

	/**
	 * Returns null when nothing is cached under the name from getCacheName.
	 */
	final public CachedMediaInfo loadCachedMediaInfo(DownloadRequest downloadRequest)
	{
		String cacheName = getCacheName(downloadRequest);
		return CacheManager.isCached(cacheName) ? CacheManager.loadCachedMediaInfo(cacheName) : null;
	}

	/**
	 * Subclasses must override this before loadCachedMediaInfo can be used.
	 */
	protected String getCacheName(DownloadRequest downloadRequest)
	{
		throw new UnsupportedOperationException("Not supported");
	}

	public CachedMediaInfo prepareCachedMediaInfo(DownloadRequest downloadRequest) throws IOException
	{
		throw new UnsupportedOperationException("Not supported");
	}

	/**
	 * By default any cached info is accepted.
	 */
	public void validateCachedMediaInfo(CachedMediaInfo cmi)
	{
	}

	public DownloadAndPlayHelper.CacheTargetRetriever getCacheTargetRetriever(DownloadRequest downloadRequest)
	{
		throw new UnsupportedOperationException("Not supported");
	}

	/**
	 * The same playlist URL and line always give the same cache name.
	 */
	public static String getCacheNameForMediaSegment(URL playlistUrl, String playlistLine, int currentPos)
	{
		return CacheManager.makeCacheName(playlistUrl.toString(), playlistLine, null);
	}
}
