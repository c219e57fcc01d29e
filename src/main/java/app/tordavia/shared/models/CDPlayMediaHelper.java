/*
 * Keeps one process-wide helper that turns a play action into either a cast session or a local
 * player launch. initializeHelper must run before getInstance, which otherwise throws. Each
 * initializeHelper call replaces the shared instance with one holding the device, caption, HD,
 * storage, rating and external-reference settings it was given. Each start method first asks
 * CDChromecastMediaHelper whether a cast device is connected. If one is, it hands a reduced set of
 * values to startChromecastPlayback; if not, it builds a PlayMediaRequest from its arguments plus
 * the stored settings and passes it to launchPlayer.
 */
package app.tordavia.shared.models;

import android.content.Context;
import android.content.Intent;

import app.tordavia.shared.CDApplication;

import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.requests.PlayMediaRequest;

import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.UserPreferences;
import sdk.tordavia.webservice.models.ApplicationSettings;
import sdk.tordavia.webservice.util.Enumerations;

public class CDPlayMediaHelper {
    
    private static final String TAG = CDLog.makeLogTag(CDPlayMediaHelper.class);
    
    /**
     * Holds the instance built by the most recent initializeHelper call; getInstance returns it
     * only after mInitialized has been set.
     */
    public static CDPlayMediaHelper mInstance;
    /**
     * Set to true by initializeHelper and never cleared here, so once any initialization has
     * happened getInstance stops throwing.
     */
    private static boolean         mInitialized;
    
    /**
     * Settings captured once at construction and copied into every PlayMediaRequest. They are not
     * re-read from ApplicationSettings, so changed settings take effect only after
     * initializeHelper runs again.
     */
    private Context                        mContext;
    private int                            mDeviceType;
    private int                            mRewindAmount;
    private Enums.CaptionTypePreference    mCaptionPreference;
    private boolean                        mTurnOffHd;
    private String                         mSdCardPath;
    private String                         mCcFolder;
    private byte                           mRatingType;
    private boolean                        mCanDownloadToExternalStorage;
    private String                         mProductExternalReference;
    private String                         mProductExternalReferenceType;
    
    /**
     * Private, so instances come only from initializeHelper. The last two parameters are the
     * reference and then its type, the reverse of initializeHelper's order.
     */
    private CDPlayMediaHelper(Context context, 
                                     int deviceType, 
                                     int rewindAmount, 
                                     Enums.CaptionTypePreference captionPreference,
                                     boolean disableHD, 
                                     String sdCardPath,
                                     String ccFolder,
                                     byte ratingType, 
                                     boolean canDownloadToExternalStorage,
                                     String productExternalReference,
                                     String productExternalReferenceType)
    {
        mContext = context;
        mDeviceType = deviceType;
        mRewindAmount = rewindAmount;
        mCaptionPreference = captionPreference;
        mTurnOffHd = disableHD;
        mSdCardPath = sdCardPath;
        mCcFolder = ccFolder;
        mRatingType = ratingType;
        mCanDownloadToExternalStorage = canDownloadToExternalStorage;
        mProductExternalReference = productExternalReference;
        mProductExternalReferenceType = productExternalReferenceType;
    }
    
    /**
     * Fails with IllegalStateException until initializeHelper has run at least once; after that it
     * returns whatever instance the latest call stored.
     */
    public static CDPlayMediaHelper getInstance() throws IllegalStateException
    {
        if (!mInitialized)
        {
            throw new IllegalStateException(
                    "Error, class helper has not been initialized");
        }
        
        return mInstance;
    }
    
