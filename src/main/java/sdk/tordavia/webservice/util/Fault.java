package sdk.tordavia.webservice.util;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * A transfer object class represents fault data from the web service API
 * 
 */
public class Fault {
	/**
	 * Cached copy of values(), indexed by declaration order, not by numeric value: ErrorTypes[2]
	 * is InvalidApiMethod (20), not TextScrubberFailed (2). Use ErrorTypeEnum.getErrorType to map
	 * a numeric value.
	 */
	public static ErrorTypeEnum[] ErrorTypes = ErrorTypeEnum.values();
	/**
	 * Error code corresponding to where the error occurred in code.
	 */
	public int Code;
	/**
	 * Resolved from the service fault. It is Unknown when the exception carries none.
	 */
	public ErrorTypeEnum ErrorType;

	/**
	 * Error message.
	 */
	public String Message;

	/**
	 * Error severity.
	 */
	public int Severity;

	/**
	 * Error type.
	 */
	public String Type;
	public int Subcode;
	/**
	 * NotSpecified when the exception carries no subcode type.
	 */
	public SubCodeTypeEnum SubcodeType;
	/**
	 * Left null when the exception carries no exception type.
	 */
	public WebServiceException.CDWebServiceExceptionType ExceptionType;

	public Fault() {
	}

	/**
	 * ex must not be null. Each null field of ex becomes a default: Code 0, ErrorType Unknown,
	 * Message and Type empty, Severity 4, Subcode 0, SubcodeType NotSpecified. ExceptionType stays
	 * null when ex has none.
	 */
	public Fault(WebServiceException ex) {
		this.Code = ex.faultCode != null ? ex.faultCode : 0;
		this.ErrorType = ex.errorType != null ? ex.errorType : ErrorTypeEnum.Unknown;
		this.Message = ex.message != null ? ex.message : "";
		this.Severity = ex.severityCode != null ? ex.severityCode : 4;
		this.Type = ex.faultType != null ? ex.faultType : "";
		this.Subcode = ex.subcode != null ? ex.subcode : 0;
		this.SubcodeType = ex.subcodeType != null ? ex.subcodeType : SubCodeTypeEnum.NotSpecified;
		this.ExceptionType = ex.exceptionType != null ? ex.exceptionType : null;
	}

	/**
	 * Only Code, Message, Severity and Type are printed. ErrorType, Subcode, SubcodeType and
	 * ExceptionType are left out. Code 23 with message "x" gives "Fault:\n\tCode: 23\n\tMessage:
	 * x\n\tSeverity: 4\n\tType: \n".
	 */
	@Override
	public String toString() {
		String code = "\tCode: " + this.Code + "\n";
		String msg = "\tMessage: " + this.Message + "\n";
		String serv = "\tSeverity: " + this.Severity + "\n";
		String type = "\tType: " + this.Type + "\n";
		return "Fault:\n" + code + msg + serv + type;
	}

	/**
	 * Three groups number their subcodes as the parent ErrorTypeEnum value times 100 plus a
	 * sequence: ContentNotAvailable 1004 gives 100401 to 100407, AccessDenied 117 gives 11701 to
	 * 11720, and ProductNotFound 920 gives 92001 to 92023. Values must stay unique, because
	 * getErrorType keys its lookup by value.
	 */
	public enum SubCodeTypeEnum {
		/**
		 * Subcode not specified.
		 */
		NotSpecified(0),

		/**
		 * Content is not available, as unable to locate product.
		 */
		ContentNotAvailableProductNotFound(100401),

		/**
		 * Content is not available, as pricing plan not found.
		 */
		ContentNotAvailablePricingPlanNotFound(100402),

		/**
		 * Content is not available, as the media not found.
		 */
		ContentNotAvailableMediaNotFound(100403),

		/**
		 * Content is not available, as the member is not entitled to the
		 * product.
		 */
		ContentNotAvailableNotEntitled(100404),

