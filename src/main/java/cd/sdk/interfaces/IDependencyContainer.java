/*
 * Gives holders of the container the download completion listener.
 */
package cd.sdk.interfaces;

import com.cd.sdk.lib.interfaces.downloads.IDownloadCompletionListener;

public interface IDependencyContainer {
    public IDownloadCompletionListener getDownloadCompletionListener();
}
