package com.telrorix.indiadocscanner;

import android.view.View;

import app.shared.core.util.opencv.BitmapUtils;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Turns currentBitmap into a black-and-white processedBitmap off the UI thread.
 */
public class BwTask implements Runnable {
    public final BwClickListener listener;
    public final View view;

    public BwTask(BwClickListener listener, View view) {
        this.listener = listener;
        this.view=view;
    }

    @Override
    public void run() {
        try {
            // Set before converting, so it is already true if an OutOfMemoryError follows; the OOM
            // runnable clears it.
            listener.activity.processed=true;
            Mat mat = BitmapUtils.toMat(listener.activity.currentBitmap);
            Mat gray = new Mat();
            // Otsu needs single-channel input; it ignores the 0.0 threshold argument and computes
            // its own level.
            Imgproc.cvtColor(mat, gray, Imgproc.COLOR_BGR2GRAY);
            // Otsu picks the black/white threshold automatically
            Imgproc.threshold(gray, gray, 0.0, 255.0, Imgproc.THRESH_OTSU);
            listener.activity.processedBitmap = BitmapUtils.toBitmap(gray);
            mat.release();
            gray.release();

        } catch ( OutOfMemoryError error) {
            listener.activity.runOnUiThread(new BwOomRunnable(this,error));
            // The OOM runnable closes the dialog and may retry, so no done runnable follows.
            return;
        }



        // Posted on success only.
        listener.activity.runOnUiThread(new BwDoneRunnable(this));

    }
}
