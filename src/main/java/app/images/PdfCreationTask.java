/*
 * Builds a PDF with one page per decodable image listed in the IMG table, then finishes on the UI
 * thread in three posted steps that run in the order posted. The first writes the document to a
 * timestamped file in the storage directory and closes it. The second empties the PDF table and
 * registers every file found in that directory again. The third opens MainActivity, finishes the
 * activities below it and closes the progress dialog. The shared Paint gets its text settings
 * changed while drawing, so they carry over to later pages.
 */
package app.images;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.util.Log;
import android.widget.Toast;

import app.images.storage.FileStorage;

import com.telrorix.indiadocscanner.ImagePreviewActivity;
import com.telrorix.indiadocscanner.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PdfCreationTask implements Runnable {
    public final ImagePreviewActivity activity;
    public final PdfDocument document;
    public final Paint paint;
    public final String fileNamePrefix;

    public PdfCreationTask(ImagePreviewActivity activity, PdfDocument document, Paint paint, String fileNamePrefix) {
        this.activity = activity;
        this.document = document;
        this.paint = paint;
        this.fileNamePrefix = fileNamePrefix;
    }

    @Override
    public void run() {
        try{
            Cursor cursor=MainActivity.dbHelper.getReadableDatabase().rawQuery("SELECT * FROM IMG",null);
            while (cursor.moveToNext()) {
                int id=cursor.getInt(0);
                String path=cursor.getString(1);
                File imgFile = new File(path);
                Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                // A row whose file is gone or can't be decoded gets no page.
                if (bitmap == null) continue;
                int scaledWidth=bitmap.getWidth();
                int scaledHeight=bitmap.getHeight();
                Log.i("scaled2 ",scaledWidth+"-h-"+scaledHeight);
                // Each page is 90 units larger than its bitmap in both directions; with the image
                // drawn at offset 10, that leaves a margin of 10 on the top and left and 80 on the
                // right and bottom.
                scaledWidth += 90;
                scaledHeight += 90;
                Log.i("scaled2",(scaledWidth-90)+"-h-"+(scaledHeight-90));

                // The page number is the row id plus one, so pages are numbered by database id,
                // not by their position in the document.
                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(scaledWidth, scaledHeight, id + 1).create();
                PdfDocument.Page page = document.startPage(pageInfo);
                Canvas canvas = page.getCanvas();

                canvas.drawBitmap(bitmap, 10, 10, paint);

                // For a 1000 by 800 bitmap the page is 1090 by 890, so x = 545 + 500 - 210 = 835
                // and y = 445 + 400 + 4 = 849. That puts the caption in the bottom margin below
                // the image, which ends at 810, and toward the right.
                int x = scaledWidth / 2 + (scaledWidth - 90) / 2 - 210;
                int y = scaledHeight / 2 + (scaledHeight - 90) / 2 + 4;

                // With centre alignment, x marks the middle of the caption, not its left edge.
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(25);
                canvas.drawText("Scanned With BharatDocumentScanner", x, y, paint);

                document.finishPage(page);
            }
            cursor.close();
        } catch (OutOfMemoryError error) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    error.printStackTrace();
                    Log.i("database", error.getMessage().toString());
                    activity.progressDialog.dismiss();
                }
            });
        }

        // Posted once the loop ends, whether it ran to the end of the cursor or stopped early.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // write the document content
                File file = new File(FileStorage.directory);
                if (!file.exists()) {
                    file.mkdirs();
                }

                // The name is the prefix, then the current local time as yyyyMMdd_HHmmss, then
                // .pdf. Two runs within the same second get the same name, and the earlier file is
                // deleted first.
                String targetPdf = fileNamePrefix + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".pdf";
                File filePath = new File(file, targetPdf);
                if (filePath.exists()) {
                    filePath.delete();
                }

                // try-with-resources closes the stream. A write failure is only logged, and the
                // document is still closed afterward.
                try (FileOutputStream out = new FileOutputStream(filePath)) {
                    document.writeTo(out);

                    Toast.makeText(activity.getApplicationContext(), "saved to" + filePath.getAbsolutePath(), Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    Log.i("da", e.getMessage().toString());
                    e.printStackTrace();
                }

                // close the document
                document.close();
            }
        });

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every PDF row is dropped and rebuilt from the directory listing by passing each
                // file's absolute path and name to registerFile, so the table follows what is on
                // disk.
                SQLiteDatabase db=MainActivity.dbHelper.getWritableDatabase();
                db.delete("PDF", null,null);
                db.close();

                File pdfDirectory= new File(FileStorage.directory);
                if (pdfDirectory.exists()) {
                    for (File file : pdfDirectory.listFiles()) {
                        Log.i("ish", file.getAbsoluteFile()+"");
                        Log.i("ish", file.getName());
                        MainActivity.dbHelper.registerFile(file.getAbsoluteFile()+"", file.getName());
                    }
                }
            }
        });

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                System.gc();
                Runtime.getRuntime().gc();

                // finishAffinity ends this activity and the ones below it in the task, leaving the
                // newly started MainActivity on screen.
                activity.startActivity(new Intent(activity,MainActivity.class));
                activity.finishAffinity();
                activity.progressDialog.dismiss();
            }
        });
    }
}
