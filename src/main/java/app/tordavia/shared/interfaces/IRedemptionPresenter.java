package app.tordavia.shared.interfaces;

/**
 * Presenter for redemption codes: check login and code validity, start the flow, then submit
 * through redeemCode.
 */
public interface IRedemptionPresenter
{
    /**
     * Checks if the redemption code provided is valid
     *
     * @param pin The redemption code to check for validity
     * @return a boolean value indicating whether the code is valid
     */
    boolean isRedemptionCodeValid(final String pin);

    /**
     * Use this method to determine if the user is logged in.
     *
     * @return <code>TRUE</code> if the user is currently logged into the application,
     *         <code>FALSE</code> otherwise.
     */
    boolean isUserLoggedIn();


    /**
     * Start initializes the flow for the redeem code
     *
     * @param fromExternal indicates whether or not the user
     *                       is coming from the external redemption screen
     */
    void startRedemptionFlow(final String fromExternal);

    /**
     * Performs redemption code validation and submission
     *
     *  @param code The redemption code passed from whatever screen
     *       user is entitling content on
     */
    void redeemCode(final String code);
}
