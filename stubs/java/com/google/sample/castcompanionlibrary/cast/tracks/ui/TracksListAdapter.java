// Stand-in for the Cast Companion Library's TracksListAdapter (no registry here serves the library): a list
// of media tracks of which one is selected; a click on a row selects the track whose position the row's
// radio button carries as its tag.
package com.google.sample.castcompanionlibrary.cast.tracks.ui;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.cast.MediaTrack;

import java.util.List;

public class TracksListAdapter extends ArrayAdapter<MediaTrack> implements View.OnClickListener {
    protected final Context mContext;
    protected final List<MediaTrack> mTracks;
    protected int mSelectedPosition;

    /** activePosition is the position of the track selected at first (-1 for none). */
    public TracksListAdapter(Context context, int resourceId, List<MediaTrack> tracks, int activePosition) {
        super(context, resourceId, tracks);
        mContext = context;
        mTracks = tracks;
        mSelectedPosition = activePosition;
    }

    @Override
    public void onClick(View v) {
        Holder holder = (Holder) v.getTag();
        mSelectedPosition = (Integer) holder.radio.getTag();
        notifyDataSetChanged();
    }

    /** The views of one row. */
    protected static class Holder {
        public RadioButton radio;
        public TextView label;

        public Holder() {
        }
    }
}
