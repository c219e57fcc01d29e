package com.obmelia.drmagent.v2.internal.media.playlist;

/**
 * Types of playlist reported to callbacks through playlistTypeFound.
 */
public enum PlaylistType {
	/**
	 * EVENT playlist: the server must not remove any line from the playlist.
	 */
	EVENT,
	/**
	 * VOD playlist: video on demand.
	 */
	VIDEO_ON_DEMAND
}
