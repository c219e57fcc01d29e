/*
 * Shows the Android notifications for the download service and packs download requests into
 * Intents that start it. The static helpers build those Intents, and the overridden
 * BaseDownloaderService callbacks build RemoteViews from the download_notification layout for
 * progress, queue count, completion and errors. The ongoing notification is posted under
 * ONGOING_NOTIF_ID through the shared mDownloadingNotifyBuilder.
 * createDownloadingNotificationStatus replaces that builder; the progress, queue and network-error
 * methods reuse it, so they carry its title and tap intent only after a create. Completion and
 * per-download error notifications are posted under the download's dbId instead. When a thumbnail
 * URL is present, posting waits in a Runnable that loadNotificationImageBitmap runs once the image
 * load ends, whether or not it succeeded.
 */
package app.tordavia.shared.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.TaskStackBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;

import app.tordavia.shared.R;
import app.tordavia.shared.activities.HomeActivity;
import app.tordavia.shared.activities.LoaderActivity;
import app.tordavia.shared.util.Utils;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.drmdownload.BaseDownloaderService;

public class DownloaderService extends BaseDownloaderService {

	private static final String LOG_TAG = CDLog.makeLogTag(DownloaderService.class);

	
	/**
	 * Builder for the ongoing notification, shared across methods. Flags set on it, such as
	 * ongoing false and auto-cancel from the error methods, stay on every later post until
	 * createDownloadingNotificationStatus swaps in a new builder.
	 */
	private Notification.Builder mDownloadingNotifyBuilder;
	private NotificationManager mDownloadingNotificationManager;
	private ImageLoader imageLoader;
	/**
	 * Inflated once in onCreate with no parent view.
	 */
	protected View vLayout;
	/**
	 * The RemoteViews last posted by createDownloadingNotificationStatus is kept here.
	 */
	private List<RemoteViews> activeNotificationViews;

	/**
	 * super.onCreate runs first, then every field the notification callbacks dereference is set
	 * up. No callback can run safely before this completes.
	 */
	public void onCreate() 
	{
		super.onCreate();
		imageLoader = ImageLoader.getInstance();
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

		vLayout = inflater.inflate(R.layout.download_notification, null);
		
		mDownloadingNotifyBuilder = new Notification.Builder(this);
		activeNotificationViews = new ArrayList<RemoteViews>();
		mDownloadingNotificationManager = (NotificationManager) 
				this.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Posts a dismissable error under the download's dbId, next to the ongoing notification. The
	 * status, progress bar and progress text are hidden in favour of the fixed error message.
	 */
	public void showDownloadErrorNotification(final DownloadedInfo  downInfo) 
	{
		try
		{
			CDLog.getLogger().log(Level.FINE, "Show Download Connection Error: Going to show Error in Notif");
			final RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.download_notification);
			remoteViews.setViewVisibility(R.id.downloadStatus,View.GONE);
			remoteViews.setViewVisibility(R.id.downloadNetworkErr,View.VISIBLE);
			remoteViews.setTextViewText(R.id.prodName, downInfo.ProductName);
			remoteViews.setTextViewText(R.id.downloadNetworkErr, 
					"Failed to download this file.  Please check disk space and network connection and retry.");
			remoteViews.setViewVisibility(R.id.notifDownloadProgressBar,View.GONE);
			remoteViews.setViewVisibility(R.id.progressText,View.GONE);
			
			// dbId is unboxed here, so a null dbId throws into the catch below and no error
			// notification is shown.
			final int notifyID = downInfo.dbId;
			final Runnable runnable = new Runnable() {
				
				@Override
				public void run() {
					// These flags are set on the shared builder, so later ongoing-notification
					// posts also become non-ongoing and auto-cancel until a new builder is
					// created.
					mDownloadingNotifyBuilder.setOngoing(false);
					mDownloadingNotifyBuilder.setAutoCancel(true);
					
					mDownloadingNotifyBuilder.setContent(remoteViews);
					mDownloadingNotificationManager.notify(notifyID, mDownloadingNotifyBuilder.getNotification());
				}
			};
			
			// With a thumbnail, posting is deferred until the image load finishes; without one,
			// the notification is posted right away.
			if (downInfo.ProductThumbnailUrl != null)
			{
				loadNotificationImageBitmap(remoteViews, downInfo.ProductThumbnailUrl,runnable);
			}
			else
			{
				runnable.run();
			}
		}
		catch(Exception e) 
		{
			CDLog.getLogger().log(Level.SEVERE, "Failed to show the download error notification:", e);
		}
		
	}
	
