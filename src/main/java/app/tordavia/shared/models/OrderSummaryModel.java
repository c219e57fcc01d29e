package app.tordavia.shared.models;

import app.tordavia.shared.CDApplication;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.webservice.message.CalculateOrderQuote;
import sdk.tordavia.webservice.message.RetrievePaymentInstrument;
import sdk.tordavia.webservice.message.RetrieveWallet;
import sdk.tordavia.webservice.models.Code;
import sdk.tordavia.webservice.models.CreditCard;
import sdk.tordavia.webservice.models.ExternalBill;
import sdk.tordavia.webservice.models.GiftCard;
import sdk.tordavia.webservice.models.PaymentInstrument;
import sdk.tordavia.webservice.models.Quote;
import sdk.tordavia.webservice.models.ShippingAddress;
import sdk.tordavia.webservice.models.ShippingMethod;
import sdk.tordavia.webservice.models.ShoppingCart;
import sdk.tordavia.webservice.models.ShoppingCartItem;
import sdk.tordavia.webservice.models.SubscriptionPreviewQuote;
import sdk.tordavia.webservice.util.Enumerations;
import sdk.tordavia.webservice.util.Enumerations.PaymentInstrumentTypeEnum;
import sdk.tordavia.webservice.util.OrderingCurrencyHelper;

public class OrderSummaryModel
{
	/**
	 * Used as the log tag for this class.
	 */
	private static final String LOG_TAG = OrderSummaryModel.class.getSimpleName();

	/**
	 * Ids of the payment instruments in the user's wallet.
	 */
	public List<Integer> mPaymentInstrumentIds;
	
	/**
	 * List of payment instrument objects for the user in the order.
	 */
	public List<PaymentInstrument> mPaymentInstruments;
	
	/**
	 * Product Id for the order.
	 */
	public int mProductId;
	
	/**
	 * Pricing Plan Id for the order.
	 */
	public int mPricingPlanId;
	
	/**
	 * List of currently applied Coupon Codes for the order.
	 */
	private List<String> mCouponCodes;
	
	/**
	 * List of previously entered bad coupon codes.
	 */
	private List<String> mInvalidCouponCodes;

	/**
	 * Instruments that the user has applied to the order to complete the payment
	 */
	private List<PaymentInstrument> mAppliedPaymentInstruments;

	/**
	 * Used for subscriptions
	 */
	public List<SubscriptionPreviewQuote> mSubscriptionQuotes;

	/**
	 * Used to communicate valid shipping methods to the controller.
	 */
	public List<ShippingMethod> mShippingMethods;

	/**
	 * User's shipping address for shippable items within the order.
	 */
	public ShippingAddress mShippingAddress;
	
	/**
     * Shopping cart items will define the order being viewed.
     */

	public ShoppingCart mShoppingCart;
	
	/**
	 * Order context id.
	 */
	public String mContextId;
	
	/**
	 * Reported from the CalculateOrder call to signify that the current payment instrument is
	 * able to process the current order.
	 */
	public boolean mAmountValid;
	
	/**
	 * List of payment instruments that are valid for the current purchase call.
	 */
	public List<Code> mSupportedPaymentInstrumentCodes;
	
	/**
	 * Current order quote.
	 */
	public Quote mQuote;

	/**
	 * Used for currency formatting and card type lookup, so it must be non-null before any
	 * formatted getter or getDefaultCreditCardType is called.
	 */
	public OrderingCurrencyHelper mCurrencyHelper;
	
	/**
	 * Constructor since the model won't be applicable without
	 * initialization information.
	 * 
	 * @param payment
	 * @param inProductId
	 * @param inPricingPlanId
	 */
	public OrderSummaryModel(RetrieveWallet.Response payment, int inProductId, int inPricingPlanId,
							 OrderingCurrencyHelper currencyHelper)
	{
		// The product and pricing plan ids must be assigned before createShoppingCart, which
		// copies them into the single cart item.
		mProductId = inProductId;
		mPricingPlanId = inPricingPlanId;

		// payment.PaymentInstruments must not be null, because parsePaymentIds iterates it right
		// away.
		mPaymentInstruments = payment.PaymentInstruments;

		mPaymentInstrumentIds = parsePaymentIds(mPaymentInstruments);
		
		mAppliedPaymentInstruments = new LinkedList<PaymentInstrument>();
		
		mCouponCodes = new LinkedList<String>();
		
		mShoppingCart = createShoppingCart();

		mCurrencyHelper = currencyHelper;
	}
	
	/**
	 * Adds a coupon code to the current order.
	 * 
	 * @param uniqueCouponCode
	 */
	public void applyCouponCode(String uniqueCouponCode)
	{
		// Keeps the applied list free of duplicates; re-applying a code does nothing.
		if (!mCouponCodes.contains(uniqueCouponCode)) mCouponCodes.add(uniqueCouponCode);
	}
	
