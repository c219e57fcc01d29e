/*
 * Implements IDRMDownloadRequestDelegate for response type M with empty callbacks, so an instance
 * ignores results and errors unless a subclass overrides them.
 */
package sdk.tordavia.common.delegates;

import com.cd.sdk.lib.interfaces.drm.IDRMDownloadRequestDelegate;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.responses.DRMDownloadResponseBase;

public class DRMDownloadClientDelegate<M extends DRMDownloadResponseBase> implements IDRMDownloadRequestDelegate<M> {	
	public void OnRequestSuccessful(M response) {	}

	public void OnRequestError(DRMDownloadException error) {	}
	
	public void OnRequestError(Object obj, DRMDownloadException error) {	}
}
