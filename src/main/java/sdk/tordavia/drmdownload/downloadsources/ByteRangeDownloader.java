package sdk.tordavia.drmdownload.downloadsources;

import android.os.Looper;
import android.os.StatFs;
import android.webkit.URLUtil;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.CommonUtils;
import sdk.tordavia.common.SdkLog;
import sdk.tordavia.common.StopWatch;
import sdk.tordavia.common.base.DownloaderBase;
import sdk.tordavia.common.models.DownloaderRequest;

public class ByteRangeDownloader extends DownloaderBase{
    private final String logTag = CDLog.makeLogTag(ByteRangeDownloader.class.getSimpleName());

    @Override
    protected String getLOG_TAG(){
        return logTag;
    }

    private Thread workerThread = null;

    public ByteRangeDownloader(DownloaderRequest request) {
        super(request);
    }

    @Override
    public void run() {
        // Remember the worker thread so that it can be interrupted if it is hung doing blocking IO.
        SaveWorkerThreadReference();

        downInfo = this.mDownloaderRequest.downloadInfo;
        // Don't set the download status yet, we will do that when we have received a proper connection
        // from the server...
        File file = null;
        downInfo.DownloadErrorOccured = false;
        downInfo.ErrorDescription = null;
        String fileName = null;
        // Redirect following is a static HttpURLConnection setting, so this applies to every
        // connection in the process, not only this one.
        HttpURLConnection.setFollowRedirects(true);
        HttpURLConnection connection = null;
        try {

            SdkLog.getLogger().log(Level.FINE, "Download thread started for:" + downInfo.ContentURL);

            URL manifestUrl = new URL(downInfo.ContentURL);
            connection = (HttpURLConnection) manifestUrl.openConnection();

            File destinationFile = new File(downInfo.LocalVideoFilePath);
            file = destinationFile;
            // An existing file at the target path means a partial download, so the request resumes
            // after its last byte.
            if (destinationFile.isFile()) {
                //File partially exists, lets resume from where we left off

                // Length of file already downloaded
                long downloadedFileLength = destinationFile.length();

                // A separate request without a Range header reports the full length.
                // getContentLength returns -1 when the length is unknown.
                if (downInfo.FileSizeTotalBytes == 0) {
                    //We only need to lookup the file size if we don't have it yet...
                    HttpURLConnection fileSizeUrlConnection = (HttpURLConnection) manifestUrl.openConnection();
                    fileSizeUrlConnection.connect();
                    int tempFileSize = fileSizeUrlConnection.getContentLength();
                    fileSizeUrlConnection.disconnect();
                    downInfo.FileSizeTotalBytes = tempFileSize;

                    SdkLog.getLogger().log(Level.INFO, "Found full size of file: " + downInfo.FileSizeTotalBytes);
                }
                downInfo.FileSizeDownloadedBytes = downloadedFileLength;

                SdkLog.getLogger().log(Level.INFO, "Updating bytesDownloaded to reflect file size on disk."
                        + "  status.bytesDownloaded = " + downInfo.FileSizeDownloadedBytes
                        + " file.length() = " + downloadedFileLength);

                // If the file size on disk is same as most recent, then there is nothing further to downlaod
                if (downInfo.FileSizeDownloadedBytes == downInfo.FileSizeTotalBytes) {
                    SdkLog.getLogger().log(Level.INFO, "File already completely downloaded.  Setting status to DonwloadCompleted...");
                    // The status passes through Started before Complete so that OnDownloadStarted
                    // sees a started download.
                    this.mDownloaderRequest.downloadInfo.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadStarted;
                    downInfo.FileSizeDownloadedBytes = downInfo.FileSizeTotalBytes;
                    // Downloads were never actually marked as started previously, so let's do that here...
                    mDownloaderRequest.delegate.OnDownloadStarted(this.mDownloaderRequest.downloadInfo);
                    downInfo.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadComplete;
                } else {
                    // If file has not finished downloading yet, then setup the range header so
                    // we can resume downloading from where we left off.
                    SdkLog.getLogger().log(Level.INFO, "resuming download at " +
                            downInfo.FileSizeDownloadedBytes + " bytes");
                    // The range is open-ended from the byte count on disk. For example, 4,000
                    // bytes on disk gives "bytes=4000-".
                    connection.setRequestProperty("Range", "bytes=" + downInfo.FileSizeDownloadedBytes + "-");
                }

                if (downInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadComplete) {
                    onPostExecute();
                    return;
                }

                // file becomes the parent directory, so vidFile below points back at the same
                // partial file.
                fileName = destinationFile.getName();
                file = new File(destinationFile.getParent());
            }

            // With no partial file, LocalVideoFilePath is used as a directory, and the file name
            // comes from the connection's URL.
            if (CommonUtils.isNullOrEmpty(fileName)) {
                URL redirectedUrl = connection.getURL();
                String urlString = redirectedUrl.toString();
                if(urlString.contains("ismvredirect.dmlib.com")) {
                    String query = redirectedUrl.getQuery();
                    // Only the query text before its last '/' is kept. The trailing "v" turns a
                    // guessed name ending in .ism into one ending in .ismv.
                    String urlString1 = query.substring(0, query.lastIndexOf("/"));
                    fileName = URLUtil.guessFileName(urlString1,null,null).concat("v");
                    SdkLog.getLogger().log(Level.FINE, "File name from redirect ISMV url: " + fileName);
                } else {
                // With no '/', the index is -1 and the whole string becomes the name.
                int index = urlString.lastIndexOf('/');
                fileName = urlString.substring(index + 1, urlString.length());
            }
           }
            file.mkdirs();
            vidFile = new File(file, fileName);
            downInfo.LocalVideoFilePath = vidFile.getPath();

            SdkLog.getLogger().log(Level.INFO, "file.exists() = " + vidFile.exists() +
                    " file.length() = " + vidFile.length() +
                    " status.fileSizeInBytes = " + downInfo.FileSizeTotalBytes);

            // A server that ignores Range replies 200 with the full body, so the file is rewritten
            // from the start.
            if (downInfo.FileSizeDownloadedBytes > 0 && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                downInfo.FileSizeDownloadedBytes = 0;
            }

            long contentLength = 0;

            try {
                // A missing header gives null, and parsing null also throws NumberFormatException,
                // so contentLength stays 0.
                contentLength = Long.parseLong(connection.getHeaderField("content-length"));
            } catch (NumberFormatException numberFormatException) {
                SdkLog.getLogger().log(Level.WARNING, "Failed to get content-length" +
                        " from connection header: ", numberFormatException);

                // Set the minimum file size in the event it was not properly set previously
                SdkLog.getLogger().log(Level.WARNING, "Setting downInfo.FileSizeTotalBytes to 1");
                downInfo.FileSizeTotalBytes = 1;
            }
            // A ranged response reports only the remaining bytes, so bytes already on disk are
            // added. For example, 4,000 on disk plus 6,000 reported gives a total of 10,000.
            contentLength += downInfo.FileSizeDownloadedBytes;
            downInfo.FileSizeTotalBytes = contentLength;
            SdkLog.getLogger().log(Level.INFO, "FileSizeTotalBytes = " + contentLength);

            StatFs stat = new StatFs(file.getPath());

            long blockSize = stat.getBlockSize();
            long numberOfBlocks = stat.getAvailableBlocks();
            // For example, 4,096-byte blocks with 1,000 available gives 4,096,000 bytes.
            long freeSpaceInBytes = blockSize * numberOfBlocks;

            long remainingBytesToDL = contentLength - downInfo.FileSizeDownloadedBytes;
            SdkLog.getLogger().log(Level.INFO, "freeSpaceInBytes = " + freeSpaceInBytes
                            + " remainingBytesToDL = " + remainingBytesToDL
            );

            // Free space must exceed the remaining bytes. An exact match is treated as not enough.
            if (freeSpaceInBytes > remainingBytesToDL) {
                SdkLog.getLogger().log(Level.INFO, "Begin file download for " + downInfo);
                downloadFile(downInfo, connection);

            } else {
                SdkLog.getLogger().log(Level.SEVERE, "Not Enough Disk Space. Available space: " +
                        CommonUtils.readableFileSize(freeSpaceInBytes) +
                        " Needed space: " + CommonUtils.readableFileSize(remainingBytesToDL));
                String errorMessage = "Not Enough Disk Space.\r\nAvailable space: " +
                        CommonUtils.readableFileSize(freeSpaceInBytes) +
                        "\r\nNeeded space: " + CommonUtils.readableFileSize(remainingBytesToDL);
                DRMDownloadException e = new DRMDownloadException(errorMessage,
                        Enums.CDDRMDownloadExceptionType.DiskSpaceException);
                cancelDownload(downInfo, e);
            }

        } catch (IOException e1) {
            // I/O failures suspend the download so it can resume later. Any other exception
            // cancels it.
            SdkLog.getLogger().log(Level.SEVERE, "Error downloding video file: " + e1.getMessage() + " : " + e1.toString());
            downInfo.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadSuspended;
            this.mDownloaderRequest.delegate.OnDownloadSuspended(this.mDownloaderRequest.downloadInfo);
        } catch (Exception e) {
            SdkLog.getLogger().log(Level.SEVERE, "Error downloding video file: ", e);
            DRMDownloadException drmDownloadException = new DRMDownloadException(
                    "Unknown exception occurred during file download.",
                    Enums.CDDRMDownloadExceptionType.DownloadException);
            drmDownloadException.originalException = e;
            cancelDownload(downInfo, drmDownloadException);
        } finally {
            // Runs on every exit path, including the early return for an already complete file, so
            // the stream is closed before any deferred delete.
            cleanUp();

            this.mDownloaderRequest.Downloader = null;
            if (connection != null) {
                connection.disconnect();
            }
            SdkLog.getLogger().log(Level.FINE, "exiting the download thread for: " + this.mDownloaderRequest.downloadInfo.dbId);
        }
    }

