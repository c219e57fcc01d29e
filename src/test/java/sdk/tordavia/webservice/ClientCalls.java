/*
 * Makes the client's callback calls blocking for tests. send hands the client a JsonClientDelegate
 * that puts either the response or the WebServiceException into one AtomicReference, then await
 * runs the main looper until that holds a value or 30 seconds pass. call returns a success and
 * turns an error into an AssertionError, and callError does the reverse.
 */
package sdk.tordavia.webservice;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import sdk.tordavia.webservice.json.JsonClientDelegate;
import sdk.tordavia.webservice.message.WebServicesResponseBase;
import sdk.tordavia.webservice.util.WebServiceException;

/** A client call made the way the app makes it (a JsonClientDelegate), waited for on the main looper. */
final class ClientCalls {

    /**
     * Any client method shaped like Method(request, delegate) fits this interface as a lambda.
     */
    interface Call<T extends WebServicesResponseBase> {
        void send(JsonClientDelegate<T> delegate);
    }

    private ClientCalls() {
    }

    @SuppressWarnings("unchecked")
    static <T extends WebServicesResponseBase> T call(Call<T> call) {
        // The result is either a T or a WebServiceException, because the delegate in send stores
        // exactly one of them.
        Object result = send(call);
        if (result instanceof WebServiceException)
            throw new AssertionError("call failed: " + ((WebServiceException) result).getMessage(), (Throwable) result);
        return (T) result;
    }

    static <T extends WebServicesResponseBase> WebServiceException callError(Call<T> call) {
        Object result = send(call);
        assertTrue("expected a WebServiceException, got " + result, result instanceof WebServiceException);
        return (WebServiceException) result;
    }

    private static <T extends WebServicesResponseBase> Object send(Call<T> call) {
        AtomicReference<Object> out = new AtomicReference<>();
        call.send(new JsonClientDelegate<T>(RuntimeEnvironment.getApplication()) {
            @Override public void OnRequestSuccessful(T response) { out.set(response); }
            @Override public void OnRequestError(WebServiceException ex) { out.set(ex); }
        });
        return await(out);
    }

    /** Runs the main looper (where the client reports) until a result arrives. */
    static Object await(AtomicReference<Object> out) {
        // The deadline is 30 seconds; the 5 ms sleep between idle passes gives the client's
        // background threads time to post results. A null response cannot be told apart from no
        // answer, so it ends in the assertion below.
        long end = System.currentTimeMillis() + 30000;
        while (out.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        assertNotNull("no answer within 30 s", out.get());
        return out.get();
    }
}
