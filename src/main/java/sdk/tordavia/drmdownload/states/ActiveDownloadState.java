package sdk.tordavia.drmdownload.states;

/**
 * <p>ActiveDownloadState class.</p>
 *
 */
public class ActiveDownloadState extends BaseDownloadState {

	public static ActiveDownloadState mInstance;

	/**
	 * Private, so the instance held by getInstance is the only one.
	 */
	private ActiveDownloadState() {
	}

	/**
	 * <p>Returns the shared instance, creating it on first use.</p>
	 *
	 * @return a {@link sdk.tordavia.drmdownload.states.ActiveDownloadState} object.
	 */
	public static ActiveDownloadState getInstance() {
		if (mInstance == null)
			mInstance = new ActiveDownloadState();
		return mInstance;
	}

	/** {@inheritDoc} */
	@Override
	public boolean canPause() {
		// An active download may be paused or deleted. Download, play and resume keep the base
		// default of false.
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public boolean canDelete() {
		return true;
	}

}