    /**
     * Rebuilds the shared instance from the current ApplicationSettings values rather than from
     * caller-supplied ones, and passes null for both external-reference values.
     */
    private static void recreatePlayerHelper(Context context)
    {
        CDLog.getLogger().log(Level.FINE, "Recreating the CDPlayerMediaHelper instance");
        
        final ApplicationSettings settings = ApplicationSettings.getInstance();
        
        // The caption preference is derived from the playback setting:
        // SideLoadCaptionsForStreaming true gives SideloadedOnly, false gives
        // InStreamOverSideloaded.
        initializeHelper(context, 
                settings.getDeviceType(), 
                settings.getRewindAmount(), 
                (settings.getApplicationSettingPlayBack().SideLoadCaptionsForStreaming)
                    ? Enums.CaptionTypePreference.SideloadedOnly
                    : Enums.CaptionTypePreference.InStreamOverSideloaded, 
                settings.getTurnOffHD(), 
                settings.getSdCardPath(), 
                settings.getCcFolder(), 
                settings.getRatingType(), 
                settings.canUseExternalStorage(), 
                null, 
                null);
    }
    
    /**
     * Replaces any earlier instance, so settings from a previous call are discarded rather than
     * merged. The parameters arrive as reference type, then reference.
     */
    public static void initializeHelper(Context context, 
                                        int deviceType, 
                                        int rewindAmount, 
                                        Enums.CaptionTypePreference captionPreference,
                                        boolean disableHD, 
                                        String sdCardPath,
                                        String ccFolder,
                                        byte ratingType, 
                                        boolean canDownloadToExternalStorage,
                                        String productExternalReferenceType,
                                        String productExternalReference)
    {
        CDLog.getLogger().log(Level.FINE, "Initializing CDPlayMediaHelper");
        // The constructor expects the external reference before its type, so the two values are
        // passed here in that swapped order. Keep both argument lists in step when editing either
        // signature.
        mInstance = new CDPlayMediaHelper(context, 
                                          deviceType, 
                                          rewindAmount, 
                                          captionPreference,
                                          disableHD, 
                                          sdCardPath, 
                                          ccFolder, 
                                          ratingType, 
                                          canDownloadToExternalStorage,
                                          productExternalReference,
                                          productExternalReferenceType);
        // Set only after mInstance is assigned, so on the calling thread getInstance never passes
        // its check while the instance is still unset.
        mInitialized = true;
    }
    
    private void launchPlayer(PlayMediaRequest request)
    {
        // The request builds the intent that targets the application's player activity. Starting
        // it uses the context captured at initialization.
        Intent intent = request.getIntent(mContext, CDApplication.PlayerActivityClass);
        mContext.startActivity(intent);
    }
    
    /**
     * The cast branch uses only chromecastDCId, thumbnailUrl, pricingPlanId, productdId and
     * productName. contentItemId, productThumbnailUrl, dcId and rating feed only the local player
     * request.
     */
    public void startStreamingPlayback(int productdId, 
                                       int pricingPlanId,
                                       int contentItemId,
                                       String productName,
                                       String productThumbnailUrl,
                                       int dcId,
                                       String rating,
                                       int chromecastDCId,
                                       String thumbnailUrl)
    {
        //If a Chromecast is connected then start cast activity, else start normal activity
        if(CDChromecastMediaHelper.isChromecastConnected())
        {
            // Streaming passes a progress of -1 seconds, which startChromecastPlayback scales to
            // -1000 milliseconds; the preview and live-stream flags are false.
            startChromecastPlayback(chromecastDCId, thumbnailUrl, pricingPlanId, productdId, productName, false, -1, false);
        }
        else
        {
            // Besides the stored settings, the request carries the stream-over-data preference
            // read from UserPreferences at the moment playback starts. Changing that preference
            // therefore takes effect without reinitializing the helper.
            PlayMediaRequest request = PlayMediaRequest.createStreamingRequest(productdId, 
                                                                               pricingPlanId,
                                                                               contentItemId,
                                                                               productName, 
                                                                               productThumbnailUrl, 
                                                                               dcId, 
                                                                               rating, 
                                                                               mDeviceType, 
                                                                               mRewindAmount, 
                                                                               mCaptionPreference,
                                                                               mTurnOffHd, 
                                                                               mSdCardPath, 
                                                                               mCcFolder, 
                                                                               mRatingType, 
                                                                               mCanDownloadToExternalStorage,
                                                                               mProductExternalReferenceType,
                                                                               mProductExternalReference,
                                                                               UserPreferences.getInstance(mContext).canStreamOverData(),
                                                                               chromecastDCId);
            launchPlayer(request);
        }
    }
    
