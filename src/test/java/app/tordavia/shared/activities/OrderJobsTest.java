/*
 * Walks a guest through redeeming a code with a sign-in in the middle, then buys product 104 twice
 * from the same order intent. The first purchase uses the wallet card before StubServer.markPaid
 * is called; the second adds a gift card first. The server is started once for the whole class,
 * and nothing resets it between the two tests. The second test builds the redemption screen on its
 * own and checks the submit button after a deleting edit.
 */
package app.tordavia.shared.activities;

import static app.tordavia.shared.activities.AccountJobsTest.build;
import static app.tordavia.shared.activities.AccountJobsTest.next;
import static app.tordavia.shared.activities.AccountJobsTest.startApp;
import static app.tordavia.shared.activities.AccountJobsTest.texts;
import static app.tordavia.shared.activities.AccountJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import stubs.server.StubServer;

/**
 * A guest's orders against the server stand-in: a coupon redeemed through the in-app login dialog,
 * then a purchase the billing stand-in refuses while unpaid, paid in part with a gift card.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h1400dp")
public class OrderJobsTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void redeemThroughTheLoginDialogThenBuyWithAGiftCard() throws Exception {
        // Redeem, as a guest: the code waits for the login dialog (a wrong password first).
        startApp().findViewById(R.id.launchPageRedemptionButton).performClick();
        // next() returns the activity that the launch page's button started, and the cast requires
        // it to be the redemption screen.
        RedemptionActivity redeem = (RedemptionActivity) next();
        ((EditText) redeem.findViewById(R.id.redemptionCodeEditText)).setText("NOSUCHCODE");
        redeem.findViewById(R.id.submitRedemptionCodeButton).performClick();
        // Submitting as a guest is expected to bring up the login dialog, which is found by its
        // fragment tag.
        waitFor(() -> redeem.getFragmentManager().findFragmentByTag("loginDialog") != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) redeem.getFragmentManager().findFragmentByTag("loginDialog")).getDialog();
        ((EditText) dialog.findViewById(R.id.username_edittext)).setText("viewer@example.com");
        ((EditText) dialog.findViewById(R.id.password_edittext)).setText("wrong");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button being enabled is taken as the end of the sign-in attempt, so only
        // then is the failure message read.
        waitFor(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        assertEquals(redeem.getString(R.string.logindialog_failed_auth),
                ((TextView) dialog.findViewById(R.id.authentication_messaging)).getText().toString());
        ((EditText) dialog.findViewById(R.id.password_edittext)).setText("Passw0rd!");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView codeError = (TextView) redeem.findViewById(R.id.redemptionCodeError);
        waitFor(() -> codeError.getText().length() > 0);
        // After the right password the dialog must be gone, and the code submitted earlier must
        // now give the bad-code error.
        assertFalse(dialog.isShowing());
        assertEquals(redeem.getString(R.string.redemption_error_badcode), codeError.getText().toString());
        ((EditText) redeem.findViewById(R.id.redemptionCodeEditText)).setText("CITYFREE1");
        redeem.findViewById(R.id.submitRedemptionCodeButton).performClick();
        // The success container becoming visible is the sign that the second code was accepted.
        waitFor(() -> redeem.findViewById(R.id.redemptionSuccessFragmentContainer).isShown());

        // Buy from the product details: the order screen quotes with the wallet's card; unpaid, refused.
        CDApplication.showProductDetailsActivity(redeem, 104, "test");
        Activity details = next();
        waitFor(() -> details.findViewById(R.id.purchaseProductLink) != null && details.findViewById(R.id.purchaseProductLink).isShown());
        details.findViewById(R.id.purchaseProductLink).performClick();
        waitFor(() -> details.getFragmentManager().findFragmentByTag("purchaseDialog") != null);
        DialogFragment plans = (DialogFragment) details.getFragmentManager().findFragmentByTag("purchaseDialog");
        shadowOf((ListView) plans.getDialog().findViewById(R.id.pricingplandialog_listview)).performItemClick(0);
        // The intent is kept so that the order screen can be built a second time after the first
        // one finishes.
        Intent orderIntent = shadowOf(details).getNextStartedActivityForResult().intent;
        OrderVerificationActivity order = order(orderIntent);
        waitFor(() -> order.findViewById(R.id.completePurchaseBtn).isEnabled());
        assertEquals("Deep Space Relay", ((TextView) order.findViewById(R.id.verifyOrderProductName)).getText().toString());
        // The payment spinner must list the wallet card by its masked last digits.
        assertTrue(texts(order.findViewById(R.id.paymentSpinner)).contains("****1111"));
        // Clearing earlier dialogs makes getLatestAlertDialog return only the dialog that this
        // purchase click opens.
        ShadowAlertDialog.reset();
        order.findViewById(R.id.completePurchaseBtn).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(order.getString(R.string.verify_order_failed_transaction_dialog_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the failure dialog is expected to close the order screen.
        waitFor(order::isFinishing);

        // Again, with a gift card (a wrong PIN first), once the billing stand-in says paid.
        OrderVerificationActivity again = order(orderIntent);
        waitFor(() -> again.findViewById(R.id.completePurchaseBtn).isEnabled());
        ((EditText) again.findViewById(R.id.verifyOrderGiftCardAccountText)).setText("6006000011112222");
        ((EditText) again.findViewById(R.id.verifyOrderGiftCardPinText)).setText("0000");
        again.findViewById(R.id.verifyOrderAddGiftCard).performClick();
        TextView cardError = (TextView) again.findViewById(R.id.verifyOrderAddGiftCardError);
        // The wrong PIN must leave an error under the gift card fields. The right PIN must then
        // show the gift card line.
        waitFor(() -> cardError.getText().length() > 0);
        assertEquals(again.getString(R.string.verify_order_invalid_gift_card_dialog_msg), cardError.getText().toString());
        ((EditText) again.findViewById(R.id.verifyOrderGiftCardPinText)).setText("4321");
        again.findViewById(R.id.verifyOrderAddGiftCard).performClick();
        waitFor(() -> again.findViewById(R.id.verifyOrderGiftCardLine).isShown());
        // The product is marked paid only after the gift card is on the order, so this purchase,
        // unlike the first, is accepted.
        StubServer.markPaid(104);
        again.findViewById(R.id.completePurchaseBtn).performClick();
        waitFor(again::isFinishing);
        // RESULT_OK is the code the details screen receives for the request it started.
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    @Test
    public void deletingAMistypedCharacterKeepsTheCodeSubmittable() throws Exception {
        RedemptionActivity redeem = (RedemptionActivity) build(new Intent(RuntimeEnvironment.getApplication(), RedemptionActivity.class));
        EditText code = (EditText) redeem.findViewById(R.id.redemptionCodeEditText);
        code.setText("CITYFREE1X");
        // Removing the last character through the Editable leaves "CITYFREE1" as the field's text.
        code.getText().delete(code.length() - 1, code.length());
        assertTrue(redeem.findViewById(R.id.submitRedemptionCodeButton).isEnabled());
    }

    /**
     * Casts whatever build() returns, so the intent must target OrderVerificationActivity.
     */
    static OrderVerificationActivity order(Intent intent) throws Exception {
        return (OrderVerificationActivity) build(intent);
    }
}
