/*
 * Holds the SDK's fixed vocabularies as nested enums, many of which pair each constant with an
 * integer code through a private value field, a getValue accessor and a static getEnum lookup that
 * turns a code back into a constant. The enums share no state and need no call order. Each lookup
 * is a hand-written switch, so every code is written twice per enum, in the constructor argument
 * and in the switch case, and both must change together. Most lookups return null for an unmatched
 * code, while ProductViewSettingTypeEnum and CaptionTypePreference fall back to a default
 * constant. Several enums carry only names, and a few with codes have no reverse lookup.
 */
package com.cd.sdk.lib.models.enums;

@SuppressWarnings({"unused"})
public final class Enums {

    // Has no numeric code or lookup method, so the only persisted forms are name() and ordinal(),
    // and ordinal() shifts if the constants are reordered.
    public enum UpgradeActionEnum {FORCE, PROMPT, NONE}

    // A single-constant code table: UPGRADE carries 313, getEnum maps 313 back to UPGRADE, and any
    // other code gives null.
    public enum RetrieveCodesTypeEnum {
        UPGRADE(313);
        /**
         * Stored as a primitive int even though the constructor takes an Integer and getValue
         * returns one, so the value is unboxed once at construction and boxed again on each
         * getValue call.
         */
        private final int value;

        RetrieveCodesTypeEnum(Integer value) {
            this.value = value;
        }

        /**
         * Switching on an Integer unboxes it first, so a null argument throws NullPointerException
         * instead of reaching the null return. The same holds for every getEnum here that switches
         * on an Integer without an explicit null check.
         */
        public static RetrieveCodesTypeEnum getEnum(Integer value) {
            switch (value) {
                case 313:
                    return UPGRADE;
            }
            // Reached for any code other than 313; for example, getEnum(314) returns null, so
            // callers have to check the result.
            return null;
        }

        /**
         * Boxes the stored int on each call, so compare results with equals or intValue. Comparing
         * with == only lines up for small cached values up to 127, and 313 lies outside that
         * range.
         */
        public final Integer getValue() {
            return this.value;
        }
    }

    // Has no stored code. The codes 0, 1 and 2 are written out once for each direction, and they
    // match the declaration order of the constants.
    public enum ViewContentTypeEnum {
        CONTENT_ITEM, PREVIEW, RELATEDMEDIA;

        /**
         * For example, getEnum(1) returns PREVIEW, and any value outside 0 to 2, such as 3,
         * returns null.
         */
        public static ViewContentTypeEnum getEnum(Integer value) {
            switch (value) {
                case 0:
                    return CONTENT_ITEM;
                case 1:
                    return PREVIEW;
                case 2:
                    return RELATEDMEDIA;
            }
            return null;
        }

        /**
         * valueOf(name()) resolves back to this same constant, so the switch effectively runs on
         * this. All three constants have a case, so -1 comes back only for a constant that is
         * added without one.
         */
        public final Integer getValue() {
            switch (ViewContentTypeEnum.valueOf(name())) {
                case CONTENT_ITEM:
                    return 0;
                case PREVIEW:
                    return 1;
                case RELATEDMEDIA:
                    return 2;
                default:
                    return -1;
            }
        }
    }

    public enum StatusEnum {
        ACTIVE(1),
        REMOVED(2),
        SUSPENDED(3),
        PENDIND_APPROVAL(4);

        private final Integer value;

        StatusEnum(Integer value) {
            this.value = value;
        }

