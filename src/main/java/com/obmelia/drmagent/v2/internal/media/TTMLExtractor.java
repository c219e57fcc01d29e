/*
 * Splits a text-track fragment into one subtitle XML blob followed by zero or more PNG image
 * blobs, each pointing into the caller's array by offset and length rather than copying. The
 * public entry checks the range, scans it for adjacent 'moof' and 'mdat' box markers and, when
 * their sizes agree, narrows the range to the mdat payload. The first PNG marker, if inside that
 * range, ends the XML, and extractImageBlobs cuts the remainder at every marker.
 */
package com.obmelia.drmagent.v2.internal.media;

import com.obmelia.drmagent.v2.internal.DRMUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class TTMLExtractor {

	private static String TAG = "TTMLExtractor";
	
	/**
	 * The %d is a 1-based counter in order of appearance, so the second image found gets index 2.
	 */
	private static String SUBTITLE_URN_FORMAT = "urn:dece:container:subtitleimageindex:%d.png";
	
	/**
	 * Eight-byte sequence whose exact match marks where a PNG image begins; both scanners compare
	 * against it byte by byte.
	 */
	static byte[] PNG_COOKIE = {-119, 80, 78, 71, 13, 10, 26, 10};
	
	public static enum TTMLBlobType { SUBTTILE_XML, IMAGE_PNG };
	
	/**
	 * Slice descriptor: bytes is the very array passed to the extractor, so later changes to it
	 * show through; imageURN is set only for IMAGE_PNG blobs.
	 */
	public static class TTMLBlob {
		public TTMLBlobType type;
		public String imageURN;
		public int offset;
		public int length;
		public byte[] bytes;
	}
	
	public static List<TTMLBlob> extractTTMLBlobs (byte[] textFragment, int offset, int length) {
		
		DRMUtilities.DEFENSE("textFragment", textFragment);
		
		// An empty array always fails here, since offset 0 is not below length 0.
		if (offset < 0 || offset >= textFragment.length) {
			DRMUtilities.e(TAG, "Offset is not within textFragment boundaries: 0 <= " + offset + " < " + textFragment.length);
			throw new ArrayIndexOutOfBoundsException(offset);
		}
		
		// Comparing against textFragment.length - offset avoids the int overflow that offset +
		// length could hit.
		if (length < 0 || length > textFragment.length - offset) {
			DRMUtilities.e(TAG, "Length in consideration with offset is not within textFragment boundaries: 0 <= " + (offset + length) + " < " + textFragment.length);
			throw new ArrayIndexOutOfBoundsException(offset + length);
		}
		
		// Searched over the whole array, not just the range; it is dropped after the box scan if
		// it lies outside the final range.
		int firstPNGIndex = findFirstPNGIndex(textFragment);
		
		int posStart = offset;
		int posEnd = offset + length;
		
		boolean moofFound = false;
		int moofStart = 0;
		boolean mdatFound = false;
		int mdatStart = 1;
		int moofLen = 0;
		int mdatLen = 0;
		
		// A type marker at counter means the box starts four bytes earlier, at its size field;
		// later matches overwrite earlier ones until both kinds are seen.
		for (int counter = posStart; counter+3 < posEnd; counter++) {
			
			if (    textFragment[counter] == 'm' && 
					textFragment[counter+1] == 'd' && 
					textFragment[counter+2] == 'a' && 
					textFragment[counter+3] == 't') {
				DRMUtilities.v(TAG, "Found MDAT marker at position %d - atom starts at %d", counter, counter-4);
				mdatStart = counter-4;
				mdatFound = true;
			}
			if (    textFragment[counter] == 'm' && 
					textFragment[counter+1] == 'o' && 
					textFragment[counter+2] == 'o' && 
					textFragment[counter+3] == 'f') {
				DRMUtilities.v(TAG, "Found MOOF marker at position %d - atom starts at %d", counter, counter-4);
				moofStart = counter-4;
				moofFound = true;
			}
			if (moofFound && mdatFound) {
				DRMUtilities.v(TAG, "Found enough MP4 atoms in data, bailing");
				break;
			}
		}
		
		// moofStart >= 0 together with moofStart < mdatStart keeps both box starts non-negative,
		// so the size reads stay inside the array.
		if (moofFound && mdatFound && moofStart >= 0 && moofStart < mdatStart) {
			
			DRMUtilities.v(TAG, "Enough MP4 atoms found in data, will extract lengths");
			
			moofLen = getBoxLength(textFragment, moofStart);
			mdatLen = getBoxLength(textFragment, mdatStart);
			
			DRMUtilities.v(TAG, "MOOF length: %d", moofLen);
			DRMUtilities.v(TAG, "MDAT length: %d", mdatLen);
			
			// The mdat must directly follow the moof and fit the range with at least its 8-byte
			// header. Example: moof at 100 with length 200 puts mdat at 300, and an mdat length of
			// 1000 gives the range 308 to 1300; otherwise the original range is kept.
			if (moofStart + moofLen == mdatStart && mdatLen >= 8 && mdatLen <= posEnd - mdatStart && moofLen + mdatLen <= length) {
				posStart = mdatStart + 8;
				posEnd = mdatStart + mdatLen;
			}
		}
		
		if (firstPNGIndex < posStart || firstPNGIndex > posEnd) {
			firstPNGIndex = -1;
		}
		
		// XML length from posStart, up to the first PNG or else the range end: with posStart 308
		// and a PNG at 900 this is 592.
		int endXML = (firstPNGIndex >=0 ? firstPNGIndex : posEnd) - posStart;
		
		DRMUtilities.v(TAG, "Constructing fragment: Using %d bytes starting from %d (ending at %d)", mdatLen, posStart, posEnd);
	
		TTMLBlob subtitlesTTMLBlob = new TTMLBlob();
		subtitlesTTMLBlob.type = TTMLBlobType.SUBTTILE_XML;
		subtitlesTTMLBlob.bytes = textFragment;
		subtitlesTTMLBlob.length = endXML;
		subtitlesTTMLBlob.offset = posStart;
		
		List<TTMLBlob> ttmlBlobs = new ArrayList<TTMLBlob>();
		ttmlBlobs.add(subtitlesTTMLBlob);
		
		// skip over xml to png if we have it
		if (firstPNGIndex >= 0) {
			List<TTMLBlob> imageTTMLBlobs = extractImageBlobs(textFragment, posStart + endXML, posEnd - (posStart + endXML));
			ttmlBlobs.addAll(imageTTMLBlobs);
		}
		
		return ttmlBlobs;
	}
	
	private static List<TTMLBlob> extractImageBlobs (byte[] textFragment, int offset, int length) {
		
		DRMUtilities.v(TAG, "Extracting PNG images from buffer: offset: %d length: %d", offset, length);
		
		List<TTMLBlob> ttmlBlobs = new ArrayList<TTMLBlob>();
		List<Integer> pngPositions = new ArrayList<Integer>();
		
		for (int i = offset; i < offset + length - PNG_COOKIE.length; i++) {
			
			boolean matching = true;
			// look for PNG cookie
			for (int j = 0; j < PNG_COOKIE.length; j++) {
				if (textFragment[i+j] != PNG_COOKIE[j]) {
					matching = false;
					break;
				}
			}
			if (matching) {
				DRMUtilities.v(TAG, "Found PNG cookie in text fragment at position %d", i);
				pngPositions.add(i);
			}
		}
		
		int counter = 1;
		
		// next() peeks at the following marker to end the current image, and previous() steps back
		// so the loop still visits it. Markers at 900 and 1500 with range end 2000 give images of
		// 600 and 500 bytes.
		ListIterator<Integer> iterator = pngPositions.listIterator();
		while (iterator.hasNext()) {
			
			int startPos = iterator.next();
			int endPos = offset + length;
			if (iterator.hasNext()) {
				endPos = iterator.next();
				iterator.previous();
			}
			
			int pngLength = endPos - startPos;
			
			DRMUtilities.v(TAG, "Extracting PNG: start: %d end: %d (%d bytes)", startPos, endPos, pngLength);
			
			TTMLBlob ttmlBlob = new TTMLBlob();
			ttmlBlob.imageURN = String.format(SUBTITLE_URN_FORMAT, counter);
			ttmlBlob.length = pngLength;
			ttmlBlob.offset = startPos;
			ttmlBlob.bytes = textFragment;
			ttmlBlob.type = TTMLBlobType.IMAGE_PNG;
			ttmlBlobs.add(ttmlBlob);
			
			counter++;
		}
		
		return ttmlBlobs;
	}
	
	private static int findFirstPNGIndex (byte[] textFragment) {
		
		for (int i = 0; i < textFragment.length - PNG_COOKIE.length; i++) {
			
			boolean matching = true;
			// look for PNG cookie
			for (int j = 0; j < PNG_COOKIE.length; j++) {
				if (textFragment[i+j] != PNG_COOKIE[j]) {
					matching = false;
					break;
				}
			}
			if (matching) {
				DRMUtilities.v(TAG, "Found PNG cookie in text fragment at position %d", i);
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Reads the four-byte size field at the box start and converts it with DRMUtilities.toInt.
	 */
	private static int getBoxLength (byte[] buffer, int offset) {
		
		byte[] bytes = { buffer[offset], buffer[offset+1], buffer[offset+2], buffer[offset+3] };
		return DRMUtilities.toInt(bytes);
	}
	
	public static List<TTMLBlob> extractTTMLBlobs (byte[] textFragment) {
		return extractTTMLBlobs(textFragment, 0, textFragment.length);
	}
}
