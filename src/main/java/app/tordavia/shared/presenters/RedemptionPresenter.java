/*
 * Drives a redemption-code flow as three chained web service calls. A coupon search lists the
 * code's products. One product context request per product then collects the pricing plans the
 * coupon applies to. Finally a single order is submitted with those plans as cart items. Each
 * call's delegate hands its result to the next step, and the cart list, the stored code and
 * description, and the two counters are shared across these asynchronous callbacks. redeemCode
 * must start each attempt, since it clears the cart and the response count. Each failure handler
 * in this class reports an error type to the view, marks the step as FAIL and resets the view,
 * except an access-denied order failure, which asks the view to log the user in.
 */
package app.tordavia.shared.presenters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.interfaces.IRedemptionPresenter;
import app.tordavia.shared.interfaces.IView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.message.RetrieveProductContext;
import sdk.tordavia.webservice.message.SearchProductsByCoupon;
import sdk.tordavia.webservice.message.SubmitOrder;
import sdk.tordavia.webservice.models.OrderItem;
import sdk.tordavia.webservice.models.PricingPlanContext;
import sdk.tordavia.webservice.models.ProductThumbnail;
import sdk.tordavia.webservice.models.ShoppingCart;
import sdk.tordavia.webservice.models.ShoppingCartItem;
import sdk.tordavia.webservice.util.Enumerations;
import sdk.tordavia.webservice.util.Fault;
import sdk.tordavia.webservice.util.WebServiceException;

/**
 * the presenter class handling the redemption code validation and ordering flow
 */
public class RedemptionPresenter extends BasePresenter<RedemptionPresenter.IRedemptionView> implements IRedemptionPresenter {
    /**
     * Product context responses arrive one per product. Each adds one item per coupon-applied
     * pricing plan, and the order is sent only when the successful response count equals
     * mNumberOfProductsToOrder.
     */
    private static final String LOG_TAG = CDLog.makeLogTag(RedemptionPresenter.class);

    /**
     * Cart built up across product context responses and cleared by redeemCode. The same list
     * object becomes the submitted ShoppingCart's items, holding one entry per coupon-applied
     * pricing plan of every product.
     */
    List<ShoppingCartItem> mShoppingCartItems = new ArrayList<>();
    /**
     * Set by redeemCode and reused for every product context request and for the order, so all
     * calls in one attempt carry the same code.
     */
    private String mRedemptionCode = "";
    /**
     * Taken from the coupon search response and shown on the success page as a one-element list.
     */
    private String mRedemptionCodeDescription = "";
    /**
     * Product count from the coupon search; the order is sent when the response counter reaches
     * it. redeemCode does not reset it, but a successful coupon search overwrites it before any
     * context request is sent.
     */
    private int mNumberOfProductsToOrder = 0;
    /**
     * Counts only successful product context responses with no invalid codes, and is reset in
     * redeemCode. A failed or rejected response never increments it, so the count cannot reach the
     * product count in that attempt and no order is sent.
     */
    private int mNumberOfProductResponses = 0;

    public RedemptionPresenter(IRedemptionView view) {
        super(view);
    }

    /**
     * Lifecycle hooks are empty: the flow state lives only in fields, and nothing is written to
     * the bundle here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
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

    /* when user clicks submit */
    @Override
    public void startRedemptionFlow(String code) {
        // When the user is not authenticated, the code is not sent and the view is only asked to
        // log in; nothing here resumes the redemption after login.
        if (isUserLoggedIn()) {
            redeemCode(code);
        }
        else {
            _view.loginUser();
        }
    }

    @Override
    public boolean isUserLoggedIn() {
        // Reads the authentication flag from the application instance on every call, so a login
        // that completes between calls is seen at once.
        return CDApplication.getCDApplication().getInstance().isUserAuthenticated();
    }

    /* try to order redemption products */
    private void readyToShop(RetrieveProductContext.Response response) {
        // Runs once per product context response. The order is submitted only on the response that
        // brings the response count to the product count.
        filterCouponAppliedPricingPlansAndAddToCart(response);
        // The counter is raised after the cart is filled, so the check in tryToOrder already sees
        // this product's items.
        mNumberOfProductResponses++;
        tryToOrder();
    }

    private void tryToOrder() {
        // Example: a coupon with 3 products submits on the third response, whatever the number of
        // coupon-applied plans each product adds.
        if (canIOrder(mNumberOfProductResponses, mNumberOfProductsToOrder)) {
            // ready to go, can submit order now
            handleSubmitOrder(mShoppingCartItems, mRedemptionCode);
        }
    }

