/*
 * Base class for a request that pairs a metadata request with a core request. It holds both
 * request objects and the class tokens of each request and response type, so a subclass can wire
 * them up in its constructor.
 */
package sdk.tordavia.webservice.message;

import android.content.Context;

import sdk.tordavia.webservice.json.JsonClientDelegate;
import sdk.tordavia.webservice.util.WebServiceException;

public class MergedRequestBase<R0 extends MetadataRequestBase, S0 extends MetadataResponseBase, R1 extends CoreRequestBase, S1 extends CoreResponseBase>
        extends
        WebServicesRequestBase {
    public R1 coreRequest;
    public R0 metaRequest;
    public Class<R0> metaRequestClazz;
    public Class<S0> metaResponseClazz;
    public Class<R1> coreRequestClazz;
    public Class<S1> coreResponseClazz;

    public MergedRequestBase(String serviceName) {
        super(serviceName);
    }

    /**
     * Both call methods have empty bodies here, so calling them on this class does nothing and
     * throws nothing unless a subclass overrides them.
     */
    public void callMetaData(final Context context,
                             final JsonClientDelegate<MetadataResponseBase> metaDelegate)
            throws WebServiceException {
    }

    public void callCoreData(final Context context,
                             final JsonClientDelegate<CoreResponseBase> delegate)
            throws WebServiceException {
    }
}
