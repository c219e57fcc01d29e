package sdk.tordavia.drmdownload.states;

/**
 * <p>Abstract BaseDownloadState class.</p>
 *
 */
public abstract class BaseDownloadState {

	
	/**
	 * <p>canDownload.</p>
	 *
	 * @return a boolean.
	 */
	public boolean canDownload() {
		// Every action defaults to not allowed, and each state overrides only the actions it
		// permits.
		return false;
	}
	
	/**
	 * <p>canPause.</p>
	 *
	 * @return a boolean.
	 */
	public boolean canPause() {
		return false;
	}
	
	/**
	 * <p>canDelete.</p>
	 *
	 * @return a boolean.
	 */
	public boolean canDelete() {
		return false;
	}
	
	/**
	 * <p>canPlay.</p>
	 *
	 * @return a boolean.
	 */
	public boolean canPlay() {
		return false;
	}
	
	/**
	 * <p>canResume.</p>
	 *
	 * @return a boolean.
	 */
	public boolean canResume() {
		return false;
	}
}
