/*
 * Wraps the product store client for reading, saving and deleting DownloadedInfo rows, turning
 * each call into a request object from the message package and logging failures instead of
 * throwing them. Reads log store errors and return null in their place, so callers must check for
 * null. The first-play update chains a read by id, an expiration adjustment and a save. Most
 * methods build a fresh ProductStoreClient per call; only saveDownloadedInfo keeps one in a field
 * and reuses it.
 */
package sdk.tordavia.db.helper;

import android.content.Context;

import com.cd.sdk.lib.models.download.DownloadedInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;
import sdk.tordavia.db.message.PersistAccessRequest;
import sdk.tordavia.db.message.RetrieveActiveDownloadedInfoRequest;
import sdk.tordavia.db.message.RetrieveDownloadedInfoByIdRequest;
import sdk.tordavia.db.message.RetrieveDownloadsRequest;
import sdk.tordavia.db.orm.PersistAccessResponse;
import sdk.tordavia.productstore.ProductStoreClient;
import sdk.tordavia.productstore.ProductStoreException;

/**
 * Manages download information items in the database.
 * This class is used to interact with download information items that are stored in the database.
 */
public class DownloadDbHelper {

	/**
	 * Context handed to every request and client this helper creates; held for the helper's
	 * lifetime.
	 */
	private Context context;
    /**
     * Set on each call of getDownloadedInfoAndUpdateFirstPlayDateById and read only there, so
     * calls on one helper from several threads share it.
     */
    private Date playDate;
    /**
     * Created on the first save and reused by later saves; the other methods do not use it.
     */
    private ProductStoreClient productStoreClient;
    private static final String CLASS_NAME = DownloadDbHelper.class.getSimpleName();

    public DownloadDbHelper(Context myContext) {
        context = myContext;
    }

    /**
     * Retrieve the download information for the download with the specified Id.
     *
     * @param downloadInfoId DownloadInfo Id.
     * @return DownloadedInfo
     */
    public DownloadedInfo getDownloadInfo(int downloadInfoId) {
        // Stays null if the store throws or returns no rows.
        DownloadedInfo item = null;
        try {
            RetrieveDownloadedInfoByIdRequest request = new RetrieveDownloadedInfoByIdRequest(context);
            // A one-element id list makes the by-id request match a single dbId.
            request.DbIds = new ArrayList<>(1);
            request.DbIds.add(downloadInfoId);
            PersistAccessResponse<DownloadedInfo> response = new ProductStoreClient(context).RetrieveDownloadById(request);
            // Guards against a null response, a null list and an empty list; only the first row is
            // taken.
            if (response != null && response.itemList != null && !response.itemList.isEmpty()) {
                item = response.itemList.get(0);
            }
        } catch (Exception ex) {
            // Any exception, runtime ones included, is logged and swallowed, so the caller just
            // sees null.
            SdkLog.getLogger().log(Level.SEVERE, "retrieveDownloadedInfo: Exception: ", ex);
        }
        return item;
    }
    
    /**
     * Saves the given download information to the database.
     * @param item DB DownloadInfo
     */
    public void saveDownloadedInfo(DownloadedInfo item) {
    	 try {
    		    // The client is built once per helper and cached in the field for later saves.
    		    if (productStoreClient == null) {
    		        productStoreClient = new ProductStoreClient(context);
                }
                PersistAccessRequest<DownloadedInfo> request = new PersistAccessRequest<>(DownloadedInfo.class);
                request.item = item;
                productStoreClient.UpdateDownloadedInfo(request);
            } catch (Exception ex) {
                // A failed save is only logged; the caller gets no signal that nothing was stored.
                SdkLog.getLogger().log(Level.SEVERE, "updateDownloadedInfo: Exception: ", ex);
            }
    }
    
    /**
     * Sets the first play date of the download with the given Id if it has none yet,
     * and adjusts the license expiration date accordingly.
     * @param item DownloadInfo Id.
     * @param playDate first play date, or null for the current date
     */
    public void getDownloadedInfoAndUpdateFirstPlayDateById(int item, Date playDate) {
    	 // Stored in the field before the read, then used as the first play date when it is
    	 // non-null.
    	 this.playDate = playDate;
    	 DownloadedInfo downloadInfo = this.getDownloadInfo(item);
         // Only the first play is recorded: a row that already has a FirstPlayDate, or no row at
         // all, is left untouched and nothing is saved.
         if (downloadInfo != null && downloadInfo.FirstPlayDate == null) {
             downloadInfo.FirstPlayDate = this.playDate != null ? this.playDate : new Date();
             if (downloadInfo.LicensePostInitialPlaybackHours != null) {
                 Calendar cal = Calendar.getInstance();
                 cal.setTime(downloadInfo.FirstPlayDate);
                 // Example: a FirstPlayDate of 10:00 on day 1 with 48 post-playback hours gives a
                 // limit of 10:00 on day 3; an expiration on day 5 is pulled back to that limit,
                 // one on day 2 stays.
                 cal.add(Calendar.HOUR_OF_DAY, downloadInfo.LicensePostInitialPlaybackHours);
                 // Shorten the license expiration date to the allowed time after first playback if it ends later.
                 if (downloadInfo.LicenseExpirationDate.after(cal.getTime())) {
                     downloadInfo.LicenseExpirationDate = cal.getTime();
                 }
             }
             SdkLog.getLogger().log(Level.FINE, "Updating license expiration infor for DownloadInfoId: " + downloadInfo.dbId + " FirstPlayDate: " + downloadInfo.FirstPlayDate.toString() + " Expiration Date: " + downloadInfo.LicenseExpirationDate);
             // Persists the new FirstPlayDate and any shortened expiration through the cached
             // client.
             this.saveDownloadedInfo(downloadInfo);
         }
    }