		/**
		 * Content is not available, as non-subscribers require the entitled
		 * pricing plan to be subscription based.
		 */
		ContentNotAvailableSubscriberRequired(100405),

		/**
		 * Content is not available, as the pricing plan is excluded by
		 * customer market segmentation.
		 */
		ContentNotAvailableSegmentationExcludedPricingPlan(100406),

		/**
		 * Content is not available, as the channel is excluded by customer
		 * market segmentation.
		 */
		ContentNotAvailableSegmentationExcludedChannel(100407),

		/**
		 * Access denied, as the member specified does not exist.
		 */
		AccessDeniedLoginInvalid(11701),

		/**
		 * Access denied, as the member specified has had their login privileges
		 * revoked explicitly by an administrator.
		 */
		AccessDeniedLoginRevoked(11702),

		/**
		 * Access denied, as invalid password provided.
		 */
		AccessDeniedInvalidPassword(11703),

		/**
		 * Access denied, as the member is not active.
		 */
		AccessDeniedInactive(11704),

		/**
		 * Access denied, as the member specified does not have sufficient
		 * permission.
		 */
		AccessDeniedInsufficientAccess(11705),

		/**
		 * Access denied, as the challenge response is invalid.
		 */
		AccessDeniedInvalidPasswordChallengeResponse(11706),

		/**
		 * Access denied, as the business unit provided was not found.
		 */
		AccessDeniedBusinessUnitNotFound(11707),

		/**
		 * Access denied, as the day and time settings have restricted access
		 * for this profile.
		 */
		AccessDeniedDayAndTimeDenied(11708),

		/**
		 * Access denied, as the business unit has been disabled.
		 */
		AccessDeniedBusinessUnitDisabled(11709),

		/**
		 * Access denied, as the member specified does not entitle the
		 * subscriber to
		 */
		AccessDeniedInsufficientSubscriberAccess(11710),

		/**
		 * Access denied, as subscriber input for the business unit is disabled.
		 */
		AccessDeniedSubscriberInputDisabled(11711),

		/**
		 * Access denied, as the business unit privileges are not high enough to
		 * log in to this level.
		 */
		AccessDeniedInsufficientBusinessUnitAccess(11712),

		/**
		 * Access denied, as the session token is invalid or expired.
		 */
		AccessDeniedTokenInvalid(11713),

		/**
		 * Access denied, as an anonymous proxy server was detected, which is
		 * not allowed.
		 */
		AccessDeniedAnonymousProxyServerDetected(11714),

		/**
		 * Access denied, due to IP address being from invalid location.
		 */
		AccessDeniedInvalidLocation(11715),

		AccessDeniedUnspecified(11716),

		/**
		 * The systems record of this login indicates it is using a temporary
		 * password which has expired.
		 */
		AccessDeniedTemporaryPasswordExpired(11717),

		AccessDeniedInvalidDeviceSessionPromotionPin(11718),

		AccessDeniedInvalidOAuthHeader(11719),

		AccessDeniedPendingApproval(11720),

		/**
		 * Product not found, as the external reference specified is invalid.
		 */
		ProductNotFoundInvalidExternalReference(92001),

		/**
		 * Product not found, as the pricing plan is excluded by customer market
		 * segmentation.
		 */
		ProductNotFoundSegmentationExcludedPricingPlan(92002),

		/**
		 * Product not found, as the player excludes the guidance rating.
		 */
		ProductNotFoundPlayerExcludedGuidanceRating(92003),

		/**
		 * Product not found, as household privileges excluded the guidance
		 * rating.
		 */
		ProductNotFoundHouseholdPrivilegesExcludedGuidanceRating(92004),

		/**
		 * Product not found, as the pricing plan requires a coupon.
		 */
		ProductNotFoundProductPricingPlanRequiresCoupon(92005),

