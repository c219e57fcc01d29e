package sdk.tordavia.common.utilities;

import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.requests.DownloadExtraFileRequest;

import sdk.tordavia.common.delegates.DRMDownloadClientDelegate;

/**
 * One file download handed to {@link DownloadTask}: the request, the delegate to report to and,
 * after the run, the error (null on success).
 */
public class FileDownloadObj {
	public DownloadExtraFileRequest request;
	public DRMDownloadClientDelegate delegate;
	public DRMDownloadException error;
}
