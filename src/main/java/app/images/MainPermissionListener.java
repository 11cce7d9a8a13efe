/*
 * Dialog button handler that requests read access to external storage for the main activity, with
 * request code 1. The result is delivered to that activity's permission callback.
 */
package app.images;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.telrorix.indiadocscanner.MainActivity;

public class MainPermissionListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public MainPermissionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
    }
}
