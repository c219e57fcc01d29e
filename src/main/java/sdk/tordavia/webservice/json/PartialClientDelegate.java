/*
 * Receives the result of one call inside a stacked batch, files it under responseKey in the shared
 * StackedResponseBase, and counts down the latch that StackedClient waits on. Successes go into
 * bundledResponses and also notify the stacked delegate; errors go into bundledFaults.
 */
package sdk.tordavia.webservice.json;

import android.content.Context;

import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.SdkLog;
import sdk.tordavia.webservice.message.StackedResponseBase;
import sdk.tordavia.webservice.message.WebServicesResponseBase;
import sdk.tordavia.webservice.util.WebServiceException;

public class PartialClientDelegate<M extends WebServicesResponseBase> extends JsonClientDelegate<M>
{
	private CountDownLatch latch;
	private StackedJsonClientDelegate stackedDelegate;
	private StackedResponseBase response;
	private String responseKey = "";
	
	static
	{
		// Registers a log tag for this class once, when the class loads.
		CDLog.makeLogTag(PartialClientDelegate.class);
	}
	
	public PartialClientDelegate(StackedResponseBase response, StackedJsonClientDelegate stackedDelegate, CountDownLatch latch, Context context, String responseKey)
	{
		super(context);
		
		this.response = response;
		this.stackedDelegate = stackedDelegate;
		this.latch = latch;
		this.responseKey = responseKey;
	}
	
	@Override
	public void OnRequestSuccessful(M response)
	{
		// A second result for the same key replaces the first entry in the map.
		this.response.bundledResponses.put(responseKey, response);
		SdkLog.getLogger().log(Level.FINE,"Partial response successful: size= " + this.response.bundledResponses.size());
		if (stackedDelegate != null)
			stackedDelegate.OnSingleCallSuccess(this.response, response.ServiceName);
		
		// Counting down last means the stored entry is visible to the thread returning from await,
		// because CountDownLatch guarantees that actions before countDown happen-before await
		// returns.
		latch.countDown();
	}
	
	@Override
	public void OnRequestError(WebServiceException exception)
	{
		// Tags the exception with its key so a consumer of bundledFaults can tell which call
		// failed.
		exception.RequestKey = this.responseKey;
		response.bundledFaults.put(responseKey, exception);
		SdkLog.getLogger().log(Level.FINE,"Partial response error: faultSize= " + this.response.bundledFaults.size());
		
		// Errors count down like successes, so one failed call does not hold the waiting task
		// until the timeout.
		latch.countDown();
	}
}
