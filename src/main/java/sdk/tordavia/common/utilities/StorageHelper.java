package sdk.tordavia.common.utilities;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where downloaded videos are kept.
 */
public class StorageHelper {

	/**
	 * The folder for downloaded videos, ending with a separator: the app's external movies folder
	 * when external storage may be used and is mounted, else its internal files folder; the
	 * configured sdCardPath, when set, is a sub-folder of it. The folder is created if missing.
	 */
	public static String getLocalVideoDownloadFolder(Context context, String sdCardPath, boolean canUseExternalStorage) {
		File root = null;
		if (canUseExternalStorage && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			root = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
		}
		if (root == null) {
			root = context.getFilesDir();
		}
		File folder = (sdCardPath != null && sdCardPath.trim().length() > 0) ? new File(root, sdCardPath) : root;
		folder.mkdirs();
		String path = folder.getAbsolutePath();
		return path.endsWith(File.separator) ? path : path + File.separator;
	}
}