    @Override
    public void pauseDownload() {
        super.pauseDownload();
        // Interrupting the worker makes the read loop stop at its next check.
        InterruptIfWorkerThread();
    }

    @Override
    public void deleteDownload() {
        // The file can only be removed now if no stream is writing to it. Otherwise cleanUp
        // deletes it after the stream closes.
        if (this.mDownloaderRequest.downloadInfo.DownloadStatus != Enums.CDDLStatus.CDDLStatusDownloading &&
                this.mDownloaderRequest.downloadInfo.LocalVideoFilePath != null) {
            // If not currently downloading the file, then we can delete it right now,
            // otherwise, it will be deleted later.
            File tempFile = new File(this.mDownloaderRequest.downloadInfo.LocalVideoFilePath);
            SdkLog.getLogger().log(Level.FINE, "Attempting to delete video file " + tempFile.getAbsolutePath());
            tempFile.delete();
        } else {
            // If the file is currently downloading right now, then it is deleted
            // during cleanup once the stream is closed.
            SdkLog.getLogger().log(Level.FINE, "Starting delete download process for currently downloading file...");
            deleteFileOnExit = true;
        }
        mDownloaderRequest.downloadInfo.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadDeleted;

        SdkLog.getLogger().log(Level.INFO, "ByteRangeDownloader::deleteDownload: " +
                mDownloaderRequest.downloadInfo.DownloadStatus.toString());
        mDownloaderRequest.Downloader = null;
        InterruptIfWorkerThread();
        onPostExecute();
    }
    
