/*
 * Sets up the shared application at startup. It picks LoginActivity when the useSaml boolean
 * resource is true and otherwise leaves LoginActivityClass unchanged. It also sets the player
 * activity class and the broadcast receiver, and gives the analytics Config the application
 * context before its version is logged.
 */
package com.dalnenex.storefront;

import app.tordavia.shared.ObmeLiaExoApplication;
import app.tordavia.shared.activities.DaandExoPlayerActivity;

import com.adobe.mobile.Config;
import com.dalnenex.broadcast.receiver.DalnenexBroadcastReceiver;

import java.util.logging.Level;

import sdk.tordavia.common.CDLog;

public class dalneNexApplication extends ObmeLiaExoApplication {
	private static final String LOG_TAG = dalneNexApplication.class.getSimpleName();
	private boolean useSAML = false;
	 @Override
	 public void onCreate() {
	        super.onCreate();

		 	useSAML = this.getResources().getBoolean(R.bool.useSaml);

	        if (useSAML)
	        	LoginActivityClass = LoginActivity.class;
	 
	        PlayerActivityClass = DaandExoPlayerActivity.class;

	        CDBaseBroadcastReceiver = new DalnenexBroadcastReceiver();

	        // The context is set before Config.getVersion is logged below.
	        Config.setContext(getApplicationContext());

            Config.setDebugLogging(false);


            CDLog.getLogger().log(Level.INFO, "Omniture library version: " + Config.getVersion());
	 }
}
