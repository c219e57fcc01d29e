/*
 * Presenter for a season's episode screen: it pairs each episode of the season product with any
 * download record for that episode, then fills the view with season header data, an optional
 * purchase link and the episode list. onResume draws on the first call; after a pause it first
 * reloads download records from the product store. A redraw is skipped unless a timestamp check
 * allows it. Download status broadcasts update the matching episode's record in place and push it
 * to the view. On non-phone devices, choosing an episode loads its detail beside the list.
 */
package app.tordavia.shared.presenters;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.tordavia.shared.R;
import app.tordavia.shared.controller.OrderFlowController;
import app.tordavia.shared.interfaces.IView;
import app.tordavia.shared.settings.GuidanceRatingHelper;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.message.DownloadStatusBroadcastMessage;
import sdk.tordavia.db.message.RetrieveDownloadsRequest;
import sdk.tordavia.db.orm.PersistAccessResponse;
import sdk.tordavia.productstore.ProductStoreClient;
import sdk.tordavia.productstore.ProductStoreException;
import sdk.tordavia.webservice.models.Episode;
import sdk.tordavia.webservice.models.GuidanceRatingThumbnail;
import sdk.tordavia.webservice.models.MergedProduct;
import sdk.tordavia.webservice.models.PricetagPlan;
import sdk.tordavia.webservice.models.PricingPlan;
import sdk.tordavia.webservice.models.ProductMetadata;
import sdk.tordavia.webservice.models.ProductThumbnail;
import sdk.tordavia.webservice.util.Enumerations;

/**
 * Receives download status changes through ProductDetailsHostPresenter.IDownloadStatusListener, so
 * onStatusUpdate can arrive at any time, including before the first loadUI has built mEpisodes.
 */
public class ProductDetailsEpisodesPresenter extends BasePresenter<ProductDetailsEpisodesPresenter.IProductDetailsEpisodesView> implements ProductDetailsHostPresenter.IDownloadStatusListener {
    public static String LOG_TAG = ProductDetailsEpisodesPresenter.class.getSimpleName();

    /**
     * Season product whose episodes are listed; loadUI and updateUI guard against null, leaving an
     * empty episode list.
     */
    private MergedProduct mSeason;
    /**
     * Time of the last draw by updateUI. loadUI compares it with the settings' last refresh date
     * to decide whether to redraw.
     */
    private Date mLastRefreshDate;
    /**
     * Download records keyed by episode product Id, as looked up by
     * EpisodicDownloadData.loadEpisodicDownloadData.
     */
    private HashMap<Integer, DownloadedInfo> mDownloads;
    /**
     * Rebuilt on every loadUI; its positions are the indices passed to selectEpisode and received
     * by initializeSelectedChild.
     */
    private List<EpisodicDownloadData> mEpisodes;
    private OrderFlowController mOrderFlowController;
    /**
     * Set by onPause so the next onResume reloads downloads instead of only redrawing.
     */
    private boolean mPaused;

    public interface IProductDetailsEpisodesView extends IView {
        void setHeaderText(Integer eNumber);

        void setHeaderText();

        void showTitle(String title);

        void showEpisodeList(List<EpisodicDownloadData> episodes);

        void showEpisodeLinearLayoutList(List<EpisodicDownloadData> episodes);

        void showEpisodeDetail(Integer productId, OrderFlowController orderFlowController);

        void showEpisodeDetail(ProductThumbnail product);

        int getEpisodeSelected();

        void selectEpisode(int episodeToSelect);

        void showProductPurchaseLink(int visibility, String purchaseText, List<PricetagPlan> plans, ProductMetadata productMetadata);

        void updateEpisodeDownloadStatus(DownloadedInfo otherDownInfo);

        void setSelectionToHandleRefresh(Integer episodeNum);

        void showSeasonMetadata(String metadata);

        void showProductThumbnail(String url);
    }

    public ProductDetailsEpisodesPresenter(MergedProduct product, HashMap<Integer, DownloadedInfo> downloads, IProductDetailsEpisodesView view, OrderFlowController orderController) {
        super(view);
        mSeason = product;
        mDownloads = downloads;
        mOrderFlowController = orderController;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        // On a restore, stamping now as the last draw means the first loadUI redraws only if
        // settings were refreshed afterwards (or hold no date).
        if (savedInstance != null) {
            mLastRefreshDate = new Date(System.currentTimeMillis());
        }
    }

    @Override
    public void onResume() {
        // The first resume just loads the UI. A resume after a pause refreshes mDownloads first,
        // then clears the flag.
        if (mPaused) {
            updateDownloadInfo();
            mPaused = false;
        } else {
            loadUI();
        }
    }

