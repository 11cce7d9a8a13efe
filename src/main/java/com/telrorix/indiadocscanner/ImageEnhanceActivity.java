/*
 * Shows FileStorage.bitmap, and each of five buttons runs a filter task on a background thread.
 * The task reads currentBitmap, writes processedBitmap, and posts a UI-thread runnable that
 * displays the result and checks that button. showProgress opens a blocking dialog before each
 * job, and the posted runnable dismisses it. The images-list button saves the shown result with
 * saveBitmap, records its path in the database, opens the preview screen and finishes this one.
 */
package com.telrorix.indiadocscanner;

import androidx.appcompat.app.AppCompatActivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import app.images.processing.ImageProcessor;
import app.images.storage.FileStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Screen that applies one filter at a time to FileStorage.bitmap and saves the chosen
 * result. Filters always read currentBitmap, which only the original button, saving, onCreate and
 * onDestroy change, so filters never stack on each other.
 */
public class ImageEnhanceActivity extends AppCompatActivity {

    public Button bwButton,magicColorButton,grayButton,lightenButton,adaptiveBwButton,originalButton,imagesListButton;
    public ImageView imageView;
    public Bitmap currentBitmap;
    public ImageProcessor imageFilter;
    /**
     * Holds the latest filter result, written from a background task. null means no filtered image
     * is shown, and the save path then falls back to FileStorage.bitmap.
     */
    public Bitmap processedBitmap = null;
    public ProgressDialog progressDialog;
    /**
     * Raised by a filter task once its result is ready (GrayTask and BwTask raise it before the
     * work). It is lowered by the done runnable that checks the matching button, by an OOM
     * runnable, or by the original button.
     */
    public boolean processed=false;
    /**
     * Set by an OOM runnable when it retries its filter, so a second OutOfMemoryError in a row
     * stops instead of retrying again; cleared by that second error or by a done runnable.
     */
    public boolean retried=false;


    /**
     * Returns to the unfiltered image. currentBitmap and the view go back to FileStorage.bitmap
     * and only the original button is checked. processedBitmap is cleared so that a later save
     * writes the unfiltered image.
     */
    public View.OnClickListener originalClickListener = view -> {
        currentBitmap= FileStorage.bitmap;
        imageView.setImageBitmap(currentBitmap);
        originalButton.setBackgroundResource(R.drawable.checked_button);
        bwButton.setBackgroundResource(R.drawable.unchecked_button);
        adaptiveBwButton.setBackgroundResource(R.drawable.unchecked_button);
        grayButton.setBackgroundResource(R.drawable.unchecked_button);
        lightenButton.setBackgroundResource(R.drawable.unchecked_button);
        magicColorButton.setBackgroundResource(R.drawable.unchecked_button);
        processed=false;
        processedBitmap=null;
    };