		/**
		 * Product not found, as the pricing plan offering starts in the future.
		 */
		ProductNotFoundProductPricingPlanOfferingStartDateFuture(92006),

		/**
		 * Product not found, as the pricing plan offering recurrence excludes
		 * the current date.
		 */
		ProductNotFoundProductPricingPlanOfferingRecurrenceExcluded(92007),

		/**
		 * Product not found, as the pricing plan offering has end date in the
		 * past.
		 */
		ProductNotFoundProductPricingPlanOfferingEndDatePast(92008),

		/**
		 * Product not found, as the player excludes the pricing plan's
		 * currency.
		 */
		ProductNotFoundPlayerExcludedCurrency(92009),

		/**
		 * Product not found, as a bundle has children products which are not
		 * available.
		 */
		ProductNotFoundBundleChildrenNotAvailable(92010),

		/**
		 * Product not found, as the browse settings are configured to hide it
		 * in catalog views.
		 */
		ProductNotFoundHideInBrowse(92011),

		/**
		 * Product not found, as the device delivery capability was excluded.
		 */
		ProductNotFoundDeviceExcludedDeliveryCapability(92012),

		/**
		 * Product not found, as the player excludes the category.
		 */
		ProductNotFoundPlayerExcludedProductCategory(92013),

		/**
		 * Product not found, as the product is not standalone.
		 */
		ProductNotFoundProductNotStandalone(92014),

		/**
		 * Product not found, as the product is not active.
		 */
		ProductNotFoundProductNotActive(92015),

		/**
		 * Product not found, as the pricing plan is not standalone.
		 */
		ProductNotFoundPricingPlanNotStandalone(92016),

		/**
		 * Product not found, as the pricing plan is not active.
		 */
		ProductNotFoundPricingPlanNotActive(92017),

		/**
		 * Product not found, as a product-pricing plan relationship could not
		 * be found.
		 */
		ProductNotFoundProductPricingPlanNotFound(92018),

		/**
		 * Product not found, as the product-pricing plan relationship is a user
		 * only relationship.
		 */
		ProductNotFoundProductPricingPlanUserOnly(92019),

		/**
		 * Product not found, as the product-pricing plan relationship is not
		 * orderable.
		 */
		ProductNotFoundProductPricingPlanNotOrderable(92020),

		/**
		 * Product not found, as no reason was specified.
		 */
		ProductNotFoundUnspecified(92021),

		/**
		 * Product not found, as a product-language mismatch occurred.
		 */
		ProductNotFoundProductLanguageMismatch(92022),

		/**
		 * Product not found, as the product is non-existent.
		 */
		ProductNotFoundProductNotFound(92023),

		/**
		 * Captcha verification failed, as the challenge response is missing.
		 */
		CaptchaVerificationFailedMissingChallengeResponse(114401),

		/**
		 * Captcha verification failed, as the solution not found. Unable to
		 * communicate with http://www.recaptcha.net.
		 */
		CaptchaVerificationFailedRecaptchaNotReachable(114402),

		/**
		 * Captcha verification failed, as the validation result was false and
		 * no known reason exists.
		 */
		CaptchaVerificationFailedVerificationFalseUnknownReason(114403),

		/**
		 * Captcha verification failed, as the validation result was false, and
		 * re-Captcha.net reported invalid configuration.
		 */
		CaptchaVerificationFailedVerificationFalseInvalidConfiguration(114404),

		/**
		 * Captcha verification failed, as the validation result was false and
		 * re-Captcha.net reported invalid challenge.
		 */
		CaptchaVerificationFailedVerificationFalseInvalidChallenge(114405),

		/**
		 * Captcha verification failed, as the validation result was false and
		 * re-Captcha.net reported invalid solution.
		 */
		CaptchaVerificationFailedVerificationFalseInvalidSolution(114406),

		/**
		 * Captcha verification failed, as the validation result was false and
		 * re-Captcha.net reported Captcha Timeout
		 */
		CaptchaVerificationFailedVerificationFalseCaptchaTimeout(114407);

