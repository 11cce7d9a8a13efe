package app.images.processing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.shared.core.util.opencv.BitmapUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageProcessorTest {

    static Bitmap bitmap(int... pixels) {
        Bitmap bitmap = Bitmap.createBitmap(pixels.length, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, pixels.length, 0, 0, pixels.length, 1);
        return bitmap;
    }

    static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    @Before
    public void loadOpenCv() {
        // The screens load it through BitmapUtils before their first Mat.
        nu.pattern.OpenCV.loadLocally();
    }

    static MatOfPoint2f square(double side) {
        return new MatOfPoint2f(new Point(0, 0), new Point(side, 0), new Point(side, side), new Point(0, side));
    }

    @Test
    public void matsKeepPixelValuesBothWays() {
        Bitmap source = bitmap(Color.argb(255, 10, 20, 30), Color.argb(255, 200, 150, 100));
        Mat rgba = BitmapUtils.toMat(source);
        assertEquals(CvType.CV_8UC4, rgba.type());
        assertArrayEquals(new double[]{10, 20, 30, 255}, rgba.get(0, 0), 0);
        assertArrayEquals(pixels(source), pixels(BitmapUtils.toBitmap(rgba)));

        Mat gray = new Mat(1, 2, CvType.CV_8UC1);
        gray.put(0, 0, new byte[]{0, (byte) 200});
        assertArrayEquals(new int[]{Color.BLACK, Color.rgb(200, 200, 200)}, pixels(BitmapUtils.toBitmap(gray)));
    }

    @Test
    public void lightenMakesEveryChannelNoDarker() {
        Bitmap source = bitmap(Color.rgb(0, 100, 250), Color.WHITE, Color.rgb(30, 0, 60));
        Bitmap lighter = new ImageProcessor().lighten(source);
        assertEquals(source.getWidth(), lighter.getWidth());
        int[] before = pixels(source), after = pixels(lighter);
        for (int i = 0; i < before.length; i++) {
            for (int shift = 0; shift < 24; shift += 8) {
                assertTrue((after[i] >> shift & 0xff) >= (before[i] >> shift & 0xff));
            }
        }
        assertTrue(Color.red(after[0]) > 0);
    }

    @Test
    public void comparatorPutsTheLargestQuadFirst() {
        MatOfPoint2f small = square(10), large = square(50), middle = square(20);
        List<MatOfPoint2f> quads = new ArrayList<>(Arrays.asList(small, large, middle));
        Collections.sort(quads, ImageProcessor.contourComparator);
        assertEquals(Arrays.asList(large, middle, small), quads);
    }
}
