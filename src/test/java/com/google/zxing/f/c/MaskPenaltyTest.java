package com.google.zxing.f.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.zxing.qrcode.encoder.ByteMatrix;

import org.junit.Test;

public class MaskPenaltyTest {

    private static b_2 matrix(String... rows) {
        // ByteMatrix takes the width first: columns, then rows.
        ByteMatrix cells = new ByteMatrix(rows[0].length(), rows.length);
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                // '0' and '1' become cells 0 and 1.
                cells.set(x, y, rows[y].charAt(x) - '0');
            }
        }
        return new b_2(cells);
    }

    @Test
    public void penaltiesFollowTheRules() {
        // 6 columns by 5 rows, 30 cells in all.
        b_2 m = matrix(
                "111111",
                "110000",
                "101011",
                "100101",
                "101001");
        // Rule 1: row 0 is a run of 6 (3 + 1), column 0 a run of 5 (3).
        assertEquals(7, d.a(m));
        // Rule 2: one 2x2 block of one colour (rows 0-1, columns 0-1), 3 each.
        assertEquals(3, d.b(m));
        // Rule 3: too small for a 1:1:3:1:1 pattern.
        assertEquals(0, d.c(m));
        // Rule 4: 18 dark of 30 = 60%, two full 5% steps from 50%, 10 each.
        assertEquals(20, d.d(m));

        // Rule 3: the pattern with four light cells after it (row 0) and before it (row 1), 40 each.
        b_2 finder = matrix(
                "10111010000",
                "00001011101");
        assertEquals(80, d.c(finder));

        // Mask 0 is (x + y) even.
        assertTrue(d.a(0, 1, 1));
        // 1 + 0 is odd, so the cell is not masked.
        assertFalse(d.a(0, 1, 0));
    }

    @Test(expected = IllegalArgumentException.class)
    public void invalidMaskPatternIsRejected() {
        // Only masks 0 to 7 exist.
        d.a(8, 0, 0);
    }
}