	/**
	 * Removes an entered coupon code.
	 * 
	 * @param uniqueCouponCode
	 */
	public void removeCouponCode(String uniqueCouponCode)
	{
		if (mCouponCodes.contains(uniqueCouponCode)) mCouponCodes.remove(uniqueCouponCode);
	}
	
	/**
	 * Returns a list of coupon codes that were invalidated
	 * by the last CalculateOrder call.
	 * 
	 * @return Either null or a populated list.
	 */
	public List<String> getInvalidRedeptionCodes()
	{
		// Returns null rather than an empty list. A non-empty list is returned as the live field.
		if (mInvalidCouponCodes == null || mInvalidCouponCodes.isEmpty()) return null;
		else { return mInvalidCouponCodes; }
	}
	
	/**
	 * Returns the coupon codes currently applied to the order.
	 */
	public List<String> getAppliedCouponCodes()
	{
		// Returns the live list, so changes made by callers skip the duplicate check in
		// applyCouponCode.
		return mCouponCodes;
	}
	
	/*
	 * Determines if a payment instrument type is supported by the current order,
	 * by iterating the supported Code objects.
	 */
	public boolean isPaymentInstrumentSupported(Integer inPaymentInstrumentCode)
	{
		boolean supported = false;
		
		// mSupportedPaymentInstrumentCodes is not set by the constructor. It must be assigned
		// before this is called, and that includes calls made through isGiftCardSupported and
		// isExternalBillSupported.
		for (Code code : mSupportedPaymentInstrumentCodes)
		{
			// convertToMap is called on each code before its Value is read.
			code.convertToMap();
			Integer codeValue = Integer.valueOf(code.Value);
			
			if ((codeValue != null) && (codeValue == inPaymentInstrumentCode.intValue()))
			{
				supported = true;
				
				break;
			}
		}
		
		return supported;
	}
	
	/**
	 * Receives data back from the CalculateOrder call and stores the applicable data.
	 * 
	 * @param response
	 */
	public void addOrderQuoteData(CalculateOrderQuote.Response response)
	{
		mAmountValid = response.AmountValid;

		updateCreditCardData(response.PaymentInstruments);
		
		mQuote = response.Quote;
		mShippingAddress = response.ShippingAddress;
		
		mShippingMethods = response.ShippingMethods;
		
		// Codes reported as invalid are dropped from the applied coupons, so getAppliedCouponCodes
		// no longer returns them. A null report clears the previous invalid list.
		if (response.InvalidRedemptionCodes != null)
		{
			mInvalidCouponCodes = response.InvalidRedemptionCodes;
			
			for (String invalidCouponCode : response.InvalidRedemptionCodes)
			{
				CDLog.getLogger().log(Level.FINE,"Removing coupon: " + invalidCouponCode + ", invalid");
				removeCouponCode(invalidCouponCode);
			}
		} 
		else 
		{ 
			mInvalidCouponCodes = null;
		}
	}
	
	private ShoppingCart createShoppingCart()
	{
		ShoppingCart data = new ShoppingCart();
		
		ShoppingCartItem item = new ShoppingCartItem();
		item.PricingPlanId = mPricingPlanId;
		item.ProductId = mProductId;
		
		data.Items = new LinkedList<ShoppingCartItem>();
		data.Items.add(item);
		
		return data;
	}
	
	/**
	 * Get the Product Name from the first item of the current quote,
	 * or null if no quote is available.
	 */
	public String getProductName()
	{
		String productName = null;
		
		// Assumes Items is non-null whenever a quote is present. Only the first item is read.
		if (mQuote != null && !mQuote.Items.isEmpty())
		{
			productName = mQuote.Items.get(0).Product.Name;
		}

		return productName;
	}
	
	/**
	 * Adds a payment instrument to the current order.
	 * 
	 * NOTE: Will only allow a single Credit Card or External Bill object;
	 * applying another one swaps out the currently applied one.
	 * 
	 * @param intPaymentId
	 */
	public boolean applyPaymentInstrumentToOrder(int intPaymentId)
	{
		boolean applied = false;
		
		PaymentInstrument paymentToApply = getPaymentInstrumentForId(intPaymentId);

		if (paymentToApply != null)
		{
			// Credit cards and external bills take one shared slot, the base instrument, so
			// applying one replaces whatever base instrument is already applied. Any other type,
			// such as a gift card, is simply added.
			if (paymentToApply.getType().getValue().equals(PaymentInstrumentTypeEnum.CREDIT_CARD.getValue()) ||
				paymentToApply.getType().getValue().equals(PaymentInstrumentTypeEnum.EXTERNAL_BILL.getValue()))
			{
				PaymentInstrument paymentToRemove = getAppliedBasePaymentInstrument();
				
				if (paymentToRemove != null)
				{
					applied = swapPaymentInstrumentFromOrder(paymentToRemove, paymentToApply);
				}
				else
				{
					applied = applyPaymentInstrument(paymentToApply);
				}
			}
			else
			{
				applied = applyPaymentInstrument(paymentToApply);
			}
		}
		
		return applied;
	}
	
