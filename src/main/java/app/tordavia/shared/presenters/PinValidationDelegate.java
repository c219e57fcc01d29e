package app.tordavia.shared.presenters;

import sdk.tordavia.webservice.util.WebServiceException;

/** Provides a set of methods to use when checking if a PIN is acceptable to use.  */
public class PinValidationDelegate
{

	/** Called if the PIN was successfully authenticated. */
	public void onCompleteSuccess()
	{
	}

	/**
	 * Called if there is an error thrown during validation of the PIN.
	 *
	 * @param ex The exception that was thrown.
	 */
	public void onFailure(WebServiceException ex)
	{
	}
}
