/*
 * Delegate for stacked calls that sorts the finished response into total failure, partial success
 * or full success. It picks a hook from the sizes of bundledFaults and bundledResponses. The
 * per-call and outcome hooks are empty here, so subclasses override them.
 */
package sdk.tordavia.webservice.json;

import android.content.Context;

import java.util.Map;

import sdk.tordavia.webservice.message.StackedResponseBase;
import sdk.tordavia.webservice.util.WebServiceException;

public class StackedJsonClientDelegate extends JsonClientDelegate<StackedResponseBase>
{	
	public StackedJsonClientDelegate(Context context)
	{
		super(context);
	}
	
	/**
	 * Called by PartialClientDelegate once for each successful partial call.
	 */
	public void OnSingleCallSuccess(StackedResponseBase response, String serviceName)
	{
	}
	
	public void OnPartialSuccess(StackedResponseBase response)
	{
	}
	
	public void OnTotalFailure(Map<String, WebServiceException> bundledFaults)
	{
	}
	
	@Override
	public void OnRequestCompleted(StackedResponseBase response)
	{
		// For example, 2 faults and 0 responses call OnTotalFailure, and 1 fault with 3 responses
		// calls OnPartialSuccess. With 0 faults, OnRequestSuccessful runs even when
		// bundledResponses is empty.
		if(response.bundledFaults.size() > 0)
		{
			if(response.bundledResponses.size() == 0)
				OnTotalFailure(response.bundledFaults);
			else
				OnPartialSuccess(response);
		}
		else
		{
			OnRequestSuccessful(response);
		}
	}
}
