package app.shared.core.util.opencv;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Conversions between Bitmaps and OpenCV Mats, which load OpenCV's native library on first use.
 */
public class BitmapUtils {

    static {
        nu.pattern.OpenCV.loadLocally();
    }

    /**
     * A 4-channel Mat of the bitmap's pixels in RGBA order.
     */
    public static Mat toMat(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] data = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            data[i * 4] = (byte) (pixels[i] >> 16);
            data[i * 4 + 1] = (byte) (pixels[i] >> 8);
            data[i * 4 + 2] = (byte) pixels[i];
            data[i * 4 + 3] = (byte) (pixels[i] >>> 24);
        }
        Mat mat = new Mat(height, width, CvType.CV_8UC4);
        mat.put(0, 0, data);
        return mat;
    }

    /**
     * An ARGB_8888 bitmap from a 1-channel (gray) or RGBA Mat.
     */
    public static Bitmap toBitmap(Mat mat) {
        int width = mat.cols(), height = mat.rows(), channels = mat.channels();
        byte[] data = new byte[width * height * channels];
        mat.get(0, 0, data);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int r = data[i * channels] & 0xff;
            int g = channels > 1 ? data[i * channels + 1] & 0xff : r;
            int b = channels > 1 ? data[i * channels + 2] & 0xff : r;
            int a = channels == 4 ? data[i * channels + 3] & 0xff : 255;
            pixels[i] = a << 24 | r << 16 | g << 8 | b;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * The bitmap turned by the given degrees, clockwise for positive values.
     */
    public static Bitmap rotate(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
