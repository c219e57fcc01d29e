/*
 * Maps integer codes to named enum constants and back. Most of the nested enums keep their code in
 * a private field set by the constructor and return it through getValue(). Many also offer a
 * static getEnum that switches on a code to find its constant and returns null for codes it does
 * not list. The two static lists at the top split DeliveryCapabilityType codes into a group whose
 * constant names contain SD and a group whose names contain HD, so callers can test a code's group
 * with contains. No other state is shared and no call order is needed, apart from the lists
 * reading DeliveryCapabilityType during class initialization.
 */
package sdk.tordavia.webservice.util;

import java.util.Arrays;
import java.util.List;

/**
 * Container for the nested enums and the two lists; it has no instance members, so everything in
 * it is reached statically.
 */
public class Enumerations {

    /**
     * Fixed-size list built by Arrays.asList from the five SD codes 254, 256, 258, 260 and 330.
     * Reading DeliveryCapabilityType's private value directly is legal because that enum is nested
     * in this class, and the read triggers the enum's initialization first. The list rejects add
     * and remove but allows set, and the field itself is not final. contains compares with equals,
     * so an int argument autoboxes and matches; for example, contains(258) is true.
     */
    public static List<Integer> sdDCs = Arrays.asList(DeliveryCapabilityType.ANDROID_TABLET_SD_VIDEO_STREAMING.value, DeliveryCapabilityType.ANDROID_TABLET_SD_VIDEO_DOWNLOAD.value, DeliveryCapabilityType.ANDROID_PHONE_SD_VIDEO_STREAMING.value, DeliveryCapabilityType.ANDROID_PHONE_SD_VIDEO_DOWNLOAD.value ,DeliveryCapabilityType.CHROMECAST_SD_VIDEO.value);
    /**
     * Built the same way from the HD codes 255, 257, 259, 261 and 331. No code is in both lists,
     * so a capability code is in at most one of them, and 226, 237 and 239 are in neither.
     */
    public static List<Integer> hdDCs = Arrays.asList(DeliveryCapabilityType.ANDROID_TABLET_HD_VIDEO_STREAMING.value, DeliveryCapabilityType.ANDROID_TABLET_HD_VIDEO_DOWNLOAD.value, DeliveryCapabilityType.ANDROID_PHONE_HD_VIDEO_STREAMING.value, DeliveryCapabilityType.ANDROID_PHONE_HD_VIDEO_DOWNLOAD.value, DeliveryCapabilityType.CHROMECAST_HD_VIDEO.value);

    /**
     * Status codes 1 to 4, assigned in declaration order.
     */
    public enum StatusEnum {
        ACTIVE(1),
        REMOVED(2),
        SUSPENDED(3),
        PENDIND_APPROVAL(4) ;

        /**
         * Boxed code fixed at construction and never reassigned; compare two codes with equals,
         * because boxing only guarantees shared Integer objects for values from -128 to 127.
         */
        private final Integer value;

        StatusEnum(Integer value) {
            this.value = value;
        }

        public final Integer getValue() {
            return value;
        }

        /**
         * Switching on an Integer unboxes it, so a null argument throws NullPointerException,
         * while any unlisted code such as 0 or 5 falls out of the switch and yields null.
         */
        public static StatusEnum getEnum(Integer value) {
            switch(value)
            {
                case 1:
                    return ACTIVE;
                case 2:
                    return REMOVED;
                case 3:
                    return SUSPENDED;
                case 4:
                    return PENDIND_APPROVAL;
            }
            return null;
        }
    }

    /**
     * Two directions coded 1 and 2.
     */
    public enum SortDirectionEnum {
        ASCENDING(1),
        DESCENDING(2) ;

        private final Integer value;

        SortDirectionEnum(Integer value) {
            this.value = value;
        }

        public final Integer getValue() {
            return value;
        }

        /**
         * 1 gives ASCENDING and 2 gives DESCENDING; any other code yields null, and null throws on
         * unboxing.
         */
        public static SortDirectionEnum getEnum(Integer value) {
            switch(value)
            {
                case 1:
                    return ASCENDING;
                case 2:
                    return DESCENDING;
            }
            return null;
        }
    }

