/*
 * Holds an in-stream caption flag together with a list of closed caption settings.
 */
package sdk.tordavia.webservice.models;

import java.util.List;

public class ClosedCaptions {
	public boolean HasInstream;
	
	public List<ClosedCaptionSetting> ClosedCaptionSettings;
}
