package com.obmelia.drmagent.v2.internal.media;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.subtitles.Interval;
import com.obmelia.drmagent.v2.subtitles.Subtitle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SubtitleManager {
	private static final String TAG = "SubtitleManager";

	private SubtitleCallbackHandler _subtitleCallbackHandler;

	private Lock _subtitleLock = new ReentrantLock();
	private Map<String, Set<Long>> _retrievedTextFragment = new HashMap<>();

	public Thread _subtitlePusherThread;
	private boolean _keepRunning = true;

	private Lock _lock = new ReentrantLock();

	/**
	 * Volatile because it is written by the seeking handler and read by the pusher thread.
	 */
	private volatile boolean isSeeking = false;


	// Maps per subtitle track
	private Map<Interval, Subtitle> _subtitleMap = new HashMap<>();
	private Map<DRMContent.SubtitleTrack, SubtitlesHolder> _subtitlesTrackMap = new HashMap<>();

	private int lastServedSubtitleIndex = 0;

	private String _trackName = null;


	private static class SubtitlesHolder {
		public ArrayList<Subtitle> _subtitles;
		public boolean _isSideLoaded;

		public SubtitlesHolder(ArrayList<Subtitle> subtitles, boolean isSideLoaded) {
			_subtitles = subtitles;
			_isSideLoaded = isSideLoaded;
		}
	}


	public boolean hasSideloadedSubtitleTracks() {
		boolean status = false;

		for (Map.Entry<DRMContent.SubtitleTrack, SubtitlesHolder> entry : _subtitlesTrackMap.entrySet()) {
			if (entry.getValue()._isSideLoaded) {
				status = true;
				break;
			}
		}

		return status;
	}

	public List<DRMContent.SubtitleTrack> getSideloadedSubtitleTracks() throws Exception {
		List<DRMContent.SubtitleTrack> _sideloadedSubtitleTracks = new ArrayList<>();

		for (Map.Entry<DRMContent.SubtitleTrack, SubtitlesHolder> entry : _subtitlesTrackMap.entrySet()) {
			if (entry.getValue()._isSideLoaded) {
				_sideloadedSubtitleTracks.add(entry.getKey());
			}
		}

		return _sideloadedSubtitleTracks;
	}

	// Intended to be called internally in the subtitles handler
	private class SubtitlePusher implements Runnable {
		@Override
		public void run() {
			Subtitle s = null;
			while (_keepRunning) {
				try {
					// Retrieve any fields that must not change while processing
					// We want to avoid concurrent operations if these callback
					// might provide new values
					DRMContent.SubtitleTrack currentSubtitleTrack = (_subtitleCallbackHandler != null)
							? _subtitleCallbackHandler.getSubtitleTrack() : DRMContent.NO_SUBTITLE_TRACK;
					ArrayList<Subtitle> subtitleList;
					boolean hasSubtitles;
					_subtitleLock.lock();
					try {
						subtitleList = getSubtitlesList(currentSubtitleTrack);
						hasSubtitles = !subtitleList.isEmpty();
					} finally {
						_subtitleLock.unlock();
					}

					if ((_subtitleCallbackHandler != null) && hasSubtitles && (!isSeeking)) {
						long timestamp = _subtitleCallbackHandler.getTimestamp();

						if (timestamp >= 0) {
							DRMUtilities.v(TAG, "Received timestamp of %d from callback, handling", timestamp);

							// The subtitle is handed to the callback only when the timestamp
							// leaves the current interval, so each subtitle is delivered once
							// rather than on every wake-up.
							if ((s == null) || (!s.getInterval().contains(timestamp))) {
								if (s != null) {
									// Discardable subtitles are dropped from the track list once
									// passed. The removal resets lastServedSubtitleIndex to 0, so
									// the next lookup scans from the start.
									if (s.isDiscardable()) {
										removeSubtitle(currentSubtitleTrack, s);
									}
									s = null;
								}

								s = getSubtitle(currentSubtitleTrack, (int) timestamp);

								if (s != null) {
									DRMUtilities.v(TAG, "Found subtitle: %s", s);
									_subtitleCallbackHandler.subtitleAvailable(s);
								}
							} else {
								DRMUtilities.v(TAG, "Previous subtitle is still valid, will ignore ... ");
							}
						}

						// Sleep until the current subtitle ends
						long sleepTime;
						if (s == null) {
							// We've nothing to display right now, we'll "schedule' a check more often
							sleepTime = 500;
						} else {
							// Sleeps until the shown subtitle ends. For an interval ending at
							// 12000 with timestamp 10500, that is 1500 ms, so the next pass starts
							// just as the cue expires.
							sleepTime = Math.abs(s.getInterval().getEnd() - timestamp);
						}

						DRMUtilities.v(TAG, "Going to sleep for %dms", sleepTime);
						Thread.sleep(sleepTime);
					} else {
						// We've nothing to display right now, we'll check any updates and sleep after
						// We may have some subtitle already present
						if (isSeeking && (_subtitleCallbackHandler != null)) {
							DRMUtilities.v(TAG, "Will clear current subtitle before going to sleep");
							_subtitleCallbackHandler.subtitleAvailable(Subtitle.NO_SUBTITLE);
							s = null;
						}

						// Go to sleep
						long sleepTime = 25000; // 25s sleep time unless interrupted
						DRMUtilities.v(TAG, "Going to sleep for %dms", sleepTime);
						Thread.sleep(sleepTime);
					}
				} catch (InterruptedException e) {
					DRMUtilities.v(TAG, "Awakening after going to sleep");
				} catch (Exception e) {
					DRMUtilities.e(TAG, "Error while processing subtitles: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Subtitle Callback Handler for requesting information while handling the subtitles.
	 */
	public interface SubtitleCallbackHandler {

		/**
		 * Will fetch the current playing timestamp from the Media Player.
		 *
		 * @return positive long for timestamp in milliseconds; negative value for no timestamp token.
		 */
		long getTimestamp();

		/**
		 * Will fetch the current subtitle track in use.
		 *
		 * @return the subtitle track currently in use.
		 */
		DRMContent.SubtitleTrack getSubtitleTrack();

		/**
		 * Will pass the Subtitle object to the Media Player for display
		 *
		 * @param subtitle represents the object to display
		 */
		void subtitleAvailable(Subtitle subtitle);

	}

	public void start() {
		// close is called while _lock is held; ReentrantLock lets the same thread lock it again.
		_lock.lock();

		try {
			if (_subtitlePusherThread != null) {
				close();
			}

			_keepRunning = true;

			_subtitlePusherThread = new Thread(new SubtitlePusher());
			_subtitlePusherThread.start();
		} finally {
			_lock.unlock();
		}
	}

	public void close() {
		_lock.lock();

		try {
			// The flag is cleared before the interrupt so the woken thread leaves its loop instead
			// of sleeping again. join then waits for it to exit.
			_keepRunning = false;

			if (_subtitlePusherThread != null) {
				_subtitlePusherThread.interrupt();

				try {
					_subtitlePusherThread.join();
				} catch (InterruptedException e) {
					DRMUtilities.e(TAG, "Error while joining thread");
				}
			}

			_subtitlePusherThread = null;
		} finally {
			_lock.unlock();
		}
	}

	/**
	 * Only wakes the pusher from its sleep; it keeps running.
	 */
	public void interruptSubtitleHandler() {
		if (_subtitlePusherThread != null) {
			_subtitlePusherThread.interrupt();
		}
	}

	public void setSubtitleCallbackHandler(SubtitleCallbackHandler subtitleCallbackHandler) {
		_subtitleCallbackHandler = subtitleCallbackHandler;
		interruptSubtitleHandler();
	}

	// Intended to be called by a seeking-aware handler
	public void setSeekingStatus(boolean status) {
		isSeeking = status;
	}

	public void markSubtitleFragmentRetrieved(String uri, long index) {
		// The index set for a uri is created on first use. Marking the same index twice has no
		// extra effect, and switchTrack clears all marks.
		Set<Long> indexes = _retrievedTextFragment.get(uri);
		if (indexes == null) {
			indexes = new HashSet<>();
			_retrievedTextFragment.put(uri, indexes);
		}

		indexes.add(index);
	}

	public boolean isSubtitleFragmentRetrieved(String uri, long index) {
		Set<Long> indexes = _retrievedTextFragment.get(uri);
		return (indexes != null) && (indexes.contains(index));
	}

	public void addSubtitles(DRMContent.SubtitleTrack subtitleTrackToAdd, List<Subtitle> subtitleCollection,
							 boolean isSideloaded) {
		DRMUtilities.DEFENSE("subtitleCollection", subtitleCollection);
		injectSubtitles(subtitleTrackToAdd, subtitleCollection, isSideloaded);
	}

	public boolean removeSubtitleTrack(DRMContent.SubtitleTrack subtitleTrackToRemove) {
		if ((_trackName != null) && _trackName.equals(subtitleTrackToRemove.mName)) {
			// Reset our track name, if the user wants to hand us the old track again, we should accept it and re-parse.
			_trackName = "";
		}

		_subtitleLock.lock();
		try {
			return _subtitlesTrackMap.remove(subtitleTrackToRemove) != null;
		} finally {
			_subtitleLock.unlock();
		}
	}

	public static void dumpSubtitleSummary(List<Subtitle> subtitles) {
		if (DRMUtilities.isLoggableD()) {
			DRMUtilities.d(TAG, "Subtitle Information");
			DRMUtilities.d(TAG, "  Total number:    %d", subtitles.size());

			if (!subtitles.isEmpty()) {
				DRMUtilities.d(TAG, "  First Start:           %d", subtitles.get(0).getInterval().getStart());
				DRMUtilities.d(TAG, "  Last End:             %d", subtitles.get(subtitles.size() - 1).getInterval().getEnd());

				// We only want this if we are VERBOSE.
				if (DRMUtilities.isLoggableV()) {
					DRMUtilities.v(TAG, "  Subtitle List");
					for (Subtitle s : subtitles) {
						DRMUtilities.v(TAG, "    %d->%d : %s", s.getInterval().getStart(), s.getInterval().getEnd(), s.getFullText());
					}
				}
			}
		}
	}

	// Called when changing subtitle track. Triggers removal of embedded tracks, clears current
	// subtitle, and resets the last served subtitle index.
	public void switchTrack() {
		_subtitleLock.lock();
		try {
			_subtitleMap.clear();
			_retrievedTextFragment.clear();
			lastServedSubtitleIndex = 0;
			removeEmbeddedTracks();
			pushSubtitle(Subtitle.NO_SUBTITLE);
		} finally {
			_subtitleLock.unlock();
		}
		// This stops the pusher thread, and start must be called again before subtitles are
		// pushed for the new track.
		close();
	}

	// Removes all tracks that are not sideloaded
	private void removeEmbeddedTracks() {
		// Removal goes through the iterator so the map can be changed while it is walked.
		Iterator<Map.Entry<DRMContent.SubtitleTrack, SubtitlesHolder>> iterator = _subtitlesTrackMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<DRMContent.SubtitleTrack, SubtitlesHolder> entry = iterator.next();
			if (!entry.getValue()._isSideLoaded) {
				iterator.remove();
			}
		}
	}

	private void removeSubtitle(DRMContent.SubtitleTrack subtitleTrackToRemove, Subtitle currentSubtitle) {
		_subtitleLock.lock();
		try {
			ArrayList<Subtitle> subtitles = getSubtitlesList(subtitleTrackToRemove);
			if (subtitles.isEmpty()) {
				return;
			}

			boolean removed = subtitles.remove(currentSubtitle);
			if (removed) {
				DRMUtilities.v(TAG, "Removed subtitle: " + currentSubtitle);
				lastServedSubtitleIndex = 0; // Reset search to beginning
			}
		} finally {
			_subtitleLock.unlock();
		}
	}

	/**
	 * lastServedSubtitleIndex is a cursor kept across calls and shared by all tracks. It assumes
	 * the list is sorted by time. With cues 0-1000, 2000-3000 and 4000-5000, cursor 1 and
	 * timestamp 4500, it checks index 1, then matches index 2 and leaves the cursor at 2.
	 */
	public Subtitle getSubtitle(DRMContent.SubtitleTrack track, long timeStamp) {
		Subtitle matched = null;
		_subtitleLock.lock();
		try {
			// Guard against premature calling without subtitles.
			ArrayList<Subtitle> subtitles = getSubtitlesList(track);

			dumpSubtitleSummary(subtitles);

			if (subtitles.isEmpty()) {
				DRMUtilities.v(TAG, "xxx temp at the moment returning even if null");
				return matched;
			}

			// Linear search, a bit kludgy but guesses ok for single increase, and is better than starting all over.
			if (lastServedSubtitleIndex >= subtitles.size()) {
				lastServedSubtitleIndex = subtitles.size() - 1; // Safety, kinda.
			}

			// A timestamp before the cursor's subtitle means playback went backwards, so the scan
			// restarts from the first subtitle.
			if (subtitles.get(lastServedSubtitleIndex).getInterval().after(timeStamp)) {
				lastServedSubtitleIndex = 0; // Reset search to beginning
			}

			while (lastServedSubtitleIndex < subtitles.size()) {
				Subtitle check = subtitles.get(lastServedSubtitleIndex);
				if (check.getInterval().contains(timeStamp)) {
					matched = check;
					break;
				}

				// The timestamp falls in a gap between cues. The result is null and the cursor
				// steps back one, so the next call resumes just before the gap.
				if (check.getInterval().after(timeStamp)) {
					// We missed, the timestamps are now after the intended. Reset to last.
					if (lastServedSubtitleIndex > 0) {
						lastServedSubtitleIndex--;
					}
					break;
				}

				lastServedSubtitleIndex++;
			}
		} finally {
			_subtitleLock.unlock();
		}

		return matched;
	}

	/**
	 * Returns the stored list itself, so callers' changes affect the track. For NO_SUBTITLE_TRACK
	 * or an unknown track it returns a fresh empty list that is not stored.
	 */
	private ArrayList<Subtitle> getSubtitlesList(DRMContent.SubtitleTrack track) {
		ArrayList<Subtitle> subtitles;

		if ((track != DRMContent.NO_SUBTITLE_TRACK) && (_subtitlesTrackMap.containsKey(track))) {
			subtitles = _subtitlesTrackMap.get(track)._subtitles;
		} else {
			subtitles = new ArrayList<>();
		}

		return subtitles;
	}

	public void parse(DRMContent.FourCC subtitleFormat, DRMContent.SubtitleTrack subtitleTrack, byte[] subtitlesRawContent,
					  long timeStampOffset, boolean isSideloaded) {
		try {

			// A different track name from the last parse empties that track's stored list before
			// the new subtitles are added.
			if ((_trackName == null) || (!subtitleTrack.mName.equals(_trackName))) {
				_trackName = subtitleTrack.mName;

				// Clear out if the track has changed
				ArrayList<Subtitle> subtitles = getSubtitlesList(subtitleTrack);

				if (!subtitles.isEmpty()) {
					DRMUtilities.i(TAG, "Subtitle track change detected, clearing stored subtitles");
					subtitles.clear();
				}
			}

			DRMUtilities.d(TAG, "Parsing " + subtitleFormat + " subtitles - sideloaded=" + isSideloaded);
			List<Subtitle> subtitles;

			switch (subtitleFormat) {
				case TTML:
				case DFXP:
					List<TTMLExtractor.TTMLBlob> ttmlBlobs = TTMLExtractor.extractTTMLBlobs(subtitlesRawContent);
					subtitles = TTMLParser.parseSubtitles(subtitleTrack.mName, ttmlBlobs, timeStampOffset, false);
					break;

				case VTT:
				case SRT:
					subtitles = SRTParser.parseSubtitles(subtitlesRawContent, timeStampOffset);
					break;

				case SUB:
					subtitles = SUBParser.parseSubtitles(subtitlesRawContent, timeStampOffset);
					break;

				default:
					DRMUtilities.e(TAG, "Parsing of subtitles with type " + subtitleFormat + " not supported!");
					throw new DRMAgentException("Parsing of subtitles with type " + subtitleFormat + " not supported",
							DRMError.UNEXPECTED_CONTENT_ERROR);
			}

			DRMUtilities.d(TAG, "Subtitle parsing finished.");

			// An empty parse result leaves the stored subtitles untouched.
			if (!subtitles.isEmpty()) {
				injectSubtitles(subtitleTrack, subtitles, isSideloaded);
			} else {
				DRMUtilities.w(TAG, "parse: No subtitles extracted");
			}
		} catch (Exception e) {
			// Every failure, including the unsupported-format exception, leaves as
			// MEDIA_DESCRIPTOR_PARSE_ERROR carrying only the message.
			throw new DRMAgentException(e.getMessage(), DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR);
		}
	}

	private void injectSubtitles(DRMContent.SubtitleTrack subtitleTrack, List<Subtitle> subtitlesToInject, boolean isSideLoaded) {
		if (subtitlesToInject.isEmpty()) {
			DRMUtilities.w(TAG, "No subtitles to inject");
			return;
		}

		_subtitleLock.lock();
		try {
			List<Subtitle> subtitles = trimDuplicates(subtitlesToInject);
			if (subtitles.isEmpty()) {
				DRMUtilities.w(TAG, "No subtitles to inject after trimming");
				return;
			}

			ArrayList<Subtitle> allSubtitles = getSubtitlesList(subtitleTrack);
			if (!allSubtitles.isEmpty()) {
				long newStartTimeStamp = subtitles.get(0).getInterval().getStart();
				boolean canAppend = allSubtitles.get(allSubtitles.size() - 1).getInterval().before(newStartTimeStamp);

				// If the last existing subtitle ends before the new start time, the new subtitles can simply be
				// appended. Otherwise they are inserted before the first existing subtitle that does not end
				// before the new start time.
				if (canAppend) {
					allSubtitles.addAll(subtitles);
				} else {
					// When appending is not possible, the last subtitle does not end before the
					// new start, so this walk stops at or before the last element. Stepping back
					// makes each add insert before that element, and the new batch keeps its own
					// order.
					ListIterator<Subtitle> i = allSubtitles.listIterator();
					Subtitle s = i.next();
					while ((s != null) && (s.getInterval().before(newStartTimeStamp))) {
						s = i.next();
					}
					i.previous();
					for (Subtitle newSub : subtitles) {
						i.add(newSub);
					}
				}
			} else {
				allSubtitles.addAll(subtitles);
			}

			SubtitleManager.dumpSubtitleSummary(allSubtitles);
			// The holder is replaced around the same list, so the sideloaded flag always follows
			// the most recent injection for this track.
			_subtitlesTrackMap.put(subtitleTrack, new SubtitlesHolder(allSubtitles, isSideLoaded));

			// Wakes the pusher so new subtitles are picked up now rather than after its idle
			// sleep.
			if (_subtitlePusherThread != null) {
				_subtitlePusherThread.interrupt();
			}
		} finally {
			_subtitleLock.unlock();
		}
	}

	/**
	 * Keeps the input order and drops only subtitles whose interval is already a key of
	 * _subtitleMap.
	 */
	private List<Subtitle> trimDuplicates(List<Subtitle> subtitlesCollection) {
		List<Subtitle> trimmedList = new ArrayList<>();
		for (Subtitle subtitle : subtitlesCollection) {
			if (!_subtitleMap.containsKey(subtitle.getInterval())) {
				// Not a duplicate, so insert.
				trimmedList.add(subtitle);
			}
		}
		return trimmedList;
	}

	/**
	 * Matches exact lowercase names only. Any other name returns null, and "vtt" is handled as
	 * SRT.
	 */
	public static DRMContent.FourCC getFourCC(String subTypeAsString) {
		DRMContent.FourCC subType = null;

		if (subTypeAsString.equals("dfxp")) {
			subType = DRMContent.FourCC.TTML;
		} else if (subTypeAsString.equals("srt") || subTypeAsString.equals("vtt")) {
			// WebVTT is basically SRT with some extras, and for our current purposes will parse in SRT.
			subType = DRMContent.FourCC.SRT;
		} else if (subTypeAsString.equals("sub")) {
			subType = DRMContent.FourCC.SUB;
		}

		return subType;
	}

	public void pushSubtitle(Subtitle subtitle) {
		if (_subtitleCallbackHandler != null) {
			_subtitleCallbackHandler.subtitleAvailable(subtitle);
		}
	}
}
