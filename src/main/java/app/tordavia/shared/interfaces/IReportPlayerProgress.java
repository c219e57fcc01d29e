/*
 * Receives the player's current position and total duration.
 */
package app.tordavia.shared.interfaces;

public interface IReportPlayerProgress {

    public void reportPlayerProgress(final int position, final int duration);
}
