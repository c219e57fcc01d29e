/*
 * Fills the channel guide list, one row per channel with its logo, the current program's title and
 * time slot, an entitlement marker and an action bar of watch, details, upcoming and start-over
 * buttons. The owning ChannelGuideFragment is told about these actions through click listeners
 * that are rebuilt on every bind. Two pieces of state set from outside drive the look of the rows.
 * mSelectedItem decides which row shows its action bar, and mPlayingChannel decides which row
 * shows the selection indicator.
 */
package app.tordavia.shared.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tordavia.shared.R;
import app.tordavia.shared.fragments.ChannelGuideFragment;
import app.tordavia.shared.models.ChannelGuideUiModel;
import app.tordavia.shared.util.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import sdk.tordavia.common.CDLog;

public class ChannelListAdapter extends ProductListAdapter<ChannelGuideUiModel> {
    private static final String TAG = CDLog.makeLogTag(ChannelListAdapter.class);
    private ChannelGuideUiModel mPlayingChannel;
    /**
     * Position of the row whose action bar is expanded; it is compared with the position in each
     * getView.
     */
    private int mSelectedItem;
    private ChannelGuideFragment mListFragment;

    public ChannelListAdapter(final Context context, final int resource,
                              final List<ChannelGuideUiModel> channelGuideElement, ChannelGuideFragment listFragment) {
        super(context, resource, channelGuideElement);
        mContext = context;
        mLayoutResource = resource;
        mListFragment = listFragment;
    }

    public void setSelectedItem(int selectedItem) {
        this.mSelectedItem = selectedItem;
    }

