/*
 * Receives the list of elements a carousel should display.
 */
package app.tordavia.shared.interfaces;

import java.util.List;

public interface ICarouselContainer {
    public void populateCarouselWithData(List<ICarouselElement> carouselData);
}
