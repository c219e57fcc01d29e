package com.sollaza.sdk.lib.isdownload;

import com.cd.sdk.lib.obmelia.drm.CDDrmAgent;
import com.cd.sdk.lib.interfaces.drm.ICDDrmAgentInitDependencyContainer;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.obmelia.drmagent.v2.DRMAgent;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMCacheInfo;
import com.obmelia.drmagent.v2.DRMCacheState;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContent.DownloadAndPlayRequest;
import com.obmelia.drmagent.v2.DRMContent.VideoQualityLevel;
import com.obmelia.drmagent.v2.DRMContentState;
import com.obmelia.drmagent.v2.DRMError;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;
import sdk.tordavia.common.base.DownloaderBase;
import sdk.tordavia.common.models.DownloaderRequest;

/**
 * Downloads manifest-based content through the DRM agent. The agent wrapper, the agent and the
 * content object are each created on first use and then reused for the life of this downloader.
 */
public class ISManifestDownloader extends DownloaderBase {

	private final String logTag = "TordaViaAPI: " + ISManifestDownloader.class.getSimpleName();

	private CDDrmAgent cdDrmAgent;

	private DRMAgent drmAgent;

	private DRMContent drmContent;

	private ICDDrmAgentInitDependencyContainer initDependencyContainer;

	public ISManifestDownloader(DownloaderRequest request,
			ICDDrmAgentInitDependencyContainer initDependencyContainer) {
		super(request);

		this.initDependencyContainer = initDependencyContainer;
	}

	@Override
	protected String getLOG_TAG() {
		return logTag;
	}

	// Method that intializes the external DRMAgent
	protected CDDrmAgent getCDDRMAgent() {
		// A failure is only logged and null is returned. The field stays null, so the next call
		// tries getInstance again.
		try {
			if (this.cdDrmAgent == null) {
				SdkLog.getLogger().log(Level.WARNING, "Initializing DRMMediaSource");
				this.cdDrmAgent = CDDrmAgent.getInstance(initDependencyContainer);
			}
		} catch (Exception ex) {
			SdkLog.getLogger().log(Level.SEVERE, "Error initializing agent: ", ex);
		}
		return this.cdDrmAgent;
	}

	protected DRMAgent getDRMAgent() {
		// Cached after the first call. Relies on getCDDRMAgent having returned a non-null wrapper.
		if (this.drmAgent == null) {
			this.drmAgent = getCDDRMAgent().getDRMAgent();
		}
		return this.drmAgent;
	}

	protected DRMContent getDRMContent() {
		// The URL passes through TempFixContentUrl first. On failure the download is cancelled and
		// null is returned, and the next call retries the lookup.
		if (this.drmContent == null) {
			try {
				SdkLog.getLogger().log(Level.INFO, "Retrieving content based on content url.");
				this.drmContent = getCDDRMAgent().getDRMContentForURL(
						TempFixContentUrl(mDownloaderRequest.downloadInfo.ContentURL),
						mDownloaderRequest.downloadInfo.IsContentProtected);
			} catch (Exception ex) {
				SdkLog.getLogger().log(Level.SEVERE, "getDRMContent error: ", ex);
				DRMDownloadException e = new DRMDownloadException("Unknown exception occurred during file download.",
						Enums.CDDRMDownloadExceptionType.DownloadException);
				e.originalException = ex;
				cancelDownload(downInfo, e);
			}
		}
		return this.drmContent;
	}

	// Rewrites the "/manifest" path segment, matched case-insensitively, in lower case
	public static String TempFixContentUrl(String contentUrl) {
		String lowerCaseUrl = contentUrl.toLowerCase();
		int endAt = lowerCaseUrl.indexOf("/manifest");
		if (endAt > 1) {
			contentUrl = contentUrl.substring(0, endAt) + "/manifest" + contentUrl.substring(endAt + 9);
		}
		return contentUrl;
	}