	/**
	 * Applies the input payment instrument to the current payment instrument list.
	 * 
	 * @param paymentInstrument
	 * @return
	 */
	private boolean applyPaymentInstrument(PaymentInstrument paymentInstrument)
	{
		boolean applied = false;
		
		// Prevents duplicates by id; applying an already applied id returns false.
		if (!isPaymentInstrumentApplied(paymentInstrument.Id))
		{
			mAppliedPaymentInstruments.add(paymentInstrument);
			applied = true;
		}
		
		return applied;
	}

	/**
	 * Swaps out the input payment instrument with one that is applied to the order
	 * @param paymentInstrumentToRemove
	 * @param paymentInstrumentToAdd
	 * @return
	 */
	private boolean swapPaymentInstrumentFromOrder(PaymentInstrument paymentInstrumentToRemove, PaymentInstrument paymentInstrumentToAdd)
	{
		boolean applied = false;
		
		// The new instrument is added only if the old one was actually removed. If removal fails,
		// this returns false and the applied list is left unchanged.
		applied = removePaymentInstrumentFromOrder(paymentInstrumentToRemove.Id.intValue());
		
		if (applied)
		{
			applied = applyPaymentInstrument(paymentInstrumentToAdd);
		}
		
		return applied;
	}
	
	/**
	 * Remove the input payment instrument from the applied list
	 * @param paymentInstrumentId - id of the applied payment instrument
	 */
	public boolean removePaymentInstrumentFromOrder(int paymentInstrumentId)
	{
		boolean removed = false;
		
		if (isPaymentInstrumentApplied(paymentInstrumentId))
		{
			// Removes the wallet's instance for that id, so List.remove matches it through equals.
			PaymentInstrument paymentInstrument = getPaymentInstrumentForId(paymentInstrumentId);
			
			if (paymentInstrument != null)
			{
				if (mAppliedPaymentInstruments != null)
				{
					mAppliedPaymentInstruments.remove(paymentInstrument);
					removed = true;
				}
			}
		}
		
		return removed;
	}
	
	/**
	 * Which base type is searched for depends on the order: the applied external bill, or else
	 * the applied credit card, when external bills are supported; otherwise the applied credit card.
	 */
	public PaymentInstrument getAppliedBasePaymentInstrument()
	{
		PaymentInstrument baseInstrument = null;
		
		if (isExternalBillSupported())
		{
			baseInstrument = getAppliedExternalBill();
			if (baseInstrument == null) baseInstrument = getAppliedCreditCard();
		}
		else
		{
			baseInstrument = getAppliedCreditCard();
		}
		
		return baseInstrument;
	}
	
	/**
	 * Pulls the applied credit card in the order, defaults to not found.
	 * 
	 * @return
	 */
	public PaymentInstrument getAppliedCreditCard()
	{
		PaymentInstrument creditCard = null;

		if (mAppliedPaymentInstruments != null && !mAppliedPaymentInstruments.isEmpty())
		{
			for (PaymentInstrument payment : mAppliedPaymentInstruments)
			{
				if (payment.getType().getValue().equals(PaymentInstrumentTypeEnum.CREDIT_CARD.getValue()))
				{
					creditCard = payment;
					break;
				}
			}
		}
		
		return creditCard;
	}

	/**
	 * Pulls the applied External Bill in the order, defaults to not found.
	 *
	 * @return
	 */
	public PaymentInstrument getAppliedExternalBill()
	{
		PaymentInstrument externalBill = null;

		if (mAppliedPaymentInstruments != null && !mAppliedPaymentInstruments.isEmpty())
		{
			for (PaymentInstrument payment : mAppliedPaymentInstruments)
			{
				if (payment.getType().getValue().equals(PaymentInstrumentTypeEnum.EXTERNAL_BILL.getValue()))
				{
					externalBill = payment;
					break;
				}
			}
		}

		return externalBill;
	}

	/**
	 * Determines if a payment instrument is applied to the current order.
	 * 
	 * @param paymentInstrumentId
	 * @return
	 */
	public boolean isPaymentInstrumentApplied(int paymentInstrumentId)
	{
		boolean applied = false;
		
		List<Integer> appliedPaymentIds = getAppliedPaymentInstrumentIds();
		
		for (Integer paymentId : appliedPaymentIds)
		{
			// Unboxes each applied id, so an applied instrument with a null Id throws
			// NullPointerException here.
			if (paymentId == paymentInstrumentId)
			{
				applied = true;
				break;
			}
		}
		
		return applied;
	}
	
	private PaymentInstrument getPaymentInstrumentForId(int paymentInstrumentId)
	{
		PaymentInstrument instrument = null;
		
		if (mPaymentInstruments != null && !mPaymentInstruments.isEmpty())
		{
			for (PaymentInstrument inspectedInstrument : mPaymentInstruments)
			{
				if (inspectedInstrument.Id != null && inspectedInstrument.Id == paymentInstrumentId)
				{
					instrument = inspectedInstrument;
					break;
				}
			}
		}
		
		return instrument;
	}
	
