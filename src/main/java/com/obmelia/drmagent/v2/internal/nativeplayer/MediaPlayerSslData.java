package com.obmelia.drmagent.v2.internal.nativeplayer;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMUtilities;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;

/**
 * Data associated with media player SSL style
 */
public class MediaPlayerSslData
{
   /**
    * The native call in LVMediaPlayerHelper fills the three byte arrays below. Each getter then
    * writes one array to a file and returns that file's path.
    */
   private static final String TAG = "MediaPlayerSslData";
   private static final String SSL_SERVER_CERT_AUTH_FILENAME = "trustStore.crt";
   private static final String SSL_PLAYER_KEY_FILENAME = "keyStore.key";
   private static final String SSL_PLAYER_CERT_FILENAME = "keyStore.crt";

   // Certificate Authority to validate server against
   byte[] _serverCAData;
   // Private key of SSL player
   byte[] _playerKeyData;
   // Certificate of SSL player
   byte[] _playerCertData;

   // write byte array data to a file
   private void saveByteArrayData(final byte[] data, final String filename, final boolean isAppend)
   {
      try
      {
         // setSslFilePath always passes false, so any existing file is truncated. Any exception,
         // including null data, is reported as IO_FILE_CREATION_FAILED.
         final BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filename, isAppend));
         try
         {
            bos.write(data);
            bos.flush();
         } finally
         {
            bos.close();
         }
      } catch (Exception e)
      {
         DRMUtilities.e(TAG, "Unexpected error " + e.toString());
         e.printStackTrace();
         throw new DRMAgentException("Error saving bytes in file " + filename, DRMError.IO_FILE_CREATION_FAILED);
      }
   }

   // set path of SSL file name by saving data from previously cached content
   private String setSslFilePath(final String sslFileName, final byte[] sslFileData)
   {
      String fullPath = "";

      try
      {
         // The path is mApplicationPath followed directly by the file name; no separator is added.
         fullPath = DRMUtilities.mApplicationPath + sslFileName;
         saveByteArrayData(sslFileData, fullPath, false);
      } catch (Exception e)
      {
         DRMUtilities.e(TAG, "Unexpected error " + e.toString());
         e.printStackTrace();
         throw new DRMAgentException("Error setting path of SSL file " + sslFileName, DRMError.IO_FILE_CREATION_FAILED);
      }

      return fullPath;
   }

   /**
    * Get path of the server CA
    * 
    * @return full path of server CA file
    * @internal
    */
   String getSslServerCAPath()
   {
      // Each call writes the file again, so calling a getter twice writes it twice.
      return setSslFilePath(SSL_SERVER_CERT_AUTH_FILENAME, _serverCAData);
   }

   /**
    * Get path of the player key data
    * 
    * @return full path of player key data
    * @internal
    */
   String getSslPlayerKeyPath()
   {
      return setSslFilePath(SSL_PLAYER_KEY_FILENAME, _playerKeyData);
   }

   /**
    * Get path of the player cert data
    * 
    * @return full path of player cert data
    * @internal
    */
   String getSslPlayerCertPath()
   {
      return setSslFilePath(SSL_PLAYER_CERT_FILENAME, _playerCertData);
   }
}