	@Override
	public synchronized void run() {
		try {
			SdkLog.getLogger().log(Level.INFO, "Setting up download and play");
			SdkLog.getLogger().log(
					Level.INFO,
					"ManifestDownloadMaxBitRate: "
							+ ((getDownloadInfo().manifestDownloadMaxBitRate == null) ? "null"
									: getDownloadInfo().manifestDownloadMaxBitRate.toString()));

			DRMContent content = getDRMContent();
			if (content != null) {
				// Bit rate precedence: the level already partly cached, then the request's
				// manifestDownloadMaxBitRate, then Integer.MAX_VALUE. This lets a resumed download
				// keep the quality it started with.
				Integer maxBitRate = null;

				// Go ahead and try to get the state, just in case its partial
				if (getDRMAgent().getDownloadManager().isCached(content.getOriginalContentURI()) == DRMCacheState.PARTIAL) {
					// Ask the cache if there is some content already cached
					// (full or partial) for this ContentURI
					DRMCacheInfo cacheInfo = content.getDRMCacheInfo();
					if (cacheInfo != null) {
						// If there is, then retrieve the video quality level, which
						// represents the bitrate of the stored data
						maxBitRate = cacheInfo.getCachedVideoQualityLevel().mBitRate;
					}
				}

				if (maxBitRate == null) {
					maxBitRate = getDownloadInfo().manifestDownloadMaxBitRate;
				}

				if (maxBitRate == null) {
					SdkLog.getLogger().log(Level.INFO,
							"ManifestDownloadMaxBitRate is null so setting it to max int: " + Integer.MAX_VALUE);
					// With no cap, every level with a positive bit rate qualifies, so the highest
					// one is picked.
					maxBitRate = Integer.MAX_VALUE;
				}

				SdkLog.getLogger().log(Level.INFO, "Setting up download for max bit rate of: " + maxBitRate.toString());

				DRMContent content2Download = getDRMContent();
				DRMAgent agent = getDRMAgent();
				int maxVideoBitrate = maxBitRate;
				String localVideoFilePath = getDownloadInfo().LocalVideoFilePath;
				SdkLog.getLogger().log(Level.INFO, "Saving file to: " + localVideoFilePath);
				// A null or empty path keeps the agent's current cache path. It is set before the
				// download is enabled and started.
				if (localVideoFilePath != null && !localVideoFilePath.isEmpty()) {
					agent.getDRMAgentConfiguration().setContentCachePath(localVideoFilePath);
				}

				DownloadAndPlayRequest downloadAndPlayRequest = new DownloadAndPlayRequest();

				List<VideoQualityLevel> videoQualityLevels = content2Download.getVideoQualityLevels();

				SdkLog.getLogger().log(Level.FINE, "max video bitrate value in setupDownloadaAndPlay: " + maxVideoBitrate);
				VideoQualityLevel selectedVideoQualityLevel = selectVideoQualityLevel(maxVideoBitrate, videoQualityLevels);

				if (selectedVideoQualityLevel != null) {
					SdkLog.getLogger()
							.log(Level.FINE,
									"selected Quality Level for video is :"
											+ ((selectedVideoQualityLevel == null) ? "null" : selectedVideoQualityLevel
													.toString()));
				}

				downloadAndPlayRequest.mAudioTracks = filterAudioTracks(content2Download);
				downloadAndPlayRequest.mSubtitleTracks = content2Download.getSubtitleTracks();

				// Null only when the content lists no usable levels, and then the request's
				// quality level is left unset.
				if (selectedVideoQualityLevel != null) {
					downloadAndPlayRequest.mVideoQualityLevel = selectedVideoQualityLevel;
				}

				// Both counters at zero mark a fresh download, so leftover cached data is cleared
				// first. A download with progress keeps its cache.
				if (getDownloadInfo().PlaybackSecondsAvailable == 0 && getDownloadInfo().FileSizeDownloadedBytes == 0) {
					// If PlaybackSecondsAvailable and FileSizeDownloadedBytes
					// is 0 then let's make sure the download is new and clean
					safeDeleteDownload();
				}

				UUID downloadId = content2Download.enableDownloadAndPlay(downloadAndPlayRequest);
				SdkLog.getLogger().log(Level.INFO, "DownloadId = " + downloadId);

				// The listener is attached before download() is called.
				content2Download.setDownloadEventListener(new ManifestDownloadListener(this));

				SdkLog.getLogger().log(Level.INFO, "Starting download");
				// The id returned by the download manager is what ExternalId holds afterwards.
				UUID uid = getDRMAgent().getDownloadManager().download(drmContent);
				getDownloadInfo().ExternalId = uid.toString();
				SdkLog.getLogger().log(Level.INFO, "Download UUID: " + uid.toString());
			}

		} catch (DRMAgentException ex) {

			SdkLog.getLogger().log(Level.SEVERE, "ISManifestDownload DRMAgent error: ", ex);

			// INVALID_STATE gets an extra log line but is otherwise cancelled like any other agent
			// error.
			if (ex.getDRMError() == DRMError.INVALID_STATE) {
				SdkLog.getLogger().log(Level.INFO, "Drm invalid state. Not protected.");
			}

			DRMDownloadException e = new DRMDownloadException("DRMAgentException occurred during file download.",
					Enums.CDDRMDownloadExceptionType.DownloadException);
			e.originalException = ex;
			cancelDownload(downInfo, e);

		} catch (Exception ex) {
			SdkLog.getLogger().log(Level.SEVERE, "ISManifestDownload Unknown error: ", ex);
			DRMDownloadException e = new DRMDownloadException("Unknown exception occurred during file download.",
					Enums.CDDRMDownloadExceptionType.DownloadException);
			e.originalException = ex;
			cancelDownload(downInfo, e);
		}
	}

