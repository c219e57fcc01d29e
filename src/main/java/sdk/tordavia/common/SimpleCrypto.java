/*
 * Encrypts and decrypts strings with AES under a 128-bit key derived from a seed string, and
 * converts between bytes and uppercase hex text. encrypt derives the key, runs the cipher and
 * hex-encodes the result. decrypt reverses each step, so both calls must receive the same seed.
 * Strings become bytes through the platform default charset, and the decrypted bytes are turned
 * back into a string the same way.
 */
package sdk.tordavia.common;

import android.os.Build;

import java.security.MessageDigest;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SimpleCrypto {
	public static String encrypt(String seed, String cleartext) throws Exception {
        byte[] rawKey = deriveAesKey(seed.getBytes());
        byte[] cleartextBytes = cleartext.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
		// The bare "AES" name leaves mode and padding to the provider's defaults, and decrypt must
		// get the same ones.
		Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(cleartextBytes);
        String encryptedText = toHex(encrypted);
        
        return encryptedText;
	}
	
	public static String decrypt(String seed, String ciphertext) throws Exception {
        byte[] rawKey = deriveAesKey(seed.getBytes());
        byte[] encrypted = toByte(ciphertext);
        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        
        return new String(decrypted);
	}
	
	/**
	 * On the SecureRandom path, the key is whatever KeyGenerator draws from the seeded generator.
	 * Decrypt can only work if the same seed produces the same generator output again.
	 */
	private static byte[] deriveAesKey(byte[] seed) throws Exception {
        SecureRandom secureRandom;

        try {
            if (Build.VERSION.SDK_INT >= 17) {
                secureRandom = SecureRandom.getInstance("SHA1PRNG", "Crypto");
            } else {
                secureRandom = SecureRandom.getInstance("SHA1PRNG");
            }
        } catch (NoSuchProviderException e) {
            // No "Crypto" provider (Android 7+): derive the key from a SHA-256 digest instead.
            // Where the provider exists the old key is kept, so stored data still decrypts.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return Arrays.copyOf(digest.digest(seed), 128 / 8);
        }

        secureRandom.setSeed(seed);
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        kgen.init(128, secureRandom);
        SecretKey skey = kgen.generateKey();
        return skey.getEncoded();
    }
	
	public static String toHex(String txt) {
        return toHex(txt.getBytes());
	}
	
	public static String fromHex(String hex) {
        return new String(toByte(hex));
	}
	
	public static byte[] toByte(String hexString) {
        // Reads two hex digits per byte in base 16, accepting either letter case. For example,
        // "0A1f" gives {0x0A, 0x1F}, and a trailing odd digit is dropped.
        int len = hexString.length()/2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++){
            result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();
    	}
        return result;
	}
	
	public static String toHex(byte[] buf) {
		String ret = "";
		
		if (buf == null) {
            return ret;
        }

        StringBuffer result = new StringBuffer(2 * buf.length);
        
        for (int i = 0; i < buf.length; i++) {
            byte b = buf[i];
            // The mask keeps each nibble in the range 0 to 15, even for negative bytes. For -1, b
            // >> 4 is -1 and the mask gives 15, so the pair written is "FF".
            result.append("0123456789ABCDEF".charAt((b >> 4) & 0x0F))
                    .append("0123456789ABCDEF".charAt(b & 0x0F));
        }
        
        ret = result.toString();
                
		return ret;
	}
}
