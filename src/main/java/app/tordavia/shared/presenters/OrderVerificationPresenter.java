/*
 * Runs the order-verification flow for one product and pricing plan. startOrder checks the stored
 * device credentials, then retrieveWallet sends one stacked call for code metadata and the wallet.
 * From that it builds an OrderSummaryModel, auto-applies a default instrument, optionally fetches
 * instrument details and finally calls calculateOrder for a quote. The quote result enables the
 * complete button, notifies the delegate and rebuilds the tax and discount rows, and submitOrder
 * later sends the cart with the applied instruments and coupons. mOrderSummary is only created by
 * the wallet step, so coupon, gift card, quote and submit calls depend on it having succeeded
 * first.
 */
package app.tordavia.shared.presenters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.tordavia.shared.R;
import app.tordavia.shared.broadcast.models.GlobalEventManager;
import app.tordavia.shared.delegates.OrderVerficationDelegate;
import app.tordavia.shared.interfaces.IView;
import app.tordavia.shared.models.OrderSummaryModel;

import com.cd.sdk.lib.models.EnvironmentSettings;
import com.cd.sdk.lib.models.enums.Enums.ActionEvent;
import com.cd.sdk.lib.models.exceptions.TordaViaException;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.models.UserDeviceAuthInfo;
import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.message.CalculateOrderQuote;
import sdk.tordavia.webservice.message.RedeemGiftCard;
import sdk.tordavia.webservice.message.RetrieveCodesMetadata;
import sdk.tordavia.webservice.message.RetrievePaymentInstrument;
import sdk.tordavia.webservice.message.RetrieveWallet;
import sdk.tordavia.webservice.message.StackedRequestBase;
import sdk.tordavia.webservice.message.StackedResponseBase;
import sdk.tordavia.webservice.message.SubmitOrder;
import sdk.tordavia.webservice.models.AdditionalProperty;
import sdk.tordavia.webservice.models.ShoppingCart;
import sdk.tordavia.webservice.models.TaxQuoteItem;
import sdk.tordavia.webservice.util.Enumerations;
import sdk.tordavia.webservice.util.Enumerations.PaymentInstrumentTypeEnum;
import sdk.tordavia.webservice.util.Fault.ErrorTypeEnum;
import sdk.tordavia.webservice.util.OrderingCurrencyHelper;
import sdk.tordavia.webservice.util.WebServiceException;
import sdk.tordavia.webservice.util.WebServiceException.CDWebServiceExceptionType;

/**
 * Every call back to the screen goes through _view, the IOrderVerificationView held by
 * BasePresenter.
 */
public class OrderVerificationPresenter extends BasePresenter<OrderVerificationPresenter.IOrderVerificationView> {


    /**
     * Contract the presenter drives. It covers error dialogs, tax and discount rows, the progress
     * bar, the complete button and the login prompt.
     */
    public interface IOrderVerificationView extends IView {
        /**
         * Read only when a just-redeemed gift card is applied, to look up the internal gift card
         * id for this currency.
         */
        String getCurrency();

        /**
         * Both arguments are string resource ids, such as
         * R.string.verify_order_expired_card_dialog_title and its message.
         */
        void displayPaymentError(int title, int message);

        void displayCouponError(int message);

        void displayGiftCardError(int message);

        void displayGiftCardSuccess();

        /**
         * addTaxLineItems only calls this for tax items whose Amount is non-null and above zero.
         */
        void addTaxLineItem(String name, float amount);

        void addDiscountLineItem(String name);

        void removeTaxLineItems();

        void removeDiscountLineItems();

        /**
         * This is the common response to SessionExpired, SessionNotFound and, for most calls,
         * AccessDenied faults.
         */
        void showLoginDialog();

        void showErrorDialog(Context context, String title, String message);

        /**
         * The title arrives as an already resolved string, while the message is still a resource
         * id.
         */
        void showLinkableErrorDialog(Context context, String title, int id);

        void embeddLoginDialog();

        void startProcessingOrder();

        void showProgressBar(boolean show);

        void setCompleteButtonStatus(boolean enabled);

        void cancelOrder();
    }

    private static final String LOG_TAG = OrderVerificationPresenter.class.getSimpleName();


