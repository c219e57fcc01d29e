/*
 * A download task meant to run on a thread, which can also be paused or deleted.
 */
package com.cd.sdk.lib.interfaces.downloads;

public interface IDownloader extends Runnable {

    public void pauseDownload();
    public void deleteDownload();

}