    public void setPlayingChannel(ChannelGuideUiModel item) {
        this.mPlayingChannel = item;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View rowView = convertView;
        ChannelHolder holder;

        if (rowView == null) {
            // The row is inflated without a parent, and its child views are cached in a
            // ChannelHolder kept as the tag.
            rowView = LayoutInflater.from(mContext).inflate(mLayoutResource, null);
            holder = new ChannelHolder();
            holder.channelLogo = (ImageView) rowView.findViewById(R.id.channel_changer_cell_logo);
            holder.mProgramActionBar = (LinearLayout) rowView.findViewById(R.id.program_actionbar);
            holder.mProgramDetails = (ImageView) rowView.findViewById(R.id.infoIcon);
            holder.mUpcomingPrograms = (ImageView) rowView.findViewById(R.id.upComingProgramIcon);
            holder.mWatchNowIcon = (ImageView) rowView.findViewById(R.id.playIcon);
            holder.mSelectionIndicator = (ImageView) rowView.findViewById(R.id.selection_indicator);
            holder.mTimeSlot = (TextView) rowView.findViewById(R.id.nowPlayingStartEndTime);
            holder.mTitle = (TextView) rowView.findViewById(R.id.nowPlayingTitle);
            holder.imageLoader = ImageLoader.getInstance();
            holder.mStartOverIcon = (ImageView) rowView.findViewById(R.id.startOverIcon);
            holder.mUnentitledIcon = (ImageView) rowView.findViewById(R.id.channel_unentitled_icon);
            rowView.setTag(holder);
            if (position != mSelectedItem) {
                holder.mProgramActionBar.setVisibility(View.GONE);
            } else {
                holder.mProgramActionBar.setVisibility(View.VISIBLE);
            }

        } else {
            holder = (ChannelHolder) rowView.getTag();
            if (position != mSelectedItem) {
                holder.mProgramActionBar.setVisibility(View.GONE);
            } else {
                holder.mProgramActionBar.setVisibility(View.VISIBLE);
            }
            // A recycled row's logo is cleared first, so the previous channel's logo does not show
            // while the new one loads.
            holder.channelLogo.setImageResource(android.R.color.transparent);
        }

        holder.mSelectionIndicator.setVisibility(View.GONE);

        // The row is measured with no size limits so the selection indicator can be stretched to
        // the row's full natural height.
        rowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ViewGroup.LayoutParams params = holder.mSelectionIndicator.getLayoutParams();
        params.height = rowView.getMeasuredHeight();
        holder.mSelectionIndicator.setLayoutParams(params);

        final ChannelGuideUiModel item = mListData.get(position);
        // Clears a pressed state that a recycled row may still carry on the upcoming-programs
        // icon.
        holder.mUpcomingPrograms.setPressed(false);
        if (item != null) {
            if (item.getChannelLogoUrl() != null)
                holder.imageLoader.displayImage(item.getChannelLogoUrl(), holder.channelLogo);

            if (item.getCurrentlyPlayingProgramName() != null && !item.getCurrentlyPlayingProgramName().isEmpty())
                holder.mTitle.setText(item.getCurrentlyPlayingProgramName());
            else
                holder.mTitle.setText("");

            // A time slot is shown only when both start and end times are present, otherwise the
            // text is cleared.
            if (item.getCurrentProgramStartTime() != null && item.getCurrentProgramEndTime() != null)
                holder.mTimeSlot.setText(formatTimeSlotString(item.getCurrentProgramStartTime(), item.getCurrentProgramEndTime()));
            else
                holder.mTimeSlot.setText("");

            holder.mUnentitledIcon.setVisibility(item.isEntitled() ? View.GONE : View.VISIBLE);
        }

        // Listeners are recreated on each bind so they capture this row's position and item rather
        // than those of an earlier row that used the view.
        holder.mWatchNowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListFragment.setActiveChannelPosition(position);
                mListFragment.playSelectedChannel();
                // Only the stored playing channel is updated here; the indicator moves when rows
                // are next bound.
                setPlayingChannel(item);
            }
        });

        holder.mProgramDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the details of the program that item.pickCurrentProgram returns for this
                // channel.
                mListFragment.showProgramDetails(item.pickCurrentProgram().ProgramId);
            }
        });

        holder.mStartOverIcon.setVisibility(item.isStartOverEnabled() ? View.VISIBLE : View.GONE);
        holder.mStartOverIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListFragment.startOverInitiated(item);
            }
        });

        holder.mUpcomingPrograms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSameChannelAsPlaying = false;

                // The fragment learns whether the upcoming list belongs to the channel now
                // playing, compared with equals.
                isSameChannelAsPlaying = (mPlayingChannel != null) ? mPlayingChannel.equals(item) : false;

                mListFragment.showUpcomingPrograms(isSameChannelAsPlaying);
            }
        });

        // The indicator was hidden above for every row and is shown again only for the channel
        // equal to mPlayingChannel.
        if (item != null && item.equals(mPlayingChannel)) {
            holder.mSelectionIndicator.setVisibility(View.VISIBLE);
        }


        return rowView;
    }

    private CharSequence formatTimeSlotString(String currentProgramStartTime, String currentProgramEndTime) {
        return Utils.getDisplayStringForGuideTimeSlots(getContext(), currentProgramStartTime, currentProgramEndTime);
    }

    /**
     * Toggles the action bar on a row view the caller already holds, without a rebind; a null view
     * is ignored.
     */
    public void setProgramActionBarVisibility(View v, int visibility) {
        if (v != null) {
            v.findViewById(R.id.program_actionbar).setVisibility(visibility);
        }
    }

    /**
     * View cache for one channel row, stored as the row's tag and reused when the row is recycled.
     */
    class ChannelHolder {
        ImageView channelLogo;
        LinearLayout mProgramActionBar;
        ImageView mProgramDetails;
        ImageView mStartOverIcon;
        ImageView mUpcomingPrograms;
        ImageView mUnentitledIcon;
        ImageView mWatchNowIcon;
        ImageView mSelectionIndicator;
        TextView mTimeSlot;
        TextView mTitle;

        ImageLoader imageLoader;
    }
}
