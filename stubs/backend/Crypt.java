// Stand-in for the app's backend: reads what the app's CryptUtil encrypted with the key this
// server handed out (DES/ECB/PKCS5, key = first 8 bytes of the key text, cipher text in hex).
package backend;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Crypt {

    /** The plain text, or null when the text is not cipher text of this key. */
    public static String decrypt(String key, String hex) {
        try {
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
