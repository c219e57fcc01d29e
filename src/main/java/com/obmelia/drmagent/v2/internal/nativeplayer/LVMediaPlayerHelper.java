/*
 * Builds and configures LifeVibes LVMediaPlayer instances for DRM playback and adapts their
 * callbacks to the agent's MediaPlayer listener interfaces. createLVMediaPlayerInstance first gets
 * SSL material through a native call. It hands the resulting certificate and key files to the
 * player and deletes them. It then queries a native VideoShield flag and sets a custom mode when
 * the platform reports it unsupported. Finally it wraps the player in a NativeMediaPlayerWrapper
 * built with the main looper. Each set...Listener method unwraps the LVMediaPlayer from the given
 * wrapper and installs an adapter that forwards events with actualMediaPlayer as the source, so
 * clients see the outer player rather than the platform one; a null listener clears the platform
 * listener.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.TimedText;
import android.os.Build;
import android.os.Looper;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.NativeErrorCode;
import com.obmelia.drmagent.v2.internal.PlayerType;
import com.obmelia.drmagent.v2.internal.mediaplayer.BaseMediaPlayer;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer;
import com.obmelia.drmagent.v2.subtitles.Interval;
import com.obmelia.drmagent.v2.subtitles.Subtitle;
import com.lifevibes.lvmediaplayer.LVMediaPlayer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LVMediaPlayerHelper
{
   public static String TAG = "LVMediaPlayerHelper";

   /**
    * The player is created before anything that can fail, so the catch below can release it. The
    * returned wrapper has no data source yet; MediaPlayerHelper.retrieveMediaPlayer sets it
    * afterwards.
    */
   public static BaseMediaPlayer createLVMediaPlayerInstance(Context context, DRMContentImpl drmContentImpl)
   {
      LVMediaPlayer player = new LVMediaPlayer(context);
      try
      {

      // SSL setup runs only from API 12 (HONEYCOMB_MR1); on older versions the player gets no CA
      // or client certificate.
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1)
      {
         // Retrieve SSL data
         MediaPlayerSslData sslData = new MediaPlayerSslData();
         // The SSL call receives the empty MediaPlayerSslData whose byte arrays the getters later
         // write out. Any non-success code is reported as IO_FILE_CREATION_FAILED, whatever the
         // native error was.
         int nRet = nativeSetMediaPlayerSslData(sslData);
         DRMError err = NativeErrorCode.getDRMErrorFromNativeResult(nRet);
         if (err != DRMError.SUCCESS)
         {
            throw new DRMAgentException("Error getting media player SSL data", DRMError.IO_FILE_CREATION_FAILED);
         }

         // initialize media player SSL params
         String serverCAPath = sslData.getSslServerCAPath();
         // Each getter writes its bytes to a file under the application path and returns that
         // path. This happens because the player setters below take file paths, not bytes.
         String playerCertPath = sslData.getSslPlayerCertPath();
         String playerKeyPath = sslData.getSslPlayerKeyPath();
         player.setSSLCACert(serverCAPath, 0);
         player.setSSLClientCert(playerCertPath, 0, playerKeyPath, 0);

         //Cleanup SSL data
         DRMUtilities.deleteFile(new File(serverCAPath));
         // The files stay on disk only between the getters and these deletes, so the player
         // setters above must have run before this point.
         DRMUtilities.deleteFile(new File(playerCertPath));
         DRMUtilities.deleteFile(new File(playerKeyPath));
      }

      // Check if VideoShield is enabled on this platform
      int nRet = nativeIsVideoShieldEnabled();

      DRMError err = NativeErrorCode.getDRMErrorFromNativeResult(nRet);
      // NOT_SUPPORTED is an expected answer here, not a failure; any other non-success error
      // aborts creation and carries that same error.
      if ((err != DRMError.SUCCESS) && (err != DRMError.NOT_SUPPORTED))
      {
         throw new DRMAgentException("Error getting VideoShield information", err);
      }

      // A custom mode is set only when VideoShield is reported as not supported; on SUCCESS the
      // player is left as configured.
      if (err == DRMError.NOT_SUPPORTED)
      {
         try
         {
            Map<String, Object> playerCustomModeMap = new HashMap<String, Object>();
            playerCustomModeMap.put("SetVsMode", LVCustomVsModeGenerator.getMd5Key());
            player.setCustomMode(playerCustomModeMap);
         } catch (Exception e)
         {
            // A failure from either the key generation or setCustomMode is rethrown as
            // INVALID_PARAMETER with the cause attached.
            throw new DRMAgentException("Error setting media player custom mode", DRMError.INVALID_PARAMETER, e);
         }
      }

      } catch (RuntimeException e)
      {
         // This method declares no throws clause, so the DRMAgentException thrown above must be
         // unchecked and also lands here. The player is released on every failure path, and the
         // original exception is rethrown unchanged.
         player.release();
         throw e;
      }

      return new NativeMediaPlayerWrapper(drmContentImpl, PlayerType.NXP_LIFEVIBES, Looper.getMainLooper(), player);
   }

   public static void setOnInfoListener(MediaPlayer playerWrapper, final MediaPlayer actualMediaPlayer, final MediaPlayer.OnInfoListener listener)
   {
      // Assumes the wrapper holds an LVMediaPlayer; any other type fails here with
      // ClassCastException.
      LVMediaPlayer mediaPlayer = (LVMediaPlayer) playerWrapper.retrieveMediaPlayer();

      mediaPlayer.setOnInfoListener(listener == null ? null : new LVMediaPlayer.OnInfoListener()
      {
         @Override
         public boolean onInfo(android.media.MediaPlayer mp, int what, int extra)
         {
            DRMUtilities.v(TAG, "Info received: what: " + what + " extra: " + extra);
            // The client listener's boolean is returned to the platform player unchanged.
            return listener.onInfo(actualMediaPlayer, what, extra);
         }
      });
   }

   public static void setOnBufferingUpdateListener(MediaPlayer playerWrapper, final MediaPlayer actualMediaPlayer, final MediaPlayer.OnBufferingUpdateListener listener)
   {
      LVMediaPlayer mediaPlayer = (LVMediaPlayer) playerWrapper.retrieveMediaPlayer();

      mediaPlayer.setOnBufferingUpdateListener(listener == null ? null : new LVMediaPlayer.OnBufferingUpdateListener()
      {
         @Override
         public void onBufferingUpdate(android.media.MediaPlayer mp, int percent)
         {
            DRMUtilities.v(TAG, "Info received: what: " + percent);
            listener.onBufferingUpdate(actualMediaPlayer, percent);
         }
      });
   }

   /**
    * Takes a DelegatingMediaPlayer rather than a plain MediaPlayer because the adapter must call
    * signalSeekOccurred on it.
    */
   public static void setOnSeekCompleteListener(MediaPlayer playerWrapper, final DelegatingMediaPlayer actualMediaPlayer, final MediaPlayer.OnSeekCompleteListener listener)
   {
      LVMediaPlayer mediaPlayer = (LVMediaPlayer) playerWrapper.retrieveMediaPlayer();

      mediaPlayer.setOnSeekCompleteListener(listener == null ? null : new LVMediaPlayer.OnSeekCompleteListener()
      {
         @Override
         public void onSeekComplete(android.media.MediaPlayer mp)
         {
            DRMUtilities.v(TAG, "On seekComplete received");
            // The seek is signalled on the delegating player before the client listener runs, so
            // whatever signalSeekOccurred updates is already in place when the client is notified.
            actualMediaPlayer.signalSeekOccurred();
            listener.onSeekComplete(actualMediaPlayer);
         }
      });
   }

   public static void setOnErrorListener(MediaPlayer playerWrapper, final MediaPlayer actualMediaPlayer, final DRMContentImpl drmContentImpl, final MediaPlayer.OnErrorListener listener)
   {
      LVMediaPlayer mediaPlayer = (LVMediaPlayer) playerWrapper.retrieveMediaPlayer();

      mediaPlayer.setOnErrorListener(listener == null ? null : new LVMediaPlayer.OnErrorListener()
      {
         @Override
         public boolean onError(android.media.MediaPlayer mp, int what, int extra)
         {
            DRMUtilities.v(TAG, "Error received: what: " + what + " extra: " + extra);
            // Playback of the DRM content is stopped before the client is told, so the client's
            // handler runs after stopPlayback has returned.
            drmContentImpl.stopPlayback();
            return listener.onError(actualMediaPlayer, what, extra);
         }
      });
   }

   public static void setOnCompletionListener(MediaPlayer playerWrapper, final MediaPlayer actualMediaPlayer, final MediaPlayer.OnCompletionListener listener)
   {
      LVMediaPlayer mediaPlayer = (LVMediaPlayer) playerWrapper.retrieveMediaPlayer();

      mediaPlayer.setOnCompletionListener(listener == null ? null : new LVMediaPlayer.OnCompletionListener()
      {
         @Override
         public void onCompletion(android.media.MediaPlayer mp)
         {
            DRMUtilities.v(TAG, "On completion received");
            listener.onCompletion(actualMediaPlayer);
         }
      });
   }

   public static void setOnVideoSizeChangedListener(MediaPlayer playerWrapper, final MediaPlayer actualMediaPlayer, final MediaPlayer.OnVideoSizeChangedListener listener)
   {
      LVMediaPlayer mediaPlayer = (LVMediaPlayer) playerWrapper.retrieveMediaPlayer();

      mediaPlayer.setOnVideoSizeChangedListener(listener == null ? null : new LVMediaPlayer.OnVideoSizeChangedListener()
      {
         @Override
         public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height)
         {
            DRMUtilities.v(TAG, "On video size changed received");
            listener.onVideoSizeChanged(actualMediaPlayer, width, height);
         }
      });
   }

   public static void setOnPreparedListener(MediaPlayer playerWrapper, final MediaPlayer actualMediaPlayer, final MediaPlayer.OnPreparedListener listener)
   {
      LVMediaPlayer mediaPlayer = (LVMediaPlayer) playerWrapper.retrieveMediaPlayer();

      mediaPlayer.setOnPreparedListener(listener == null ? null : new LVMediaPlayer.OnPreparedListener()
      {
         @Override
         public void onPrepared(android.media.MediaPlayer mp)
         {
            DRMUtilities.v(TAG, "Prepared");
            listener.onPrepared(actualMediaPlayer);
         }
      });
   }

   /**
    * Kept apart from the public method so the API 16 TimedText types are reached only after the
    * SDK check passes.
    */
   @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
   private static void setOnTimedTextListenerV16(MediaPlayer playerWrapper, final MediaPlayer actualMediaPlayer, final MediaPlayer.OnTimedTextListener listener)
   {
      LVMediaPlayer mediaPlayer = (LVMediaPlayer) playerWrapper.retrieveMediaPlayer();

      mediaPlayer.setOnTimedTextListener(listener == null ? null : new android.media.MediaPlayer.OnTimedTextListener()
      {
         @Override
         public void onTimedText(android.media.MediaPlayer mp, TimedText text)
         {
            // Each Subtitle gets NO_INTERVAL. A null TimedText is passed on as a Subtitle with
            // empty text rather than as null.
            listener.onSubtitle(actualMediaPlayer, new Subtitle(Interval.NO_INTERVAL, text == null ? "" : text.getText()));
         }
      });
   }

   public static void setOnTimedTextListener(MediaPlayer playerWrapper, final MediaPlayer actualMediaPlayer, final MediaPlayer.OnTimedTextListener listener)
   {
      // The listener is recorded on the wrapper on every API level, even where the platform hookup
      // below is skipped.
      playerWrapper.setOnTimedTextListener(listener);
      // Timed text from the platform player is only hooked up from Jelly Bean on
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
      {
         setOnTimedTextListenerV16(playerWrapper, actualMediaPlayer, listener);
      }
   }

   private native static int nativeSetMediaPlayerSslData(MediaPlayerSslData mediaPlayerSslData);

   private native static int nativeIsVideoShieldEnabled();
}
