/*
 * Base for worker threads that stop cooperatively: stopRunning clears a volatile flag subclasses
 * poll, and ensureNotInterrupted turns a pending interrupt into InterruptedException.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.smooth;

import com.obmelia.drmagent.v2.internal.DRMUtilities;

public abstract class SmoothStreamingThread extends Thread
{
	private static final String TAG = "SmoothStreamingThread";
	
	protected volatile boolean _keepRunning = true;	
	
	public void stopRunning()
	{
		_keepRunning = false;
	}
	
	public boolean isRunning() 
	{		
		return _keepRunning;
	}	
	
	protected void ensureNotInterrupted() throws InterruptedException
	{
		Thread currentThread = Thread.currentThread();
		// isInterrupted leaves the interrupt flag set.
		if (currentThread.isInterrupted())
		{						
			DRMUtilities.d(TAG, "Interrupted, will bail");
			throw new InterruptedException("Interrupted during execution");				
		}				
	}
}
