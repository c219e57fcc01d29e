/*
 * Checks that the expanded-guide presenter, after a page comes back with no airings, asks for the
 * next page from the end time the server reported rather than repeating the first start. The
 * web-service client singleton is swapped for a subclass that records each request's start time
 * and answers at once. The view is a proxy, so the presenter runs with no screen.
 */
package app.tordavia.shared.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import app.tordavia.shared.models.ChannelGuideUiModel;
import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.json.JsonClientDelegate;
import sdk.tordavia.webservice.message.RetrieveGuideMetadata;
import sdk.tordavia.webservice.models.ChannelAiring;
import sdk.tordavia.webservice.models.ProgramAiring;

/** A channel's expanded guide, paged by the real presenter over a client that answers with the guide a server gives. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExpandedProgrammingPresenterTest {

    @Test
    public void aWindowWithNoAiringsIsPassedOverByTheNextPage() {
        Context ctx = RuntimeEnvironment.getApplication();
        List<String> startTimes = new ArrayList<>();
        // The server lists the channel but has no airings for it in the window it answers for.
        ReflectionHelpers.setStaticField(CDWebServiceClient.class, "mInstance", new CDWebServiceClient(ctx) {
            @Override
            public void RetrieveGuideMetadata(RetrieveGuideMetadata.Request request, JsonClientDelegate<RetrieveGuideMetadata.Response> delegate) {
                // Recorded before answering, so index 0 holds the first page's start and index 1
                // the second's.
                startTimes.add(request.StartTime);
                RetrieveGuideMetadata.Response response = new RetrieveGuideMetadata().new Response();
                ChannelAiring channel = new ChannelAiring();
                channel.ChannelId = 1;
                channel.ProgramAirings = new ArrayList<>();
                response.ChannelAirings = Collections.singletonList(channel);
                response.EndTime = "2030-01-01T06:00:00";
                // The delegate is called inside the request call, so each
                // get12HoursOfProgrammingData call has its answer before it returns.
                delegate.OnRequestSuccessful(response);
            }
        });
        // Only getContext gives an answer; every other view method gets null, and a proxy method
        // with a primitive result throws when the handler returns null.
        ExpandedProgrammingPresenter.IExpandedProgrammingView view = (ExpandedProgrammingPresenter.IExpandedProgrammingView) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { ExpandedProgrammingPresenter.IExpandedProgrammingView.class },
                (proxy, method, args) -> method.getName().equals("getContext") ? ctx : null);
        ExpandedProgrammingPresenter presenter = new ExpandedProgrammingPresenter(view);
        ChannelGuideUiModel channel = new ChannelGuideUiModel("News 24", null, "Id", "1", true, new ArrayList<ProgramAiring>());

        // onCreate runs before any page is requested.
        presenter.onCreate(null);
        presenter.get12HoursOfProgrammingData(channel);
        // A window with no airings must still leave more to load.
        assertTrue(presenter.isThereMoreDataToLoad());
        presenter.get12HoursOfProgrammingData(channel);
        // The next page starts where the empty window ended, not at the same start again.
        assertEquals("2030-01-01T06:00:00", startTimes.get(1));
    }
}
