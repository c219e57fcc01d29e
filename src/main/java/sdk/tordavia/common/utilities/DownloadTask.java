/*
 * Downloads one file in the background to the path named in its request and reports the outcome to
 * the request's delegate on the UI thread. doInBackground can ask the server for the content
 * length, then checks that external storage is mounted writable and that free space exceeds that
 * length, then streams the body to the target file. Failures are stored in the object's error
 * field instead of being thrown. onPostExecute reads that field to choose between the success and
 * error callbacks.
 */
package sdk.tordavia.common.utilities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;

import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.responses.DownloadExtraFileResponse;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.CommonUtils;
import sdk.tordavia.common.SdkLog;

public class DownloadTask extends AsyncTask<FileDownloadObj, Boolean , FileDownloadObj>{

	public static final String LOG_TAG = CDLog.makeLogTag(DownloadTask.class);

	@Override
	protected FileDownloadObj doInBackground(FileDownloadObj... fileDownloadObj) {

		// Only the first object passed is used; a null or empty argument returns null.
		if(fileDownloadObj != null && fileDownloadObj.length != 0 )
		{
			String fileURL = fileDownloadObj[0].request.fileURL;
			String savePath = fileDownloadObj[0].request.savePath;
			fileDownloadObj[0].error = null;
			try {
				URL url = new URL(fileURL);

				// Takes the text after the last separator, so a/b/c.mp4 gives c.mp4.
				String fileName = savePath.substring(savePath.lastIndexOf(File.separatorChar) + 1,savePath.length());
				// Stays 1 byte when the size is not checked or the server reports -1, so the
				// free-space test then passes with any space left.
				long fileSize = 1;
				if(fileDownloadObj[0].request.checkFileSize){
					URLConnection conn = url.openConnection();
					conn.connect();
					fileSize = conn.getContentLength();
					// This connection is opened only to read the length header; the body is
					// fetched later through a separate stream.
					if (conn instanceof HttpURLConnection) ((HttpURLConnection) conn).disconnect();
					if (fileSize == -1) {
						SdkLog.getLogger().log(Level.WARNING,"-1 sent for file size by server.  Make sure server configurations are correct for file downloads.");
						fileSize = 1;
					}
				}
				Boolean externalStorageWritable = false;
				Boolean externalStorageAvailable = false;

				Context context = fileDownloadObj[0].request.context;
				if ( savePath != null)
				{
					String state = Environment.getExternalStorageState();

					if (Environment.MEDIA_MOUNTED.equals(state)) {
						// We can read and write the media
						externalStorageAvailable = externalStorageWritable = true;
					} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
						// We can only read the media
						externalStorageAvailable = true;
						externalStorageWritable = false;
					} else {
						// Something else is wrong. It may be one of many other states, but all we need
						//  to know is we can neither read nor write
						externalStorageAvailable = externalStorageWritable = false;
					}

					externalStorageWritable = externalStorageAvailable && externalStorageWritable;

					// Free space is measured on the app's external files directory, whatever
					// directory savePath points to.
					File path = context.getExternalFilesDir(null);
					StatFs statFs = new StatFs(path.getPath());

					InputStream is = null;
					FileOutputStream fos = null;

					// Keeps everything up to and including the last separator; mkdirs creates any
					// missing parent directories.
					String filePath = savePath.substring(0, savePath.lastIndexOf(File.separatorChar) + 1);
					File fileDirectory = new File(filePath);
					fileDirectory.mkdirs();
					File file = new File(fileDirectory,fileName);

					SdkLog.getLogger().log(Level.INFO, "Saving file to: " + file.getPath());

					// Any earlier file is deleted before the storage and space checks, so a failed
					// check leaves no file at the path.
					if (file.exists()) file.delete();
					if (externalStorageWritable) {
						// Gets the block size on the device
						long blockSize = statFs.getBlockSize();
						// For example 4096-byte blocks times 1000 available blocks gives 4,096,000
						// bytes.
						long availableFreeMemory = blockSize * statFs.getAvailableBlocks();

						if (availableFreeMemory > fileSize) {
							try {
								is = new BufferedInputStream(url.openStream());

								if (savePath != null) {
									fos = new FileOutputStream(file);
								}
								else {
									fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
								}

								// Copies in 1 KB chunks until read returns -1 at the end of the
								// stream.
								byte data[] = new byte[1024];
								int count;
								while ((count = is.read(data)) != -1) {   

									// Once cancelled, the rest of the stream is read but not written
									if (!isCancelled()) {
										fos.write(data, 0, count);
									}
								}
								fos.flush();   
							} finally {
								try {
									if(fos!=null) fos.close();
								} finally {
									if(is!=null) is.close();
								}
							}
						} else {
							// Returning here keeps the disk-space exception type, which the
							// generic catch below would otherwise replace.
							fileDownloadObj[0].error = new DRMDownloadException("Not Enough Disk Space For File Download.\r\n"
									+ "Available space: " + CommonUtils.readableFileSize(availableFreeMemory) + "\r\n"
									+ "Needed space: " + CommonUtils.readableFileSize(fileSize), Enums.CDDRMDownloadExceptionType.DiskSpaceException);

							return fileDownloadObj[0];
						}
					} else {
						fileDownloadObj[0].error = new DRMDownloadException("File Download: External Storage does not exist or is not writable.", 
								Enums.CDDRMDownloadExceptionType.NoExternalStorageException);

						return fileDownloadObj[0];
					}
				}
				else
				{
					new DRMDownloadException("savePath cannot be null", Enums.CDDRMDownloadExceptionType.DownloadException);
					cancel(false);
				}
			} catch(Exception ex) {
				// Any exception, such as a malformed URL or an I/O failure, becomes a
				// DownloadException that keeps the cause in originalException.
				SdkLog.getLogger().log(Level.SEVERE,"Error downloding "+fileURL, ex);
				fileDownloadObj[0].error = new DRMDownloadException("Error downloding "+fileURL+": " + ex.getMessage(), Enums.CDDRMDownloadExceptionType.DownloadException);
				fileDownloadObj[0].error.originalException = ex;
				return fileDownloadObj[0];
			}
		}
		else {
			return null;
		}

		return fileDownloadObj[0];
	}

	@Override
	protected void onPostExecute(FileDownloadObj fileDownloadObj) {
		// A null error means success; the response carries back the request's save path and token
		// so the caller can match it.
		if (fileDownloadObj.error == null)
		{
			DownloadExtraFileResponse response = new DownloadExtraFileResponse();
			response.savePath = fileDownloadObj.request.savePath;
			response.token = fileDownloadObj.request.token;
			fileDownloadObj.delegate.OnRequestSuccessful(response);
		}
		else
		{
			fileDownloadObj.delegate.OnRequestError(fileDownloadObj.request.token, fileDownloadObj.error);
		}
	}
}
