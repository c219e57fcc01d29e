/*
 * Describes one playback request and moves it between components in two ways: as Intent extras,
 * written by getIntent and read back by the createRequest factory, and as a Parcel, written by
 * writeToParcel and read by readFromParcel. The START_UP_TYPE extra, taken from the subclass's
 * getRequestType, picks which concrete subclass createRequest rebuilds. The static
 * create...Request factories fill a fresh subclass instance straight from arguments instead. Both
 * transport paths work on the same public fields, so a new field needs matching write and read
 * steps in each path that should carry it.
 */
package com.cd.sdk.lib.models.requests;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.playback.SideloadedCaption;

import java.util.List;

/**
 * Holds all necessary media information for playback.
 */
public abstract class PlayMediaRequest implements Parcelable {
    /**
     * Intent extra keys: getIntent and its subclass overrides write under these names, and
     * createRequest reads back under the same names. If a key changes on one side only, the other
     * side silently reads its fallback value.
     */
    public static final String START_UP_TYPE = "app.tordavia.shared.player.START_UP_TYPE",
            STREAM_ON_DATA = "app.tordavia.shared.player.STREAM_ON_DATA",
            PRODUCT_ID = "app.tordavia.shared.player.PRODUCT_ID",
            CHROMECAST_DELIVERY_CAPABILITY_ID = "app.tordavia.shared.player.CHROMECAST_DELIVERY_CAPABILITY_ID",
            PRODUCT_EXTERNAL_REFERENCE = "app.tordavia.shared.player.PRODUCT_EXTERNAL_REFERENCE",
            PRODUCT_EXTERNAL_REFERENCE_TYPE = "app.tordavia.shared.player.PRODUCT_EXTERNAL_REFERENCE_TYPE",
            PRICING_PLAN_ID = "app.tordavia.shared.player.PRICING_PLAN_ID",
            PRODUCT_NAME = "app.tordavia.shared.player.PRODUCT_NAME",
            PRODUCT_THUMBNAIL_URL = "app.tordavia.shared.player.PRODUCT_THUMBNAIL_URL",
            CONTENT_RATING = "app.tordavia.shared.player.CONTENT_RATING",
            DEVICE_TYPE = "app.tordavia.shared.player.DEVICE_TYPE",
            REWIND_SECONDS = "app.tordavia.shared.player.REWIND_AMOUNT",
            SIDE_LOADED_CAPTIONS_PREFFERED = "app.tordavia.shared.player.REWIND_AMOUNT",
            CAPTION_TYPE_PREFERNCE = "app.tordavia.shared.player.CAPTION_TYPE_PREFERNCE",
            ALLOW_HD_PLAYBACK = "app.tordavia.shared.player.ALLOW_HD_PLAYBACK",
            START_POSITION = "app.tordavia.shared.player.START_POSITION",
            DOWNLOAD_ID = "app.tordavia.shared.player.DOWNLOAD_ID",
            DELIVERY_CAPABILITY_ID = "app.tordavia.shared.player.DELIVERY_CAPABILITY_ID",
            CONTENT_ITEM_ID = "app.tordavia.shared.player.CONTENT_ITEM_ID",
            IS_DOWNLOAD = "app.tordavia.shared.player.IS_DOWNLOAD",
            IS_PROTECTED = "app.tordavia.shared.player.IS_PROTECTED",
            IS_STREAMING = "app.tordavia.shared.player.IS_STREAMING",
            CONTENT_URL = "app.tordavia.shared.player.CONTENT_URL",
            CC_STORAGE_PATH = "app.tordavia.shared.player.CC_STORAGE_PATH",
            STORAGE_PATH = "app.tordavia.shared.player.STORAGE_PATH",
            CAN_DOWNLOAD_TO_EXTERNAL_STORAGE = "app.tordavia.shared.player.CAN_DOWNLOAD_TO_EXTERNAL_STORAGE",
            RATING_TYPE = "app.tordavia.shared.player.RATING_TYPE";


    /**
     * The class is abstract, so this runs only from subclass constructors.
     */
    protected PlayMediaRequest() {
    }

