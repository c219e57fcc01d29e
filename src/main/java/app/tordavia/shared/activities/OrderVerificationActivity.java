/*
 * Shows an order verification screen for one product and pricing plan read from the launching
 * intent, and lets the user redeem a coupon, redeem or apply a gift card, change the payment
 * instrument and submit the order. User actions go to OrderVerificationPresenter. The presenter
 * answers through the OrderVerficationDelegate callbacks (quote calculated, order submitted) and
 * through the IOrderVerificationView methods overridden here (dialogs, tax and discount line
 * items, complete button state). Each recalculated quote replaces mOrderSummary and runs
 * populateFields again, which refills the summary lines, shows sections and rebuilds the payment
 * spinner. Error dialog state is kept in fields and written to the instance Bundle so the dialog
 * comes back after the activity is recreated. A successful submission returns the product name and
 * episode number with RESULT_OK and finishes.
 */
package app.tordavia.shared.activities;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.adapters.PaymentInstrumentAdapter;
import app.tordavia.shared.broadcast.models.BaseBroadcastEnums;
import app.tordavia.shared.broadcast.tracking.TrackingUtil;
import app.tordavia.shared.delegates.OrderVerficationDelegate;
import app.tordavia.shared.fragments.LoginDialogFragment;
import app.tordavia.shared.models.OrderSummaryModel;
import app.tordavia.shared.models.OrderVerificationBaseModel;
import app.tordavia.shared.presenters.OrderVerificationPresenter;
import app.tordavia.shared.views.VerifyOrderLineItem;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.webservice.models.PaymentInstrument;
import sdk.tordavia.webservice.util.Enumerations;

/**
 * The presenter drives this screen through the view interface methods overridden below, so their
 * names and signatures must keep matching that interface.
 */
