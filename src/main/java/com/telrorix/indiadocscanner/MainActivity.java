/*
 * Sets up the app's shared state and lists the PDF table. onCreate fills the two FileStorage
 * folders under the app's external files folder and creates the static dbHelper before anything
 * reads them, then joins the pdfs list to the adapter and fills it. A row button opens a confirm
 * dialog that hands that row's id and path to DeletePdfListener. The gallery FAB asks for storage
 * permission if needed, then starts a pick under request code 1001, and onActivityResult passes
 * the decoded image to the crop screen through FileStorage.bitmap.
 */
package com.telrorix.indiadocscanner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.images.DeletePdfListener;
import app.images.MainCancelListener;
import app.images.MainDismissListener;
import app.images.MainPermissionListener;
import app.images.adapter.PdfListAdapter;
import app.images.model.PdfItem;
import app.images.storage.FileStorage;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Lists every row of the PDF table; a row's button deletes that PDF, and the FAB picks an image
 * from the gallery for the crop screen.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Static so the static loadPdfList can use it; the tests also read it as
     * MainActivity.dbHelper. Each onCreate replaces it.
     */
    public static DatabaseHelper dbHelper;
    public ListView listView;
    public FloatingActionButton galleryFab;
    /**
     * The adapter is given this same list, and loadPdfList refills it in place; swapping in a new
     * list object would leave the adapter showing the old one.
     */
    public ArrayList<PdfItem> pdfs;
    public PdfListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File root = getExternalFilesDir(null);
        FileStorage.directory = new File(root, "PDF").getAbsolutePath();
        FileStorage.storageDirectory = new File(root, "Images").getAbsolutePath();
        // Must come before loadPdfList, which queries through it.
        dbHelper = new DatabaseHelper(this);
        setContentView(R.layout.activity_main);
        listView = findViewById(R.id.listView_pdf);
        galleryFab = findViewById(R.id.main_fab_gal);
        pdfs = new ArrayList<>();
        adapter = new PdfListAdapter(this, pdfs);
        // Field initializers run when the activity is built, before onCreate, so rowButtonListener
        // and galleryClickListener are already set here.
        adapter.listener = rowButtonListener;
        listView.setAdapter(adapter);
        galleryFab.setOnClickListener(galleryClickListener);
        // Runs after setAdapter, so the notifyDataSetChanged at its end redraws the attached list.
        loadPdfList(this);
    }

    /**
     * Reads the PDF table into the list; column 0 is the id, 1 the path and 2 the name.
     */
    public static void loadPdfList(MainActivity main) {
        // SELECT * depends on the column order of the CREATE TABLE: id, path, name.
        Cursor c = dbHelper.getReadableDatabase().rawQuery("SELECT * FROM PDF", null);
        // Clearing first means calling this again gives one entry per row, not a second copy of
        // each.
        main.pdfs.clear();
        while (c.moveToNext()) {
            main.pdfs.add(new PdfItem(c.getInt(0), c.getString(1), c.getString(2)));
        }
        c.close();
        // The list changed in place, so the adapter must be told to redraw.
        main.adapter.notifyDataSetChanged();
    }

    public PdfListAdapter.RowButtonListener rowButtonListener = new PdfListAdapter.RowButtonListener() {
        @Override
        public void onRowButtonClick(int position, View view) {
            // The position indexes the same list the adapter shows, so it picks the row whose
            // button was tapped.
            PdfItem pdf = pdfs.get(position);
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setIcon(R.drawable.ic_baseline_warning_24);
            builder.setTitle("Warning!");
            builder.setMessage("Are You Sure You Want To Delete This Pdf?");
            // The dialog itself changes nothing; only its Yes button passes this row's id and path
            // on.
            DialogInterface.OnClickListener onClickListener = new DeletePdfListener(MainActivity.this, pdf.id, pdf.path);
            builder.setPositiveButton("Yes", onClickListener);
            DialogInterface.OnClickListener listener1 = new MainDismissListener(MainActivity.this);
            builder.setNegativeButton("No", listener1);
            builder.show();
        }
    };

    public View.OnClickListener galleryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Three cases: permission granted, so pick now; denied before, so explain first;
            // otherwise, as on the first ask, request it directly with request code 1.
            if (ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // The result comes back to onActivityResult under request code 1001.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 1001);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                    MainActivity.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("Permission Needed");
                builder.setMessage("This Permission is Needed To Open Gallery");
                // Not cancelable, so the dialog closes only through Ok or No.
                builder.setCancelable(false);
                DialogInterface.OnClickListener onClickListener = new MainPermissionListener(MainActivity.this);
                builder.setPositiveButton("Ok", onClickListener);
                DialogInterface.OnClickListener listener1 = new MainCancelListener(MainActivity.this);
                builder.setNegativeButton("No", listener1);
                builder.create().show();
            } else {
                ActivityCompat.requestPermissions(
                        MainActivity.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        1);
            }
        }
    };

    /**
     * A picked image goes to ImageCropActivity through FileStorage.bitmap; this screen stays below
     * it, so back from the crop screen returns here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns no OK result, so nothing happens; the 1001 check ignores other
        // requests.
        if (resultCode == RESULT_OK && data != null && requestCode == 1001) {
            // try-with-resources closes the stream once decoding ends, even after an exception;
            // the decoded bitmap lives on in FileStorage.
            try (InputStream inputStream = getContentResolver().openInputStream(data.getData())) {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                // The crop screen reads its image from this static field, as the crop tests also
                // rely on.
                FileStorage.bitmap = bitmap;
                startActivity(new Intent(MainActivity.this, ImageCropActivity.class));
            } catch (IOException e) {
                // On failure the stack trace is printed and the crop screen is not opened.
                e.printStackTrace();
            }
        }
    }
}
