package com.obmelia.drmagent.v2.internal.download;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo;
import com.obmelia.drmagent.v2.qos.QOSInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ConcurrentDownloader
{
	public final String TAG = "ConcurrentDownloader";
	
	ExecutorService _executorService;
	private List<Future<?>> _currentDownloads = new ArrayList<Future<?>>();

	public ConcurrentDownloader(final int nrOfConcurrentDownloads)
	{
		DRMUtilities.v(TAG, "Creating new concurrent downloader: %d concurrent threads", nrOfConcurrentDownloads);
		// The fixed pool caps how many downloads run at once; further submissions wait in its
		// queue. A count below one throws IllegalArgumentException.
		_executorService = Executors.newFixedThreadPool(nrOfConcurrentDownloads);
	}

	public void initiateDownload(final DownloadAndPlayHelper.CacheTargetRetriever cacheTargetRetriever, final DRMContentImpl drmContent, final CachedMediaInfo.CachedMediaInfoPartTarget target, final QOSInfo.MediaFragment mediaFragment)
	{
		// A Callable is used so checked exceptions from retrieveCacheTarget are kept in the Future
		// and rethrown by awaitCompletion.
		Future<?> future = _executorService.submit(new Callable<Object>()
		{
			public Object call() throws Exception
			{
				cacheTargetRetriever.retrieveCacheTarget(drmContent, target, mediaFragment);
				return null;
			}
		});

		_currentDownloads.add(future);
	}

	public void awaitCompletion() throws DRMAgentException, InterruptedException
	{
		// TODO: this is polling. Fix to let the downloads notify us when completed.
		while (completed() == false)
		{
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				// Most likely called when the user has aborted. Since there is a downloading thread involved, we need to make sure it
				// is aborted too. We'll just send an interrupt to all of them and hope that they will interpret this correctly.
				for (Future<?> future : _currentDownloads)
				{
					// cancel(true) interrupts running downloads, and queued ones never start.
					future.cancel(true);
				}

				_currentDownloads.clear();
				throw e;
			}
		}

		try
		{
			// Throw any exceptions from the threads.
			for (Future<?> future : _currentDownloads)
			{
				try
				{
					// Every future is done here, so get does not block; the first failure in
					// submission order is thrown and later ones are lost.
					future.get();
				}
				catch (InterruptedException e)
				{
				}
				catch (ExecutionException e)
				{
					// A DRMAgentException is rethrown unwrapped to keep its DRMError.
					if (e.getCause() instanceof DRMAgentException)
					{
						// Rethrow original DRMAgent exception
						throw (DRMAgentException) e.getCause();
					}
					else
					{
						throw new DRMAgentException("Error while downloading content: " + e.getMessage(), DRMError.CACHE_CONTENT_RETRIEVAL_ERROR, e);
					}
				}
			}
		}
		finally
		{
			// Cleared even on failure so the next batch starts empty.
			_currentDownloads.clear();
		}
	}

	/**
	 * An empty list counts as completed.
	 */
	private boolean completed()
	{
		for (Future<?> future : _currentDownloads)
		{
			if (future.isDone() == false)
			{
				return false;
			}
		}

		return true;
	}

	public void shutdown()
	{
		_executorService.shutdown();
	}

	/**
	 * Cancels without waiting, so errors from these downloads are never reported.
	 */
	public void reset()
	{
		for (Future<?> future : _currentDownloads)
		{
			future.cancel(true);
		}

		_currentDownloads.clear();
	}
}
