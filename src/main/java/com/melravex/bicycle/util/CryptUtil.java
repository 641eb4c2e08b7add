package com.melravex.bicycle.util;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) with the key the server hands out (/app/user/queryCryptKey.do): the
 * first 8 bytes of the key text are the DES key. Cipher text is upper-case hex, so it can go into
 * JSON bodies and URL paths as it is (the bind URL carries an encrypted IMEI).
 */
public class CryptUtil {

    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Shared by every caller. It stays null until setKey runs, and until then encrypt and decrypt
     * return null.
     */
    private static String key;

    /**
     * Replaces the key used by every later encrypt and decrypt.
     */
    public static void setKey(String key) {
        CryptUtil.key = key;
    }

    /**
     * Returns null when no usable key is set (fewer than 8 bytes) or the cipher fails.
     */
    public static String encrypt(String plain) {
        try {
            // A new Cipher is created for each call, since a Cipher instance holds state between
            // init and doFinal.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey());
            // Null plain text throws here, so it also comes back as null.
            return ByteUtils.toHexString(cipher.doFinal(plain.getBytes(UTF_8)));
        } catch (Exception e) {
            CrashReporter.reportException(e);
            return null;
        }
    }

    /**
     * Returns null when no usable key is set, the text is not hex cipher text of this key, or the
     * cipher fails.
     */
    public static String decrypt(String cipherText) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey());
            return new String(cipher.doFinal(ByteUtils.hexStringToBytes(cipherText)), UTF_8);
        } catch (Exception e) {
            CrashReporter.reportException(e);
            return null;
        }
    }

    private static SecretKey secretKey() throws Exception {
        // DESKeySpec reads only the first 8 bytes of the UTF-8 key text and throws when there are
        // fewer. Both methods turn that into a null result.
        return SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(UTF_8)));
    }
}
