/*
 * Starts the magic-color filter by opening the progress dialog on the UI thread and running a
 * MagicColorTask on AsyncTask's default executor.
 */
package com.telrorix.indiadocscanner;

import android.os.AsyncTask;
import android.view.View;

public class MagicColorClickListener implements View.OnClickListener {
    public final ImageEnhanceActivity activity;

    public MagicColorClickListener(ImageEnhanceActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View view) {
        ImageEnhanceActivity.showProgress(activity);
        AsyncTask.execute(new MagicColorTask(this, view));
    }
}
