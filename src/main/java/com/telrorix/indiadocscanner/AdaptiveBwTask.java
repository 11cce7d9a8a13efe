/*
 * Runs off the UI thread and turns currentBitmap into a binary image using a local mean threshold,
 * storing the result in processedBitmap. It then posts AdaptiveBwDoneRunnable, or
 * AdaptiveBwOomRunnable if an OutOfMemoryError is thrown.
 */
package com.telrorix.indiadocscanner;

import android.view.View;

import app.shared.core.util.opencv.BitmapUtils;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class AdaptiveBwTask implements Runnable {
    public final AdaptiveBwClickListener listener;
    public final View view;

    public AdaptiveBwTask(AdaptiveBwClickListener listener, View view) {
        this.listener = listener;
        this.view = view;
    }

    @Override
    public void run() {
        try {
            Mat mat = BitmapUtils.toMat(listener.activity.currentBitmap);
            Mat gray = new Mat();
            Imgproc.cvtColor(mat, gray, Imgproc.COLOR_BGR2GRAY);
            // Each pixel becomes 255 when it is above the mean of its 199x199 neighbourhood minus
            // 5, and 0 otherwise. With a mean of 120 the cut is 115, so a pixel of 116 turns white
            // and one of 110 turns black.
            Imgproc.adaptiveThreshold(gray, gray, 255.0, Imgproc.ADAPTIVE_THRESH_MEAN_C, Imgproc.THRESH_BINARY, 199, 5.0);
            listener.activity.processedBitmap = BitmapUtils.toBitmap(gray);
            mat.release();
            gray.release();
            listener.activity.processed=true;


        } catch ( OutOfMemoryError error) {
            listener.activity.runOnUiThread(new AdaptiveBwOomRunnable(this, error));
            // The OOM runnable closes the dialog and may retry, so no done runnable follows.
            return;
        }


        listener.activity.runOnUiThread(new AdaptiveBwDoneRunnable(this));

    }
}
