/*
 * Robolectric tests that start MainActivity from the manifest's launch intent and check three
 * flows: the PDF list built from files registered in DatabaseHelper, deleting one PDF through its
 * row button and a confirm dialog, and the gallery button's permission steps through to the crop
 * screen. Each test creates its PDFs with pdf before calling launch, so the list sees them when
 * the activity starts.
 */
package com.telrorix.indiadocscanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.images.storage.FileStorage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Shared by the helpers: the external files directory, the DatabaseHelper and the package
     * manager all come from this application.
     */
    Application app = RuntimeEnvironment.getApplication();

    /** Launches the manifest's launcher activity. */
    MainActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Proves the tests start from the same activity the launcher would open.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // Runs work posted to the main looper so the list is filled before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    File pdf(String name) throws Exception {
        // Creates an empty file under a PDF subfolder and registers its absolute path with the
        // bare name, so the file and its database row both exist.
        File file = new File(app.getExternalFilesDir(null), "PDF/" + name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        new DatabaseHelper(app).registerFile(file.getAbsolutePath(), name);
        return file;
    }

    String rowText(ListView list, int position) {
        // Builds a fresh row through the adapter instead of reading an on-screen child, so any
        // position can be read.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.rowtext)).getText().toString();
    }

    @Test
    public void appStartsToTheListOfPdfs() throws Exception {
        pdf("a.pdf");
        pdf("b.pdf");
        ListView list = launch().findViewById(R.id.listView_pdf);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 shows the second file registered.
        assertEquals("b.pdf", rowText(list, 1));
    }

    @Test
    public void rowButtonAndYesDeletesThatPdf() throws Exception {
        File first = pdf("a.pdf");
        File second = pdf("b.pdf");
        ListView list = launch().findViewById(R.id.listView_pdf);
        // Taps the delete button inside the first row, which holds a.pdf, then confirms the dialog
        // this opens.
        list.getChildAt(0).findViewById(R.id.row_pdf_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the deletion and the list refresh finish before checking the disk and the adapter.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.exists());
        assertTrue(second.exists());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("b.pdf", rowText(list, 0));
    }

    @Test
    public void galleryButtonAsksForPermissionThenPicksAnImageForTheCropScreen() {
        MainActivity main = launch();
        ShadowActivity shadow = shadowOf(main);
        View fab = main.findViewById(R.id.main_fab_gal);
        fab.performClick();
        // With the permission not yet granted, the first tap asks for it with request code 1.
        assertEquals(1, shadow.getLastRequestedPermission().requestCode);
        // Once a rationale is due, the next tap shows an explanation dialog instead.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        fab.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        fab.performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Once the permission is granted, the tap opens the image picker with request code 1001.
        assertEquals(1001, pick.requestCode);
        Uri picked = Uri.parse("content://media/picked/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 30 by 20 PNG gives the decoded image a known width to check later.
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // Delivers the picked URI as if the picker had returned it.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        assertEquals(ImageCropActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // The picked image was decoded into the shared FileStorage bitmap before the crop screen
        // opened.
        assertEquals(30, FileStorage.bitmap.getWidth());
        assertFalse(main.isFinishing());
    }
}