    public boolean canDownloadToExternalStorage;
    public int pricingPlanId;
    public String rating;
    public int deviceTypeId;
    /**
     * Defaults to true. createRequest never reads ALLOW_HD_PLAYBACK, so a request rebuilt from an
     * Intent keeps this value; createStreamingRequest and readFromParcel do set it.
     */
    public boolean allowHdPlayback = true;
    public String contentUrl;
    public boolean isProtected;
    public int startPosition;
    /**
     * Filled from the DOWNLOAD_ID extra or the downloadInfoId factory argument.
     */
    public int downloadedInfoDbId;
    public int productId;
    /**
     * These ids start at 0, and 0 is also what createRequest stores when their extras are absent.
     */
    public int deliveryCapabilityId = 0;
    public int chromecastDeliveryCapabilityId = 0;
    public int contentItemId=0;
    /**
     * Null until set by a factory or by createRequest's streaming or preview branch.
     */
    public String productExternalReferenceType=null ;
    public String productExternalReference=null;
    public String productName;
    public String productThumbnailUrl;
    public String ccStoragePath;
    public String storagePath;
    /**
     * closedCaptionUrl, viewContentStreamToClose, pauseOnStart and sideloadedCaptions are handled
     * by neither getIntent nor createRequest in this class. Here they travel only through
     * writeToParcel and readFromParcel.
     */
    public String closedCaptionUrl=null;
    public String viewContentStreamToClose;
    public boolean pauseOnStart = false;
    /**
     * May be null. writeTypedList and createTypedArrayList carry null across a Parcel as null.
     */
    public List<SideloadedCaption> sideloadedCaptions;
    public int rewindSeconds = 30;
    /**
     * Must stay non-null, because getIntent and writeToParcel both call getValue on it. Note the
     * defaults differ: this field defaults to SideLoadedOverInStream, but createRequest falls back
     * to InStreamOverSideloaded's value when the extra is absent.
     */
    public Enums.CaptionTypePreference captionTypePreference  = Enums.CaptionTypePreference.SideLoadedOverInStream;
    public int ratingType;
    public boolean streamOnData = false;

    /**
     * Rebuilds a request from an Intent produced by getIntent. A null Intent gives null. Otherwise
     * it reads START_UP_TYPE (0 when absent), builds the matching subclass and fills that type's
     * own fields, then fills the fields shared by every type. A type matching no case throws
     * IllegalArgumentException, so the shared block never sees a null tmpReturn.
     */
    public static PlayMediaRequest createRequest(Intent i) {
        PlayMediaRequest tmpReturn = null;
        if (i != null) {
            switch (i.getIntExtra(START_UP_TYPE, 0)) {
                // Streaming: reads ids, external references and the stream-on-data flag.
                // allowHdPlayback is not read, so it stays at its default of true.
                case PlayStreamingMediaRequest.REQUEST_TYPE:
                    tmpReturn = new PlayStreamingMediaRequest();
                    PlayStreamingMediaRequest tmpPlayRequest = (PlayStreamingMediaRequest) tmpReturn;
                    tmpPlayRequest.contentItemId = i.getIntExtra(CONTENT_ITEM_ID, 0);
                    tmpPlayRequest.deliveryCapabilityId = i.getIntExtra(DELIVERY_CAPABILITY_ID, 0);
                    tmpPlayRequest.productId = i.getIntExtra(PRODUCT_ID, 0);
                    tmpPlayRequest.pricingPlanId = i.getIntExtra(PRICING_PLAN_ID, 0);
                    tmpPlayRequest.productExternalReference = i.getStringExtra(PRODUCT_EXTERNAL_REFERENCE);
                    tmpPlayRequest.productExternalReferenceType = i.getStringExtra(PRODUCT_EXTERNAL_REFERENCE_TYPE);
                    tmpPlayRequest.streamOnData = i.getBooleanExtra(STREAM_ON_DATA, false);
                    break;
                // Downloaded: a missing IS_PROTECTED extra counts as protected (true), and missing
                // ints become 0. deliveryCapabilityId and contentItemId keep their field defaults
                // of 0.
                case PlayDownloadedMediaRequest.REQUEST_TYPE:
                    tmpReturn = new PlayDownloadedMediaRequest();
                    PlayDownloadedMediaRequest tmpDownloadedRequest = (PlayDownloadedMediaRequest) tmpReturn;
                    tmpDownloadedRequest.contentUrl = i.getStringExtra(CONTENT_URL);
                    tmpDownloadedRequest.isProtected = i.getBooleanExtra(IS_PROTECTED, true);
                    tmpDownloadedRequest.startPosition = i.getIntExtra(START_POSITION, 0);
                    tmpDownloadedRequest.downloadedInfoDbId = i.getIntExtra(DOWNLOAD_ID, 0);
                    tmpDownloadedRequest.productId = i.getIntExtra(PRODUCT_ID, 0);
                    tmpDownloadedRequest.pricingPlanId = i.getIntExtra(PRICING_PLAN_ID, 0);
                    break;
                // Preview has REQUEST_TYPE 3, distinct from streaming's 1, so it gets its own case
                // even though it is a PlayStreamingMediaRequest. Only productId and the external
                // references are read, so pricingPlanId and contentItemId stay 0 and streamOnData
                // stays false.
                case PlayPreviewMediaRequest.REQUEST_TYPE:
                    tmpReturn = new PlayPreviewMediaRequest();
                    PlayPreviewMediaRequest tmpPlayPreviewMediaRequest = (PlayPreviewMediaRequest) tmpReturn;
                    tmpPlayPreviewMediaRequest.productId = i.getIntExtra(PRODUCT_ID, 0);
                    tmpPlayPreviewMediaRequest.productExternalReference = i.getStringExtra(PRODUCT_EXTERNAL_REFERENCE);
                    tmpPlayPreviewMediaRequest.productExternalReferenceType = i.getStringExtra(PRODUCT_EXTERNAL_REFERENCE_TYPE);

                    break;
                default:
                    throw new IllegalArgumentException("Unknown play request");
            }
            // Fields shared by every request type. Missing String extras come back as null.
            tmpReturn.productName = i.getStringExtra(PRODUCT_NAME);
            tmpReturn.productThumbnailUrl = i.getStringExtra(PRODUCT_THUMBNAIL_URL);
            tmpReturn.rating = i.getStringExtra(CONTENT_RATING);
            // The fallback of 30 matches the field's own default, so a missing extra changes
            // nothing.
            tmpReturn.rewindSeconds = i.getIntExtra(REWIND_SECONDS, 30);
            // With the extra absent, getEnum receives InStreamOverSideloaded's value rather than
            // that of the field default SideLoadedOverInStream.
            tmpReturn.captionTypePreference = Enums.CaptionTypePreference.getEnum(i.getIntExtra(CAPTION_TYPE_PREFERNCE, Enums.CaptionTypePreference.InStreamOverSideloaded.getValue()));
            tmpReturn.ccStoragePath = i.getStringExtra(CC_STORAGE_PATH);
            tmpReturn.storagePath = i.getStringExtra(STORAGE_PATH);
            tmpReturn.deviceTypeId=i.getIntExtra(DEVICE_TYPE,0);
            tmpReturn.ratingType=i.getIntExtra(RATING_TYPE,0);
            tmpReturn.canDownloadToExternalStorage = i.getBooleanExtra(CAN_DOWNLOAD_TO_EXTERNAL_STORAGE, false);
            tmpReturn.chromecastDeliveryCapabilityId = i.getIntExtra(CHROMECAST_DELIVERY_CAPABILITY_ID,0);
        }

        return tmpReturn;
    }