	/**
	 * Returns a list of payment instrument ID's that are applied to the order.
	 * 
	 * @return
	 */
	public List<Integer> getAppliedPaymentInstrumentIds()
	{
		return parsePaymentIds(mAppliedPaymentInstruments);
	}
	
	/**
	 * Parse out the payment ids from the extensive payment instrument list
	 * @return List of payment instrument ids
	 */
	private List<Integer> parsePaymentIds(List<PaymentInstrument> paymentInstruments)
	{
		LinkedList<Integer> paymentIds = new LinkedList<Integer>();
        
        // Null ids are copied into the result as is. A null list throws NullPointerException.
        for (PaymentInstrument payment : paymentInstruments)
        {
        	paymentIds.add(payment.Id);
        }
        
        return paymentIds;
	}
	
	/**
	 * Gets the CreditCard PaymentInstruments for this user's WalletInformation, if they have any
	 * @return List of CreditCards PaymentInstruments
	 */
	public List<PaymentInstrument> getCreditCards()
	{
		List<PaymentInstrument> creditCards = new LinkedList<PaymentInstrument>();
        
        if (mPaymentInstruments != null && !mPaymentInstruments.isEmpty())
        {
        	for (PaymentInstrument payment : mPaymentInstruments)
        	{
        		if (payment.getType().equals(Enumerations.PaymentInstrumentTypeEnum.CREDIT_CARD))
        		{
        			creditCards.add(payment);
        		}
        	}
        	// Returns null instead of an empty list when the wallet holds no credit cards.
        	if (creditCards.isEmpty()) creditCards = null;
        }
        else
        {
        	creditCards = null;
        }
        
        return creditCards;
	}

	/**
	 * Returns the first found default credit card account number
	 * @return String of the account number or null if no card present
	 */
	public String getDefaultCreditCardAccountNumber()
	{
		String accountNumber = null;

		if (mPaymentInstruments != null && !mPaymentInstruments.isEmpty())
		{
			for (PaymentInstrument payment : mPaymentInstruments)
			{
				if (payment.Default && payment.CreditCard != null && payment.CreditCard.AccountNumber != null)
				{
					accountNumber = payment.CreditCard.AccountNumber;
					break;
				}
			}
		}

		return accountNumber;
	}

	/**
	 * Returns the first found default credit card account type
	 * @return String of the account type or null if no card present
	 */
	public String getDefaultCreditCardType()
	{
		String cardType = null;

		if (mPaymentInstruments != null && !mPaymentInstruments.isEmpty())
		{
			for (PaymentInstrument payment: mPaymentInstruments)
			{
				if (payment.Default && payment.CreditCard != null && payment.CreditCard.getType() != null)
				{
					// Returns what mCurrencyHelper.locateSupportedPaymentInstruments gives for the
					// card type, not the raw type.
					cardType = mCurrencyHelper.locateSupportedPaymentInstruments(payment.CreditCard.Type);
					break;
				}
			}
		}

		return cardType;
	}

	
	/**
	 * Gets the first found default credit card id
	 * @return CreditCard id of the default credit card PaymentInstrument
	 */
	public Integer getDefaultCreditCardId()
	{
		Integer defaultCreditCardId = null;
		
		if (mPaymentInstruments != null && !mPaymentInstruments.isEmpty())
		{
			for (PaymentInstrument payment : mPaymentInstruments)
			{
				if (payment.Default && payment.getType().equals(Enumerations.PaymentInstrumentTypeEnum.CREDIT_CARD))
				{
					if (payment.CreditCard != null && payment.Id != null)
					{
						defaultCreditCardId = payment.Id;
						break;
					}
				}
			}
			// Falls back to the first credit card in the wallet. That card's Id may be null, and
			// its CreditCard details may not be loaded.
			if (defaultCreditCardId == null)
			{
				defaultCreditCardId = getFirstCreditCardId();
			}
		}
		else
		{
			defaultCreditCardId = getFirstCreditCardId();
		}
		
		return defaultCreditCardId;
	}

	private Integer getFirstCreditCardId()
	{
		Integer creditCardId = null;
		
		if (mPaymentInstruments != null && !mPaymentInstruments.isEmpty())
		{
			for (PaymentInstrument payment : mPaymentInstruments)
			{
				if (payment.getType().equals(Enumerations.PaymentInstrumentTypeEnum.CREDIT_CARD))
				{
					creditCardId = payment.Id;
					break;
				}
			}
		}
		
		return creditCardId;
	}
	