	@Override
	public void pauseDownload(boolean forStartManualDownload) {
		// With forStartManualDownload true, only the agent transfer is stopped. The base pause and
		// onPostExecute wait for a later pauseDownloadComplete call.
		this.startPauseDownload();

		if (!forStartManualDownload) {
			pauseDownloadComplete();
		}
	}

	public void pauseDownloadComplete() {

		// The base pause runs before onPostExecute.
		super.pauseDownload(false);
		this.onPostExecute();
	}

	protected void safeDeleteDownload() {
		// Errors are logged and swallowed, so a failed cleanup never stops the new download from
		// being set up.
		try {
			// Must be sure it's stopped
			this.startPauseDownload();

			// Delete it
			deleteFile();
		} catch (Exception exception) {
			// If it fails everything still ok. Just
			// makes sure everything is cleaned up from previous downloads.
			SdkLog.getLogger().log(Level.SEVERE, "Error while doing safe delete (exception is ignored): ", exception);
		}
	}

	@Override
	public synchronized void deleteDownload() {
		// Stops the agent transfer before clearing the cache, then marks the download deleted and
		// detaches it from the request.
		this.startPauseDownload();
		this.deleteFile();

		mDownloaderRequest.downloadInfo.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadDeleted;

		SdkLog.getLogger().log(Level.INFO, "Starting delete download process for currently downloading file...");
		mDownloaderRequest.Downloader = null;
		this.onPostExecute();
	}

	// Delete this file
	protected synchronized boolean deleteFile() {
		// True when nothing is cached. False when clearing fails or throws.
		boolean success = true;
		try {
			if (getDRMContent().hasCachedData()) {
				success = getDRMContent().clearCachedData();
			}
		} catch (Exception e) {
			SdkLog.getLogger().log(Level.SEVERE, "Exception while deleting file: ", e);
			success = false;
		}

		return success;
	}

	protected synchronized void startPauseDownload() {
		SdkLog.getLogger().log(Level.FINE, "Going to try to start pause of download");

		// Are we downloading
		DRMContent content = getDRMContent();
		if (content == null) {
			return;
		}
		UUID downAndPlayUuid = content.getDownloadAndPlayIdentifier();
		// No-op unless there is a download-and-play id and the content is in the DOWNLOADING
		// state.
		if (downAndPlayUuid != null && getDRMContent().getDRMContentState() == DRMContentState.DOWNLOADING) {
			try {
				// Cancel the download
				getDRMAgent().getDownloadManager().cancelDownload(downAndPlayUuid);
			} catch (NullPointerException npe) {
				SdkLog.getLogger().log(Level.SEVERE, "Did not find a downloadAndPlay with the UUID: " + downAndPlayUuid);
			} catch (Exception e) {
				SdkLog.getLogger().log(Level.SEVERE, "Error when trying to cancel downloadAndPlay UUID: " + downAndPlayUuid);
			}
		}
	}

