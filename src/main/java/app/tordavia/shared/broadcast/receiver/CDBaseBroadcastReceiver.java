/*
 * Receives local tracking broadcasts and forwards each event both to an analytics strategy and to
 * Crashlytics custom keys. onReceive unpacks the parcelable "event" extra, copies its category,
 * action and timestamp into public fields, saves the context, and calls handleEvent only when the
 * intent has extras. handleEvent reads the same extra again, passes it to the lazily created
 * strategy, and stores names for navigation and playback actions as Crashlytics keys. The context
 * saved in onReceive has to be set before getAnalyticsStrategy first runs, because the strategy is
 * built from it once and then reused.
 */
package app.tordavia.shared.broadcast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import app.tordavia.shared.broadcast.models.BaseBroadcastEnums;
import app.tordavia.shared.broadcast.models.CDBaseBroadcastEvent;
import app.tordavia.shared.models.AnswersAnalyticsStrategy;

import com.cd.sdk.lib.interfaces.analytics.BaseAnalyticsStrategy;
import com.crashlytics.android.Crashlytics;

import java.util.Date;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;

public class CDBaseBroadcastReceiver extends BroadcastReceiver {
    // Logtag name to be displayed in the log
    private static final String LOG_TAG = CDBaseBroadcastReceiver.class.getSimpleName();

    /**
     * Set from the latest event that carried one; an intent without an "event" extra leaves these
     * three fields at their previous values.
     */
    public Enum<BaseBroadcastEnums.EnumTrackingViewCategory> mViewCategory;
    public Enum<BaseBroadcastEnums.EnumTrackingAction> mAction;
    public Date mTimeStamp;
    /**
     * Created on first use by getAnalyticsStrategy and reused for every later event.
     */
    protected BaseAnalyticsStrategy mAnalyticsStrategy;
    public Context pContext;

    @Override
    public void onReceive(Context context, Intent pIntent) {
        if (pIntent != null) {
            Bundle pBundle = pIntent.getExtras();
            // Stored before handleEvent runs so that getAnalyticsStrategy has a context when it
            // builds the strategy the first time.
            pContext = context;

            CDBaseBroadcastEvent event = pIntent.getParcelableExtra("event");
            if (event != null) {
                mViewCategory = event.getViewCategory();
                mAction = event.getAction();
                mTimeStamp = event.getTimeStamp();
            }

            if (pBundle != null)
                handleEvent(pIntent);
            else {
                CDLog.getLogger().log(Level.FINE, "Something went wrong!!");
            }
        }
    }

    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts as writable; a read-only mount (MEDIA_MOUNTED_READ_ONLY) or
        // missing media returns false.
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    protected BaseAnalyticsStrategy getAnalyticsStrategy() {
        // Built from whatever pContext holds at the first call; later broadcasts with a different
        // context keep using this same instance.
        if (mAnalyticsStrategy == null)
            mAnalyticsStrategy = new AnswersAnalyticsStrategy(pContext);

        return mAnalyticsStrategy;
    }

    public boolean handleEvent(Intent pIntent) {
        // Never reassigned, so the method returns true for a null intent and also when handling
        // throws; failures show only in the WARNING log.
        boolean bResult = true;

        if (pIntent != null) {
            try {
                CDLog.getLogger().log(Level.FINE, "Broadcast received in CDBaseBroadcastReceiver");

                CDBaseBroadcastEvent event = pIntent.getParcelableExtra("event");
                Bundle pExtras = event.getArgumentBundle();

                getAnalyticsStrategy().handleEvent(event);

                // Record navigation and playback actions as Crashlytics keys
                if (event.getAction() == BaseBroadcastEnums.EnumTrackingAction.NAVIGATE) {
                    // Crashlytics keeps one value per key, so the NAVIGATE key holds the most
                    // recent view category; e.g. opening a product detail sets
                    // NAVIGATE=PRODUCTDETAIL and then PRODUCTDETAIL to the product name.
                    Crashlytics.setString(event.getAction().name(), event.getViewCategory().name());
                    if (event.getViewCategory() == BaseBroadcastEnums.EnumTrackingViewCategory.PRODUCTDETAIL && pExtras != null) {
                        Crashlytics.setString(event.getViewCategory().name(),pExtras.getString("productName"));
                    }
                } else {
                    // Playback keys are the action names PLAY_STREAM or PLAY_DOWNLOADED, with
                    // values taken from the event's argument bundle; other actions set no
                    // Crashlytics key.
                    if ((event.getAction() == BaseBroadcastEnums.EnumTrackingAction.PLAY_STREAM || event.getAction() == BaseBroadcastEnums.EnumTrackingAction.PLAY_DOWNLOADED) && pExtras != null) {
                        Crashlytics.setString(event.getAction().name(), pExtras.getString("videoContentName"));
                        Crashlytics.setString(event.getAction().name(), pExtras.getString("videoContentURL"));
                    }
                }

            } catch (Exception ex) {
                // log an error if this fails...
                CDLog.getLogger().log(Level.WARNING, "HandleLoggingEvent: Failed to log exception.", ex);
            }
        }

        return bResult;
    }
}
