/*
 * Turns broadcast tracking events into screen-view analytics calls. handleEvent reads the
 * parcelled event from the intent and looks up its view category in a fixed map. For mapped
 * categories it builds a context-data map and a screen name, sends them through
 * OmnitureTrackingHelper, and then hands the intent to the base receiver. mContextData,
 * mProductName and mScreenName are reset for each intent, but mProductId, mIsStandalone and mState
 * keep their last values between calls. Any exception is logged and swallowed, and if one is
 * thrown before the base receiver is reached, that call is skipped.
 */
package com.dalnenex.broadcast.receiver;

import android.content.Intent;
import android.os.Bundle;

import app.tordavia.shared.broadcast.models.BaseBroadcastEnums;
import app.tordavia.shared.broadcast.models.CDBaseBroadcastEvent;
import app.tordavia.shared.broadcast.receiver.CDBaseBroadcastReceiver;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.webservice.models.ApplicationSettings;

public class DalnenexBroadcastReceiver extends CDBaseBroadcastReceiver {
    private Integer mProductId;
    private String mProductName;
    private String mScreenName;
    private String mState; // screen name before product name and action are appended
    /**
     * Keys and values sent with the analytics call; a new map is created for each handled intent,
     * so entries from an earlier event never carry over.
     */
    private Map<String, Object> mContextData;
    private String mHashedGuid = "tempGUID"; // Hardcoded hash
    private boolean mIsStandalone = false;

    private static final String LOG_TAG = DalnenexBroadcastReceiver.class.getSimpleName();

    private static final String APPNAME_KEY = "@appName";
    private static final String HASHEDGUID_KEY = "@hashedGUID";
    private static final String EVENTS_KEY = "@events";
    private static final String SCREENNAME_KEY = "@screenName";
    private static final String PRODUCTID_KEY = "com.dalnenex.storefront.productidkey";
    private static final String PRODUCTNAME_KEY = "com.dalnenex.storefront.productnamekey";

    private static final String EVENTS_VALUE = "screenview";

    private static final String APPNAME = "dalnenex purchases app";

    /**
     * Maps the tracked view categories to their screen names
     */
    private static final Map<BaseBroadcastEnums.EnumTrackingViewCategory, String> mEnumsToDalnenexScreens =
            new HashMap<BaseBroadcastEnums.EnumTrackingViewCategory, String>() {
                {
                    // Categories missing from this map are not tracked, though handleEvent still
                    // passes their intents to the base receiver.
                    put(BaseBroadcastEnums.EnumTrackingViewCategory.LOGIN, "dalnenex_purchases_app_Login_Screen");
                    put(BaseBroadcastEnums.EnumTrackingViewCategory.LOADING, "dalnenex_purchases_app_Loading");
                    put(BaseBroadcastEnums.EnumTrackingViewCategory.LOCKER, "dalnenex_purchases_app_Locker_Purchases_Screen");
                    put(BaseBroadcastEnums.EnumTrackingViewCategory.STOREFRONT, "dalnenex_purchases_app_Storefront");
                    put(BaseBroadcastEnums.EnumTrackingViewCategory.MENU, "dalnenex_purchases_app_Menu_Page");
                    put(BaseBroadcastEnums.EnumTrackingViewCategory.DOWNLOADS, "dalnenex_purchases_app_Downloads_Page");
                    put(BaseBroadcastEnums.EnumTrackingViewCategory.ABOUTUS, "dalnenex_purchases_app_Settings_Page_About_Tab");
                    put(BaseBroadcastEnums.EnumTrackingViewCategory.DEVICESETTINGS, "dalnenex_purchases_app_Settings_Page_Device_Registration_Tab");
                    put(BaseBroadcastEnums.EnumTrackingViewCategory.DOWNLOADSETTINGS, "dalnenex_purchases_app_Settings_Page_Download_tab");
                    put(BaseBroadcastEnums.EnumTrackingViewCategory.PLAYBACKSETTINGS, "dalnenex_purchases_app_Settings_Page_Playback_tab");
                    put(BaseBroadcastEnums.EnumTrackingViewCategory.PARENTCONTROLSETTINGS, "dalnenex_purchases_app_Settings_Page_Parental_Controls_tab");
                    put(BaseBroadcastEnums.EnumTrackingViewCategory.CUSTOMERSUPPORT, "dalnenex_purchases_app_Settings_Page_Customer_Support_tab");
                    // The two detail-page names end with an underscore so that a product name can
                    // be appended directly.
                    put(BaseBroadcastEnums.EnumTrackingViewCategory.PRODUCTDETAIL, "dalnenex_purchases_app_Movie_Detail_Page_");
                    put(BaseBroadcastEnums.EnumTrackingViewCategory.EPISODICDETAILS, "dalnenex_purchases_app_Episodic_bundle_TV_Season_Detail_Page_");
                    put(BaseBroadcastEnums.EnumTrackingViewCategory.VIDEOPLAYER, "dalnenex_purchases_app_media_player_screen");
                    put(BaseBroadcastEnums.EnumTrackingViewCategory.PRIVACYPOLICY, "dalnenex_purchases_app_Settings_Privacy_Policy_Tab");
                    put(BaseBroadcastEnums.EnumTrackingViewCategory.FAQ, "dalnenex_purchases_app_Settings_FAQ_tab");
                    put(BaseBroadcastEnums.EnumTrackingViewCategory.TERMSOFUSE, "dalnenex_purchases_app_Settings_TermsofUse_Tab");
                    put(BaseBroadcastEnums.EnumTrackingViewCategory.ADVANCEDCLOSEDCAPTIONSSETTINGS, "dalnenex_purchases_app_Settings_AdvancedClosedCaptions_Tab");
                }
            };

