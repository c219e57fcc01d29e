/*
 * Checks whether the installed app version must or may be upgraded. It fetches a JSON manifest
 * over HTTP in a background task and reports the outcome to a delegate. The manifest maps version
 * names to "none", "force" or "alert" under versionManifest.versions. The entry for the running
 * package's version name is turned into an upgrade type on the main thread. A missing or empty
 * manifest URL reports at once, on the calling thread, that no upgrade is available.
 */
package app.tordavia.shared.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import java.util.logging.Level;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import sdk.tordavia.common.CDLog;

public class CheckForcedUpgradeUtility {
	
	private static final String LOG_TAG = CheckForcedUpgradeUtility.class.getSimpleName();
	
	private static String VERSIONS = "versions";
	/**
	 * The three type strings are compared ignoring case, so "Force" also counts as required.
	 */
	private static String UPGRADE_TYPE_NONE = "none";
	private static String UPGRADE_TYPE_FORCE = "force";
	private static String UPGRADE_TYPE_ALERT = "alert";
	
	private Context mContext;
	private CheckForcedUpgradeDelegate _delegate;
	private String _manifestUrl;
	
	public CheckForcedUpgradeUtility(Context pContext, String pManifestUrl, CheckForcedUpgradeDelegate pDelegate)
	{
		mContext = pContext;
		_delegate = pDelegate;
		_manifestUrl = pManifestUrl;
	}
	
	public void startCheckForUpgrade()
	{
		// Without a URL no request is made and the delegate is answered synchronously.
		if (_manifestUrl == null || _manifestUrl.isEmpty()) {
			CDLog.getLogger().log(Level.WARNING,"No upgrade manifest set...  This application will not be able to force upgrades.");
			_delegate.OnCheckUpgradeCompleted(CheckForcedUpgradeDelegate.UpgradeType.UPGRADE_NOT_AVAILABLE);
		} else {
			
			CheckForcedUpgradeUtilityAsyncTask asyncTask = new CheckForcedUpgradeUtilityAsyncTask();
			asyncTask.execute(new Object());			
		}
	}
	
	private class CheckForcedUpgradeUtilityAsyncTask extends
			AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... params) {
			
			// Each return path shuts down the client's connection manager, so connections are
			// released whether the request, the status check or the parsing fails.
			HttpGet uri = new HttpGet(_manifestUrl);
			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse resp;
			try {
				CDLog.getLogger().log(Level.INFO,"Loading upgrade manifest url: " + _manifestUrl);
				resp = client.execute(uri);

				StatusLine status = resp.getStatusLine();

				// Any non-200 status returns null, which onPostExecute reports as no upgrade
				// available.
				if (status.getStatusCode() != HttpStatus.SC_OK) {
					CDLog.getLogger().log(Level.SEVERE,
							"HTTP error, invalid server status code: "
									+ resp.getStatusLine());
					client.getConnectionManager().shutdown();
					return null;
				}

				
			} catch (Exception e) {
				CDLog.getLogger().log(Level.SEVERE,"Failed to load application upgrade manifest :",e);
				client.getConnectionManager().shutdown();
				return null;
			}
			
			String versionType =null;
			
			try {
				String jsonDeviceManifest = Utils.streamToString(resp.getEntity()
						.getContent());
				JSONObject manifestObj = new JSONObject(jsonDeviceManifest)
											.getJSONObject("versionManifest");
				
				JSONObject versions = manifestObj.getJSONObject(VERSIONS);
					
				PackageInfo pckgInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);

                CDLog.getLogger().log(Level.INFO,"Checking upgrade status for version: " + pckgInfo.versionName);

				// A version name with no entry leaves versionType null, which is also reported as
				// no upgrade.
				if (versions != null && versions.has(pckgInfo.versionName) )
				{						
					versionType = versions.getString(pckgInfo.versionName);
				}

			} catch (Exception e) {
				CDLog.getLogger().log(Level.SEVERE,"Failed to parse application upgrade manifest :",e);
				client.getConnectionManager().shutdown();
				return null;
			}
			
			client.getConnectionManager().shutdown();
			return versionType;
		}
		
		@Override
		protected void onPostExecute(String param) {
			 super.onPostExecute(param);
			 
			 // Any other string, e.g. "optional", matches none of the branches, and the delegate
			 // is not called at all.
			 if (param == null || param.equalsIgnoreCase(UPGRADE_TYPE_NONE))
			 {
				 _delegate.OnCheckUpgradeCompleted(CheckForcedUpgradeDelegate.UpgradeType.UPGRADE_NOT_AVAILABLE);
			 }
			 else if (param.equalsIgnoreCase(UPGRADE_TYPE_FORCE))
			 {
				 _delegate.OnCheckUpgradeCompleted(CheckForcedUpgradeDelegate.UpgradeType.UPGRADE_REQUIRED);
			 }
			 else if (param.equalsIgnoreCase(UPGRADE_TYPE_ALERT))
			 {
				 _delegate.OnCheckUpgradeCompleted(CheckForcedUpgradeDelegate.UpgradeType.UPGRADE_AVAILABLE);
			 }			 
		}
	}
}