    /**
     * Sort keys for viewing history, coded 1 and 2.
     */
    public enum SearchContentViewsSortByEnum {
        VIEWING_DATE(1),
        PRODUCT_NAME(2) ;

        private final Integer value;

        SearchContentViewsSortByEnum(Integer value) {
            this.value = value;
        }

        public final Integer getValue() {
            return value;
        }

        /**
         * Same pattern: codes 1 and 2 map to the constants, other codes give null, and null
         * throws.
         */
        public static SearchContentViewsSortByEnum getEnum(Integer value) {
            switch(value)
            {
                case 1:
                    return VIEWING_DATE;
                case 2:
                    return PRODUCT_NAME;
            }
            return null;
        }
    }

    /**
     * Codes start at 2 and there is no getEnum, so turning a code back into a constant means
     * scanning values() and comparing getValue().
     */
    public enum SessionAuthenticationType {
        ANONYMOUS(2),
        UNAUTHENTICATED(3),
        AUTHENTICATED_DEVICE(4),
        AUTHENTICATED_SUBSCRIBER(5) ;

        private final Integer value;

        SessionAuthenticationType(Integer value) {
            this.value = value;
        }

        public final Integer getValue() {
            return value;
        }
    }

    /**
     * The only enum here whose lookup treats unknown codes as a default instead of as missing.
     */
    public enum ProductViewSettingTypeEnum {
        OPTION(0),
        LIST_VIEW(1),
        GRID_VIEW(2) ;

        private final Integer value;

        ProductViewSettingTypeEnum(Integer value) {
            this.value = value;
        }

        public final Integer getValue() {
            return value;
        }

        /**
         * Checks null before the switch, so null returns null instead of throwing. The default
         * branch sends every unlisted code to OPTION; for example, getEnum(7) gives OPTION. Null
         * is therefore the only input that yields null.
         */
        public static ProductViewSettingTypeEnum getEnum(Integer value) {
            if(value == null) return null;

            switch(value)
            {
                case 0:
                    return OPTION;
                case 1:
                    return LIST_VIEW;
                case 2:
                    return GRID_VIEW;
                default:
                    return OPTION;
            }
        }
    }

    /**
     * Codes 1 to 5 in declaration order, with no reverse lookup.
     */
    public enum ProductStructureType {
        A_LA_CARTE(1),
        BUNDLE(2),
        PICKLIST(3),
        EPISODIC_BUNDLE(4),
        SERIES_CONTAINER(5) ;

        private final Integer value;

        ProductStructureType(Integer value) {
            this.value = value;
        }

        public final Integer getValue() {
            return value;
        }
    }

    /**
     * Codes run from 0 to 3 in declaration order, starting at zero unlike most enums here.
     */
    public enum PricingPlanOrderingType {
        INSTANTLY_VIEWABLE_EPISODIC_CONTENT(0),
        BROWSE_ONLY_NOT_ORDERABLE(1),
        ORDERABLE(2),
        INSTANTLY_VIEWABLE_NOT_ORDERABLE(3) ;
        private final Integer value;

        PricingPlanOrderingType(Integer value) {
            this.value = value;
        }

        public final Integer getValue() {
            return value;
        }

        /**
         * 0 through 3 map to the constants in declaration order; other codes return null after the
         * switch, and null throws on unboxing.
         */
        public static PricingPlanOrderingType getEnum(Integer value) {
            switch(value)
            {
                case 0:
                    return INSTANTLY_VIEWABLE_EPISODIC_CONTENT;
                case 1:
                    return BROWSE_ONLY_NOT_ORDERABLE;
                case 2:
                    return ORDERABLE;
                case 3:
                    return INSTANTLY_VIEWABLE_NOT_ORDERABLE;

            }

            return null;
        }
    }

