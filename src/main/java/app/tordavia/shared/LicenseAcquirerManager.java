/*
 * Turns a renewal task's content URL and license request token into a license request, and routes
 * the outcome back through an Android Handler. A single process-wide instance exists, and it keeps
 * only the handler passed by the latest getInstance call.
 */
package app.tordavia.shared;

import android.content.Context;
import android.os.Handler;

import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.responses.AcquireLicenseResponse;
import com.cd.sdk.lib.obmelia.drm.LicenseAcquirer;

import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.delegates.DRMDownloadClientDelegate;

/**
 * Acquires the license of each renewal task and reports every finished acquisition, granted or
 * not, to the handler as ValidateEntitlementsManager.MESSAGE_LICENSE_ACQUIRED.
 */
public class LicenseAcquirerManager {

    private static LicenseAcquirerManager mInstance;
    private Handler mHandler;

    private LicenseAcquirerManager(Handler handler) {
        mHandler = handler;
    }

    /**
     * The handler of the latest call receives the reports.
     */
    public static synchronized LicenseAcquirerManager getInstance(Handler handler) {
        if (mInstance == null) {
            mInstance = new LicenseAcquirerManager(handler);
        } else {
            mInstance.mHandler = handler;
        }
        return mInstance;
    }

    public void StartLicenseAcquisition(final ESTLicenseAcquirerTask task, Context context, String serviceDomain) {
        // The handler is captured when acquisition starts, so a later getInstance with another
        // handler does not redirect this request's report.
        final Handler handler = mHandler;
        // Uses the token that entitlement validation stored on the task through
        // SetLicenseRequestToken.
        new LicenseAcquirer(context, serviceDomain).acquireLicense(task.getContentUrl(), task.getLicenseRequestToken(),
                new DRMDownloadClientDelegate<AcquireLicenseResponse>() {
                    @Override
                    public void OnRequestSuccessful(AcquireLicenseResponse response) {
                        CDLog.getLogger().log(Level.INFO, "License renewed for product: " + task.getProductId());
                        // The task itself is the message object, so the receiver knows which
                        // download finished.
                        handler.obtainMessage(ValidateEntitlementsManager.MESSAGE_LICENSE_ACQUIRED, task).sendToTarget();
                    }

                    @Override
                    public void OnRequestError(DRMDownloadException error) {
                        CDLog.getLogger().log(Level.WARNING, "License renewal failed for product: " + task.getProductId(), error);
                        // Success and error send the same message, so the receiver can count
                        // finished tasks but cannot tell the outcome from the message alone.
                        handler.obtainMessage(ValidateEntitlementsManager.MESSAGE_LICENSE_ACQUIRED, task).sendToTarget();
                    }
                });
    }
}