    /**
     * Only plans flagged CouponApplied become cart items. A product with none still counts as a
     * response but adds nothing, so the cart can hold fewer items than products, or none at all.
     */
    private void filterCouponAppliedPricingPlansAndAddToCart(RetrieveProductContext.Response response) {
        // A null ProductContext adds nothing to the cart.
        if (response.ProductContext != null) {
            for (PricingPlanContext ppContext : response.ProductContext.OrderablePricingPlans) {
                if (ppContext.CouponApplied) {
                    addToShoppingCart(response.ProductContext.ProductId, ppContext.Id);
                }
            }
        }
    }

    /**
     * Each coupon-applied plan becomes its own cart line with quantity 1, and lines are not
     * merged. For example, product 7 with plans 3 and 4 gives two items, (7,3) and (7,4).
     */
    private void addToShoppingCart(int productId, int pricingPlanId) {
        ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
        shoppingCartItem.ProductId = productId;
        shoppingCartItem.PricingPlanId = pricingPlanId;
        shoppingCartItem.Quantity = 1;
        mShoppingCartItems.add(shoppingCartItem);
    }

    /**
     * Example: with 3 products, the first two responses return false and the third returns true.
     */
    private boolean canIOrder(int numberOfResponses, int numberOfProductsInCtx) {
        // Exact match only. A smaller count means responses are still pending.
        return numberOfResponses == numberOfProductsInCtx;
    }

    /**
     * Wraps the collected items in a cart and sends it together with the single redemption code.
     * On success the view gets the coupon description and the image URL of each ordered product.
     */
    private void handleSubmitOrder(List<ShoppingCartItem> shoppingCartItems, String redemptionCode) {
        PresenterJsonClientDelegate<SubmitOrder.Response> orderDelegate = new PresenterJsonClientDelegate<SubmitOrder.Response>(_view) {
            @Override
            protected void handleSuccessfulResponse(SubmitOrder.Response response) {
                CDLog.getLogger().log(Level.FINE, "SubmitOrder success");
                ArrayList<String> redemptionCouponDescription = new ArrayList<>();
                ArrayList<String> productImageUrls = new ArrayList<>();
                // A null or empty item list still leads to the success page, just with no image
                // URLs.
                if (response.Order.Items != null && !response.Order.Items.isEmpty()) {
                    for (OrderItem item : response.Order.Items) {
                        productImageUrls.add(item.Product.ImageUrl);
                    }
                }
                redemptionCouponDescription.add(mRedemptionCodeDescription);
                _view.showSuccessPage(redemptionCouponDescription, productImageUrls);
            }

            @Override
            protected void handleUnknownError(WebServiceException exception) {
                CDLog.getLogger().log(Level.WARNING, "SubmitOrder failed:", exception);
                handleFailedSubmitOrder(exception);
            }

            @Override
            protected void handleNetworkConnectionError(WebServiceException exception) {
                CDLog.getLogger().log(Level.WARNING, "SubmitOrder failed, due to network:", exception);
                // Network failures go straight to the shared network handler, so the access-denied
                // check in handleFailedSubmitOrder does not run for them.
                handleNetworkNotAvailable();
            }
        };
        ShoppingCart shoppingCart = new ShoppingCart();
        shoppingCart.Items = shoppingCartItems;
        SubmitOrder.Request orderRequest = SubmitOrder.createEmptyRequest();
        orderRequest.RedemptionCodes = Collections.singletonList(redemptionCode);
        orderRequest.ShoppingCart = shoppingCart;
        CDWebServiceClient.getInstance(_view.getContext()).SubmitOrder(orderRequest, orderDelegate);
        // The progress step is set after the order request is dispatched and stays at
        // RETRIEVE_PRODUCTS while the order is in flight.
        _view.showProgressOnSubmitButton(IRedemptionView.RedemptionSteps.RETRIEVE_PRODUCTS);
    }