    /**
     * Set by createSubscriberSession, setDelegate or startOrder. The quote and submit handlers
     * call it without a null check, so it must be set before either request runs.
     */
    private OrderVerficationDelegate mDelegate;
    /**
     * Stays null until a wallet response arrives and is replaced on every successful wallet
     * retrieval. Coupon, quote, submit and apply methods dereference it directly.
     */
    private OrderSummaryModel mOrderSummary;
    /**
     * Saved so that the wallet success handler can pass them to the OrderSummaryModel constructor.
     */
    private int mProductId, mPricingPlanId;
    /**
     * Set on any submit error and cleared when a new submit starts. While it is true, startOrder
     * resubmits the cart instead of starting over.
     */
    private boolean mSubmitOrderFailed = false;
    /**
     * Only session or access faults during redemption set this, and it is cleared before each
     * redemption request. It lets startOrder replay the redemption after login.
     */
    private boolean mRedeemGiftCardFailed = false;

    /**
     * Kept so that startOrder can resend the same redemption after the user logs in again.
     */
    private String mGiftCardPin, mGiftCardAccount;

    public EnvironmentSettings mEnvSettings;
    /**
     * Becomes true when the gift card config lists enable_account_number with a value that parses
     * as true. Nothing in this class sets it back to false.
     */
    public boolean mGiftCardAccountNumberEnabled = false;
    /**
     * Built fresh on each wallet success and passed into the OrderSummaryModel. It is null before
     * that.
     */
    protected OrderingCurrencyHelper mCurrencyHelper;

    public OrderVerificationPresenter(IOrderVerificationView view) {
        super(view);

    }

