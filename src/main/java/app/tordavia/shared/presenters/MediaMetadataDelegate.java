/*
 * Base for media callbacks; setMedia does nothing unless overridden.
 */
package app.tordavia.shared.presenters;

import sdk.tordavia.webservice.models.MediaThumbnail;

public abstract class MediaMetadataDelegate {
	public <T extends MediaThumbnail> void setMedia(T media){
		
	}
}
