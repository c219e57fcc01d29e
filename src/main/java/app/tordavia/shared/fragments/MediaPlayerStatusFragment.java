/*
 * Shows one string-resource message about the media player, read from the fragment arguments when
 * the view is created, and can hide its whole view.
 */
package app.tordavia.shared.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.tordavia.shared.R;

public class MediaPlayerStatusFragment extends BaseFragment
{
    private TextView mMediaPlayerStatus;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        loadViews(inflater, container);

        // getArguments() must be non-null, and the stored value must be a string resource id; -1
        // is returned when the key is absent.
        setMediaPlayerStatus(getArguments().getInt("app.tordavia.shared.player.MEDIA_PLAYER_STATUS_FRAGMENT_MESSAGE_KEY", -1));

        return rootView;
    }

    private void loadViews(final LayoutInflater inflater, final ViewGroup container)
    {
        rootView = inflater.inflate(R.layout.fragment_media_player_status, container, false);

        mMediaPlayerStatus = (TextView)rootView.findViewById(R.id.textView_media_player_status);
    }

    public void hide()
    {
        // Hides the whole root view; it only works after onCreateView has run.
        rootView.setVisibility(View.GONE);
    }

    public void setMediaPlayerStatus(final int message)
    {
        // The int is a string resource id, not a number to show.
        mMediaPlayerStatus.setText(message);
    }
}
