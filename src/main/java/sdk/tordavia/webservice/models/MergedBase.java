package sdk.tordavia.webservice.models;

/**
 * Base of the models built from a metadata response and its context (core) response.
 */
public abstract class MergedBase<M, C>
{
	public M metadataResponse;
	public C contextResponse;

	public MergedBase(M metadata, C context)
	{
		this.metadataResponse = metadata;
		this.contextResponse = context;
	}

	protected abstract void mergeResponses();

	/**
	 * True once both responses are present.
	 */
	public boolean isInitialized()
	{
		return metadataResponse != null && contextResponse != null;
	}
}
