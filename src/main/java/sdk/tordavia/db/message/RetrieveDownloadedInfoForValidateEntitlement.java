package sdk.tordavia.db.message;

import android.content.Context;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import sdk.tordavia.db.ormclient.ORMSqliteHelper;
import sdk.tordavia.webservice.models.Entitlement;

/**
 * Finds the downloads that belong to the given entitlements: same product and, when the
 * entitlement names one, same pricing plan.
 */
public class RetrieveDownloadedInfoForValidateEntitlement extends PersistAccessRequest<DownloadedInfo> {

	private Context context;
	public List<Entitlement> entSummaryList;

	public RetrieveDownloadedInfoForValidateEntitlement(Context context) {
		super(DownloadedInfo.class);
		this.context = context;
		mSqliteHelper = ORMSqliteHelper.getORMSqliteHelperInstance(this.context);
	}

	@Override
	public void buildQuery() throws SQLException {
		Where<DownloadedInfo, Integer> where = getQueryBuilder().where();
		int clauses = 0;
		if (entSummaryList != null) {
			for (Entitlement ent : entSummaryList) {
				if (ent == null || ent.ProductId == null) {
					continue;
				}
				where.eq("ProductId", new SelectArg(ent.ProductId));
				if (ent.PricingPlanId != null) {
					where.eq("EntitledPricingPlanId", new SelectArg(ent.PricingPlanId));
					where.and(2);
				}
				clauses++;
			}
		}
		if (clauses == 0) {
			// No entitlement given: match no row (dbId is generated, never null).
			where.isNull("dbId");
		} else if (clauses > 1) {
			where.or(clauses);
		}
	}
}
