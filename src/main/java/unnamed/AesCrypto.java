/*
 * Builds a fresh cipher on every call and keeps no state between calls. Every failure, from bad
 * Base64 to wrong padding, is printed and turned into null, so callers must check for null before
 * using the text.
 */
package unnamed;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the fields the server sends encrypted (server ip, login password, ad unit id):
 * AES/ECB/PKCS5Padding with the key below, the cipher text as standard Base64 text.
 */
public class AesCrypto {
    private static final String KEY = "torvavel-vpn-key";

    /**
     * Returns the plain text, or null when the text is not Base64 or does not decrypt with the key.
     */
    public static String decryptPayload(String encrypted) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key text's UTF-8 bytes are used directly as the AES key. Their length must be a
            // valid AES key size of 16, 24 or 32 bytes, otherwise init throws and null is
            // returned.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
            // Base64.DEFAULT also accepts line breaks in the input. The decrypted bytes are read
            // back as UTF-8.
            return new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
