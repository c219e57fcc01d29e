/*
 * Validates entitlements for downloaded products in batches of BATCH_SIZE on its own looper
 * thread. Start the thread before StartValidateEntitlements, which builds mHandler on its looper
 * and posts MESSAGE_START. Each batch goes synchronously to the web service, and each valid
 * entitlement with a matching task holding a content URL starts a license acquisition that is
 * handed mHandler. mCallCounter counts those still running; MESSAGE_LICENSE_ACQUIRED lowers it and
 * fetches the next batch once one or none remain. When input runs out or the service fails, and
 * the counter is zero, MESSAGE_RESUME goes to the response handler.
 */
package app.tordavia.shared;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.tordavia.shared.util.Utils;

import com.cd.sdk.lib.models.enums.Enums;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.message.ValidateEntitlements;
import sdk.tordavia.webservice.models.Entitlement;
import sdk.tordavia.webservice.util.WebServiceException;

public class ValidateEntitlementsManager extends HandlerThread {

  public static final int MESSAGE_START = 0;
  public static final int MESSAGE_RESUME = 1;
  public static final int MESSAGE_LICENSE_ACQUIRED = 2;

  /**
   * Entries per batch: starting at 0, batches cover provider indices 0-2, 3-5 and so on.
   */
  public static final int BATCH_SIZE = 3;
  /**
   * The next batch is requested once running acquisitions drop to this many: with two started, the
   * first to finish already triggers the fetch.
   */
  public static final int RESUME_ON_CALL_COUNT = 1;
  public Handler mHandler;
  /**
   * Acquisitions started and not yet reported back through MESSAGE_LICENSE_ACQUIRED.
   */
  public int mCallCounter;
  private String LOGTAG = CDLog.makeLogTag(ValidateEntitlementsManager.class);
  private Handler mResponseHandler;
  private IDownloadedProductsProvider mDownloadeProductsProvider;
  private int mCurrentIndex = 0;
  private CDWebServiceClient webserviceClient;
  /**
   * Set once no further batch can be processed; together with mCallCounter at zero it lets
   * CheckAndSignalStop signal the end.
   */
  public boolean mNoDownloadsToProcess = false;
  private int mBatchCount = 0;
  private String mServiceDomain;

  private Context mContext;

  public ValidateEntitlementsManager(Context context, Handler responseHandler,
      IDownloadedProductsProvider downloadedProductsProvider, String serviceDomain) {
    super("ValidateEntitlementsManager");
    mResponseHandler = responseHandler;
    mDownloadeProductsProvider = downloadedProductsProvider;
    mServiceDomain = serviceDomain;
    mContext = context;
  }

  private LicenseAcquirerManager getLicenseAcquirerManager() {
    return LicenseAcquirerManager.getInstance(mHandler);
  }

  public interface IDownloadedProductsProvider {
    List<ESTLicenseAcquirerTask> getDownloadedProducts(int start_index, int max_count);
  }

  /**
   * Runs on the handler thread and blocks it during the web service call, so queued messages wait
   * until the batch is handled. An empty or null batch, a null request or a WebServiceException
   * each mark processing finished and call CheckAndSignalStop instead of advancing.
   */
  public void GetValidateEntitlements(int index, int maxCount) {

    List<ESTLicenseAcquirerTask> downloadedProducts =
        mDownloadeProductsProvider.getDownloadedProducts(index, maxCount);
    if (downloadedProducts != null && downloadedProducts.size() > 0) {
      ValidateEntitlements.Request request = GetValidateEntitlementRequest(downloadedProducts);

      if (request != null) {
        try {
          mBatchCount++;
          ValidateEntitlements.Response response =
              webserviceClient.ValidateEntitlementsSync(request);

          for (Entitlement entitlement : response.ValidEntitlements) {
            ESTLicenseAcquirerTask matchingTask =
                GetMatchingLicenseAcquirerTask(downloadedProducts, entitlement);
            // Tasks without a content URL start no acquisition and are not counted.
            if (matchingTask != null
                && (matchingTask.getContentUrl() == null ? false : true) != false) {
              mCallCounter++;
              getLicenseAcquirerManager().StartLicenseAcquisition(matchingTask, mContext,
                  mServiceDomain);
            }
          }
          // Advances by the full maxCount even if fewer tasks came back; e.g. index 3 with
          // maxCount 3 gives 6.
          mCurrentIndex = index + maxCount;
          // A batch that started no acquisition has nothing to report back: go on to the next one.
          if (mCallCounter == 0) {
            ResumeValidateEntitlements();
          }
        } catch (WebServiceException e) {
          mNoDownloadsToProcess = true;
          CheckAndSignalStop();
        }
      } else {
        mNoDownloadsToProcess = true;
        CheckAndSignalStop();
      }

    } else {
      mNoDownloadsToProcess = true;
      CheckAndSignalStop();
    }
  }

