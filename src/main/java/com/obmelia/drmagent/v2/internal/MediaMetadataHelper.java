/*
 * Parses media attribute strings into plain result holders: a "WIDTHxHEIGHT" string into
 * MediaDimensions, and a comma-separated codec list into CodecInformation with video codec, H.264
 * profile and level, and audio codec. The two convertTo methods turn numeric codes into profile
 * and level enums. They serve both the codec-list parser and the byte-array extractors, which read
 * fixed offsets of codec private data. Results are only logged through DRMUtilities; nothing is
 * stored between calls.
 */
package com.obmelia.drmagent.v2.internal;

import com.obmelia.drmagent.v2.DRMContent.AudioCodec;
import com.obmelia.drmagent.v2.DRMContent.VideoCodec;
import com.obmelia.drmagent.v2.DRMContent.VideoProfile;
import com.obmelia.drmagent.v2.DRMContent.VideoProfileLevel;

public class MediaMetadataHelper {
	
	/**
	 * Log tag passed to every DRMUtilities logging call in this class.
	 */
	public static String TAG = "VideoQualityLevelHelper";
	
	/**
	 * Audio entries are matched against these by exact equality after trimming; any other entry
	 * starting with "mp4a." gives AudioCodec.UNKNOWN.
	 */
	public static String MP3_AUDIO_CODEC_STR = "mp4a.40.34";
	public static String AAC_LC_AUDIO_CODEC_STR = "mp4a.40.2";
	public static String HE_AAC_AUDIO_CODEC_STR = "mp4a.40.5";

	/**
	 * Shared instance returned for null input; its width and height keep their default of 0.
	 */
	public static MediaDimensions UNKNOWN_MEDIA_DIMENSIONS = new MediaDimensions();
	
	/**
	 * Trims, then splits on a lowercase "x": " 640x360 " gives width 640 and height 360, and any
	 * parts after the second are ignored. A string without "x" throws
	 * ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
	 */
	public static MediaDimensions extractMediaDimensions(String mediaDimensionsStr) {
		if (mediaDimensionsStr == null) {
			return UNKNOWN_MEDIA_DIMENSIONS;
		}
		
		String[] components = mediaDimensionsStr.trim().split("x");
		MediaDimensions mediaDimensions = new MediaDimensions();
		mediaDimensions.width = Integer.valueOf(components[0]);
		mediaDimensions.height = Integer.valueOf(components[1]);
		return mediaDimensions;
	}
	
