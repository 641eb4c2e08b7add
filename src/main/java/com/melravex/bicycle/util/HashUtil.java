/*
 * Turns a string into a lowercase hexadecimal digest. md5 hashes with MD5 and hex-encodes through
 * a lookup table, while sha256 and digest hash with a named algorithm and hex-encode through
 * toHex. The bytes come from the platform default charset, so the same text can hash differently
 * where that charset differs.
 */
package com.melravex.bicycle.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {
    public static final String md5Short(String s) {
        // MD5 gives 32 hex characters, and this keeps the middle 16, indexes 8 to 23.
        return md5(s).substring(8, 24);
    }

    public static final String md5(String s) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            byte[] strTemp = s.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char[] str = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte b = md[i];
                // The byte is sign-extended to int before the shift, so the mask is needed to keep
                // just the high nibble: 0xAB (-85) becomes 0xFFFFFFAB, which shifts to 0x0FFFFFFA
                // and masks to 0xA, giving 'a', and the next line gives 'b'.
                str[k++] = hexDigits[b >>> 4 & 0xf];
                str[k++] = hexDigits[b & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            return null;
        }
    }


    public final static String sha256(String s) {
        return digest(s, "SHA-256");
    }

    public final static String digest(String s, String algorithm) {
        byte[] strTemp = s.getBytes();
        MessageDigest mdTemp;
        try {
            // A null or empty algorithm falls back to SHA-256, and an unknown name returns null. A
            // null s throws, because getBytes runs outside the try.
            if (algorithm == null
                    || algorithm.equals("")) {
                algorithm = "SHA-256";
            }
            mdTemp = MessageDigest.getInstance(algorithm);
            mdTemp.update(strTemp);

            byte[] md = mdTemp.digest();
            return toHex(md);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    static private String toHex(byte[] bts) {
        String des = "";
        String tmp = null;
        for (int i = 0; i < bts.length; i++) {
            // toHexString drops leading zeros, so 0x0F gives "f" and is padded to "0f", keeping
            // two characters per byte.
            tmp = (Integer.toHexString(bts[i] & 0xFF));
            if (tmp.length() == 1) {
                des += "0";
            }
            des += tmp;
        }
        return des;
    }
}