	/**
	 * Determines if a credit card instrument is expired by payment instrument id.
	 * 
	 * @param paymentInstrumentId
	 * @return true - expired.
	 */
	public boolean isCreditCardExpired(int paymentInstrumentId)
	{
		boolean expired = false;
		
		PaymentInstrument payment = getPaymentInstrumentForId(paymentInstrumentId);

		if (payment != null && payment.getType().getValue().equals(PaymentInstrumentTypeEnum.CREDIT_CARD.getValue()))
		{
			// Assumes CreditCard has been filled in, for example by addDetailedCreditCardData. A
			// null CreditCard throws NullPointerException, and non-numeric month or year strings
			// throw NumberFormatException.
			int expirationMonth = Integer.parseInt(payment.CreditCard.ExpirationMonth);
			int expirationYear = Integer.parseInt(payment.CreditCard.ExpirationYear);

			Calendar currentCalendar = Calendar.getInstance();
			int currentYear = currentCalendar.get(Calendar.YEAR);
			int currentMonth = currentCalendar.get(Calendar.MONTH) + 1;   // Offset by 1 for January being 0
			
			// A card stays valid through its whole expiration month. If it expires in month 3 of
			// this year, it is not expired during month 3 and is expired from month 4.
			if (currentYear >= expirationYear) 
			{
				if (expirationYear != currentYear)
				{
					expired = true;
				}
				// Same year as expiration, need to check month
				else if (currentMonth > expirationMonth)
				{
					expired = true;
				}
			}
		}
		
		return expired;
	}

	
	/**
	 * Gets the External Bill PaymentInstruments for this user's WalletInformation, if they have any
	 * @return List of External Bill PaymentInstruments
	 */
	public List<PaymentInstrument> getExernalBills()
	{
		List<PaymentInstrument> externalBills = null;
        
        if (mPaymentInstruments != null && !mPaymentInstruments.isEmpty())
        {
        	externalBills = new LinkedList<PaymentInstrument>();

            // When multiple external bills are disabled, the list holds at most one entry: the
            // default external bill, or else the first one. It is null when there are none.
            if (CDApplication.getCDApplication().getInstance().getEnableMultipleExternalBill() == false) {
                Integer defaultPaymentInstrumentId = getDefaultExternalBillId();
                if (defaultPaymentInstrumentId != null){
                    PaymentInstrument defaultPaymentInstrument = getPaymentInstrumentForId(defaultPaymentInstrumentId);
                    externalBills.add(defaultPaymentInstrument);
                }
                else externalBills = null;
            }
            else {
            for (PaymentInstrument payment : mPaymentInstruments)
            {
                if (payment.getType().equals(Enumerations.PaymentInstrumentTypeEnum.EXTERNAL_BILL))
                {
                    externalBills.add(payment);
                }
            }
            if (externalBills.isEmpty()) externalBills = null;
        }
        }
        
        return externalBills;
	}

	/**
	 * Gets the first found default External Bill id
	 * @return External Bill id of the default External Bill PaymentInstrument
	 */
	public Integer getDefaultExternalBillId()
	{
		Integer defaultExternalId = null;
		
		if (mPaymentInstruments != null && !mPaymentInstruments.isEmpty())
		{
			for (PaymentInstrument payment : mPaymentInstruments)
			{
				if (payment.Default && payment.getType().equals(Enumerations.PaymentInstrumentTypeEnum.EXTERNAL_BILL))
				{
					if (payment.ExternalBill != null && payment.Id != null)
					{
						defaultExternalId = payment.Id;
						break;
					}
				}
			}
			// Falls back to the first external bill in the wallet, whose Id may be null.
			if (defaultExternalId == null)
			{
				defaultExternalId = getFirstExternalBillId();
			}
		}
		else
		{
			defaultExternalId = getFirstExternalBillId();
		}
		
		return defaultExternalId;
	}

	private Integer getFirstExternalBillId()
	{
		Integer externalId = null;
		
		if (mPaymentInstruments != null && !mPaymentInstruments.isEmpty())
		{
			for (PaymentInstrument payment : mPaymentInstruments)
			{
				if (payment.getType().equals(Enumerations.PaymentInstrumentTypeEnum.EXTERNAL_BILL))
				{
					externalId = payment.Id;
					break;
				}
			}
		}
		
		return externalId;
	}	
	
	/**
	 * Total amount of the current quote.
	 * 
	 * @return Either the quote's total amount or zero.
	 */
	private float getTotalAmount()
	{
		// Treats a missing quote or total as 0.
		return mQuote != null && mQuote.TotalAmount != null ? mQuote.TotalAmount.floatValue() : 0;
	}
	
	/**
	 * Charges applied gift cards in list order and caps the running sum at the quote total. With a
	 * total of 50 and cards of 30 then 40: 30 fits, so the sum is 30. Then 40 is more than the 20
	 * left, so the sum becomes 50.
	 */
	private float getInternalGiftCardAppliedAmount()
	{
		Float workingTotal = getTotalAmount();
		float giftCardsAppliedTotal = 0f;
		
		if (mAppliedPaymentInstruments != null && !mAppliedPaymentInstruments.isEmpty())
		{
			for (PaymentInstrument giftCardPayment : mAppliedPaymentInstruments)
			{
				if (giftCardPayment.GiftCard != null)
				{
					if (giftCardPayment.GiftCard.Balance > (workingTotal - giftCardsAppliedTotal))
					{
						giftCardsAppliedTotal = workingTotal;
					}
					else
					{
						giftCardsAppliedTotal += giftCardPayment.GiftCard.Balance;
					}
				}
			}
		}
		
		//Round down to 2 decimal places
		return (float)(Math.floor(100f * giftCardsAppliedTotal) / 100f); 
	}
	
