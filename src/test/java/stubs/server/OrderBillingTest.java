/*
 * Runs an order flow through CDWebServiceClient's synchronous calls against StubServer: it logs
 * in, then submits orders and checks billing refusals, accepted orders, coupon use and
 * entitlements. The steps must stay in this order: product 104 is refused until markPaid, and the
 * coupon succeeds once for 103 before being refused. Fault checks catch the WebServiceException
 * that the Sync methods throw. ValidateEntitlements confirms whether each order left product 104
 * entitled.
 */
package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import com.cd.sdk.lib.models.EnvironmentSettings;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import sdk.tordavia.webservice.CDClientBaseRequest;
import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.message.CreateSession;
import sdk.tordavia.webservice.message.RetrieveCodesMetadata;
import sdk.tordavia.webservice.message.SubmitOrder;
import sdk.tordavia.webservice.message.ValidateEntitlements;
import sdk.tordavia.webservice.message.WebServicesRequestBase;
import sdk.tordavia.webservice.message.WebServicesResponseBase;
import sdk.tordavia.webservice.models.ShoppingCart;
import sdk.tordavia.webservice.models.ShoppingCartItem;
import sdk.tordavia.webservice.util.Fault;
import sdk.tordavia.webservice.util.WebServiceException;

/** Orders through the app's CDWebServiceClient: billing refuses payment unless marked paid; a coupon pays in full once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrderBillingTest {

    /**
     * StubServer runs once for the class; the single test depends on the coupon still being unused
     * at its start.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void ordersArePaidOnlyWhenBillingSaysSoAndCouponsRedeemOnce() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // A fault-free close drops base data stored by earlier tests before init sets the fresh
        // base fields.
        CDClientBaseRequest.getInstance(ctx).close(new WebServicesResponseBase());
        CDWebServiceClient client = CDWebServiceClient.getInstance(ctx);
        client.setContext(ctx);
        EnvironmentSettings env = EnvironmentSettings.getInstance(ctx);
        WebServicesRequestBase base = RetrieveCodesMetadata.createEmptyRequest();
        base.SystemId = env.getSystemId();
        base.ServicesDomain = env.getServicesDomain();
        base.DistributionChannel = env.getDistributionChannelId();
        base.DeviceType = "1";
        base.Language = "en";
        CDClientBaseRequest.getInstance(ctx).init(base);
        CreateSession.Request login = CreateSession.createEmptyRequest();
        login.Login = "viewer@example.com";
        login.Password = "Passw0rd!";
        // The Sync variant throws WebServiceException on a fault instead of calling a delegate.
        client.CreateSessionSync(login);

        try {
            // The coupon covers product 103, so using it for 104 gives InvalidCouponRedemption.
            client.SubmitOrderSync(order(104, "CITYFREE1"));
            fail("a coupon for another product must not be accepted");
        } catch (WebServiceException e) {
            assertEquals(Fault.ErrorTypeEnum.InvalidCouponRedemption, e.errorType);
        }
        try {
            // Without a coupon and before markPaid, billing refuses the payment; the fault code is
            // compared with TransactionFailure's value.
            client.SubmitOrderSync(order(104, null));
            fail("an unpaid order must be refused");
        } catch (WebServiceException e) {
            // OrderVerificationPresenter shows its failed-transaction dialog for this code.
            assertEquals(Fault.ErrorTypeEnum.TransactionFailure.getValue(), e.faultCode.intValue());
        }
        // After the refused order, product 104 appears as one invalid entitlement.
        assertTrue(entitled(client, 104).InvalidEntitlements.size() == 1);

        StubServer.markPaid(104);
        // After markPaid the same order is accepted, and the returned order's first item is
        // product 104.
        assertEquals(104, client.SubmitOrderSync(order(104, null)).Order.Items.get(0).Product.Id.intValue());
        assertEquals(1, entitled(client, 104).ValidEntitlements.size());

        // The data file's coupon covers product 103 in full, once.
        assertEquals(0f, client.SubmitOrderSync(order(103, "CITYFREE1")).Order.TotalAmount, 0.001f);
        // This is the second use of the coupon already redeemed above, so it is refused.
        try {
            client.SubmitOrderSync(order(103, "CITYFREE1"));
            fail("a used-up coupon must be refused");
        } catch (WebServiceException e) {
            assertEquals(Fault.ErrorTypeEnum.InvalidCouponRedemption, e.errorType);
        }
    }

    /**
     * Builds a one-item cart with quantity 1 and payment instrument 501; a null coupon leaves
     * RedemptionCodes unset.
     */
    private static SubmitOrder.Request order(int productId, String coupon) {
        SubmitOrder.Request request = SubmitOrder.createEmptyRequest();
        ShoppingCartItem item = new ShoppingCartItem();
        item.ProductId = productId;
        item.Quantity = 1;
        request.ShoppingCart = new ShoppingCart();
        request.ShoppingCart.Items = Collections.singletonList(item);
        request.PaymentInstrumentIds = Collections.singletonList(501);
        if (coupon != null) request.RedemptionCodes = Collections.singletonList(coupon);
        return request;
    }

    private static ValidateEntitlements.Response entitled(CDWebServiceClient client, int productId) throws Exception {
        // Builds a request holding only the given product, with null as the second AddEntitlement
        // argument.
        ValidateEntitlements.Request request = new ValidateEntitlements().new RequestBuilder().AddEntitlement(productId, null).Build();
        return client.ValidateEntitlementsSync(request);
    }
}
