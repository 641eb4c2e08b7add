/*
 * Scores a byte grid of cells against four mask-penalty rules and decides, for a mask pattern
 * number, which coordinates that pattern selects. Each scoring method reads the grid from
 * matrix.c(), with matrix.a() as the row count and matrix.b() as the column count, and treats 1 as
 * dark and 0 as light. The scorers share no state and return independent totals that a caller can
 * add. The three-argument a stands apart and only evaluates the pattern formulas.
 */
package com.google.zxing.f.c;

public final class d {
    private d() {
    }

    // Penalty for runs of five or more same-coloured cells, counted along rows and columns
    public static int a(b_2 matrix) {
        // Rows and columns are scored separately, so a cell can add to one run in each direction.
        return a(matrix, true) + a(matrix, false);
    }

    /**
     * Walks each line with a count of equal consecutive cells. A run earns 3 when it reaches
     * length 5 and 1 more for each further cell, so a run of length n ≥ 5 scores n − 2; seven
     * equal cells give 3 + 1 + 1 = 5.
     */
    private static int a(b_2 matrix, boolean horizontal) {
        int outerLimit;
        int innerLimit;
        int penalty = 0;
        // -1 stands for no previous cell, so the first cell of a line starts a fresh run.
        byte previous = (byte) -1;
        // For rows the outer loop covers matrix.a() rows and the inner loop covers matrix.b()
        // cells; for columns both the limits and the index order of the lookup swap.
        if (horizontal) {
            outerLimit = matrix.a();
            innerLimit = matrix.b();
        } else {
            outerLimit = matrix.b();
            innerLimit = matrix.a();
        }
        byte[][] cells = matrix.c();
        int outer = 0;
        while (outer < outerLimit) {
            int runLength = 0;
            for (int inner = 0; inner < innerLimit; inner++) {
                byte cell = horizontal ? cells[outer][inner] : cells[inner][outer];
                if (cell == previous) {
                    int next = runLength + 1;
                    if (next == 5) {
                        penalty += 3;
                        runLength = next;
                    } else if (next > 5) {
                        penalty++;
                        runLength = next;
                    } else {
                        runLength = next;
                    }
                } else {
                    // A colour change restarts the count at 1, which counts the current cell
                    // itself.
                    runLength = 1;
                    previous = cell;
                }
            }
            outer++;
            // Resetting here stops a run from carrying over from the end of one line into the
            // next.
            previous = -1;
        }
        return penalty;
    }

    // Penalty for each 2x2 block of same-coloured cells
    public static int b(b_2 matrix) {
        int width = matrix.b();
        int height = matrix.a();
        byte[][] cells = matrix.c();
        int penalty = 0;
        // Blocks overlap, so a solid 3x3 area holds four 2x2 blocks and adds 12. Both loops stop
        // one short of the edge because each block reaches x + 1 and y + 1.
        for (int y = 0; y < height - 1; y++) {
            int x = 0;
            while (x < width - 1) {
                if (cells[y][x] == cells[y][x + 1] && cells[y][x] == cells[y + 1][x] && cells[y][x] == cells[y + 1][x + 1]) {
                    penalty += 3;
                }
                x++;
            }
        }
        return penalty;
    }