    // Updating downloaded list if user pause and resume while episode page open
    private void updateDownloadInfo() {
        // Queries the product store synchronously on the calling thread. If there are no records
        // or the query fails, the existing mDownloads map is kept and only a log line is written.
        RetrieveDownloadsRequest request = new RetrieveDownloadsRequest(_view.getContext());
        ProductStoreClient psClient = new ProductStoreClient(_view.getContext());
        try {
            PersistAccessResponse<DownloadedInfo> psResponse = psClient.RetrieveDownloads(request);
            if(psResponse.itemList != null && !psResponse.itemList.isEmpty()) {
                CDLog.getLogger().log(Level.FINE, "Found the downloads loading seaon detail page: " + psResponse.itemList.size());
                // Replaces the whole map, so records absent from the new result are dropped.
                mDownloads = DownloadedInfo.createDownloadsMap(psResponse.itemList);
            }
            else {
                CDLog.getLogger().log(Level.FINE, "No download info records found for season product: " + mSeason.metadataResponse.Product.Id);
            }
        } catch (ProductStoreException pex) {
            CDLog.getLogger().log(Level.FINE, "Error retrieving downloadedinfo for season product");
        }
        // Clear the draw stamp so loadUI redraws with the reloaded download data.
        mLastRefreshDate = null;
        loadUI();
    }

