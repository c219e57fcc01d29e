/*
 * Request that lists downloads, ANDing together whichever filters are set: exclusion of not-loaded
 * rows, ProductId, ProductExternalId, EntitledPricingPlanId and ProductDeliveryCapabilityId. The
 * where clause is created by the first active filter so that each later one can prefix and(); with
 * no active filter the query has no where clause.
 */
package sdk.tordavia.db.message;

import android.content.Context;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import sdk.tordavia.db.ormclient.ORMSqliteHelper;

public class RetrieveDownloadsRequest extends PersistAccessRequest<DownloadedInfo> {
	
	private Context context;
	public Integer ProductId;
    public String ExternalId;
    public String ProductExternalId;
    public Integer EntitledPricingPlanId;
    public Integer ProductDeliveryCapabilityId;
    /**
     * Defaults to false, which keeps rows in the not-loaded status out of the result.
     */
    public boolean includeNotLoadedDownloads;
	
	public RetrieveDownloadsRequest(Context context) {
		super(DownloadedInfo.class);		
		this.context = context;
		mSqliteHelper = ORMSqliteHelper.getORMSqliteHelperInstance(this.context);
	}
	
	@Override
    public void buildQuery() throws SQLException {
		
        // Null until the first filter is added; that filter creates the clause and each later one
        // joins with and().
        Where<DownloadedInfo, Integer> where = null;

        // Filter out the items that have not been loaded yet.

        //Validates if this filter must be omitted
        if(!includeNotLoadedDownloads) {
        	where = getQueryBuilder().where();
        	where.not(where.eq("DownloadStatus", Enums.CDDLStatus.CDDLStatusNotLoaded));
        }
        
        // Any non-zero id, negative ones included, adds this filter; the two id filters below need
        // a positive value.
        if (ProductId != null && ProductId != 0) {
        	if(where == null) {
        		where = getQueryBuilder().where();
        	} else {
        		where.and();
        	}
        	where.eq("ProductId", this.ProductId);
        }
        // ExternalId is not a stored column (DownloadedInfo), so it cannot filter rows.
        if (ProductExternalId != null && ProductExternalId.trim().length() > 0) {
        	if(where == null) {
        		where = getQueryBuilder().where();
        	} else {
        		where.and();
        	}
        	where.eq("ProductExternalId", this.ProductExternalId);
        }
        if (EntitledPricingPlanId != null && EntitledPricingPlanId > 0) {
        	if(where == null) {
        		where = getQueryBuilder().where();
        	} else {
        		where.and();
        	}
        	where.eq("EntitledPricingPlanId", this.EntitledPricingPlanId);
        }
        if (ProductDeliveryCapabilityId != null && ProductDeliveryCapabilityId > 0) {
        	// Example: with not-loaded rows excluded, ProductId 12 and capability 4, the query
        	// becomes NOT(DownloadStatus = not-loaded) AND ProductId = 12 AND
        	// ProductDeliveryCapabilityId = ?, with 4 bound as a SelectArg parameter.
        	if(where == null) {
        		where = getQueryBuilder().where();
        	} else {
        		where.and();
        	}
        	where.eq("ProductDeliveryCapabilityId", new SelectArg(this.ProductDeliveryCapabilityId));
        }
    }

}
