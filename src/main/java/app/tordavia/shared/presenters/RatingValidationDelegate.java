/*
 * Empty callbacks for failure, with or without an error, and for complete success.
 */
package app.tordavia.shared.presenters;

import sdk.tordavia.webservice.util.WebServiceException;

public class RatingValidationDelegate
{
	public void onFailure(WebServiceException error)
	{

	}

	public void onFailure()
	{
		
	}

	public void onCompleteSuccess()
	{
		
	}

}
