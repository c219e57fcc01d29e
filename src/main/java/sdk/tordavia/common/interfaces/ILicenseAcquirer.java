/*
 * Obtains a license from a URL and challenge string, either asynchronously through a delegate or
 * synchronously, where failure is thrown as DRMDownloadException.
 */
package sdk.tordavia.common.interfaces;

import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.responses.AcquireLicenseResponse;

import sdk.tordavia.common.delegates.DRMDownloadClientDelegate;

public interface ILicenseAcquirer {
	void acquireLicense(String url, String challenge, DRMDownloadClientDelegate<AcquireLicenseResponse> delegate);
	AcquireLicenseResponse acquireLicenseSync(String url, String challenge) throws DRMDownloadException;	
}
