package sdk.tordavia.drmdownload.states;

/**
 * <p>CompletedDownloadState class.</p>
 *
 */
public class CompletedDownloadState extends BaseDownloadState {

	public static CompletedDownloadState mInstance;

	/**
	 * Private, so the instance held by getInstance is the only one.
	 */
	private CompletedDownloadState() {
	}

	/**
	 * <p>Returns the shared instance, creating it on first use.</p>
	 *
	 * @return a {@link sdk.tordavia.drmdownload.states.CompletedDownloadState} object.
	 */
	public static CompletedDownloadState getInstance() {
		if (mInstance == null)
			mInstance = new CompletedDownloadState();
		return mInstance;
	}
	
	/** {@inheritDoc} */
	@Override
    public boolean canDelete() {
        // A completed download may be deleted or played, but not paused or resumed.
        return true;
    }
	
	/** {@inheritDoc} */
	@Override
    public boolean canPlay() {
        return true;
    }
	
	/** {@inheritDoc} */
	@Override
    public boolean canDownload() {
        // Restates the base default, so a completed download cannot be downloaded again.
        return false;
    }
}