	/**
	 * Determines the total amount to be applied to a user's credit card
	 * after a possible Gift Card has been charged.
	 * 
	 * @return Between $0 and the pre-charged amount.
	 */
	public float getRemainingBalanceAppliedToCreditCardAmount()
	{
		// With a total of 50 and 30 covered by gift cards, this returns 20. Because the gift card
		// amount is capped at the total, the result is never negative.
		return getTotalAmount() - getInternalGiftCardAppliedAmount();
	}

	/*
	 * Retrieves the Sub-total amount formatted with the correct currency and code.
	 */
	public String getSubTotalFormatted()
	{
		return mQuote != null && mQuote.SubTotalAmount != null ? formatCurrency(mQuote.Currency, mQuote.SubTotalAmount) : null;
	}
	
	/*
	 * Retrieves the discount amount formatted with the correct currency and code.
	 */
	public String getDiscountAmountFormatted()
	{
		// Returns null when the discount is zero or negative, as well as when it is missing.
		return mQuote != null && mQuote.DiscountAmount != null && mQuote.DiscountAmount > 0 ? formatCurrency(mQuote.Currency, mQuote.DiscountAmount) : null;
	}
	
	public String getDiscountTitle()
	{
		String discountName = null;
		
		if (mQuote != null)
		{
			if (mQuote.AppliedDiscounts != null)
			{
				// Applied discounts take precedence over applied coupons. An empty string is
				// returned as is, not as null.
				discountName = mQuote.AppliedDiscounts;
			}
			else if (mQuote.AppliedCoupons != null)
			{
				discountName = mQuote.AppliedCoupons;
			}
		}
		
		return discountName;
	}
	
	public boolean hasCouponApplied()
	{
		return mQuote != null && mQuote.AppliedCoupons != null && !mQuote.AppliedCoupons.equals("");
	}
	
	public boolean hasDiscountApplied()
	{
		return mQuote != null && mQuote.AppliedDiscounts != null && !mQuote.AppliedDiscounts.equals("");
	}

	public List<String> getDiscountNames()
	{
        List<String> discountNames = new LinkedList<String>();
		
		if (mQuote != null && mQuote.AppliedDiscounts != null && !mQuote.AppliedDiscounts.equals(""))
		{
            // Splits on commas without trimming, so "A, B" gives "A" and " B". Arrays.asList is
            // fixed-size, so calling add or remove on the result throws
            // UnsupportedOperationException.
            discountNames = Arrays.asList(mQuote.AppliedDiscounts.split(","));
		}
        else
        {
            discountNames = null;
        }
		
		return discountNames;
	}
	
	public boolean hasGiftCardApplied()
	{
		boolean giftCardAppied = false;
		
		if (mAppliedPaymentInstruments != null)
		{
			for (PaymentInstrument payment : mAppliedPaymentInstruments)
			{
				if (payment.GiftCard != null)
				{
					giftCardAppied = true;
					break;
				}
			}
		}
		
		return giftCardAppied;
	}

	/*
	 * Retrieves the taxes applied to the quote formatted with the correct currency and code.
	 */
	public String getTaxFormatted()
	{
		// Returns null when the tax is zero, negative or missing.
		return mQuote != null && mQuote.TaxAmount != null && mQuote.TaxAmount > 0 ? formatCurrency(mQuote.Currency, mQuote.TaxAmount) : null;
	}
	
	

	/*
	 * Retrieves the Total amount formatted with the correct currency and code.
	 */
	public String getTotalAmountFormatted()
	{
		return mQuote != null && mQuote.TotalAmount != null ? formatCurrency(mQuote.Currency, mQuote.TotalAmount) : null;
	}
	
	public String getInternalGiftCardAppliedAmountFormatted()
	{
		Float amount = getInternalGiftCardAppliedAmount();
		
		return amount > 0 ? formatCurrency(mQuote.Currency, amount) : null;
	}

	public String getRemainingBalanceAppliedToCreditCardAmountFormatted()
	{
		Float amount = getRemainingBalanceAppliedToCreditCardAmount();
		
		// Requires a non-null quote; the amount falls back to 0, but the currency does not.
		return formatCurrency(mQuote.Currency, amount);
	}
	
	public String formatCurrency(String currencyCode, Float amount)
	{
		return mCurrencyHelper.formattedCurrencyString(currencyCode, amount);
	}
	
	/**
	 * Pulls the PricingPlanName of the item from the current
	 * quote, returns a null if no quote has been passed in.
	 * 
	 * @return
	 */
	public String getPricingPlanName() {
	    // Unlike getProductName, this does not check for an empty Items list; a quote with no
	    // items throws here.
	    return mQuote != null ? mQuote.Items.get(0).PricingPlan.Name : null;
	}
  