  private void CheckAndSignalStop() {
    // Both conditions are needed: ending while acquisitions still run would report completion too
    // early.
    if (mCallCounter == 0 && mNoDownloadsToProcess) {
      // Here MESSAGE_RESUME tells the response handler the run is over; it does not resume this
      // thread.
      mResponseHandler.obtainMessage(MESSAGE_RESUME, null).sendToTarget();
      String endMsg =
          "Non-perpetual licensing ends: " + System.nanoTime() + ", after " + mBatchCount
              + " batches.";
      CDLog.getLogger().log(Level.FINE, endMsg);
      mBatchCount = 0;
    }
  }

  /**
   * Picks the first task whose product id equals the entitlement's, logs a warning for several or
   * no matches, and stores the entitlement's license request token on the chosen task.
   */
  private ESTLicenseAcquirerTask GetMatchingLicenseAcquirerTask(
      List<ESTLicenseAcquirerTask> downloadedProducts, Entitlement entitlement) {
    List<ESTLicenseAcquirerTask> tasks = null;
    ESTLicenseAcquirerTask retVal = null;
    if (downloadedProducts != null && downloadedProducts.size() > 0 && entitlement != null) {
      tasks = new ArrayList<ESTLicenseAcquirerTask>();
      for (ESTLicenseAcquirerTask downloadedProduct : downloadedProducts) {
        if (downloadedProduct.getProductId() != null
            && downloadedProduct.getProductId().equals(entitlement.ProductId)) {
          tasks.add(downloadedProduct);
        }
      }
      if (tasks.size() > 1) {
        CDLog.getLogger().log(Level.WARNING,
            "More than one matches found for license acquirer task: productId: "
                + entitlement.ProductId);
      } else if (tasks.size() == 0) {
        CDLog.getLogger().log(Level.WARNING,
            "No Matches fournd for license acquirer task: productId: " + entitlement.ProductId);
      }
    }
    if (tasks != null && tasks.size() > 0) {
      retVal = tasks.get(0);
      retVal.SetLicenseRequestToken(entitlement.LicenseRequestToken);
    }
    return retVal;
  }

  /**
   * Returns null for a null or empty list; otherwise adds each task that has a product id, skips
   * the rest, and adds one delivery capability id chosen by tablet or phone, so a list with only
   * null ids still reaches Build() with no entitlements.
   */
  public ValidateEntitlements.Request GetValidateEntitlementRequest(
      List<ESTLicenseAcquirerTask> estDownloads) {
    ValidateEntitlements.Request retVal = null;
    if (estDownloads != null && estDownloads.size() > 0) {
      ValidateEntitlements.RequestBuilder builder =
          new ValidateEntitlements().new RequestBuilder().SetRetrieveLicenseToken();
      for (ESTLicenseAcquirerTask task : estDownloads) {
        if (task != null && task.getProductId() != null) {
          builder.AddEntitlement(task.getProductId(), task.getPricingPlanId());
        }
      }

        int dcId = Utils.isTablet(mContext) ? Enums.DeliveryCapabilityType.ANDROID_TABLET_SD_VIDEO_DOWNLOAD.getValue() : Enums.DeliveryCapabilityType.ANDROID_PHONE_SD_VIDEO_DOWNLOAD.getValue();
        builder.addDeliveryCapabilityId(dcId);
        retVal = builder.Build();
    }

    return retVal;
  }

  /**
   * Creates the handler only on the first call and reuses it afterwards; getLooper() returns null
   * unless the thread has been started.
   */
  public void StartValidateEntitlements() {
    if (mHandler == null) {
      mHandler = new Handler(getLooper()) {
        public void handleMessage(Message msg) {
          if (msg.what == MESSAGE_START) {
            CDLog.getLogger().log(Level.INFO, "starting");
            // A start resets the index and the finished flag but leaves mCallCounter as it is.
            mCurrentIndex = 0;
            mNoDownloadsToProcess = false;
            GetValidateEntitlements(mCurrentIndex, BATCH_SIZE);
          } else if (msg.what == MESSAGE_RESUME) {
            CDLog.getLogger().log(Level.INFO, "Resuming from " + mCurrentIndex);
            GetValidateEntitlements(mCurrentIndex, BATCH_SIZE);
          } else if (msg.what == MESSAGE_LICENSE_ACQUIRED) {
            mCallCounter--;
            CDLog.getLogger().log(Level.INFO, "Call counter: " + mCallCounter);
            // Fetches the next batch while one acquisition is still running (or once the last one of
            // a batch has finished), so the pipeline keeps moving.
            if (mCallCounter <= RESUME_ON_CALL_COUNT && !mNoDownloadsToProcess) {
              ResumeValidateEntitlements();
            }
            CheckAndSignalStop();
          }
        }
      };
    }
    webserviceClient = CDWebServiceClient.getInstance(mContext);
    mHandler.obtainMessage(MESSAGE_START, null).sendToTarget();
  }

  /**
   * Queues the batch at mCurrentIndex; it is also called from the handler thread when a batch
   * starts no acquisition.
   */
  public void ResumeValidateEntitlements() {
    webserviceClient = CDWebServiceClient.getInstance(mContext);
    mHandler.obtainMessage(MESSAGE_RESUME, null).sendToTarget();
  }

}