    /**
     * Downloads the file from the remote service to the local device
     *
     * @param downInfo      Contains information regarding the download including a filename, paths, url,
     *                      total required file size, and previous download size (if applicable)
     * @param urlConnection The HTTP url connection that is used to read the remote file
     **/
    private void downloadFile(DownloadedInfo downInfo, URLConnection urlConnection) throws IOException, FileNotFoundException {
        InputStream ins = urlConnection.getInputStream();
        // Append mode is used when resuming, because the Range request returns only the bytes after those
        // already in the file.
        output = new FileOutputStream(vidFile, downInfo.FileSizeDownloadedBytes > 0);
        byte data[] = new byte[1024];
        long totalDownloaded = 0;
        // Counting starts at the bytes on disk, so progress reflects the whole file and not just
        // this session.
        if (downInfo.FileSizeDownloadedBytes > 0) {
            totalDownloaded += downInfo.FileSizeDownloadedBytes;
        }

        int count;

        StopWatch totalTimeSw = new StopWatch();
        StopWatch progressSw = new StopWatch();

        totalTimeSw.start();
        progressSw.start();
        super.updateDownloadStatus(Enums.CDDLStatus.CDDLStatusDownloadStarted);
        long chunksDownloadedSinceLastUpdate = 0;
        //Check to see if this thread interrupted
        while ((count = ins.read(data)) != -1 && !workerThread.isInterrupted()) {
            totalDownloaded += count;
            downInfo.FileSizeDownloadedBytes = totalDownloaded;

            // For performance reasons we send updates to the activity only every 1500 ms
            if (progressSw.getElapsedTime() >= 1500L) {
                progressSw.stop();
                SdkLog.getLogger().log(Level.FINEST, "Publishing progress... chunks downloaded: " +
                        chunksDownloadedSinceLastUpdate + " in " + progressSw.getElapsedTime());
                updateDownloadProgress();
                progressSw.start();
                chunksDownloadedSinceLastUpdate = 0;
            }

            output.write(data, 0, count);
            chunksDownloadedSinceLastUpdate ++;

        }
        progressSw.stop();
        output.flush();
        output.close();
        output = null;
        ins.close();

        totalTimeSw.stop();
        long totalTime = totalTimeSw.getElapsedTime();
        //Make sure we don't divide by zero!
        if (totalTime == 0) {
            totalTime = 1;
        }
        // The formula converts bytes per ms, times 1000, to bytes per second, then multiplies by
        // 0.0078125 (8/1024) to get kbit/s. For example, 1,280,000 bytes in 10,000 ms gives 128 ×
        // 1000 × 0.0078125 = 1000 kbit/s.
        SdkLog.getLogger().log(Level.INFO, "Finished writing file..."
                        + "Total bytes download: " + totalDownloaded + " in " + totalTimeSw.getElapsedTimeSecs() +
                        " secs at a speed of: " + ((totalDownloaded / totalTime) * 1000 * 0.0078125) + " kbit/sec"
        );


        if (workerThread.isInterrupted()) {
            //If it was interrupted then it should no longer be downloading.
            SdkLog.getLogger().log(Level.FINE, "This download thread has been interrupted: " + downInfo.dbId);
        }
        // If the thread was not interrupted (downloaded was not cancelled) and it has finished downloading
        if ((downInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloading ||
                downInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadStarted) &&
                downInfo.FileSizeDownloadedBytes >= downInfo.FileSizeTotalBytes) {
            SdkLog.getLogger().log(Level.FINE, "Setting download to complete status...");
            downInfo.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadComplete;
        }

        onPostExecute();
    }

