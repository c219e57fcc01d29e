/*
 * List fragment that shows the live channel list, acts as the view for a ChannelGuidePresenter,
 * and forwards user choices to a controller. Guide and merged channel data go to the presenter,
 * which calls back setChannelList and setSelectedItem. Taps are marked in the ChannelListAdapter
 * first and then passed to the presenter. Play, upcoming and detail requests go to mCallbacks,
 * which setControllerCallback must set first. The presenter is created lazily by getPresenter, but
 * onResume uses the field directly, so some presenter call must happen before the fragment
 * resumes.
 */
package app.tordavia.shared.fragments;

import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import app.tordavia.shared.R;
import app.tordavia.shared.adapters.ChannelListAdapter;
import app.tordavia.shared.interfaces.ILinearGuideSideContainerCallbacks;
import app.tordavia.shared.models.ChannelGuideUiModel;
import app.tordavia.shared.presenters.ChannelGuidePresenter;

import cd.sdk.interfaces.IApplicationSettings;

import java.util.List;

import sdk.tordavia.webservice.models.ApplicationSettings;

public class ChannelGuideFragment extends ListFragment implements ChannelGuidePresenter.IChannelGuide {
    private ILinearGuideSideContainerCallbacks mCallbacks;
    /**
     * Null until a selection is made, and getSelectedPosition maps that to
     * AdapterView.INVALID_POSITION.
     */
    private Integer selectedPosition;

    private View mRootView;

    private ChannelListAdapter mChannelListAdapter;
    private ChannelGuidePresenter mPresenter;
    private TextView mHeaderTitle;
    private ImageView mGuideBackButton;
    private ChannelGuideUiModel mInitialPlaybackChannel;

    public ChannelGuideFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public int getSelectedPosition() {
        return selectedPosition != null ? selectedPosition : AdapterView.INVALID_POSITION;
    }

    public ChannelGuideUiModel getSelectedChannel() {
        return getPresenter().getSelectedChannel();
    }

    public void setActiveChannelPosition(int position) {
        getPresenter().setCurrentActiveChannelPosition(position);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
            // Inflated into the container without attaching it. The same root is later searched in
            // onViewCreated and invalidated in onPause.
            mRootView = inflater.inflate(R.layout.linearguidelist_fragment, container, false);

            return mRootView;
    }

    @Override
    public void setSelectedItem(final int position) {
        selectedPosition = position;
        mChannelListAdapter.setSelectedItem(position);
        mChannelListAdapter.notifyDataSetChanged();
        // Posted so the list scrolls to the row after it has handled the data-set change.
        getListView().post(new Runnable() {
            @Override
            public void run() {
                getListView().setSelection(position);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        mPresenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        mRootView.invalidate();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mHeaderTitle = (TextView)mRootView.findViewById(R.id.header_title);
        mGuideBackButton = mRootView.findViewById(R.id.linear_guide_back);

        mGuideBackButton.setVisibility(View.GONE);

        mHeaderTitle.setText(getString(R.string.live_stream_on_now));

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Updates the local highlight first, then lets the presenter record the selected
                // channel.
                selectedPosition = position;
                mChannelListAdapter.setSelectedItem(position);
                mChannelListAdapter.notifyDataSetChanged();
                mPresenter.setSelectedChannel(position);
            }
        });
    }

    @Override
    public void setChannelList(List<ChannelGuideUiModel> channels) {
        // The adapter is built once from the first list. Later calls only refresh it, so they rely
        // on the adapter still holding that same list object.
        if (mChannelListAdapter == null) {
            mChannelListAdapter = new ChannelListAdapter(getActivity(),
                R.layout.live_stream_channel_changer_cell,
                channels,
                this);

            setListAdapter(mChannelListAdapter);
        }

        mChannelListAdapter.notifyDataSetChanged();
        // Uses the channel given to highlightInitialChannel, so that call has to come first for
        // the highlight to show when the list first appears.
        mChannelListAdapter.setPlayingChannel(mInitialPlaybackChannel);
    }

    private ChannelGuidePresenter getPresenter() {
        if (mPresenter == null) {
            // Passes this fragment as the view, so the presenter can call setChannelList and
            // setSelectedItem back.
            mPresenter = new ChannelGuidePresenter(this);
        }

        return mPresenter;
    }

    public void setMergedChannels(List<ChannelGuideUiModel> channelList) {
        getPresenter().setMergedChannels(channelList);
    }

    public void setControllerCallback(ILinearGuideSideContainerCallbacks linearGuideControllerFragment) {
        mCallbacks = linearGuideControllerFragment;
    }

    public void setChannelGuide(List<ChannelGuideUiModel> elements) {
        getPresenter().setGuide(elements);
    }

    public void playSelectedChannel() {
        mCallbacks.onPlayChannel(getPresenter().getSelectedChannel());
    }

    public void showUpcomingPrograms(boolean isCurrentlyPlaying) {
        mCallbacks.onShowExpandedProgramming(getPresenter().getSelectedChannel(), isCurrentlyPlaying);
    }

    public void showProgramDetails(String programId) {
        mCallbacks.onShowProgramDetails(programId);
    }

    public void highlightInitialChannel(ChannelGuideUiModel selectedChannel) {
        mInitialPlaybackChannel = selectedChannel;
    }

    @Override
    public IApplicationSettings getApplicationSettings() {
        return ApplicationSettings.getInstance();
    }

    @Override
    public void showProcessing(boolean isProcessing) {}

    @Override
    public void showUnknownError() {

    }

    @Override
    public void showNetworkConnectionError() {

    }

    @Override
    public Context getContext() {
        return null;
    }

    @Override
    public void showMaintenanceError() {

    }

    @Override
    public void showTechnicalDifficultiesError() {

    }

    public void updateUI(boolean isHighlighted) {
        getPresenter().updateUI();
    }

    public void startOverInitiated(ChannelGuideUiModel item) {
        mCallbacks.onStartOverInitiated(item);
    }

    @Override
    public void onPolicyDataUpdated(int position) {
        // refresh the list if the row at the position exists
        if (mChannelListAdapter != null && mChannelListAdapter.getItem(position) != null) {
            mChannelListAdapter.notifyDataSetChanged();
        }
    }

    public void loadPoliciesOnInitialChannel(int selectedChannelPosition) {
        // load policies on the initial/current channel
        if (mPresenter != null) {
            // Does nothing before a presenter exists, and unlike the setters above, it does not
            // create one.
            mPresenter.retrieveProgramContextForChannel(selectedChannelPosition);
        }
    }
}
