package com.telrorix.indiadocscanner;

import android.view.View;

import app.shared.core.util.opencv.BitmapUtils;

import org.opencv.core.Mat;

/**
 * Scales every channel of currentBitmap into processedBitmap off the UI thread.
 */
public class MagicColorTask implements Runnable {
    public final MagicColorClickListener listener;
    public final View view;

    public MagicColorTask(MagicColorClickListener listener, View view) {
        this.listener = listener;
        this.view = view;
    }

    @Override
    public void run() {
        try {
            Mat mat = BitmapUtils.toMat(listener.activity.currentBitmap);
            // boost contrast (alpha) and shift brightness down (beta)
            mat.convertTo(mat, -1, 1.95f, -75.0);
            listener.activity.processedBitmap = BitmapUtils.toBitmap(mat);
            mat.release();
            // Set only after success, so an OOM leaves it false.
            listener.activity.processed=true;
        } catch ( OutOfMemoryError error) {
            listener.activity.runOnUiThread(new MagicColorOomRunnable(this, error));
            // The OOM runnable closes the dialog and may retry, so no done runnable follows.
            return;
        }


        listener.activity.runOnUiThread(new MagicColorDoneRunnable(this));

    }
}
