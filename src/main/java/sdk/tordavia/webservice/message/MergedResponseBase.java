package sdk.tordavia.webservice.message;

/**
 * Holds the two halves of a merged call: the metadata response and the core (context) response,
 * filled by the callbacks; mergeResponses combines them once both are in.
 */
public class MergedResponseBase<M extends MetadataResponseBase, C extends CoreResponseBase> extends WebServicesResponseBase
{
	public M metaResponse;
	public C coreResponse;
	public boolean shouldMerge;

	public void mergeResponses()
	{
	}
}
