/*
 * Turns a TTML subtitle stream into a list of Subtitle objects. canParse accepts two TTML MIME
 * types. parse reads the whole stream into memory, extracts TTML blobs from the bytes and parses
 * them using the start time in milliseconds. Any failure is logged and yields an empty list
 * instead of an exception.
 */
package com.obmelia.drmagent.v2.internal.exoplayer.smoothstreaming;

import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.exoplayer.SubtitleParser;
import com.obmelia.drmagent.v2.internal.media.SubtitleManager;
import com.obmelia.drmagent.v2.internal.media.TTMLExtractor;
import com.obmelia.drmagent.v2.internal.media.TTMLParser;
import com.obmelia.drmagent.v2.internal.utils.StreamBufferUtils;
import com.obmelia.drmagent.v2.subtitles.Subtitle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public class ExoplayerTTMLParser implements SubtitleParser {

	@Override
	public boolean canParse(String mimeType) {
		return "application/ttml+xml".equals(mimeType) || mimeType.equals("application/ttaf+xml");
	}

	@Override
	public List<Subtitle> parse(InputStream stream, String inputEncoding, long startTimeUs) throws IOException {
		List<Subtitle> subtitles;
		
		try {
			// available() only sizes the starting buffer, and the byte stream grows as the copy
			// needs.
			ByteArrayOutputStream baos = new ByteArrayOutputStream(stream.available());
			StreamBufferUtils.copyStream(stream, baos, 0, 0x4097);
			
			byte[] data = baos.toByteArray();
			List<TTMLExtractor.TTMLBlob> ttmlBlobs = TTMLExtractor.extractTTMLBlobs(data);
			// Microseconds become milliseconds here: a start of 2,500,000 µs is passed as 2500.
			subtitles = TTMLParser.parseSubtitles ("", ttmlBlobs, startTimeUs / 1000, true);
			
			if (DRMUtilities.isLoggableV()) {
				SubtitleManager.dumpSubtitleSummary(subtitles);
			}
		} catch (Exception e) {
			DRMUtilities.e("ExoPlayerTTMLParser", "Error occurred while parsing TTML subtitles: " + e.getMessage(), e);
			// Callers get an empty, immutable list rather than the exception.
			subtitles = Collections.emptyList();
		}
		
		return subtitles;
	}

}
