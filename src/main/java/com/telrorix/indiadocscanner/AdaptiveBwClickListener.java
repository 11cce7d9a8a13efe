/*
 * Starts the adaptive black-and-white filter. Each click opens a new progress dialog on the UI
 * thread, then hands an AdaptiveBwTask to AsyncTask's default executor.
 */
package com.telrorix.indiadocscanner;

import android.os.AsyncTask;
import android.view.View;

public class AdaptiveBwClickListener implements View.OnClickListener {
    public final ImageEnhanceActivity activity;

    public AdaptiveBwClickListener(ImageEnhanceActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View view) {
        ImageEnhanceActivity.showProgress(activity);
        AsyncTask.execute(new AdaptiveBwTask(this, view));
    }
}
