package app.images;

import android.database.Cursor;
import android.widget.Toast;

import app.images.model.ImageItem;

import com.telrorix.indiadocscanner.ImagePreviewActivity;
import com.telrorix.indiadocscanner.MainActivity;

public class LoadImagesTask implements Runnable {
    public final ImagePreviewActivity activity;

    public LoadImagesTask(ImagePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Cursor cursor = MainActivity.dbHelper.getReadableDatabase().rawQuery("SELECT * FROM IMG", null);
            // Clears the shared list first, so running the task again replaces the rows instead of
            // appending.
            activity.images.clear();
            while (cursor.moveToNext()) {
                // Column 0 is read as the id and column 1 as the path, following the IMG table's
                // column order.
                int id = cursor.getInt(0);
                String path = cursor.getString(1);
                activity.images.add(new ImageItem(id, path));
            }
        } catch (OutOfMemoryError error) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    error.printStackTrace();
                    Toast.makeText(activity.getApplicationContext(), "Try Again", Toast.LENGTH_SHORT).show();
                }
            });
        }

        // Also runs after an OutOfMemoryError, so the grid refreshes and the dialog closes on the
        // UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.adapter.notifyDataSetChanged();
                activity.progressDialog.dismiss();
            }
        });
    }
}
