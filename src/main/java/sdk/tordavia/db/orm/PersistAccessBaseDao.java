/*
 * Maps each request onto an ORMLite data access object for one model class: every method asks the
 * shared sqlite helper for the DAO of request.ClassName, then picks a branch by which request
 * fields are set, usually the single item first, then the list, then a fallback such as a column
 * map or the whole table. Results come back in a fresh PersistAccessResponse, with isSuccess, id,
 * item or itemList filled depending on the method. The helper is a process-wide singleton, so all
 * instances share one database and its cached DAOs. DAO failures mostly surface as runtime
 * exceptions; only the update-builder path and table clearing catch SQLException and report it
 * through isSuccess.
 */
package sdk.tordavia.db.orm;

import android.content.Context;

import com.cd.sdk.lib.models.BaseModel;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;
import sdk.tordavia.db.message.PersistAccessRequest;
import sdk.tordavia.db.ormclient.ORMSqliteHelper;

/**
 * Generalized implementation of {@link PersistAccessInterface}
 *
 * @param <T>
 */
public class PersistAccessBaseDao<T extends BaseModel> implements PersistAccessInterface<T> {

	/**
	 * ORM sqlite helper
	 */
	protected ORMSqliteHelper sqliteHelper;

	/**
	 * Simple constructor
	 *
	 * @param context
	 */
    public PersistAccessBaseDao(Context context) {
        String tag = this.getClass().getSimpleName();
        // Every instance gets the same helper, since getORMSqliteHelperInstance returns one cached
        // object and only records the latest context.
        this.sqliteHelper = ORMSqliteHelper.getORMSqliteHelperInstance(context);
        
    }

	@Override
	public PersistAccessResponse<T> persistData(PersistAccessRequest<T> request) {
		PersistAccessResponse<T> response = new PersistAccessResponse<T>();
		// The item wins over the list: when both are set, only request.item is created, and when
		// neither is set nothing is written and the response comes back empty.
		RuntimeExceptionDao<T,Integer> dao = this.sqliteHelper.getDataDao(request.ClassName);
		if (request.item != null) {
			// id receives the key of the created row. For a list it stays null.
			dao.create(request.item);
			response.id = dao.extractId(request.item);
		} else if (request.list != null) {
			// Rows are created one by one with no surrounding transaction, so a runtime exception
			// part way through leaves the earlier items stored.
			for (T item : request.list) {
				dao.create(item);
			}
		}		
		return response;		
	}

	@Override
	public PersistAccessResponse<T> updateData(PersistAccessRequest<T> request) {
		// Success only when every item updated exactly one row.
		boolean isSuccess = true;
		PersistAccessResponse<T> response = new PersistAccessResponse<T>();
		RuntimeExceptionDao<T,Integer> dao = this.sqliteHelper.getDataDao(request.ClassName);
		if (request.item != null) {
			// dao.update returns the number of rows changed, matched on the item's id, so 0 means
			// no row with that id exists.
			if (dao.update(request.item) != 1) {
				isSuccess = false;
			}
		} else if (request.list != null) {
			// The loop does not stop at the first failure, so every item is still attempted, and
			// one zero-row update turns the whole result false.
			for (T item : request.list) {
				if (dao.update(item) != 1) {
					isSuccess = false;
				}
			}
		}		
		response.isSuccess = isSuccess;
		return response;		
	}

	/**
	 * Update a detached {@code T} with database values
	 *
	 * @param request
	 */
	public PersistAccessResponse<T> refresh(PersistAccessRequest<T> request) {

		PersistAccessResponse<T> response = new PersistAccessResponse<T>();
		RuntimeExceptionDao<T,Integer> dao = this.sqliteHelper.getDataDao(request.ClassName);
		if (request.item != null) {
			// Reloads the object's fields in place from the row with its id; the response carries
			// nothing, so callers read the items they passed in.
			dao.refresh(request.item);
		} else if (request.list != null) {
			for (T item : request.list) {
				dao.refresh(item);
			}
		}
		return response;
	}

	/**
	 * Update persistence using a {@link UpdateBuilder}
	 * 
	 * @param request
	 */
	@Override
	public PersistAccessResponse<T> updatePersistData(PersistAccessRequest<T> request) {
		PersistAccessResponse<T> response = new PersistAccessResponse<T>();
		RuntimeExceptionDao<T,Integer> dao = this.sqliteHelper.getDataDao(request.ClassName);
		// The builder path needs both a column map and an id; otherwise it falls back to
		// whole-object updates, but without counting rows, so isSuccess stays false on those
		// branches.
		if (request.fieldValues != null && request.id != null) {
			UpdateBuilder<T,Integer> updateBuilder = dao.updateBuilder();
			Iterator<Map.Entry<String, Object>> entries = request.fieldValues.entrySet().iterator();
			try {
				while (entries.hasNext()) {
					Map.Entry<String, Object> entry = entries.next();
					// Each map key is used as a column name, e.g. {"DownloadStatus": 3} becomes
					// SET DownloadStatus = 3 on the rows selected below.
					updateBuilder.updateColumnValue(entry.getKey(), entry.getValue());			    
				}
				// Only rows whose dbid column equals request.id are changed.
				updateBuilder.where().eq("dbid", request.id);
				updateBuilder.update();
				// isSuccess is true even when no row matched, since the count returned by update()
				// is not checked.
				response.isSuccess = true;
			 
			}catch (SQLException e) {
				// The failure is logged and isSuccess is left false.
				SdkLog.getLogger().log(Level.SEVERE, "", e);
				response.isSuccess = false;
			} 
		} else if (request.item != null) {
			dao.update(request.item);
		} else if (request.list != null) {
			for (T item : request.list) {
				dao.update(item);
			}
		}
		return response;		
	}