	/**
	 * Asks the download service to interrupt the downloads.
	 * @param deleteAllDownloads - whether all downloads should be deleted as well
	 */
	public static void sendInterruptRequest(Context ctx, boolean deleteAllDownloads)
	{
		// The service receives this as a start command carrying the INTERRUPT action and the
		// delete flag as extras.
		Intent i =  new Intent(ctx, DownloaderService.class);
		i.putExtra(__DOWNLOAD_ACTION, Enums.DownloadAction.INTERRUPT);
		i.putExtra(__DELETE_ALL_DOWNLOADS, deleteAllDownloads);
		ctx.startService(i);
	}
	
	/**
	 * Sends the download requests to the download service
	 * @param actionRequested - DownloadAction to be performed
	 * @param downInfo - DownloadedInfo needed to identify the download. Can be null.
	 * @return false if the request could not be sent
	 */
	public static boolean sendDownloadActionRequest(Context ctx, 
			Enums.DownloadAction actionRequested,
			DownloadedInfo downInfo, 
			Integer manifestDownloadMaxBitRate,
			boolean canDownloadOverData,
			String sdcardPath,
			boolean canDownloadToExternalStorage)
	{
		boolean result = true;
		try
		{
			Intent i =  new Intent(ctx, DownloaderService.class);
			i.putExtra(__DOWNLOAD_ACTION, actionRequested);
			// Only a DOWNLOAD action carries the bitrate, data, SD card path and external-storage
			// options. For every other action those parameters are dropped.
			if (actionRequested == Enums.DownloadAction.DOWNLOAD)
			{
				i.putExtra(__DOWNLOAD_MANIFEST_DOWNLOAD_MAX_BITRATE, manifestDownloadMaxBitRate);
				i.putExtra(__DOWNLOAD_CAN_DOWNLOAD_OVER_DATA, canDownloadOverData);
				i.putExtra(__DOWNLOAD_SD_CARD_PATH, sdcardPath);
				i.putExtra(__DOWNLOAD_CAN_DOWNLOAD_TO_EXTERNAL_STORAGE, canDownloadToExternalStorage);
			}
			if (downInfo != null) 
			{	
				// downInfo travels as a JSON string built with a default Gson, so the receiving
				// side has to parse it back into DownloadedInfo.
				String str = new GsonBuilder().create().toJson(downInfo);
				i.putExtra(__DOWNLOAD_INFO_FULL,str);
			} 
			
			ctx.startService(i);
		}
		catch(Exception e) 
		{
			result = false;
			CDLog.getLogger().log(Level.SEVERE, "Failed to sendDownloadActionRequest: ", e);
		}

		return result;
	}



	/**
	 * Removes only the ongoing notification. Completion and error notifications posted under a
	 * dbId stay visible.
	 */
	@Override
	public void cancelDownloadingNotification()
	{
		try
		{
			mDownloadingNotificationManager.cancel(ONGOING_NOTIF_ID);
		}
		catch(Exception e) 
		{
			CDLog.getLogger().log(Level.SEVERE, "Failed to cancel the download notification:", e);
		}
		
	}

