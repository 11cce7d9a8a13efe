/*
 * Reads every row of the IMG table into ImageItem objects, then hands the list to the preview
 * activity on the UI thread. There it replaces the contents of activity.images, refreshes the
 * adapter and closes the progress dialog. An OutOfMemoryError while reading posts a retry toast,
 * and any rows read before it are still shown.
 */
package app.images;

import android.database.Cursor;
import android.widget.Toast;

import app.images.model.ImageItem;

import com.telrorix.indiadocscanner.ImagePreviewActivity;
import com.telrorix.indiadocscanner.MainActivity;

import java.util.ArrayList;

public class LoadImagesTask implements Runnable {
    public final ImagePreviewActivity activity;

    public LoadImagesTask(ImagePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ArrayList<ImageItem> loaded = new ArrayList<>();
        try {
            Cursor cursor = MainActivity.dbHelper.getReadableDatabase().rawQuery("SELECT * FROM IMG", null);
            while (cursor.moveToNext()) {
                // Column 0 is read as the id and column 1 as the file path, so this depends on the
                // table's column order.
                int id = cursor.getInt(0);
                String path = cursor.getString(1);
                loaded.add(new ImageItem(id, path));
            }
            cursor.close();
        } catch (OutOfMemoryError error) {
            // Toasts belong on the UI thread, so the error message is posted there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    error.printStackTrace();
                    Toast.makeText(activity.getApplicationContext(), "Try Again", Toast.LENGTH_SHORT).show();
                }
            });
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The shared list changes only here on the UI thread, and is replaced instead of
                // appended to when the task runs again.
                activity.images.clear();
                activity.images.addAll(loaded);
                activity.adapter.notifyDataSetChanged();
                activity.progressDialog.dismiss();
            }
        });
    }
}
