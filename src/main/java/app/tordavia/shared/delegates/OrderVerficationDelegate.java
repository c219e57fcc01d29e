/*
 * Three empty no-op callbacks, each taking a success flag, so a subclass overrides only those it
 * needs.
 */
package app.tordavia.shared.delegates;

public class OrderVerficationDelegate {

    public void onSessionCreated(boolean successful) {
    }

    public void onOrderQuoteCalculated(boolean successful) {
    }

    public void onOrderSubmitted(boolean successful) {
    }

}
