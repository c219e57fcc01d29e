/*
 * Posts an assertion for a session id that this test never opened on the server and checks that
 * registration fails. The dialog must carry the registration header and message, and no
 * authentication key may be stored.
 */
package app.tordavia.shared.activities;

import static app.tordavia.shared.activities.AccountJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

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

/** The SAML sign-in of {@link SamlSignInTest} with a session the server does not know, in a JVM of its own. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = SamlSignInTest.UseSaml.class)
public class SamlRegistrationErrorTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void anUnknownSessionShowsTheRegistrationError() throws Exception {
        // The one-argument overload fills in the numeric subscriber id 1001, so only the session
        // is wrong here.
        Activity login = SamlSignInTest.assertionPosted("no-such-session");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(login.getString(R.string.dialog_error_device_registration_header), dialog.getTitle().toString());
        assertEquals("This device could not be registered.", dialog.getMessage().toString());
        // A null key shows that the failed registration left the device without authentication.
        assertNull(UserDeviceAuthInfo.getInstance(login).getAuthenticationKey());
    }
}