	/**
	 * Pulls the IsUv of the PricingPlan of the item from the current
	 * quote, returns false if no quote has been passed in.
	 * 
	 * @return
	 */
	public boolean isProductUV()
	{
		boolean isUV = false;
		
		if (mQuote != null && !mQuote.Items.isEmpty())
		{
			isUV = mQuote.Items.get(0).PricingPlan.Uv;
		}
		
		return isUV;
	}

	/**
	 * Gets the loaded episode number for the quote. 
	 * 
	 * @return Either the episode number or negative one (-1).
	 */
	public int getEpisodeNumber()
	{
		// Returns -1 when there is no quote, no items or no episode number.
		return mQuote != null && !mQuote.Items.isEmpty() && mQuote.Items.get(0).Product.EpisodeNumber != null ? mQuote.Items.get(0).Product.EpisodeNumber : -1; 
	}

	/**
	 * Determines if a default credit card is in the user's wallet
	 * 
	 * @return true - Payment instrument found.
	 */
	public boolean hasDefaultCreditCard()
	{
		boolean hasCreditCard = false;
		
		if (mPaymentInstruments != null && !mPaymentInstruments.isEmpty())
		{
			for (PaymentInstrument instrument : mPaymentInstruments)
			{
				// Unlike getDefaultCreditCardId, this does not require CreditCard details or an Id
				// to be present.
				if (instrument.getType().getValue().equals(PaymentInstrumentTypeEnum.CREDIT_CARD.getValue()) && instrument.Default)
				{
					hasCreditCard = true;
					break;
				}
			}
		}
		
		return hasCreditCard;
	}
	
	// ======================================================
	// Purchase Related Methods
	// ======================================================
	
	/**
	 * Determines if the model is in a good state to
	 * call the place order service.
	 * 
	 * @return true - ready to call PlaceOrder.
	 */
	public boolean isOrderable()
	{
		boolean canOrder = true;
		
		PaymentInstrument mPaymentInstrument = getAppliedCreditCard(); 
		
        // An order is orderable when nothing is left to charge to a card; this needs an exact
        // float match with zero. Otherwise an applied credit card that has not expired is
        // required.
        if (getRemainingBalanceAppliedToCreditCardAmount() != 0f)
        {
            if (mPaymentInstrument != null)
            {
                // Unboxes Id into int, so an applied card with a null Id throws
                // NullPointerException.
                if (isCreditCardExpired(mPaymentInstrument.Id))
                {
                    canOrder = false;
                }
            }
            else
            {
                canOrder = false;
            }
        }
        
        return canOrder;
    }
	
	public boolean isGiftCardSupported()
	{
		return isPaymentInstrumentSupported(Enumerations.PaymentInstrumentTypeEnum.GIFT_CARD.getValue());
	}

	public boolean isExternalBillSupported()
	{
		return isPaymentInstrumentSupported(Enumerations.PaymentInstrumentTypeEnum.EXTERNAL_BILL.getValue());
	}

	public Float getInternalGiftCardBalance(String inCurrency)
	{
		Float balance = null;
		
		// Matches the first gift card whose currency equals the input exactly. It needs GiftCard
		// details loaded, for example by addDetailedGiftCardData.
		PaymentInstrument giftCardPayment = getMatchingCurrencyGiftCardForCurrency(inCurrency);

		//Get Gift Card info, if available for the input currency type
		if (giftCardPayment != null && giftCardPayment.GiftCard != null && giftCardPayment.GiftCard.Balance != null)
		{
			balance = giftCardPayment.GiftCard.Balance;
		}
		
		return balance;
	}
	
	public Integer getInternalGiftCardId(String inCurrency)
	{
		Integer giftCardId = null;
		
		PaymentInstrument giftCardPayment = getMatchingCurrencyGiftCardForCurrency(inCurrency);

		//Get Gift Card info, if available for the input currency type
		if (giftCardPayment != null && giftCardPayment.GiftCard != null && giftCardPayment.Id != null)
		{
			giftCardId = giftCardPayment.Id;
		}
		
		return giftCardId;
	}

	public List<Integer> getPaymentInstrumentIdsInWalletForTypes(List<PaymentInstrumentTypeEnum> typesToFind)
	{
		List<Integer> foundIds = new LinkedList<Integer>(); 
		
		if (mPaymentInstruments != null && !mPaymentInstruments.isEmpty())
		{
			for (PaymentInstrument payment : mPaymentInstruments)
			{
				for (PaymentInstrumentTypeEnum type : typesToFind)
				{
					if (payment != null && payment.getType().equals(type))
					{
						foundIds.add(payment.Id);
						// The break adds each instrument at most once, even when typesToFind
						// repeats a type.
						break;
					}
				}
			}
		}
		
		return foundIds;
	}
	
