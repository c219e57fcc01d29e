package app.tordavia.shared.interfaces;

import app.tordavia.shared.presenters.RatingValidationDelegate;

/**
 * An interface that defines the contract for rating validation. It allows the underlying
 * infrastructure to validate the rating values to unlock parental controls.
 */
public interface IValidateRating
{
    /**
     * This will be called by the underlying parental control infrastructure in order
     * to send the rating validation request to the partner.
     * 
     * @param rating The highest enabled rating to validate.
     * @param view An IView object which can be helpful when performing any UI related 
     * operations.
     * @param validationDelegate Delegate to be invoked by the partner upon validating the
     * rating and which will allow the underlying infrastructure to deal with the response.
     */
	public void sendValidateRatingRequest(String rating, IView view, RatingValidationDelegate validationDelegate);
}
