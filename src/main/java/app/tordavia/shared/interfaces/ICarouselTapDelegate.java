/*
 * Notified when the user selects an element of a carousel.
 */
package app.tordavia.shared.interfaces;

public interface ICarouselTapDelegate {
    public void carouselElementWasSelected(ICarouselElement element);
}
