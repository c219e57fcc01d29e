/*
 * An abstract base for analytics strategies whose only concrete path is local debug logging.
 * handleEvent passes the event straight to logEventLocally, which writes the event's action, view
 * category and argument bundle to logcat, but only while mDebug is true. It returns true only when
 * every log line has been written. Subclasses must supply generateEventIdentifier and
 * pushEventToRemote, but this class never calls either one.
 */
package com.cd.sdk.lib.interfaces.analytics;

import android.os.Bundle;
import android.util.Log;

public abstract class BaseAnalyticsStrategy {

    /***********************************************************************************************
     * Instance Variables
     ***********************************************************************************************/
    private static final String LOG_TAG = BaseAnalyticsStrategy.class.getSimpleName();
    /**
     * This is the only switch for local logging. It starts false, so the base handleEvent logs
     * nothing and returns false until a subclass sets it.
     */
    protected boolean mDebug = false;

    /***********************************************************************************************
     * Abstract Methods
     ***********************************************************************************************/
    public abstract <T extends IAnalyticsEvent> String generateEventIdentifier(T eventData);
    /**
     * Nothing here calls this method, so remote delivery happens only if a subclass invokes it,
     * for example from an override of handleEvent.
     */
    public abstract <T extends IAnalyticsEvent> boolean pushEventToRemote( T eventData);

    /***********************************************************************************************
     * Public Methods
     ***********************************************************************************************/
    public <T extends IAnalyticsEvent> boolean handleEvent(T eventData) {
        //log event locally
        return logEventLocally(eventData);
    }

    /***********************************************************************************************
     * Protected Methods
     ***********************************************************************************************/
    protected <T extends IAnalyticsEvent> boolean logEventLocally(T eventData){
        // This stays false when debug is off or when formatting throws, so callers can't tell
        // those two cases apart.
        boolean handled = false;

        // Any exception is swallowed. A null event, action or category throws before the first
        // Log.d call, so that case logs nothing and returns false.
        try{
            if (mDebug){
                //Format log data
                String action = eventData.getAction().toString();
                String category = eventData.getViewCategory().toString();
                Bundle args = eventData.getArgumentBundle();

                //Send Action/Category Names
                Log.d(LOG_TAG, "Printing analytics data out to ADB Logcat ***********");
                Log.d(LOG_TAG, "Action : " + action);
                Log.d(LOG_TAG, "Category : " + category);

                //Log arguments
                if (args != null){
                    // A missing bundle is not an error; the event still counts as handled without
                    // an arguments line.
                    Log.d(LOG_TAG, "Arguments : " + args.toString());
                }

                // This is reached only after the action and category lines are written, which
                // makes true mean the log output is complete.
                handled = true;
            }
        }catch (Exception e){
            //No-Op
        }

        return handled;
    }
}
