package com.telrorix.indiadocscanner;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void rowsKeepTheColumnOrderTheScreensRead() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("INSERT INTO IMG VALUES (NULL,?)", new Object[]{"/img/a.png"});
        // Callers close the database after writing; the helper still serves the next call.
        db.close();
        helper.registerFile("/pdf/a.pdf", "a.pdf");
        helper.registerFile("/pdf/b.pdf", "b.pdf");

        Cursor img = helper.getReadableDatabase().rawQuery("SELECT * FROM IMG", null);
        img.moveToNext();
        assertEquals("1 /img/a.png", img.getInt(0) + " " + img.getString(1));
        Cursor pdf = helper.getReadableDatabase().rawQuery("SELECT * FROM PDF", null);
        pdf.moveToLast();
        assertEquals("2 /pdf/b.pdf b.pdf", pdf.getInt(0) + " " + pdf.getString(1) + " " + pdf.getString(2));
    }
}
