/*
 * Renders each Cast media track as a row with a radio button and a label, reusing the companion
 * library's TracksListAdapter for the track list, the selected position and the click handling.
 * Only the row layout and the label choice are changed here.
 */
package app.tordavia.shared.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import app.tordavia.shared.R;

import com.google.android.gms.cast.MediaTrack;
import com.google.sample.castcompanionlibrary.cast.tracks.ui.TracksListAdapter;

import java.util.List;

/**
 * Tracks list adapter that uses the app's own row layout.
 */
public class CDTracksListAdapter extends TracksListAdapter {

    public CDTracksListAdapter(Context context, int resourceId, List<MediaTrack> tracks,
                               int activeTrackIds) {
        super(context, resourceId, tracks, activeTrackIds);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;

        // reuse views
        Holder holder;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with the parent but without attaching lets the row's layout params come
            // from the app's tracks_row_layout.
            row = inflater.inflate(R.layout.tracks_row_layout, parent,
                    false);
            holder = new Holder();
            holder.radio = (RadioButton) row.findViewById(R.id.radio);
            holder.label = (TextView) row.findViewById(R.id.text);
            row.setTag(holder);
        } else {
            holder = (Holder) row.getTag();
        }

        // setup initial view
        holder.radio.setTag(position);
        // The radio reflects the inherited mSelectedPosition, and its tag carries the position;
        // row clicks go to the adapter itself, which is the base class's click listener.
        holder.radio.setChecked(mSelectedPosition == position);
        row.setOnClickListener(this);

        // The label falls back step by step: the track name if non-empty, otherwise its language
        // code, otherwise the unknown string. For example, a track with an empty name and language
        // "de" shows "de".
        if (mTracks.get(position).getName() == null || mTracks.get(position).getName().isEmpty()) {
            if (mTracks.get(position).getLanguage() == null || mTracks.get(position).getLanguage().isEmpty()) {
                holder.label.setText(parent.getContext().getResources().getString(R.string.unknown));
            } else {
                holder.label.setText(mTracks.get(position).getLanguage());
            }
        } else {
            holder.label.setText(mTracks.get(position).getName());

        }

        return row;

    }
}