    /**
     * Saves the image and then moves on to the preview screen. The save runs on a background
     * thread while the undismissable dialog blocks the buttons.
     */
    public View.OnClickListener imagesListClickListener = view -> {
        showProgress(this);

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Uses the shown filter result when there is one, otherwise the unfiltered
                    // image.
                    if(currentBitmap != null && processedBitmap !=null)
                        currentBitmap=processedBitmap;
                    else
                        currentBitmap=FileStorage.bitmap;
                    // saveBitmap reads activity.currentBitmap, which is why currentBitmap is
                    // swapped just above. After the gray filter the gray image is saved; after the
                    // original button, with processedBitmap null, FileStorage.bitmap is saved.
                    saveBitmap(ImageEnhanceActivity.this);
                    Log.i("database", "Added Main 131");
                } catch ( final OutOfMemoryError error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            error.printStackTrace();
                            Log.i("database", error.getMessage().toString());
                            progressDialog.dismiss();
                        }
                    });
                }

                // Posted whether saving finished or threw OutOfMemoryError, so the preview screen
                // opens in both cases. Other exceptions are already caught inside saveBitmap.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent completedIntent = new Intent(ImageEnhanceActivity.this,ImagePreviewActivity.class);
                        startActivity(completedIntent);
                        Log.i("database", "ImagePreviewActivityIntent");
                        // finishAffinity finishes this activity and the ones below it in the task
                        // that share its affinity.
                        finishAffinity();
                        progressDialog.dismiss();
                    }
                });

            }
        });

    };

    /**
     * Creates a fresh dialog on every call and stores it in progressDialog, where the done
     * runnables, the OOM runnables and the save path dismiss it. Back and outside touches cannot
     * cancel it, so only that dismiss closes it. Call it on the UI thread.
     */
    public static void showProgress(ImageEnhanceActivity act){
        act.progressDialog = new ProgressDialog(act);
        act.progressDialog.setMessage("Please Wait...");
        act.progressDialog.setCanceledOnTouchOutside(false);
        act.progressDialog.setCancelable(false);
        act.progressDialog.show();
    }

    /**
     * Each filter listener keeps this activity and reaches its views and bitmaps through it. Field
     * initializers run before onCreate, so these listeners exist when onCreate wires the buttons.
     */
    public View.OnClickListener bwClickListener = new BwClickListener(this);
    public View.OnClickListener adaptiveBwClickListener = new AdaptiveBwClickListener(this);
    public View.OnClickListener lightenClickListener = new LightenClickListener(this);
    public View.OnClickListener magicColorClickListener = new MagicColorClickListener(this);
    public View.OnClickListener grayClickListener = new GrayClickListener(this);

    /**
     * Writes activity.currentBitmap into FileStorage.storageDirectory under a name stamped to the
     * second. It then records the file's absolute path as a new IMG row through
     * MainActivity.dbHelper.
     */
    public static void saveBitmap(ImageEnhanceActivity activity){
        File storageDir = new File(FileStorage.storageDirectory);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        // The stamp changes once per second, so two saves within the same second target one name,
        // and the older file is deleted first.
        String date = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String fileName = "BharatScannerimg" + date + ".jpg";
        File file = new File(storageDir, fileName);
        if(file.exists()){
            file.delete();
        }
        try {
            try (FileOutputStream fout = new FileOutputStream(file)) {
                // Encodes as PNG, a lossless format for which Android ignores the quality value of
                // 100. The stream is closed by try-with-resources before the database insert.
                activity.currentBitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                fout.flush();
            }

            SQLiteOpenHelper helper = MainActivity.dbHelper;
            String path = String.valueOf(file.getAbsoluteFile());
            SQLiteDatabase database = helper.getWritableDatabase();
            // Binds NULL as the first column and the path as the second value. The path is bound
            // as a parameter, never spliced into the SQL text.
            SQLiteStatement statement = database.compileStatement("INSERT INTO IMG VALUES (NULL,?)");
            statement.clearBindings();
            statement.bindString(1, path);
            statement.executeInsert();
            database.close();
        }catch (Exception e){
            e.printStackTrace();
        }

    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_enhance);
        getSupportActionBar().hide();
        imageFilter = new ImageProcessor();

        imageView = findViewById(R.id.imageViewen);

        grayButton = findViewById(R.id.btnImageToGray);
        bwButton = findViewById(R.id.btnImageToBW);
        magicColorButton = findViewById(R.id.btnImageToMagicColor);
        lightenButton = findViewById(R.id.btnImageToLighten);
        adaptiveBwButton = findViewById(R.id.btnImageToBW2);
        imagesListButton = findViewById(R.id.btnToImagesList);
        originalButton = findViewById(R.id.btnImageToOriginal);

        bwButton.setOnClickListener(bwClickListener);
        magicColorButton.setOnClickListener(magicColorClickListener);
        grayButton.setOnClickListener(grayClickListener);
        lightenButton.setOnClickListener(lightenClickListener);
        adaptiveBwButton.setOnClickListener(adaptiveBwClickListener);
        imagesListButton.setOnClickListener(imagesListClickListener);
        originalButton.setOnClickListener(originalClickListener);
        // Starts with the original button checked, matching the unfiltered currentBitmap shown
        // below.
        originalButton.setBackgroundResource(R.drawable.checked_button);
        this.processed=false;
        currentBitmap = FileStorage.bitmap;
        this.imageView.setImageBitmap(currentBitmap);
    }

    /**
     * Drops both bitmap references when the screen is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        processedBitmap =null;
        currentBitmap=null;
    }

    @Override
    public void onTrimMemory(int level) {
        // The UI-hidden and running levels do nothing. The background, moderate and complete
        // levels show a low-memory alert. Any value not listed asks the runtime to collect
        // garbage.
        switch (level) {
            case TRIM_MEMORY_UI_HIDDEN:
                break;

            case TRIM_MEMORY_RUNNING_MODERATE:
            case TRIM_MEMORY_RUNNING_LOW:
            case TRIM_MEMORY_RUNNING_CRITICAL:
                break;

            case TRIM_MEMORY_BACKGROUND:
            case TRIM_MEMORY_MODERATE:
            case TRIM_MEMORY_COMPLETE:
                new AlertDialog.Builder(this)
                        .setTitle("Low Memory!")
                        .setMessage("Please Remove Apps Running In Background")
                        .create()
                        .show();
                break;

            default:
                // Both calls are only requests, and the runtime may skip the collection.
                System.gc();
                Runtime.getRuntime().gc();
                break;
        }
    }
}