    /**
     * In the cast branch, productThumbnailUrl serves as the cast thumbnail and the saved
     * progressSeconds is forwarded; for example, 125 s becomes 125000 ms in the cast call.
     */
    public void startDownloadPlayback(String filePath,
            boolean isProtected,
            int progressSeconds,
            int downloadedInfoDbId,
            String title,
            String rating,
            String productThumbnailUrl,
            int chromecastDCId,
            int productId,
            int pricingPlanId)
    {
        if(CDChromecastMediaHelper.isChromecastConnected())
        {
            startChromecastPlayback(chromecastDCId, productThumbnailUrl, pricingPlanId, productId, title, false, progressSeconds, false);
        }
        else
        {
            // Unlike the streaming request, this one does not receive mTurnOffHd, the
            // external-storage flag or the external references; it does receive productId,
            // pricingPlanId and chromecastDCId.
            PlayMediaRequest request = PlayMediaRequest.createDownloadedRequest(filePath, 
                                                                                isProtected, 
                                                                                progressSeconds, 
                                                                                downloadedInfoDbId, 
                                                                                title, 
                                                                                productThumbnailUrl, 
                                                                                rating, 
                                                                                mDeviceType, 
                                                                                mRewindAmount, 
                                                                                mCaptionPreference,
                                                                                mSdCardPath,
                                                                                mCcFolder,
                                                                                mRatingType, 
                                                                                false,
                                                                                productId,
                                                                                pricingPlanId,
                                                                                chromecastDCId);
            launchPlayer(request);
        }
    }
    
    public void startPreviewPlayback(int productId,
            String productName,
            String rating,
            String title,
            String productThumbnailUrl)
    {
        // Previews use the HD video cast capability value rather than a caller-supplied one, and
        // the same value also goes into the local preview request.
        int chromecastDCId = Enumerations.DeliveryCapabilityType.CHROMECAST_HD_VIDEO.getValue();
        // The cast branch passes title as the product name, with pricing plan 0, preview true and
        // progress 0. The local branch uses productName instead, so which name argument is shown
        // depends on whether a cast device is connected.
        if(CDChromecastMediaHelper.isChromecastConnected())
        {
            //Start the chromecast activity
            startChromecastPlayback(chromecastDCId, productThumbnailUrl, 0, productId, title, true, 0, false);
        }
        else
        {
            // The preview request leaves out the HD, storage, rating and download settings but
            // keeps the external reference type and reference.
            PlayMediaRequest request = PlayMediaRequest.createPreviewRequest(productId, 
                                                                             productName, 
                                                                             productThumbnailUrl,
                                                                             rating, 
                                                                             mDeviceType, 
                                                                             mRewindAmount, 
                                                                             mCaptionPreference,
                                                                             mProductExternalReferenceType, 
                                                                             mProductExternalReference,
                                                                             chromecastDCId);
            launchPlayer(request);
        }
    }
    
    /**
     * Converts seconds to milliseconds before forwarding; for example, 90 becomes 90000. Values
     * above 2,147,483 seconds overflow the int multiplication.
     */
    public void startChromecastPlayback(int chromecastDCId, String productThumbnailUrl, int pricingPlanId, int productId, String productName, boolean isPreview, int progressSeconds, boolean isLiveStream)
    {
        CDChromecastMediaHelper.startCastControllerActivity(mContext, chromecastDCId, productThumbnailUrl, pricingPlanId, productId, productName, isPreview, progressSeconds * 1000, isLiveStream);
    }
}
