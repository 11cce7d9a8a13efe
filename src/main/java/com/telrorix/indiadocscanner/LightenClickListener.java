/*
 * Starts the lighten filter by opening the progress dialog on the UI thread and running a
 * LightenTask on AsyncTask's default executor.
 */
package com.telrorix.indiadocscanner;

import android.os.AsyncTask;
import android.view.View;

public class LightenClickListener implements View.OnClickListener {
    public final ImageEnhanceActivity activity;

    public LightenClickListener(ImageEnhanceActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View view) {
        ImageEnhanceActivity.showProgress(activity);
        AsyncTask.execute(new LightenTask(this, view));
    }
}
