/*
 * Dialog button handler that only dismisses its dialog; the activity passed to the constructor is
 * not stored.
 */
package app.images;

import android.content.DialogInterface;

import com.telrorix.indiadocscanner.ImagePreviewActivity;

public class ImagePreviewCancelListener implements DialogInterface.OnClickListener {
    public ImagePreviewCancelListener(ImagePreviewActivity activity) { }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