    /**
     * Only stores the delegate and asks for login. Retrieval starts later, through startOrder.
     */
    public void createSubscriberSession(OrderVerficationDelegate delegate) {
        mDelegate = delegate;
        _view.showLoginDialog();
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        // Loaded here from the view's context, so it is null until onCreate has run.
        mEnvSettings = EnvironmentSettings.getInstance(_view.getContext());
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstance) {

    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroy() {
    }

    /**
     * Bundles one RetrievePaymentInstrument request per id into a single stacked call, keyed by
     * list index as text. For ids [12, 40] the keys are "0" and "1". The success handler reads the
     * responses back with the same keys, so both formats must stay identical.
     */
    public void retrievePaymentInstruments(final List<Integer> paymentInstrumentIds) {
        StackedRequestBase stackedRequest = new StackedRequestBase();

        for (int i = 0; i < paymentInstrumentIds.size(); i++) {
            RetrievePaymentInstrument.Request request = RetrievePaymentInstrument.createEmptyRequest();
            request.Id = paymentInstrumentIds.get(i);
            stackedRequest.bundledRequests.put(String.format("%d", i), request);
        }

        PresenterStackedJsonClientDelegate delegate = new PresenterStackedJsonClientDelegate(_view) {

            @Override
            public void handleRequestSuccess(StackedResponseBase response) {
                CDLog.getLogger().log(Level.FINE, "RetrievePaymentInstruments successfull: " + response.toString());

                // A missing response for an index is skipped. Instruments of any type other than
                // gift card, credit card or external bill are fetched but not stored.
                for (int i = 0; i < paymentInstrumentIds.size(); i++) {
                    RetrievePaymentInstrument.Response paymentInstrumentResponse = (RetrievePaymentInstrument.Response) response.bundledResponses.get(String.format("%d", i));
                    if (paymentInstrumentResponse != null) {
                        if (paymentInstrumentResponse.PaymentInstrument.getType() == Enumerations.PaymentInstrumentTypeEnum.GIFT_CARD)
                            mOrderSummary.addDetailedGiftCardData(paymentInstrumentResponse);
                        if (paymentInstrumentResponse.PaymentInstrument.getType() == Enumerations.PaymentInstrumentTypeEnum.CREDIT_CARD)
                            mOrderSummary.addDetailedCreditCardData(paymentInstrumentResponse);
                        if (paymentInstrumentResponse.PaymentInstrument.getType() == Enumerations.PaymentInstrumentTypeEnum.EXTERNAL_BILL)
                            mOrderSummary.addDetailedExternalBillData(paymentInstrumentResponse);
                    }
                }

                // The quote is only requested after the details are stored, so it sees the full
                // instrument data.
                ShoppingCart cart = mOrderSummary.mShoppingCart;
                calculateOrder(cart);
            }

            // Only the first fault from the map is reported, and no quote is calculated on partial
            // success.
            public void handlePartialSuccess(StackedResponseBase response) {
                WebServiceException fault = response.bundledFaults.isEmpty() ? null : response.bundledFaults.values().iterator().next();
                onErrorAfterCompletion(fault);


            }

            @Override
            public void handleTotalFailure(Map<String, WebServiceException> faults) {
                // A network failure wins over the per-request faults. Otherwise the first fault is
                // taken, or null when the map is empty.
                WebServiceException fault = faults.get("NetworkFailure") != null ? faults.get("NetworkFailure") : (faults.isEmpty() ? null : faults.values().iterator().next());
                onErrorAfterCompletion(fault);

            }

            @Override
            protected void handleAccessDeniedError(WebServiceException error) {
                _view.showLoginDialog();
            }

            // Session-expired and session-not-found faults lead to the login dialog, and every
            // other fault goes to the inherited handleContextError. A null fault produces only the
            // log line.
            public void onErrorAfterCompletion(WebServiceException fault) {
                CDLog.getLogger().log(Level.FINE, "RetrievePaymentInstruments unsuccessfull: " + (fault != null ? fault.message : null));
                if (fault != null) {

                    if (fault.faultCode != null  && (fault.faultCode.intValue() == ErrorTypeEnum.SessionExpired.getValue() || fault.faultCode.intValue() == ErrorTypeEnum.SessionNotFound.getValue()
                            ))
                        handleAccessDeniedError(fault);
                    else handleContextError(fault);

                }
            }

        };

        CDWebServiceClient client = CDWebServiceClient.getInstance(_view.getContext());
        client.RunStackedCalls(stackedRequest, delegate);

    }

    /**
     * Saved for the OrderSummaryModel built in the success handler, and also for the retry path in
     * startOrder.
     */
    public void retrieveWallet(int productId, int pricingPlanId) {
        mProductId = productId;
        mPricingPlanId = pricingPlanId;
        RetrieveCodesMetadata.Request currencyRequest = RetrieveCodesMetadata.createEmptyRequest();
        currencyRequest.Type = 36; //currency codes
        // The metadata responses may be cached and reused rather than refreshed on every wallet
        // retrieval.
        currencyRequest.cacheResponse = true;
        currencyRequest.refreshCachedResponse = false;

        RetrieveCodesMetadata.Request paymentTypeRequest = RetrieveCodesMetadata.createEmptyRequest();
        paymentTypeRequest.Type = 35; //payment instrument codes
        paymentTypeRequest.cacheResponse = true;
        paymentTypeRequest.refreshCachedResponse = false;

        RetrieveCodesMetadata.Request supportedPaymentTypeRequest = RetrieveCodesMetadata.createEmptyRequest();
        supportedPaymentTypeRequest.Type = 34; //supported payment instrument codes
        supportedPaymentTypeRequest.cacheResponse = true;
        supportedPaymentTypeRequest.refreshCachedResponse = false;

        RetrieveCodesMetadata.Request giftCardConfigRequest = RetrieveCodesMetadata.createEmptyRequest();
        giftCardConfigRequest.Type = 57; //gift card config
        giftCardConfigRequest.cacheResponse = true;
        giftCardConfigRequest.refreshCachedResponse = false;

        RetrieveWallet.Request retrieveWalletRequest = RetrieveWallet.createEmptyRequest();
        // Asks for account balances along with the wallet contents.
        retrieveWalletRequest.ReturnAccountBalances = true;

        // These keys are the names used to pull each response out of bundledResponses and
        // bundledFaults, so they must match the lookups below.
        StackedRequestBase stackedRequest = new StackedRequestBase();
        stackedRequest.bundledRequests.put("currency_codes", currencyRequest);
        stackedRequest.bundledRequests.put("retrieve_wallet_request", retrieveWalletRequest);
        stackedRequest.bundledRequests.put("payment_instruments_codes",paymentTypeRequest);
        stackedRequest.bundledRequests.put("supported_payment_instruments_codes",supportedPaymentTypeRequest);
        stackedRequest.bundledRequests.put("gift_card_config", giftCardConfigRequest);

        PresenterStackedJsonClientDelegate delegate = new PresenterStackedJsonClientDelegate(_view) {

            @Override
            public void handleRequestSuccess(StackedResponseBase response) {
                CDLog.getLogger().log(Level.FINE, "RetrieveWallet successfull: " + response.toString());

                RetrieveCodesMetadata.Response currencyResponse = (RetrieveCodesMetadata.Response) response.bundledResponses.get("currency_codes");
                RetrieveCodesMetadata.Response paymentInstrumentsResponse = (RetrieveCodesMetadata.Response) response.bundledResponses.get("payment_instruments_codes");
                RetrieveCodesMetadata.Response supportedPaymentInstrumentsResponse = (RetrieveCodesMetadata.Response)response.bundledResponses.get("supported_payment_instruments_codes");
                RetrieveCodesMetadata.Response giftCardConfigResponse = (RetrieveCodesMetadata.Response) response.bundledResponses.get("gift_card_config");

                // Any metadata response that is missing leaves that part of the helper unset, but
                // the wallet can still be processed.
                mCurrencyHelper = new OrderingCurrencyHelper(_view.getContext());
                if (currencyResponse != null)
                    mCurrencyHelper.setCurrencies(currencyResponse.Codes);
                if (paymentInstrumentsResponse != null)
                    mCurrencyHelper.setPaymentInstruments(paymentInstrumentsResponse.Codes);
                if (giftCardConfigResponse != null) {
                    // Only the first code entry's properties are read, so a present config
                    // response is expected to carry at least one code.
                    List<AdditionalProperty> properties = giftCardConfigResponse.Codes.get(0).AdditionalProperties;

                    for (AdditionalProperty property : properties) {
                        if (property.Key.equals("enable_account_number")) {
                            // A value of false or anything unparseable leaves the flag as it was,
                            // so the flag never turns off here.
                            if (Boolean.parseBoolean(property.Value)) {
                                mGiftCardAccountNumberEnabled = true;
                            }
                        }

                    }

                }

                RetrieveWallet.Response retrieveWalletResponse = (RetrieveWallet.Response) response.bundledResponses.get("retrieve_wallet_request");
                // When there is no wallet response, nothing further happens: no summary, no quote
                // and no error shown.
                if (retrieveWalletResponse != null) {
                    mOrderSummary = new OrderSummaryModel(retrieveWalletResponse, mProductId, mPricingPlanId, mCurrencyHelper);
                    if(supportedPaymentInstrumentsResponse!=null)
                        mOrderSummary.mSupportedPaymentInstrumentCodes = supportedPaymentInstrumentsResponse.Codes;
                    // Runs before the instrument ids are gathered, so the quote request already
                    // carries the default external bill or credit card.
                    autoApplyPaymentInstrument();

                    LinkedList<PaymentInstrumentTypeEnum> types = new LinkedList<PaymentInstrumentTypeEnum>();
                    types.add(PaymentInstrumentTypeEnum.GIFT_CARD);
                    types.add(PaymentInstrumentTypeEnum.CREDIT_CARD);
                    types.add(PaymentInstrumentTypeEnum.EXTERNAL_BILL);

                    // When the wallet has any instruments of these three types, calculateOrder
                    // runs from the details callback. Otherwise it runs right away, so each path
                    // requests one quote.
                    List<Integer> ids = mOrderSummary.getPaymentInstrumentIdsInWalletForTypes(types);

                    if (!ids.isEmpty()) {
                        retrievePaymentInstruments(ids);
                    } else {
                        ShoppingCart cart = mOrderSummary.mShoppingCart;
                        calculateOrder(cart);

                    }


                }


            }

            public void handlePartialSuccess(StackedResponseBase response) {
                // Only the wallet fault counts here. If only a metadata call failed, the fault is
                // null and the result is just a log line.
                WebServiceException fault = response.bundledFaults.get("retrieve_wallet_request");
                onErrorAfterCompletion(fault);


            }

            @Override
            public void handleTotalFailure(Map<String, WebServiceException> faults) {
                // A network failure is reported first, and after that only the wallet request's
                // fault is considered.
                WebServiceException fault = faults.get("NetworkFailure")!=null?faults.get("NetworkFailure"):faults.get("retrieve_wallet_request");
                onErrorAfterCompletion(fault);


            }

            @Override
            protected void handleAccessDeniedError(WebServiceException error) {
                _view.showLoginDialog();
            }

            public void onErrorAfterCompletion(WebServiceException fault) {
                CDLog.getLogger().log(Level.FINE, "RetrieveWallet unsuccessfull");
                if (fault != null) {

                    if (fault.faultCode != null  && (fault.faultCode.intValue() == ErrorTypeEnum.SessionExpired.getValue() || fault.faultCode.intValue() == ErrorTypeEnum.SessionNotFound.getValue()
                            ))
                        handleAccessDeniedError(fault);
                    else handleContextError(fault);

                }
            }

        };

        CDWebServiceClient client = CDWebServiceClient.getInstance(_view.getContext());
        client.RunStackedCalls(stackedRequest, delegate);

    }

    /**
     * The credentials are stored before the call so that a session failure can be replayed by
     * startOrder.
     */
    public void redeemGiftCard(String accountNumber, String pin) {
        mGiftCardPin = pin;
        mGiftCardAccount = accountNumber;
        PresenterJsonClientDelegate<RedeemGiftCard.Response> delegate = new PresenterJsonClientDelegate<RedeemGiftCard.Response>(_view) {

            @Override
            public void OnRequestError(WebServiceException fault) {
                CDLog.getLogger().log(Level.FINE, "RedeemGiftCard unsuccessfull: " + fault.message);
                try {
                    // Session and access faults mark the redemption as failed so that it can be
                    // retried after login. Other faults leave the flag false.
                    if (fault.faultCode != null &&
                            (fault.faultCode.intValue() == ErrorTypeEnum.SessionExpired.getValue() ||
                                    fault.faultCode.intValue() == ErrorTypeEnum.SessionNotFound.getValue() || fault.faultCode.intValue() == ErrorTypeEnum.AccessDenied.getValue())) {
                        mRedeemGiftCardFailed = true;
                        _view.showLoginDialog();

                    } else if (fault.faultCode != null &&
                            fault.faultCode.intValue() == ErrorTypeEnum.PaymentInstrumentNotFound.getValue()) {
                        _view.displayGiftCardError(R.string.verify_order_invalid_gift_card_dialog_msg);

                    } else if (fault.faultCode != null &&
                            fault.faultCode.intValue() == ErrorTypeEnum.GiftCardActivationFailure.getValue()) {
                        _view.displayGiftCardError(R.string.verify_order_gift_card_apply_failed_msg);

                    } else super.OnRequestError(fault);
                } catch (Exception e) {
                    // Any exception thrown while handling the error is logged rather than passed
                    // on to the client.
                    logLoudError("OnRequestError in OrderVerificationPresenter:", e);
                }

            }

            @Override
            public void handleSuccessfulResponse(RedeemGiftCard.Response response) {
                CDLog.getLogger().log(Level.FINE, "RedeemGiftCard successfull: " + response.toString());
                // No quote starts from here. The flag is picked up and cleared by the next
                // calculateOrder call.
                redeemingGiftCard = true;
                _view.displayGiftCardSuccess();


            }

            @Override
            public void handleNetworkConnectionError(WebServiceException fault) {
                // The progress bar is hidden after the base network handling has run.
                super.handleNetworkConnectionError(fault);
                _view.showProgressBar(false);
            }

        };

        // Cleared before sending, so only a failure of this request can set it again.
        mRedeemGiftCardFailed = false;


        RedeemGiftCard.Request request = RedeemGiftCard.createEmptyRequest();
        // A null or empty account number leaves AccountNumber unset, so only the pin is sent.
        if (accountNumber != null && !accountNumber.isEmpty()) {
            request.AccountNumber = accountNumber;
        }

        request.Pin = pin;

        CDWebServiceClient.getInstance(_view.getContext()).RedeemGiftCard(request, delegate);
    }

    /**
     * The coupon is added to the summary, and a full quote is then requested with it included in
     * RedemptionCodes.
     */
    public void redeemCouponCode(String code) {
        mOrderSummary.applyCouponCode(code);
        calculateOrder(mOrderSummary.mShoppingCart);
    }

    /**
     * Set by a successful gift card redemption and consumed once by calculateOrder.
     */
    private boolean redeemingGiftCard = false;
    public void calculateOrder(ShoppingCart cart) {
        PresenterJsonClientDelegate<CalculateOrderQuote.Response> delegate = new PresenterJsonClientDelegate<CalculateOrderQuote.Response>(_view) {
            // Checks run in a fixed order. Session faults return early, and each coded fault
            // reports false to the delegate before showing its own message.
            public void OnRequestError(WebServiceException fault) {
                CDLog.getLogger().log(Level.FINE, "CalculateOrder unsuccessfull: " + fault.message);
                try {
                    if (fault.faultCode != null &&
                            (fault.faultCode.intValue() == ErrorTypeEnum.SessionExpired.getValue() ||
                                    fault.faultCode.intValue() == ErrorTypeEnum.SessionNotFound.getValue()||
                                    fault.faultCode.intValue() == ErrorTypeEnum.AccessDenied.getValue())) {
                        // This branch ends the chain. A session fault only shows the login dialog.
                        _view.showLoginDialog();
                        return;
                    }

                    // Faults other than a missing network disable the complete button. A
                    // network-unavailable fault, or one with no exception type, leaves the button
                    // as it was.
                    if (fault.exceptionType != null &&
                            fault.exceptionType != CDWebServiceExceptionType.NetworkNotAvailableException)
                        _view.setCompleteButtonStatus(false);

                    // The expired-card dialog only appears when the summary holds exactly one
                    // credit card, and with more cards only the delegate is told.
                    if (fault.faultCode != null &&
                            fault.faultCode.intValue() == ErrorTypeEnum.InvalidPaymentInstrument.getValue()) {
                        mDelegate.onOrderQuoteCalculated(false);
                        if (mOrderSummary.getCreditCards().size() == 1)
                            _view.displayPaymentError(R.string.verify_order_expired_card_dialog_title, R.string.verify_order_expired_card_dialog_msg);

                    } else if (fault.faultCode != null &&
                            fault.faultCode.intValue() == ErrorTypeEnum.InsufficientBalance.getValue()) {
                        mDelegate.onOrderQuoteCalculated(false);

                        _view.showErrorDialog(_view.getContext(),_view.getContext().getResources().getString(R.string.verify_order_gift_card_apply_failed_title),_view.getContext().getResources().getString(R.string.verify_order_gift_card_insufficient_msg));
                    }

                    else if (fault.faultCode != null &&
                            fault.faultCode.intValue() == ErrorTypeEnum.InvalidProperty.getValue()) {
                        mDelegate.onOrderQuoteCalculated(false);

                        _view.displayCouponError(R.string.verify_order_coupon_error_with_no_card);
                    } else if (!mOrderSummary.hasDefaultCreditCard()) {
                        mDelegate.onOrderQuoteCalculated(false);

                        _view.displayPaymentError(R.string.verify_order_no_default_card_dialog_title, R.string.verify_order_no_default_card_dialog_msg);
                    } else super.OnRequestError(fault);
                } catch (Exception e) {
                    logLoudError("OnRequestError in OrderVerificationPresenter:", e);
                }

            }

            @Override
            public void handleSuccessfulResponse(CalculateOrderQuote.Response response) {
                CDLog.getLogger().log(Level.FINE, "CalculateOrder successfull: ");
                mOrderSummary.addOrderQuoteData(response);
                _view.setCompleteButtonStatus(true);
                mDelegate.onOrderQuoteCalculated(true);
                addTaxLineItems();
                addDiscountLineItems();
            }

            public void handleNetworkConnectionError(WebServiceException fault) {
                super.handleNetworkConnectionError(fault);
                _view.showProgressBar(false);
            }

        };

        CalculateOrderQuote.Request request = CalculateOrderQuote.createEmptyRequest();
        request.ShoppingCart = cart;
        request.UseDefaults = false;
        request.RedemptionCodes = mOrderSummary.getAppliedCouponCodes();
        List<Integer> appliedPaymentInstrumentIds = mOrderSummary.getAppliedPaymentInstrumentIds();
        // An empty or null id list leaves PaymentInstrumentIds as createEmptyRequest built it.
        if (appliedPaymentInstrumentIds != null && !appliedPaymentInstrumentIds.isEmpty()) {
            request.PaymentInstrumentIds = appliedPaymentInstrumentIds;
        }

        // The internal gift card for the view's currency is applied to the summary, the id list is
        // rebuilt from it, and the flag is cleared so this happens only once.
        if (redeemingGiftCard) {
            mOrderSummary.applyPaymentInstrumentToOrder(mOrderSummary.getInternalGiftCardId(_view.getCurrency()));
            request.PaymentInstrumentIds = mOrderSummary.getAppliedPaymentInstrumentIds();
            redeemingGiftCard = false;
        }

        // An expired applied card is sent without its id when a gift card or coupon may still
        // cover the order. Example: applied ids are card 7 (expired) and gift card 3, so the
        // request carries only 3. When card 7 is alone with no coupons, the error is shown and no
        // request is sent.
        if (mOrderSummary.getAppliedCreditCard() != null) {
            if (mOrderSummary.isCreditCardExpired(mOrderSummary.getAppliedCreditCard().Id) && (mOrderSummary.hasGiftCardApplied() || !mOrderSummary.getAppliedCouponCodes().isEmpty())) {
                request.PaymentInstrumentIds = removeExpiredCardForRequestOnly();
            } else if (mOrderSummary.isCreditCardExpired(mOrderSummary.getAppliedCreditCard().Id)) {
                _view.setCompleteButtonStatus(false);
                mDelegate.onOrderQuoteCalculated(false);
                _view.displayPaymentError(R.string.verify_order_expired_card_dialog_title, R.string.verify_order_expired_card_dialog_msg);
                return;
            }
        }


        CDWebServiceClient.getInstance(_view.getContext()).CalculateOrderQuote(request, delegate);
    }

    // Returns the applied ids without the expired card, leaving the card applied on the order itself.
    private List<Integer> removeExpiredCardForRequestOnly() {
        // The card is removed just long enough to read the remaining ids, then applied again so
        // the summary still holds it.
        List<Integer> paymentInstrumentIds = new LinkedList<Integer>();
        int expiredCCId = mOrderSummary.getAppliedCreditCard().Id;
        mOrderSummary.removePaymentInstrumentFromOrder(expiredCCId);
        paymentInstrumentIds = (LinkedList<Integer>) mOrderSummary.getAppliedPaymentInstrumentIds();
        mOrderSummary.applyPaymentInstrumentToOrder(expiredCCId);
        return paymentInstrumentIds;
    }

    protected void addTaxLineItems() {
        // Rows are always cleared, and the new quote's tax items, if any, are added.
        _view.removeTaxLineItems();
        if (mOrderSummary.mQuote.TaxItems != null && !mOrderSummary.mQuote.TaxItems.isEmpty()) {
            for (TaxQuoteItem tq : mOrderSummary.mQuote.TaxItems) {
                // Null and zero amounts are skipped, so a zero-tax quote adds no rows.
                if (tq.Amount != null && tq.Amount > 0)
                    _view.addTaxLineItem(tq.Name, tq.Amount);
            }
        }
    }

    protected void addDiscountLineItems() {
        // As with taxes, the discount rows are always cleared before any applied discount is added.
        _view.removeDiscountLineItems();
        if (mOrderSummary.hasDiscountApplied()) {
            for (String discount : mOrderSummary.getDiscountNames()) {
                // Names are trimmed before display, so padded discount names show without leading
                // or trailing spaces.
                _view.addDiscountLineItem(discount.trim());
            }
        }
    }

    /**
     * Sends the cart with the applied instruments and coupons, and reports the outcome through
     * mDelegate.onOrderSubmitted.
     */
    public void submitOrder(ShoppingCart cart) {


        PresenterJsonClientDelegate<SubmitOrder.Response> delegate = new PresenterJsonClientDelegate<SubmitOrder.Response>(_view) {

            @Override
            public void OnRequestError(WebServiceException fault) {
                CDLog.getLogger().log(Level.FINE, "SubmitOrder unsuccessfull: " + fault.message);
                try {
                    // The delegate is notified and the failed flag is set before branching, so
                    // every error type can be retried through startOrder.
                    mDelegate.onOrderSubmitted(false);
                    mSubmitOrderFailed = true;
                    if (fault.faultCode != null &&
                            (fault.faultCode.intValue() == ErrorTypeEnum.SessionExpired.getValue() ||
                                    fault.faultCode.intValue() == ErrorTypeEnum.SessionNotFound.getValue()|| fault.faultCode.intValue() == ErrorTypeEnum.AccessDenied.getValue()))
                        _view.showLoginDialog();
                    else if (fault.faultCode != null &&
                            fault.faultCode.intValue() == ErrorTypeEnum.InvalidPaymentInstrument.getValue())
                        _view.showLinkableErrorDialog(_view.getContext(),_view.getContext().getResources().getString(R.string.verify_order_expired_card_dialog_title), R.string.verify_order_expired_card_dialog_msg);
                    else if (fault.faultCode != null &&
                            fault.faultCode.intValue() == ErrorTypeEnum.TransactionFailure.getValue())
                        _view.showLinkableErrorDialog(_view.getContext(),_view.getContext().getResources().getString(R.string.verify_order_failed_transaction_dialog_title), R.string.verify_order_failed_transaction_dialog_msg);
                    else if (fault.faultCode != null &&
                            fault.faultCode.intValue() == ErrorTypeEnum.AddressValidationFailed.getValue())
                        _view.showLinkableErrorDialog(_view.getContext(),_view.getContext().getResources().getString(R.string.verify_order_payment_instrument_address_dialog_title), R.string.verify_order_payment_instrument_address_dialog_msg);

                    else {
                        // Only this fallback hides the progress bar here, while the coded branches
                        // leave it as it is.
                        super.OnRequestError(fault);
                        _view.showProgressBar(false);
                    }
                } catch (Exception e) {
                    logLoudError("OnRequestError in OrderVerificationPresenter:", e);
                }

            }

            @Override
            public void handleSuccessfulResponse(SubmitOrder.Response response) {
                CDLog.getLogger().log(Level.FINE, "SubmitOrder successfull: " + response.toString());
                // Success notifies the delegate first and then raises the app-wide
                // PRODUCT_PURCHASED event.
                mDelegate.onOrderSubmitted(true);
                GlobalEventManager.getInstance().raiseEvent(ActionEvent.PRODUCT_PURCHASED);

            }

            public void handleNetworkConnectionError(WebServiceException fault) {
                super.handleNetworkConnectionError(fault);
            }
        };

        // Cleared before the request so that only this submission's outcome decides whether a
        // retry happens.
        mSubmitOrderFailed = false;

        SubmitOrder.Request request = SubmitOrder.createEmptyRequest();
        request.ShoppingCart = cart;
        request.PaymentInstrumentIds = mOrderSummary.getAppliedPaymentInstrumentIds();
        request.RedemptionCodes = mOrderSummary.getAppliedCouponCodes();
        // Unlike calculateOrder, only an applied gift card leads to dropping the expired card
        // here. With coupons alone, the expired card's id is still sent.
        if (mOrderSummary.getAppliedCreditCard() != null && mOrderSummary.isCreditCardExpired(mOrderSummary.getAppliedCreditCard().Id)) {
            if (mOrderSummary.hasGiftCardApplied()) {
                request.PaymentInstrumentIds = removeExpiredCardForRequestOnly();
            }
        }
        CDWebServiceClient.getInstance(_view.getContext()).SubmitOrder(request, delegate);
    }

    /**
     * Returns null until a wallet response has been processed.
     */
    public OrderSummaryModel getOrderSummaryModel() {
        return mOrderSummary;
    }

    public void setDelegate(OrderVerficationDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Retries take priority. A failed submit is resent first, then a failed redemption, and only
     * otherwise does a fresh order start. Neither retry branch updates the delegate or the product
     * and plan ids.
     */
    public void startOrder(OrderVerficationDelegate delegate, int productId, int pricingPlanId) {
        CDLog.getLogger().log(Level.FINE, "StartingOrder");
        if (mSubmitOrderFailed) {
            submitOrder(mOrderSummary.mShoppingCart);
        } else if (mRedeemGiftCardFailed) {
            redeemGiftCard(mGiftCardAccount, mGiftCardPin);
        } else {
            _view.showProgressBar(true);
            mDelegate = delegate;
            mProductId = productId;
            mPricingPlanId = pricingPlanId;
            try {
                // The login dialog appears only when both the device id and the authentication key
                // are null. If either one is present, the wallet is retrieved.
                if (UserDeviceAuthInfo.getInstance(_view.getContext()).getDeviceId() == null && UserDeviceAuthInfo.getInstance(_view.getContext()).getAuthenticationKey() == null)
                    _view.showLoginDialog();
                else
                    retrieveWallet(mProductId, mPricingPlanId);
            } catch (TordaViaException e) {
                // The exception is logged and the user is asked to log in.
                CDLog.getLogger().log(Level.SEVERE, "Error checking device authentication: ", e);
                _view.showLoginDialog();
            }
        }
    }

    /**
     * An external bill is preferred whenever the summary says it is supported, and otherwise the
     * default credit card is used. A null id means nothing is applied.
     */
    private void autoApplyPaymentInstrument() {
        Integer ccId = null;

        if (mOrderSummary.isExternalBillSupported())
            ccId = mOrderSummary.getDefaultExternalBillId();
        else
            ccId = mOrderSummary.getDefaultCreditCardId();

        if (ccId != null)
            mOrderSummary.applyPaymentInstrumentToOrder(ccId);
    }

    /**
     * A successful apply recalculates the quote. A rejected apply shows the gift card apply-failed
     * message whatever the instrument type, then hides the progress bar.
     */
    public void applyPaymentInstrumentToOrderAndRefreshOrder(int paymentInstrumentId) {
        if (mOrderSummary.applyPaymentInstrumentToOrder(paymentInstrumentId))
            calculateOrder(mOrderSummary.mShoppingCart);
        else {
            _view.showErrorDialog(_view.getContext(),_view.getContext().getResources().getString(R.string.verify_order_gift_card_apply_failed_title),_view.getContext().getResources().getString(R.string.verify_order_gift_card_apply_failed_msg));
            _view.showProgressBar(false);
        }
    }

}
