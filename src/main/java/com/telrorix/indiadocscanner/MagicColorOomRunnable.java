package com.telrorix.indiadocscanner;

import android.widget.Toast;

/**
 * Recovery after OOM: shows the unfiltered image and clears processed. It then dismisses the
 * dialog and, unless this run was the retry, retries once through onClick, which opens a new
 * dialog.
 */
public class MagicColorOomRunnable implements Runnable {
    public final MagicColorTask task;
    public final OutOfMemoryError error;

    public MagicColorOomRunnable(MagicColorTask task, OutOfMemoryError error) {
        this.task = task;
        this.error = error;
    }

    @Override
    public void run() {
        task.listener.activity.processedBitmap = task.listener.activity.currentBitmap;
        task.listener.activity.imageView.setImageBitmap(task.listener.activity.processedBitmap);
        error.printStackTrace();
        task.listener.activity.processed=false;
        Toast.makeText(task.listener.activity.getApplicationContext(), "Try Again", Toast.LENGTH_SHORT).show();
        task.listener.activity.progressDialog.dismiss();
        // Retries once; a second OutOfMemoryError in a row stops here with the toast.
        task.listener.activity.retried = !task.listener.activity.retried;
        if (task.listener.activity.retried) task.listener.onClick(task.view);
    }
}
