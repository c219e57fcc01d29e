/*
 * Fills one row of a downloads list from a stored download record. In onCreate it sets the row's
 * title, image, metadata badges, season and episode, remaining play time and rental expiry, then
 * asks an actions presenter to refresh the download buttons. Delete, play and pause/resume each
 * send a tracking event tagged "Downloads" before handing off to that actions presenter, which
 * shares this row's view. Player progress reports write into the record and are forwarded as well.
 */
package app.tordavia.shared.presenters;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.tordavia.shared.R;
import app.tordavia.shared.broadcast.models.BaseBroadcastEnums;
import app.tordavia.shared.broadcast.tracking.TrackingUtil;
import app.tordavia.shared.interfaces.IReportPlayerProgress;
import app.tordavia.shared.util.RentalHelper;
import app.tordavia.shared.views.LimitedMetadataItem;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.drmdownload.downloadsources.DownloadHelper;

public class DownloadsAdapterPresenter extends BasePresenter<DownloadsAdapterPresenter.IDownloadRowView> implements IReportPlayerProgress {

    private static final String LOG_TAG = DownloadsAdapterPresenter.class.getSimpleName();

    /**
     * The same record object is passed to the actions presenter, and reportPlayerProgress writes
     * into it.
     */
    private DownloadedInfo mDownloadInfo;
    private RentalHelper mRentalHelper;
    private ProductDetailsActionsPresenter mActionPresenter;



