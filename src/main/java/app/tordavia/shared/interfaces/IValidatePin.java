package app.tordavia.shared.interfaces;

import app.tordavia.shared.presenters.PinValidationDelegate;

/**
 * An interface that defines the contract for PIN validation. It allows the underlying
 * infrastructure to validate the PIN numbers to unlock PIN-based parental controls.
 */
public interface IValidatePin
{
    /**
     * This will be called by the underlying parental control infrastructure in order
     * to send the PIN validation request to the partner.
     * 
     * @param pinMessage The PIN-message string to validate.
     * @param view An IView object which can be helpful when performing any UI related 
     * operations.
     * @param validationDelegate Delegate to be invoked by the partner upon validating the
     * PIN and which will allow the underlying infrastructure to deal with the response. 
     */
	public void sendValidatePinRequest(String pinMessage, IView view, PinValidationDelegate validationDelegate);
}
