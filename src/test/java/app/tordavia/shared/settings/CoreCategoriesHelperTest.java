package app.tordavia.shared.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.cd.sdk.lib.models.EnvironmentSettings;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import sdk.tordavia.webservice.CDClientBaseRequest;
import sdk.tordavia.webservice.message.RetrieveCodesMetadata;
import sdk.tordavia.webservice.message.WebServicesRequestBase;
import sdk.tordavia.webservice.models.Category;
import sdk.tordavia.webservice.util.WebServiceException;
import stubs.server.StubServer;

/** The process-wide category loader against the server stand-in, with the base data the loader stores at start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CoreCategoriesHelperTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void categoriesAskedForAfterTheCacheIsClearedAreLoadedAgain() {
        Context ctx = RuntimeEnvironment.getApplication();
        EnvironmentSettings env = EnvironmentSettings.getInstance(ctx);
        WebServicesRequestBase base = RetrieveCodesMetadata.createEmptyRequest();
        base.SystemId = env.getSystemId();
        base.ServicesDomain = env.getServicesDomain();
        base.DistributionChannel = env.getDistributionChannelId();
        base.DeviceType = "1";
        base.Language = "en";
        CDClientBaseRequest.getInstance(ctx).init(base);
        CoreCategoriesHelper helper = CoreCategoriesHelper.getInstance(ctx);

        assertEquals("Movies", loaded(helper).get(0).Name);
        helper.clearProductCategoriesCache();
        assertEquals("Movies", loaded(helper).get(0).Name);
    }

    @SuppressWarnings("unchecked")
    private static List<Category> loaded(CoreCategoriesHelper helper) {
        AtomicReference<Object> out = new AtomicReference<>();
        helper.onCategoriesLoaded(new CoreCategoriesHelper.CoreCategoriesCallback() {
            @Override
            public void onCoreCategoriesLoadedSuccess(List<Category> coreCategories) {
                out.set(coreCategories == null ? "no categories" : coreCategories);
            }

            @Override
            public void onCoreCategoriesLoadedError(WebServiceException ex) {
                out.set(ex);
            }
        });
        long end = System.currentTimeMillis() + 30000;
        while (out.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        assertNotNull("no answer within 30 s", out.get());
        assertTrue(String.valueOf(out.get()), out.get() instanceof List);
        return (List<Category>) out.get();
    }
}
