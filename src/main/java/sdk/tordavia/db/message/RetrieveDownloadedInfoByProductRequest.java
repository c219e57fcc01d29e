/*
 * Request that selects DownloadedInfo rows belonging to a product, matched by ProductId, by
 * ProductExternalId, or by either when both are valid. When neither is usable the query gets a
 * clause that is always false, so it returns no rows.
 */
package sdk.tordavia.db.message;

import android.content.Context;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import sdk.tordavia.db.ormclient.ORMSqliteHelper;

public class RetrieveDownloadedInfoByProductRequest extends PersistAccessRequest<DownloadedInfo> {
	
	private Context context; 
	public Integer ProductId;
    public int DbId;
    public String ExternalId;
    public String ProductExternalId;

	public RetrieveDownloadedInfoByProductRequest(Context context) {
		super(DownloadedInfo.class);		
		this.context = context;
		mSqliteHelper = ORMSqliteHelper.getORMSqliteHelperInstance(this.context);
	}
	
	@Override
    public void buildQuery() throws SQLException {
        Where<DownloadedInfo, Integer> where = getQueryBuilder().where();
        if (isProductIdValid()) {
            where.eq("ProductId", this.ProductId);
        }
        // ExternalId is not a stored column (DownloadedInfo), so it cannot match a row.
        if (isProductExternalIdValid()) {
            // OR is added only when the ProductId clause precedes it; for example ProductId 12 and
            // ProductExternalId "A1" give ProductId = 12 OR ProductExternalId = 'A1'.
            if (isProductIdValid())
                where.or();
            where.eq("ProductExternalId", this.ProductExternalId);
        }
        // With no valid product identifier, no row matches.
        if (!isProductIdValid() && !isProductExternalIdValid()) {
            where.raw("1 = 0");
        }
    }
	
	public boolean isProductIdValid() {
        // Zero, negative and null ids count as absent.
        return this.ProductId != null && (this.ProductId > 0);
    }

    public boolean isExternalIdValid() {
        return this.ExternalId != null && (this.ExternalId.trim().length() > 0);
    }


    public boolean isProductExternalIdValid() {
        // Whitespace-only text counts as absent, but a valid value is matched untrimmed.
        return this.ProductExternalId != null && (this.ProductExternalId.trim().length() > 0);
    }
}
