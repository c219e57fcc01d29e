package com.obmelia.drmagent.v2.internal.exoplayer;

import com.obmelia.drmagent.v2.subtitles.Subtitle;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Parses subtitle streams.
 * 
 */
public interface SubtitleParser {

	/**
	 * @param file the subtitle file
	 * @return true if the given file is parseable.
	 */
	public boolean canParse(String file);

	/**
	 * Parses the inputstream into a list of converted input subtitles.
	 * 
	 * @param subtitleStream the subtitle data
	 * @param charset the charset of the subtitle data
	 * @param timeOffsetMs the time offset in milliseconds
	 * @return the parsed subtitles
	 * @throws IOException if reading the stream fails
	 */
	public List<Subtitle> parse(InputStream subtitleStream, String charset, long timeOffsetMs) throws IOException;

}