    @Override
    public void onPause() {
        mPaused = true;
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstance) {
        // Currently nothing in episode view state to be saved when reconstructing the fragment.
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Builds mEpisodes and redraws if needed. When browse/search is allowed, every episode is
     * listed; otherwise only entitled episodes are listed.
     */
    private void loadUI() {
        List<Episode> episodes = null;
        if (mSeason != null) {
            if (_view.getApplicationSettings().getAllowBrowseSearch()) {
                episodes = mSeason.getEpisodes();
            } else {
                episodes = mSeason.getEntitledEpisodes();
            }
        }
        // A null season gives a null episode list, which becomes an empty mEpisodes.
        mEpisodes = EpisodicDownloadData.loadEpisodicDownloadData(episodes, mDownloads);
        Date settingsLastRefreshDate = _view.getApplicationSettings().getLastRefreshDate();
        // The view is redrawn only when it was never drawn, when settings hold no refresh date, or
        // when settings were refreshed after the last draw. A first resume with no newer refresh
        // rebuilds mEpisodes but leaves the screen as it was.
        if (mLastRefreshDate == null || settingsLastRefreshDate == null
                || settingsLastRefreshDate.after(mLastRefreshDate)) {
            updateUI();
        }
    }

    /**
     * Pushes season header data, the purchase link and the episode list to the view, then stamps
     * mLastRefreshDate. This stamp is what later suppresses redraws in loadUI.
     */
    private void updateUI() {
        if (mSeason != null) {
            _view.showProductThumbnail(mSeason.metadataResponse.Product.ThumbnailUrl);
            _view.showTitle(mSeason.metadataResponse.Product.Name);

            // Get year only
            Calendar cal = Calendar.getInstance();
            // Only the calendar year of the reference date is shown; for example, a date in 2019
            // gives "2019".
            cal.setTime(mSeason.metadataResponse.Product.ReferenceDate);
            String releaseYear = String.valueOf(cal.get(Calendar.YEAR));
            // Season metadata

            GuidanceRatingHelper mGuidanceRatingHelper;
            GuidanceRatingThumbnail mGuidanceRatingThumbnail;
            String guidanceRating = null;
            mGuidanceRatingHelper = GuidanceRatingHelper.getInstance(_view.getContext());
            if (mSeason.metadataResponse != null && mSeason.metadataResponse.Product != null) {
                // The rating thumbnail is chosen using the guidance rating categories from the
                // user's auth info, then formatted by the helper.
                mGuidanceRatingThumbnail = mSeason.metadataResponse.Product.getGuidanceRatingThumbnail(_view.getApplicationSettings().getUserAuthInfo().getGuidanceRatingCategories());
                guidanceRating = mGuidanceRatingHelper.formatGuidanceRating(mGuidanceRatingThumbnail);
            }
            // With both values present, the year, a bullet divider and the rating fill the
            // releaseyear_and_runtime string; otherwise whichever one exists is shown alone.
            if (releaseYear != null && guidanceRating != null) {
                String divider = _view.getContext().getResources().getString(R.string.bullet);
                String formattedString = _view.getContext().getString(R.string.releaseyear_and_runtime, releaseYear, divider, guidanceRating);
                _view.showSeasonMetadata(formattedString);
            } else if (releaseYear != null) {
                _view.showSeasonMetadata(releaseYear);
            } else if (guidanceRating != null) {
                _view.showSeasonMetadata(guidanceRating);
            }
            // A known season number goes into the header; without one, the view uses its header
            // form that takes no number.
            if (mSeason.metadataResponse.Product.SeasonNumber != null) {
                _view.setHeaderText(mSeason.metadataResponse.Product.SeasonNumber);
            } else {
                _view.setHeaderText();
            }
            // The purchase link appears only with an order controller, no entitled season plan and
            // at least one purchasable plan; otherwise the view's link is left untouched.
            if (mOrderFlowController != null) {
                PricingPlan entitledSeasonPlan = mSeason.getEntitledPricingPlan();
                if (entitledSeasonPlan == null) {
                    List<PricetagPlan> purchasePlans = mSeason.getPurchaseablePlans();
                    if (purchasePlans != null && !purchasePlans.isEmpty()) {

                        String purchaseText;
                        // Bundles and other structure types use different wording. Both show the
                        // cheapest plan's lowest price, formatted by the controller's currency
                        // helper.
                        if (mSeason.metadataResponse.Product.StructureType == Enumerations.ProductStructureType.EPISODIC_BUNDLE.getValue()) {
                            purchaseText = _view.getContext().getResources().getString(R.string.productPurchaseBundle,
                                    mSeason.getCheapestPurchaseablePricingPlan().getLowestPricePointString(mOrderFlowController.getCurrencyHelper()));
                        } else {
                            purchaseText = _view.getContext().getResources().getString(R.string.productPurchaseOneLine,
                                    mSeason.getCheapestPurchaseablePricingPlan().getLowestPricePointString(mOrderFlowController.getCurrencyHelper()));
                        }
                        _view.showProductPurchaseLink(View.VISIBLE,
                                purchaseText, purchasePlans, mSeason.metadataResponse.Product);
                    }
                }
            }
        }
        // With no episodes, only a warning is logged, but the draw is still stamped below.
        if (mEpisodes == null || mEpisodes.size() == 0) {
            CDLog.getLogger().log(Level.WARNING, "No configured episodes for this product.");
        } else {
            // Phones get a plain linear list with no selection. Other devices get a selectable
            // list whose selected entry drives the detail pane.
            if (_view.getApplicationSettings().getDeviceType() == Enumerations.DeviceType.ANDROID_PHONE.getValue()) {
                _view.showEpisodeLinearLayoutList(mEpisodes);
            } else {
                _view.showEpisodeList(mEpisodes);
                // A positive value is treated as an episode number, not an index. For example,
                // with selection 3 and episodes numbered 1, 2, 3, index 2 is selected. If no
                // episode matches, nothing is selected; any other value selects the first entry.
                if (_view.getEpisodeSelected() > 0) {
                    // Find entry with matching episode number.
                    for (EpisodicDownloadData episode : mEpisodes) {
                        if (episode.episode != null && episode.episode.getProduct() != null && episode.episode.getProduct().EpisodeNumber != null && episode.episode.getProduct().EpisodeNumber.intValue() == _view.getEpisodeSelected()) {
                            _view.selectEpisode(mEpisodes.indexOf(episode));
                            break;
                        }
                    }
                } else {
                    _view.selectEpisode(0);
                }
            }
        }
        // Marks the draw time that loadUI compares against later.
        mLastRefreshDate = new Date(System.currentTimeMillis());
    }

    public void initializeSelectedChild(int childPos) {
        // Needs mEpisodes built by a prior loadUI. Positions past the end of the list are ignored.
        if (childPos <= mEpisodes.size() - 1) {
            EpisodicDownloadData selected = mEpisodes.get(childPos);
            if (_view.getApplicationSettings().getDeviceType() == Enumerations.DeviceType.ANDROID_PHONE.getValue()) {
                // On phones, the detail view is opened from the episode's product thumbnail
                // instead of through loadEpisdodeData.
                _view.showEpisodeDetail(selected.episode.getProduct());
            } else {
                // Load the episode detail.
                loadEpisdodeData(selected);
            }
        }
    }

    private void loadEpisdodeData(EpisodicDownloadData episode) {
        // Episodes with no product are skipped. The episode number is handed to the view first, so
        // a later redraw can reselect this episode by number.
        if (episode != null && episode.episode != null && episode.episode.getProduct() != null) {
            if (episode.episode.getProduct().EpisodeNumber != null) {
                _view.setSelectionToHandleRefresh(episode.episode.getProduct().EpisodeNumber);
            }
            _view.showEpisodeDetail(episode.episode.getProduct().Id, mOrderFlowController);
        }
    }

    @Override
    public void onStatusUpdate(ProductDetailsHostPresenter.IDownloadStatusListener.DownloadStatus status, DownloadStatusBroadcastMessage downloadMessage) {
        // The status argument is not used; everything comes from the broadcast message.
        updateEntitlement(downloadMessage);
    }

    private void updateEntitlement(DownloadStatusBroadcastMessage downStatusMsg) {
        // Ignored until loadUI has built mEpisodes, and ignored for products not in this season.
        if (mEpisodes != null) {
            Integer downInfoIndex = getIndexInListFromId(downStatusMsg.getDownloadedProductId());
            if (downInfoIndex != null) {
                DownloadedInfo downInfo = mEpisodes.get(downInfoIndex).downloadedInfo;
                // The message's status is an ordinal into CDDLStatus.values(). An existing record
                // is rewritten only when its status differs, so repeated identical broadcasts
                // cause no view update.
                if (downInfo != null && downInfo.DownloadStatus.ordinal() != downStatusMsg.getDownloadstatus()) {
                    downInfo.DownloadStatus = Enums.CDDLStatus.values()[downStatusMsg.getDownloadstatus()];
                    downInfo.dbId = downStatusMsg.getDownloadedInfoId();
                    _view.updateEpisodeDownloadStatus(mEpisodes.get(downInfoIndex).downloadedInfo);
                } else if (downInfo == null) {
                    // An episode without a record gets a new one built from the message's product
                    // Id, status and database id, which is then pushed to the view.
                    DownloadedInfo newDownloadedInfo = new DownloadedInfo();
                    newDownloadedInfo.DownloadStatus = Enums.CDDLStatus.values()[downStatusMsg.getDownloadstatus()];
                    newDownloadedInfo.ProductId = downStatusMsg.getDownloadedProductId();
                    newDownloadedInfo.dbId = downStatusMsg.getDownloadedInfoId();
                    mEpisodes.get(downInfoIndex).downloadedInfo = newDownloadedInfo;
                    _view.updateEpisodeDownloadStatus(mEpisodes.get(downInfoIndex).downloadedInfo);
                }
            }
        }
    }

    /**
     * Linear search returning the first episode whose product Id equals the given id, or null when
     * there is none.
     */
    private Integer getIndexInListFromId(int downloadedProductId) {
        for (int i = 0; i< mEpisodes.size(); i++) {
            if (mEpisodes.get(i).episode.getProduct().Id.equals(downloadedProductId)) {
                return i;
            }
        }
        return null;
    }

    /**
     * Mutable pair of an episode and its download record, which may be null. updateEntitlement and
     * refreshLockerData change the record in place.
     */
    public static class EpisodicDownloadData {
        public Episode episode;
        public DownloadedInfo downloadedInfo;

        public EpisodicDownloadData(Episode episode, DownloadedInfo downloadedInfo) {
            this.episode = episode;
            this.downloadedInfo = downloadedInfo;
        }

        /**
         * Keeps the episode order; a null episode list gives an empty result. With a null map, or
         * no entry for an id, the record is null.
         */
        public static List<EpisodicDownloadData> loadEpisodicDownloadData(List<Episode> episodes, HashMap<Integer, DownloadedInfo> downloads) {
            List<EpisodicDownloadData> episodeData;

            if (episodes == null) {
                episodes = new ArrayList<Episode>();
            }

            // Pair each episode with its known download info, if any.
            episodeData = new ArrayList<EpisodicDownloadData>();
            for (Episode episode : episodes) {
                DownloadedInfo downloadedInfo = null;
                if (downloads != null && downloads.containsKey(episode.getProduct().Id)) {
                    downloadedInfo = downloads.get(episode.getProduct().Id);
                }
                episodeData.add(new EpisodicDownloadData(episode, downloadedInfo));
            }

            return episodeData;
        }

        /**
         * Unlike loadEpisodicDownloadData, an episode with no map entry gets a new empty
         * DownloadedInfo instead of null. The given list is updated in place.
         */
        public static void refreshLockerData(List<EpisodicDownloadData> episodes, HashMap<Integer, DownloadedInfo> downloads) {
            // Refresh locker data.
            for (EpisodicDownloadData episodeData : episodes) {
                if (downloads != null && downloads.containsKey(episodeData.episode.getProduct().Id)) {
                    episodeData.downloadedInfo = downloads.get(episodeData.episode.getProduct().Id);
                }
                else {
                    episodeData.downloadedInfo = new DownloadedInfo();
                }
            }
        }
    }
}