	@Override
	public PersistAccessResponse<T> retrievePersistData(PersistAccessRequest<T> request) {
		PersistAccessResponse<T> response = new PersistAccessResponse<T>();
		RuntimeExceptionDao<T,Integer> dao = this.sqliteHelper.getDataDao(request.ClassName);
		if (request.id == null) {
			// A null id means fetch every row; the wrapper guards single calls on the list, but
			// iterating it still needs a lock on the list itself.
			response.itemList = Collections.synchronizedList(dao.queryForAll());
		} else {
			// queryForId yields null when no row has that id, which leaves item null.
			response.item = dao.queryForId(request.id);
		}	
		return response;
	}

	@Override
	public PersistAccessResponse<T> retrievePersistDataWithClause(PersistAccessRequest<T> request) {
		PersistAccessResponse<T> response = new PersistAccessResponse<T>();
		RuntimeExceptionDao<T,Integer> dao = this.sqliteHelper.getDataDao(request.ClassName);
		if (request.fieldValues != null) {
			// The map works as an AND of equality tests, e.g. {ProductId: 7, DownloadStatus: 2}
			// matches only rows having both values; a null map leaves itemList null.
			response.itemList = Collections.synchronizedList(dao.queryForFieldValues(request.fieldValues));
		}
		return response;
	}

	@Override
	public PersistAccessResponse<T> retrievePersistDataByQueryBuilder(PersistAccessRequest<T> request) {
		PersistAccessResponse<T> response = new PersistAccessResponse<T>();
		this.sqliteHelper.getDataDao(request.ClassName);
		return response;
	}

	@Override
	public PersistAccessResponse<T> retrievePersistDataOrderBy(PersistAccessRequest<T> request) throws SQLException{
		PersistAccessResponse<T> response = new PersistAccessResponse<T>();
		RuntimeExceptionDao<T,Integer> dao = this.sqliteHelper.getDataDao(request.ClassName);
		if(request.orderBy != null){
			QueryBuilder<T, Integer> qb = dao.queryBuilder();
			// orderBy is inserted into ORDER BY as raw SQL with COLLATE NOCASE appended, so
			// "ProductName" sorts without regard to case; a null orderBy leaves itemList null.
			response.itemList = qb.orderByRaw(request.orderBy + " COLLATE NOCASE").query();
		}			
		return response;
	}	

	@Override
	public PersistAccessResponse<T> deletePersistData(PersistAccessRequest<T> request) {
		boolean isSuccess = true;
		PersistAccessResponse<T> response = new PersistAccessResponse<T>();
		RuntimeExceptionDao<T,Integer> dao = this.sqliteHelper.getDataDao(request.ClassName);
		// Branch order sets the scope: an item deletes one row, a list deletes those rows, and a
		// request with neither clears every row of the ClassName table.
		if (request.item != null) {
			if (dao.delete(request.item) != 1) {
				isSuccess = false;
			}
		} else if (request.list != null) {
			// An empty list counts as failure before any query runs; otherwise the deleted count
			// must equal the list size, so one already missing row makes the result false.
			if (request.list.isEmpty() || dao.delete(request.list) != request.list.size()) {
				isSuccess = false;
			}
		} else {
			try {
				sqliteHelper.cleanTable(request.ClassName);
			} catch (SQLException e) {
				SdkLog.getLogger().log(Level.SEVERE, "", e);
				isSuccess = false;
			} 
		}		
		response.isSuccess = isSuccess;
		return response;		
	}

	/**
	 * Get an empty collection
	 * 
	 * @param request
	 * @param collectionName Name of the desired collection
	 */
	public ForeignCollection<?> getForeignCollection(PersistAccessRequest<T> request, String collectionName){
		ForeignCollection<?> collection;
		RuntimeExceptionDao<T,Integer> dao = this.sqliteHelper.getDataDao(request.ClassName);
		// ORMLite builds the empty collection for the field named collectionName in T, so the name
		// has to match a foreign-collection field of that model.
		collection = dao.getEmptyForeignCollection(collectionName);
		return collection;
	}

	@Override
	public PersistAccessResponse<T> checkIfItemExistsWithClause(PersistAccessRequest<T> request) {
		PersistAccessResponse<T> response = new PersistAccessResponse<T>();
		RuntimeExceptionDao<T,Integer> dao = this.sqliteHelper.getDataDao(request.ClassName);
		if (request.fieldValues != null) {
			// Unlike retrievePersistDataWithClause, this list is not wrapped; the first match goes
			// into item, so with no match both stay null and callers can test item for existence.
			List<T> itemList = dao.queryForFieldValues(request.fieldValues);
			if (itemList != null && !itemList.isEmpty()) {
				response.item = itemList.get(0);
				response.itemList = itemList;
			}
		}
		return response;
	}

}
