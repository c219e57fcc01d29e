/*
 * Drives one purchase from a signed-in home screen to the order screen and checks that an added
 * coupon shows up as a discount line. The product details screen opens the plan dialog, and
 * clicking the first plan records an order intent that the test then builds itself. The coupon is
 * entered only once the quote has enabled the purchase button. StubServer is started inside the
 * test and stopped after it by tearDown.
 */
package app.tordavia.shared.activities;

import static app.tordavia.shared.activities.AccountJobsTest.build;
import static app.tordavia.shared.activities.AccountJobsTest.next;
import static app.tordavia.shared.activities.AccountJobsTest.signedIn;
import static app.tordavia.shared.activities.AccountJobsTest.texts;
import static app.tordavia.shared.activities.AccountJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.util.List;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import stubs.server.StubServer;

/** A coupon typed on the order screen: the quote applies it, and the summary shows the titled discount line. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h1400dp")
public class OrderCouponJobTest {

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void couponShowsItsDiscountLine() throws Exception {
        StubServer.start();
        Activity home = signedIn();
        CDApplication.showProductDetailsActivity(home, 103, "test");
        Activity details = next();
        waitFor(() -> details.findViewById(R.id.purchaseProductLink) != null && details.findViewById(R.id.purchaseProductLink).isShown());
        details.findViewById(R.id.purchaseProductLink).performClick();
        waitFor(() -> details.getFragmentManager().findFragmentByTag("purchaseDialog") != null);
        DialogFragment plans = (DialogFragment) details.getFragmentManager().findFragmentByTag("purchaseDialog");
        shadowOf((ListView) plans.getDialog().findViewById(R.id.pricingplandialog_listview)).performItemClick(0);
        // Robolectric records an activity started for result instead of launching it, so the order
        // screen is created here from that recorded intent.
        Activity order = build(shadowOf(details).getNextStartedActivityForResult().intent);
        // The coupon is typed only after the purchase button is enabled, which the test takes as
        // the end of the first quote.
        waitFor(() -> order.findViewById(R.id.completePurchaseBtn).isEnabled());
        ((EditText) order.findViewById(R.id.verifyOrderCouponText)).setText("CITYFREE1");
        order.findViewById(R.id.verifyOrderAddCoupon).performClick();
        ViewGroup discounts = (ViewGroup) order.findViewById(R.id.verifyOrderDiscountItemsContainer);
        // The coupon's code showing in the container is the sign it was applied; only then is the
        // discount line read.
        waitFor(() -> texts(discounts).contains("CITYFREE1"));
        // The texts of the discount line must be exactly the title string and then the amount, in
        // that order.
        assertEquals(List.of(order.getString(R.string.verify_order_discount_title), "-$4.99"), texts(order.findViewById(R.id.verifyOrderDiscountLine)));
    }
}