	/**
	 * Filter the existing audio tracks into a list of known types.
	 * 
	 * @return The filtered list of DRMContent.AudioTrack.
	 * @remark There may be unknown audio codecs, depending on where the content is downloaded.
	 */
	private static List<DRMContent.AudioTrack> filterAudioTracks(DRMContent drmContent) {
		SdkLog.getLogger().log(Level.FINE, "Filtering unknown audio tracks");

		List<DRMContent.AudioTrack> filteredAudioTracks = new ArrayList<DRMContent.AudioTrack>();
		// Tracks with a known codec keep their order. The result is empty when every codec is
		// unknown.
		for (int index = 0; index < drmContent.getAudioTracks().size(); index++) {
			DRMContent.AudioTrack eachTrack = drmContent.getAudioTracks().get(index);

			if (eachTrack.mAudioCodec != DRMContent.AudioCodec.UNKNOWN) {
				filteredAudioTracks.add(eachTrack);
			} else {
				SdkLog.getLogger().log(Level.FINE,
						"Found unknown audio codec in track: " + eachTrack.mName + "|" + eachTrack.mLanguage);
			}
		}

		return filteredAudioTracks;
	}

	/**
	 * Selects the highest quality level whose bit rate does not exceed the specified max bit rate.
	 * 
	 * @param maxVideoBitrate
	 *            The download max bit rate for which we want to select the best video quality level.
	 * @param videoQualityLevels
	 * @return The highest quality level whose bit rate does not exceed the specified max bit rate.
	 * @remark If no quality level fits the specified max bit rate, the lowest quality is used.
	 */
	private VideoQualityLevel selectVideoQualityLevel(int maxVideoBitrate,
			List<VideoQualityLevel> videoQualityLevels) {
		// Example with levels 400k, 800k and 1200k: a max of 1000k gives 800k, and a max of 300k
		// gives the lowest, 400k. Levels with a non-positive bit rate are never chosen, so null is
		// returned when all of them are.
		SdkLog.getLogger().log(Level.FINE, "Finding video quality level to download");

		// Video quality levels might not be available for all content.
		if (videoQualityLevels == null || videoQualityLevels.size() <= 0) {
			return null;
		}

		// First we try to find the closest video quality level for the specified max bit rate.
		VideoQualityLevel deepestVideoQualityLevel = null;
		for (VideoQualityLevel eachVideoQualityLevel : videoQualityLevels) {
			// A non-positive max bit rate matches no level.
			if (maxVideoBitrate <= 0) {
				SdkLog.getLogger().log(Level.FINE, "Max bit rate less than 0");
				break;
			}

			// Skip levels without a bit rate or above the max bit rate
			if (eachVideoQualityLevel.mBitRate <= 0 || eachVideoQualityLevel.mBitRate > maxVideoBitrate) {
				continue;
			}

			// With "<=", the last of several equal bit rates in the list wins.
			if (deepestVideoQualityLevel == null || deepestVideoQualityLevel.mBitRate <= eachVideoQualityLevel.mBitRate) {
				deepestVideoQualityLevel = eachVideoQualityLevel;
			}
		}

		if (deepestVideoQualityLevel == null && videoQualityLevels.size() > 0) {
			SdkLog.getLogger().log(Level.FINE, "Video quality not found. Getting lowest level");

			VideoQualityLevel lowestVideoQualityLevel = null;
			for (VideoQualityLevel videoQualityLevel : videoQualityLevels) {
				if (videoQualityLevel.mBitRate > 0
						&& (lowestVideoQualityLevel == null || videoQualityLevel.mBitRate <= lowestVideoQualityLevel.mBitRate)) {
					lowestVideoQualityLevel = videoQualityLevel;
				}
			}

			deepestVideoQualityLevel = lowestVideoQualityLevel;
		}

		return deepestVideoQualityLevel;
	}
}
