/*
 * Stores, reads, updates and deletes DownloadedInfo rows through ORMLite by running each operation
 * as a Callable task inside TransactionManager.callInTransaction on the helper's connection
 * source. Each public method picks a task based on which request fields are set. Each task then
 * builds a fresh PersistAccessBaseDao and request to do the database work. Exceptions from a
 * transaction are logged and returned as a new response carrying a ProductStoreException rather
 * than thrown. UpdateTask, PersistTask and RetrieveTask write into the shared response field, so
 * calls on one instance share that field.
 */
package sdk.tordavia.db.dao;

import android.content.Context;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;
import sdk.tordavia.db.message.PersistAccessRequest;
import sdk.tordavia.db.orm.PersistAccessBaseDao;
import sdk.tordavia.db.orm.PersistAccessResponse;
import sdk.tordavia.db.ormclient.ORMSqliteHelper;
import sdk.tordavia.productstore.ProductStoreException;
import sdk.tordavia.webservice.models.Entitlement;

public class PersistAccessDownloadedInfoDao extends PersistAccessBaseDao<DownloadedInfo>{
	
	/**
	 * UpdateTask, PersistTask and RetrieveTask assign into this field, not a local. Each call sets
	 * a new response, so nothing from an earlier call on the same instance carries over.
	 */
	PersistAccessResponse<DownloadedInfo> response = new PersistAccessResponse<DownloadedInfo>();
	/**
	 * Used here only to get the connection source that every transaction runs on.
	 */
	private ORMSqliteHelper<DownloadedInfo> dbHelper;
	Context context;
	
	private static final String TAG = PersistAccessDownloadedInfoDao.class.getSimpleName();
	
	public List<DownloadedInfo> apList;
	
	public PersistAccessDownloadedInfoDao(Context context)
	{
		super(context);
		this.context=context;
		// Reuses the helper set up by the base class, which is only available after super(context)
		// has run.
		dbHelper = sqliteHelper;
	}
	
