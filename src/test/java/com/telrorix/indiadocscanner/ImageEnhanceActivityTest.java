package com.telrorix.indiadocscanner;

import static com.telrorix.indiadocscanner.ImageCropActivityTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.database.Cursor;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import app.images.processing.ImageProcessor;
import app.images.storage.FileStorage;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageEnhanceActivityTest {
    static final int LEFT = Color.rgb(200, 160, 120), RIGHT = Color.rgb(20, 40, 60);

    /** A 300 x 100 image, LEFT in its left half and RIGHT in its right half. */
    static ImageEnhanceActivity open() {
        Bitmap b = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(RIGHT);
        for (int x = 0; x < 150; x++) for (int y = 0; y < 100; y++) b.setPixel(x, y, LEFT);
        FileStorage.bitmap = b;
        return Robolectric.buildActivity(ImageEnhanceActivity.class).setup().get();
    }

    static Bitmap shown(ImageEnhanceActivity a) {
        return ((BitmapDrawable) a.imageView.getDrawable()).getBitmap();
    }

    static void click(ImageEnhanceActivity a, Button b) throws InterruptedException {
        b.performClick();
        await(() -> !a.progressDialog.isShowing());
    }

    /** Only button b has the checked background. */
    static void assertChecked(ImageEnhanceActivity a, Button b) {
        for (Button o : new Button[]{a.originalButton, a.bwButton, a.bwButton2, a.grayButton,
                a.magicColorButton, a.lightenButton}) {
            assertEquals(o == b ? R.drawable.checked_button : R.drawable.unchecked_button,
                    shadowOf(o.getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void eachFilterShowsItsResultOfTheUnfilteredImageAndOriginalShowsItAgain() throws InterruptedException {
        ImageEnhanceActivity a = open();
        assertChecked(a, a.originalButton);
        int w = Color.WHITE, k = Color.BLACK;
        // expected colours at x = 10, 160 and 290
        Object[][] filters = {
                {a.bwButton, w, k, k},
                {a.bwButton2, w, k, w}, // each pixel against its 199 x 199 neighbourhood's mean
                {a.grayButton, Color.rgb(167, 167, 167), Color.rgb(36, 36, 36), Color.rgb(36, 36, 36)},
                {a.magicColorButton, Color.rgb(255, 237, 159), Color.rgb(0, 3, 42), Color.rgb(0, 3, 42)},
                {a.lightenButton, Color.rgb(240, 200, 160), Color.rgb(60, 80, 100), Color.rgb(60, 80, 100)}};
        for (Object[] f : filters) {
            click(a, (Button) f[0]);
            assertChecked(a, (Button) f[0]);
            for (int i = 0; i < 3; i++) assertEquals(f[0] + " " + i, f[i + 1], shown(a).getPixel(new int[]{10, 160, 290}[i], 50));
        }
        a.originalButton.performClick();
        assertSame(FileStorage.bitmap, shown(a));
        assertChecked(a, a.originalButton);
    }

    static Bitmap save(ImageEnhanceActivity a) throws InterruptedException {
        a.imagesListButton.performClick();
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(ImagePreviewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        Cursor c = MainActivity.dbHelper.getReadableDatabase().rawQuery("SELECT path FROM IMG", null);
        assertTrue(c.moveToLast());
        File f = new File(c.getString(0));
        c.close();
        assertEquals(new File(FileStorage.storageDirectory), f.getParentFile());
        return BitmapFactory.decodeFile(f.getPath());
    }

    @Test
    public void saveWritesTheShownImageAddsItsRowAndOpensPreview() throws InterruptedException {
        Robolectric.buildActivity(MainActivity.class).setup(); // sets the folders and dbHelper
        ImageEnhanceActivity a = open();
        click(a, a.grayButton);
        assertEquals(Color.rgb(167, 167, 167), save(a).getPixel(10, 50));
        // a filter, then Original: no filter chosen
        a = open();
        click(a, a.grayButton);
        a.originalButton.performClick();
        assertEquals(LEFT, save(a).getPixel(10, 50));
    }

    @Test
    public void failedFilterMovesNoHighlightUntilItsRetrySucceeds() throws InterruptedException {
        ImageEnhanceActivity a = open();
        CountDownLatch retry = new CountDownLatch(1);
        a.imageFilter = new ImageProcessor() {
            int calls;

            @Override
            public Bitmap lighten(Bitmap b) {
                if (calls++ == 0) throw new OutOfMemoryError();
                try {
                    retry.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return super.lighten(b);
            }
        };
        a.lightenButton.performClick();
        await(() -> "Try Again".equals(ShadowToast.getTextOfLatestToast()) && !a.progressDialog.isShowing());
        assertSame(FileStorage.bitmap, shown(a));
        assertChecked(a, a.originalButton);
        retry.countDown();
        await(() -> shown(a) != FileStorage.bitmap);
        assertChecked(a, a.lightenButton);
    }

    @Test
    public void lowMemoryAlertOnlyAtBackgroundLevels() {
        ImageEnhanceActivity a = open();
        a.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        a.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Low Memory!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
