/*
 * Dialog button handler that just dismisses the dialog; the activity given to the constructor is
 * not kept.
 */
package app.images;

import android.content.DialogInterface;

import com.telrorix.indiadocscanner.ImagePreviewActivity;

public class ImagePreviewDismissListener implements DialogInterface.OnClickListener {
    public ImagePreviewDismissListener(ImagePreviewActivity activity) { }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