    /**
     * Thirteen roles coded 1 to 13 in declaration order.
     */
    public enum PersonRole {
        ACTOR(1),
        DIRECTOR(2),
        EDITOR(3),
        PRODUCER(4),
        WRITER(5),
        MUSIC_GROUP(6),
        MUSICIAN(7),
        ATHLETE(8),
        FIGHTER(9),
        CHAMPION(10),
        CONTENTED(11),
        DEVELOPER(12),
        PUBLISHER(13);

        private final Integer value;
        
        PersonRole(Integer value) {
            this.value = value;
        }
        
        public final Integer getValue() {
            return value;
        }
        
        /**
         * Returns early on null. Otherwise res starts as null and each case assigns and breaks, so
         * an unmatched code such as 0 or 14 leaves res null and the single return at the end
         * covers both cases.
         */
        public static PersonRole getEnum(Integer value) {
            PersonRole res = null;
            if (value == null) {
            	return res;
            }
            switch(value)
            {
                case 1:
                	res = ACTOR;
                	break;
                case 2:
                	res = DIRECTOR;
                	break;
                case 3:
                	res = EDITOR;
                	break;
                case 4:
                	res = PRODUCER;
                	break;
                case 5:
                	res = WRITER;
                	break;
                case 6:
                	res = MUSIC_GROUP;
                	break;
                case 7:
                	res = MUSICIAN;
                	break;
                case 8:
                	res = ATHLETE;
                	break;
                case 9:
                	res = FIGHTER;
                	break;
                case 10:
                	res = CHAMPION;
                	break;
                case 11:
                	res = CONTENTED;
                	break;
                case 12:
                	res = DEVELOPER;
                	break;
                case 13:
                	res = PUBLISHER;
                	break;
            }
            return res;
        }
    }

    /**
     * Codes 1 to 3. PENDING here is 2, while OrderStatusEnum's PENDING is 0, so a code must be
     * decoded with the enum it came from.
     */
    public enum PaymentStatus {
        COMPLETE(1),
        PENDING(2),
        CANCELED(3) ;

        private final Integer value;

        PaymentStatus(Integer value) {
            this.value = value;
        }

        public final Integer getValue() {
            return value;
        }

        /**
         * Codes 1 to 3 map to the constants; others give null, and null throws.
         */
        public static PaymentStatus getEnum(Integer value) {
            switch(value)
            {
                case 1:
                    return COMPLETE;
                case 2:
                    return PENDING;
                case 3:
                    return CANCELED;
            }
            return null;
        }
    }

    /**
     * Seven order types coded 1 to 7 in declaration order.
     */
    public enum OrderTypeEnum {
        NEW(1),
        RENEW(2),
        REMOVE(3),
        SUSPEND(4),
        RESTORE(5),
        GIFT(6),
        GIFT_REDEMPTION(7) ;

        private final Integer value;

        OrderTypeEnum(Integer value) {
            this.value = value;
        }

        public final Integer getValue() {
            return value;
        }

        /**
         * Codes outside 1 to 7 return null; null throws on unboxing.
         */
        public static OrderTypeEnum getEnum(Integer value) {
            switch(value)
            {
                case 1:
                    return NEW;
                case 2:
                    return RENEW;
                case 3:
                    return REMOVE;
                case 4:
                    return SUSPEND;
                case 5:
                    return RESTORE;
                case 6:
                    return GIFT;
                case 7:
                    return GIFT_REDEMPTION;
            }
            return null;
        }
    }

    /**
     * Codes start at 0 with PENDING, and COMPLETE and CANCELED sit one lower than the same names
     * in PaymentStatus.
     */
    public enum OrderStatusEnum {
        PENDING(0),
        OPEN(1),
        COMPLETE(2),
        CANCELED(3) ;

        private final Integer value;

        OrderStatusEnum(Integer value) {
            this.value = value;
        }

        public final Integer getValue() {
            return value;
        }

        /**
         * 0 to 3 map in declaration order; other codes give null.
         */
        public static OrderStatusEnum getEnum(Integer value) {
            switch(value)
            {
                case 0:
                    return PENDING;
                case 1:
                    return OPEN;
                case 2:
                    return COMPLETE;
                case 3:
                    return CANCELED;
            }
            return null;
        }
    }

