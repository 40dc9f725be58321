/*
 * Decrypts a Base64 AES/CBC payload into UTF-8 text using a key assembled from fixed string parts.
 * decryptPayload builds the secret, buildKey fits it to 16 bytes, and any failure returns null
 * instead of throwing.
 */
package app.support;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PayloadCrypto {

    public static String decryptPayload(String encryptedBase64) {
        try {
            byte[] data = Base64.decode(encryptedBase64, Base64.DEFAULT);
            StringBuilder secret = new StringBuilder("YOUR_KEY_PREFIX");
            String gem2 = "+$GB!bM8k4gN\u2663\u25d9MKs";
            // Only the first three characters of this literal are appended to the prefix.
            secret.append(gem2.substring(0, 3));
            byte[] key = buildKey(secret.toString());
            // the key bytes double as the IV
            byte[] iv = key;
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new IvParameterSpec(iv));
            // Bad Base64, wrong padding or a wrong key all land in the catch and give null.
            String decryptedString = new String(cipher.doFinal(data), "UTF-8");
            return decryptedString;
        } catch (Exception e) {
            return null;
        }
    }

    // Truncates or zero-pads the UTF-8 bytes of the pass key to 16 bytes
    public static byte[] buildKey(String passKey) throws UnsupportedEncodingException {
        // Bytes are counted, not characters: "abc" gives 3 bytes followed by 13 zeros, while a
        // 20-byte string keeps only its first 16.
        byte[] textBytes = passKey.getBytes("UTF-8");
        byte[] keyBytes = new byte[16];
        int charsToCopy = Math.min(textBytes.length, keyBytes.length);
        System.arraycopy(textBytes, 0, keyBytes, 0, charsToCopy);
        return keyBytes;
    }
}
