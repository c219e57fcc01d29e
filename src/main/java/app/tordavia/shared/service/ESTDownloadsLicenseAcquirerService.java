/*
 * Runs entitlement validation for downloads in the background. On the first start command, and
 * only while the device has both an ID and an authentication key, it reads the service domain from
 * the Intent. It then builds a ValidateEntitlementsManager with a main-looper Handler and an
 * ESTDownloadsProvider, starts it and begins validation. The manager ends the work by sending
 * MESSAGE_STOP, which stops the service, and onDestroy quits the manager. getIntent builds the
 * matching start Intent.
 */
package app.tordavia.shared.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import app.tordavia.shared.ESTDownloadsProvider;
import app.tordavia.shared.ValidateEntitlementsManager;

import com.cd.sdk.lib.models.exceptions.TordaViaException;

import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.models.UserDeviceAuthInfo;

public class ESTDownloadsLicenseAcquirerService extends Service {

    public static final int MESSAGE_STOP = 1;
    public static final String EXTRA_SERVICE_DOMAIN = "EXTRA_SERVICE_DOMAIN";
    /**
     * Set on the first accepted start and never cleared here, so repeat start commands on this
     * instance are ignored.
     */
    public boolean mStarted;

    protected final String LOG_TAG = CDLog.makeLogTag(ESTDownloadsLicenseAcquirerService.class.getSimpleName());


    public String mServiceDomain;
    private ValidateEntitlementsManager mValidateEntitlementsManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if(!mStarted && isDeviceRegistered()) {
            mStarted = true;
            ParseIntent(intent);
            // Bound to the main looper, so MESSAGE_STOP is handled, and stopSelf called, on the
            // main thread.
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MESSAGE_STOP) {
                        Stop();
                    }
                }
            };
            mValidateEntitlementsManager = new ValidateEntitlementsManager(getApplicationContext(), handler, new ESTDownloadsProvider(this), mServiceDomain);
            CDLog.getLogger().log(Level.FINE, "Non-perpetual licensing starts: " + System.nanoTime());
            mValidateEntitlementsManager.start();
            mValidateEntitlementsManager.StartValidateEntitlements();
        }

        // If the process is killed, the system does not restart the service on its own.
        return START_NOT_STICKY;
    }

    /**
     * True only when both the device ID and the authentication key are non-null. A
     * TordaViaException is logged and counts as unregistered.
     */
    private boolean isDeviceRegistered() {
        boolean deviceRegistered = false;
        try {
            deviceRegistered = UserDeviceAuthInfo.getInstance(this).getDeviceId() != null && UserDeviceAuthInfo.getInstance(this).getAuthenticationKey() != null;
        } catch (TordaViaException e) {
            CDLog.getLogger().log(Level.SEVERE, "Error checking device authentication: ", e);
        }
        return deviceRegistered;
    }

    /**
     * A null Intent leaves mServiceDomain unchanged. A missing extra yields an empty domain.
     */
    private void ParseIntent(Intent intent) {
        if(intent != null){
            mServiceDomain = intent.getExtras().getString(EXTRA_SERVICE_DOMAIN, "");
        }
    }

    public static Intent getIntent(Context context, String serviceDomain){
        Intent intent = new Intent(context, ESTDownloadsLicenseAcquirerService.class);
        intent.putExtra(EXTRA_SERVICE_DOMAIN, serviceDomain);
        return intent;
    }

    private void Stop() {
        CDLog.getLogger().log(Level.INFO, "Stopping est license acquirer service");
        this.stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mValidateEntitlementsManager != null){
            mValidateEntitlementsManager.quit();
        }
    }
}
