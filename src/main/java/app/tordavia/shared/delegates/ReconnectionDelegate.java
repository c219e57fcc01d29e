/*
 * One empty callback with a success flag, for a subclass to override.
 */
package app.tordavia.shared.delegates;

public class ReconnectionDelegate {

    public void onReconnection(boolean successful) {}
}
