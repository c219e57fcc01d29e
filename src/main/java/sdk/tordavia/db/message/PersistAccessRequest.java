package sdk.tordavia.db.message;

import com.cd.sdk.lib.models.BaseModel;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import sdk.tordavia.common.message.RequestBase;
import sdk.tordavia.db.ormclient.ORMSqliteHelper;

/**
 * Generic request to the {@link sdk.tordavia.db.orm.PersistAccessInterface}: the model class, the
 * item(s) or id to work on, column values to match or set, and, for query requests, a query that
 * subclasses fill in {@link #buildQuery()}.
 *
 * @param <T> model type of the request
 */
public class PersistAccessRequest<T extends BaseModel> extends RequestBase {

	/**
	 * Model class, used to pick the DAO
	 */
	public Class<T> ClassName;

	/**
	 * Single item to work on
	 */
	public T item;

	/**
	 * Items to work on when no single item is set
	 */
	public List<T> list;

	/**
	 * Database id
	 */
	public Integer id;

	/**
	 * Column name to value
	 */
	public Map<String, Object> fieldValues;

	/**
	 * Column to order by
	 */
	public String orderBy;

	/**
	 * Helper the query requests take their DAO from; set by the subclasses
	 */
	protected ORMSqliteHelper<T> mSqliteHelper;

	private QueryBuilder<T, Integer> queryBuilder;

	public PersistAccessRequest(Class<T> className) {
		this.ClassName = className;
	}

	/**
	 * Fills the query builder with the request's conditions. A plain request has none.
	 */
	public void buildQuery() throws SQLException {
	}

	/**
	 * The request's query builder; the same one on every call, so what buildQuery adds is prepared
	 * afterwards.
	 */
	public QueryBuilder<T, Integer> getQueryBuilder() {
		if (queryBuilder == null) {
			queryBuilder = getDataDao().queryBuilder();
		}
		return queryBuilder;
	}

	public RuntimeExceptionDao<T, Integer> getDataDao() {
		return mSqliteHelper.getDataDao(ClassName);
	}
}
