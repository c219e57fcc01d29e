/*
 * Reads and writes whole text files in the app's private storage, with static helpers for clearing
 * a directory, listing an asset folder and testing a path. Write and Read are synchronized, so a
 * read never overlaps a write through the same provider. Failures are logged and reported as false
 * or null rather than thrown.
 */
package sdk.tordavia.common.utilities;

import android.content.Context;
import android.content.res.AssetManager;

import com.cd.sdk.lib.interfaces.utilities.IFileStorage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;

/**
 * FileStorageProvider reads and writes files on the device.
 */
public class FileStorageProvider implements IFileStorage {
	public static final String LOG_TAG = FileStorageProvider.class.getSimpleName();


	private Context context;

	public FileStorageProvider(Context context) {
		this.context = context;
	}

	/**
	 * Helper method for data-model saving.  Will write the entire string contents to the specified file,
	 * will overwrite any existing files
	 */
	@Override
	public synchronized boolean Write(String filename, String fileContents) {
		boolean success = false;

		FileOutputStream outputStream = null;
		try {
			// MODE_PRIVATE replaces any existing content; the string is encoded with the platform
			// default charset.
			outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
			outputStream.write(fileContents.getBytes());
			success = true;
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.SEVERE,"Error writing to file:" + e.toString());
			return success;

		} finally {
			try {
				if(outputStream != null)
					outputStream.close();
			} catch (IOException e) {
				SdkLog.getLogger().log(Level.SEVERE,"Error writing to file:" + e.toString());
				// A failed close turns an otherwise successful write into false.
				success = false;
			}
		}
		return success;
	}

	/**
	 * Deletes the files directly inside the given directory
	 */
	public synchronized static boolean DeleteDirectoryContents(String path) {
		boolean success = false;
		File dir = new File(path);
		if (dir.isDirectory()) {
			SdkLog.getLogger().log(Level.FINE,"Deleting contents of: " + path);

			String[] children = dir.list();
			// Only direct children are removed; deleting a non-empty subdirectory returns false,
			// yet the method still reports true.
			for (int i = 0; i < children.length; i++) {
				new File(dir, children[i]).delete();
			}
			success = true;
		}
		return success;
	}


	public static String[] getFolderContents(AssetManager assetManager,String subFolder){

		String[] fileList = null;
		try {
			// The result stays null when listing the asset folder throws.
			fileList = assetManager.list(subFolder);
		} catch (IOException e) {
			SdkLog.getLogger().log(Level.FINEST,"error listing"+subFolder,e);
		}

		return fileList;
	}

	/**
	 * Helper method for data-model reading.  Will read the entire string contents of the specified file.
	 */
	@Override
	public synchronized String Read(String filename) {
		FileInputStream inputStream = null;
		StringBuffer fileContent = null;
		try {
			// A missing file is only logged here, and the null stream then makes Read return null.
			inputStream = context.openFileInput(filename);

		} catch (IOException e) {
			SdkLog.getLogger().log(Level.FINE,"Error opening the file " + filename);
		}

		try {
			if (inputStream != null) {
				fileContent = new StringBuffer("");
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader buffreader = new BufferedReader(inputStreamReader);
				String line;
				line = buffreader.readLine();
				// Line breaks are dropped, and reading stops at the first line that is the word
				// null in any case, so lines a, NULL, b give a.
				while (line != null && !line.trim().equalsIgnoreCase("null")) {
					fileContent.append(line);
					line = buffreader.readLine();
				}
				inputStreamReader.close();
			}
		} catch (IOException e) {
			SdkLog.getLogger().log(Level.FINE,"Error opening the file " + filename);
			// A read error discards anything already read, so callers get null rather than partial
			// content.
			fileContent = null;

		} finally {
			if (inputStream != null)
				try {
					inputStream.close();
				} catch (IOException e) {
					SdkLog.getLogger().log(Level.FINE,"Error closing the file " + filename);
				}
		}

		return fileContent != null ? fileContent.toString() : null;
	}

	/**
	 * Check if a file exists in the device 
	 */
	public boolean checkFileExists(String filePath) {
		boolean isFileExists = false;

		try{
			File file = new File(filePath);
			// The path is used as given, not resolved against the app's private files directory.
			isFileExists = file.exists();
		}
		catch(Exception ex)
		{
			SdkLog.getLogger().log(Level.SEVERE,"Error checking file exists", ex);
		}
		return isFileExists;
	}

}
