/*
 * Shows the images recorded in the IMG table as a grid and lets the user open, delete or share
 * one, take a new photo, pick one from the gallery, or build a PDF. onCreate reads every row (id
 * in column 0, path in column 1) into the images list behind the grid adapter, and the click
 * handlers query the table again, matching rows by grid position. A captured or picked picture
 * comes back through onActivityResult, is decoded into FileStorage's static fields and is handed
 * on to ImageCropActivity. The static helpers take the activity as a parameter so that listener
 * and task classes can call back into it, and progressDialog is the shared state those helpers
 * create through showProgressDialog.
 */
package com.telrorix.indiadocscanner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.images.PdfNameDialogListener;
import app.images.ImagePreviewDismissListener;
import app.images.PdfCreationTask;
import app.images.ImagePreviewCancelListener;
import app.images.ImagePreviewCloseListener;
import app.images.ImagePreviewPermissionListener;
import app.images.DeleteImageListener;
import app.images.LoadImagesTask;
import app.images.adapter.ImageGridAdapter;
import app.images.model.ImageItem;
import app.images.storage.FileStorage;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ImagePreviewActivity extends AppCompatActivity {
    public GridView gridView;
    public FloatingActionButton cameraFab;
    /**
     * Backing list for the grid adapter; it is filled from the IMG table in onCreate.
     */
    public ArrayList<ImageItem> images;
    public ImageGridAdapter adapter=null;
    public ProgressDialog progressDialog;
    /**
     * Absolute path of the temporary file the camera app writes into; onActivityResult reads it
     * for request code 1002.
     */
    public String cameraImagePath=null;
    public Bitmap bitmap;
    public Uri imageUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        getSupportActionBar().setTitle("Saved Images");
        gridView=findViewById(R.id.gridView_imgpreview);
        cameraFab=findViewById(R.id.imagepreview_fab_cam);
        images=new ArrayList<>();
        adapter=new ImageGridAdapter(this,images);
        gridView.setAdapter(adapter);
        cameraFab.setOnClickListener(cameraClickListener);
        // Uses the database helper held statically by MainActivity.
        SQLiteDatabase db = MainActivity.dbHelper.getReadableDatabase();
        Cursor c=db.rawQuery("SELECT * FROM IMG",null);
        // The list is filled after the adapter was built with it, so notifyDataSetChanged below is
        // what makes the grid draw the rows.
        images.clear();
        while(c.moveToNext()){
            int id=c.getInt(0);
            String path=c.getString(1);
            ImageItem img=new ImageItem(id,path);
            images.add(img);
        }
        c.close();
        adapter.notifyDataSetChanged();
        // An empty table only writes a log line; the grid simply stays blank.
        if(images.size()==0){
            Log.i("database","Emptydatabase");
        }
        //click listener on every grid item
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped cell is found by walking the rows of the same query that filled the
                // grid, so the query must keep returning rows in that order. For example, tapping
                // the third cell (position 2) steps the cursor to index 2 and takes that row's
                // path.
                SQLiteDatabase db = MainActivity.dbHelper.getReadableDatabase();
                Cursor c=db.rawQuery("SELECT * FROM IMG",null);
                int index=0;
                // If the cursor runs out before reaching the position, path stays null.
                String path=null;
                while(c.moveToNext()){
                    if(index==position){
                        path=c.getString(1);
                        break;
                    }
                    index++;
                }
                c.close();
                Intent intent=new Intent(ImagePreviewActivity.this, FullScreenImageActivity.class);
                // The path travels to FullScreenImageActivity through a static field rather than
                // as an Intent extra, so it must be set before startActivity.
                FileStorage.imagePath=path;
                startActivity(intent);
            }
        });

        //onLongClick
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The item index passed to the listener follows this array: 0 is Delete and 1 is
                // Share.
                CharSequence m[]={"Delete","Share"};
                AlertDialog.Builder builder=new AlertDialog.Builder(ImagePreviewActivity.this);
                builder.setTitle("Choose An Action");
                DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which==0){
                            SQLiteDatabase db = MainActivity.dbHelper.getReadableDatabase();
                            // Collects every id in query order, so imgsid.get(position) maps a
                            // grid position to its row id. For example, ids [4, 7, 9] and position
                            // 1 give id 7.
                            Cursor c1=db.rawQuery("SELECT id FROM IMG",null);
                            ArrayList<Integer> imgsid=new ArrayList<>();
                            while(c1.moveToNext()){
                                int id=c1.getInt(0);
                                imgsid.add(id);
                            }
                            c1.close();
                            // Passes the row id rather than the position, so the delete listener
                            // can target the exact row.
                            confirmDelete(ImagePreviewActivity.this, imgsid.get(position));
                        }
                        if(which==1){
                            SQLiteDatabase db = MainActivity.dbHelper.getReadableDatabase();
                            // Finds the path the same way as the single-tap handler, by counting
                            // rows up to the long-pressed position.
                            Cursor c=db.rawQuery("SELECT * FROM IMG",null);
                            int index=0;
                            String path=null;
                            while(c.moveToNext()){
                                if(index==position){
                                    path=c.getString(1);
                                    break;
                                }
                                index++;
                            }
                            c.close();
                            try {
                                Intent share=new Intent();
                                File f=new File(path);
                                // A content URI from the FileProvider registered under the package
                                // name plus ".provider" is shared instead of a file path.
                                // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read it.
                                Uri auri = FileProvider.getUriForFile(ImagePreviewActivity.this,
                                        getApplicationContext().getPackageName() + ".provider", f);
                                share.setAction(Intent.ACTION_SEND);
                                share.putExtra(Intent.EXTRA_TEXT, "Scanned By BharatDocumentScanner");
                                share.putExtra(Intent.EXTRA_STREAM, auri);
                                share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                share.setType("image/*");
                                startActivity(Intent.createChooser(share, "Share"));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }

                };
                builder.setItems(m,listener);
                builder.show();
                return true;
            }
        });
    }

    /**
     * Asks the user to confirm before anything is removed. Yes hands the row id to
     * DeleteImageListener and No goes to ImagePreviewCloseListener.
     */
    public static void confirmDelete(ImagePreviewActivity imp, int id){
        imp.showProgressDialog();
        AlertDialog.Builder builder1=new AlertDialog.Builder(imp);
        builder1.setTitle("Warning!");
        builder1.setMessage("Are You Sure You Want To Delete This Image?");
        DialogInterface.OnClickListener onClickListener=new DeleteImageListener(imp,id);
        builder1.setPositiveButton("Yes",onClickListener);
        DialogInterface.OnClickListener listener1=new ImagePreviewCloseListener(imp);
        builder1.setNegativeButton("No",listener1);
        builder1.show();
        imp.progressDialog.dismiss();
    }

    /**
     * Shows the blocking progress dialog and then runs LoadImagesTask on AsyncTask's default
     * executor, so the loading work stays off the main thread.
     */
    public static void processInBackground(ImagePreviewActivity imp){
        imp.showProgressDialog();
        LoadImagesTask task = new LoadImagesTask(imp);
        AsyncTask.execute(task);
    }

    /**
     * Grid button handler for taking a photo: with the camera permission granted it starts the
     * camera app, otherwise it goes through the permission request.
     */
    public View.OnClickListener cameraClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(ContextCompat.checkSelfPermission(ImagePreviewActivity.this,
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
                // createTempFile makes a uniquely named photo*.jpg in the app-specific Pictures
                // folder. Passing its URI as EXTRA_OUTPUT makes the camera app write the full
                // image there, and the result returns with request code 1002.
                File storedir = ImagePreviewActivity.this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                try {
                    File f = File.createTempFile("photo",".jpg",storedir);
                    cameraImagePath=f.getAbsolutePath();
                    Uri auri = FileProvider.getUriForFile(ImagePreviewActivity.this,
                            getApplicationContext().getPackageName() + ".provider", f);
                    Intent cInt = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cInt.putExtra(MediaStore.EXTRA_OUTPUT,auri);
                    startActivityForResult(cInt,1002);

                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            else{
                retryCameraPermission(ImagePreviewActivity.this);
            }

        }
    };

    /**
     * shouldShowRequestPermissionRationale is true when the user has refused the camera before. In
     * that case a dialog explains the need first and Ok asks the system with request code 2;
     * otherwise the system prompt is shown at once with the same code.
     */
    public final void requestCameraPermission(){
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.CAMERA)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(ImagePreviewActivity.this);
            builder.setTitle("Permission Needed");
            builder.setMessage("This Permission is Needed To Open Camera");
            // Not cancelable, so the dialog closes only through Ok or No.
            builder.setCancelable(false);
            DialogInterface.OnClickListener onClickListener=new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(ImagePreviewActivity.this,new String[]
                            {Manifest.permission.CAMERA},2);
                }
            };
            builder.setPositiveButton("Ok",onClickListener);
            DialogInterface.OnClickListener listener1=new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
            builder.setNegativeButton("No",listener1);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            ActivityCompat.requestPermissions(ImagePreviewActivity.this,new String[]
                    {Manifest.permission.CAMERA},2);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1001 is the gallery pick; the chosen image's URI comes in data, so data
        // must be non-null.
        if(resultCode == RESULT_OK && data!=null && requestCode==1001){
            imageUri=data.getData();
            // try-with-resources closes the stream once the bitmap is decoded.
            try (InputStream inputStream= getContentResolver().openInputStream(imageUri)) {
                bitmap=BitmapFactory.decodeStream(inputStream);
                // The decoded bitmap and cropSource are handed to the crop screen through
                // FileStorage's static fields rather than the Intent.
                FileStorage.bitmap=bitmap;
                FileStorage.cropSource=5;
                startActivity(new Intent(ImagePreviewActivity.this,ImageCropActivity.class));
                // finishAffinity closes this activity and the ones below it in the task, so
                // leaving the crop screen does not return here.
                ImagePreviewActivity.this.finishAffinity();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // Request code 1002 is the camera capture; data is not checked because with EXTRA_OUTPUT
        // the image is in cameraImagePath.
        if(resultCode==RESULT_OK && requestCode==1002){
            // The photo is decoded into memory before the folder is cleared, since the loop below
            // deletes this file along with any earlier temporary captures.
            bitmap= BitmapFactory.decodeFile(cameraImagePath);
            FileStorage.bitmap=bitmap;
            File mediaStorageDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (mediaStorageDir.exists()){
                for(File f1:mediaStorageDir.listFiles()){
                    f1.delete();
                }
            }
            FileStorage.cropSource=5;
            startActivity(new Intent(ImagePreviewActivity.this,ImageCropActivity.class));
            ImagePreviewActivity.this.finishAffinity();
        }
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_baseline_warning_24);
        builder.setTitle("Warning!");
        builder.setMessage("Do You Want To Exit The App?");
        builder.setCancelable(false);
        DialogInterface.OnClickListener onClickListener=new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ImagePreviewActivity.this.finishAffinity();
                ImagePreviewActivity.this.finish();
            }
        };
        builder.setPositiveButton("Exit",onClickListener);
        DialogInterface.OnClickListener listener1=new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        builder.setNegativeButton("No",listener1);
        builder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.imagespreview_menu, menu);
        return true;
    }

    /**
     * Static wrapper so code holding only the activity reference can start the camera permission
     * flow.
     */
    public static void retryCameraPermission(ImagePreviewActivity imp){
        imp.requestCameraPermission();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Menu camera action: same steps as cameraClickListener, but without permission it calls
        // requestCameraPermission directly.
        if (id == R.id.image_previewmenu_cam) {
            if(ContextCompat.checkSelfPermission(ImagePreviewActivity.this,
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
                File storedir = ImagePreviewActivity.this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                try {
                    File f = File.createTempFile("photo",".jpg",storedir);
                    cameraImagePath=f.getAbsolutePath();
                    Uri auri = FileProvider.getUriForFile(ImagePreviewActivity.this,
                            getApplicationContext().getPackageName() + ".provider", f);
                    Intent cInt = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cInt.putExtra(MediaStore.EXTRA_OUTPUT,auri);
                    startActivityForResult(cInt,1002);

                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            else{
                requestCameraPermission();
            }
            return true;
        }

        // Menu gallery action: with read-storage permission it opens an image picker for request
        // code 1001. Otherwise it either explains the need, with the answer going to the
        // ImagePreviewPermissionListener and ImagePreviewCancelListener classes, or asks the
        // system with request code 1.
        if(id==R.id.image_previewmenu_gal){
            if(ContextCompat.checkSelfPermission(ImagePreviewActivity.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                Intent intent=new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent,1001);
            }
            else if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {

                AlertDialog.Builder builder=new AlertDialog.Builder(this);
                builder.setTitle("Permission Needed");
                builder.setMessage("This Permission is Needed To Open Gallery");
                builder.setCancelable(false);
                DialogInterface.OnClickListener onClickListener=new ImagePreviewPermissionListener(this);
                builder.setPositiveButton("Ok",onClickListener);
                DialogInterface.OnClickListener listener1=new ImagePreviewCancelListener(this);
                builder.setNegativeButton("No",listener1);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                //Fire Permissionrequest
                ActivityCompat.requestPermissions(
                        this,
                        new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                        1);
            }
            return true;
        }
        // The inflated layout is given to PdfNameDialogListener so it can read the name the user
        // typed when Save is pressed; the dialog cannot be dismissed by touching outside it.
        if(id==R.id.image_previewmenu_pdf){
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            View view=getLayoutInflater().inflate(R.layout.pdfedittext_name,null);
            builder.setView(view);
            builder.setCancelable(false);
            builder.setTitle("Save Your Pdf");
            builder.setMessage("Enter Name Of Your Pdf");
            DialogInterface.OnClickListener clickListener=new PdfNameDialogListener(this,view);
            builder.setPositiveButton("Save",clickListener);
            DialogInterface.OnClickListener cancelListener=new ImagePreviewDismissListener(this);
            builder.setNegativeButton("Cancel",cancelListener);
            builder.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates a new dialog on every call and overwrites the field, so dismissing through
     * progressDialog reaches only the most recent one. Neither an outside touch nor the back key
     * can close it.
     */
    public final void showProgressDialog(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Shows the progress dialog, then gives PdfCreationTask a fresh PdfDocument, a Paint and the
     * chosen name, and runs it on AsyncTask's default executor, off the main thread.
     */
    public static void generatePdf(ImagePreviewActivity imp,String finalPdfName){
        imp.showProgressDialog();
        PdfDocument pdfDocument = new PdfDocument();
        Paint paint = new Paint();
        PdfCreationTask task = new PdfCreationTask(imp,pdfDocument,paint,finalPdfName);
        AsyncTask.execute(task);
    }
}
