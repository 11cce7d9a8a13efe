package app.images.processing;

import android.graphics.Bitmap;

import app.shared.core.util.opencv.BitmapUtils;

import java.util.Comparator;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.imgproc.Imgproc;

public class ImageProcessor {

    /**
     * Puts the candidate quad with the largest area first.
     */
    public static Comparator<MatOfPoint2f> contourComparator =
            (a, b) -> Double.compare(Math.abs(Imgproc.contourArea(b)), Math.abs(Imgproc.contourArea(a)));

    /**
     * Returns a new bitmap of the same size with every channel raised by 40, capped at 255.
     */
    public Bitmap lighten(Bitmap bitmap) {
        Mat mat = BitmapUtils.toMat(bitmap);
        mat.convertTo(mat, -1, 1.0, 40.0);
        return BitmapUtils.toBitmap(mat);
    }
}
