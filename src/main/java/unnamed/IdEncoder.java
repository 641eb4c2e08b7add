package unnamed;

import com.melravex.bicycle.util.HashUtil;

import java.nio.charset.StandardCharsets;

/**
 * Chat identities of the older version: an account (an e-mail address, which chat user names
 * may not hold) becomes a chat user name, and a short third-party id a chat password.
 */
public class IdEncoder {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** The account's UTF-8 bytes as lower-case hex, e.g. "a@b.cn" gives "6140622e636e". */
    public static String encode(String account) {
        byte[] bytes = account.getBytes(StandardCharsets.UTF_8);
        // Two hex digits per byte, so the text is twice the UTF-8 length.
        char[] text = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The high nibble comes first. Masking with 0xf undoes the sign extension of negative
            // bytes, so byte 0xE4 gives "e4".
            text[2 * i] = HEX[(bytes[i] >> 4) & 0xf];
            text[2 * i + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(text);
    }

    /** The MD5 of the text as 32 lower-case hex digits. */
    public static String encrypt(String text) {
        return HashUtil.md5(text);
    }
}