public class OrderVerificationActivity extends BaseFragmentActivity
		implements OrderVerificationPresenter.IOrderVerificationView {

	/**
	 * True only when the device type equals the tablet value; it decides whether the header text
	 * is set and shown.
	 */
	private boolean mIsTablet = false;
	/**
	 * Built from the intent extras in onCreate; its product name, pricing name and purchase type
	 * are passed to every tracking call.
	 */
	private OrderVerificationBaseModel mOrderVerificationBaseModel;
	private OrderVerificationPresenter mPresenter;
	private LoginDialogFragment mLoginDialog;

	private TextView mVerifyOrderHeader;
	private TextView mProductName;
	private TextView mPricingName;
	private TextView mPaymentTitle;
	private TextView mPricingDetail;
	private TextView mDefaultPaymentDetail;
	private TextView mCouponError;
	private TextView mSummaryTitle;
	private TextView mCouponRedeemBtn;
	private TextView mGiftCardError;
	private TextView mGiftCardApplyBtn;
	private TextView mGiftCardAddCardBtn;
	private TextView mAddGiftCardTitle;
	private TextView mCcErrorText;

	private VerifyOrderLineItem mSubtotalItem;
	private VerifyOrderLineItem mDiscountItem;
	private VerifyOrderLineItem mTaxItem;
	private VerifyOrderLineItem mTotalItem;
	private VerifyOrderLineItem mGiftCardLineItem;

	private Spinner mPaymentSpinner;

	private Button mCompleteBtn;

	private EditText mCouponCode;
	private EditText mGiftCardPin;
	private EditText mGiftCardAccount;

	private OrderVerficationDelegate mDelegate;

	/**
	 * Null until the presenter reports the first quote. The complete button reads it, and
	 * populateBaseData disables that button until the presenter enables it.
	 */
	private OrderSummaryModel mOrderSummary;

	private ScrollView mScrollView;

	private ImageView mUvIcon;

	private ImageLoader mImageLoader;

	private LinearLayout mDiscountItemsContainer;

	private LinearLayout mAddGiftCardPinSection;

	private LinearLayout mAddCouponSection;

	private LinearLayout mCreditCardSection;

	private LinearLayout mCcErrorSection;

	private LinearLayout mGiftCardSection;

	private LinearLayout mGiftCardAccountSection;
	private LinearLayout mGiftCardStatusSection;

	private TextView mGiftCardBalance;

	private View mVerifyOrderPaymentSection;

	private View mVerifyOrderSummarySection;

	private LinearLayout mTaxItemsContainer;

	/**
	 * Assigned in onCreate after initUI and before startOrder, because the delegate and every
	 * click handler call showProgressBar, which dereferences it.
	 */
	private ProgressBar mLoadingIndicator = null;

	/**
	 * Together with the title and exactly one of the resource id or message string, this records
	 * an open error dialog so it can be shown again on resume or after recreation.
	 */
	private boolean mErrorDialogShowing = false;
	private String mErrorTitle;
	private int mErrorMsgResId;
	private String mErrorMsgString;
	/**
	 * Bundle keys used by onSaveInstanceState and read back in onRestoreInstanceState.
	 */
	private String mDialogShowingId = "DIALOG_SHOWING";
	private String mErrorTitleId = "ERROR_TITLE";
	private String mErrorMsgId = "ERROR_MSG";
	private String mErrorMsgStringId = "ERROR_MSG_STRING";

	private String mProductNameData;
	private String mPricingPlanNameData;
	private String mPricingPlanSubtotalData;
	private String mPricingPlanCurrency;
	private int mPricingPlanId;
	private int mProductId;
	/**
	 * Set once populateFields has run. While it is still false, the OK button of a plain error
	 * dialog closes the whole screen, because there is no order to show.
	 */
	private boolean mOrderPopulated;
	/**
	 * Set to true before every repopulation, so the selection event that follows loading the
	 * spinner is skipped and does not start another payment change and quote refresh.
	 */
	private boolean dropDownInit = true;

	/**
	 * Left padding applied to discount line item titles in addDiscountLineItem.
	 */
	private int DISCOUT_PADDING = 40;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (((CDApplication) getApplication()).getInstance().getDeviceType() == Enumerations.DeviceType.ANDROID_PHONE
				.getValue().intValue()) {
			// Phones stay in portrait, other devices stay in landscape.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		setContentView(R.layout.order_verification_activity);

		// Uses the static application getter. Any device type other than tablet, including types
		// that are not phones, leaves this false even though such devices were put in landscape
		// above.
		mIsTablet = CDApplication.getCDApplication().getInstance().getDeviceType() == Enumerations.DeviceType.ANDROID_TABLET
				.getValue().intValue();

		ActionBar mActionBar = getSupportActionBar();
		if (mActionBar != null) {
			// The title, the background colour and the up arrow are applied only when the activity
			// has a support action bar.
			try {

				getSupportActionBar().setDisplayShowTitleEnabled(true);
				getSupportActionBar().setTitle(R.string.verify_order_title);

				Drawable d = getResources().getDrawable(R.color.actionbar_background_color);
				getSupportActionBar().setBackgroundDrawable(d);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			} catch (NullPointerException e) {
			}
		}

		// The presenter is created and given the saved state before the intent is read, so it
		// exists before initUI wires handlers that call it.
		mPresenter = new OrderVerificationPresenter(this);
		mPresenter.onCreate(savedInstanceState);

		// The product and pricing plan details come from the intent extras.
		Intent intent = getIntent();
		mOrderVerificationBaseModel = new OrderVerificationBaseModel(intent);

		mProductId = mOrderVerificationBaseModel.mProductId;
		mPricingPlanId = mOrderVerificationBaseModel.mPricingPlanId;
		mProductNameData= mOrderVerificationBaseModel.mProductName;
		mPricingPlanNameData = mOrderVerificationBaseModel.mPricingName;
		mPricingPlanSubtotalData = mOrderVerificationBaseModel.mSubtotal;
		mPricingPlanCurrency = mOrderVerificationBaseModel.mCurrency;

		// This is our delegate function callback from the presenter for all
		// actions on a order.
		mDelegate = new OrderVerficationDelegate() {
			// The quote result is populated whatever the succeeded flag says. dropDownInit is
			// reset first so that the spinner rebuilt inside populateFields does not fire a
			// payment change.
			@Override
			public void onOrderQuoteCalculated(boolean succeeded) {
				dropDownInit = true;
				showProgressBar(false);
				mOrderSummary = mPresenter.getOrderSummaryModel();

				populateFields();
			};

			// Only success is handled here. It hides progress, hands back the product name and
			// episode number from the current summary, and finishes with RESULT_OK.
			@Override
			public void onOrderSubmitted(boolean succeeded) {
				if (succeeded) {
					TrackingUtil.trackOrderCompleteNavigate(OrderVerificationActivity.this,
									mOrderVerificationBaseModel.mProductName,
									mOrderVerificationBaseModel.mPricingName,
									mOrderVerificationBaseModel.mPurchaseType);
					showProgressBar(false);
					Intent returnIntent = new Intent();
					returnIntent.putExtra("productName", mOrderSummary.getProductName());
					returnIntent.putExtra("episodeNumber", mOrderSummary.getEpisodeNumber());
					setResult(RESULT_OK, returnIntent);
					finish();
				}
			}
		};

		// Views must be bound by initUI before populateBaseData and setBaseViewsVisible touch
		// them. The loading indicator must be found before startOrder, because the delegate hides
		// it.
		initUI();
		populateBaseData();
		setBaseViewsVisible();

		// Indicate to user that the system is doing something.
		mLoadingIndicator = (ProgressBar) findViewById(R.id.verifyOrderLoading);
		// Start the order; the presenter reports back through the delegate.
		mPresenter.startOrder(mDelegate, mProductId, mPricingPlanId);

	}

	/**
	 * Reopens the error dialog that was showing when state was saved. A non-zero resource id wins
	 * over the message string. onResume runs afterwards and checks the same fields.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			mErrorDialogShowing = savedInstanceState.getBoolean(mDialogShowingId);
			mErrorTitle = savedInstanceState.getString(mErrorTitleId);
			mErrorMsgResId = savedInstanceState.getInt(mErrorMsgId);
			mErrorMsgString = savedInstanceState.getString(mErrorMsgStringId);

			if (mErrorDialogShowing && mErrorTitle != null) { 
				if (mErrorMsgResId != 0) {
					showLinkableErrorDialog(this, mErrorTitle, mErrorMsgResId);
				} else if (mErrorMsgString != null) {
					showErrorDialog(this, mErrorTitle, mErrorMsgString);
				}
			}
		}
	}

	/**
	 * Fills in the intent data before any quote arrives. It ends by disabling the complete button,
	 * which also puts the placeholder text into the total line.
	 */
	private void populateBaseData() {

		mProductName.setText(mProductNameData);
		mPricingName.setText(mPricingPlanNameData);
		mSubtotalItem.setTitle(this.getResources().getString(R.string.verify_order_subtotal_title));
		mSubtotalItem.setAmount(mPricingPlanSubtotalData);

		if (mIsTablet) {
			mVerifyOrderHeader.setText(R.string.verify_order_title);
		}
		
		disableCompleteButton();
	}

	/**
	 * The payment area is shown at once. The summary section waits for setViewsVisible after the
	 * first quote.
	 */
	private void setBaseViewsVisible() {

		if (mIsTablet) {
			mVerifyOrderHeader.setVisibility(View.VISIBLE);
		}
		mPaymentTitle.setVisibility(View.VISIBLE);
		mVerifyOrderPaymentSection.setVisibility(View.VISIBLE);
		
	}

	/**
	 * Binds every view, starts loading the product thumbnail from the model URL, and attaches the
	 * coupon, payment, gift card and complete handlers.
	 */
	private void initUI() {

		ImageView imageView = (ImageView) findViewById(R.id.productImageView);
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.displayImage(mOrderVerificationBaseModel.mThumbnailUrl, imageView);

		mVerifyOrderPaymentSection = findViewById(R.id.verifyOrderPaymentSection);
		mVerifyOrderSummarySection = findViewById(R.id.verifyOrderSummarySection);

		mVerifyOrderHeader = (TextView) findViewById(R.id.verifyOrderHeader);

		mProductName = (TextView) findViewById(R.id.verifyOrderProductName);
		mUvIcon = (ImageView) findViewById(R.id.verifyOrderUvIcon);
		mPricingName = (TextView) findViewById(R.id.verifyOrderPricingName);
		mPaymentTitle = (TextView) findViewById(R.id.verifyOrderPaymentTitle);
		mPricingDetail = (TextView) findViewById(R.id.verifyOrderPricingDetail);
		mDefaultPaymentDetail = (TextView) findViewById(R.id.verifyOrderPaymentDetailMsg);

		mSummaryTitle = (TextView) findViewById(R.id.verifyOrderSummaryTitle);
		mSummaryTitle.setText(R.string.verify_order_summary_title);

		mScrollView = (ScrollView) findViewById(R.id.verifyOrderScrollView);

		mSubtotalItem = (VerifyOrderLineItem) findViewById(R.id.verifyOrderSubtotalLine);
		mDiscountItem = (VerifyOrderLineItem) findViewById(R.id.verifyOrderDiscountLine);
		mTaxItem = (VerifyOrderLineItem) findViewById(R.id.verifyOrderTaxLine);
		mTotalItem = (VerifyOrderLineItem) findViewById(R.id.verifyOrderTotalLine);
		mTaxItemsContainer = (LinearLayout) findViewById(R.id.taxItemsContainer);
		mDiscountItemsContainer = (LinearLayout) findViewById(R.id.verifyOrderDiscountItemsContainer);
		mGiftCardLineItem = (VerifyOrderLineItem) findViewById(R.id.verifyOrderGiftCardLine);
		mGiftCardSection = (LinearLayout) findViewById(R.id.verifyOrderGiftCardSection);
		mGiftCardStatusSection = (LinearLayout) findViewById(R.id.verifyOrderGiftCardStatusSection);
		mAddCouponSection = (LinearLayout) findViewById(R.id.verifyOrderAddCouponSection);
		mAddGiftCardPinSection = (LinearLayout) findViewById(R.id.verifyOrderAddGiftCardSection);
		mGiftCardError = (TextView) findViewById(R.id.verifyOrderAddGiftCardError);
		mAddGiftCardTitle= (TextView) findViewById(R.id.verifyOrderAddGiftCardTitle);
		mGiftCardBalance = (TextView) findViewById(R.id.verifyOrderGiftCardBalance);

		mGiftCardPin = (EditText) findViewById(R.id.verifyOrderGiftCardPinText);
		mGiftCardAccount = (EditText) findViewById(R.id.verifyOrderGiftCardAccountText);
		mCcErrorSection = (LinearLayout) findViewById(R.id.verifyOrderCcErrorSection);
		mCcErrorText = (TextView) findViewById(R.id.verifyOrderCcError);

		mCouponCode = (EditText) findViewById(R.id.verifyOrderCouponText);

		mCouponError = (TextView) findViewById(R.id.verifyOrderCouponError);
		mCouponRedeemBtn = (TextView) findViewById(R.id.verifyOrderAddCoupon);
		
		// Accepts codes of 1 to 100 characters. An empty code or a 101-character code shows the
		// coupon error instead. The button stays disabled until populateFields enables it again
		// after the next quote.
		mCouponRedeemBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String couponCode = mCouponCode.getText().toString();
				hideSoftKeyboard(mCouponRedeemBtn);
				if (!couponCode.isEmpty() && couponCode.length() < 101) {
					showProgressBar(true);
					mCouponRedeemBtn.setEnabled(false);
					TrackingUtil.trackRedeemCoupon(OrderVerificationActivity.this,
									couponCode,
									mOrderVerificationBaseModel.mProductName,
									mOrderVerificationBaseModel.mPricingName,
									mOrderVerificationBaseModel.mPurchaseType);
					mPresenter.redeemCouponCode(couponCode);
				} else {
					mCouponError.setText(R.string.verify_order_coupon_error);
				}
			}
		});

		mCreditCardSection = (LinearLayout) findViewById(R.id.verifyOrderCreditCardSection);

		mPaymentSpinner = (Spinner) findViewById(R.id.paymentSpinner);
		// After the initial skipped event, picking another instrument applies it through the
		// presenter, which refreshes the quote.
		mPaymentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (dropDownInit) {
					dropDownInit = false;
				} else {
					showProgressBar(true);

					// Spinner items come from PaymentInstrumentAdapter built over the
					// PaymentInstrument list, so the cast matches what populatePaymentField
					// supplies.
					PaymentInstrument selectedCard = (PaymentInstrument) parent.getItemAtPosition(position);					
					TrackingUtil.trackChangePayment(OrderVerificationActivity.this, mOrderVerificationBaseModel.mProductName, 
							mOrderVerificationBaseModel.mPricingName,
							mOrderVerificationBaseModel.mPurchaseType);
					mPresenter.applyPaymentInstrumentToOrderAndRefreshOrder(selectedCard.Id);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		mGiftCardApplyBtn = (TextView) findViewById(R.id.verifyOrderApplyGiftCardBalance);
		// Applies the internal gift card for the plan currency as a payment instrument.
		// populateFields enables the button again only when no gift card ends up applied.
		mGiftCardApplyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showProgressBar(true);
				hideSoftKeyboard(mGiftCardApplyBtn);
				Integer giftCardId = mOrderSummary.getInternalGiftCardId(mPricingPlanCurrency);
				TrackingUtil.trackApplyGiftCard(OrderVerificationActivity.this,
						mOrderVerificationBaseModel.mProductName, mOrderVerificationBaseModel.mPricingName,
						mOrderVerificationBaseModel.mPurchaseType);
				mPresenter.applyPaymentInstrumentToOrderAndRefreshOrder(giftCardId);
				mGiftCardApplyBtn.setEnabled(false);
			}
		});

		mGiftCardAddCardBtn = (TextView) findViewById(R.id.verifyOrderAddGiftCard);
		// Only the PIN is checked, at 1 to 32 characters. The account number is sent as typed,
		// even when its section is hidden. The PIN field is enabled again by displayGiftCardError
		// or displayGiftCardSuccess.
		mGiftCardAddCardBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String giftCardPin = mGiftCardPin.getText().toString();
				String giftCardNumber = mGiftCardAccount.getText().toString();
				hideSoftKeyboard(mGiftCardAddCardBtn);
				if (!giftCardPin.isEmpty() && giftCardPin.length() < 33) {
					showProgressBar(true);
					mGiftCardPin.setEnabled(false);
					TrackingUtil.trackRedeemGiftCard(OrderVerificationActivity.this,
							mOrderVerificationBaseModel.mProductName, mOrderVerificationBaseModel.mPricingName,
							mOrderVerificationBaseModel.mPurchaseType);
					mPresenter.redeemGiftCard(giftCardNumber, giftCardPin);
				} else {
					mGiftCardError.setText(R.string.verify_order_empty_gift_card_error);
				}
			}
		});

		mGiftCardAccountSection = (LinearLayout) findViewById(R.id.giftCardAccountSection);

		mCompleteBtn = (Button) findViewById(R.id.completePurchaseBtn);
		mCompleteBtn.setText(R.string.verify_order_complete_btn_title);
		// Locks coupon, gift card and complete controls before submitting, so the user cannot
		// change the cart while it is being sent. Tracking is sent only when a quote exists, but
		// the cart is submitted either way.
		mCompleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				showProgressBar(true);
				disableCouponAndGiftcardActions();
				if (mOrderSummary.mQuote != null) {
					TrackingUtil.trackCompletePurchaseClick(OrderVerificationActivity.this, mOrderSummary.mQuote.TotalAmount, 
								mOrderVerificationBaseModel.mProductName,
								mOrderVerificationBaseModel.mPricingName,
								mOrderVerificationBaseModel.mPurchaseType);
				}
				mPresenter.submitOrder(mOrderSummary.mShoppingCart);
			}
		});
	}
	
	/**
	 * Paired with enableCouponAndGiftcardActions. Together they toggle the same five controls.
	 */
	private void disableCouponAndGiftcardActions() {
		mGiftCardAddCardBtn.setEnabled(false);
		mCouponRedeemBtn.setEnabled(false);
		mCompleteBtn.setEnabled(false);
		mGiftCardPin.setEnabled(false);
		mCouponCode.setEnabled(false);
	}
	
	private void enableCouponAndGiftcardActions() {
		mGiftCardAddCardBtn.setEnabled(true);
		mCouponRedeemBtn.setEnabled(true);
		mCompleteBtn.setEnabled(true);
		mGiftCardPin.setEnabled(true);
		mCouponCode.setEnabled(true);
	}
	
	/**
	 * After a network error the controls locked by submission or redemption are unlocked, so the
	 * user can retry.
	 */
	@Override
	public void showNetworkConnectionError() {
		super.showNetworkConnectionError();
		enableCouponAndGiftcardActions();
	}

	/**
	 * Uses the given view's window token to close the soft keyboard before a request starts.
	 */
	private void hideSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Rebuilds the summary from mOrderSummary. Amounts are set only when the formatted value is
	 * non-null, and visibility is decided afterwards in setViewsVisible. The payment spinner is
	 * rebuilt last.
	 */
	private void populateFields() {

		mPaymentTitle.setText(R.string.verify_order_payment_title);

		if (mOrderSummary.hasDiscountApplied()) {
			mDiscountItem.setTitle(this.getResources().getString(R.string.verify_order_discount_title));
		}

		String discountAmnt = mOrderSummary.getDiscountAmountFormatted();

		if (discountAmnt != null) {
			mDiscountItem.setAmount(getString(R.string.verify_order_discount_txt, discountAmnt));
		}

		mDiscountItem.setTextColor(getResources().getColor(R.color.verify_order_discount_txt_color));

		mTaxItem.setTitle(this.getResources().getString(R.string.verify_order_tax_title));

		if (mOrderSummary.getTaxFormatted() != null) {
			mTaxItem.setAmount(mOrderSummary.getTaxFormatted());
		}

		mTotalItem.setTitle(this.getResources().getString(R.string.verify_order_total_title));

		if (mOrderSummary.getTotalAmountFormatted() != null) {
			// The total line shows the balance left for the credit card after gift card and other
			// deductions, but only when a total amount exists. Otherwise it keeps its earlier
			// text, such as the placeholder from disableCompleteButton.
			mTotalItem.setAmount(mOrderSummary.getRemainingBalanceAppliedToCreditCardAmountFormatted());
		}

		// The balance text is formatted with the plan currency, so the figure matches the currency
		// of the pricing plan.
		if (mOrderSummary.isGiftCardSupported()) {
			Float giftCardBalance = mOrderSummary.getInternalGiftCardBalance(mPricingPlanCurrency);
			
			if(giftCardBalance != null){
				String giftCardAmount = String.valueOf(mOrderSummary.formatCurrency(mPricingPlanCurrency,mOrderSummary.getInternalGiftCardBalance(mPricingPlanCurrency)));
				mGiftCardBalance.setText(giftCardAmount);
			}
		}

		// An applied gift card locks the apply button, shows the applied amount line and scrolls
		// down so the line is in view.
		if (mOrderSummary.hasGiftCardApplied()) {
			mGiftCardApplyBtn.setEnabled(false);
			mGiftCardLineItem.setTitle(this.getResources().getString(R.string.verify_order_gift_card_applied_title));
			mGiftCardLineItem.setAmount(getString(R.string.verify_order_gift_card_txt, mOrderSummary.getInternalGiftCardAppliedAmountFormatted()));
			mGiftCardLineItem.setTextColor(getResources().getColor(R.color.verify_order_gift_card_txt_color));
			
			moveScrollViewToBottom();
		} else {
			mGiftCardApplyBtn.setEnabled(true);
		}

		// Enables the coupon button again after any quote, undoing the disable from the redeem
		// click.
		mCouponRedeemBtn.setEnabled(true);
		if (mOrderSummary.getInvalidRedeptionCodes() != null) {
			mCouponError.setText(R.string.verify_order_coupon_error);
		}

		// A coupon is treated as accepted only when no invalid codes are reported. In that case
		// the error and the input are cleared.
		if (mOrderSummary.hasCouponApplied() && (mOrderSummary.getInvalidRedeptionCodes() == null)) {
			mCouponError.setText("");
			mCouponCode.setText("");
			
			moveScrollViewToBottom();
		}

		setViewsVisible();
		populatePaymentField();
		mOrderPopulated = true;
	}

	/**
	 * Chooses external bills or credit cards as the instrument list, together with matching
	 * messages. It then selects the applied instrument, locks the spinner when only one entry
	 * exists, or shows a payment error when the list is null.
	 */
	private void populatePaymentField() {
		LinkedList<PaymentInstrument> cards;
		PaymentInstrument selectedCard;
		int selectedCardPosition = 0;
		int noCardsTitleId;
		int noCardsMessageId;
		
		if (mOrderSummary.isExternalBillSupported()) {
			cards = (LinkedList<PaymentInstrument>) mOrderSummary.getExernalBills();
			selectedCard = mOrderSummary.getAppliedExternalBill();
			
			mDefaultPaymentDetail.setText(R.string.verify_order_default_payment_external_bill_msg);
			noCardsTitleId = R.string.verify_order_no_payment_instrument_found_external_bill_title;
			noCardsMessageId = R.string.verify_order_no_payment_instrument_found_external_bill_msg;
		} else {
			cards = (LinkedList<PaymentInstrument>) mOrderSummary.getCreditCards();
			selectedCard = mOrderSummary.getAppliedCreditCard();
			
			mDefaultPaymentDetail.setText(R.string.verify_order_default_payment_msg);
			noCardsTitleId = R.string.verify_order_no_default_card_dialog_title;
			noCardsMessageId = R.string.verify_order_no_default_card_dialog_msg;
		}		
		
		if (cards != null) {
			if (selectedCard != null) {
				// Finds the applied instrument by Id. For example, with cards of Id 5 and 9 and
				// the applied Id 9, the position is 1. When nothing matches, position 0 stays
				// selected.
				for (PaymentInstrument eachCard : cards) {
					if (eachCard.Id == selectedCard.Id) {
						selectedCardPosition = cards.indexOf(eachCard);
					}
				}
			}

			// If the user only has one payment instrument, is it expired?
			Boolean okToPurchase = true;
			// The expiry check runs for a single entry in either list. An expired single
			// instrument leaves the spinner and credit card section as they were, with no error
			// shown here.
			if ((cards.size() == 1) && (mOrderSummary.isCreditCardExpired(cards.getFirst().Id))) {
				// If the card is expired, user can't purchase.
				okToPurchase = false;
			}

			// Can the user purchase with the payment instrument they have?
			if (okToPurchase) {
				mCreditCardSection.setVisibility(View.VISIBLE);
				mPaymentSpinner.setVisibility(View.VISIBLE);

				PaymentInstrumentAdapter paymentAdapter = new PaymentInstrumentAdapter(OrderVerificationActivity.this,
						android.R.layout.simple_spinner_item, cards, mOrderSummary);
				mPaymentSpinner.setAdapter(paymentAdapter);
				mPaymentSpinner.setSelection(selectedCardPosition);

				// With one entry there is nothing to switch to, so the spinner is disabled but
				// stays visible.
				if (cards.size() < 2) {
					// Only one card, can't use the drop down.
					mPaymentSpinner.setEnabled(false);
				}
			}
		} else {
			displayPaymentError(noCardsTitleId, noCardsMessageId);
		}
		
		// Makes any links in the detail text clickable, both for the default message and for the
		// error text set by displayPaymentError.
		mDefaultPaymentDetail.setMovementMethod(LinkMovementMethod.getInstance());
		mDefaultPaymentDetail.setVisibility(View.VISIBLE);
	}

	/**
	 * Tax, discount and gift card line items are shown or hidden to match the summary. The UV icon
	 * and the gift card sections are only ever switched on here, never hidden again.
	 */
	private void setViewsVisible() {

		if (mOrderSummary.getTaxFormatted() == null) {
			mTaxItem.setVisibility(View.GONE);
		} else {
			mTaxItem.setVisibility(View.VISIBLE);
		}

		if (mOrderSummary.getDiscountAmountFormatted() == null) {
			mDiscountItem.setVisibility(View.GONE);
		} else {
			mDiscountItem.setVisibility(View.VISIBLE);
		}

		if (mOrderSummary.isProductUV()) {
			mUvIcon.setVisibility(View.VISIBLE);
		}

		if (mOrderSummary.isGiftCardSupported()) {
			mGiftCardSection.setVisibility(View.VISIBLE);
			if(mOrderSummary.getInternalGiftCardBalance(mPricingPlanCurrency) != null){
				mGiftCardStatusSection.setVisibility(View.VISIBLE);
			}
			
			// The account number field appears only when the presenter's flag allows it.
			if (mPresenter.mGiftCardAccountNumberEnabled) {
				mGiftCardAccountSection.setVisibility(View.VISIBLE);
			}
			
			mAddGiftCardPinSection.setVisibility(View.VISIBLE);
			mAddGiftCardTitle.setVisibility(View.VISIBLE);
		}

		if (mOrderSummary.getInternalGiftCardAppliedAmountFormatted() == null) {
			mGiftCardLineItem.setVisibility(View.GONE);
		} else {
			mGiftCardLineItem.setVisibility(View.VISIBLE);
		}
		
		mVerifyOrderSummarySection.setVisibility(View.VISIBLE);
		mSummaryTitle.setVisibility(View.VISIBLE);
		mCompleteBtn.setVisibility(View.VISIBLE);
		mAddCouponSection.setVisibility(View.VISIBLE);
	}

	/**
	 * Removes any earlier login dialog fragment with the same tag before showing a new one, so
	 * only one is attached.
	 */
	@Override
	public void showLoginDialog() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("loginDialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		// Create and show the dialog.
		mLoginDialog = LoginDialogFragment.newInstance(R.string.logindialog_header);
		mLoginDialog.show(ft, "loginDialog");

	}

	@Override
	public void embeddLoginDialog() {
		// Nothing to do here.
	}

	/**
	 * Every menu item, the home/up arrow included, closes the screen and reports the item as
	 * handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, including home/up, closes the order screen.
		finish();
		return true;
	}

	/**
	 * Dismissal errors are only logged at FINE, for example when no login dialog was ever shown
	 * and the field is null. The order is then started again.
	 */
	@Override
	public void startProcessingOrder() {
		try {
			// This is the simple and quick way to kill the dialog.
			mLoginDialog.dismiss();
		} catch (Exception e) {
			CDLog.getLogger().log(Level.FINE, "Error dismissing login dialog");
		}
		mPresenter.startOrder(mDelegate, mProductId, mPricingPlanId);
	}

	/**
	 * Depends on mLoadingIndicator having been assigned in onCreate.
	 */
	@Override
	public void showProgressBar(boolean show) {
		if (show) {
			mLoadingIndicator.setVisibility(View.VISIBLE);
		} else {
			mLoadingIndicator.setVisibility(View.GONE);
		}
	}

	@Override
	public void cancelOrder() {
		finish();
	}

	/**
	 * Shows the recorded dialog again. Here the message string wins over the resource id, the
	 * opposite of onRestoreInstanceState.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (mErrorDialogShowing) {
			if (mErrorMsgString != null) {
				showErrorDialog(this, mErrorTitle, mErrorMsgString);
			} else {
				showLinkableErrorDialog(this, mErrorTitle, mErrorMsgResId);
			}
			
		}
	}

	/**
	 * Reuses the existing dialog when there is one, otherwise builds a themed one. The dialog
	 * cannot be cancelled, so only OK closes it. OK clears the stored text and closes the screen
	 * only if no quote has been populated.
	 */
	@Override
	public void showErrorDialog(Context whichActivity, String title, String error) {
		mErrorTitle = title;
		mErrorMsgString = error;
		if (_errorDialog == null) {
			_errorDialog = new AlertDialog.Builder(new ContextThemeWrapper(whichActivity, R.style.AlertDialogCustom))
					.setIcon(android.R.drawable.ic_dialog_alert).setTitle(title).setMessage(error)
					.setPositiveButton(("OK"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if (_errorDialog != null && _errorDialog.isShowing()) {

								mErrorTitle = null;
								mErrorMsgString = null;
								_errorDialog.dismiss();

								if (!mOrderPopulated) {
									cancelOrder();
								}
							}

							mErrorDialogShowing = false;
							_errorDialog = null;
						}
					}).show();
			_errorDialog.setCanceledOnTouchOutside(false);
			_errorDialog.setCancelable(false);
			mErrorDialogShowing = true;
		} else {
			_errorDialog.setTitle(title);
			_errorDialog.setMessage(error);
			_errorDialog.setCanceledOnTouchOutside(false);
			_errorDialog.setCancelable(false);
			_errorDialog.show();
			mErrorDialogShowing = true;
		}
	}
	
	/**
	 * Works like showErrorDialog but takes the message from a resource. OK always cancels the
	 * order, whether or not a quote was shown.
	 */
	@Override
	public void showLinkableErrorDialog(Context whichActivity, String title, int errorId) {
		mErrorTitle = title;
		mErrorMsgResId = errorId;
		
		showProgressBar(false);
		
		if (_errorDialog == null) {
			_errorDialog = new AlertDialog.Builder(new ContextThemeWrapper(whichActivity, R.style.AlertDialogCustom))
					.setIcon(android.R.drawable.ic_dialog_alert).setTitle(title).setMessage(whichActivity.getText(errorId))
					.setPositiveButton(("OK"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if (_errorDialog != null && _errorDialog.isShowing()) {

								mErrorTitle = null;
								mErrorMsgResId = 0;
								
								_errorDialog.dismiss();
								cancelOrder();
							}

							mErrorDialogShowing = false;
							_errorDialog = null;
						}
					}).show();
			_errorDialog.setCanceledOnTouchOutside(false);
			_errorDialog.setCancelable(false);
			mErrorDialogShowing = true;
		} else {
			_errorDialog.setTitle(title);
			_errorDialog.setMessage(whichActivity.getText(errorId));
			_errorDialog.setCanceledOnTouchOutside(false);
			_errorDialog.setCancelable(false);
			_errorDialog.show();
			mErrorDialogShowing = true;
		}
		
		((TextView)_errorDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Hides the spinner and shows the title and message in the error colour, in place of the
	 * payment choices.
	 */
	@Override
	public void displayPaymentError(int titleId, int errorId) {
		mPaymentSpinner.setVisibility(View.GONE);
		mCcErrorSection.setVisibility(View.VISIBLE);
		mCcErrorText.setText(getText(titleId));
		mCcErrorText.setTextColor(getResources().getColor(R.color.verify_order_no_default_payment_detail_txt_color));

		mDefaultPaymentDetail.setText(getText(errorId));
		mDefaultPaymentDetail.setTextColor(getResources().getColor(R.color.verify_order_no_default_payment_detail_txt_color));
	}

	@Override
	public void setCompleteButtonStatus(boolean enabled) {
		if (enabled) {
			enableCompleteButton();
		} else {
			disableCompleteButton();
		}
	}

	/**
	 * Besides greying out the button, it replaces the total with the placeholder string. The total
	 * is restored only by a later populateFields that has a total amount.
	 */
	private void disableCompleteButton() {
		mCompleteBtn.setClickable(false);
		mCompleteBtn.setEnabled(false);
		mCompleteBtn.setTextColor(getResources().getColor(R.color.disabledBtnTextColor));
		mCompleteBtn.setBackgroundResource(R.color.mainbuttonbgdisabled);

		mTotalItem.setAmount(getResources().getString(R.string.verify_order_no_default_card_total_amount));
	}
	
	/**
	 * Undoes every change made by disableCompleteButton except the total text.
	 */
	private void enableCompleteButton() {
		mCompleteBtn.setClickable(true);
		mCompleteBtn.setEnabled(true);
		mCompleteBtn.setTextColor(getResources().getColor(R.color.base_button_textcolor));
		mCompleteBtn.setBackgroundResource(R.color.selector_base_button);
	}

	/**
	 * Unlocks the PIN field that the add-card click disabled, so the user can correct the PIN.
	 */
	@Override
	public void displayGiftCardError(int errormsgId) {
		showProgressBar(false);
		mGiftCardPin.setEnabled(true);
		mGiftCardError.setText(errormsgId);

	}

	/**
	 * Stores the dialog flag, title, resource id and string under the keys above. A zero resource
	 * id means the message came as a string.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBoolean(mDialogShowingId, mErrorDialogShowing);
		savedInstanceState.putString(mErrorTitleId, mErrorTitle);
		savedInstanceState.putInt(mErrorMsgId, mErrorMsgResId);
		savedInstanceState.putString(mErrorMsgStringId, mErrorMsgString);
	}

	/**
	 * Skips names already present by comparing view tags, so adding "VAT" twice leaves one line.
	 * The amount is formatted in the plan currency, which needs mOrderSummary to be set.
	 */
	@Override
	public void addTaxLineItem(String name, float amount) {
		for (int i = 0; i < mTaxItemsContainer.getChildCount(); i++) {
			if (mTaxItemsContainer.getChildAt(i).getTag().equals(name)) {
				// We already have an item with this tax name so we won't add
				// another one.
				return;
			}
		}

		VerifyOrderLineItem lineItem = new VerifyOrderLineItem(this, null, R.style.verify_order_subdetails_text);
		lineItem.setTag(name);
		lineItem.setAmount(String.valueOf(mOrderSummary.formatCurrency(mPricingPlanCurrency, Float.valueOf(amount))));
		lineItem.setTitle(name);
		mTaxItemsContainer.addView(lineItem);
	}

	@Override
	public void removeTaxLineItems() {
		mTaxItemsContainer.removeAllViews();
	}

	@Override
	public void removeDiscountLineItems() {
		mDiscountItemsContainer.removeAllViews();
	}

	/**
	 * Like addTaxLineItem but shows only the name, indented by DISCOUT_PADDING. Duplicate names
	 * are ignored.
	 */
	@Override
	public void addDiscountLineItem(String name) {
		for (int i = 0; i < mDiscountItemsContainer.getChildCount(); i++) {
			if (mDiscountItemsContainer.getChildAt(i).getTag().equals(name)) {
				return;
			}
		}

		VerifyOrderLineItem lineItem = new VerifyOrderLineItem(this, null, R.style.verify_order_discount_details_text);
		lineItem.setTag(name);
		lineItem.setTitle(name);
		
		lineItem.setTitlePaddingToLeftSide(DISCOUT_PADDING);

		mDiscountItemsContainer.addView(lineItem);
	}
	
	/**
	 * Posted to run after the pending layout pass, so the height of the scroll content already
	 * includes newly shown lines.
	 */
	private void moveScrollViewToBottom() {
		mScrollView.post(new Runnable() {				
			@Override
			public void run() {
				mScrollView.scrollTo(0, mScrollView.getChildAt(0).getHeight());
			}
		});
	}

	/**
	 * Clears the PIN and its error, then restarts the order so the quote reflects the redeemed
	 * card.
	 */
	@Override
	public void displayGiftCardSuccess() {
		// Clear PIN
		mGiftCardError.setText("");
		mGiftCardPin.setText("");
		mGiftCardPin.setEnabled(true);

		// Refresh
		mPresenter.startOrder(mDelegate, mProductId, mPricingPlanId);
	}

	@Override
	public void displayCouponError(int errorMsg) {
		mCouponError.setText(errorMsg);
	}

	@Override
	public String getCurrency() {
		return mPricingPlanCurrency;
	}

	@Override
	public String getTrackingScreen() {
		return BaseBroadcastEnums.EnumTrackingViewCategory.ORDERS.toString();
	}
}
