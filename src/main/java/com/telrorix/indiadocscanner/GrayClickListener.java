/*
 * Starts the gray filter by opening the progress dialog on the UI thread and running a GrayTask on
 * AsyncTask's default executor.
 */
package com.telrorix.indiadocscanner;

import android.os.AsyncTask;
import android.view.View;

public class GrayClickListener implements View.OnClickListener {
    public final ImageEnhanceActivity activity;

    public GrayClickListener(ImageEnhanceActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View view) {
        ImageEnhanceActivity.showProgress(activity);
        AsyncTask.execute(new GrayTask(this, view));
    }
}
