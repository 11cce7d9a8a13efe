package com.telrorix.indiadocscanner;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import app.images.storage.FileStorage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImagePreviewActivityTest {
    ImagePreviewActivity a;
    ShadowActivity sa;
    String p2;

    @Before
    public void setUp() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // FileProvider caches its roots statically, and each test has its own folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        FileStorage.bitmap = null;
        FileStorage.cropSource = 0;
        addImage("a.png", 40, 30, Color.RED);
        p2 = addImage("b.png", 20, 50, Color.BLUE);
        a = Robolectric.buildActivity(ImagePreviewActivity.class).setup().get();
        sa = shadowOf(a);
    }

    static String addImage(String name, int w, int h, int color) throws Exception {
        File f = new File(FileStorage.storageDirectory, name);
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) { png(w, h, color, out); }
        MainActivity.dbHelper.getWritableDatabase().execSQL("INSERT INTO IMG (path) VALUES (?)", new Object[]{f.getPath()});
        return f.getPath();
    }

    static void png(int w, int h, int color, OutputStream out) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
    }

    /** Runs the UI thread's queue, the background tasks queued so far, then what they posted. */
    static void drain() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.execute(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() { return (AlertDialog) ShadowDialog.getLatestDialog(); }

    void longPress(int position, int action) {
        a.gridView.getOnItemLongClickListener().onItemLongClick(a.gridView, null, position, position);
        dialog().getListView().performItemClick(null, action, action);
    }

    void assertStarted(Class<?> c) {
        assertEquals(c.getName(), sa.getNextStartedActivity().getComponent().getClassName());
    }

    long imgRows() { return DatabaseUtils.queryNumEntries(MainActivity.dbHelper.getReadableDatabase(), "IMG"); }

    @Test
    public void gridShowsEveryImgRow() {
        assertEquals(2, a.gridView.getAdapter().getCount());
        ImageView cell = (ImageView) a.gridView.getAdapter().getView(1, null, a.gridView);
        assertEquals(50, ((BitmapDrawable) cell.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void tapOpensThatImageFullScreen() {
        a.gridView.performItemClick(null, 1, 1);
        assertStarted(FullScreenImageActivity.class);
        FullScreenImageActivity f = Robolectric.buildActivity(FullScreenImageActivity.class).setup().get();
        assertEquals(50, ((BitmapDrawable) f.imageView.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void deleteRemovesTheRowOnYesOnlyAndReloadsTheGrid() throws Exception {
        longPress(0, 0);
        dialog().getButton(BUTTON_NEGATIVE).performClick();
        drain();
        assertEquals(2, imgRows());
        longPress(0, 0);
        dialog().getButton(BUTTON_POSITIVE).performClick();
        drain();
        assertEquals(1, imgRows());
        assertEquals(1, a.gridView.getAdapter().getCount());
        assertEquals(p2, a.images.get(0).path);
    }

    @Test
    public void shareSendsTheImagesContentUriThroughAChooser() {
        longPress(1, 1);
        Intent chooser = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content://com.telrorix.indiadocscanner.provider/files/Images/b.png",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    IntentForResult capture() {
        IntentForResult r = sa.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
        assertEquals(1002, r.requestCode);
        assertTrue(r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString()
                .startsWith("content://com.telrorix.indiadocscanner.provider/files/Pictures/photo"));
        return r;
    }

    void assertCropGets(int height) {
        assertEquals(height, FileStorage.bitmap.getHeight());
        assertEquals(5, FileStorage.cropSource);
        assertStarted(ImageCropActivity.class);
    }

    @Test
    public void cameraFromMenuOrFabSendsItsPhotoToTheCrop() throws Exception {
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        sa.clickMenuItem(R.id.image_previewmenu_cam);
        capture();
        a.cameraFab.performClick();
        IntentForResult r = capture();
        Uri out = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream o = a.getContentResolver().openOutputStream(out)) { png(60, 80, Color.GREEN, o); }
        sa.receiveResult(r.intent, Activity.RESULT_OK, null);
        assertCropGets(80);
    }

    @Test
    public void galleryPickGoesToTheCrop() {
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        sa.clickMenuItem(R.id.image_previewmenu_gal);
        IntentForResult r = sa.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, r.intent.getAction());
        assertEquals(1001, r.requestCode);
        Uri u = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        png(70, 90, Color.GREEN, b);
        shadowOf(a.getContentResolver()).registerInputStream(u, new ByteArrayInputStream(b.toByteArray()));
        sa.receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(u));
        assertCropGets(90);
    }

    void assertAsked(String permission, int code) {
        PermissionsRequest p = sa.getLastRequestedPermission();
        assertArrayEquals(new String[]{permission}, p.requestedPermissions);
        assertEquals(code, p.requestCode);
    }

    /** Each of camera and gallery: a request, or after a denial the rationale, whose Ok asks. */
    @Test
    public void withoutPermissionItAsksOrExplainsFirst() throws Exception {
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        int[] items = {R.id.image_previewmenu_cam, R.id.image_previewmenu_gal};
        for (int k = 0; k < 2; k++) {
            sa.clickMenuItem(items[k]);
            assertAsked(perms[k], 2 - k);
            shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(perms[k], true);
            PermissionsRequest before = sa.getLastRequestedPermission();
            for (int button : new int[]{BUTTON_NEGATIVE, BUTTON_POSITIVE}) {
                sa.clickMenuItem(items[k]);
                assertSame(before, sa.getLastRequestedPermission());
                assertTrue(((TextView) dialog().findViewById(android.R.id.message)).getText().toString().startsWith("This Permission"));
                dialog().getButton(button).performClick();
                drain();
            }
            assertNotSame(before, sa.getLastRequestedPermission());
            assertAsked(perms[k], 2 - k);
        }
    }

    File[] makePdf(String name, int button) throws Exception {
        sa.clickMenuItem(R.id.image_previewmenu_pdf);
        ((EditText) dialog().findViewById(R.id.pdfname_editText)).setText(name);
        dialog().getButton(button).performClick();
        drain();
        File[] made = new File(FileStorage.directory).listFiles();
        return made == null ? new File[0] : made;
    }

    @Test
    public void pdfHasAPagePerImageAndIsListed() throws Exception {
        MainActivity.dbHelper.registerFile("/gone.pdf", "gone.pdf");
        File[] made = makePdf("scan", BUTTON_POSITIVE);
        assertEquals(1, made.length);
        assertTrue(made[0].getName().matches("scan\\d{8}_\\d{6}\\.pdf"));
        try (PDDocument pdf = Loader.loadPDF(made[0])) {
            assertEquals(2, pdf.getNumberOfPages());
            assertEquals(130, pdf.getPage(0).getMediaBox().getWidth(), 0);
            assertEquals(120, pdf.getPage(0).getMediaBox().getHeight(), 0);
            assertEquals(140, pdf.getPage(1).getMediaBox().getHeight(), 0);
            BufferedImage page = new PDFRenderer(pdf).renderImage(0);
            assertEquals(0xFFFFFF, page.getRGB(9, 9) & 0xFFFFFF);
            assertEquals(0xFF0000, page.getRGB(10, 10) & 0xFFFFFF);
            boolean footer = false;
            for (int x = 0; x < 130; x++) for (int y = 45; y < 120; y++) footer |= (page.getRGB(x, y) & 0xFF) < 128;
            assertTrue(footer);
        }
        Intent i = sa.getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        assertEquals(1, main.pdfs.size());
        assertEquals(made[0].getName(), main.pdfs.get(0).name);
    }

    @Test
    public void pdfCancelMakesNothingAndAnEmptyNameGetsTheDefault() throws Exception {
        assertEquals(0, makePdf("scan", BUTTON_NEGATIVE).length);
        assertTrue(makePdf("", BUTTON_POSITIVE)[0].getName().startsWith("BharatDocumentScanner2"));
    }

    @Test
    public void backAsksAndExitFinishes() {
        a.onBackPressed();
        assertFalse(a.isFinishing());
        dialog().getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }
}