    /**
     * Builds a downloaded-playback request straight from arguments, with no Intent involved.
     * jsonStoragePath lands in storagePath and ccStorage in ccStoragePath. Fields with no
     * parameter keep their defaults, for example allowHdPlayback true, the external references
     * null and deliveryCapabilityId 0. Arguments are not checked, so a null captionTypePreference
     * is stored and only fails later, in getIntent or writeToParcel.
     */
    public static PlayDownloadedMediaRequest createDownloadedRequest(String contentUrl,
                                                                     boolean isProtected,
                                                                     int startPosition,
                                                                     int downloadInfoId,
                                                                     String productName,
                                                                     String productThumbnailUrl,
                                                                     String rating,
                                                                     int deviceTypeId,
                                                                     int rewindSeconds,
                                                                     Enums.CaptionTypePreference captionTypePreference,
                                                                     String jsonStoragePath,
                                                                     String ccStorage,
                                                                     int ratingType,
                                                                     boolean canDownloadToExternalStorage,
                                                                     int productId, int pricingPlanId,int chromecastDeliveryCapabilityId) {

        PlayDownloadedMediaRequest pdmr = new PlayDownloadedMediaRequest();
        pdmr.productName = productName;
        pdmr.productThumbnailUrl = productThumbnailUrl;
        pdmr.rating = rating;
        pdmr.deviceTypeId = deviceTypeId;
        pdmr.rewindSeconds = rewindSeconds;
        pdmr.captionTypePreference = captionTypePreference;
        pdmr.storagePath = jsonStoragePath;
        pdmr.ccStoragePath = ccStorage;
        pdmr.ratingType = ratingType;

        pdmr.contentUrl = contentUrl;
        pdmr.isProtected = isProtected;
        pdmr.startPosition = startPosition;
        pdmr.downloadedInfoDbId = downloadInfoId;
        pdmr.canDownloadToExternalStorage = canDownloadToExternalStorage;
        pdmr.productId = productId;
        pdmr.pricingPlanId = pricingPlanId;
        pdmr.chromecastDeliveryCapabilityId = chromecastDeliveryCapabilityId;

        return pdmr;
    }

