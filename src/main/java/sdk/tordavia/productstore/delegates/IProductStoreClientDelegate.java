/*
 * PersistAccessTask calls OnCompleteInBackground on its worker thread and then OnRequestCompleted
 * on the main thread. That task calls neither OnRequestSuccessful nor OnRequestError.
 */
package sdk.tordavia.productstore.delegates;

import com.cd.sdk.lib.models.BaseModel;

import sdk.tordavia.db.orm.PersistAccessResponse;
import sdk.tordavia.productstore.ProductStoreException;

/**
 * Callbacks of an asynchronous product-store request.
 */
public interface IProductStoreClientDelegate<M extends BaseModel> {

    void OnRequestCompleted(PersistAccessResponse<M> response);

    void OnRequestSuccessful(PersistAccessResponse<M> response);

    void OnRequestError(ProductStoreException ex);

    void OnCompleteInBackground(PersistAccessResponse<M> message);
}
