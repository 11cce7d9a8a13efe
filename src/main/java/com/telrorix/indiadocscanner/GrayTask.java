/*
 * Runs off the UI thread, converts currentBitmap to a single grey channel and stores the result in
 * processedBitmap. It then posts GrayDoneRunnable, or GrayOomRunnable on an OutOfMemoryError.
 */
package com.telrorix.indiadocscanner;

import android.view.View;

import app.shared.core.util.opencv.BitmapUtils;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class GrayTask implements Runnable {
    public final GrayClickListener listener;
    public final View view;

    public GrayTask(GrayClickListener listener, View view) {
        this.listener = listener;
        this.view = view;
    }

    @Override
    public void run() {
        try {
            // processed is raised before the work starts. If the conversion runs out of memory,
            // GrayOomRunnable lowers it again.
            listener.activity.processed=true;
            Mat mat = BitmapUtils.toMat(listener.activity.currentBitmap);
            Mat gray = new Mat();
            Imgproc.cvtColor(mat, gray, Imgproc.COLOR_RGB2GRAY);
            listener.activity.processedBitmap = BitmapUtils.toBitmap(gray);
            mat.release();
            gray.release();

        } catch ( OutOfMemoryError error) {
            listener.activity.runOnUiThread(new GrayOomRunnable(this, error));
            // The OOM runnable closes the dialog and may retry, so no done runnable follows.
            return;
        }


        listener.activity.runOnUiThread(new GrayDoneRunnable(this));

    }

}