	/**
	 * Tries to extract the video codec, video profile, video profile level and audio codec from the AVC/OTI attribute. 
	 * 
	 * @param avcotiStr comma-separated list of codec identifiers
	 * @return the extracted codec information
	 */
	public static CodecInformation extractCodecInformation(String avcotiStr) {
		
		// These flags only choose the summary log message, plus the audio-only reset of profile
		// and level.
		boolean videoDetected = false;
		boolean audioDetected = false;
		boolean videoCodecDetailsAvailable = false;

		// Each value stays NONE unless a matching entry is found; later matching entries overwrite
		// earlier ones.
		VideoProfile videoProfile = VideoProfile.NONE;
		VideoProfileLevel videoProfileLevel = VideoProfileLevel.NONE;
		AudioCodec audioCodec = AudioCodec.NONE;
		VideoCodec videoCodec = VideoCodec.NONE;
		
		if (avcotiStr != null) {
			String[] components = avcotiStr.split(",");

			for (String cmpTmp : components) {
				// Entries matching none of the prefixes below are skipped silently.
				String cmp = cmpTmp.trim();
				if (cmp.startsWith("mp4a.")) {
					audioDetected = true;
					if (MP3_AUDIO_CODEC_STR.equals(cmp)) {
						audioCodec = AudioCodec.MP3;
					}
					else if (AAC_LC_AUDIO_CODEC_STR.equals(cmp)) {
						audioCodec = AudioCodec.AAC_LC;
					}
					else if (HE_AAC_AUDIO_CODEC_STR.equals(cmp)) {
						audioCodec = AudioCodec.HE_AAC;
					}
					else {
						audioCodec = AudioCodec.UNKNOWN;
					}
				}
				
				else if (cmp.startsWith("mp4v.")) {
					videoDetected = true;
					videoCodec = VideoCodec.UNKNOWN;
				}
				
				else if (cmp.startsWith("svc1.")) {
					videoDetected = true;
					videoCodec = VideoCodec.UNKNOWN;
				}
				
				else if (cmp.startsWith("avc2.")) {
					videoDetected = true;
					videoCodec = VideoCodec.UNKNOWN;
				}
				
				else if (cmp.startsWith("s263.")) {
					videoDetected = true;
					videoCodec = VideoCodec.UNKNOWN;
				}	
				
				else if (cmp.startsWith("mvc1.")) {
					videoDetected = true;
					videoCodec = VideoCodec.UNKNOWN;
				}				
				
				else if (cmp.startsWith("mvc2.")) {
					videoDetected = true;
					videoCodec = VideoCodec.UNKNOWN;
				}
				
				else if (cmp.startsWith("hev1.")) {
					videoDetected = true;
					videoCodec = VideoCodec.H265;
					videoProfile = VideoProfile.UNKNOWN;
					videoProfileLevel = VideoProfileLevel.UNKNOWN;
				}
				
				//extract video codec, video profile and video profile level
				else if (cmp.startsWith("avc1.")) {
					videoDetected = true;
					videoCodec = VideoCodec.H264;
					// The dot is escaped because split takes a regex, and an unescaped "." would
					// match every character. Three parts are read as decimal: "avc1.77.30" gives
					// profile 77, which is H264_MAIN_PROFILE, and level 30, which is THREE. Any
					// other part count leaves profile and level unchanged.
					String[] dotComponents = cmp.split("\\.");
					if (dotComponents.length == 2) { //attempt from the private data
						// Bytes 0 and 2 of the result select profile and level. A shorter result
						// leaves them unchanged and details unavailable.
						byte[] videoPrivateData = DRMUtilities.dehex(dotComponents[1]);
						if (videoPrivateData.length >= 3) {
							videoProfile = convertToVideoProfile(videoPrivateData[0]);
							videoProfileLevel = convertToVideoProfileLevel(videoPrivateData[2]);
							videoCodecDetailsAvailable = true;
						}
					}
					else if (dotComponents.length == 3) { //attempt from the second and third component
						// A non-numeric part throws NumberFormatException out of this method.
						videoProfile = convertToVideoProfile(Integer.valueOf(dotComponents[1]));
						videoProfileLevel = convertToVideoProfileLevel(Integer.valueOf(dotComponents[2]));
						videoCodecDetailsAvailable = true;
					}
				}
				
			}
		}
		
		// Only the audio-only branch changes state, forcing profile and level back to NONE; the
		// other branches just log.
		if (videoDetected && audioDetected && videoCodecDetailsAvailable) {
			DRMUtilities.d(TAG, "Detected valid video and audio codec information in attributes, good");
		}
		else if (videoDetected && audioDetected && !videoCodecDetailsAvailable) {
			DRMUtilities.d(TAG, "Detected video and audio codec information in attributes, but video codec details are sketchy");
		}
		else if (audioDetected && !videoDetected) {
			DRMUtilities.w(TAG, "Detected audio-only stream (found audio codec information but no video codec)");
			videoProfile = VideoProfile.NONE;
			videoProfileLevel = VideoProfileLevel.NONE;
		}
		else if (videoDetected && !audioDetected) {
			DRMUtilities.w(TAG, "Detected video codec information but no codec information, a little peculiar");
		}
		else {
			DRMUtilities.w(TAG, "Detected no specific codec information in attributes, this should be considered");
		}
		
		CodecInformation videoProfileInfo = new CodecInformation();
		
		// Guards the four debug lines so the strings are not built when debug logging is off.
		if (DRMUtilities.isLoggableD()) {
			DRMUtilities.d(TAG, "Video Codec:            " + videoCodec);
			DRMUtilities.d(TAG, "Video Profile:          " + videoProfile);
			DRMUtilities.d(TAG, "Video Profile Level:    " + videoProfileLevel);
			DRMUtilities.d(TAG, "Audio Codec:            " + audioCodec);
		}
		

		videoProfileInfo.videoProfile = videoProfile;
		videoProfileInfo.videoProfileLevel = videoProfileLevel;
		videoProfileInfo.audioCodec = audioCodec;
		videoProfileInfo.videoCodec = videoCodec;
		
		return videoProfileInfo;
	}
	
