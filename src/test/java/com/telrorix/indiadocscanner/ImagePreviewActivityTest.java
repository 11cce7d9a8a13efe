/*
 * Tests the preview screen over two red images, 40 x 30 and 40 x 50, that setUp writes to the
 * storage folder and adds to the IMG table. MainActivity is built first so the folders and
 * dbHelper exist. The tests cover the grid, the full-screen view, deleting and sharing from the
 * long-press menu, camera and gallery input to the crop screen, PDF making and the back dialog.
 * drain waits for background work so dialog actions show their effect before the asserts.
 */
package com.telrorix.indiadocscanner;

import static android.Manifest.permission.*;
import static android.content.DialogInterface.*;
import static android.provider.MediaStore.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.os.*;
import android.widget.*;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import app.images.storage.FileStorage;
import java.io.*;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.*;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImagePreviewActivityTest {
    ImagePreviewActivity a;
    ShadowActivity sa;
    String p2;

    @Before
    public void setUp() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // FileProvider caches roots statically; each test has new folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Static values from other tests are reset so the crop checks start from empty.
        FileStorage.bitmap = null;
        FileStorage.cropSource = 0;
        // Different heights tell the images apart; p2 ends as the path of 50.png, the second row.
        for (int h : new int[]{30, 50}) {
            File f = new File(FileStorage.storageDirectory, h + ".png");
            f.getParentFile().mkdirs();
            Bitmap b = Bitmap.createBitmap(40, h, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.RED);
            try (OutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
            p2 = f.getPath();
            MainActivity.dbHelper.getWritableDatabase().execSQL("INSERT INTO IMG (path) VALUES (?)", new Object[]{p2});
        }
        a = Robolectric.buildActivity(ImagePreviewActivity.class).setup().get();
        sa = shadowOf(a);
    }

    /** Runs the UI queue, the background tasks queued so far, then what they posted. */
    static void drain() throws Exception {
        // Runs UI work first so tasks it queues are queued before the marker task.
        shadowOf(Looper.getMainLooper()).idle();
        FutureTask<?> done = new FutureTask<>(() -> null);
        // AsyncTask.execute runs tasks one at a time in order, so once this marker is done,
        // earlier tasks are too.
        AsyncTask.execute(done);
        done.get(30, TimeUnit.SECONDS);
        // Runs the UI work those background tasks posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() { return (AlertDialog) ShadowDialog.getLatestDialog(); }

    static void press(int button) throws Exception {
        dialog().getButton(button).performClick();
        drain();
    }

    Intent assertStarted(Class<?> c) {
        var i = sa.getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void gridShowsEveryImgRow() {
        assertEquals(2, a.gridView.getAdapter().getCount());
    }

    @Test
    public void tapOpensThatImageFullScreen() {
        // Position 1 is 50.png, checked below by its height of 50.
        a.gridView.performItemClick(null, 1, 1);
        assertStarted(FullScreenImageActivity.class);
        var f = Robolectric.buildActivity(FullScreenImageActivity.class).setup();
        assertEquals(50, f.get().imageView.getDrawable().getIntrinsicHeight());
        // After recreate the same image is still shown.
        assertEquals(50, f.recreate().get().imageView.getDrawable().getIntrinsicHeight());
    }

    void longPress(int position, int action) {
        // The listener is called directly; menu item 0 deletes and item 1 shares, as the tests use
        // them.
        a.gridView.getOnItemLongClickListener().onItemLongClick(a.gridView, null, position, position);
        dialog().getListView().performItemClick(null, action, action);
    }

    @Test
    public void deleteRemovesTheRowOnYesOnlyAndReloadsTheGrid() throws Exception {
        // No first, which must keep both rows; then Yes deletes row 0, 30.png, leaving only p2.
        for (int button : new int[]{BUTTON_NEGATIVE, BUTTON_POSITIVE}) {
            longPress(0, 0);
            press(button);
        }
        assertEquals(1, a.gridView.getAdapter().getCount());
        assertEquals(p2, a.images.get(0).path);
    }

    @Test
    public void shareSendsTheImagesContentUriThroughAChooser() {
        longPress(1, 1);
        Intent chooser = sa.getNextStartedActivity(), send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content://com.telrorix.indiadocscanner.provider/files/Images/50.png",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    void asksThenGrant(int item, String permission) {
        // Without the permission, the first click only requests it; after the grant the same click
        // starts the intent.
        sa.clickMenuItem(item);
        assertEquals(permission, sa.getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(a.getApplication()).grantPermissions(permission);
        sa.clickMenuItem(item);
    }

    Intent startedForResult(String action, int code) {
        var r = sa.getNextStartedActivityForResult();
        assertEquals(action, r.intent.getAction());
        assertEquals(code, r.requestCode);
        return r.intent;
    }

    void assertCropGetsP2(Intent request, Intent data) {
        sa.receiveResult(request, ImagePreviewActivity.RESULT_OK, data);
        // Height 50 shows the crop screen got p2's image, and 5 records that it came from this
        // screen.
        assertEquals(50, FileStorage.bitmap.getHeight());
        assertEquals(5, FileStorage.cropSource);
        assertStarted(ImageCropActivity.class);
    }

    @Test
    public void cameraFromMenuOrFabSendsItsPhotoToTheCrop() throws Exception {
        asksThenGrant(R.id.image_previewmenu_cam, CAMERA);
        var capture = startedForResult(ACTION_IMAGE_CAPTURE, 1002);
        // Plays the camera: p2's bytes go to the EXTRA_OUTPUT URI, and the result carries no data
        // intent.
        try (OutputStream o = a.getContentResolver().openOutputStream(capture.getParcelableExtra(EXTRA_OUTPUT))) {
            Files.copy(new File(p2).toPath(), o);
        }
        assertCropGetsP2(capture, null);
        a.cameraFab.performClick();
        // The FAB starts the same capture, again with an output URI.
        assertNotNull(startedForResult(ACTION_IMAGE_CAPTURE, 1002).getParcelableExtra(EXTRA_OUTPUT));
    }

    @Test
    public void galleryPickGoesToTheCrop() {
        asksThenGrant(R.id.image_previewmenu_gal, READ_EXTERNAL_STORAGE);
        assertCropGetsP2(startedForResult(Intent.ACTION_PICK, 1001), new Intent().setData(Uri.fromFile(new File(p2))));
    }

    void makePdf(String name, int button) throws Exception {
        sa.clickMenuItem(R.id.image_previewmenu_pdf);
        ((EditText) dialog().findViewById(R.id.pdfname_editText)).setText(name);
        press(button);
    }

    @Test
    public void pdfHasAPagePerImageAndIsListed() throws Exception {
        File dir = new File(FileStorage.directory);
        // No makes nothing; the PDF folder is not even created, so list returns null.
        makePdf("scan", BUTTON_NEGATIVE);
        assertNull(dir.list());
        // After a PDF is made, the main list holds only the new one, not this row.
        MainActivity.dbHelper.registerFile("/gone.pdf", "gone.pdf");
        // Its file does not exist, so the PDF still has two pages, one per real image.
        MainActivity.dbHelper.getWritableDatabase().execSQL("INSERT INTO IMG (path) VALUES ('/gone.png')"); // gets no page
        makePdf("scan", BUTTON_POSITIVE);
        // MainActivity is built from the intent the preview screen started.
        var main = Robolectric.buildActivity(MainActivity.class, assertStarted(MainActivity.class)).setup().get();
        assertEquals(1, main.pdfs.size());
        File made = new File(dir, main.pdfs.get(0).name);
        // The name is the text typed, then 8 digits, an underscore, 6 digits and .pdf.
        assertTrue(made.getName().matches("scan\\d{8}_\\d{6}\\.pdf"));
        try (PDDocument pdf = Loader.loadPDF(made)) {
            assertEquals(2, pdf.getNumberOfPages());
            assertEquals("[0.0,0.0,130.0,120.0]", pdf.getPage(0).getMediaBox().toString());
            // A point inside the first page renders the image's red.
            assertEquals(Color.RED, new PDFRenderer(pdf).renderImage(0).getRGB(10, 10));
        }
        // Deleted so the next PDF is the only file listed.
        made.delete();
        // An empty name still makes a file, under a fixed default prefix.
        makePdf("", BUTTON_POSITIVE);
        assertTrue(dir.list()[0].startsWith("BharatDocumentScanner2"));
    }

    @Test
    public void backAsksAndExitFinishes() throws Exception {
        // Back only opens the confirm dialog; Yes finishes the screen.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        press(BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }
}
