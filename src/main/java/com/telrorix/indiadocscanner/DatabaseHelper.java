package com.telrorix.indiadocscanner;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the IMG table of saved images and the PDF table of the PDFs made.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "scanner.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IMG (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT)");
        db.execSQL("CREATE TABLE PDF (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Adds one PDF row.
     */
    public void registerFile(String path, String name) {
        getWritableDatabase().execSQL("INSERT INTO PDF (path, name) VALUES (?, ?)", new Object[]{path, name});
    }
}
