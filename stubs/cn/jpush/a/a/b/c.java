// Stand-in for the JPush SDK's byte dump helper: writes the given bytes as hex.
package cn.jpush.a.a.b;

public class c {

    public static String a(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }
}