	/**
	 * Goes through the new payment instrument list and stores the found 
	 * CC information in the current model.
	 * 
	 * @param newInstruments - New instruments.
	 */
	private void updateCreditCardData(List<PaymentInstrument> newInstruments)
	{
		for (PaymentInstrument nextPayment : newInstruments)
		{
			if (nextPayment.CreditCard != null)
			{
				for (PaymentInstrument oldPayment : mPaymentInstruments)
				{
					if (nextPayment.Id.equals(oldPayment.Id))
					{
						oldPayment.CreditCard = nextPayment.CreditCard;
						oldPayment.CreditCard.AccountNumber = formatAccountNumber(oldPayment.CreditCard.AccountNumber);
					}
				}
			}
		}
	}
	
	/**
	 * Keeps only the last 8 characters, so "1234567890123456" becomes "90123456". A value shorter
	 * than 8 characters makes substring throw StringIndexOutOfBoundsException.
	 */
	private String formatAccountNumber(String accountNumber)
	{
		accountNumber = accountNumber.substring((accountNumber.length() - 8),accountNumber.length());
		return accountNumber;
	}

	public void addDetailedCreditCardData(RetrievePaymentInstrument.Response response)
	{
		if (mPaymentInstruments != null && !mPaymentInstruments.isEmpty())
		{
			for (PaymentInstrument payment : mPaymentInstruments)
			{
				if (payment != null && payment.getType().equals(Enumerations.PaymentInstrumentTypeEnum.CREDIT_CARD))
				{
					if (payment.Id.intValue() == response.PaymentInstrument.Id.intValue() )
					{
						// Replaces the CreditCard object completely and stores only the last 8
						// characters of the account number.
						payment.CreditCard = new CreditCard();
						payment.CreditCard.AccountNumber = formatAccountNumber(response.PaymentInstrument.CreditCard.AccountNumber);
						payment.CreditCard.ExpirationMonth = response.PaymentInstrument.CreditCard.ExpirationMonth;
						payment.CreditCard.ExpirationYear = response.PaymentInstrument.CreditCard.ExpirationYear;
						payment.CreditCard.setType(response.PaymentInstrument.CreditCard.getType());
						payment.CreditCard.NameOnCard = response.PaymentInstrument.CreditCard.NameOnCard;
					}
				}
			}
		}
	}

    public void addDetailedExternalBillData(RetrievePaymentInstrument.Response response)
    {
        if (mPaymentInstruments != null && !mPaymentInstruments.isEmpty())
        {
            for (PaymentInstrument payment : mPaymentInstruments)
            {
                if (payment != null && payment.getType().equals(Enumerations.PaymentInstrumentTypeEnum.EXTERNAL_BILL))
                {
                    if (payment.Id.intValue() == response.PaymentInstrument.Id.intValue() )
                    {
                        // Replaces the ExternalBill object completely with the fields copied
                        // below.
                        payment.ExternalBill = new ExternalBill();

						payment.ExternalBill.AccountNumber = response.PaymentInstrument.ExternalBill.AccountNumber;
						payment.ExternalBill.AuthorizationChallenge = response.PaymentInstrument.ExternalBill.AuthorizationChallenge;
						payment.ExternalBill.Currency = response.PaymentInstrument.ExternalBill.Currency;
						payment.ExternalBill.ExternalBillData = response.PaymentInstrument.ExternalBill.ExternalBillData;
						payment.ExternalBill.NameOnAccount = response.PaymentInstrument.ExternalBill.NameOnAccount;
						payment.ExternalBill.PhoneNumber = response.PaymentInstrument.ExternalBill.PhoneNumber;
						payment.ExternalBill.Type = response.PaymentInstrument.ExternalBill.Type;
					}
                }
            }
        }
    }

    public void addDetailedGiftCardData(RetrievePaymentInstrument.Response response)
	{
		if (mPaymentInstruments != null && !mPaymentInstruments.isEmpty())
		{
			for (PaymentInstrument payment : mPaymentInstruments)
			{
				if (payment != null && payment.getType().equals(Enumerations.PaymentInstrumentTypeEnum.GIFT_CARD))
				{
					if (payment.Id.intValue() == response.PaymentInstrument.Id.intValue() )
					{
						payment.GiftCard = new GiftCard();
						payment.GiftCard.Balance = response.PaymentInstrument.GiftCard.Balance;
						payment.GiftCard.Currency = response.PaymentInstrument.GiftCard.Currency;
						// The gift card type is taken from the instrument type's value, not from
						// the response's gift card.
						payment.GiftCard.Type = response.PaymentInstrument.getType().getValue();
					}
				}
			}
		}
	}

	
	private PaymentInstrument getMatchingCurrencyGiftCardForCurrency(String currency)
	{
		PaymentInstrument match = null;

		if (mPaymentInstruments != null && !mPaymentInstruments.isEmpty())
		{
			for (PaymentInstrument payment : mPaymentInstruments)
			{
				if (payment != null && payment.getType().equals(Enumerations.PaymentInstrumentTypeEnum.GIFT_CARD))
				{
					if (payment.GiftCard != null && payment.GiftCard.Currency != null && payment.GiftCard.Currency.equals(currency))
					{
						match = payment;
						break;
					}
				}
			}
		}
		
		return match;
	}
}