        /**
         * Inverse of getValue: getEnum(3) gives SUSPENDED, and getValue on that gives 3 again.
         * Codes outside 1 to 4, including 0, give null.
         */
        public static StatusEnum getEnum(Integer value) {
            switch (value) {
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

        public final Integer getValue() {
            return this.value;
        }

    }

    public enum SortDirectionEnum {
        ASCENDING(1),
        DESCENDING(2);

        private final Integer value;

        SortDirectionEnum(Integer value) {
            this.value = value;
        }

        /**
         * Only 1 and 2 are recognized, so 0 or a negative direction code returns null rather than
         * defaulting to ASCENDING.
         */
        public static SortDirectionEnum getEnum(Integer value) {
            switch (value) {
                case 1:
                    return ASCENDING;
                case 2:
                    return DESCENDING;
            }
            return null;
        }

        public final Integer getValue() {
            return this.value;
        }
    }

    // A plain name set with no codes. The constant names are the only identity, so renaming a
    // constant changes any string taken from it with name().
    public enum SharedPrefNames {
        USER_SETTINGS, APP_CACHE, REQUEST_CACHE, SUBTITLES, STREAM_OVER_DATA, PLAYER_NATIVE, PLAYER_NEX
    }

    // Codes begin at 2, and there is no getEnum, so the mapping only runs from constant to code.
    // Turning a received code back into a constant means scanning values() for a matching
    // getValue.
    public enum SessionAuthenticationType {
        ANONYMOUS(2),
        UNAUTHENTICATED(3),
        AUTHENTICATED_DEVICE(4),
        AUTHENTICATED_SUBSCRIBER(5);

        private final Integer value;

        SessionAuthenticationType(Integer value) {
            this.value = value;
        }

        public final Integer getValue() {
            return this.value;
        }
    }

    public enum SearchWishlistProductsSortByEnum {
        CREATED(1),
        MOD_DATE(2),
        PRIORITY(3),
        NAME(4);

        private final Integer value;

        SearchWishlistProductsSortByEnum(Integer value) {
            this.value = value;
        }

        /**
         * Shares constant names such as CREATED and NAME with other sort enums, but the codes
         * differ per enum. Here CREATED is 1 and NAME is 4, while in SearchWishlistSortByEnum NAME
         * is 1 and CREATED is 2, so a code must be resolved through the enum that belongs to its
         * call.
         */
        public static SearchWishlistProductsSortByEnum getEnum(Integer value) {
            switch (value) {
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

        public final Integer getValue() {
            return this.value;
        }
    }

    public enum SearchWishlistSortByEnum {
        NAME(1),
        CREATED(2),
        MODIFIED(3);
        private final Integer value;

        SearchWishlistSortByEnum(Integer value) {
            this.value = value;
        }

        /**
         * Codes 1 to 3 only; for example, getEnum(3) gives MODIFIED and getEnum(4) gives null.
         */
        public static SearchWishlistSortByEnum getEnum(Integer value) {
            switch (value) {
                case 1:
                    return NAME;
                case 2:
                    return CREATED;
                case 3:
                    return MODIFIED;
            }
            return null;
        }

        public final Integer getValue() {
            return this.value;
        }
    }

    public enum SearchQueuedProductSortByEnum {
        CREATED(1),
        DIPLAY_ORDER(2);

        private final Integer value;

        SearchQueuedProductSortByEnum(Integer value) {
            this.value = value;
        }

        /**
         * Only 1 and 2 map to constants; anything else, including 0, returns null.
         */
        public static SearchQueuedProductSortByEnum getEnum(Integer value) {
            switch (value) {
                case 1:
                    return CREATED;
                case 2:
                    return DIPLAY_ORDER;
            }
            return null;
        }

        public final Integer getValue() {
            return this.value;
        }
    }

    public enum SearchProductsSortByEnum {
        NAME(1),
        REFERENCE_DATE(2),
        PEER_RATING(3),
        RELEVANCE(4);

        private final Integer value;

        SearchProductsSortByEnum(Integer value) {
            this.value = value;
        }

        /**
         * Codes 1 to 3 mean the same as the first three SearchFavoriteProductsSortByEnum
         * constants, but 4 means RELEVANCE here and PRODUCT_WEIGHT there.
         */
        public static SearchProductsSortByEnum getEnum(Integer value) {
            switch (value) {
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

        public final Integer getValue() {
            return this.value;
        }
    }

    public enum SearchLockerSortByEnum {
        NAME(1),
        ORDER_DATE(2);
        private final Integer value;

        SearchLockerSortByEnum(Integer value) {
            this.value = value;
        }

        /**
         * Two codes only: 1 gives NAME, 2 gives ORDER_DATE, and any other value gives null.
         */
        public static SearchLockerSortByEnum getEnum(Integer value) {
            switch (value) {
                case 1:
                    return NAME;
                case 2:
                    return ORDER_DATE;
            }
            return null;
        }

        public final Integer getValue() {
            return this.value;
        }
    }

    public enum SearchFavoriteProductsSortByEnum {
        NAME(1),
        REFERENCE_DATE(2),
        PEER_RATING(3),
        PRODUCT_WEIGHT(4),
        FAVORITE_CREATED(5),
        FAVORITE_WEIGHT(6);
        private final Integer value;

        SearchFavoriteProductsSortByEnum(Integer value) {
            this.value = value;
        }

        /**
         * Recognizes the contiguous run of codes 1 through 6, so 0 and anything from 7 up give
         * null.
         */
        public static SearchFavoriteProductsSortByEnum getEnum(Integer value) {
            switch (value) {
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

        public final Integer getValue() {
            return this.value;
        }
    }

    public enum SearchContentViewsSortByEnum {
        VIEWING_DATE(1),
        PRODUCT_NAME(2);

        private final Integer value;

        SearchContentViewsSortByEnum(Integer value) {
            this.value = value;
        }

        /**
         * 1 gives VIEWING_DATE and 2 gives PRODUCT_NAME; other codes return null.
         */
        public static SearchContentViewsSortByEnum getEnum(Integer value) {
            switch (value) {
                case 1:
                    return VIEWING_DATE;
                case 2:
                    return PRODUCT_NAME;
            }
            return null;
        }

        public final Integer getValue() {
            return this.value;
        }
    }

    // Unlike most code tables here, codes start at 0. That makes 0 a valid code, mapping to
    // INSTANTLY_VIEWABLE_EPISODIC_CONTENT, so it cannot double as an unset marker.
    public enum PricingPlanOrderingType {
        INSTANTLY_VIEWABLE_EPISODIC_CONTENT(0),
        BROWSE_ONLY_NOT_ORDERABLE(1),
        ORDERABLE(2),
        INSTANTLY_VIEWABLE_NOT_ORDERABLE(3);

        private final Integer value;

        PricingPlanOrderingType(Integer value) {
            this.value = value;
        }

        /**
         * Codes 0 to 3 follow the declaration order, but the lookup still goes case by case.
         * Values from 4 up, or below 0, give null.
         */
        public static PricingPlanOrderingType getEnum(Integer value) {
            switch (value) {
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

        public final Integer getValue() {
            return this.value;
        }
    }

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

        /**
         * Unlike most lookups here, this one guards against null, so getEnum(null) returns null
         * instead of throwing. Codes run from 1 to 13 without gaps; for example, 7 gives MUSICIAN
         * and 14 gives null.
         */
        public static PersonRole getEnum(Integer value) {
            if (value != null) {
                switch (value) {
                    case 1:
                        return ACTOR;
                    case 2:
                        return DIRECTOR;
                    case 3:
                        return EDITOR;
                    case 4:
                        return PRODUCER;
                    case 5:
                        return WRITER;
                    case 6:
                        return MUSIC_GROUP;
                    case 7:
                        return MUSICIAN;
                    case 8:
                        return ATHLETE;
                    case 9:
                        return FIGHTER;
                    case 10:
                        return CHAMPION;
                    case 11:
                        return CONTENTED;
                    case 12:
                        return DEVELOPER;
                    case 13:
                        return PUBLISHER;
                }
            }
            return null;
        }

        public final Integer getValue() {
            return this.value;
        }
    }

    //region Entitlement

    public enum PaymentStatus {
        COMPLETE(1),
        PENDING(2),
        CANCELED(3);

        private final Integer value;

        PaymentStatus(Integer value) {
            this.value = value;
        }

        /**
         * COMPLETE is 1 here but 2 in OrderStatusEnum, and PENDING is 2 here but 0 there. Payment
         * and order status codes therefore cannot be swapped even where the names match.
         */
        public static PaymentStatus getEnum(Integer value) {
            switch (value) {
                case 1:
                    return PaymentStatus.COMPLETE;
                case 2:
                    return PaymentStatus.PENDING;
                case 3:
                    return PaymentStatus.CANCELED;
            }
            return null;
        }

        public final Integer getValue() {
            return this.value;
        }
    }

    public enum PaymentInstrumentTypeEnum {
        CREDIT_CARD(0),
        E_CHECK(1),
        GIFT_CARD(3),
        DIRECT_DEBIT(8),
        EXTERNAL_GIFT_CARD(10);

        private final Integer value;

        PaymentInstrumentTypeEnum(Integer value) {
            this.value = value;
        }

        /**
         * Codes are sparse: only 0, 1, 3, 8 and 10 are defined, so 2, 4 to 7 and 9 fall through
         * the switch to null.
         */
        public static PaymentInstrumentTypeEnum getEnum(Integer value) {
            switch (value) {
                case 0:
                    return CREDIT_CARD;
                case 1:
                    return E_CHECK;
                case 3:
                    return GIFT_CARD;
                case 8:
                    return DIRECT_DEBIT;
                case 10:
                    return EXTERNAL_GIFT_CARD;
            }
            return null;
        }

        public final Integer getValue() {
            return this.value;
        }

    }

    public enum OrderTypeEnum {
        NEW(1),
        RENEW(2),
        REMOVE(3),
        SUSPEND(4),
        RESTORE(5),
        GIFT(6),
        GIFT_REDEMPTION(7);

        private final Integer value;

        OrderTypeEnum(Integer value) {
            this.value = value;
        }

        /**
         * Codes 1 to 7 map in declaration order; for example, getEnum(6) gives GIFT and getEnum(7)
         * gives GIFT_REDEMPTION.
         */
        public static OrderTypeEnum getEnum(Integer value) {
            switch (value) {
                case 1:
                    return OrderTypeEnum.NEW;
                case 2:
                    return OrderTypeEnum.RENEW;
                case 3:
                    return OrderTypeEnum.REMOVE;
                case 4:
                    return OrderTypeEnum.SUSPEND;
                case 5:
                    return OrderTypeEnum.RESTORE;
                case 6:
                    return OrderTypeEnum.GIFT;
                case 7:
                    return OrderTypeEnum.GIFT_REDEMPTION;
            }
            return null;
        }

        public final Integer getValue() {

            return this.value;
        }
    }

    public enum OrderStatusEnum {
        PENDING(0),
        OPEN(1),
        COMPLETE(2),
        CANCELED(3);

        private final Integer value;

        OrderStatusEnum(Integer value) {
            this.value = value;
        }

        /**
         * 0 is a valid code here, meaning PENDING, so an int left at its default of 0 resolves to
         * PENDING rather than null.
         */
        public static OrderStatusEnum getEnum(Integer value) {

            switch (value) {
                case 0:

                    return OrderStatusEnum.PENDING;
                case 1:
                    return OrderStatusEnum.OPEN;
                case 2:
                    return OrderStatusEnum.COMPLETE;
                case 3:
                    return OrderStatusEnum.CANCELED;
            }
            return null;
        }

        public final Integer getValue() {
            return this.value;
        }
    }

    //endregion

    //region Media

    public enum MediaTypeEnum {
        IMAGE(1),
        VIDEO(2),
        AUDIO(5),
        EXTERNAL_URL(13),
        APPLICATION(15);
        private final Integer value;

        MediaTypeEnum(Integer value) {
            this.value = value;
        }

        /**
         * Codes are sparse (1, 2, 5, 13 and 15), so values between them, such as 3 or 14, give
         * null.
         */
        public static MediaTypeEnum getEnum(Integer value) {
            switch (value) {
                case 1:
                    return MediaTypeEnum.IMAGE;
                case 2:
                    return MediaTypeEnum.VIDEO;
                case 5:
                    return MediaTypeEnum.AUDIO;
                case 13:
                    return MediaTypeEnum.EXTERNAL_URL;
                case 15:
                    return MediaTypeEnum.APPLICATION;
            }
            return null;
        }

        public final Integer getValue() {
            return this.value;
        }
    }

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
        PREVIEW(16);

        private final Integer value;

        MediaSubtypeEnum(Integer value) {
            this.value = value;
        }

        /**
         * Codes are independent of MediaTypeEnum even where they coincide: 13 is
         * SECURE_EXTERNAL_URL here but EXTERNAL_URL there, so a code must be resolved with the
         * enum that matches the field it came from. Unlisted codes such as 1, 2, 5, 14 or 15 give
         * null.
         */
        public static MediaSubtypeEnum getEnum(Integer value) {

            switch (value) {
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

        public final Integer getValue() {
            return this.value;
        }
    }

    public enum DiscountThumbnailTypeEnum {
        PERCENTAGE_OFF(1),
        AMOUNT_OFF(2);

        private final Integer value;

        DiscountThumbnailTypeEnum(Integer value) {
            this.value = value;
        }

        /**
         * 1 gives PERCENTAGE_OFF and 2 gives AMOUNT_OFF; any other code gives null.
         */
        public static DiscountThumbnailTypeEnum getEnum(Integer value) {
            switch (value) {
                case 1:
                    return DiscountThumbnailTypeEnum.PERCENTAGE_OFF;
                case 2:
                    return DiscountThumbnailTypeEnum.AMOUNT_OFF;
            }
            return null;
        }

        public final Integer getValue() {
            return this.value;
        }
    }

    public enum DirectDebitTypeEnum {
        AUSTRIA(1),
        GERMANY(2),
        THE_NETHERLANDS(3),
        SPAIN(4),
        UNITED_KINGDOM(5);


        private final Integer value;

        DirectDebitTypeEnum(Integer value) {
            this.value = value;
        }

        /**
         * Codes 1 to 5 follow the declaration order; anything else, including 0, gives null.
         */
        public static DirectDebitTypeEnum getEnum(Integer value) {
            switch (value) {
                case 1:
                    return DirectDebitTypeEnum.AUSTRIA;
                case 2:
                    return DirectDebitTypeEnum.GERMANY;
                case 3:
                    return DirectDebitTypeEnum.THE_NETHERLANDS;
                case 4:
                    return DirectDebitTypeEnum.SPAIN;
                case 5:
                    return DirectDebitTypeEnum.UNITED_KINGDOM;
            }
            return null;
        }

        public final Integer getValue() {
            return this.value;
        }
    }
    //endregion

    public enum DeliveryCapabilityActionType {
        /**
         * Codes jump from 1 to 20, and there is no reverse lookup, so only constant-to-code
         * conversion is available.
         */
        DOWNLOAD(1), STREAMING(20);
        private final Integer value;

        DeliveryCapabilityActionType(Integer value) {
            this.value = value;
        }

        public final Integer getValue() {
            return this.value;
        }
    }

    // Codes are not in declaration order: CHROMECAST_SD (330) is declared after CHROMECAST_HD
    // (331), so ordinal() and the natural enum ordering do not follow the numeric codes. With no
    // getEnum, mapping a code back means scanning values() for a matching getValue.
    public enum DeliveryCapabilityType {
        ULTRAVIOLET_PRODUCT_ACTION(226),
        ANDROID_TABLET_SD_VIDEO_STREAMING(254),
        ANDROID_TABLET_HD_VIDEO_STREAMING(255),
        ANDROID_TABLET_SD_VIDEO_DOWNLOAD(256),
        ANDROID_TABLET_HD_VIDEO_DOWNLOAD(257),
        ANDROID_PHONE_SD_VIDEO_STREAMING(258),
        ANDROID_PHONE_HD_VIDEO_STREAMING(259),
        ANDROID_PHONE_SD_VIDEO_DOWNLOAD(260),
        ANDROID_PHONE_HD_VIDEO_DOWNLOAD(261),
        CHROMECAST_HD(331),
        CHROMECAST_SD(330);

        private final Integer value;


        DeliveryCapabilityType(Integer value) {
            this.value = value;
        }

        public final Integer getValue() {
            return this.value;
        }
    }

    //region PaymentInstruments
    public enum CreditCardTypeEnum {
        /**
         * Constants are declared alphabetically rather than by code, so VISA (code 1) sits near
         * the end. ordinal() therefore bears no relation to the card code, and the switch in
         * getEnum is the only code-to-constant path.
         */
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
        VISA_ELECTRON(15);

        private final Integer value;

        CreditCardTypeEnum(Integer value) {
            this.value = value;
        }

        /**
         * Covers codes 1 to 20. 11 has no constant and breaks out of the switch, so it returns
         * null, as does any code outside 1 to 20.
         */
        public static CreditCardTypeEnum getEnum(Integer value) {
            switch (value) {
                case 1:
                    return CreditCardTypeEnum.VISA;
                case 2:
                    return CreditCardTypeEnum.MASTERCARD;
                case 3:
                    return CreditCardTypeEnum.AMERICA_EXPRESS;
                case 4:
                    return CreditCardTypeEnum.DISCOVER;
                case 5:
                    return CreditCardTypeEnum.JCB;
                case 6:
                    return CreditCardTypeEnum.DINERS_CLUB;
                case 7:
                    return CreditCardTypeEnum.MAESTRO_UK;
                case 8:
                    return CreditCardTypeEnum.MAESTRO_INTERNATIONAL;
                case 9:
                    return CreditCardTypeEnum.SOLO;
                case 10:
                    return CreditCardTypeEnum.CARTE_BLEUE;
                case 11:
                    break;
                case 12:
                    return CreditCardTypeEnum.CARTE_BLANCHE;
                case 13:
                    return CreditCardTypeEnum.GE_MONEY;
                case 14:
                    return CreditCardTypeEnum.DELTA;
                case 15:
                    return CreditCardTypeEnum.VISA_ELECTRON;
                case 16:
                    return CreditCardTypeEnum.DANKORT;
                case 17:
                    return CreditCardTypeEnum.LASER;
                case 18:
                    return CreditCardTypeEnum.CARTA_SI;
                case 19:
                    return CreditCardTypeEnum.EUROCARD;
                case 20:
                    return CreditCardTypeEnum.UATP;
            }
            return null;
        }

        public final Integer getValue() {
            return this.value;
        }
    }
    //endregion Payment Instruments

    public enum ContentViewStatusEnum {
        ALL(0),
        IN_PROGRESS(2),
        COMPLETE(3);
        private final Integer value;

        ContentViewStatusEnum(Integer value) {
            this.value = value;
        }

        /**
         * Code 1 has no constant, so getEnum(1) returns null. ALL is 0, so a zero code resolves to
         * ALL.
         */
        public static ContentViewStatusEnum getEnum(Integer value) {
            switch (value) {
                case 0:
                    return ALL;
                case 2:
                    return IN_PROGRESS;
                case 3:
                    return COMPLETE;
            }
            return null;
        }

        public final Integer getValue() {
            return this.value;
        }
    }

    public enum ClosedCaptionSettingTypeEnum {
        TTML(1),
        SRT(2),
        DFXP(3),
        SMPTE_TT(4);

        private final Integer value;

        ClosedCaptionSettingTypeEnum(Integer value) {
            this.value = value;
        }

        /**
         * Codes 1 to 4 only; 0 and anything above 4 give null.
         */
        public static ClosedCaptionSettingTypeEnum getEnum(Integer value) {
            switch (value) {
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

        public final Integer getValue() {
            return this.value;
        }
    }

    public enum ProductViewSettingTypeEnum {
        OPTION(0),
        LIST_VIEW(1),
        GRID_VIEW(2);

        private final Integer value;

        ProductViewSettingTypeEnum(Integer value) {
            this.value = value;
        }

        /**
         * Returns null only for a null argument. Any other unknown code falls to the default
         * branch and yields OPTION, so getEnum(9) and getEnum(-1) both give OPTION, the same as
         * getEnum(0).
         */
        public static ProductViewSettingTypeEnum getEnum(Integer value) {
            if (value == null)
                return null;
            switch (value) {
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

        public final Integer getValue() {
            return this.value;
        }
    }

    public enum LanguageAudioCCEnum {
        AUDIO,
        CLOSED_CAPTIONS
    }

    //region CDDRM

    public enum CDDRMDownloadExceptionType {
        /**
         * Mixes exception-style names (UnsupportedFeatureException through Unknown) with the
         * upper-case error names that make up CDDRMError. Every CDDRMError name also appears here,
         * so Enum.valueOf on a CDDRMError's name() resolves in this direction.
         */
        UnsupportedFeatureException,
        NilValueException,
        ModelCertificateInvalidException,
        LicenseAcquisitionException,
        JoinDomainException,
        LeaveDomainException,
        DownloadException,
        DiskSpaceException,
        NoExternalStorageException,
        FileDeleteException,
        SideloadException,
        MiscException,
        NetworkConnectionError,
        Unknown,
        SUCCESS,
        NO_RIGHTS,
        UNTRUSTED_TIME,
        POLICY_CHECK_FAILURE,
        UNEXPECTED_CONTENT_ERROR,
        REMOTE_SERVER_ERROR,
        REMOTE_AUTHENTICATION_REQUIRED,
        SEGMENT_MUX_ERROR,
        DRM_DATABASE_KEY_MISMATCH,
        STREAM_BLACKOUT,
        MEDIA_DESCRIPTOR_PARSE_ERROR,
        MEDIA_NO_STREAMS_AVAILABLE,
        MEDIA_NO_AUDIO_STREAM_AVAILABLE,
        MEDIA_UNSUPPORTED_CODEC,
        GENERAL_DRM_ERROR,
        NATIVE_LIBRARY_LOAD_ERROR,
        ENTITLEMENT_PREPARATION_ERROR,
        ENTITLEMENT_PROCESSING_ERROR,
        IO_ERROR,
        IO_FILE_NOT_FOUND,
        IO_FILE_ACCESS_DENIED,
        IO_FILE_CREATION_FAILED,
        IO_HTTP_ERROR,
        IO_HTTP_ERROR_AUTHENTICATION_REQUIRED,
        IO_HTTP_ERROR_NOT_FOUND,
        IO_HTTP_READ_ERROR,
        IO_HTTP_OFFLINE_MODE_ERROR,
        /**
         * Exists only in this enum and not in CDDRMError, so converting this constant into
         * CDDRMError by name would throw IllegalArgumentException.
         */
        IO_FILE_WRITE_ERROR,
        IO_NETWORK_ERROR,
        PKI_INSTALLATION_INVALID_DATA,
        PKI_NOT_INITIALIZED,
        DRM_ALREADY_INITIALIZED,
        CONFIGURATION_REQUIRED_DATA_NOT_AVAILABLE,
        INVALID_PARAMETER,
        INVALID_CONFIGURATION_PARAMETER,
        INVALID_STATE,
        CACHE_CONTENT_RETRIEVAL_ERROR,
        CACHE_CONSISTENCY_ERROR,
        CONTENT_DOWNLOAD_PLAY_BITRATE_MISMATCH,
        CONTENT_DOWNLOAD_PLAY_AUDIO_TRACK_NAME_MISMATCH,
        CONTENT_DOWNLOAD_PLAY_TRACKS_SIZE_MISMATCH,
        CONTENT_DOWNLOAD_PLAY_SUBTITLE_TRACK_MISMATCH,
        NOT_SUPPORTED,
        PLAYER_VERIFICATION_FAILED,
        API_USAGE_EXPIRED,
        DEVICE_NOT_TIED,
        RAD_PARSE_ERROR,
        MEDIA_PLAYER_PREPARATION_ERROR,


        // CDDRM exceptions
        DRM_INVALID_KEY_MATERIAL,
        DRM_INVALID_HEADER,
        DRM_INVALID_OPERATION,

        MEDIA_PLAYER_INTERNAL_ERROR

    }

    // Has no codes, and its ordinals do not line up with the same names in
    // CDDRMDownloadExceptionType. SUCCESS is ordinal 0 here and 14 there, and the gap grows to 15
    // after IO_FILE_WRITE_ERROR, so only a name-based conversion matches the two.
    public enum CDDRMError {
        SUCCESS,
        NO_RIGHTS,
        UNTRUSTED_TIME,
        POLICY_CHECK_FAILURE,
        UNEXPECTED_CONTENT_ERROR,
        REMOTE_SERVER_ERROR,
        REMOTE_AUTHENTICATION_REQUIRED,
        SEGMENT_MUX_ERROR,
        DRM_DATABASE_KEY_MISMATCH,
        STREAM_BLACKOUT,
        MEDIA_DESCRIPTOR_PARSE_ERROR,
        MEDIA_NO_STREAMS_AVAILABLE,
        MEDIA_NO_AUDIO_STREAM_AVAILABLE,
        MEDIA_UNSUPPORTED_CODEC,

        GENERAL_DRM_ERROR,
        NATIVE_LIBRARY_LOAD_ERROR,
        ENTITLEMENT_PREPARATION_ERROR,
        ENTITLEMENT_PROCESSING_ERROR,
        IO_ERROR,
        IO_FILE_NOT_FOUND,
        IO_FILE_ACCESS_DENIED,
        IO_FILE_CREATION_FAILED,
        IO_HTTP_ERROR,
        IO_HTTP_ERROR_AUTHENTICATION_REQUIRED,
        IO_HTTP_ERROR_NOT_FOUND,
        IO_HTTP_READ_ERROR,
        IO_HTTP_OFFLINE_MODE_ERROR,
        IO_NETWORK_ERROR,
        PKI_INSTALLATION_INVALID_DATA,
        PKI_NOT_INITIALIZED,
        DRM_ALREADY_INITIALIZED,
        CONFIGURATION_REQUIRED_DATA_NOT_AVAILABLE,
        INVALID_PARAMETER,
        INVALID_CONFIGURATION_PARAMETER,
        INVALID_STATE,
        CACHE_CONTENT_RETRIEVAL_ERROR,
        CACHE_CONSISTENCY_ERROR,
        CONTENT_DOWNLOAD_PLAY_BITRATE_MISMATCH,
        CONTENT_DOWNLOAD_PLAY_AUDIO_TRACK_NAME_MISMATCH,
        CONTENT_DOWNLOAD_PLAY_TRACKS_SIZE_MISMATCH,
        CONTENT_DOWNLOAD_PLAY_SUBTITLE_TRACK_MISMATCH,
        NOT_SUPPORTED,
        PLAYER_VERIFICATION_FAILED,
        API_USAGE_EXPIRED,
        DEVICE_NOT_TIED,
        RAD_PARSE_ERROR,
        MEDIA_PLAYER_PREPARATION_ERROR,

        // CDDRM exceptions
        DRM_INVALID_KEY_MATERIAL,
        DRM_INVALID_HEADER,
        DRM_INVALID_OPERATION,

        MEDIA_PLAYER_INTERNAL_ERROR
    }

    //endregion

    public enum DeviceType {
        /**
         * Codes 16 and 17 with no reverse lookup; conversion runs only from constant to code.
         */
        ANDROID_PHONE(16),
        ANDROID_TABLET(17);

        private final Integer value;

        DeviceType(Integer value) {
            this.value = value;
        }

        public final Integer getValue() {
            return this.value;
        }
    }

    // Each constant's int code equals its ordinal (0 to 3), and getEnum relies on that.
    public enum CaptionTypePreference {
        InStreamOverSideloaded(0),
        SideLoadedOverInStream(1),
        InStreamOnly(2),
        SideloadedOnly(3);

        /**
         * Not declared final but assigned only in the constructor, so each constant's code stays
         * fixed.
         */
        private int mValue;

        CaptionTypePreference(int value) {
            mValue = value;
        }

        /**
         * Looks up by array index rather than by the stored code, so it works only while
         * declaration order matches the codes. Reordering the constants would change which
         * preference a code selects without touching mValue. In range, getEnum(2) gives
         * InStreamOnly; out of range, such as -1 or 4, it falls back to InStreamOverSideloaded.
         * values() returns a fresh array copy and is called up to twice per lookup.
         */
        public static CaptionTypePreference getEnum(int value) {
            return ((value < Enums.CaptionTypePreference.values().length) && (value >= 0)) ? Enums.CaptionTypePreference.values()[value] : InStreamOverSideloaded;
        }

        public final int getValue() {
            return this.mValue;
        }
    }

    public enum ActionEvent {
        DEVICE_REGISTERED,
        PRODUCT_PURCHASED,
        RENTAL_PLAYBACK_STARTED,
        DOWNLOAD_DELETED_PRODUCT_DETAILS,
        UPDATE_CONTENT_PROGRESS
    }

    public enum DownloadAction {
        /**
         * A name-only set in which DELETE and DELETE_SILENT are separate constants, so a switch
         * over DownloadAction has to handle both.
         */
        RESTART, DOWNLOAD, SUSPEND, PAUSE, RESUME, DELETE, DELETE_SILENT, INTERRUPT
    }

    // Codes 1 to 5 follow the declaration order, but there is no getEnum, so a received code has
    // to be matched against getValue of each constant.
    public enum ProductStructureType {

        A_LA_CARTE(1), BUNDLE(2), PICKLIST(3), EPISODIC_BUNDLE(4), SERIES_CONTAINER(5);

        private final Integer value;

        ProductStructureType(Integer value) {
            this.value = value;
        }

        public final Integer getValue() {
            return this.value;
        }
    }

    // No numeric codes. CDDLStatusDownloadStarted is declared last, after
    // CDDLStatusDownloadComplete and CDDLStatusDownloadDeleted, so ordinal order is not a progress
    // order and ordinal comparisons cannot stand in for state checks.
    public enum CDDLStatus {
        CDDLStatusNotLoaded,
        CDDLStatusDownloadQueued,
        CDDLStatusDownloading,
        CDDLStatusDownloadPaused,
        CDDLStatusDownloadSuspended,
        CDDLStatusDownloadComplete,
        CDDLStatusDownloadErrored,
        CDDLStatusDownloadDeleted,
        CDDLStatusDownloadStarted
    }

    public enum InteractionType {
        /**
         * One constant with code 282 and no reverse lookup.
         */
        DownloadComplete(282);

        private final Integer value;

        InteractionType(Integer value) {
            this.value = value;
        }

        public final Integer getValue() {
            return this.value;
        }
    }

    public enum  LicenseAcquisitionResult {
        /**
         * A name-only set in which NONE is declared first, giving it ordinal 0.
         */
        NONE,
        SUCCESS,
        TIMEOUT,
        CANCELLED,
        ERROR,
        JOIN_DOMAIN_REQUIRED,
        JOIN_DOMAIN_SUCCESS,
        LICENSE_ACKNOWLEDGEMENT_REQUESTED
    }

    // A name-only set with mixed-case names. valueOf from a string is case-sensitive and throws
    // IllegalArgumentException for an unknown name; the Unknown constant does not catch such names
    // by itself.
    public enum CreateSessionCoreFaultCodes {
        AccessDenied,
        AssociationLimitViolation,
        ExternalDeviceRegistrationFailure,
        RevokedPasswordViolation,
        InvalidProperty,
        Unknown
    }


}
