/*
 * Acts as a background IntentService that hands each queued Intent to
 * GenericIntentServiceController on the IntentService worker thread. The service serves as the
 * controller's IView: it supplies the context and the application settings. Its error and
 * processing callbacks do nothing, because there is no screen to update. The public constants are
 * the Intent extra keys and action names. The controller is created and its onCreate runs inside
 * the constructor, before Android attaches the service's context.
 */
package app.tordavia.shared.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.controller.GenericIntentServiceController;
import app.tordavia.shared.interfaces.IView;

import cd.sdk.interfaces.IApplicationSettings;

public class GenericIntentService extends IntentService implements IView
{
	/**
	 * Actions the controller is expected to read from INTENT_ARG_GENERIC_ACTION.
	 */
	public static enum GenericServiceAction { SAVE_DOWNLOAD_PROGRESS, SAVE_STREAM_PROGRESS, UPDATE_DOWNLOAD_INFO };
	private GenericIntentServiceController _controller;

	public static final String INTENT_ARG_GENERIC_ACTION 				= "__GENERIC_ACTION";
	public static final String INTENT_ARG_GENERIC_ENTITLEMENT_FULL 		= "__GENERIC_ENTITLEMENT_FULL";
	public static final String INTENT_ARG_GENERIC_DOWNLOAD_INFO_FULL 	= "__GENERIC_DOWNLOAD_INFO_FULL";
	public static final String INTENT_ARG_GENERIC_DOWNLOAD_INFO_DB_ID = "__GENERIC_DOWNLOAD_INFO_DB_ID";
	public static final String INTENT_ARG_GENERIC_ENTITLEMENT_DB_ID = "__GENERIC_ENTITLEMENT_DB_ID";
	public static final String INTENT_ARG_CHANNEL_ID = "app.tordavia.shared.service.GenericIntentService.INTENT_ARG_CHANNEL_ID";
    public static final String INTENT_ARG_PRODUCT_ID = "app.tordavia.shared.service.GenericIntentService.INTENT_ARG_PRODUCT_ID";
    public static final String INTENT_ARG_PRICING_PLAN_ID = "app.tordavia.shared.service.GenericIntentService.INTENT_ARG_PRICING_PLAN_ID";
    public static final String INTENT_ARG_REFERENCE_ID = "app.tordavia.shared.service.GenericIntentService.INTENT_ARG_REFERENCE_ID";

	
	public static String UPDATE_PLAYER_PROGRESS_EXTRA_PLAYER_TIME = "app.tordavia.shared.service.GenericIntentService.UPDATE_PLAYER_PROGRESS_EXTRA_PLAYER_TIME";
	public static String UPDATE_PLAYER_PROGRESS_STREAMING_VIEWING_COMPLETE ="app.tordavia.shared.service.GenericIntentService.UPDATE_PLAYER_PROGRESS_STREAMING_VIEWING_COMPLETE";
	public static String UPDATE_PLAYER_PROGRESS_EXTRA_PLAYER_DURATION="app.tordavia.shared.service.GenericIntentService.UPDATE_PLAYER_PROGRESS_EXTRA_PLAYER_DURATION";
	public static String UPDATE_DOWNLOAD_INFO_FIRSTPLAYDATE = "app.tordavia.shared.service.GenericIntentService.UPDATE_DOWNLOAD_INFO_FIRSTPLAYDATE";
	private static final String LOG_TAG = GenericIntentService .class.getSimpleName();		

	public GenericIntentService()
	{
		super("GenericIntentService");
		_controller = new GenericIntentServiceController(this);
		_controller.onCreate();
	}

	/**
	 * Intents are handled one at a time, off the main thread.
	 */
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		_controller.onHandleIntent(intent);	
	}
	/**
	 * The controller is torn down before the IntentService shuts down.
	 */
	@Override
	public void onDestroy() 
	{
		_controller.onDestroy();
		super.onDestroy();
	}
	@Override
	public void showProcessing(boolean start) {
		
	}
	@Override
	public Context getContext() {
		return this;
	}
	@Override
	public IApplicationSettings getApplicationSettings() {
		// Requires the Application to be a CDApplication; any other type throws
		// ClassCastException.
		return ((CDApplication)getApplication()).getInstance();
	}
	@Override
	public void showUnknownError() {
		
	}
	@Override
	public void showNetworkConnectionError() {
		
	}
	@Override
	public void showMaintenanceError() {
		
	}
	@Override
	public void showTechnicalDifficultiesError() {
		
	}


}
