/*
 * Tests the crop screen, which reads its image from FileStorage.bitmap when built. open draws a
 * white page on a dark 400 x 600 bitmap so page detection has a quad to find. Corners are compared
 * in image pixels after scaling by the shown width, since PolygonView keeps them in shown-bitmap
 * coordinates. Cropping finishes in the background, so crop polls with await until the enhance
 * screen is started and then reads the result from FileStorage.bitmap.
 */
package com.telrorix.indiadocscanner;

import static android.os.Looper.getMainLooper;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.*;
import app.images.storage.FileStorage;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ImageCropActivityTest {
    // top-left, top-right, bottom-left, bottom-right
    static final float[] QUAD = {60, 80, 340, 100, 50, 520, 350, 500};

    /** Opens the crop screen on a dark 400 x 600 image, white inside corners q if given. */
    static ImageCropActivity open(float... q) {
        Bitmap b = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.DKGRAY);
        if (q.length > 0) {
            Path p = new Path();
            p.moveTo(q[0], q[1]);
            // Pair indices 2, 6, 4 are top-right, bottom-right, bottom-left, so the outline goes
            // round the quad without crossing itself.
            for (int i : new int[]{2, 6, 4}) p.lineTo(q[i], q[i + 1]);
            Canvas c = new Canvas(b);
            c.clipPath(p);
            c.drawColor(Color.WHITE);
        }
        FileStorage.bitmap = b;
        return Robolectric.buildActivity(ImageCropActivity.class).setup().get();
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Runs posted work until the background work done has shown its effect. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of 10 ms; each runs work posted to the main looper. The assertion
        // after the loop fails if it never came true.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static void assertCorners(ImageCropActivity a, float... q) {
        // Image coordinates times view width over bitmap width give shown coordinates; the
        // tolerance is 3 pixels.
        float scale = a.imageView.getWidth() / (float) a.bitmap.getWidth();
        for (int i = 0; i < 8; i++) {
            // i / 2 is the corner index; even i checks x, odd i checks y.
            PointF p = a.polygonView.getPoints().get(i / 2);
            assertEquals(q[i] * scale, i % 2 == 0 ? p.x : p.y, 3);
        }
    }

    static String started(ImageCropActivity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    static Bitmap crop(ImageCropActivity a) throws InterruptedException {
        a.enhanceButton.performClick();
        // Peek leaves the intent queued, so started can still take it.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(ImageEnhanceActivity.class.getName(), started(a));
        return FileStorage.bitmap;
    }

    @Test
    public void showsImageWithPolygonOnPageQuadOrElseOnImageCorners() {
        assertCorners(open(QUAD), QUAD);
        // With no page drawn, the polygon falls back to the image's own corners.
        assertCorners(open(), 0, 0, 400, 0, 0, 600, 400, 600);
    }

    @Test
    public void rotateTurnsImageEachWayAndPlacesCornersAgain() {
        var a = open(QUAD);
        a.rotateRightButton.performClick();
        idle();
        // Width and height swap after a quarter turn.
        assertEquals(600, a.bitmap.getWidth());
        assertEquals(400, a.bitmap.getHeight());
        // turned clockwise: (x, y) goes to (600 - y, x)
        assertCorners(a, 80, 50, 520, 60, 100, 350, 500, 340);
        a.rotateLeftButton.performClick();
        idle();
        // Turning left undoes the right turn, corners included.
        assertCorners(a, QUAD);
    }

    @Test
    public void draggedCornerMovesAndTheCropUsesIt() throws InterruptedException {
        var a = open(QUAD);
        var view = a.polygonView;
        PointF tl = view.getPoints().get(0);
        int pad = view.padding;
        // The touch is at the corner's drawn spot, point plus padding; moving to (pad, pad) is (0,
        // 0) in bitmap coordinates.
        view.dispatchTouchEvent(obtain(0, 0, ACTION_DOWN, tl.x + pad, tl.y + pad, 0));
        view.dispatchTouchEvent(obtain(0, 0, ACTION_MOVE, pad, pad, 0));
        assertEquals(new PointF(0, 0), view.getPoints().get(0));
        // With the top-left corner at the origin, the crop takes in dark ground outside the page,
        // so pixel (3, 3) is dark.
        assertEquals(Color.DKGRAY, crop(a).getPixel(3, 3));
    }

    @Test
    public void cropWarpsQuadToRectangleOf1080WideAndOpensEnhance() throws InterruptedException {
        var a = open(QUAD);
        Bitmap out = crop(a);
        // by the shorter sides: 1080 / top 280.7 * right 400.1
        assertEquals(1080, out.getWidth());
        assertEquals(1539, out.getHeight(), 10);
        // Points just inside two opposite corners of the result lie on the white page.
        assertEquals(Color.WHITE, out.getPixel(20, 20));
        assertEquals(Color.WHITE, out.getPixel(1060, 1510));
        // back from the enhance screen, the same image crops again
        assertEquals(out.getHeight(), crop(a).getHeight());
    }

    @Test
    public void backGoesToPreviewWhenOpenedFromItElseFinishes() {
        // 5 marks that the crop screen was opened from the preview screen; back should clear it.
        FileStorage.cropSource = 5;
        var a = open();
        a.onBackPressed();
        assertEquals(ImagePreviewActivity.class.getName(), started(a));
        assertEquals(0, FileStorage.cropSource);
        // cropSource is now 0, so back only finishes.
        a = open();
        a.onBackPressed();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
    }

    @Test
    public void detectionKeepsOnlyQuadsOf20To98PercentWithNearRightAngles() {
        // page corners, then the polygon's share of the image (1: none found)
        float[][] cases = {
                {1, 1, 399, 1, 1, 599, 399, 599, 0.96f}, // outer outline > 98%, inner one not
                {100, 100, 280, 100, 100, 400, 280, 400, 0.22f}, // 22.5%
                {100, 100, 280, 100, 100, 340, 280, 340, 1}, // 18%
                {30, 100, 230, 100, 134, 500, 334, 500, 0.33f}, // corner cosine 0.25
                {30, 100, 230, 100, 180, 500, 380, 500, 1}}; // corner cosine 0.35
        for (float[] c : cases) {
            var a = open(c);
            var m = a.polygonView.getPoints();
            // For these parallelograms with level top and bottom edges, top width times height is
            // the area; case two gives 180 * 300 = 54000, 22.5% of 400 * 600.
            float area = (m.get(1).x - m.get(0).x) * (m.get(2).y - m.get(0).y); // parallelograms
            // Points are in shown coordinates, so the area is divided by the view's size; the
            // tolerance is 0.015.
            assertEquals(c[8], area / a.imageView.getWidth() / a.imageView.getHeight(), 0.015);
        }
    }
}