    // Penalty for 1:1:3:1:1 finder-like patterns with four light cells on either side
    public static int c(b_2 matrix) {
        int width = matrix.b();
        int height = matrix.a();
        byte[][] cells = matrix.c();
        int penalty = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Cells x to x + 6 must read 1 0 1 1 1 0 1, and either the four cells after them
                // or the four before them must all be 0. The bounds tests run first so that no
                // index leaves the row, and light cells on both sides still add 40 only once.
                if (x + 6 < width && cells[y][x] == (byte) 1 && cells[y][x + 1] == (byte) 0 && cells[y][x + 2] == (byte) 1 && cells[y][x + 3] == (byte) 1 && cells[y][x + 4] == (byte) 1 && cells[y][x + 5] == (byte) 0 && cells[y][x + 6] == (byte) 1
                        && ((x + 10 < width && cells[y][x + 7] == (byte) 0 && cells[y][x + 8] == (byte) 0 && cells[y][x + 9] == (byte) 0 && cells[y][x + 10] == (byte) 0)
                        || (x - 4 >= 0 && cells[y][x - 1] == (byte) 0 && cells[y][x - 2] == (byte) 0 && cells[y][x - 3] == (byte) 0 && cells[y][x - 4] == (byte) 0))) {
                    penalty += 40;
                }
                // This is the same test down column x. It is independent of the row test, so one
                // position can add 40 twice.
                if (y + 6 < height && cells[y][x] == (byte) 1 && cells[y + 1][x] == (byte) 0 && cells[y + 2][x] == (byte) 1 && cells[y + 3][x] == (byte) 1 && cells[y + 4][x] == (byte) 1 && cells[y + 5][x] == (byte) 0 && cells[y + 6][x] == (byte) 1
                        && ((y + 10 < height && cells[y + 7][x] == (byte) 0 && cells[y + 8][x] == (byte) 0 && cells[y + 9][x] == (byte) 0 && cells[y + 10][x] == (byte) 0)
                        || (y - 4 >= 0 && cells[y - 1][x] == (byte) 0 && cells[y - 2][x] == (byte) 0 && cells[y - 3][x] == (byte) 0 && cells[y - 4][x] == (byte) 0))) {
                    penalty += 40;
                }
            }
        }
        return penalty;
    }

    // Penalty for the deviation of the dark-cell ratio from 50%
    public static int d(b_2 matrix) {
        byte[][] cells = matrix.c();
        int width = matrix.b();
        int height = matrix.a();
        int darkCells = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (cells[y][x] == (byte) 1) {
                    darkCells++;
                }
            }
        }
        // The dark share becomes a percentage. Its distance from 50 is truncated to an int,
        // divided by 5 with integer division and multiplied by 10. For 60 dark cells out of 100:
        // 10 / 5 = 2, giving 20. For 54 out of 100: 4 / 5 = 0, so deviations under 5 points cost
        // nothing.
        return (Math.abs((int) (((double) darkCells) / (matrix.a() * matrix.b()) * 100.0d - 50.0d)) / 5) * 10;
    }

    /**
     * Returns true when the chosen pattern's expression is 0 at (x, y). The switch runs only when
     * f.h(maskPattern) returns true; otherwise the IllegalArgumentException at the end is thrown.
     */
    public static boolean a(int maskPattern, int x, int y) {
        if (f.h(maskPattern)) {
            int bit;
            switch (maskPattern) {
                case 0:
                    bit = (x + y) & 1;
                    break;
                case 1:
                    bit = y & 1;
                    break;
                case 2:
                    bit = x % 3;
                    break;
                case 3:
                    bit = (x + y) % 3;
                    break;
                case 4:
                    // Groups y in pairs and x in threes. For y = 2 and x = 4, 1 + 1 = 2, and & 1
                    // makes it 0, so the result is true.
                    bit = (y >>> 1) + (x / 3);
                    bit &= 1;
                    break;
                case 5: {
                    int product = x * y;
                    // No & 1 is applied here, so the sum is 0 only when the product is both even
                    // and a multiple of 3. A product of 6 gives true; a product of 4 gives 0 + 1 =
                    // 1, so false.
                    bit = (product & 1) + (product % 3);
                    break;
                }
                case 6: {
                    int product = x * y;
                    bit = ((product & 1) + (product % 3)) & 1;
                    break;
                }
                case 7:
                    bit = (((x * y) % 3) + ((x + y) & 1)) & 1;
                    break;
                // Reached only by a pattern number that passes f.h but lies outside 0 to 7.
                default:
                    throw new IllegalArgumentException(new StringBuffer().append("Invalid mask pattern: ").append(maskPattern).toString());
            }
            if (bit == 0) {
                return true;
            }
            return false;
        }
        throw new IllegalArgumentException("Invalid mask pattern");
    }
}