	//reads the level from byte 7 of the codec private data
	public static VideoProfileLevel extractVideoProfileLevel(byte[] videoPrivateData) {
		VideoProfileLevel videoProfileLevel;
		// Null or fewer than 8 bytes yields UNKNOWN instead of an index exception.
		if (videoPrivateData == null || videoPrivateData.length < 8) {
			videoProfileLevel = VideoProfileLevel.UNKNOWN;
		}
		else {
			byte ourByte = videoPrivateData[7];
			videoProfileLevel = convertToVideoProfileLevel(ourByte);
		}
		return videoProfileLevel;
	}
	
	/**
	 * The tens digit is the major level and the units digit the minor level, so 31 gives
	 * THREE_DOT_ONE. Unlisted values such as 14 or 52 give UNKNOWN. A byte argument widens with
	 * its sign, so bytes above 127 arrive negative and fall to default.
	 */
	public static VideoProfileLevel convertToVideoProfileLevel(int ourByte) {
		VideoProfileLevel videoProfileLevel;
		switch (ourByte) {
		case 10:
			videoProfileLevel = VideoProfileLevel.ONE;
			break;
	    case 11:
	    	videoProfileLevel = VideoProfileLevel.ONE_DOT_ONE;
			break;
		case 12:
			videoProfileLevel = VideoProfileLevel.ONE_DOT_TWO;
			break;
		case 13:
			videoProfileLevel = VideoProfileLevel.ONE_DOT_THREE;
			break;
		case 20:
			videoProfileLevel = VideoProfileLevel.TWO;
			break;
		case 21:
			videoProfileLevel = VideoProfileLevel.TWO_DOT_ONE;
			break;
		case 22:
			videoProfileLevel = VideoProfileLevel.TWO_DOT_TWO;
			break;
		case 30:
			videoProfileLevel = VideoProfileLevel.THREE;
			break;
		case 31:
			videoProfileLevel = VideoProfileLevel.THREE_DOT_ONE;
			break;
		case 32:
			videoProfileLevel = VideoProfileLevel.THREE_DOT_TWO;
			break;
		case 40:
			videoProfileLevel = VideoProfileLevel.FOUR;
			break;
		case 41:
			videoProfileLevel = VideoProfileLevel.FOUR_DOT_ONE;
			break;
		case 42:
			videoProfileLevel = VideoProfileLevel.FOUR_DOT_TWO;
			break;
		case 50:
			videoProfileLevel = VideoProfileLevel.FIVE;
			break;
		case 51:
			videoProfileLevel = VideoProfileLevel.FIVE_DOT_ONE;
			break;
		default:
			videoProfileLevel = VideoProfileLevel.UNKNOWN;
			break;
		}
		return videoProfileLevel;
	}

	public static VideoProfile extractVideoProfile(byte[] videoPrivateData) {
		VideoProfile videoProfile;
		// Null or fewer than 6 bytes yields UNKNOWN; otherwise the byte at index 5 is converted.
		if (videoPrivateData == null || videoPrivateData.length < 6) {
			videoProfile = VideoProfile.UNKNOWN;
		}
		else {
			byte ourByte = videoPrivateData[5];
			videoProfile = convertToVideoProfile(ourByte);
		}
		return videoProfile;
	}	
	
	/**
	 * Only 66, 77, 88 and 100 are recognised; for example, 100 gives H264_HIGH_PROFILE and
	 * anything else gives UNKNOWN.
	 */
	public static VideoProfile convertToVideoProfile(int ourByte) {
		VideoProfile videoProfile;
		switch (ourByte) {
		case 66:
			videoProfile = VideoProfile.H264_BASE_PROFILE;
			break;
		case 77:
			videoProfile = VideoProfile.H264_MAIN_PROFILE;
			break;
		case 88:
			videoProfile = VideoProfile.H264_EXTENDED_PROFILE;
			break;
		case 100:
			videoProfile = VideoProfile.H264_HIGH_PROFILE;
			break;
		default:
			videoProfile = VideoProfile.UNKNOWN;
			break;				
		}
		return videoProfile;		
	}
	
	public static class MediaDimensions {
		public int width;
		public int height;
	}
	
	/**
	 * Fields start at NONE, so an unfilled instance reports no codec information.
	 */
	public static class CodecInformation {
		public VideoCodec videoCodec = VideoCodec.NONE;
		public AudioCodec audioCodec = AudioCodec.NONE;
		public VideoProfile videoProfile = VideoProfile.NONE;
		public VideoProfileLevel videoProfileLevel = VideoProfileLevel.NONE;
	}
}