    /* find the Ids of each product in this redemption code */
    private void handleRetrieveProductContext(SearchProductsByCoupon.Response response) {
        // The description and product count are stored before any context request is sent, so the
        // count is in place for the first response.
        mRedemptionCodeDescription = response.Coupon.Description;
        mNumberOfProductsToOrder = response.Products.size();
        _view.showProgressOnSubmitButton(IRedemptionView.RedemptionSteps.RETRIEVE_PRODUCTS);
        // look up product context per each item in the redemption code
        for (ProductThumbnail productThumbnail : response.Products) {
            // One request per product, each carrying just that product id and the stored code.
            // Orderable pricing plans are included so their CouponApplied flags can be read.
            RetrieveProductContext.Request contextRequest = RetrieveProductContext.createEmptyRequest();
            contextRequest.ProductIds = Collections.singletonList(productThumbnail.Id);
            contextRequest.RedemptionCodes = Collections.singletonList(mRedemptionCode);
            contextRequest.IncludeOrderablePricingPlans = true;
            // A fresh delegate is created for each product request.
            CDWebServiceClient.getInstance(_view.getContext()).RetrieveProductContext(contextRequest, crreateNewRetrieveProductContextDelegate());
        }
        // With an empty product list the loop sends nothing and no response will ever reach the
        // order check, so the no-product error is shown instead.
        if (response.Products != null && response.Products.isEmpty()) {
            handleNoProducts();
        }

    }

    private void handleNoProducts() {
        _view.showProgressOnSubmitButton(IRedemptionView.RedemptionSteps.FAIL);
        _view.showErrorMessage(IRedemptionView.RedemptionErrorTypes.FAILED_NO_PRODUCT);
        _view.resetRedemption();
    }

    @NonNull
    private PresenterJsonClientDelegate<RetrieveProductContext.Response> crreateNewRetrieveProductContextDelegate() {
        // A response is counted only when it lists no invalid redemption codes. Otherwise it is
        // turned into an InvalidRequest exception and handled as a context failure.
        return new PresenterJsonClientDelegate<RetrieveProductContext.Response>(_view) {
            @Override
            protected void handleSuccessfulResponse(RetrieveProductContext.Response response) {
                CDLog.getLogger().log(Level.FINE, "RetrieveProductContext success");
                if (response.InvalidRedemptionCodes == null || response.InvalidRedemptionCodes.isEmpty()) {
                    readyToShop(response);
                }
                else {
                    // redemption code is invalid
                    handleFailedRetrieveProductContext(new WebServiceException("InvalidRedemptionCode", WebServiceException.CDWebServiceExceptionType.InvalidRequest));
                }
            }

            @Override
            protected void handleUnknownError(WebServiceException error) {
                CDLog.getLogger().log(Level.SEVERE, "Unknown error during RetrieveProductContext");
                handleFailedRetrieveProductContext(error);
            }

            @Override
            protected void handleNetworkConnectionError(WebServiceException error) {
                CDLog.getLogger().log(Level.WARNING, "Network connection error during RetrieveProductContext");
                handleNetworkNotAvailable();
            }
        };
    }

    private void handleFailedSearchProductByCoupon(WebServiceException error) {
        _view.showErrorMessage(IRedemptionView.RedemptionErrorTypes.FAILED_REDEMPTION_CODE);
        CDLog.getLogger().log(Level.WARNING, "SearchProductsByCoupon failed during redemption process: ", error);
        _view.showProgressOnSubmitButton(IRedemptionView.RedemptionSteps.FAIL);
        _view.resetRedemption();
    }

    /**
     * Takes Exception so that both delegate errors and the locally built invalid-code exception
     * can be passed in.
     */
    private void handleFailedRetrieveProductContext(Exception error) {
        _view.showErrorMessage(IRedemptionView.RedemptionErrorTypes.FAILED_RETRIEVE_PRODUCT_CONTEXT);
        CDLog.getLogger().log(Level.WARNING, "Retrieve product context failed during redemption process: ", error);
        _view.showProgressOnSubmitButton(IRedemptionView.RedemptionSteps.FAIL);
        _view.resetRedemption();
    }

    private void handleFailedSubmitOrder(WebServiceException error) {
        // An access-denied order failure is treated as an expired login: the view is asked to log
        // in, with no error shown, no reset, and the cart left as it is.
        if (error.errorType.equals(Fault.ErrorTypeEnum.AccessDenied)) {
            // handle token expired
            _view.loginUser();
        }
        else {
            _view.showErrorMessage(IRedemptionView.RedemptionErrorTypes.FAILED_SUBMIT_ORDER);
            CDLog.getLogger().log(Level.WARNING, "SubmitOrder failed during redemption process: ", error);
            _view.showProgressOnSubmitButton(IRedemptionView.RedemptionSteps.FAIL);
            _view.resetRedemption();
        }
    }