    /**
     * Streaming factory, and the only shown factory that sets allowHdPlayback and streamOnData.
     * contentUrl, isProtected, startPosition and downloadedInfoDbId keep their defaults (null,
     * false, 0, 0).
     */
    public static PlayStreamingMediaRequest createStreamingRequest(int productId, int pricingPlanId,
                                                                   int contentItemId,
                                                                   String productName,
                                                                   String productThumbnailUrl,
                                                                   int deliveryCapabilityId,
                                                                   String rating,
                                                                   int deviceType,
                                                                   int rewindSeconds,
                                                                   Enums.CaptionTypePreference captionTypePreference,
                                                                   boolean allowHdPlayback,
                                                                   String jsonStoragePath,
                                                                   String ccStorage, int ratingType,
                                                                   boolean canDownloadToExternalStorage,
                                                                   String productExternalReferenceType,
                                                                   String productExternalReference,
                                                                   boolean streamOnData,
                                                                   int chromecastDeliveryCapabilityId) {
        PlayStreamingMediaRequest psmr = new PlayStreamingMediaRequest();
        psmr.productId = productId;
        psmr.pricingPlanId = pricingPlanId;
        psmr.contentItemId = contentItemId;
        psmr.productName = productName;
        psmr.productThumbnailUrl = productThumbnailUrl;
        psmr.deliveryCapabilityId = deliveryCapabilityId;
        psmr.rating = rating;
        psmr.deviceTypeId = deviceType;
        psmr.rewindSeconds = rewindSeconds;
        psmr.captionTypePreference = captionTypePreference;
        psmr.allowHdPlayback = allowHdPlayback;
        psmr.ratingType = ratingType;
        psmr.storagePath =  jsonStoragePath;
        psmr.ccStoragePath= ccStorage;
        psmr.canDownloadToExternalStorage =canDownloadToExternalStorage;
        psmr.productExternalReference = productExternalReference;
        psmr.productExternalReferenceType = productExternalReferenceType;
        psmr.streamOnData = streamOnData;
        psmr.chromecastDeliveryCapabilityId = chromecastDeliveryCapabilityId;

        return psmr;
    }

    /**
     * Preview factory. pricingPlanId, contentItemId, deliveryCapabilityId and both storage paths
     * have no parameter, so they stay 0 or null, and allowHdPlayback stays true.
     */
    public static PlayPreviewMediaRequest createPreviewRequest(int productId,
                                                               String productName,
                                                               String productThumbnailUrl,
                                                               String rating,
                                                               int deviceType,
                                                               int rewindSeconds,
                                                               Enums.CaptionTypePreference captionTypePreference,
                                                               String productExternalReferenceType,
                                                               String productExternalReference,
                                                               int chromecastDeliveryCapabilityId) {
        PlayPreviewMediaRequest psmr = new PlayPreviewMediaRequest();
        psmr.productId = productId;
        psmr.productName = productName;
        psmr.productThumbnailUrl = productThumbnailUrl;
        psmr.rating = rating;
        psmr.deviceTypeId = deviceType;
        psmr.rewindSeconds = rewindSeconds;
        psmr.captionTypePreference = captionTypePreference;
        psmr.productExternalReference = productExternalReference;
        psmr.productExternalReferenceType = productExternalReferenceType;
        psmr.chromecastDeliveryCapabilityId = chromecastDeliveryCapabilityId;
        return psmr;
    }

    /**
     * Writes the fields common to all request types into a new Intent aimed at clazz; subclasses
     * override this to add their own keys. START_UP_TYPE comes from getRequestType so
     * createRequest can pick the same subclass back. productId and pricingPlanId are not written
     * here; PlayStreamingMediaRequest adds them. A null captionTypePreference throws
     * NullPointerException at the getValue call.
     */
    public Intent getIntent(Context c, Class clazz) {

        Intent i = new Intent(c, clazz);
        i.putExtra(START_UP_TYPE, getRequestType());
        i.putExtra(CONTENT_RATING, rating);
        i.putExtra(DEVICE_TYPE, deviceTypeId);
        i.putExtra(CAPTION_TYPE_PREFERNCE, captionTypePreference.getValue());
        i.putExtra(REWIND_SECONDS, rewindSeconds);
        i.putExtra(CC_STORAGE_PATH, ccStoragePath);
        i.putExtra(STORAGE_PATH, storagePath);
        i.putExtra(RATING_TYPE, ratingType);
        i.putExtra(CAN_DOWNLOAD_TO_EXTERNAL_STORAGE, canDownloadToExternalStorage);
        i.putExtra(PRODUCT_NAME, productName);
        i.putExtra(PRODUCT_THUMBNAIL_URL, productThumbnailUrl);
        i.putExtra(PRODUCT_EXTERNAL_REFERENCE, productExternalReference);
        i.putExtra(PRODUCT_EXTERNAL_REFERENCE_TYPE, productExternalReferenceType);
        i.putExtra(CHROMECAST_DELIVERY_CAPABILITY_ID, chromecastDeliveryCapabilityId);
        return i;
    }

