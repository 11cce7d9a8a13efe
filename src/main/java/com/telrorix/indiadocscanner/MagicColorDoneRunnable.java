/*
 * Runs on the UI thread after a successful MagicColorTask and displays processedBitmap. While
 * processed is set, it marks the magic-color button as the only checked one and lowers the flag.
 * It then clears retried and dismisses the progress dialog.
 */
package com.telrorix.indiadocscanner;

public class MagicColorDoneRunnable implements Runnable {
    public final MagicColorTask task;

    public MagicColorDoneRunnable(MagicColorTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.listener.activity.imageView.setImageBitmap(task.listener.activity.processedBitmap);
        // processed is reset inside this branch, so the next filter run begins with it false.
        if(task.listener.activity.processed) {
            task.listener.activity.originalButton.setBackgroundResource(R.drawable.unchecked_button);
            task.listener.activity.bwButton.setBackgroundResource(R.drawable.unchecked_button);
            task.listener.activity.adaptiveBwButton.setBackgroundResource(R.drawable.unchecked_button);
            task.listener.activity.grayButton.setBackgroundResource(R.drawable.unchecked_button);
            task.listener.activity.lightenButton.setBackgroundResource(R.drawable.unchecked_button);
            task.listener.activity.magicColorButton.setBackgroundResource(R.drawable.checked_button);
            task.listener.activity.processed = false;
        }
        // Clearing retried after a success lets a later OutOfMemoryError retry once more.
        task.listener.activity.retried = false;
        task.listener.activity.progressDialog.dismiss();
    }
}
