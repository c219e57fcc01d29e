/*
 * Request that selects the downloads still in progress: its query matches rows whose
 * DownloadStatus is downloading, queued, suspended, started or paused.
 */
package sdk.tordavia.db.message;

import android.content.Context;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import sdk.tordavia.db.ormclient.ORMSqliteHelper;

public class RetrieveActiveDownloadedInfoRequest extends PersistAccessRequest<DownloadedInfo> {
	
	private Context context;
	
	public RetrieveActiveDownloadedInfoRequest(Context context) {
		super(DownloadedInfo.class);		
		this.context = context;
		// Binds the request to the ORM helper obtained from the context.
		mSqliteHelper = ORMSqliteHelper.getORMSqliteHelperInstance(this.context);
	}
	
	@Override
    public void buildQuery() throws SQLException {
        // Each argument-less or() joins the clause before it with the one after, giving a flat
        // five-way OR.
        Where<DownloadedInfo, Integer> where = getQueryBuilder().where();
        where.eq("DownloadStatus", Enums.CDDLStatus.CDDLStatusDownloading );
        where.or();
        where.eq("DownloadStatus", Enums.CDDLStatus.CDDLStatusDownloadQueued );
        where.or();
        where.eq("DownloadStatus", Enums.CDDLStatus.CDDLStatusDownloadSuspended );
        where.or();
        where.eq("DownloadStatus", Enums.CDDLStatus.CDDLStatusDownloadStarted );
        where.or();
        where.eq("DownloadStatus", Enums.CDDLStatus.CDDLStatusDownloadPaused);
    }
}
