/*
 * Robolectric tests that drive CDWebServiceClient against StubServer over real HTTPS and check
 * both the decoded answers and what the client stores in the CDClientBaseRequest singleton.
 * StubServer runs once per class, and setUp resets the base request before each test, so no
 * session or key carries from one test into the next. Each call goes through ClientCalls, which
 * blocks until the client's delegate answers on the main looper. The tests create a session before
 * registering the device, and the session-expiry checks rely on that registration to re-create the
 * session.
 */
package sdk.tordavia.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static sdk.tordavia.webservice.ClientCalls.await;
import static sdk.tordavia.webservice.ClientCalls.call;
import static sdk.tordavia.webservice.ClientCalls.callError;

import android.app.Application;
import android.content.Context;

import com.cd.sdk.lib.models.EnvironmentSettings;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import sdk.tordavia.webservice.json.StackedJsonClientDelegate;
import sdk.tordavia.webservice.message.CreateSession;
import sdk.tordavia.webservice.message.RegisterDevice;
import sdk.tordavia.webservice.message.RetrieveCodesMetadata;
import sdk.tordavia.webservice.message.RetrieveMergedProduct;
import sdk.tordavia.webservice.message.RetrieveMergedStorefrontPage;
import sdk.tordavia.webservice.message.RetrieveSubscriberContext;
import sdk.tordavia.webservice.message.StackedRequestBase;
import sdk.tordavia.webservice.message.StackedResponseBase;
import sdk.tordavia.webservice.message.StorefrontPageBrandingFile;
import sdk.tordavia.webservice.message.WebServicesRequestBase;
import sdk.tordavia.webservice.message.WebServicesResponseBase;
import sdk.tordavia.webservice.models.PhysicalDevice;
import sdk.tordavia.webservice.util.Fault;
import sdk.tordavia.webservice.util.WebServiceException;
import stubs.server.StubServer;

