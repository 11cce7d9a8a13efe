/*
 * Starts the global black-and-white filter by opening the progress dialog and running a BwTask on
 * AsyncTask's default executor.
 */
package com.telrorix.indiadocscanner;

import android.os.AsyncTask;
import android.view.View;

public class BwClickListener implements View.OnClickListener {
    public final ImageEnhanceActivity activity;

    public BwClickListener(ImageEnhanceActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View view) {
        ImageEnhanceActivity.showProgress(activity);
        AsyncTask.execute(new BwTask(this, view));

    }
}