    /**
     * Closes the output stream and deletes the video and CC files if they are marked for deletion
     **/
    private void cleanUp() {
        try {
            if (output != null) {
                output.flush();
                output.close();
                output = null;
            }
            // deleteFileOnExit is set by deleteDownload when the file was still being written.
            if (vidFile != null && vidFile.exists() && deleteFileOnExit) {
                if (!vidFile.delete()) {
                    SdkLog.getLogger().log(Level.FINE, "Could not delete video file!");
                }
            }
            if (downInfo.ClosedCaptionFilePath != null) {
                ccFile = new File(downInfo.ClosedCaptionFilePath);
            }
            if (ccFile != null && ccFile.exists() && deleteFileOnExit) {
                if (!ccFile.delete()) {
                    SdkLog.getLogger().log(Level.FINE, "Could not delete CC file!");
                }
            }
        }
        catch (IOException ex) {
            SdkLog.getLogger().log(Level.SEVERE, "Could not close output stream!");
        }
    }

    /**
     * Gets the current thread so that it can be interrupted later.
     **/
    protected void SaveWorkerThreadReference() {
        // A thread is recorded only off the main looper, so an interrupt never targets the UI
        // thread. Plain threads have a null looper and are recorded.
        if ( Looper.myLooper() != Looper.getMainLooper() ) {
            workerThread = Thread.currentThread();
        }
    }

    /**
     * Interrupts the saved worker thread, if any.
     **/
    protected void InterruptIfWorkerThread() {
        if (workerThread != null) {
            SdkLog.getLogger().log(Level.FINE, "Attempting to interrupt DownloadWorkerTread");
            workerThread.interrupt();
        }
    }
}
