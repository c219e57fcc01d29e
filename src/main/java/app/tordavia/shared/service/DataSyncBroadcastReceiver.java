/*
 * Listens for the status broadcasts that DataSynchService sends and reacts only to the final
 * Completed or Error status. On either one it unregisters itself and then calls the matching
 * delegate method. The Processing status is ignored, and so are broadcasts that carry no status
 * extra, because Processing is the default.
 */
package app.tordavia.shared.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.logging.Level;

import sdk.tordavia.common.CDLog;

public class DataSyncBroadcastReceiver extends BroadcastReceiver
{
	private static final String LOG_TAG = DataSyncBroadcastReceiver.class.getSimpleName();
	
	/**
	 * Callback for the outcome of one sync run. Exactly one of these methods is called for each
	 * final status broadcast this receiver gets.
	 */
	public interface IDataSynchServiceResponseDelegate {
		public void onServiceRequestSuccess();
		public void onServiceRequestFailure();
	}
	
	IDataSynchServiceResponseDelegate _delegate;
	
	public DataSyncBroadcastReceiver(IDataSynchServiceResponseDelegate _delegate){
		this._delegate = _delegate;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		CDLog.getLogger().log(Level.FINE, "DataSyncListener: " + intent.getAction());
		// Other actions are ignored. The filter registered in startDataSyncService already limits
		// delivery to this action.
		if(intent.getAction().equalsIgnoreCase(DataSynchService.INTENT_DATA_SYNCH_SERVICE)){
			int mLockerType = intent.getIntExtra(DataSynchService.INTENT_ARG_SYNCH_LOCKER_TYPE, DataSynchService.SynchLockerType.Unknown.ordinal());
			// Statuses travel as enum ordinals. For example, Completed arrives as 1 and Error
			// arrives as 2, so the comparisons below depend on the enum order in DataSynchService.
			int mSynchStatus = intent.getIntExtra(DataSynchService.INTENT_ARG_SYNCH_STATUS, DataSynchService.SynchStatus.Processing.ordinal());
			CDLog.getLogger().log(Level.FINE, "Handling DataSyncService for Type: " + mLockerType + " Status: " + mSynchStatus);
			if(mSynchStatus == DataSynchService.SynchStatus.Completed.ordinal()){
				CDLog.getLogger().log(Level.FINE, "Data Synch service completed...");
				// The receiver is unregistered before the delegate runs, so later broadcasts no
				// longer reach it. Calling it again would make unregisterReceiver throw, because
				// it is no longer registered.
				DataSynchService.stopDataSyncService(context, this);
				_delegate.onServiceRequestSuccess();
			}
			else if(mSynchStatus == DataSynchService.SynchStatus.Error.ordinal()){
				CDLog.getLogger().log(Level.FINE, "Data Synch service Errored...");
				DataSynchService.stopDataSyncService(context, this);
				_delegate.onServiceRequestFailure();
			}// if
		}// if
	}// onReceive
}// class DataSyncBroadcastReceiver
