/*
 * Handles taps on a swim lane's browse link or on one of its items.
 */
package app.tordavia.shared.interfaces;

public interface ISwimLaneTapDelegate {
    public void swimLaneBrowseTap(Integer categoryId, String titleUrl);
    public void swimLaneElementWasSelected(ISwimLaneItem element);
}
