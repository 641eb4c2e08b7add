/*
 * Identifiers used by BleConnectionManager: the name prefix a scanned device must have, two hex
 * codes compared with written values, a service-UUID list for scan filtering, and the GATT service
 * with its five characteristics.
 */
package com.melravex.bicycle.model.bluetooth;

import java.util.UUID;

public class BleConstants {
    public static final String DEVICE_NAME_PREFIX = "QD ";
    /**
     * A WRITE_UUID write whose value equals this code enables GPS notifications.
     */
    public static final String ACK_CODE = "A0B00001";
    /**
     * A rejected write of this code returns false without closing the connection.
     */
    public static final String NULL_CODE = "A0B00000";
    /**
     * Fits LeScanner's UUID-array constructor to limit a scan to these services.
     */
    public static final UUID[] SCAN_SERVICE_UUIDS = new UUID[] { UUID.fromString("0000FFE3-0000-1000-8000-00805F9B34FB") };

    public static final UUID SERVICE_UUID = UUID.fromString("00008200-60B2-21F8-BCE3-94EEA697F98C");
    public static final UUID STATUS_UUID = UUID.fromString("00008202-60B2-21F8-BCE3-94EEA697F98C");
    public static final UUID COMMAND_UUID = UUID.fromString("00008201-60B2-21F8-BCE3-94EEA697F98C");
    public static final UUID UNLOCK_RESULT_UUID = UUID.fromString("00008203-60B2-21F8-BCE3-94EEA697F98C");
    public static final UUID WRITE_UUID = UUID.fromString("00008205-60B2-21F8-BCE3-94EEA697F98C");
    public static final UUID GPS_UUID = UUID.fromString("00008204-60B2-21F8-BCE3-94EEA697F98C");
}