    /**
     * BUY is 0 and RENT is 1.
     */
    public enum PurchaseTypeEnum {
        BUY(0),
        RENT(1) ;

        private final Integer value;

        PurchaseTypeEnum(Integer value) {
            this.value = value;
        }

        public final Integer getValue() {
            return value;
        }

        /**
         * Only 0 and 1 resolve; anything else returns null.
         */
        public static PurchaseTypeEnum getEnum(Integer value) {
            switch(value)
            {
                case 0:
                    return BUY;
                case 1:
                    return RENT;
            }
            return null;
        }
    }

    /**
     * Sparse codes 3, 4, 6 to 13 and 16, so the values cannot be used as array indexes.
     */
    public enum MediaSubtypeEnum {
        PERSONS_HEAD_SHOT(3),
        LIVE_VIDEO_STREAM(4),
        LIVE_AUDIO_STREAM(6),
        FRONT_COVER(7),
        BACK_COVER(8),
        CONTENT_PREVIEW(9),
        DEMO(10),
        SCREENSHOT(11),
        PATCH(12),
        SECURE_EXTERNAL_URL(13),
        PREVIEW(16) ;

        private final Integer value;

        MediaSubtypeEnum(Integer value) {
            this.value = value;
        }

        public final Integer getValue() {
            return value;
        }

        /**
         * Codes 5, 14 and 15, and anything below 3 or above 16, fall through to null.
         */
        public static MediaSubtypeEnum getEnum(Integer value) {
            switch(value)
            {
                case 3:
                    return PERSONS_HEAD_SHOT;
                case 4:
                    return LIVE_VIDEO_STREAM;
                case 6:
                    return LIVE_AUDIO_STREAM;
                case 7:
                    return FRONT_COVER;
                case 8:
                    return BACK_COVER;
                case 9:
                    return CONTENT_PREVIEW;
                case 10:
                    return DEMO;
                case 11:
                    return SCREENSHOT;
                case 12:
                    return PATCH;
                case 13:
                    return SECURE_EXTERNAL_URL;
                case 16:
                    return PREVIEW;
            }
            return null;
        }
    }

    /**
     * Sparse codes 1, 2, 5, 13 and 15.
     */
    public enum MediaTypeEnum {
        IMAGE(1),
        VIDEO(2),
        AUDIO(5),
        EXTERNAL_URL(13),
        APPLICATION(15) ;

        private final Integer value;

        MediaTypeEnum(Integer value) {
            this.value = value;
        }

        public final Integer getValue() {
            return value;
        }

        /**
         * Any code between the listed ones, such as 3, returns null.
         */
        public static MediaTypeEnum getEnum(Integer value) {
            switch(value)
            {
                case 1:
                    return IMAGE;
                case 2:
                    return VIDEO;
                case 5:
                    return AUDIO;
                case 13:
                    return EXTERNAL_URL;
                case 15:
                    return APPLICATION;
            }
            return null;
        }
    }

    /**
     * Two discount kinds coded 1 and 2.
     */
    public enum DiscountThumbnailTypeEnum {
        PERCENTAGE_OFF(1),
        AMOUNT_OFF(2) ;

        private final Integer value;

        DiscountThumbnailTypeEnum(Integer value) {
            this.value = value;
        }

        public final Integer getValue() {
            return value;
        }

        /**
         * Codes 1 and 2 resolve; others give null.
         */
        public static DiscountThumbnailTypeEnum getEnum(Integer value) {
            switch(value)
            {
                case 1:
                    return PERCENTAGE_OFF;
                case 2:
                    return AMOUNT_OFF;
            }
            return null;
        }
    }

    /**
     * Five direct-debit variants coded 1 to 5 in declaration order.
     */
    public enum DirectDebitTypeEnum {
        AUSTRIA(1),
        GERMANY(2),
        THE_NETHERLANDS(3),
        SPAIN(4),
        UNITED_KINGDOM(5) ;

        private final Integer value;

        DirectDebitTypeEnum(Integer value) {
            this.value = value;
        }

