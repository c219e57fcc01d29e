/*
 * Request that selects DownloadedInfo rows by database id, matching any id in DbIds.
 */
package sdk.tordavia.db.message;

import android.content.Context;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;

import sdk.tordavia.db.ormclient.ORMSqliteHelper;

public class RetrieveDownloadedInfoByIdRequest extends PersistAccessRequest<DownloadedInfo> {

    private Context context;
    /**
     * Ids to match; when null or empty, buildQuery adds no where clause at all.
     */
    public ArrayList<Integer> DbIds;

    public RetrieveDownloadedInfoByIdRequest(Context context) {
        super(DownloadedInfo.class);
        this.context = context;
        mSqliteHelper = ORMSqliteHelper.getORMSqliteHelperInstance(this.context);
    }

    @Override
    public void buildQuery() throws SQLException {
        if (DbIds != null && !DbIds.isEmpty()) {
            Where<DownloadedInfo, Integer> where = getQueryBuilder().where();
            for (int i = 0; i < DbIds.size(); i++) {
                where.eq("dbId", DbIds.get(i));
                // From the second id on, or(2) merges the two newest clauses: for ids 5, 7, 9 the
                // query grows to (5 OR 7), then ((5 OR 7) OR 9).
                if (i > 0 && i < DbIds.size()) {
                    where.or(2);
                }
            }
        }
    }
}