    @Override
    public boolean handleEvent(Intent intent) {
        try {
            if (intent != null) {
                // mProductId and mIsStandalone are not reset here, so they keep the previous
                // event's values when the new event has no arguments.
                mContextData = new HashMap<>();
                mProductName = "";
                mScreenName = "";
                CDLog.getLogger().log(Level.FINE, "Broadcast received in dalneNex.");

                // get event that was broadcast
                CDBaseBroadcastEvent event = intent.getParcelableExtra("event");
                Bundle args = event.getArgumentBundle();

                // see if we should track this
                if (mEnumsToDalnenexScreens.containsKey(event.getViewCategory())) {
                    mScreenName = mEnumsToDalnenexScreens.get(event.getViewCategory());
                    // mState keeps the bare mapped name and is what trackState receives, while the
                    // product- and action-specific name travels only inside the context data under
                    // @screenName.
                    mState = mScreenName;

                    // The log line reports only whether arguments exist, not their contents.
                    String broadcastMsg = "Event: Time/Date: " + event.getTimeStamp().toString() + ", Destination: " + event.getViewCategory().name()
                            + ", User Action: " + event.getAction().name() + ", Extras: " + ((args != null) ? "there is args" : "no args");
                    CDLog.getLogger().log(Level.FINE, broadcastMsg);
                    if (args != null) {
                        // Bundle getters fall back to defaults for absent keys: 0 for productId,
                        // null for productName and false for isStandalone. A bundle without
                        // productName therefore leaves the screen name unsuffixed below.
                        mProductId = args.getInt("productId");
                        mProductName = args.getString("productName");
                        mIsStandalone = args.getBoolean("isStandalone");
                    }

                    // get user name (value is not used)
                    cd.sdk.interfaces.ILegacyApplicationSettings settings = ApplicationSettings.getLegacySettings();
                    settings.getUserAuthInfo().getUserName();

                    // These three entries are fixed values that do not depend on the event.
                    mContextData.put(EVENTS_KEY, EVENTS_VALUE);
                    mContextData.put(APPNAME_KEY, APPNAME);
                    mContextData.put(HASHEDGUID_KEY, mHashedGuid);

                    // add in product name or just uses generic
                    if ((mProductName != null) && (!mProductName.trim().isEmpty())) {
                        mContextData.put(PRODUCTNAME_KEY, mProductName);
                        // Spaces become underscores, e.g. "Big Movie" on the detail page gives
                        // "dalnenex_purchases_app_Movie_Detail_Page_Big_Movie".
                        mScreenName = mScreenName + mProductName.replace(' ', '_');
                    }

                    // same screen for popping or closing something - append to identifier
                    if ((event.getAction().equals(BaseBroadcastEnums.EnumTrackingAction.CLOSED)) ||
                            (event.getAction().equals(BaseBroadcastEnums.EnumTrackingAction.OPEN)))
                        mScreenName += "_" + event.getAction().name();

                    // For example, a LOGIN event with action OPEN and no product gives the mapped
                    // login name followed by "_OPEN". Actions other than OPEN and CLOSED add no
                    // suffix.
                    mContextData.put(SCREENNAME_KEY, mScreenName);
                    CDLog.getLogger().log(Level.FINE, "Tracking screen name: " + mScreenName);

                    // make call to Omniture
                    OmnitureTrackingHelper.trackNavigationWithContext(mState, mContextData);
                }

                // Runs for every non-null intent, tracked or not, provided nothing above threw.
                super.handleEvent(intent);
            }
        } catch (Exception e) {
            // log out an error - don't let this stop the app
            CDLog.getLogger().log(Level.WARNING, "Unable to send omniture tracking data: ", e);
        }

        // True is returned in every case, including a null intent and a swallowed exception.
        return true;
    }
}
