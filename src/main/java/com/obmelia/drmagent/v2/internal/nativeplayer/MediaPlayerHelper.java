/*
 * Creates the agent's MediaPlayer for DRM content and describes the content's tracks in TrackInfo
 * form. retrieveMediaPlayer picks a base player by the configured PlayerType and wraps it in a
 * DelegatingMediaPlayer. For LifeVibes only, it also sets the data source with custom headers;
 * other player types come back without a data source set here. prepareTrackInfos builds one flat
 * list in this order: video (unless audio-only), then each audio track, then each subtitle track.
 * getAudioTrack and getSubtitleTrack reverse that order to map a list index back to a DRMContent
 * track, so the three must change together.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContent.AudioCodec;
import com.obmelia.drmagent.v2.DRMContent.AudioTrack;
import com.obmelia.drmagent.v2.DRMContent.SubtitleTrack;
import com.obmelia.drmagent.v2.DRMContent.VideoCodec;
import com.obmelia.drmagent.v2.DRMContent.VideoQualityLevel;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.PlayerType;
import com.obmelia.drmagent.v2.internal.exoplayer.ExoplayerMediaPlayerHelper;
import com.obmelia.drmagent.v2.internal.mediaplayer.BaseMediaPlayer;
import com.obmelia.drmagent.v2.mediaplayer.MediaFormat;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer.TrackInfo;
import com.obmelia.drmagent.v2.utils.AudioTrackHelper;
import com.obmelia.drmagent.v2.utils.SubtitleTrackHelper;
import com.lifevibes.lvmediaplayer.LVMediaPlayer;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MediaPlayerHelper
{
   public static String TAG = "MediaPlayerHelper";
   /**
    * Returned as-is below API 16; Collections.emptyList is immutable, so callers cannot add to it.
    */
   private static final List<TrackInfo> TRACK_INFO_EMPTY_LIST = Collections.emptyList();

   /**
    * A DRMAgentException is logged and rethrown unchanged; any other exception is wrapped in a
    * DRMAgentException with the original as its cause.
    */
   public static MediaPlayer retrieveMediaPlayer(final Context context, final URI contentUri, final DRMContentImpl drmContentImpl) throws DRMAgentException
   {
      MediaPlayer player = null;

      try
      {
         MediaPlayer delegateMediaPlayer = createMediaPlayerDelegate(drmContentImpl, context);
         player = delegateMediaPlayer;

         // The player type is read again here after createMediaPlayerDelegate read it; both reads
         // must agree for the LVMediaPlayer cast below to hold.
         PlayerType playerType = DRMUtilities.getPlayerType();

         if (playerType == PlayerType.NXP_LIFEVIBES)
         {
            // The LifeVibes player gets the data source together with custom headers
            try
            {
               Map<String, String> headersList = new HashMap<String, String>();

               // Cookies handed to the media player
               headersList.put("Set-Cookie", "id=" + drmContentImpl.getSessionID() + "; Domain=localhost; Path=/; Secure; HttpOnly");
               headersList.put("Set-Cookie", "ID=" + UUID.randomUUID().toString() + "; Domain=localhost; Path=/; Secure; HttpOnly");
               headersList.put("Set-Cookie", "SEGMENT=" + 1 + "; Domain=localhost; Path=/; Secure; HttpOnly");
               headersList.put("Set-Cookie", "SEED=" + DRMUtilities.hex(UUID.randomUUID().toString().getBytes()) + "; Domain=localhost; Path=/; Secure; HttpOnly");

               // Keep content URLs out of the media player's logs
               headersList.put("x-hide-urls-from-log", "yes");

               // The java.net.URI is converted to an android.net.Uri through its string form.
               String uriAsString = contentUri.toString();
               DRMUtilities.i(TAG, "Setting data source to " + uriAsString);

               ((LVMediaPlayer) delegateMediaPlayer.retrieveMediaPlayer()).setDataSource(context, Uri.parse(uriAsString), headersList);
            } catch (Exception e)
            {
               // The fallback casts the same wrapped object to android.media.MediaPlayer and calls
               // the two-argument setDataSource, which sends no headers. An exception from it goes
               // to the outer handler.
               DRMUtilities.e(TAG, "Could not find method which includes headers on the media player, will not be able to do much more: " + e.getMessage(), e);
               ((android.media.MediaPlayer) delegateMediaPlayer.retrieveMediaPlayer()).setDataSource(context, Uri.parse(contentUri.toString()));
            }

         }

      } catch (DRMAgentException e)
      {
         DRMUtilities.e(TAG, "Error while initializing media player: " + e.getMessage(), e);
         throw e;
      } catch (Exception e)
      {
         DRMUtilities.e(TAG, "Error while initializing media player: " + e.getMessage(), e);
         throw new DRMAgentException("Error while initializing media player: " + e.getMessage(), e);
      }

      return player;
   }

   // Creates the base media player for the configured player type and wraps it in a DelegatingMediaPlayer
   private static MediaPlayer createMediaPlayerDelegate(DRMContentImpl drmContentImpl, Context context)
   {
      // The LifeVibes and EXOPLAYER helpers build their own base players; every other type,
      // ANDROID_NATIVE included, gets a new android.media.MediaPlayer inside a
      // NativeMediaPlayerWrapper.
      BaseMediaPlayer baseMediaPlayer;
      switch (DRMUtilities.getPlayerType())
      {
         case NXP_LIFEVIBES:
            baseMediaPlayer = LVMediaPlayerHelper.createLVMediaPlayerInstance(context, drmContentImpl);
            break;
         case EXOPLAYER:
            baseMediaPlayer = ExoplayerMediaPlayerHelper.createExoplayerMediaPlayerInstance(context, drmContentImpl);
            break;
         default:
            baseMediaPlayer = new NativeMediaPlayerWrapper(drmContentImpl, PlayerType.ANDROID_NATIVE, Looper.getMainLooper(), new android.media.MediaPlayer());
            break;
      }

      return new DelegatingMediaPlayer(drmContentImpl, DRMUtilities.getPlayerType(), baseMediaPlayer);
   }

   public static List<TrackInfo> prepareTrackInfos(DRMContent drmContent)
   {
      // Track info is produced only from API 16; earlier versions get the shared empty list.
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
      {
         return prepareTrackInfosV16(drmContent);
      }
      else
      {
         return TRACK_INFO_EMPTY_LIST;
      }
   }

   @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
   private static List<TrackInfo> prepareTrackInfosV16(DRMContent drmContent)
   {
      List<TrackInfo> tracks = new ArrayList<TrackInfo>();

      // The first video quality level is read even for audio-only content, so
      // getVideoQualityLevels must not be empty. A codec other than H264 gives a null MIME type.
      VideoQualityLevel videoQualityLevel = drmContent.getVideoQualityLevels().get(0);
      MediaFormat mediaFormat = MediaFormat.createVideoFormat(videoCodecToMimetype(videoQualityLevel.mVideoCodec), videoQualityLevel.mWidth, videoQualityLevel.mHeight);

      // Leaving out the video entry for audio-only content shifts every later index down by one,
      // which getAudioTrack and getSubtitleTrack take into account.
      if (!isAudioOnly(drmContent))
      {
         // track type 1: video
         TrackInfo videoTrackInfo = new TrackInfo(TrackInfo.MEDIA_TRACK_TYPE_VIDEO, mediaFormat);
         tracks.add(videoTrackInfo);
      }

      List<AudioTrack> audioTracks = drmContent.getAudioTracks();

      for (AudioTrack audioTrack : audioTracks)
      {
         // The second argument comes from the track's first audio quality level, so every audio
         // track needs at least one level.
         mediaFormat = MediaFormat.createAudioFormat(
               audioCodecToMimetype(audioTrack.mAudioCodec),
               audioTrack.getAudioQualityLevels().get(0).mBitRate,
               0);

         // TODO need to set the channel count

         mediaFormat.setString("name", audioTrack.mName != null ? audioTrack.mName : "und");
         // Audio language falls back to und when null or empty, whereas the name falls back only
         // when null.
         mediaFormat.setString("language", audioTrack.mLanguage != null && !audioTrack.mLanguage.isEmpty() ? audioTrack.mLanguage : "und");
         // track type 2: audio
         TrackInfo audioTrackInfo = new TrackInfo(TrackInfo.MEDIA_TRACK_TYPE_AUDIO, mediaFormat);

         tracks.add(audioTrackInfo);
      }

      List<SubtitleTrack> subtitleTracks = drmContent.getSubtitleTracks();

      for (SubtitleTrack subtitleTrack : subtitleTracks)
      {
         // TODO: when new FourCCs are added, must update this code to handle them properly

         mediaFormat = new MediaFormat();

         String mimeType = "some/unknown";  // fallback for FourCCs not handled below

         // Only VTT and TTML map to known MIME types; any other FourCC keeps the fallback set
         // above.
         switch (subtitleTrack.mFourCC)
         {
            case VTT:
               mimeType = "text/vtt";
               break;

            case TTML:
               mimeType = "application/ttml+xml";
               break;
         }

         mediaFormat.setString("mime", mimeType);

         // Unlike audio, subtitle language falls back to und only when null; an empty string is
         // kept.
         mediaFormat.setString("language", subtitleTrack.mLanguage != null ? subtitleTrack.mLanguage : "und");
         mediaFormat.setString("name", subtitleTrack.mName != null ? subtitleTrack.mName : "und");

         // track type 3: timed text
         TrackInfo subtitleTrackInfo = new TrackInfo(TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, mediaFormat);

         tracks.add(subtitleTrackInfo);
      }

      return tracks;
   }

   public static boolean isAudioOnly(DRMContent drmContent)
   {
      List<VideoQualityLevel> videoQualityLevels = drmContent.getVideoQualityLevels();
      List<VideoQualityLevel> selectedVideoQualityLevels = drmContent.getSelectedVideoQualityLevels();

      // Selected levels take precedence when any are selected; otherwise all available levels are
      // checked.
      if (!selectedVideoQualityLevels.isEmpty())
      {
         videoQualityLevels = selectedVideoQualityLevels;
      }

      // The check uses reference identity: the result is true only when the single level is the
      // AUDIO_ONLY_VIDEO_QUALITY_LEVEL instance itself. Example: [AUDIO_ONLY] gives true, while
      // [AUDIO_ONLY plus any second level] gives false.
      return videoQualityLevels.size() == 1 && videoQualityLevels.get(0) == DRMContent.AUDIO_ONLY_VIDEO_QUALITY_LEVEL;
   }

   public static AudioTrack getAudioTrack(int trackInfoListIndex, DRMContent drmContent)
   {
      List<AudioTrack> audioTracks = drmContent.getAudioTracks();

      // Example: with video present, TrackInfo index 1 is audio track 1 - 1 = 0; for audio-only
      // content, index 0 is already the first audio track.
      int audioTrackIndex = isAudioOnly(drmContent) ? trackInfoListIndex : trackInfoListIndex - 1;

      return audioTracks.get(audioTrackIndex);
   }

   public static SubtitleTrack getSubtitleTrack(int trackInfoListIndex, DRMContent drmContent)
   {
      List<SubtitleTrack> subtitleTracks = drmContent.getSubtitleTracks();

      int numAudioOnlyVideoTracks = isAudioOnly(drmContent) ? 0 : 1;

      // Example: with video present and 2 audio tracks, index 4 maps to subtitle 4 - (1 + 2) = 1.
      // An index inside the video or audio range gives a negative position, and get throws.
      int subtitleTrackIndex = trackInfoListIndex - (numAudioOnlyVideoTracks + drmContent.getAudioTracks().size());

      return subtitleTracks.get(subtitleTrackIndex);
   }
   
   private static String audioCodecToMimetype(AudioCodec audioCodec)
   {
      // AAC_LC and HE_AAC share the LATM MIME type; any other codec falls through and yields null.
      switch (audioCodec)
      {
         case AAC_LC:
         case HE_AAC:
            return "audio/mp4a-latm";
         case MP3:
            return "audio/mp3";
      }

      return null;
   }

   private static String videoCodecToMimetype(VideoCodec videoCodec)
   {
      // Only H264 has a MIME type; other codecs yield null, which prepareTrackInfosV16 passes into
      // the video format.
      switch (videoCodec)
      {
         case H264:
            return "video/avc";
      }

      return null;
   }

   /**
    * Returns the position of the first track that AudioTrackHelper.isSame matches. With no match
    * the loop runs out and the result equals audioTracks.size(), so callers must compare it
    * against the size before using it.
    */
   public static int getAudioTrackIndex(List<AudioTrack> audioTracks, AudioTrack theAudioTrack)
   {
      int index = 0;
      for (AudioTrack audioTrack : audioTracks)
      {
         if (AudioTrackHelper.isSame(audioTrack, theAudioTrack))
         {
            break;
         }
         index++;
      }
      return index;
   }

   /**
    * Same search as getAudioTrackIndex but using SubtitleTrackHelper.isSame; with no match it
    * returns subtitleTracks.size().
    */
   public static int getSubtitleTrackIndex(List<SubtitleTrack> subtitleTracks, SubtitleTrack theSubtitleTrack)
   {
      int index = 0;
      for (SubtitleTrack subtitleTrack : subtitleTracks)
      {
         if (SubtitleTrackHelper.isSame(subtitleTrack, theSubtitleTrack))
         {
            break;
         }
         index++;
      }
      return index;
   }
}