    /**
     * Returns rows whose status is one of the in-progress states matched by
     * RetrieveActiveDownloadedInfoRequest, or null if the store throws ProductStoreException.
     */
    public List<DownloadedInfo> getAcviteDownloads() {
		 ProductStoreClient productStoreClient;
		 List<DownloadedInfo> return_value = null;

         productStoreClient = new ProductStoreClient(context);

         RetrieveActiveDownloadedInfoRequest request = new RetrieveActiveDownloadedInfoRequest(context);
         try {
         	PersistAccessResponse<DownloadedInfo> response = productStoreClient.RetrieveActiveDownloads(request);
         	return_value = response.itemList;
         } catch (ProductStoreException e) {
         	SdkLog.getLogger().log(Level.SEVERE, "Error retrieving downloads", e);
         }
         
         return return_value;
	}

	/**
	 * With false, rows still in the not-loaded status are left out; with true no status filter is
	 * applied.
	 */
	public List<DownloadedInfo> getDownloads(boolean includeNotLoadedDownloads) {
	 ProductStoreClient productStoreClient;
	 List<DownloadedInfo> return_value = null;

     productStoreClient = new ProductStoreClient(context);

     RetrieveDownloadsRequest request = new RetrieveDownloadsRequest(context);

     //Sets the option specified
     request.includeNotLoadedDownloads = includeNotLoadedDownloads;
     
     try {
     	PersistAccessResponse<DownloadedInfo> response = productStoreClient.RetrieveDownloads(request);
     	return_value = response.itemList;
     } catch (ProductStoreException e) {
     	SdkLog.getLogger().log(Level.SEVERE, "Error retrieving downloads", e);
     }
     
     return return_value;
	}

	/**
	 * Each argument narrows the result only when set: productId non-null and non-zero,
	 * productExternalId non-blank, the last two ids positive; externalId is stored on the request
	 * but adds no condition. Not-loaded rows are excluded here because includeNotLoadedDownloads
	 * keeps its default false.
	 */
	public List<DownloadedInfo> getDownloads(Integer productId, String externalId, String productExternalId, Integer entitledPricingPlanId, Integer productDeliveryCapabilityID) {
		 ProductStoreClient productStoreClient;
		 List<DownloadedInfo> return_value = null; 

        productStoreClient = new ProductStoreClient(context);

        RetrieveDownloadsRequest request = new RetrieveDownloadsRequest(context);

        request.ProductId = productId;
        request.ExternalId = externalId;
        request.ProductExternalId = productExternalId;

        // Pricing plan id will be included in the search only if it was set.
        request.EntitledPricingPlanId = entitledPricingPlanId;
        request.ProductDeliveryCapabilityId = productDeliveryCapabilityID;
        
        try {
        	PersistAccessResponse<DownloadedInfo> response = productStoreClient.RetrieveDownloads(request);
        	return_value = response.itemList;
        } catch (ProductStoreException e) {
        	SdkLog.getLogger().log(Level.SEVERE, "Error retrieving downloads", e);
        }
        
        return return_value;
	}

	/**
     * Delete DownloadInfo DB Item
     * @param downloadInfoItem DB DownloadInfo
     */
    public void deleteDownloadInfo(DownloadedInfo downloadInfoItem) {
        try {
            PersistAccessRequest<DownloadedInfo> request = new PersistAccessRequest<>(DownloadedInfo.class);
            request.item = downloadInfoItem;
            // Removal goes through a fresh client; any exception is logged and the caller is not
            // told.
            new ProductStoreClient(context).RemoveDownloadedInfo(request);
           
            SdkLog.getLogger().log(Level.INFO, "Deleted download info for download request... ");
        } catch (Exception ex) {
            SdkLog.getLogger().log(Level.SEVERE, "Failed to delete download info for download request... error:", ex);
        }
    }
	
}
