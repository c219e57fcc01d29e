package sdk.tordavia.productstore.delegates;

import com.cd.sdk.lib.models.BaseModel;

import sdk.tordavia.db.orm.PersistAccessResponse;
import sdk.tordavia.productstore.ProductStoreException;

/**
 * Base delegate whose callbacks do nothing. Subclasses override only the callbacks they need.
 * Failures reach OnRequestError, and only responses with no exception reach OnRequestSuccessful.
 */
public class ProductStoreClientDelegate<M extends BaseModel> implements IProductStoreClientDelegate<M> {

    /**
     * Routes a completed request to OnRequestError when the response is missing
     * or carries an exception, and to OnRequestSuccessful otherwise.
     * @param response
     */
    @Override
    public void OnRequestCompleted(PersistAccessResponse<M> response) {

        if (response == null) {
            OnRequestError(new ProductStoreException("No response was set on delegate!!",
                            ProductStoreException.CDProductStoreExceptionType.ProductStoreException));
        } else if (response.getException() != null) {
            // The stored exception must be a ProductStoreException for this cast. It is passed on
            // without being wrapped.
            OnRequestError((ProductStoreException)response.getException());
        } else {
            OnRequestSuccessful(response);
        }
    }

    /**
     * All request which returns successful will be processed through this method.
     * @param response
     */
    @Override
    public void OnRequestSuccessful(PersistAccessResponse<M> response) { }

    /**
     * All requests which cause an exception will be processed through this method.
     * @param ex
     */
    @Override
    public void OnRequestError(ProductStoreException ex) { }

    /**
     * Asynchronous request events will be processed through this method.
     * Override this to retrieve asynchronous event messages
     * @param message
     */
    @Override
    public void OnCompleteInBackground(PersistAccessResponse<M> message) { }
}