	@Override
	public PersistAccessResponse<DownloadedInfo> persistData(PersistAccessRequest<DownloadedInfo> request)
	{
		PersistAccessResponse<DownloadedInfo> response = new PersistAccessResponse<DownloadedInfo>();
		try
		{
			// The item is checked before the list; when both are null, the empty response created
			// above is returned.
			if(request.item != null)
			{
				response = TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new PersistTask(request.item));
			}
			else if(request.list != null)
			{
				// Each object gets its own transaction, so objects written earlier stay written if
				// a later one throws. The response holds only the last object's result, and an
				// empty list returns the initial empty response.
				for(DownloadedInfo downloadedInfo : request.list)
					 response = TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new PersistTask(downloadedInfo));
			}
		}
		catch (SQLException e)
		{
			// Failures are not rethrown: the caller learns of them only through the response's
			// exception, with the cause kept in originalException.
			SdkLog.getLogger().log(Level.SEVERE, "",e);
			ProductStoreException pse = new ProductStoreException(e.getLocalizedMessage(), ProductStoreException.CDProductStoreExceptionType.ProductStoreException);
			pse.originalException = e;
			response = new PersistAccessResponse<DownloadedInfo>();
			response.setException(pse);
		}
		catch(Exception e)
		{
			SdkLog.getLogger().log(Level.SEVERE, "",e);
			ProductStoreException pse = new ProductStoreException(e.getLocalizedMessage(), ProductStoreException.CDProductStoreExceptionType.ProductStoreException);
			pse.originalException = e;
			response = new PersistAccessResponse<DownloadedInfo>();
			response.setException(pse);
		}
		return response;
	}
	
	@Override
	public PersistAccessResponse<DownloadedInfo> retrievePersistData(PersistAccessRequest<DownloadedInfo> request) {
		PersistAccessResponse<DownloadedInfo> daoResponse = new PersistAccessResponse<DownloadedInfo>();
		try {
			// Only the first set criterion is used, checked in the order id, fieldValues, item; if
			// none is set, a request with no criteria is run.
			if(request.id!= null)
			{
				daoResponse = TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new RetrieveTask(request.id));
			}
			else if(request.fieldValues != null)
			{
				daoResponse = TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new RetrieveTask(request.fieldValues));
			}
			else if(request.item != null)
			{
				daoResponse = TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new RetrieveTask(request.item));
			}
			else
			{
				daoResponse = TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new RetrieveTask());
			}
		}
		catch (SQLException e)
		{
			SdkLog.getLogger().log(Level.SEVERE, "",e);
			ProductStoreException pse = new ProductStoreException(e.getLocalizedMessage(), ProductStoreException.CDProductStoreExceptionType.ProductStoreException);
			pse.originalException = e;
			daoResponse = new PersistAccessResponse<DownloadedInfo>();
			daoResponse.setException(pse);
		}
		catch(Exception e)
		{
			SdkLog.getLogger().log(Level.SEVERE, "",e);
			ProductStoreException pse = new ProductStoreException(e.getLocalizedMessage(), ProductStoreException.CDProductStoreExceptionType.ProductStoreException);
			pse.originalException = e;
			daoResponse = new PersistAccessResponse<DownloadedInfo>();
			daoResponse.setException(pse);
		}
		return daoResponse;
	}

	/**
	 * Runs the query that the request builds for itself instead of selecting by id or fields. A
	 * null request skips the database and returns an empty response.
	 */
	public PersistAccessResponse<DownloadedInfo> retrieveDownloadedInfo(PersistAccessRequest<DownloadedInfo> request) {
		PersistAccessResponse<DownloadedInfo> daoResponse = new PersistAccessResponse<DownloadedInfo>();
		
		if(request != null)
		{
		try
			{
				daoResponse = TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new QueryTask(request));
			}
			catch (SQLException e)
			{
				SdkLog.getLogger().log(Level.SEVERE, "",e);
				ProductStoreException pse = new ProductStoreException(e.getLocalizedMessage(), ProductStoreException.CDProductStoreExceptionType.ProductStoreException);
				pse.originalException = e;
				daoResponse = new PersistAccessResponse<DownloadedInfo>();
				daoResponse.setException(pse);
			}
			catch(Exception e)
			{
				SdkLog.getLogger().log(Level.SEVERE, "",e);
				ProductStoreException pse = new ProductStoreException(e.getLocalizedMessage(), ProductStoreException.CDProductStoreExceptionType.ProductStoreException);
				pse.originalException = e;
				daoResponse = new PersistAccessResponse<DownloadedInfo>();
				daoResponse.setException(pse);
			}
		}

		return daoResponse;
	}

	@Override
	public PersistAccessResponse<DownloadedInfo> updatePersistData(PersistAccessRequest<DownloadedInfo> request)
	{
		PersistAccessResponse<DownloadedInfo> daoResponse = new PersistAccessResponse<DownloadedInfo>();
		try
		{
			// A column update needs both fieldValues and id; if only one is set, the item and then
			// the list branches are tried instead.
			if((request.fieldValues != null) && (request.id != null))
			{
				daoResponse = TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new UpdateTask(request.fieldValues, request.id));
			}
			else if(request.item != null)
			{
				daoResponse = TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new UpdateTask(request.item));
			}
			else if(request.list != null)
			{
				// As in persistData, each object runs in its own transaction and only the last
				// result is returned.
				for(DownloadedInfo downloadedInfo : request.list)
					daoResponse = TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new UpdateTask(downloadedInfo));
			}
		}
		catch (SQLException e)
		{
			SdkLog.getLogger().log(Level.SEVERE, "",e);
			ProductStoreException pse = new ProductStoreException(e.getLocalizedMessage(), ProductStoreException.CDProductStoreExceptionType.ProductStoreException);
			pse.originalException = e;
			daoResponse = new PersistAccessResponse<DownloadedInfo>();
			daoResponse.setException(pse);
		}
		catch(Exception e)
		{
			SdkLog.getLogger().log(Level.SEVERE, "",e);
			ProductStoreException pse = new ProductStoreException(e.getLocalizedMessage(), ProductStoreException.CDProductStoreExceptionType.ProductStoreException);
			pse.originalException = e;
			daoResponse = new PersistAccessResponse<DownloadedInfo>();
			daoResponse.setException(pse);
		}
		return daoResponse;
	}

	@Override
	public PersistAccessResponse<DownloadedInfo> deletePersistData(PersistAccessRequest<DownloadedInfo> request)
	{
		PersistAccessResponse<DownloadedInfo> daoResponse = new PersistAccessResponse<DownloadedInfo>();
		try
		{
			if(request.item != null)
			{
				daoResponse = TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new DeleteTask(request.item));
			}
			else if(request.list != null)
			{
				// Folds every object's isSuccess into one flag, so one failed delete marks the
				// whole call unsuccessful while the remaining objects are still attempted. For
				// example, if the second of three fails, the result is false.
				boolean result = true;
				for(DownloadedInfo downloadedInfo : request.list)
				{
					 daoResponse = TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new DeleteTask(downloadedInfo));
					if(!daoResponse.isSuccess)
						result = false;
				}
				// Overwrites the last object's flag with the combined result; an empty list leaves
				// the initial response marked successful.
				daoResponse.isSuccess = result;
				SdkLog.getLogger().log( Level.FINE, "Result of Deleting: "+request.list.size() + " items is : "+result);
			}
		}
		catch (SQLException e)
		{
			SdkLog.getLogger().log(Level.SEVERE, "",e);
			ProductStoreException pse = new ProductStoreException(e.getLocalizedMessage(), ProductStoreException.CDProductStoreExceptionType.ProductStoreException);
			pse.originalException = e;
			daoResponse = new PersistAccessResponse<DownloadedInfo>();
			daoResponse.setException(pse);
		}
		catch(Exception e)
		{
			SdkLog.getLogger().log(Level.SEVERE, "",e);
			ProductStoreException pse = new ProductStoreException(e.getLocalizedMessage(), ProductStoreException.CDProductStoreExceptionType.ProductStoreException);
			pse.originalException = e;
			daoResponse = new PersistAccessResponse<DownloadedInfo>();
			daoResponse.setException(pse);
		}
		return daoResponse;
	}

	/**
	 * Updates either the listed columns of the row with a given id, or a whole object that already
	 * has a dbId; which path runs depends on the constructor used.
	 */
	final class UpdateTask implements Callable<PersistAccessResponse<DownloadedInfo>>
	{
		private DownloadedInfo info;
		private Map<String, Object> fieldValues;
		private Integer id;
		
		UpdateTask( Map<String, Object> fieldValues, Integer id)
		{
			this.fieldValues = fieldValues;
			this.id = id;
		}
		
		UpdateTask(DownloadedInfo downloadedInfo)
		{
			info = downloadedInfo;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public final PersistAccessResponse<DownloadedInfo> call() throws Exception
		{
			PersistAccessBaseDao<DownloadedInfo> persistAccessDao= new PersistAccessBaseDao<DownloadedInfo>(context);
			PersistAccessRequest<DownloadedInfo> downloadInfoRequest= new PersistAccessRequest<DownloadedInfo>(DownloadedInfo.class);
			// With this constructor, info is null, so the returned response's item is null.
			if((fieldValues != null) && (id != null))
			{
				downloadInfoRequest.fieldValues = fieldValues;
				downloadInfoRequest.id = id;
				response = persistAccessDao.updatePersistData(downloadInfoRequest);
				response.item = info;
			}
			else
			{
				downloadInfoRequest.item = info;
				response = new PersistAccessResponse<DownloadedInfo>();
				response.isSuccess = false;
				// An object without a database id is not updated, and an empty unsuccessful
				// response is returned.
				if((info != null) && (info.dbId != null))
				{
					SdkLog.getLogger().log( Level.FINEST, "UpdateData: DownloadedInfo trying to update, on known object possibly from DB");
					// The object path calls updateData with the request's item, while the column
					// path above calls updatePersistData with fieldValues and id.
					response = persistAccessDao.updateData(downloadInfoRequest);
					response.item = info;
					PersistAccessBaseDao<Entitlement> entitlementDao= new PersistAccessBaseDao<Entitlement>(context);
					PersistAccessRequest<Entitlement> entitlementRequest= new PersistAccessRequest<Entitlement>(Entitlement.class);
				}
			}
			return response;
		}
	}
	
	/**
	 * Writes one object, choosing update or insert by whether dbId is already set.
	 */
	final class PersistTask implements Callable<PersistAccessResponse<DownloadedInfo>>
	{
		private DownloadedInfo info;
		
		PersistTask(DownloadedInfo downloadedInfo)
		{
			info = downloadedInfo;
		}
		
		@Override
		public final PersistAccessResponse<DownloadedInfo> call() throws Exception
		{
			PersistAccessBaseDao<DownloadedInfo> persistAccessDao= new PersistAccessBaseDao<DownloadedInfo>(context);
			PersistAccessRequest<DownloadedInfo> downloadInfoRequest= new PersistAccessRequest<DownloadedInfo>(DownloadedInfo.class);
			downloadInfoRequest.item=info;
			// A null object throws here; persistData catches that and returns it as an exception
			// response.
			if(info.dbId != null)
			{
				SdkLog.getLogger().log( Level.FINEST, "DownloadInfo trying to update, on existing entry");
				response = persistAccessDao.updateData(downloadInfoRequest);
			}
			else
			{
				SdkLog.getLogger().log( Level.FINEST, "DownloadInfo trying to insert, a new entry");
				response = persistAccessDao.persistData(downloadInfoRequest);
				// Only the insert path sets response.item to the object passed in.
				response.item = info;
			}
			return response;
		}
	}

	/**
	 * Runs a query that the request builds itself. The results go into a response field of this
	 * task, not the shared field of the outer class.
	 */
	final class QueryTask implements Callable<PersistAccessResponse<DownloadedInfo>>
	{
		private PersistAccessRequest<DownloadedInfo> request;
		private PersistAccessResponse<DownloadedInfo> response = new PersistAccessResponse<DownloadedInfo>();
		
		QueryTask(PersistAccessRequest<DownloadedInfo> requestObject)
		{
			request = requestObject;
		}

		@Override
		public final PersistAccessResponse<DownloadedInfo> call() throws Exception
		{
			PreparedQuery<DownloadedInfo> preparedQuery;
			// buildQuery is called first so the query builder holds the request's criteria before
			// prepare() turns it into a statement.
			request.buildQuery();
			preparedQuery = request.getQueryBuilder().prepare();
			SdkLog.getLogger().log(Level.FINE, "Executing query: " + preparedQuery.getStatement());
			// Results go into itemList through the request's own DAO; item is left unset.
			response.itemList = request.getDataDao().query(preparedQuery);
			return response;
		}
	}
	
	/**
	 * Each constructor sets at most one criterion, and call checks them in the order id,
	 * fieldValues, info, then none.
	 */
	final class RetrieveTask implements Callable<PersistAccessResponse<DownloadedInfo>>
	{
		private DownloadedInfo info;
		private Integer id;
		private Map<String, Object> fieldValues;
		
		RetrieveTask()
		{
			
		}
		RetrieveTask(Integer id)
		{
			this.id=id;
		}		
		RetrieveTask(Map<String, Object> fieldValues)
		{
			this.fieldValues = fieldValues;
		}		
		
		
		
		RetrieveTask(DownloadedInfo downloadedInfo)
		{
			info=downloadedInfo;
		}		
		
		@Override
		public final PersistAccessResponse<DownloadedInfo> call() throws Exception
		{
			PersistAccessBaseDao<DownloadedInfo> persistAccessDao = new PersistAccessBaseDao<DownloadedInfo>(context);
			response = new PersistAccessResponse<DownloadedInfo>();
			PersistAccessRequest<DownloadedInfo> downloadInfoRequest= new PersistAccessRequest<DownloadedInfo>(DownloadedInfo.class);
			
			if(id != null)
			{
				downloadInfoRequest.id = id;
				// Only the fetched item is copied into the new response; the inner response's
				// other fields are not carried over.
				response.item = persistAccessDao.retrievePersistData(downloadInfoRequest).item;
			}
			else if(fieldValues != null)
			{
				downloadInfoRequest.fieldValues = fieldValues;
				// Matching on column values can return several rows, so the result is taken from
				// itemList.
				response.itemList = persistAccessDao.retrievePersistDataWithClause(downloadInfoRequest).itemList;
			}
			else if(info != null)
			{
				SdkLog.getLogger().log(Level.FINEST, "Checking if DownloadedInfo already exists for this entitlement");
				Map<String, Object>fieldValues = new HashMap<String, Object>();
			}
			else
			{
				// With no criteria, the list from a plain request is returned.
				response.itemList = persistAccessDao.retrievePersistData(downloadInfoRequest).itemList;
			}
			
			return response;
		}
	}

	/**
	 * Deletes one object through a new base DAO. It returns its own local response and does not
	 * write to the shared field.
	 */
	final class DeleteTask implements Callable<PersistAccessResponse<DownloadedInfo>>
	{
		private DownloadedInfo info;
		
		DeleteTask(DownloadedInfo downloadedInfo)
		{
			info = downloadedInfo;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public final PersistAccessResponse<DownloadedInfo> call() throws Exception
		{
			PersistAccessResponse<DownloadedInfo> response = new PersistAccessResponse<DownloadedInfo>();
			PersistAccessBaseDao<DownloadedInfo> persistAccessDao= new PersistAccessBaseDao<DownloadedInfo>(context);
			PersistAccessRequest<DownloadedInfo> downloadInfoRequest= new PersistAccessRequest<DownloadedInfo>(DownloadedInfo.class);
			downloadInfoRequest.item = info;			
			// The isSuccess of this result is what deletePersistData combines across a list.
			response = persistAccessDao.deletePersistData(downloadInfoRequest);
			return response;
		}
	}
	
}
