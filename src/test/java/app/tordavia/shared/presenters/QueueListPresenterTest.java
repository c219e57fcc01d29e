/*
 * Checks how the real QueueListPresenter pages through the queue when one request fails. It puts a
 * CDWebServiceClient subclass into the client's static mInstance field; that subclass records each
 * requested page number, fails the second request, and answers every other request with one item
 * and a page count of 3. The view is a dynamic proxy that records each method called on it and
 * returns the application context for getContext and null otherwise. updateUI loads page 1, the
 * first getNextPage fails and must show the unknown error, and the next getNextPage must ask for
 * page 2 again.
 */
package app.tordavia.shared.presenters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.json.JsonClientDelegate;
import sdk.tordavia.webservice.message.SearchQueuedProducts;
import sdk.tordavia.webservice.models.ProductThumbnail;
import sdk.tordavia.webservice.models.QueuedProduct;
import sdk.tordavia.webservice.util.WebServiceException;

/** The queue's pages, loaded by the real presenter over a client that answers as the server would, one page failing. */
@RunWith(RobolectricTestRunner.class)
public class QueueListPresenterTest {

    @Test
    public void aPageThatFailsIsReportedAndAskedForAgain() {
        Context ctx = RuntimeEnvironment.getApplication();
        List<Integer> pages = new ArrayList<>();
        List<String> shown = new ArrayList<>();
        // Page 1 of 3 comes back; the first request for page 2 fails with a fault.
        ReflectionHelpers.setStaticField(CDWebServiceClient.class, "mInstance", new CDWebServiceClient(ctx) {
            @Override
            public void SearchQueuedProducts(SearchQueuedProducts.Request request, JsonClientDelegate<SearchQueuedProducts.Response> delegate) {
                pages.add(request.PageNumber);
                // The failure depends on the call count, not on the page number, so exactly the
                // second request fails.
                if (pages.size() == 2) {
                    delegate.OnRequestError(new WebServiceException("The server could not list the queue."));
                    return;
                }
                // Response is an inner class, so it needs an outer SearchQueuedProducts instance
                // to be created.
                SearchQueuedProducts.Response response = new SearchQueuedProducts().new Response();
                QueuedProduct queued = new QueuedProduct();
                queued.Product = new ProductThumbnail();
                response.QueuedProducts = new ArrayList<>(Collections.singletonList(queued));
                // A page count of 3 leaves page 2 still to fetch after page 1 arrives.
                response.PageCount = 3;
                delegate.OnRequestSuccessful(response);
            }
        });
        QueueListPresenter.IQueuedProductView view = (QueueListPresenter.IQueuedProductView) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { QueueListPresenter.IQueuedProductView.class },
                (proxy, method, args) -> {
                    shown.add(method.getName());
                    return method.getName().equals("getContext") ? ctx : null;
                });
        QueueListPresenter presenter = new QueueListPresenter(view);

        presenter.updateUI();
        presenter.getNextPage();
        assertTrue(shown.toString(), shown.contains("showUnknownError"));
        presenter.getNextPage();
        // Pages 1, 2, 2 show that the failed page did not move the presenter on to page 3.
        assertEquals(Arrays.asList(1, 2, 2), pages);
    }
}
