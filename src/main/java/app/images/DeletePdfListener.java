/*
 * Dialog button handler that removes one row from the PDF table by id, deletes the matching file
 * from the storage directory, then reloads the main screen's PDF list. Any exception along the way
 * is only logged, and the list reload still runs.
 */
package app.images;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import app.images.storage.FileStorage;

import com.telrorix.indiadocscanner.MainActivity;

import java.io.File;

public class DeletePdfListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int pdfId;
    public final String filePath;

    public DeletePdfListener(MainActivity activity, int pdfId, String filePath) {
        this.activity = activity;
        this.pdfId = pdfId;
        this.filePath = filePath;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        try {
            SQLiteOpenHelper helper = MainActivity.dbHelper;
            int id = pdfId;
            SQLiteDatabase db = helper.getWritableDatabase();
            SQLiteStatement statement = db.compileStatement("DELETE FROM PDF WHERE id=?");
            statement.clearBindings();
            statement.bindDouble(1, id);
            statement.execute();
            db.close();
            // The row is deleted before the file is looked for, so a failure while scanning the
            // directory leaves the row already gone.
            File pdfDirectory=new File(FileStorage.directory);
            if(pdfDirectory.exists()) {
                // The match is an exact string comparison of each entry's absolute path with
                // filePath; the loop stops at the first match, and no file is removed if none
                // matches.
                for(File file:pdfDirectory.listFiles()){
                    if(String.valueOf(file.getAbsoluteFile()).equals(filePath)){
                        file.delete();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.i("database",e.getMessage().toString());
        }

        MainActivity.loadPdfList(activity);
    }
}