        public final Integer getValue() {
            return value;
        }

        /**
         * Codes outside 1 to 5 return null.
         */
        public static DirectDebitTypeEnum getEnum(Integer value) {
            switch(value)
            {
                case 1:
                    return AUSTRIA;
                case 2:
                    return GERMANY;
                case 3:
                    return THE_NETHERLANDS;
                case 4:
                    return SPAIN;
                case 5:
                    return UNITED_KINGDOM;
            }
            return null;
        }
    }

    /**
     * Declaration order differs from code order, so ordinal() and getValue() are unrelated. For
     * example, PAYPAL_ACCOUNT has ordinal 7 but code 5. Codes 6, 9 and 11 are unused.
     */
    public enum PaymentInstrumentTypeEnum {
        CREDIT_CARD(0),
        E_CHECK(1),
        GIFT_CARD(3),
        DIRECT_DEBIT(8),
        EXTERNAL_GIFT_CARD(10),
        EXTERNAL_BILL(4),
        FACEBOOK_ACCOUNT(7),
        PAYPAL_ACCOUNT(5),
        STORED_VALUE_ACCOUNT(2),
        GOOGLE_PLAY_ACCOUNT(12) ;

        private final Integer value;

        PaymentInstrumentTypeEnum(Integer value) {
            this.value = value;
        }

        public final Integer getValue() {
            return value;
        }
        
        /**
         * Cases are listed by code rather than declaration order; 6, 9, 11 and anything above 12
         * return null.
         */
        public static PaymentInstrumentTypeEnum getEnum(Integer value) {
        	switch(value) {
        		case 0: return CREDIT_CARD;
        		case 1: return E_CHECK;
        		case 2: return STORED_VALUE_ACCOUNT;
        		case 3: return GIFT_CARD;
        		case 4: return EXTERNAL_BILL;
        		case 5: return PAYPAL_ACCOUNT;
        		case 7: return FACEBOOK_ACCOUNT;
        		case 8: return DIRECT_DEBIT;
        		case 10: return EXTERNAL_GIFT_CARD;
        		case 12: return GOOGLE_PLAY_ACCOUNT;
        	}
        	return null;
        }
    }

    /**
     * Two device codes, 16 and 17, with no reverse lookup.
     */
    public enum DeviceType {
        ANDROID_PHONE(16),
        ANDROID_TABLET(17) ;

        private final Integer value;

        DeviceType(Integer value) {
            this.value = value;
        }

        public final Integer getValue() {
            return value;
        }
    }

    /**
     * DOWNLOAD is 1 and STREAMING is 20; there is no reverse lookup.
     */
    public enum DeliveryCapabilityActionType {
        DOWNLOAD(1),
        STREAMING(20) ;

        private final Integer value;

        DeliveryCapabilityActionType(Integer value) {
            this.value = value;
        }

        public final Integer getValue() {
            return value;
        }
    }

    /**
     * The Android and Chromecast constants feed sdDCs and hdDCs at the top of the class. A new SD
     * or HD constant joins neither list unless it is added there by hand.
     */
    public enum DeliveryCapabilityType {
        ULTRAVIOLET_PRODUCT_ACTION(226),
        SILVERLIGHT_HD_VIDEO_STREAMING(237),
        SILVERLIGHT_HD_VIDEO_DOWNLOAD(239),
        ANDROID_TABLET_SD_VIDEO_STREAMING(254),
        ANDROID_TABLET_HD_VIDEO_STREAMING(255),
        ANDROID_TABLET_SD_VIDEO_DOWNLOAD(256),
        ANDROID_TABLET_HD_VIDEO_DOWNLOAD(257),
        ANDROID_PHONE_SD_VIDEO_STREAMING(258),
        ANDROID_PHONE_HD_VIDEO_STREAMING(259),
        ANDROID_PHONE_SD_VIDEO_DOWNLOAD(260),
        ANDROID_PHONE_HD_VIDEO_DOWNLOAD(261),
        CHROMECAST_SD_VIDEO(330),
        CHROMECAST_HD_VIDEO(331) ;

