/*
 * Waits in the background for every partial call of a stacked request to count down a shared
 * latch, then hands the combined response to a StackedJsonClientDelegate on the main thread.
 * sendRequestsAsync stores the response, delegate and latch in fields before starting
 * StackedCallTask on the thread-pool executor. The task waits at most one minute, reports a
 * timeout as a network-unavailable error, and otherwise calls OnCompleteInBackground on the worker
 * thread and OnRequestCompleted afterwards.
 */
package sdk.tordavia.webservice.json;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;
import sdk.tordavia.webservice.message.StackedRequestBase;
import sdk.tordavia.webservice.message.StackedResponseBase;
import sdk.tordavia.webservice.message.WebServicesRequestBase;
import sdk.tordavia.webservice.util.WebServiceException;

public class StackedClient<R extends StackedRequestBase, S extends StackedResponseBase>
{
	private R request;
	private S response;
	private CountDownLatch latch;
	private StackedJsonClientDelegate delegate;
	
	public StackedClient(WebServicesRequestBase request, Context context)
	{
		// Unchecked cast; the context argument is not kept.
		this.request = (R) request;
	}
	
	public void sendRequestsAsync(S response, StackedJsonClientDelegate delegate, CountDownLatch latch)
	{		
		SdkLog.getLogger().log(Level.FINE,"Waiting for Stacked Request...");
		
		this.delegate = delegate;
		this.response = response;
		this.latch = latch;
		
		// The thread-pool executor keeps this waiting task from blocking behind other AsyncTasks
		// on the serial executor.
		new StackedCallTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object());
	}
	
	final class StackedCallTask extends AsyncTask<Object, WebServiceException, S>
	{
		private WebServiceException error;
		private StackedClient client = StackedClient.this;
		
		@Override
		protected S doInBackground(Object... params)
		{
			return waitForCompletion();
		}
		
		protected void onPostExecute(S response)
		{
			// Runs on the main thread after waitForCompletion, so error and response are already
			// final here.
			if(error != null)
			{
				if (client.delegate != null)
					delegate.OnRequestError(error);
			}
			else
			{
				if (client.delegate != null)
				{		
					delegate.OnRequestCompleted(response);
				}
			}
		}
		
		private S waitForCompletion()
		{
			Thread.currentThread().setName(request.getRequestKey());
			try
			{
				// A count above zero after await means at least one partial call neither succeeded
				// nor failed within the minute.
				latch.await(1, TimeUnit.MINUTES);
				if(latch.getCount() != 0)
					throw new IOException("StackedCall has timed out.");
				
				SdkLog.getLogger().log(Level.FINE,"StackedRequest has been completed.");
				// OnCompleteInBackground is skipped when the stacked response has a top-level
				// fault. A null response throws here and is reported through the generic catch.
				if(response.Fault_2 == null)
					delegate.OnCompleteInBackground(response);
			}
			catch (IOException e)
			{
				SdkLog.getLogger().log(Level.SEVERE, "IOException - Error making call: " + e.getMessage() + " : " + e.toString(), e);
				error = new WebServiceException("Network connection not available.", WebServiceException.CDWebServiceExceptionType.NetworkNotAvailableException);
				error.originalException = e;
			}
			catch (Exception e)
			{
				// An InterruptedException from await is also handled here, using the response's
				// fault if present or else the exception's message.
				error = response != null && response.Fault_2 != null ? response.getException() : new WebServiceException(e.getLocalizedMessage()); 
				error.originalException = e;
			}
			return response;
		}
	}
}
