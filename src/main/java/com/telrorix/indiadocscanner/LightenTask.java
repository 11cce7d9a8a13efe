/*
 * Runs off the UI thread, passes currentBitmap through the activity's ImageProcessor lighten
 * method, and stores the result in processedBitmap. It then posts LightenDoneRunnable, or
 * LightenOomRunnable on an OutOfMemoryError.
 */
package com.telrorix.indiadocscanner;

import android.view.View;

public class LightenTask implements Runnable {
    public final LightenClickListener listener;
    public final View view;

    public LightenTask(LightenClickListener listener, View view) {
        this.listener = listener;
        this.view = view;
    }

    @Override
    public void run() {
        try {
            listener.activity.processedBitmap = listener.activity.imageFilter.lighten(listener.activity.currentBitmap);
            // processed is raised only after lighten has returned, so an OutOfMemoryError inside
            // it leaves the flag unchanged.
            listener.activity.processed=true;
        } catch ( OutOfMemoryError error) {
            listener.activity.runOnUiThread(new LightenOomRunnable(this, error));
            // The OOM runnable closes the dialog and may retry, so no done runnable follows.
            return;

        }

        listener.activity.runOnUiThread(new LightenDoneRunnable(this));

    }
}
