/*
 * Waits on a background thread until a group of other calls, tracked by a shared CountDownLatch,
 * has finished, then merges their results into one response and reports the outcome to a delegate
 * on the main thread. sendRequestsAsync stores the response, delegate and latch in fields that
 * MergedCallTask later reads, so they must be supplied before the task starts. The task waits at
 * most one minute, turns a timeout into a network-unavailable error, and its onPostExecute sends
 * either that error or the response to the delegate.
 */
package sdk.tordavia.webservice.json;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;
import sdk.tordavia.webservice.message.MergedResponseBase;
import sdk.tordavia.webservice.message.WebServicesRequestBase;
import sdk.tordavia.webservice.message.WebServicesResponseBase;
import sdk.tordavia.webservice.util.WebServiceException;

public class MergedClient<R extends WebServicesRequestBase, S extends WebServicesResponseBase>
{
	private R request;
	private S response;
	private CountDownLatch latch;
	private JsonClientDelegate<S> delegate;
	
	public MergedClient(WebServicesRequestBase request, Context context)
	{
		// Unchecked cast; a request of the wrong type only fails later, where request is used as
		// R. The context is not kept.
		this.request = (R) request;
	}
	
	public void sendRequestsAsync(S response, JsonClientDelegate<S> delegate, CountDownLatch latch)
	{		
		SdkLog.getLogger().log(Level.FINE,"Waiting for Merged Request: " + this.request.getRequestKey());
		
		this.delegate = delegate;
		this.response = response;
		this.latch = latch;
		
		// The thread-pool executor lets this waiting task run alongside other AsyncTasks instead
		// of queuing behind them on the serial executor. The Object argument is ignored by
		// doInBackground.
		new MergedCallTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object());
	}
	
	final class MergedCallTask extends AsyncTask<Object, WebServiceException, S>
	{
		/**
		 * Set on the worker thread in waitForMerge and read in onPostExecute; a non-null value
		 * selects the error callback.
		 */
		private WebServiceException error = null;
		private MergedClient client = MergedClient.this;
		
		@Override
		protected S doInBackground(Object... params)
		{
			return waitForMerge();
		}
		
		protected void onPostExecute(S response)
		{
			if(error != null)
			{
				if (client.delegate != null)
				{
					delegate.OnRequestError(error);
				}
			}
			else
			{
				if (client.delegate != null)
				{		
					delegate.OnRequestCompleted(response);
				}
			}
		}
		
		private S waitForMerge()
		{
			// Renames the pooled worker thread to the request key, and the name is not restored
			// afterwards.
			Thread.currentThread().setName(request.getRequestKey());
			try
			{
				// await returns early when the count reaches zero, so a count still above zero
				// afterwards means the one-minute limit passed first.
				latch.await(1, TimeUnit.MINUTES);
				if(latch.getCount() != 0)
					throw new IOException("Merged call has timed out.");
				
				// A response that is not a MergedResponseBase throws ClassCastException here,
				// which the generic catch below turns into an error.
				MergedResponseBase r = (MergedResponseBase) response;
				if(r.Fault_2 == null && r.shouldMerge)
				{
					r.mergeResponses();
					// Runs on the worker thread, and only after a successful merge.
					delegate.OnCompleteInBackground(response);
				}
			}
			catch (IOException e)
			{
				SdkLog.getLogger().log(Level.SEVERE, "IOException - Error making call: " + e.getMessage() + " : " + e.toString(), e);
				error = new WebServiceException("Network connection not available.", WebServiceException.CDWebServiceExceptionType.NetworkNotAvailableException);
				error.originalException = e;
			}
			catch (Exception e)
			{
				// Prefers the response's own fault as the reported error when it has one. An
				// InterruptedException from await also lands here.
				error = response != null && response.Fault_2 != null ? response.getException() : new WebServiceException(e.getLocalizedMessage()); 
				error.originalException = e;
			}
			// The response is returned even on error, so onPostExecute receives it whichever
			// branch it takes.
			return response;
		}
	}
}
