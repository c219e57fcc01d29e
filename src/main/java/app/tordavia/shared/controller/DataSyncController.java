/*
 * Logs the service lifecycle and each incoming intent, then dispatches on the sync action carried
 * in the intent extras. Only ValidateDownloads is routed to a handler, and that handler logs;
 * every other action falls through. The view passed to the constructor is kept in a field.
 */
package app.tordavia.shared.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.tordavia.shared.interfaces.IView;
import app.tordavia.shared.service.DataSynchService;

import java.util.logging.Level;

import sdk.tordavia.common.CDLog;

public class DataSyncController {
    private static final String LOG_TAG = DataSyncController.class.getSimpleName();

    private IDataSyncView _view;

    public DataSyncController(IDataSyncView view) {
        _view = view;
    }

    public void onCreate() {
        CDLog.getLogger().log(Level.INFO, "Data Sync created...");
    }

    public void onDestroy() {
        CDLog.getLogger().log(Level.INFO, "Data Sync destroyed...");
    }

    public void onHandleIntent(Intent intent) {
        CDLog.getLogger().log(Level.INFO, "Data Sync intent received...");
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            // Intents without the "___SynchAction" extra are ignored. When the extra is present,
            // its value is cast straight to DataSynchService.SyncAction, so it must have been
            // stored as that enum.
            if (extras.containsKey("___SynchAction")) {
                DataSynchService.SyncAction action = (DataSynchService.SyncAction) extras.getSerializable("___SynchAction");
                switch (action) {
                    case ValidateDownloads:
                        processValidateDownloadsAction(intent);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void processValidateDownloadsAction(Intent intent) {
        CDLog.getLogger().log(Level.INFO, "Processing validate downloads action...");
    }

    /**
     * The contract for the view this controller reports to: it supplies a context and receives a
     * status per sync action.
     */
    public interface IDataSyncView extends IView {
        @Override
        Context getContext();

        void sendStatusMessage(DataSynchService.SyncAction action, DataSynchService.SynchStatus status);
    }
}
