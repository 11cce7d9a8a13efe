/*
 * Dialog button handler that asks the system for read access to external storage on behalf of the
 * preview activity, with request code 1. The answer arrives in that activity's permission result
 * callback.
 */
package app.images;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.telrorix.indiadocscanner.ImagePreviewActivity;

public class ImagePreviewPermissionListener implements DialogInterface.OnClickListener {
    public final ImagePreviewActivity activity;

    public ImagePreviewPermissionListener(ImagePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
    }
}
