/*
 * Shows one channel's guide in a side panel: a header with logo and name, the now-playing program
 * with play, info and optional start-over actions, and a list of upcoming airings that grows by
 * pages as the user scrolls. setChannel and setController must be called before the view is
 * created, because onViewCreated reads the channel and every click handler calls the controller.
 * ExpandedProgrammingPresenter fetches the pages; updateListData appends each one,
 * onGuideDataLoading shows or hides a spinner footer, and the list's scroll listener asks for the
 * next page near the end. User actions are passed to the controller rather than handled here.
 */
package app.tordavia.shared.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.tordavia.shared.R;
import app.tordavia.shared.interfaces.ILinearGuideSideContainerCallbacks;
import app.tordavia.shared.models.ChannelGuideUiModel;
import app.tordavia.shared.util.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;
import java.util.List;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.webservice.models.ProgramAiring;

public class ExpandedProgrammingFragment extends BaseFragment implements
        ExpandedProgrammingPresenter.IExpandedProgrammingView {

    private static final String LOG_TAG = CDLog.makeLogTag(ExpandedProgrammingFragment.class);

    /**
     * Set only through setChannel; the view setup dereferences it without a null check.
     */
    private ChannelGuideUiModel mChannel;
    /**
     * Stored by setChannel; the list itself is filled from presenter pages, not from this field.
     */
    private List<ProgramAiring> mChannelProgramAirings;

    private ILinearGuideSideContainerCallbacks mController;
    private ExpandedProgrammingPresenter mPresenter;
    private Toast toast;
    /**
     * Drives whether the selection indicator is shown; set from setChannel and when the user
     * presses play.
     */
    private boolean mIsCurrentlyPlaying = false;
    /**
     * Created lazily by the first updateListData call so the scroll listener is attached only once
     * data exists.
     */
    private ExpandedProgrammingAdapter mExpandedProgramListAdapter;

    // UI Components
    private ImageView mChannelLogo, mHamburgerIcon;
    private ListView mExpandedProgramListView;
    private TextView mHeaderTitle, mNowPlayingTitle, mNowPlayingStartEndTime;
    private ImageView mPlayIcon, mInfoIcon, mGuideBackButton, mUnentitledIcon, mSelectionIndicator, mStartOverIcon;
    private LinearLayout mProgramActionBar;
    private ProgressBar mProgramAiringsLoadingIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, so it survives view recreation while the fragment instance lives.
        mPresenter = new ExpandedProgrammingPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root layout_* attributes are not applied.
        rootView = inflater.inflate(R.layout.fragment_expanded_programming, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mChannelLogo = (ImageView) rootView.findViewById(R.id.channel_changer_cell_logo);

        mExpandedProgramListView = (ListView) rootView.findViewById(R.id.expanded_programming_list);
        // Cleared so that, after the view is recreated, the next page of data builds a new adapter
        // for the new ListView.
        mExpandedProgramListAdapter = null;

        // Built in code rather than from the layout because it is only ever attached as a list
        // footer while a page loads.
        mProgramAiringsLoadingIndicator = new ProgressBar(getActivity());

        mHeaderTitle = (TextView) rootView.findViewById(R.id.header_title);
        mGuideBackButton = (ImageView) rootView.findViewById(R.id.linear_guide_back);
        mGuideBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mController.onGuideBackPressed();
            }
        });
        mProgramActionBar = (LinearLayout) rootView.findViewById(R.id.program_actionbar);
        mHamburgerIcon = (ImageView) rootView.findViewById(R.id.upComingProgramIcon);
        mNowPlayingTitle = (TextView) rootView.findViewById(R.id.nowPlayingTitle);
        mNowPlayingTitle.setText(mChannel.getCurrentlyPlayingProgramName());

        mNowPlayingStartEndTime = (TextView) rootView.findViewById(R.id.nowPlayingStartEndTime);
        mNowPlayingStartEndTime.setText(Utils.getDisplayStringForGuideTimeSlots(getActivity(), mChannel.getCurrentProgramStartTime(), mChannel.getCurrentProgramEndTime()));

        mPlayIcon = (ImageView) rootView.findViewById(R.id.playIcon);
        mInfoIcon = (ImageView) rootView.findViewById(R.id.infoIcon);

        mStartOverIcon = (ImageView) rootView.findViewById(R.id.startOverIcon);
        mUnentitledIcon = (ImageView) rootView.findViewById(R.id.channel_unentitled_icon);

        // The list icon starts in the pressed state because this panel is the expanded guide it
        // stands for.
        mHamburgerIcon.setPressed(true);

        mHamburgerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mController.onShowChannelGuide();
            }
        });
        mPlayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag takes effect on the indicator at the next updateUI, which calls
                // manageSelectionIndicator.
                mIsCurrentlyPlaying = true;
                mController.onPlayChannel(mChannel);
            }
        });
        mInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens details for whichever program the channel model picks as current at the
                // time of the click.
                mController.onShowProgramDetails(mChannel.pickCurrentProgram().ProgramId);
            }
        });

        // The start-over button is wired only when the channel allows it; otherwise it is removed
        // from the layout.
        if(mChannel.isStartOverEnabled()){
            mStartOverIcon.setVisibility(View.VISIBLE);
            mStartOverIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mController.onStartOverInitiated(mChannel);
                }
            });
        }
        else{
            mStartOverIcon.setVisibility(View.GONE);
        }

        mSelectionIndicator = (ImageView) rootView.findViewById(R.id.selection_indicator);

        manageSelectionIndicator();

        //Increase height of selection indicator to fill layout
        rootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ViewGroup.LayoutParams pm = mSelectionIndicator.getLayoutParams();
        pm.height = rootView.getMeasuredHeight();
        mSelectionIndicator.setLayoutParams(pm);
    }

    private void manageSelectionIndicator() {
        if (mIsCurrentlyPlaying) {
            mSelectionIndicator.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the indicator's space, so the layout does not shift
            // when playback changes.
            mSelectionIndicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // presenter.onCreate must run first: it sets the start date that the first page request is
        // built from.
        mPresenter.onCreate(savedInstanceState);

        //Initial loading of the programming
        mPresenter.get12HoursOfProgrammingData(mChannel);
        updateUI();
    }

    @Override
    public void updateListData(List<ProgramAiring> programAirings) {

        // First page only: sets up the adapter over an empty list plus the paging scroll listener.
        if (mExpandedProgramListAdapter == null) {

            mExpandedProgramListAdapter = new ExpandedProgrammingAdapter(getActivity(), new LinkedList<ProgramAiring>());
            mExpandedProgramListView.setAdapter(mExpandedProgramListAdapter);
            mExpandedProgramListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    // load the next page when within 5 items of the end of the list
                    boolean thresholdReached = firstVisibleItem + visibleItemCount > mExpandedProgramListAdapter.getCount() - 5;

                    if (mPresenter.isThereMoreDataToLoad() && thresholdReached) {
                        mPresenter.get12HoursOfProgrammingData(mChannel);
                    }
                }
            });

        }

        // Pages are appended, so the list grows in time order as long as each response starts
        // after the last.
        mExpandedProgramListAdapter.addAll(programAirings);
        mExpandedProgramListAdapter.notifyDataSetChanged();

    }

    public void setController(ILinearGuideSideContainerCallbacks controller) {
        mController = controller;
    }

    public void setChannel(ChannelGuideUiModel channel, boolean isCurrentlyPlaying, List<ProgramAiring> programAirings) {
        mChannel = channel;
        mChannelProgramAirings = programAirings;
        mIsCurrentlyPlaying = isCurrentlyPlaying;
    }

    @Override
    public void updateUI() {
        // Skipped when no channel has been set, leaving the header as inflated.
        if (mChannel != null) {
            ImageLoader.getInstance().displayImage(mChannel.getChannelLogoUrl(), mChannelLogo);
            mHeaderTitle.setText(mChannel.getChannelName());
            mProgramActionBar.setVisibility(View.VISIBLE);
            mHamburgerIcon.setActivated(true);
            // The unentitled badge shows only for channels the user is not entitled to.
            mUnentitledIcon.setVisibility(mChannel.isEntitled() ? View.GONE : View.VISIBLE);
            manageSelectionIndicator();
        }
    }

    @Override
    public void onGuideDataLoading(boolean currentlyLoading) {
        if (currentlyLoading) {
            showLoadingFooterOnProgramAiringsList(true);
        } else {
            showLoadingFooterOnProgramAiringsList(false);
        }
    }

    private void showLoadingFooterOnProgramAiringsList(boolean show) {
        if (show) {
            // The spinner is added as a footer so it sits below the last loaded airing while the
            // next page loads.
            mExpandedProgramListView.addFooterView(mProgramAiringsLoadingIndicator);
        } else {
            mExpandedProgramListView.removeFooterView(mProgramAiringsLoadingIndicator);
        }
    }

    @Override
    public void showGuideUnavailableMessage() {
        try {
            // Avoids stacking toasts: a new one is made only if the previous one is no longer on
            // screen. Before the first message the field is null, and the resulting exception
            // takes the catch path, which creates the first toast.
            if (!toast.getView().isShown()) {
                makeNewToast(getString(R.string.livelinear_guide_unavailable));
            }
        } catch (Exception e) {
            makeNewToast(getString(R.string.livelinear_guide_unavailable));
        }
    }

    private void makeNewToast(String msg) {
        toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
        toast.show();
    }


    /**
     * Row adapter for the airings list; it keeps the same list object that ArrayAdapter writes
     * into, so items appended through addAll are visible through mChannelPrograms.
     */
    private class ExpandedProgrammingAdapter extends ArrayAdapter<ProgramAiring> {

        private Activity mContext;
        private List<ProgramAiring> mChannelPrograms;

        public ExpandedProgrammingAdapter(Activity context, List<ProgramAiring> programModel) {
            super(context, R.layout.row_expanded_programming, programModel);
            mContext = context;
            mChannelPrograms = programModel;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            ProgramHolder holder;

            // Recycled rows reuse their holder from the tag, so findViewById runs only when a row
            // is first inflated.
            if (rowView == null) {
                rowView = mContext.getLayoutInflater().inflate(R.layout.row_expanded_programming, null);

                holder = new ProgramHolder();

                holder.mName = (TextView) rowView.findViewById(R.id.program_title);
                holder.mTime = (TextView) rowView.findViewById(R.id.program_time);

                rowView.setTag(holder);

            } else {
                holder = (ProgramHolder) rowView.getTag();
            }

            if (mChannelPrograms != null && !mChannelPrograms.isEmpty()) {

                final ProgramAiring programAiring = mChannelPrograms.get(position);

                if (programAiring != null) {

                    holder.mName.setText(programAiring.ProgramName);
                    holder.mTime.setText(Utils.getDisplayStringForGuideTimeSlots(mContext, programAiring.StartTime, programAiring.EndTime));

                    // The listener is reset on every bind so a recycled row opens the airing it
                    // now shows, not the one it showed before.
                    rowView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mController.onShowProgramDetails(programAiring.ProgramId);
                        }
                    });
                }
            }
            return rowView;
        }

        private class ProgramHolder {
            private TextView mName;
            private ImageView mSelectionIndicator;
            private TextView mTime;

        }

    }

}
