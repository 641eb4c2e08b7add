/*
 * Checks that TextRenderer draws a word into a pixel array whose sides are powers of two,
 * reporting the sizes through the metrics array.
 */
package app.text.glyph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode makes Robolectric draw real pixels; without it, the dark and white counts
 * could not both be above zero.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextRendererTest {

    @Test
    public void drawsTextIntoAPowerOfTwoBitmap() {
        int[] metrics = new int[4];
        int[] pixels = TextRenderer.renderText("Bicycle", 24, 0, metrics, 0xFF000000, 0, 0xFFFFFFFF, 0);

        assertTrue(metrics[0] > 0 && metrics[1] > 0);
        // The bitmap's sides are powers of two that hold the text.
        assertTrue(Integer.bitCount(metrics[2]) == 1 && metrics[2] >= metrics[0]);
        assertTrue(Integer.bitCount(metrics[3]) == 1 && metrics[3] >= metrics[1]);
        // The array holds one int per pixel, so its length is width times height.
        assertEquals(metrics[2] * metrics[3], pixels.length);

        // White background with black text drawn on it.
        int dark = 0;
        int white = 0;
        for (int pixel : pixels) {
            if (pixel == 0xFFFFFFFF) {
                white++;
            } else {
                dark++;
            }
        }
        assertTrue(dark > 0 && white > 0);
    }
}
