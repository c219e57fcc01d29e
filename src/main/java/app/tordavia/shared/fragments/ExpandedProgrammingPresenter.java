/*
 * Lifecycle callbacks other than onCreate do nothing here; onCreate sets the paging start to the
 * current time and must run before the first page request. A page is fetched only through
 * get12HoursOfProgrammingData, which allows one request at a time, and each outcome reports back
 * through the view's loading, list and unavailable-message callbacks. The fragment reads
 * isThereMoreDataToLoad to decide whether scrolling near the end should ask for another page.
 */
package app.tordavia.shared.fragments;

import android.content.Intent;
import android.os.Bundle;

import app.tordavia.shared.interfaces.IView;
import app.tordavia.shared.models.ChannelGuideUiModel;
import app.tordavia.shared.presenters.BasePresenter;
import app.tordavia.shared.presenters.PresenterJsonClientDelegate;
import app.tordavia.shared.util.Utils;

import java.util.Date;
import java.util.List;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.webservice.CDWebServiceClient;
import sdk.tordavia.webservice.message.RetrieveGuideMetadata;
import sdk.tordavia.webservice.models.ProgramAiring;
import sdk.tordavia.webservice.util.WebServiceException;

/**
 * Pages guide data for a single channel. Each request starts from the end time of the last
 * response that listed the channel.
 */
public class ExpandedProgrammingPresenter extends BasePresenter<ExpandedProgrammingPresenter.IExpandedProgrammingView> {

    private static final String LOG_TAG = CDLog.makeLogTag(ExpandedProgrammingPresenter.class);

    /**
     * True from the moment a request is started until one of the delegate callbacks runs; it
     * blocks overlapping requests.
     */
    private boolean mGuideDataLoading = false;
    /**
     * Cleared by an empty response or an unknown error; nothing in this class sets it back to
     * true.
     */
    private boolean isThereMoreDataToLoad = true;
    /**
     * Start of the next page; null until onCreate runs.
     */
    private Date mGuideResponseEndDate;

    public ExpandedProgrammingPresenter(IExpandedProgrammingView view) {
        super(view);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        mGuideResponseEndDate = new Date();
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

    private void retrieveGuideDataForASpecificChannel(ChannelGuideUiModel channel) {
        RetrieveGuideMetadata.Request request = RetrieveGuideMetadata.createEmptyRequest();

        // Utils formats the date into the request's StartTime string.
        request.StartTime = Utils.getDateYyyyMmDdTHh0000(mGuideResponseEndDate);

        // Integer.parseInt throws on a non-numeric channel value, so the channel's value must hold
        // a decimal integer.
        request.ChannelId = Integer.parseInt(channel.getValue());

        PresenterJsonClientDelegate<RetrieveGuideMetadata.Response> delegate = new PresenterJsonClientDelegate<RetrieveGuideMetadata.Response>(_view) {

            @Override
            public void OnRequestError(WebServiceException error) {
                // A request error clears the loading state but leaves more-data set, so a later
                // scroll can try the same window again.
                ExpandedProgrammingPresenter.this._view.onGuideDataLoading(false);

                mGuideDataLoading = false;

                super.OnRequestError(error);

            }

            @Override
            protected void handleUnknownError(WebServiceException error) {
                // Unlike a request error, an unknown error also stops paging for good and tells
                // the user the guide is unavailable.
                mGuideDataLoading = false;
                isThereMoreDataToLoad = false;
                ExpandedProgrammingPresenter.this._view.onGuideDataLoading(false);
                ExpandedProgrammingPresenter.this._view.showGuideUnavailableMessage();
            }

            @Override
            protected void handleSuccessfulResponse(RetrieveGuideMetadata.Response response) {
                // A missing response or one with no channels ends paging, since there is no end
                // time to continue from.
                if (response == null || response.ChannelAirings == null || response.ChannelAirings.isEmpty()) {
                    ExpandedProgrammingPresenter.this._view.showGuideUnavailableMessage();
                    isThereMoreDataToLoad = false;
                } else {
                    // Only the first channel's airings are used. The end date moves on even when
                    // they are empty, so the next request starts after this window.
                    mGuideResponseEndDate = Utils.getDateFromStringYyyyMmDdTHhmmSS(response.EndTime);
                    if(response.ChannelAirings.get(0).ProgramAirings != null && !response.ChannelAirings.get(0).ProgramAirings.isEmpty() ){
                        ExpandedProgrammingPresenter.this._view.updateListData(response.ChannelAirings.get(0).ProgramAirings);
                    }
                }

                // Runs after either branch so the spinner footer is removed and the next scroll
                // may request again.
                mGuideDataLoading = false;
                ExpandedProgrammingPresenter.this._view.onGuideDataLoading(false);
            }
        };

        CDWebServiceClient.getInstance(_view.getContext()).RetrieveGuideMetadata(request, delegate);
        // The loading footer is shown after the request is handed to the client, so a callback
        // that arrives first would have its hide followed by this show.
        _view.onGuideDataLoading(true);
    }

    public void get12HoursOfProgrammingData(ChannelGuideUiModel channel) {
        // Calls made while a page is loading are dropped, not queued.
        if (!mGuideDataLoading) {
            mGuideDataLoading = true;
            retrieveGuideDataForASpecificChannel(channel);
        }
    }

    public interface IExpandedProgrammingView extends IView {

        void updateListData(List<ProgramAiring> programAirings);

        void updateUI();

        void onGuideDataLoading(boolean currentlyLoading);

        void showGuideUnavailableMessage();
    }

    public boolean isThereMoreDataToLoad() {
        return isThereMoreDataToLoad;
    }
}
