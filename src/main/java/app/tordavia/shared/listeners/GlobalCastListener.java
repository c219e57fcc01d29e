/*
 * Cast consumer that keeps a static flag saying whether a cast device is available and asks its
 * receiver to show the cast introduction on every availability change. Application connections are
 * only logged after the base handling.
 */
package app.tordavia.shared.listeners;

import app.tordavia.shared.interfaces.ICast;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;

import java.util.logging.Level;

import sdk.tordavia.common.CDLog;

public class GlobalCastListener extends VideoCastConsumerImpl {

    private static final String LOGTAG = CDLog.makeLogTag(GlobalCastListener.class);
    private ICast receiver;
    /**
     * Static, so the last reported availability is shared by every instance and returned by
     * isCastPresent on any of them; volatile so a value written on a callback thread is seen by
     * readers on other threads.
     */
    private static volatile boolean mCastPresent = false;
    
    /**
     * Constructor assigns a receiver to receive the callback events from this consumer
     * @param receiver
     *      receiver to receive the callback from this consumer
     */
    public GlobalCastListener(ICast receiver) {
        super();
        this.receiver = receiver;
    }

   
    @Override
    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
        super.onApplicationConnected(appMetadata, sessionId, wasLaunched);
        CDLog.getLogger().log(Level.INFO, "onApplicationConnected. wasLaunched: " + wasLaunched);
    }

    @Override
    public void onCastAvailabilityChanged(boolean castPresent)
    {
        super.onCastAvailabilityChanged(castPresent);
        CDLog.getLogger().log(Level.INFO, "onCastAvailabilityChanged. castPresent: " + castPresent);
        mCastPresent = castPresent;
        // Runs on every change, including when the device becomes unavailable. The flag is set
        // first, so a call to isCastPresent made from inside the receiver already returns the new
        // value.
        receiver.showChromecastIntroduction();
    }
    
    public boolean isCastPresent()
    {
    	return mCastPresent;
    }
}
