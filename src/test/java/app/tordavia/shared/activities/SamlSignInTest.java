package app.tordavia.shared.activities;

import static app.tordavia.shared.activities.AccountJobsTest.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.provider.Settings;
import android.webkit.WebView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonParser;

import app.tordavia.shared.R;
import sdk.tordavia.common.models.UserDeviceAuthInfo;
import stubs.server.StubServer;

/**
 * The brand's SAML sign-in from the launcher, with R.bool.useSaml read as true as a build that sets it
 * would (the Application then takes the brand's LoginActivity, and the loader goes to it). The identity
 * provider's page is played through the screen's WebViewClient and its HTMLOUT bridge (a WebView loads
 * no page here). A session the provider opened on the server stand-in registers the device and leads
 * home signed in; SamlRegistrationErrorTest gives an unknown one.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = SamlSignInTest.UseSaml.class)
public class SamlSignInTest {

    /** Resources with useSaml true, all else as shipped. */
    @Implements(Resources.class)
    public static class UseSaml extends ShadowResources {
        @RealObject Resources real;

        @Implementation
        protected boolean getBoolean(int id) {
            return id == R.bool.useSaml || Reflector.reflector(Original.class, real).getBoolean(id);
        }

        @ForType(Resources.class)
        interface Original {
            @Direct
            boolean getBoolean(int id);
        }
    }

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void aSessionFromTheProviderRegistersTheDeviceAndGoesHome() throws Exception {
        Activity login = assertionPosted(signInToProvider());
        Activity home = waitForNext();
        assertTrue(home.toString(), home instanceof HomeActivity);
        UserDeviceAuthInfo auth = UserDeviceAuthInfo.getInstance(login);
        assertNotNull(auth.getAuthenticationKey());
        assertEquals("viewer@example.com", auth.getUserName());
    }

    /** From the launcher to the SAML screen, its provider's login page and assertion page, then HTMLOUT.print. */
    static Activity assertionPosted(String sessionId) throws Exception {
        return assertionPosted(sessionId, "1001");
    }

    /** As {@link #assertionPosted(String)}, the assertion naming the given subscriber id. */
    static Activity assertionPosted(String sessionId, String subscriberId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "7b2d4f6a8c0e1357");
        Robolectric.buildActivity(LoaderActivity.class).setup();
        Activity login = waitForNext();
        assertEquals(com.dalnenex.storefront.LoginActivity.class, login.getClass());
        WebView web = login.findViewById(R.id.webView);
        ShadowWebView page = shadowOf(web);
        assertEquals(login.getString(R.string.saml_url), page.getLastLoadedUrl());
        String signInPage = "https://login.provider.example/signin";
        page.getWebViewClient().onPageStarted(web, signInPage, null);
        page.getWebViewClient().onPageFinished(web, signInPage);
        String acs = login.getString(R.string.consumer_assertion_service_url);
        page.getWebViewClient().onPageStarted(web, acs, null);
        page.getWebViewClient().onPageFinished(web, acs);
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.print("));
        Object bridge = page.getJavascriptInterface("HTMLOUT");
        Method print = bridge.getClass().getMethod("print", String.class);
        print.setAccessible(true);
        print.invoke(bridge, "{\"login\":\"viewer@example.com\",\"sessionId\":\"" + sessionId
                + "\",\"subId\":\"" + subscriberId + "\",\"maxMPAA\":\"R\",\"maxVCHIP\":\"TV-MA\"}");
        return login;
    }

    /** The provider's part on the server: it signs the viewer in and hands the session on in the assertion. */
    static String signInToProvider() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://services.localhost:" + StubServer.PORT + "/Subscriber/CreateSession").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("{\"Login\":\"viewer@example.com\",\"Password\":\"Passw0rd!\"}".getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("SessionId").getAsString();
        }
    }
}
