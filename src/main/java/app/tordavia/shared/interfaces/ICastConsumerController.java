/*
 * Receives playback progress, total, secondary progress, thumbnail URL and title.
 */
package app.tordavia.shared.interfaces;

public interface ICastConsumerController {
    void updateContentProgress(Integer progress, Integer total, Integer secondaryProgress, String urlThumbnail, String title);
}