		private int value;

		private static Map<Integer, SubCodeTypeEnum> valueLookup;

		SubCodeTypeEnum(int value) {
			this.value = value;
		}

		public final int getValue() {
			return this.value;
		}

		/**
		 * An overload, not an override of Object.equals, so collections and switch statements do
		 * not use it. subcode must not be null. Since values are unique, it agrees with identity
		 * comparison.
		 */
		public final boolean equals(SubCodeTypeEnum subcode) {
			return this.value == subcode.value;
		}

		/**
		 * Returns NotSpecified for null or for any value not declared here, so callers cannot tell
		 * an unknown subcode from an explicit 0. The lookup is built on the first call and reused
		 * after that.
		 */
		public static synchronized SubCodeTypeEnum getErrorType(Integer value) {
			if (valueLookup == null) {
				valueLookup = new HashMap<Integer, SubCodeTypeEnum>();
				// EnumSet iterates in declaration order, so if two constants shared a value, the
				// later one would win the lookup.
				for (SubCodeTypeEnum sct : EnumSet.allOf(SubCodeTypeEnum.class)) {
					valueLookup.put(sct.value, sct);
				}
			}
			return (valueLookup.containsKey(value)) ? valueLookup.get(value) : NotSpecified;
		}

	}

	/**
	 * Values are neither contiguous nor ascending. TokenInvalid (11713) sits between 117 and 118
	 * and matches the AccessDeniedTokenInvalid subcode. Map numbers through getErrorType, never
	 * through ordinal or ErrorTypes.
	 */
	public enum ErrorTypeEnum {
		Unknown(0),
		TextScrubberFailed(2),
		InvalidApiMethod(20),
		InvalidApiAction(21),
		UnderMaintenance(22),
		TechnicalIssue(23),
		SystemBusy(24),
		SystemBusySessionLimit(25),
		DeprecatedFunctionality(26),
		InvalidRequest(27),
		AsyncRequestFailed(28),
		TracingRequest(99),
		TemporaryPasswordViolation(100),
		RevokedPasswordViolation(101),
		GroupExists(102),
		RoleExists(103),
		InvalidSystemId(104),
		LoginNotValidEmail(105),
		InteractionNotFound(106),
		GroupNotFound(107),
		EmailSendFailed(108),
		SessionExpired(109),
		RoleNotFound(110),
		UserNotFound(111),
		DistributionChannelNotFound(112),
		LoginExists(113),
		SessionNotFound(114),
		PasswordStrengthViolation(115),
		NonUniquePasswordViolation(116),
		AccessDenied(117),
		TokenInvalid(11713),
		InvalidProperty(118),
		CannotUpdateGroup(119),
		CannotRemoveGroup(120),
		PasswordLocked(121),
		ExternalNotificationSendFailed(122),
		LoginNotValid(123),
		DayAndTimeDenied(124),
		AnnouncementNotFound(204),
		VendorNotFound(206),
		InvalidCodeTable(207),
		InvalidTableName(208),
		InvalidCodeTranslationCategory(209),
		CacheAlreadyCleared(211),
		CodeAlreadyExists(212),
		CodeNotFound(213),
		RevenueAddressNotFound(600),
		BatchBucketNotFound(601),
		GiftCardActivationFailure(602),
		InsufficientBalance(603),
		InvalidChargeRequest(604),
		InvalidCreditRequest(605),
		InvalidPaymentInstrument(606),
		InvalidPaymentRequest(607),
		InvalidWriteOffRequest(609),
		PartnerNotFound(610),
		PaymentInstrumentNotFound(611),
		PaymentInstrumentTypeNotSupported(612),
		PayPalProcessingFailure(613),
		PurchaseOrderNotFound(614),
		RevenueConfigurationNotFound(615),
		RevenueTaxFailure(616),
		TransactionFailure(617),
		TransactionItemNotFound(618),
		TransactionNotFound(619),
		WriteOffFailure(620),
		TransactionItemExpired(621),
		SettlementPolicyNotFound(622),
		SpendingLimitViolation(623),
		TransactionNotAvailable(624),
		CannotRemoveDevice(801),
		DeviceAlreadyAssociated(804),
		DeviceNotAvailable(805),
		DeviceNotFound(806),
		InvalidActivationKey(807),
		SubscriberPhysicalDeviceNotFound(809),
		InvalidPhysicalDeviceType(810),
		AssociationLimitViolation(811),
		DuplicateDeviceNickname(812),
		ExternalDeviceRegistrationFailure(813),
		ExternalDeviceUnregistrationFailure(814),
		ContentItemNotFound(900),
		ContentPersonExtensionNotFound(901),
		ContentPersonNotFound(902),
		ContentWorkNotFound(903),
		CouldNotRemoveGlobalContent(904),
		CouponNotFound(905),
		CouponRedemptionCodeNotFound(906),
		CrossSellTagNotActive(907),
		CrossSellTagNotFound(908),
		DiscountNotFound(909),
		InvalidFeatureWindow(911),
		PlayerContextNotFound(912),
		PlayerNotFound(913),
		PlaylistNotFound(914),
		PricingPlanExtensionTypeNotFound(915),
		PricingPlanNotFound(916),
		ProductCategoryNotFound(918),
		ProductExtensionTypeNotFound(919),
		ProductNotFound(920),
		PromotionNotFound(929),
		StorefrontPageNotFound(939),
		ShippingMethodNotFound(943),
		CouldNotGrantCoupon(948),
		WishlistNotFound(950),
		CouponRedemptionCodeInsertFailure(951),
		ViewProductContentNotInitialized(954),
		ContentProviderSubscriberExternalAuthorizationNotFound(957),
		CannotActivateContent(958),
		ExternalSubscriberProductsNotRetrieved(959),
		ExternalProductAccessDenied(964),
		ProductPreviewNotFound(971),
		ChannelNotFound(975),
		BundleProductNotRenewable(1000),
		ContentAccessLimitExceeded(1001),
		ContentAvailabilityViolation(1002),
		ContentLicenseLimitExceeded(1003),
		ContentNotAvailable(1004),
		ContentTimeLimitExceeded(1005),
		DeviceRequired(1006),
		IncompatibleDevice(1007),
		InvalidDevice(1008),
		InvalidDiscount(1009),
		InvalidInstanceProperty(1010),
		InvalidItemCurrency(1011),
		InvalidItemOrderingType(1012),
		InvalidItemQuantity(1013),
		InvalidOrderPayment(1014),
		InvalidOrderPaymentInstrumentAmount(1015),
		InvalidOrderStatus(1016),
		InvalidRemoveItem(1017),
		InvalidShippingMethod(1018),
		InvalidShoppingCart(1019),
		InvalidSubscriberProduct(1020),
		InvalidSubscriberProductStatus(1021),
		InvalidSubscriptionStatus(1022),
		InvalidUpgradeItem(1023),
		OrderItemNotFound(1024),
		OrderNotCancelable(1025),
		OrderNotFound(1026),
		PricingPlanNotAvailable(1027),
		ProductNotOrderable(1028),
		RenewalLimitReached(1029),
		ShippingInformationNotFound(1030),
		OrderSpendingLimitViolation(1031),
		SubscriberProductNotFound(1032),
		SubscriptionNotFound(1033),
		SubscriptionNotOrderable(1034),
		SubscriptionNotRemovable(1035),
		SubscriptionNotRenewable(1036),
		PrecedingOrderNotCompleted(1037),
		InvalidCouponRedemption(1038),
		InvalidSubscriptionPaymentInstrument(1039),
		CouponRequired(1040),
		InvalidReplaceItem(1041),
		SubscriberProductDiscountNotFound(1042),
		InvalidPricingPlanChange(1043),
		MemberAccessNotGrantable(1044),
		InvalidShoppingCartTotalValidation(1045),
		DynamicShippingProviderFailure(1046),
		ProductNotShareable(1047),
		SubscriberProductShippingInformationNotFound(1048),
		ProductAlreadyPurchased(1049),
		ConcurrencyLimitExceeded(1050),
		InvalidGiftOrderRedemption(1051),
		InvalidExternalRedemptionRequest(1052),
		TerminateSubscriptionWorkflowFailure(1053),
		DomainRequired(1054),
		InvalidExternalSkuItem(1055),
		InvalidGiftItem(1056),
		LockerItemNotFound(1057),
		AddressNotFound(1100),
		AddressValidationFailed(1101),
		BusinessUnitNotFound(1102),
		EmailValidationFailed(1104),
		HouseholdNotFound(1105),
		InvalidBillingAddress(1106),
		InvalidChangeTable(1107),
		InvalidChangeType(1108),
		InvalidLoyaltyProgram(1109),
		PaymentInstrumentAuthorizationFailed(1112),
		PaymentInstrumentDetailNotFound(1113),
		PaymentInstrumentTypeNotFound(1114),
		PaymentSourceNotValid(1115),
		RemarkNotFound(1116),
		RemovePaymentInstrumentFailure(1117),
		AgeViolation(1118),
		SubscriberExtensionTypeNotFound(1119),
		SubscriberNotFound(1120),
		SubscriberOptionalExtensionFault(1121),
		SubscriberOptionalExtensionTypeNotFound(1122),
		SupportEmailNotEnabled(1123),
		RemoveAddressFailure(1124),
		RemoveSubscriberFailure(1125),
		SubscriberExternalAuthorizationNotFound(1126),
		SubscriberExternalAuthorizationServiceNotFound(1127),
		SubscriberExtensionFault(1128),
		SamlAssertionValidationFailed(1130),
		UVAccountCreationFailed(1131),
		UVUserCreationFailed(1132),
		UVUserNotActive(1133),
		UVUserLinkingFailed(1134),
		UVUserRetrievalFailed(1135),
		CannotBlacklistPaymentInstrument(1136),
		PaymentInstrumentBlacklistItemNotFound(1137),
		PaymentInstrumentWhitelistItemNotFound(1138),
		CannotWhitelistPaymentInstrument(1139),
		SubscriberAnonymizationFailed(1140),
		CancelSubscriberAnonymizationFailed(1141),
		OAuthAccountAlreadyLinked(1142),
		RemarkAttachmentNotFound(1143),
		DataExtractNotFound(1204),
		CacheReloadFailures(1300),
		IpAddressDataUpdateFailure(30002),
		IpAddressCountryDataUpdateSuccess(30003),
		IpAddressProxyDataUpdateSuccess(30004);

		private int value;

		private static Map<Integer, ErrorTypeEnum> valueLookup;

		ErrorTypeEnum(int value) {
			this.value = value;
		}

		public final int getValue() {
			return this.value;
		}

		/**
		 * An overload, not an override of Object.equals. errortype must not be null.
		 */
		public final boolean equals(ErrorTypeEnum errortype) {
			return this.value == errortype.value;
		}

		/**
		 * Returns Unknown for null or for any undeclared value, so an unrecognised code reads the
		 * same as 0. The lookup is built on the first call and reused after that.
		 */
		public static synchronized ErrorTypeEnum getErrorType(Integer value) {
			if (valueLookup == null) {
				valueLookup = new HashMap<Integer, ErrorTypeEnum>();
				for (ErrorTypeEnum ete : EnumSet.allOf(ErrorTypeEnum.class)) {
					valueLookup.put(ete.value, ete);
				}
			}
			return (valueLookup.containsKey(value)) ? valueLookup.get(value) : Unknown;
		}
	}
}
