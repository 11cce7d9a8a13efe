/*
 * Runs on the UI thread after a successful BwTask and shows processedBitmap. If processed is set,
 * it checks only the black-and-white button and clears processed. It then resets retried, so a
 * later OutOfMemoryError may retry once, and dismisses the dialog.
 */
package com.telrorix.indiadocscanner;

public class BwDoneRunnable implements Runnable {
    public final BwTask task;

    public BwDoneRunnable(BwTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.listener.activity.imageView.setImageBitmap(task.listener.activity.processedBitmap);
        if(task.listener.activity.processed){
            task.listener.activity.originalButton.setBackgroundResource(R.drawable.unchecked_button);
            task.listener.activity.bwButton.setBackgroundResource(R.drawable.checked_button);
            task.listener.activity.adaptiveBwButton.setBackgroundResource(R.drawable.unchecked_button);
            task.listener.activity.grayButton.setBackgroundResource(R.drawable.unchecked_button);
            task.listener.activity.magicColorButton.setBackgroundResource(R.drawable.unchecked_button);
            task.listener.activity.lightenButton.setBackgroundResource(R.drawable.unchecked_button);
            task.listener.activity.processed=false;
        }
        task.listener.activity.retried = false;
        // Dismisses the dialog that BwClickListener created through showProgress.
        task.listener.activity.progressDialog.dismiss();
    }
}
