/*
 * Saves playback position for one downloaded item. The constructor loads its DownloadedInfo record
 * by database id, and each callback writes PlaybackProgress and saves the record through the same
 * DownloadDbHelper. Stopping saves the given position, and finishing resets it to 0 so the next
 * playback starts at the beginning.
 */
package com.cd.sdk.lib.playback;

import android.content.Context;

import com.cd.sdk.lib.interfaces.playback.IMediaProgressUpdater;
import com.cd.sdk.lib.models.download.DownloadedInfo;

import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;
import sdk.tordavia.db.helper.DownloadDbHelper;

public class DownloadMediaProgressUpdater implements IMediaProgressUpdater
{
	private DownloadedInfo downloadedInfo;
	private DownloadDbHelper dbHelper;
	public DownloadMediaProgressUpdater(Context ctx, int id)
	{
		this.dbHelper = new DownloadDbHelper(ctx);
		this.downloadedInfo = this.dbHelper.getDownloadInfo(id);
	}

	@Override
	public void updateContentProgress(Integer progressSeconds)
	{
		SdkLog.getLogger().log(Level.FINE, "Updated downloaded content progress for product: " + this.downloadedInfo.ProductName + " progress seconds: " + progressSeconds);
		this.downloadedInfo.PlaybackProgress = progressSeconds;
		this.dbHelper.saveDownloadedInfo(this.downloadedInfo);
	}

	@Override
	public void contentStopped(Integer progressSeconds)
	{
		updateContentProgress(progressSeconds);
	}

	@Override
	public void contentViewingComplete()
	{
		updateContentProgress(0);
	}

}
