/*
 * Receives the product thumbnail that an overflow menu asks to remove.
 */
package app.tordavia.shared.interfaces;

import sdk.tordavia.webservice.models.ProductThumbnail;

public interface IOverflowMenuDelegate {
    public void itemShouldBeRemoved(ProductThumbnail bucket);
}
