/*
 * Dialog button handler that deletes one row from the IMG table by its id and then asks the
 * preview screen to reload. A failure in the delete only shows its message as a short toast.
 */
package app.images;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.widget.Toast;

import com.telrorix.indiadocscanner.ImagePreviewActivity;
import com.telrorix.indiadocscanner.MainActivity;

public class DeleteImageListener implements DialogInterface.OnClickListener {
    public final ImagePreviewActivity activity;
    public final int imageId;

    public DeleteImageListener(ImagePreviewActivity activity, int imageId) {
        this.activity = activity;
        this.imageId = imageId;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        try {
            SQLiteOpenHelper helper = MainActivity.dbHelper;
            int id = imageId;
            SQLiteDatabase db = helper.getWritableDatabase();
            SQLiteStatement statement = db.compileStatement("DELETE FROM IMG WHERE id=?");
            statement.clearBindings();
            // The int id is bound as a double; SQLite compares numbers by value, so 5.0 still
            // matches a stored 5.
            statement.bindDouble(1, id);
            statement.execute();
            db.close();
        } catch (Exception e) { Toast.makeText(activity, e.getMessage().toString(), Toast.LENGTH_SHORT).show(); }

        // Reached whether or not the delete succeeded, so the preview is refreshed either way.
        ImagePreviewActivity.processInBackground(activity);
    }
}
