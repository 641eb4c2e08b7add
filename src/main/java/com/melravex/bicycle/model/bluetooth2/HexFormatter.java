package com.melravex.bicycle.model.bluetooth2;

import com.melravex.bicycle.model.bluetooth.ScanRecordParser;

/**
 * Turns a lock's scan record into the text BleUnlocker matches against the lock name: the
 * advertised local name (for example "QD 12345678"), or null when the record carries none.
 */
public class HexFormatter {

    public static String format(byte[] scanRecord) {
        // The result is the name text itself, null included; no hex conversion happens.
        return ScanRecordParser.parseDeviceName(scanRecord);
    }
}
