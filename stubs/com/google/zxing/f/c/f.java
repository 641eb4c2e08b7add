// Stand-in for ZXing's obfuscated QR code class: asks the served library whether a mask pattern is valid.
package com.google.zxing.f.c;

import com.google.zxing.qrcode.encoder.QRCode;

public final class f {

    public static boolean h(int maskPattern) {
        return QRCode.isValidMaskPattern(maskPattern);
    }
}
