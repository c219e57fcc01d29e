package app.tordavia.shared.presenters;

import sdk.tordavia.webservice.util.WebServiceException;

/** Provides a set of methods to use after attempting to validate a PIN.  */
public class PostPinValidationDelegate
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

	/** Called if the user cancelled the PIN validation. */
	public void onCancel()
	{
	}
}