        private final Integer value;

        DeliveryCapabilityType(Integer value) {
            this.value = value;
        }

        public final Integer getValue() {
            return value;
        }
    }

    /**
     * Declared alphabetically, with codes 1 to 20 and 11 unused, so declaration order tells
     * nothing about codes.
     */
    public enum CreditCardTypeEnum {
        AMERICA_EXPRESS(3),
        CARTA_SI(18),
        CARTE_BLANCHE(12),
        CARTE_BLEUE(10),
        DANKORT(16),
        DELTA(14),
        DINERS_CLUB(6),
        DISCOVER(4),
        EUROCARD(19),
        GE_MONEY(13),
        JCB(5),
        LASER(17),
        MAESTRO_INTERNATIONAL(8),
        MAESTRO_UK(7),
        MASTERCARD(2),
        SOLO(9),
        UATP(20),
        VISA(1),
        VISA_ELECTRON(15) ;

        private final Integer value;

        CreditCardTypeEnum(Integer value) {
            this.value = value;
        }

        public final Integer getValue() {
            return value;
        }

        /**
         * Cases run in code order; 11, anything outside 1 to 20, and null (through unboxing) do
         * not resolve to a constant.
         */
        public static CreditCardTypeEnum getEnum(Integer value){
            switch(value) {
                case 1: return VISA;
                case 2: return MASTERCARD;
                case 3: return AMERICA_EXPRESS;
                case 4: return DISCOVER;
                case 5: return JCB;
                case 6: return DINERS_CLUB;
                case 7: return MAESTRO_UK;
                case 8: return MAESTRO_INTERNATIONAL;
                case 9: return SOLO;
                case 10: return CARTE_BLEUE;
                case 12: return CARTE_BLANCHE;
                case 13: return GE_MONEY;
                case 14: return DELTA;
                case 15: return VISA_ELECTRON;
                case 16: return DANKORT;
                case 17: return LASER;
                case 18: return CARTA_SI;
                case 19: return EUROCARD;
                case 20: return UATP;
            }
            return null;
        }

        /**
         * Switches on this constant's own code, so no null is unboxed. Each of the 19 constants
         * has a case, so null is returned only if a constant is added without one. Names are
         * joined words without spaces, and the constant AMERICA_EXPRESS (3) displays as
         * AmericanExpress.
         */
        public final String getDisplayName()
        {
            switch(getValue()) {
                case 1 : return "Visa";
                case 2 : return "MasterCard";
                case 3 : return "AmericanExpress";
                case 4 : return "Discover";
                case 5 : return "JCB";
                case 6 : return "DinersClub";
                case 7 : return "MaestroUK";
                case 8 : return "MaestroInternational";
                case 9 : return "Solo";
                case 10 : return "CarteBleue";
                case 12 : return "CarteBlanche";
                case 13 : return "GEMoney";
                case 14 : return "Delta";
                case 15 : return "VisaElectron";
                case 16 : return "Dankort";
                case 17 : return "Laser";
                case 18 : return "CartaSI";
                case 19 : return "Eurocard";
                case 20 : return "UATP";
            }
            return null;
        }
    }

    /**
     * Codes 0, 2 and 3; there is no constant for 1.
     */
    public enum ContentViewStatusEnum {
        ALL(0),
        IN_PROGRESS(2),
        COMPLETE(3) ;

        private final Integer value;

        ContentViewStatusEnum(Integer value) {
            this.value = value;
        }

        public final Integer getValue() {
            return value;
        }

        /**
         * Code 1, like any other unlisted value, yields null.
         */
        public static ContentViewStatusEnum getEnum(Integer value) {
            switch(value)
            {
                case 0:
                    return ALL;
                case 2:
                    return IN_PROGRESS;
                case 3:
                    return COMPLETE;
            }
            return null;
        }
    }

    /**
     * Locker sort keys coded 1 and 2.
     */
    public enum SearchLockerSortByEnum {
        NAME(1),
        ORDER_DATE(2) ;

        private final Integer value;

