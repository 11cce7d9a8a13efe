/*
 * Checks the pixel conversions in BitmapUtils and the two ImageProcessor members on tiny images.
 * One test round-trips a three-pixel row through an RGBA Mat and back, reads a gray Mat as gray
 * pixels, then checks that lighten darkens no channel. The other sorts three squares by contour
 * area.
 */
package app.images.processing;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.shared.core.util.opencv.BitmapUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageProcessorTest {
    /**
     * All opaque, so the round trip can be exact; WHITE has every channel at 255 already, which
     * tests the cap.
     */
    int[] before = {Color.argb(255, 10, 20, 30), Color.rgb(200, 150, 100), Color.WHITE};

    static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth()];
        bitmap.getPixels(pixels, 0, pixels.length, 0, 0, pixels.length, 1);
        return pixels;
    }

    @Test
    public void matsKeepPixelValuesAndLightenMakesNoChannelDarker() {
        Bitmap source = Bitmap.createBitmap(before, 3, 1, Bitmap.Config.ARGB_8888);
        Mat rgba = BitmapUtils.toMat(source);
        // Red 10 comes first and alpha 255 last, although the Android pixel int keeps alpha in the
        // top byte.
        assertArrayEquals(new double[]{10, 20, 30, 255}, rgba.get(0, 0), 0);
        assertArrayEquals(before, pixels(BitmapUtils.toBitmap(rgba)));
        // One channel: toBitmap copies the value into red, green and blue with alpha 255, so 0
        // gives BLACK and 200 gives rgb(200, 200, 200).
        Mat gray = new Mat(1, 2, CvType.CV_8UC1);
        gray.put(0, 0, new byte[]{0, (byte) 200});
        assertArrayEquals(new int[]{Color.BLACK, Color.rgb(200, 200, 200)}, pixels(BitmapUtils.toBitmap(gray)));

        int[] after = pixels(new ImageProcessor().lighten(source));
        for (int i = 0; i < 3; i++) {
            for (int shift = 0; shift < 32; shift += 8) {
                // Shifts 0, 8, 16, 24 take blue, green, red, alpha; >>> and & 0xff compare each
                // byte unsigned.
                assertTrue((after[i] >>> shift & 0xff) >= (before[i] >>> shift & 0xff));
            }
        }
        // Proves a real rise: red 10 plus 40 gives 50.
        assertTrue(Color.red(after[0]) > 10);
    }

    @Test
    public void comparatorPutsTheLargestQuadFirst() {
        BitmapUtils.toMat(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)); // loads OpenCV as the screens do
        MatOfPoint2f[] quads = new MatOfPoint2f[3];
        for (int i = 0; i < 3; i++) {
            // Sides 10, 50, 20 give areas 100, 2500, 400, so largest first is index 1, then 2,
            // then 0.
            int side = new int[]{10, 50, 20}[i];
            quads[i] = new MatOfPoint2f(new Point(0, 0), new Point(side, 0), new Point(side, side), new Point(0, side));
        }
        // The clone keeps quads in its first order for the expected list.
        List<MatOfPoint2f> sorted = Arrays.asList(quads.clone());
        sorted.sort(ImageProcessor.contourComparator);
        assertEquals(Arrays.asList(quads[1], quads[2], quads[0]), sorted);
    }
}
