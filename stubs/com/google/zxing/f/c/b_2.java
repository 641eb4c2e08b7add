// Stand-in for ZXing's obfuscated QR code byte matrix: wraps the served library's ByteMatrix (a = height, b = width, c = cells by [y][x]).
package com.google.zxing.f.c;

import com.google.zxing.qrcode.encoder.ByteMatrix;

public final class b_2 {

    private final ByteMatrix matrix;

    public b_2(ByteMatrix matrix) {
        this.matrix = matrix;
    }

    public int a() {
        return matrix.getHeight();
    }

    public int b() {
        return matrix.getWidth();
    }

    public byte[][] c() {
        return matrix.getArray();
    }
}