	/**
	 * Uses its own builder and the dbId as notification id, so each finished download keeps a
	 * separate auto-cancel notification and the shared ongoing builder is left untouched. A null
	 * dbId shows nothing.
	 */
	public void showDownloadCompleteNotification(final DownloadedInfo downInfo) 
	{
		try
		{
			if (downInfo.dbId != null)
			{
				final RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.download_notification);
				remoteViews.setViewVisibility(R.id.downloadStatus,View.VISIBLE);
				remoteViews.setTextViewText(R.id.downloadStatus, 
						Utils.getCDDLStatusMsg(this,downInfo.DownloadStatus));
				remoteViews.setTextViewText(R.id.prodName, downInfo.ProductName);
				remoteViews.setViewVisibility(R.id.notifDownloadProgressBar,View.GONE);
				remoteViews.setViewVisibility(R.id.progressText,View.GONE);
				// Progress and queue views are hidden, leaving the product name and the status
				// text from Utils.getCDDLStatusMsg.
				remoteViews.setViewVisibility(R.id.numQueued,View.GONE);

				Intent resultIntent = new Intent(this, LoaderActivity.class);
				resultIntent.putExtra(Utils.PROD_DETAILS_INTENT_EXTRA_PRODUCT_DBID, downInfo.ProductId);
				resultIntent.putExtra(Utils.PROD_DETAILS_INTENT_EXTRA_BOOL_LAUNCH_FROM_NOTIF, true);
				
				// HomeActivity is placed beneath LoaderActivity in the synthetic back stack, so
				// pressing back after a tap lands on the home screen.
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
				stackBuilder.addParentStack(HomeActivity.class);
				stackBuilder.addNextIntent(resultIntent);
				// The dbId is used as the request code so each download keeps its own
				// PendingIntent and ProductId.
				final PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(downInfo.dbId, PendingIntent.FLAG_UPDATE_CURRENT);

				final Notification.Builder downloadCompleteNotifyBuilder = new Notification.Builder(this)
						.setContentTitle(downInfo.ProductName)
						.setContentText("Download Notifcation")
						.setSmallIcon(R.drawable.ic_launcher);
				downloadCompleteNotifyBuilder.setAutoCancel(true);
				final int notifyID = downInfo.dbId;

				final Runnable runnable = new Runnable() {
					@Override
					public void run() {
						downloadCompleteNotifyBuilder.setContentIntent(resultPendingIntent);
						downloadCompleteNotifyBuilder.setContent(remoteViews);
						mDownloadingNotificationManager.notify(notifyID, downloadCompleteNotifyBuilder.getNotification());
					}
				};

				if (downInfo.ProductThumbnailUrl != null)
				{
					loadNotificationImageBitmap(remoteViews, downInfo.ProductThumbnailUrl,runnable);
				}
				else
				{
					runnable.run();
				}
			}
		}
		catch(Exception e) 
		{
			CDLog.getLogger().log(Level.WARNING, "Failed to update the download notification progress:", e);
		}
	}

	/**
	 * Refreshes the ongoing notification with a fresh RemoteViews. Only the progress bar, name and
	 * text set here apply over the layout defaults; visibility choices made by
	 * createDownloadingNotificationStatus are not carried over.
	 */
	@Override
	public void updateDownloadingNotificationStatus(DownloadedInfo downInfo) 
	{
		try
		{
			if (downInfo.dbId != null)
			{			
				final RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.download_notification);
				// Expected on a 0 to 100 scale, because the bar's max is 100. For example, 42.567
				// floors to a bar value of 42.
				double progress = getDownloadPercentage(downInfo);
				remoteViews.setProgressBar(R.id.notifDownloadProgressBar, 
						100, 
						(int) Math.floor(progress), 
						false);
				
				remoteViews.setTextViewText(R.id.prodName, downInfo.ProductName);

				String displayText = "";
				// Text appears only when the total size is known. 42.567 becomes 0.42567, which
				// the pattern formats as "42.57%"; with a zero or negative total the text is
				// empty.
				if (downInfo.FileSizeTotalBytes > 0)
				{
					DecimalFormat decimalFormat = new DecimalFormat("#0.00%");			
					displayText = decimalFormat.format(progress/100);
				}
				
				remoteViews.setTextViewText(R.id.progressText, displayText);
							
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						// The builder field is read when the Runnable runs, so after a delayed
						// image load it posts through whichever builder is current then.
						mDownloadingNotifyBuilder.setContent(remoteViews);
						mDownloadingNotificationManager.notify(ONGOING_NOTIF_ID, mDownloadingNotifyBuilder.getNotification());
						
					}
				};
				
				if (downInfo.ProductThumbnailUrl != null)
				{
					CDLog.getLogger().log(Level.FINE, "Loading thumbnail url: " + downInfo.ProductThumbnailUrl);
					loadNotificationImageBitmap(remoteViews, downInfo.ProductThumbnailUrl,runnable);
				}
				else
				{
					runnable.run();
				}
			}
		}
		catch(Exception e) 
		{
			CDLog.getLogger().log(Level.WARNING, "Failed to update the download notification progress:", e);
		}
	}

	/**
	 * Starts a new ongoing notification for the download now in progress, replacing the shared
	 * builder. A null dbId skips everything.
	 */
	@Override
	public void createDownloadingNotificationStatus(final DownloadedInfo downInfo, final int queueSize) 
	{
		try
		{
			if (downInfo.dbId != null)
			{
				final RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.download_notification);
				remoteViews.setViewVisibility(R.id.prodImage,View.VISIBLE);
				remoteViews.setViewVisibility(R.id.downloadStatus,View.GONE);
				remoteViews.setViewVisibility(R.id.downloadNetworkErr,View.GONE);
				remoteViews.setViewVisibility(R.id.progressText,View.VISIBLE);
				remoteViews.setViewVisibility(R.id.notifDownloadProgressBar,View.VISIBLE);
				// The queued count is shown only for a positive queueSize; otherwise numQueued
				// keeps its layout default.
				if (queueSize > 0)
				{
					remoteViews.setViewVisibility(R.id.numQueued,View.VISIBLE);
					remoteViews.setTextViewText(R.id.numQueued, queueSize + " " + getString(R.string.notif_queued) );
				}

				Intent resultIntent = new Intent(this, LoaderActivity.class);
				resultIntent.putExtra(Utils.PROD_DETAILS_INTENT_EXTRA_PRODUCT_DBID, downInfo.ProductId);
				resultIntent.putExtra(Utils.PROD_DETAILS_INTENT_EXTRA_BOOL_LAUNCH_FROM_NOTIF, true);
				
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
				stackBuilder.addParentStack(HomeActivity.class);
				stackBuilder.addNextIntent(resultIntent);
				// Request code 0 with FLAG_UPDATE_CURRENT keeps a single PendingIntent for the
				// ongoing notification. Its extras are overwritten with the current ProductId on
				// each create.
				final PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

				mDownloadingNotifyBuilder = new Notification.Builder(this)
				.setContentTitle(downInfo.ProductName)
				.setContentText("Download Notifcation")
				.setSmallIcon(R.drawable.ic_launcher);

				mDownloadingNotifyBuilder.setOngoing(true);

				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						mDownloadingNotifyBuilder.setContentIntent(resultPendingIntent);
						mDownloadingNotifyBuilder.setContent(remoteViews);
						mDownloadingNotificationManager.notify(ONGOING_NOTIF_ID, mDownloadingNotifyBuilder.getNotification());
						// After a post the list holds exactly this one RemoteViews.
						activeNotificationViews.clear();
						activeNotificationViews.add(remoteViews);
					}
				};

				if (downInfo.ProductThumbnailUrl != null)
				{
					CDLog.getLogger().log(Level.FINE, "Loading product thumbnail: " + downInfo.ProductThumbnailUrl);
					loadNotificationImageBitmap(remoteViews, downInfo.ProductThumbnailUrl,runnable);
				}
				else
				{
					runnable.run();
				}
			}
		}
		catch(Exception e) 
		{
			CDLog.getLogger().log(Level.SEVERE, "Failed to create the download notification:", e);
		}		
	}
	
	/**
	 * Runs the Runnable whether the load completes, fails or is cancelled, so the notification is
	 * posted even without an image. Only a completed load sets prodImage.
	 */
	private void loadNotificationImageBitmap(final RemoteViews layout, String productThumbnailUrl, final Runnable runnable) 
	{

		imageLoader.loadImage(productThumbnailUrl, new ImageLoadingListener() {

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				CDLog.getLogger().log(Level.SEVERE, "Error loading image for notification");
				runnable.run();
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				CDLog.getLogger().log(Level.FINE, "Image bitmap loading complete");
				layout.setImageViewBitmap(R.id.prodImage, bitmap);
				runnable.run();
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				CDLog.getLogger().log(Level.SEVERE, "Error loading image for notification");
				runnable.run();
				
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
								
			}
		});
	}

	@Override
	public void updateDownloadingNotificationQueuedStatus(int queueSize)
	{
		try
		{
			// Posts content that carries only the queue-count setting over the layout defaults,
			// under the ongoing id.
			if (mDownloadingNotifyBuilder != null)
			{
				RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.download_notification);
				if (queueSize > 0)
				{
					remoteViews.setViewVisibility(R.id.numQueued,View.VISIBLE);
					remoteViews.setTextViewText(R.id.numQueued, queueSize + " " + getString(R.string.notif_queued));
				}
				else 
				{
					remoteViews.setViewVisibility(R.id.numQueued,View.GONE);
				}
				mDownloadingNotifyBuilder.setContent(remoteViews);
				mDownloadingNotificationManager.notify(ONGOING_NOTIF_ID, mDownloadingNotifyBuilder.getNotification());
			}
		}
		catch(Exception e) 
		{
			CDLog.getLogger().log(Level.WARNING, "Failed to update the download notification queue status:", e);
		}		
		
	}

	
	/**
	 * Turns the ongoing notification into a dismissable network error under the same id. It reuses
	 * the shared builder, so the title and tap intent from the last create remain.
	 */
	@Override
    public void showNetworkConnectionError() 
	{
		try
		{
			if (mDownloadingNotifyBuilder != null)
			{
				CDLog.getLogger().log(Level.FINE, "showNetworkConnectionError: Going to show Error in Notif");
				RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.download_notification);
				remoteViews.setViewVisibility(R.id.downloadStatus,View.GONE);
				remoteViews.setViewVisibility(R.id.downloadNetworkErr,View.VISIBLE);
				remoteViews.setViewVisibility(R.id.notifDownloadProgressBar,View.GONE);
				remoteViews.setViewVisibility(R.id.progressText,View.GONE);
				
				mDownloadingNotifyBuilder.setOngoing(false);
				mDownloadingNotifyBuilder.setAutoCancel(true);
				
				mDownloadingNotifyBuilder.setContent(remoteViews);
				mDownloadingNotificationManager.notify(ONGOING_NOTIF_ID, mDownloadingNotifyBuilder.getNotification());
			}
		}
		catch(Exception e) 
		{
			CDLog.getLogger().log(Level.WARNING, "Failed to create the network error notification:", e);
		}		

	}

}
