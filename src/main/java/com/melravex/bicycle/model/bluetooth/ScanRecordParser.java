package com.melravex.bicycle.model.bluetooth;

import java.nio.charset.Charset;

/**
 * Reads a BLE advertisement (scan record). The record is a run of structures, each a length
 * byte, a type byte and length - 1 data bytes; a length of 0 ends the significant part.
 */
public class ScanRecordParser {

    private static final int TYPE_SHORT_LOCAL_NAME = 0x08;
    private static final int TYPE_COMPLETE_LOCAL_NAME = 0x09;

    /**
     * The advertised local name (complete or shortened), or null when the record carries none.
     */
    public static String parseDeviceName(byte[] record) {
        int index = 0;
        while (index < record.length) {
            // Masked to read the byte as unsigned, so 0xFF is 255, not -1.
            int length = record[index] & 0xFF;
            // A structure that runs past the end of the record is not read.
            if (length == 0 || index + length >= record.length) {
                break;
            }
            int type = record[index + 1] & 0xFF;
            // The first name structure wins, whichever of the two kinds it is.
            if (type == TYPE_COMPLETE_LOCAL_NAME || type == TYPE_SHORT_LOCAL_NAME) {
                // Data starts after the length and type bytes and is length - 1 long; length 5 at
                // index 0 gives bytes 2 to 5.
                return new String(record, index + 2, length - 1, Charset.forName("UTF-8"));
            }
            // Skip the length byte plus length bytes to reach the next structure.
            index += length + 1;
        }
        return null;
    }
}