        SearchLockerSortByEnum(Integer value) {
            this.value = value;
        }

        public final Integer getValue() {
            return value;
        }

        /**
         * Codes 1 and 2 resolve; others give null.
         */
        public static SearchLockerSortByEnum getEnum(Integer value) {
            switch(value)
            {
                case 1:
                    return NAME;
                case 2:
                    return ORDER_DATE;
            }
            return null;
        }
    }

    /**
     * Six sort keys coded 1 to 6. NAME, REFERENCE_DATE and PEER_RATING share codes with
     * SearchProductsSortByEnum.
     */
    public enum SearchFavoriteProductsSortByEnum {
        NAME(1),
        REFERENCE_DATE(2),
        PEER_RATING(3),
        PRODUCT_WEIGHT(4),
        FAVORITE_CREATED(5),
        FAVORITE_WEIGHT(6) ;

        private final Integer value;

        SearchFavoriteProductsSortByEnum(Integer value) {
            this.value = value;
        }

        public final Integer getValue() {
            return value;
        }

        /**
         * Codes outside 1 to 6 return null; null throws.
         */
        public static SearchFavoriteProductsSortByEnum getEnum(Integer value) {
            switch(value)
            {
                case 1:
                    return NAME;
                case 2:
                    return REFERENCE_DATE;
                case 3:
                    return PEER_RATING;
                case 4:
                    return PRODUCT_WEIGHT;
                case 5:
                    return FAVORITE_CREATED;
                case 6:
                    return FAVORITE_WEIGHT;
            }
            return null;
        }
    }

    /**
     * Codes 1 to 4, with RELEVANCE at 4 where the favorites enum has PRODUCT_WEIGHT.
     */
    public enum SearchProductsSortByEnum {
        NAME(1),
        REFERENCE_DATE(2),
        PEER_RATING(3),
        RELEVANCE(4) ;

        private final Integer value;

        SearchProductsSortByEnum(Integer value) {
            this.value = value;
        }

        public final Integer getValue() {
            return value;
        }

        /**
         * Codes outside 1 to 4 return null.
         */
        public static SearchProductsSortByEnum getEnum(Integer value) {
            switch(value)
            {
                case 1:
                    return NAME;
                case 2:
                    return REFERENCE_DATE;
                case 3:
                    return PEER_RATING;
                case 4:
                    return RELEVANCE;
            }
            return null;
        }
    }

    /**
     * Queue sort keys coded 1 and 2.
     */
    public enum SearchQueuedProductSortByEnum {
        CREATED(1),
        DIPLAY_ORDER(2) ;

        private final Integer value;

        SearchQueuedProductSortByEnum(Integer value) {
            this.value = value;
        }

        public final Integer getValue() {
            return value;
        }

        /**
         * Codes 1 and 2 resolve; others give null.
         */
        public static SearchQueuedProductSortByEnum getEnum(Integer value) {
            switch(value)
            {
                case 1:
                    return CREATED;
                case 2:
                    return DIPLAY_ORDER;
            }
            return null;
        }
    }

    /**
     * NAME is 1 here but 4 in SearchWishlistProductsSortByEnum, so equal names do not mean equal
     * codes.
     */
    public enum SearchWishlistSortByEnum {
        NAME(1),
        CREATED(2),
        MODIFIED(3) ;

        private final Integer value;

        SearchWishlistSortByEnum(Integer value) {
            this.value = value;
        }
        public final Integer getValue() {
            return value;
        }

        /**
         * Codes outside 1 to 3 return null.
         */
        public static SearchWishlistSortByEnum getEnum(Integer value) {
            switch(value)
            {
                case 1:
                    return NAME;
                case 2:
                    return CREATED;
                case 3:
                    return MODIFIED;
            }
            return null;
        }
    }

    /**
     * CREATED is 1 here but 2 in SearchWishlistSortByEnum.
     */
    public enum SearchWishlistProductsSortByEnum {
        CREATED(1),
        MOD_DATE(2),
        PRIORITY(3),
        NAME(4) ;

        private final Integer value;