/**
 * CDWebServiceClient against the web-service stand-in (stubs.server), at the address the app's
 * environmentSettings.json names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CDWebServiceClientTest {
    /**
     * Shared by registerDevice and the wrong-password case, so the login fault can come only from
     * the password.
     */
    private static final String LOGIN = "viewer@example.com";
    private Context ctx;
    private CDWebServiceClient client;

    /**
     * StubServer is started once for the whole class, so state changed by one test, such as
     * expired sessions or issued device keys, is not reset by this class between tests.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void setUp() {
        // The application context from Robolectric feeds every singleton below, so all of them
        // share one stored state.
        ctx = RuntimeEnvironment.getApplication();
        // A fault-free close is what Logout does: it drops the stored base data of an earlier test.
        CDClientBaseRequest.getInstance(ctx).close(new WebServicesResponseBase());
        // getInstance returns the shared client; setContext is called on every run so the client
        // uses the current test's application.
        client = CDWebServiceClient.getInstance(ctx);
        client.setContext(ctx);
        EnvironmentSettings env = EnvironmentSettings.getInstance(ctx);
        // An empty RetrieveCodesMetadata request only carries the base fields handed to init; its
        // own fields are not used here.
        WebServicesRequestBase base = RetrieveCodesMetadata.createEmptyRequest();
        base.SystemId = env.getSystemId();
        base.ServicesDomain = env.getServicesDomain();
        base.DistributionChannel = env.getDistributionChannelId();
        // Matches the DeviceTypeCode 1 that registerDevice sends.
        base.DeviceType = "1";
        base.Language = "en";
        CDClientBaseRequest.getInstance(ctx).init(base);
    }

    @Test
    public void sessionDeviceStackedAndMergedCalls() {
        // An empty CreateSession request has no credentials; the check after it shows that the
        // client stores the returned SessionId in the base request.
        CreateSession.Response session = call(d -> client.CreateSession(CreateSession.createEmptyRequest(), d));
        assertEquals(session.SessionId, CDClientBaseRequest.getInstance(ctx).getSessionId());

        RegisterDevice.Response device = registerDevice();
        assertNotNull(device.PhysicalDevice.AuthenticationKey);
        // Registering with CreateSession set changes the stored authentication type; the test
        // asserts the value 4 that this exchange produces.
        assertEquals(4, CDClientBaseRequest.getInstance(ctx).getAuthenticationType().intValue());

        // Each bundled request is keyed by name, and the answers come back in bundledResponses
        // under the same keys, e.g. "code_331".
        StackedRequestBase stacked = new StackedRequestBase();
        for (int type : new int[] {329, 330, 331}) {
            RetrieveCodesMetadata.Request codes = RetrieveCodesMetadata.createEmptyRequest();
            codes.Type = type;
            stacked.bundledRequests.put("code_" + type, codes);
        }
        stacked.bundledRequests.put("context", RetrieveSubscriberContext.createEmptyRequest());
        // Only full success stores a StackedResponseBase; a partial or total failure stores a map,
        // so the cast below throws and the test fails.
        AtomicReference<Object> out = new AtomicReference<>();
        client.RunStackedCalls(stacked, new StackedJsonClientDelegate(ctx) {
            @Override public void OnRequestSuccessful(StackedResponseBase r) { out.set(r); }
            @Override public void OnPartialSuccess(StackedResponseBase r) { out.set(r.bundledFaults); }
            @Override public void OnTotalFailure(Map<String, WebServiceException> f) { out.set(f); }
        });
        Map<String, WebServicesResponseBase> responses = ((StackedResponseBase) await(out)).bundledResponses;
        // Index 3 is the fourth code of type 331 in the server's answer.
        assertEquals("BrandingFileUrl", ((RetrieveCodesMetadata.Response) responses.get("code_331")).Codes.get(3).Name);
        assertEquals(1, ((RetrieveSubscriberContext.Response) responses.get("context")).GuidanceRatingsCategories.get(0).intValue());

        RetrieveMergedProduct.Request product = RetrieveMergedProduct.createEmptyRequest();
        product.setProductId(101);
        // With the entitlement context requested, getProductContext is filled and can report
        // isEntitled.
        product.setIncludeEntitlementContext(true);
        RetrieveMergedProduct.Response merged = call(d -> client.RetrieveMergedProduct(product, d));
        assertEquals("Arctic Journey", merged.MergedProduct.getProductMetadata().Name);
        assertTrue(merged.MergedProduct.getProductContext().isEntitled());

        RetrieveMergedStorefrontPage.Request page = RetrieveMergedStorefrontPage.createEmptyRequest();
        page.setId(1);
        // Asking for available pages fills getQualifiedStorefrontPages; the server answers with
        // two for page 1.
        page.setReturnAvailablePages(true);
        RetrieveMergedStorefrontPage.Response home = call(d -> client.RetrieveMergedStorefrontPage(page, d));
        assertEquals("home", home.MergedStorefrontPage.getStorefrontPage().ExternalReference);
        assertEquals(2, home.MergedStorefrontPage.getQualifiedStorefrontPages().size());
    }

    @Test
    public void faultsBecomeWebServiceExceptions() {
        CreateSession.Request wrong = CreateSession.createEmptyRequest();
        wrong.Login = LOGIN;
        wrong.Password = "wrong";
        // The explicit type argument gives callError its T, since the lambda alone does not fix
        // the response type.
        WebServiceException denied = ClientCalls.<CreateSession.Response>callError(d -> client.CreateSession(wrong, d));
        // Fault code 117 is asserted together with the enum it maps to in
        // WebServiceException.errorType.
        assertEquals(117, denied.faultCode.intValue());
        assertEquals(Fault.ErrorTypeEnum.LoginNotValid, denied.errorType);

        ClientCalls.<CreateSession.Response>call(d -> client.CreateSession(CreateSession.createEmptyRequest(), d));
        registerDevice();
        assertExpiredSessionIsRecreated();
    }

    /** The expired session is re-created from the device credentials and the call retried once. */
    private void assertExpiredSessionIsRecreated() {
        // The id is read before expiry so that the later comparison proves a new session was
        // created, while the call itself still had to succeed.
        String before = CDClientBaseRequest.getInstance(ctx).getSessionId();
        StubServer.expireSessions();
        RetrieveSubscriberContext.Response context =
                call(d -> client.RetrieveSubscriberContext(RetrieveSubscriberContext.createEmptyRequest(), d));
        assertEquals(1, context.GuidanceRatingsCategories.get(0).intValue());
        assertNotEquals(before, CDClientBaseRequest.getInstance(ctx).getSessionId());
    }

    @Test
    public void expiredSessionRecreatedWithTheKeyOfTheLatestRegistration() {
        // Creates the session, then registers the device to obtain a first key; the
        // subscriber-context call shows that key works before it is replaced.
        ClientCalls.<CreateSession.Response>call(d -> client.CreateSession(CreateSession.createEmptyRequest(), d));
        registerDevice();
        ClientCalls.<RetrieveSubscriberContext.Response>call(d -> client.RetrieveSubscriberContext(RetrieveSubscriberContext.createEmptyRequest(), d));
        registerDevice();   // the server issues a new key; the first one is no longer valid
        assertExpiredSessionIsRecreated();
    }

    @Test
    public void notFoundAnswersDoNotUseUpTheConnections() {
        // The pool holds two connections per host: each 404 must give its connection back.
        for (int i = 0; i < 3; i++) {
            // RetrieveBrandingFile is synchronous and throws directly, so assertThrows is used
            // instead of ClientCalls.
            WebServiceException notFound = assertThrows(WebServiceException.class, () -> client.RetrieveBrandingFile(
                    StorefrontPageBrandingFile.createEmptyRequest("https://metadata.localhost:18443/nothing")));
            assertEquals(WebServiceException.CDWebServiceExceptionType.ResourceNotFound, notFound.exceptionType);
        }
    }

    private RegisterDevice.Response registerDevice() {
        // Each call registers the same DeviceId with the same credentials; with CreateSession set,
        // the registration also yields a session.
        RegisterDevice.Request request = RegisterDevice.createEmptyRequest();
        request.Login = LOGIN;
        request.Password = "Passw0rd!";
        request.CreateSession = true;
        request.PhysicalDevice = new PhysicalDevice();
        request.PhysicalDevice.DeviceId = "robolectric-device";
        request.PhysicalDevice.DeviceTypeCode = 1;
        return call(d -> client.RegisterDevice(request, d));
    }
}
