/*
 * Adapts the internal SubtitleManager to the public sideloaded-subtitle interface. Track checks,
 * parsing, storage and removal are all delegated to it, and every add passes true as its final
 * argument. The selected-track field is only stored and read here and is never handed to the
 * manager.
 */
package com.obmelia.drmagent.v2.internal.subtitles;

import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.media.SubtitleManager;
import com.obmelia.drmagent.v2.subtitles.SideloadedSubtitleManager;
import com.obmelia.drmagent.v2.subtitles.Subtitle;

import java.io.InputStream;
import java.util.List;

public class SideloadedSubtitleManagerImpl implements SideloadedSubtitleManager
{
	private static final String TAG = "SideloadedSubtitleManager";

	private SubtitleManager _subtitleManager;
	/**
	 * Starts as DRMContent.NO_SUBTITLE_TRACK, so getSubtitleTrack never returns null unless a
	 * caller sets null.
	 */
	private DRMContent.SubtitleTrack _subtitleTrack = DRMContent.NO_SUBTITLE_TRACK;

	public SideloadedSubtitleManagerImpl(SubtitleManager subtitleManager)
	{
		DRMUtilities.DEFENSE("subtitleManager", subtitleManager);

		_subtitleManager = subtitleManager;
	}

	@Override
	public boolean hasSideloadedSubtitleTracks()
	{
		return _subtitleManager.hasSideloadedSubtitleTracks();
	}

	@Override
	public void addSubtitles(DRMContent.SubtitleTrack subtitleTrack, List<Subtitle> subtitles)
	{
		DRMUtilities.DEFENSE("subtitleTrack", subtitleTrack);
		DRMUtilities.DEFENSE("subtitleManager", _subtitleManager);

		// The list is handed over as given; only the track and manager are checked first.
		_subtitleManager.addSubtitles(subtitleTrack, subtitles, true);
	}

	@Override
	public void addSubtitles(DRMContent.SubtitleTrack subtitleTrack, InputStream subtitleData, long timestampOffset)
	{
		DRMUtilities.DEFENSE("subtitleTrack", subtitleTrack);
		// The fourCC is checked because it is passed to parse as its first argument, apart from
		// the track.
		DRMUtilities.DEFENSE("subtitleTrack.fourCC", subtitleTrack.mFourCC);
		DRMUtilities.DEFENSE("subtitleManager", _subtitleManager);

		// The whole stream is read into a byte array by DRMAgentNativeBridge.readBytes before
		// parsing, and timestampOffset is passed through unchanged.
		_subtitleManager.parse(subtitleTrack.mFourCC, subtitleTrack, DRMAgentNativeBridge.readBytes(subtitleData), timestampOffset, true);
	}

	@Override
	public void clearSubtitles(DRMContent.SubtitleTrack subtitleTrack)
	{
		DRMUtilities.DEFENSE("subtitleManager", _subtitleManager);

		// A track the manager does not hold is not an error: only a warning is logged.
		if (!_subtitleManager.removeSubtitleTrack(subtitleTrack))
		{
			DRMUtilities.w(TAG, "SubtitleTrack was not found - " + subtitleTrack.toString());
		}
	}

	public void setSubtitleTrack(DRMContent.SubtitleTrack subtitleTrack)
	{
		this._subtitleTrack = subtitleTrack;
	}

	public DRMContent.SubtitleTrack getSubtitleTrack()
	{
		return _subtitleTrack;
	}
}
