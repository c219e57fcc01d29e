/*
 * Each operation takes a PersistAccessRequest of one model type and answers with a
 * PersistAccessResponse of that type. The request carries the item, list, id, column values, order
 * column or query builder that the operation works on.
 */
package sdk.tordavia.db.orm;

import com.cd.sdk.lib.models.BaseModel;

import java.sql.SQLException;

import sdk.tordavia.db.message.PersistAccessRequest;

/**
 * Store operations on one model type.
 *
 * @param <T> model type
 */
public interface PersistAccessInterface<T extends BaseModel> {

	PersistAccessResponse<T> persistData(PersistAccessRequest<T> request);

	PersistAccessResponse<T> updateData(PersistAccessRequest<T> request);

	PersistAccessResponse<T> updatePersistData(PersistAccessRequest<T> request);

	PersistAccessResponse<T> retrievePersistData(PersistAccessRequest<T> request);

	PersistAccessResponse<T> retrievePersistDataWithClause(PersistAccessRequest<T> request);

	PersistAccessResponse<T> retrievePersistDataByQueryBuilder(PersistAccessRequest<T> request);

	/**
	 * This is the only operation that declares SQLException, so its callers must handle it.
	 */
	PersistAccessResponse<T> retrievePersistDataOrderBy(PersistAccessRequest<T> request) throws SQLException;

	PersistAccessResponse<T> deletePersistData(PersistAccessRequest<T> request);

	PersistAccessResponse<T> checkIfItemExistsWithClause(PersistAccessRequest<T> request);
}