    /**
     * Also true for previews, because PlayPreviewMediaRequest extends PlayStreamingMediaRequest.
     * Check isStreamingPreview first when the two must be told apart.
     */
    public boolean isStreamingPlayback(){
        return this instanceof PlayStreamingMediaRequest;
    }

    public boolean isStreamingPreview(){
        return this instanceof PlayPreviewMediaRequest;
    }

    /**
     * Each subclass returns its own constant. getIntent stores it under START_UP_TYPE and
     * createRequest switches on it, so the values must differ between subclasses.
     */
    public  abstract int getRequestType();

    /**
     * None of the written fields is a file descriptor, so no content flags are reported.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in a fixed order that readFromParcel must mirror exactly. A Parcel holds
     * no field names, so one swapped or missing step shifts every later read. Booleans go as one
     * byte each (1 or 0) and the caption preference as its int value. The request type itself is
     * not written; the receiving CREATOR decides which subclass is built.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(productId);
        out.writeInt(pricingPlanId);
        out.writeString(productName);
        out.writeString(rating);
        out.writeInt(deviceTypeId);
        out.writeInt(rewindSeconds);
        out.writeInt(captionTypePreference.getValue());
        out.writeByte((byte) (allowHdPlayback ? 1 : 0));
        out.writeString(ccStoragePath);
        out.writeString(storagePath);
        out.writeInt(ratingType);
        out.writeByte((byte) (canDownloadToExternalStorage ? 1 : 0));
        out.writeString(contentUrl);
        out.writeByte((byte) (isProtected ? 1 : 0));
        out.writeInt(startPosition);
        out.writeInt(downloadedInfoDbId);
        out.writeInt(deliveryCapabilityId);
        out.writeInt(chromecastDeliveryCapabilityId);
        out.writeInt(contentItemId);
        out.writeString(productExternalReferenceType);
        out.writeString(productExternalReference);
        out.writeString(closedCaptionUrl);
        // A null list is written as a length marker and read back as null.
        out.writeTypedList(sideloadedCaptions);
        out.writeString(productThumbnailUrl);
        out.writeByte((byte) (streamOnData ? 1 : 0));
        out.writeString(viewContentStreamToClose);
        out.writeByte((byte) (pauseOnStart?1:0));
    }

    /**
     * Reads the fields back in exactly writeToParcel's order, treating any nonzero byte as true.
     * Every field is overwritten, replacing the initialiser defaults.
     */
    public void readFromParcel(Parcel in) {
        productId = in.readInt();
        pricingPlanId = in.readInt();
        productName = in.readString();
        rating = in.readString();
        deviceTypeId = in.readInt();
        rewindSeconds = in.readInt();
        // The stored int goes back through getEnum, the reverse of the getValue call in
        // writeToParcel.
        captionTypePreference=Enums.CaptionTypePreference.getEnum(in.readInt());
        allowHdPlayback = in.readByte() != 0;
        ccStoragePath = in.readString();
        storagePath = in.readString();
        ratingType = in.readInt();
        canDownloadToExternalStorage = in.readByte() != 0;
        contentUrl = in.readString();
        isProtected = in.readByte() != 0;
        startPosition = in.readInt();
        downloadedInfoDbId = in.readInt();
        deliveryCapabilityId = in.readInt();
        chromecastDeliveryCapabilityId = in.readInt();
        contentItemId = in.readInt();
        productExternalReferenceType = in.readString();
        productExternalReference = in.readString();
        closedCaptionUrl = in.readString();
        sideloadedCaptions = in.createTypedArrayList(SideloadedCaption.CREATOR);
        productThumbnailUrl=in.readString();
        streamOnData = in.readByte() != 0;
        viewContentStreamToClose = in.readString();
        pauseOnStart = in.readByte()!=0;
    }

}
