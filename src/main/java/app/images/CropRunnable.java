/*
 * Runs the crop screen's load step and then corner detection on the same activity, skipping
 * detection when activity.bitmap is still null after loading.
 */
package app.images;

import android.graphics.Bitmap;

import com.telrorix.indiadocscanner.ImageCropActivity;

public class CropRunnable implements Runnable{
    public final ImageCropActivity activity;
    public CropRunnable(ImageCropActivity activity){
        this.activity=activity;
    }
    @Override
    public void run() {
        ImageCropActivity.loadBitmapFromStore(activity);
        Bitmap bitmap = activity.bitmap;
        if (null != bitmap) ImageCropActivity.detectCorners(activity,bitmap);
    }
}
