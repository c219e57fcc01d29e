package app.tordavia.shared;

import android.content.Context;

import com.cd.sdk.lib.models.download.DownloadedInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.db.message.RetrieveDownloadsRequest;
import sdk.tordavia.db.orm.PersistAccessResponse;
import sdk.tordavia.productstore.ProductStoreClient;

/**
 * Hands the entitlement validation the stored protected downloads, a page at a time, in the order
 * the local store returns them.
 */
public class ESTDownloadsProvider implements ValidateEntitlementsManager.IDownloadedProductsProvider {

    private final Context mContext;

    public ESTDownloadsProvider(Context context) {
        mContext = context;
    }

    /**
     * Returns at most max_count tasks starting at start_index; an empty list once past the end or
     * when the store cannot be read.
     */
    @Override
    public List<ESTLicenseAcquirerTask> getDownloadedProducts(int start_index, int max_count) {
        List<ESTLicenseAcquirerTask> tasks = new ArrayList<ESTLicenseAcquirerTask>();
        try {
            PersistAccessResponse<DownloadedInfo> response =
                    new ProductStoreClient(mContext).RetrieveDownloads(new RetrieveDownloadsRequest(mContext));
            List<DownloadedInfo> protectedDownloads = new ArrayList<DownloadedInfo>();
            if (response != null && response.itemList != null) {
                for (DownloadedInfo download : response.itemList) {
                    if (download.IsContentProtected) {
                        protectedDownloads.add(download);
                    }
                }
            }
            for (int i = start_index; i < protectedDownloads.size() && i < start_index + max_count; i++) {
                tasks.add(new ESTLicenseAcquirerTask(protectedDownloads.get(i)));
            }
        } catch (Exception e) {
            CDLog.getLogger().log(Level.SEVERE, "Unable to read the downloads for license renewal: ", e);
        }
        return tasks;
    }
}
