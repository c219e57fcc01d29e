package sdk.tordavia.common.models;

/**
 * Summary of the subscriber's login, as the Login service returns it.
 */
public class SubscriberLoginSummary {

	public String Login;

	@Override
	public String toString() {
		return "SubscriberLoginSummary.Login: " + Login + "\n";
	}
}