    /**
     * Shared by the network error paths of all three calls.
     */
    private void handleNetworkNotAvailable() {
        _view.showErrorMessage(IRedemptionView.RedemptionErrorTypes.NETWORK_ERROR);
        _view.showProgressOnSubmitButton(IRedemptionView.RedemptionSteps.FAIL);
        _view.resetRedemption();
    }

    /* try to redeem the redeemCode against web service */
    @Override
    public void redeemCode(String redemptionCode) {
        // The cart and response counter are cleared before the search, so a retried code does not
        // add to the previous attempt's items or count.
        _view.showProgressOnSubmitButton(IRedemptionView.RedemptionSteps.VALIDATE_CODES);
        mShoppingCartItems.clear();
        mNumberOfProductResponses = 0;
        SearchProductsByCoupon.Request request = SearchProductsByCoupon.createEmptyRequest();
        mRedemptionCode = redemptionCode; // remember for later usage
        request.RedemptionCode = mRedemptionCode;
        // Products come back in ascending order.
        request.setSortBy(Enumerations.SortDirectionEnum.ASCENDING);
        PresenterJsonClientDelegate<SearchProductsByCoupon.Response> delegate = new PresenterJsonClientDelegate<SearchProductsByCoupon.Response>(_view) {

            @Override
            protected void handleSuccessfulResponse(SearchProductsByCoupon.Response response) {
                CDLog.getLogger().log(Level.FINE, "SearchProductByCoupon success");
                handleRetrieveProductContext(response);
            }

            @Override
            protected void handleUnknownError(WebServiceException error) {
                CDLog.getLogger().log(Level.WARNING, "Unknown error during SearchProductsByCoupon: " + error.toString());
                handleFailedSearchProductByCoupon(error);
            }

            @Override
            protected void handleNetworkConnectionError(WebServiceException error) {
                // Only the coupon search step also calls showNetworkConnectionError before the
                // shared network handler.
                _view.showNetworkConnectionError();
                CDLog.getLogger().log(Level.FINE, "Network error", error);
                handleNetworkNotAvailable();
            }
        };
        CDWebServiceClient.getInstance(_view.getContext()).SearchProductsByCoupon(request, delegate);
    }

    /**
     * Accepts a code whose trimmed length is 5 to 50 inclusive. For example, "  ab12  " trims to 4
     * characters and is rejected, while "ABCDE" is accepted. The argument must be non-null,
     * because trim is called on it first.
     */
    @Override
    public boolean isRedemptionCodeValid(String redemptionCodeAttempt) {
        boolean answer = false;
        String attemptTrimmed = redemptionCodeAttempt.trim();
        if (attemptTrimmed != null && !attemptTrimmed.isEmpty()) {
            if (attemptTrimmed.length() >= 5 && attemptTrimmed.length() <= 50) {
                answer = true;
            }
            else {
                CDLog.getLogger().log(Level.INFO, "Redemption code too long/too short.");
            }
        }
        else {
            CDLog.getLogger().log(Level.INFO, "Redemption code is empty.");
        }
        return answer;
    }

    /* the interface to be implemented by the redemption view */
    public interface IRedemptionView extends IView {

        /**
         * Each value is shown by exactly one failure handler in this presenter.
         */
        enum RedemptionErrorTypes {
            FAILED_REDEMPTION_CODE, FAILED_RETRIEVE_PRODUCT_CONTEXT, FAILED_SUBMIT_ORDER, FAILED_NO_PRODUCT, NETWORK_ERROR
        }

        /**
         * Passed to showProgressOnSubmitButton; this presenter uses only VALIDATE_CODES,
         * RETRIEVE_PRODUCTS and FAIL.
         */
        enum RedemptionSteps {
            START, FINISH_SUCCESS, VALIDATE_CODES, RETRIEVE_PRODUCTS, FAIL
        }

        void loginUser();

        void startRedemptionCodeCheck();

        void showErrorMessage(RedemptionErrorTypes errorType);

        void showProgressOnSubmitButton(RedemptionSteps step);

        void showSuccessPage(ArrayList<String> redemptionCodeDescription, ArrayList<String> imageUrls);

        void showRedemptionCodeEntry(boolean show);

        void resetRedemption();  // reset to original state from error state

        Activity getParentActivity();
    }
}