    public DownloadsAdapterPresenter(IDownloadRowView view, DownloadedInfo downloadInfo) {
        super(view);
        mDownloadInfo = downloadInfo;
        mRentalHelper = new RentalHelper();
        // Resources are attached here so the helper can build expiry text when
        // updateExpirationInfoUI runs.
        mRentalHelper.attachResources(_view.getContext().getResources());
        // The actions presenter receives this row's view, so its button updates land on the same
        // row.
        mActionPresenter = new ProductDetailsActionsPresenter(downloadInfo, null, view);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        // Row content is filled first, then the download action buttons.
        updateUI();
        mActionPresenter.updateDownloadActionsUI();
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstance) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
    }

    public void initializeDeleteDownload(boolean confirm) {
        TrackingUtil.trackProductDetailsAction(_view.getContext(),
                BaseBroadcastEnums.EnumTrackingViewCategory.DELETEDOWNLOAD,
                mDownloadInfo.ProductName,
                "Downloads",
                null);
        mActionPresenter.initializeDeleteDownload(confirm);
    }

    public void initializePlayback(){
        TrackingUtil.trackProductDetailsAction(_view.getContext(),
                BaseBroadcastEnums.EnumTrackingViewCategory.PLAYVIDEO,
                mDownloadInfo.ProductName,
                "Downloads",
                null);
        mActionPresenter.initializePlayback();
    }

    public void initializePlayback(boolean isRental){
        TrackingUtil.trackProductDetailsAction(_view.getContext(),
                BaseBroadcastEnums.EnumTrackingViewCategory.PLAYVIDEO,
                mDownloadInfo.ProductName,
                "Downloads",
                null);
        mActionPresenter.initializePlayback(isRental);
    }


    public void initializePauseResume(){
        CDLog.getLogger().log(Level.FINE,"DownloadsAdapterPresenter passing to ProductDetailsActionPresenter...");
        // The tracked category reflects the state before the toggle: a paused download is tracked
        // as a resume, and any other status as a pause.
        TrackingUtil.trackProductDetailsAction(_view.getContext(),
                (mDownloadInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadPaused) ?
                        BaseBroadcastEnums.EnumTrackingViewCategory.RESUMEDOWNLOAD :
                        BaseBroadcastEnums.EnumTrackingViewCategory.PAUSEDOWNLOAD,
                mDownloadInfo.ProductName,
                "Downloads",
                null);
        mActionPresenter.initializePauseResume();
    }


    public void initializeSelectedDownload() {
        _view.showProductDetailPage(mDownloadInfo.ProductId);
    }


    private void updateUI() {
        updateProductInfoUI();
        int timeLeft;
        // Remaining time is shown only when both duration and progress are non-zero; a download
        // never played shows nothing.
        if(mDownloadInfo.PlaybackDuration != 0 && mDownloadInfo.PlaybackProgress != 0) {
            //PlaybackDuration is measured in minutes, but progress comes in as seconds.
            int totalDurationSec = mDownloadInfo.PlaybackDuration * 60;
            int playbackProgressSec = mDownloadInfo.PlaybackProgress;
            // For example, a duration of 90 minutes gives 5400 s; with 1800 s of progress, 3600 s
            // are left, which is shown as "60".
            timeLeft = totalDurationSec - playbackProgressSec;
            // Clamps to zero when the progress exceeds the duration.
            if(timeLeft < 0)
                timeLeft = 0;
            // Integer division drops partial minutes, so 59 s left shows "0" and 119 s shows "1".
            String timeLeftMin = Integer.toString(timeLeft / 60); //convert back to minutes
            _view.showPlaybackProgress(View.VISIBLE, timeLeftMin);
        } else {
            // INVISIBLE hides the text but keeps its layout space.
            _view.showPlaybackProgress(View.INVISIBLE, "");
        }
    }


    private void updateProductInfoUI() {
        ArrayList<LimitedMetadataItem> metaItems = new ArrayList<LimitedMetadataItem>();

        _view.setProductTitle(mDownloadInfo.ProductName);
        _view.setProductImageUrl(mDownloadInfo.ProductThumbnailUrl);

        // Only the calendar year of the reference date is shown.
        if(mDownloadInfo.ProductReferenceDate != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(mDownloadInfo.ProductReferenceDate);
            int year = cal.get(Calendar.YEAR);
            metaItems.add(new LimitedMetadataItem(LimitedMetadataItem.MetadataType.RELEASE_YEAR, true, String.valueOf(year)));
        }

        // Season and episode are sent to the view directly rather than added to metaItems.
        updateSeaonInfoUI();

        // Exactly one quality badge is always added, HD or SD.
        if(mDownloadInfo.IsHDQuality){
            metaItems.add(new LimitedMetadataItem(LimitedMetadataItem.MetadataType.HD, true, R.drawable.hd1));
        } else {
            metaItems.add(new LimitedMetadataItem(LimitedMetadataItem.MetadataType.SD, true, R.drawable.sd1));
        }

        if(mDownloadInfo.IsUltraviolet) {
            metaItems.add(new LimitedMetadataItem(LimitedMetadataItem.MetadataType.UV, true, R.drawable.uvlogosmall));
        }

        if(mDownloadInfo.ProductGuidanceRating != null) {
            metaItems.add(new LimitedMetadataItem(LimitedMetadataItem.MetadataType.RATING, true, mDownloadInfo.ProductGuidanceRating));
        }

        // Runtime is added as the raw minute count, and only when it is non-zero.
        if(mDownloadInfo.PlaybackDuration != 0) {
            metaItems.add(new LimitedMetadataItem(LimitedMetadataItem.MetadataType.RUNTIME, true, String.valueOf(mDownloadInfo.PlaybackDuration)));
        }
        // The items appear in the order added, together with the bullet string resource id.
        _view.showLimitedMetadata(metaItems, R.string.bullet);
        updateExpirationInfoUI();
    }


    public void updateExpirationInfoUI() {
        // There is no else branch, so when the helper returns null the expiry text is left as it
        // was rather than hidden.
        String expiration = mRentalHelper.getExpirationDateStringForEntitlement(null, mDownloadInfo);

        if(expiration != null) {
            CDLog.getLogger().log(Level.FINE,"Update expiration date for " + mDownloadInfo.ProductName + ": "+expiration);
            _view.showRentalExpiresTxt(View.VISIBLE, expiration);
        }
    }


    private void updateSeaonInfoUI() {
        // Each number is shown when present; the field is GONE only when both are null.
        if(mDownloadInfo.ProductSeasonNumber != null && mDownloadInfo.ProductEpisodeNumber != null) {
            _view.showSeasonEpisodeNumber(View.VISIBLE, mDownloadInfo.ProductSeasonNumber, mDownloadInfo.ProductEpisodeNumber);
        } else if(mDownloadInfo.ProductSeasonNumber == null && mDownloadInfo.ProductEpisodeNumber == null) {
            _view.showSeasonEpisodeNumber(View.GONE, null, null);
        } else {
            if(mDownloadInfo.ProductSeasonNumber == null) {
                _view.showSeasonEpisodeNumber(View.VISIBLE, null, mDownloadInfo.ProductEpisodeNumber);
            } else if(mDownloadInfo.ProductEpisodeNumber == null) {
                _view.showSeasonEpisodeNumber(View.VISIBLE, mDownloadInfo.ProductSeasonNumber, null);
            }
        }
    }


    /**
     * Manifest downloads and queued downloads are treated as available.
     * Otherwise the download is available only if its local video file exists.
     * @return boolean
     */
    public boolean isDownloadAvailableInExtStorage() {
        boolean available = true;
        // Only downloads that are neither manifests nor queued are checked on disk. For example, a
        // finished file download whose file has been removed reports false.
        if ((DownloadHelper.isManifest(mDownloadInfo.LocalVideoFilePath) == false) && (mDownloadInfo.DownloadStatus != Enums.CDDLStatus.CDDLStatusDownloadQueued)) {
            File file = new File((mDownloadInfo != null) ? mDownloadInfo.LocalVideoFilePath : "");
            available = ((file != null) && (file.exists()));
        }

        return available;
    }


    @Override
    public void reportPlayerProgress(int position, int productId) {
        // This updates only the in-memory record, and the row is not redrawn here; updateUI reads
        // the new progress only when it next runs.
        if(mDownloadInfo != null){
            mDownloadInfo.PlaybackProgress = position;
        }
        CDLog.getLogger().log(Level.FINE,"Handling Report Player Progress...:" + position);
        mActionPresenter.reportPlayerProgress(position, productId);
    }

    public interface IDownloadRowView extends ProductDetailsActionsPresenter.IProductDetailsActionsView {
        void setProductTitle(String title);
        void setProductImageUrl(String imageUrl);
        void showSeasonEpisodeNumber(int visibility, Integer season, Integer episode);
        void showPlaybackProgress(int visibility, String progress);
        void showLimitedMetadata(ArrayList<LimitedMetadataItem> metaItems, int stringId);
        void showRentalExpiresTxt(int visible, String expiration);
        void showProductDetailPage(Integer productId);
    }
}
