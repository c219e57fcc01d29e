// Stand-in for the player library's MediaCodecUtil: asks the device's MediaCodecList for a decoder of a
// mime type and for the largest H.264 frame it can decode (0 when there is no H.264 decoder).
package com.obmelia.android.exoplayer;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

public final class MediaCodecUtil {

  /** Thrown when the codec list cannot be read. */
  public static class DecoderQueryException extends Exception {
    DecoderQueryException(Throwable cause) {
      super("Failed to query underlying media codecs", cause);
    }
  }

  private MediaCodecUtil() {
  }

  /** The first decoder for mimeType (a secure one when asked), or null when there is none. */
  public static DecoderInfo getDecoderInfo(String mimeType, boolean secure) throws DecoderQueryException {
    MediaCodecInfo info = findDecoder(mimeType, secure);
    if (info == null) {
      return null;
    }
    boolean adaptive;
    try {
      adaptive = info.getCapabilitiesForType(mimeType)
          .isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_AdaptivePlayback);
    } catch (RuntimeException e) {
      throw new DecoderQueryException(e);
    }
    return new DecoderInfo(info.getName(), adaptive);
  }

  /** Width x height of the largest frame the H.264 decoder supports, from its highest AVC level. */
  public static int maxH264DecodableFrameSize() throws DecoderQueryException {
    MediaCodecInfo info = findDecoder("video/avc", false);
    if (info == null) {
      return 0;
    }
    int result = 0;
    try {
      for (MediaCodecInfo.CodecProfileLevel profileLevel : info.getCapabilitiesForType("video/avc").profileLevels) {
        result = Math.max(avcLevelToMaxFrameSize(profileLevel.level), result);
      }
    } catch (RuntimeException e) {
      throw new DecoderQueryException(e);
    }
    return result;
  }

  private static MediaCodecInfo findDecoder(String mimeType, boolean secure) throws DecoderQueryException {
    try {
      for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
        if (info.isEncoder() || (!secure && info.getName().endsWith(".secure"))) {
          continue;
        }
        for (String type : info.getSupportedTypes()) {
          if (type.equalsIgnoreCase(mimeType)) {
            return info;
          }
        }
      }
    } catch (RuntimeException e) {
      throw new DecoderQueryException(e);
    }
    return null;
  }

  // Macroblocks per frame allowed by each AVC level, 256 pixels each.
  private static int avcLevelToMaxFrameSize(int level) {
    switch (level) {
      case MediaCodecInfo.CodecProfileLevel.AVCLevel1:
      case MediaCodecInfo.CodecProfileLevel.AVCLevel1b: return 99 * 256;
      case MediaCodecInfo.CodecProfileLevel.AVCLevel11:
      case MediaCodecInfo.CodecProfileLevel.AVCLevel12:
      case MediaCodecInfo.CodecProfileLevel.AVCLevel13:
      case MediaCodecInfo.CodecProfileLevel.AVCLevel2: return 396 * 256;
      case MediaCodecInfo.CodecProfileLevel.AVCLevel21: return 792 * 256;
      case MediaCodecInfo.CodecProfileLevel.AVCLevel22:
      case MediaCodecInfo.CodecProfileLevel.AVCLevel3: return 1620 * 256;
      case MediaCodecInfo.CodecProfileLevel.AVCLevel31: return 3600 * 256;
      case MediaCodecInfo.CodecProfileLevel.AVCLevel32: return 5120 * 256;
      case MediaCodecInfo.CodecProfileLevel.AVCLevel4:
      case MediaCodecInfo.CodecProfileLevel.AVCLevel41: return 8192 * 256;
      case MediaCodecInfo.CodecProfileLevel.AVCLevel42: return 8704 * 256;
      case MediaCodecInfo.CodecProfileLevel.AVCLevel5: return 22080 * 256;
      case MediaCodecInfo.CodecProfileLevel.AVCLevel51:
      case MediaCodecInfo.CodecProfileLevel.AVCLevel52: return 36864 * 256;
      default: return -1;
    }
  }
}