        SearchWishlistProductsSortByEnum(Integer value) {
            this.value = value;
        }
        public final Integer getValue() {
            return value;
        }

        /**
         * Codes outside 1 to 4 return null; null throws.
         */
        public static SearchWishlistProductsSortByEnum getEnum(Integer value) {
            switch(value)
            {
                case 1:
                    return CREATED;
                case 2:
                    return MOD_DATE;
                case 3:
                    return PRIORITY;
                case 4:
                    return NAME;
            }
            return null;
        }
    }

    /**
     * Has no stored field; codes come from the switch in getValue.
     */
    public enum ViewContentTypeEnum {
        CONTENT_ITEM,
        PREVIEW,
        RELATEDMEDIA,
        CHANNEL;

        /**
         * valueOf(name()) resolves to this same constant, so the switch picks on this. Codes 0 to
         * 3 happen to match declaration order but are written out, so reordering the constants
         * leaves them unchanged. A constant added without a case returns -1.
         */
        public final Integer getValue() {
            switch (valueOf(name())) {
                case CONTENT_ITEM:
                    return 0;
                case PREVIEW:
                    return 1;
                case RELATEDMEDIA:
                    return 2;
                case CHANNEL:
                    return 3;
            }
            return -1;
        }

        /**
         * Inverse of getValue: 0 to 3 resolve, other codes give null, and null throws on unboxing.
         */
        public static ViewContentTypeEnum getEnum(Integer value)
        {
            switch(value)
            {
                case 0: return CONTENT_ITEM;
                case 1: return PREVIEW;
                case 2: return RELATEDMEDIA;
                case 3: return CHANNEL;
            }
            return null;
        }
    }

    /**
     * Carries no numeric code; its constants are identified only by name() and ordinal().
     */
    public enum SharedPrefNames {
        USER_SETTINGS,
        APP_CACHE,
        REQUEST_CACHE,
        SUBTITLES,
        STREAM_OVER_DATA,
        PLAYER_NATIVE,
        PLAYER_NEX
    }

    /**
     * Caption formats coded 1 to 4.
     */
    public enum ClosedCaptionSettingTypeEnum {
        TTML(1),
        SRT(2),
        DFXP(3),
        SMPTE_TT(4) ;

        private final Integer value;

        ClosedCaptionSettingTypeEnum(Integer value) {
            this.value = value;
        }
        public final Integer getValue() {
            return value;
        }

        /**
         * Codes outside 1 to 4 return null.
         */
        public static ClosedCaptionSettingTypeEnum getEnum(Integer value) {
            switch(value)
            {
                case 1:
                    return TTML;
                case 2:
                    return SRT;
                case 3:
                    return DFXP;
                case 4:
                    return SMPTE_TT;
            }
            return null;
        }
    }

    /**
     * Codes 313 and 329 to 331. The numbers 330 and 331 also occur in DeliveryCapabilityType, so a
     * code only has meaning together with its enum.
     */
    public enum RetrieveCodesTypeEnum {
        UPGRADE(313),
        DEVICEAPPLICATION(329),
        BROWSEAPPLICATION(330),
        CUSTOMAPPLICATION(331) ;

        /**
         * Stored as a primitive int, so the constructor unboxes its Integer argument and getValue
         * boxes a new reference on each call, unlike the other enums.
         */
        private final int value;

        RetrieveCodesTypeEnum(Integer value) {
            this.value = value;
        }
        public final Integer getValue() {
            return value;
        }

        /**
         * Only the four listed codes resolve; others return null.
         */
        public static RetrieveCodesTypeEnum getEnum(Integer value) {
            switch(value)
            {
                case 313:
                    return UPGRADE;
                case 329:
                    return DEVICEAPPLICATION;
                case 330:
                    return BROWSEAPPLICATION;
                case 331:
                    return CUSTOMAPPLICATION;
            }
            return null;
        }
    }

    /**
     * Carries no numeric code and has no lookup; only the constant itself or its name identifies
     * an action.
     */
    public enum UpgradeActionEnum {
        FORCE,
        PROMPT,
        NONE ;
    }
}
