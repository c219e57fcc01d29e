package com.obmelia.drmagent.v2.internal.nativeplayer;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;

/**
 * Generates the key that puts the LifeVibes player into its custom VideoShield mode. The key
 * material comes with the vendor's player and native library, which are not available here, so no
 * key can be generated and the custom mode is refused.
 */
public class LVCustomVsModeGenerator
{
   public static String getMd5Key()
   {
      throw new DRMAgentException("No key material for the VideoShield custom mode", DRMError.NOT_SUPPORTED);
   }
}
