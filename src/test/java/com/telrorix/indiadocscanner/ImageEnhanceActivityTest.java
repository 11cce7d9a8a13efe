/*
 * Tests the enhance screen on a 300 x 100 image whose left half is white and right half is RIGHT.
 * Each filter button is clicked, and the test checks which button is highlighted and the shown
 * right-half colour. Other tests cover saving to the IMG table and storage folder, the retry of a
 * failing filter, and the low-memory alert. Filters run while progressDialog shows, so click waits
 * for it to close.
 */
package com.telrorix.indiadocscanner;

import static android.graphics.Color.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import app.images.processing.ImageProcessor;
import app.images.storage.FileStorage;
import java.io.File;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ImageEnhanceActivityTest {
    static final int RIGHT = rgb(20, 40, 60);
    ActivityController<ImageEnhanceActivity> screen;
    ImageEnhanceActivity a;

    void open() {
        // Scaled without filtering, x below 150 is white and x from 150 is RIGHT; pixel (290, 50)
        // lies in the right half.
        Bitmap halves = Bitmap.createBitmap(new int[]{WHITE, RIGHT}, 2, 1, Bitmap.Config.ARGB_8888);
        FileStorage.bitmap = Bitmap.createScaledBitmap(halves, 300, 100, false);
        screen = Robolectric.buildActivity(ImageEnhanceActivity.class).setup();
        a = screen.get();
    }

    int shownRightColour() {
        return ((BitmapDrawable) a.imageView.getDrawable()).getBitmap().getPixel(290, 50);
    }

    void click(Button b) throws Exception {
        b.performClick();
        ImageCropActivityTest.await(() -> !a.progressDialog.isShowing());
    }

    void assertChecked(Button b) {
        // Exactly the given button must have the checked background; the other five must be
        // unchecked.
        for (Button o : new Button[]{a.originalButton, a.bwButton, a.adaptiveBwButton, a.grayButton, a.magicColorButton, a.lightenButton})
            assertEquals(o == b ? R.drawable.checked_button : R.drawable.unchecked_button, shadowOf(o.getBackground()).getCreatedFromResId());
    }

    @Test
    public void eachFilterShowsItsResultOfTheUnfilteredImageAndOriginalShowsItAgain() throws Exception {
        open();
        // Worked values for RIGHT (20, 40, 60): lighten adds 40 to each, giving (60, 80, 100); the
        // gray weighting 0.299 * 20 + 0.587 * 40 + 0.114 * 60 = 36.3 gives 36.
        Object[][] steps = {{a.bwButton, BLACK}, {a.adaptiveBwButton, WHITE}, {a.grayButton, rgb(36, 36, 36)},
                {a.magicColorButton, rgb(0, 3, 42)}, {a.lightenButton, rgb(60, 80, 100)}, {a.originalButton, RIGHT}};
        for (Object[] s : steps) {
            click((Button) s[0]);
            assertChecked((Button) s[0]);
            assertEquals(s[1], shownRightColour());
        }
    }

    @Test
    public void saveWritesTheShownImageAddsItsRowAndOpensPreview() throws Exception {
        // Building MainActivity sets the storage folder and dbHelper that saving uses.
        Robolectric.buildActivity(MainActivity.class).setup(); // sets folders and dbHelper
        for (int saved : new int[]{rgb(36, 36, 36), RIGHT}) {
            open();
            click(a.grayButton);
            // Original after gray must save the unfiltered image; the lifecycle round must keep
            // the gray one.
            if (saved == RIGHT) a.originalButton.performClick();
            else screen.pause().stop().restart().start().resume(); // the filter stays after leaving and coming back
            click(a.imagesListButton);
            assertEquals(ImagePreviewActivity.class, shadowOf(shadowOf(a).getNextStartedActivity()).getIntentClass());
            // The newest IMG row, the one this save added.
            String path = MainActivity.dbHelper.getReadableDatabase()
                    .compileStatement("SELECT path FROM IMG ORDER BY rowid DESC").simpleQueryForString();
            assertEquals(FileStorage.storageDirectory, new File(path).getParent());
            assertEquals(saved, BitmapFactory.decodeFile(path).getPixel(290, 50));
        }
    }

    @Test
    public void failedFilterRetriesOnceUnderItsDialogAndMovesNoHighlightUntilItSucceeds() throws Exception {
        open();
        // One-element arrays so the anonymous subclass can change and read them.
        int[] calls = {0}, failures = {1};
        a.imageFilter = new ImageProcessor() {
            @Override
            public Bitmap lighten(Bitmap b) {
                if (calls[0]++ < failures[0]) throw new OutOfMemoryError();
                // Waits for the test's lock on a, so the retry stays blocked while the test looks
                // at the dialog.
                synchronized (a) { return super.lighten(b); }
            }
        };
        synchronized (a) { // holds the retry back
            a.lightenButton.performClick();
            // Two calls: the first failure and the retry now waiting on the lock.
            ImageCropActivityTest.await(() -> calls[0] == 2);
            ImageCropActivityTest.idle();
            assertTrue(a.progressDialog.isShowing());
            // The highlight does not move while the retry is still pending.
            assertChecked(a.originalButton);
        }
        ImageCropActivityTest.await(() -> !a.progressDialog.isShowing());
        assertChecked(a.lightenButton);
        assertNotEquals(RIGHT, shownRightColour());
        // failing every time: one retry, then it stops
        failures[0] = Integer.MAX_VALUE;
        click(a.lightenButton);
        Thread.sleep(200);
        ImageCropActivityTest.idle();
        // From 2 calls, one failure and one retry make 4; no third attempt follows.
        assertEquals(4, calls[0]);
        assertFalse(a.progressDialog.isShowing());
    }

    @Test
    public void lowMemoryAlertOnlyAtBackgroundLevels() {
        open();
        // RUNNING_LOW is a level sent while the app is in the foreground, so no alert appears;
        // BACKGROUND shows it.
        a.onTrimMemory(ImageEnhanceActivity.TRIM_MEMORY_RUNNING_LOW);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        a.onTrimMemory(ImageEnhanceActivity.TRIM_MEMORY_BACKGROUND);
        assertEquals("Low Memory!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
