/*
 * Runs the SAML flow of SamlSignInTest with a real session from signInToProvider, but gives the
 * subscriber id as "none". It checks three outcomes: the error dialog names the registration
 * failure, the stored user name stays null, and OK loads the SAML start page again in the screen's
 * WebView.
 */
package app.tordavia.shared.activities;

import static app.tordavia.shared.activities.AccountJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.WebView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import app.tordavia.shared.R;
import sdk.tordavia.common.models.UserDeviceAuthInfo;
import stubs.server.StubServer;

/** The SAML sign-in of {@link SamlSignInTest} with an assertion whose subscriber id is not a number, in a JVM of its own. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = SamlSignInTest.UseSaml.class)
public class SamlAssertionDataErrorTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void anAssertionWithABadSubscriberIdShowsTheRegistrationErrorAndOkStartsTheSignInAgain() throws Exception {
        Activity login = SamlSignInTest.assertionPosted(SamlSignInTest.signInToProvider(), "none");
        // The dialog must both exist and be showing, so a dismissed dialog does not satisfy the
        // wait.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The message is compared to a literal rather than a resource, so this exact wording is
        // what the test expects.
        assertEquals("This device could not be registered.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Nothing of the rejected assertion is kept as the viewer's.
        assertNull(UserDeviceAuthInfo.getInstance(login).getUserName());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WebView web = login.findViewById(R.id.webView);
        // The sign-in counts as restarted when the WebView's last loaded URL is saml_url again.
        waitFor(() -> login.getString(R.string.saml_url).equals(shadowOf(web).getLastLoadedUrl()));
    }
}
