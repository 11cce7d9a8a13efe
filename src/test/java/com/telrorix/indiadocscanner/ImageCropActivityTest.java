package com.telrorix.indiadocscanner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import app.images.storage.FileStorage;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageCropActivityTest {
    // light page corners in a 400 x 600 image: top-left, top-right, bottom-left, bottom-right
    static final float[] QUAD = {60, 80, 340, 100, 50, 520, 350, 500};

    static Bitmap page(int w, int h, float... q) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.DKGRAY);
        if (q.length == 0) return b;
        Path p = new Path();
        p.moveTo(q[0], q[1]);
        p.lineTo(q[2], q[3]);
        p.lineTo(q[6], q[7]);
        p.lineTo(q[4], q[5]);
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        c.drawPath(p, white);
        return b;
    }

    static ImageCropActivity open(Bitmap b) {
        FileStorage.bitmap = b;
        ImageCropActivity a = Robolectric.buildActivity(ImageCropActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return a;
    }

    /** Runs posted work until the background work done has shown its effect. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static Bitmap shown(ImageCropActivity a) {
        return ((BitmapDrawable) a.imageView.getDrawable()).getBitmap();
    }

    /** Polygon corners are the image corners q (0 to 3) times the shown image's scale. */
    static void assertCorners(ImageCropActivity a, float tol, float... q) {
        Bitmap s = shown(a);
        float scale = s.getWidth() / (float) a.bitmap.getWidth();
        for (int i = 0; i < 4; i++) {
            PointF p = a.polygonView.getPoints().get(i);
            assertEquals(q[2 * i] * scale, p.x, tol);
            assertEquals(q[2 * i + 1] * scale, p.y, tol);
        }
    }

    static Intent crop(ImageCropActivity a) throws InterruptedException {
        a.enhanceButton.performClick();
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void showsImageWithPolygonOnPageQuadOrElseOnImageCorners() {
        ImageCropActivity a = open(page(400, 600, QUAD));
        assertEquals(a.holderLayout.getHeight(), shown(a).getHeight());
        assertEquals(281, shown(a).getWidth(), 1);
        assertTrue(a.polygonView.isShown());
        assertCorners(a, 3, QUAD);

        a = open(page(300, 200));
        assertCorners(a, 0.5f, 0, 0, 300, 0, 0, 200, 300, 200);
    }

    @Test
    public void rotateTurnsImageEachWayAndPlacesCornersAgain() {
        ImageCropActivity a = open(page(400, 600, QUAD));
        a.rotateRightButton.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(600, a.bitmap.getWidth());
        assertEquals(400, a.bitmap.getHeight());
        // turned clockwise: (x, y) goes to (600 - y, x)
        assertCorners(a, 3, 80, 50, 520, 60, 100, 350, 500, 340);

        a.rotateLeftButton.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(400, a.bitmap.getWidth());
        assertCorners(a, 3, QUAD);
    }

    @Test
    public void draggedCornerMovesAndTheCropUsesIt() throws InterruptedException {
        ImageCropActivity a = open(page(400, 600, QUAD));
        PointF tl = a.polygonView.getPoints().get(0);
        int pad = a.polygonView.padding;
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, (int) tl.x, (int) tl.y},
                {MotionEvent.ACTION_MOVE, 5, 5}, {MotionEvent.ACTION_UP, 5, 5}}) {
            a.polygonView.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1] + pad, e[2] + pad, 0));
        }
        assertEquals(new PointF(5, 5), a.polygonView.getPoints().get(0));
        crop(a);
        // the output's top-left now lies on the dark ground, its top-right still on the page
        assertEquals(Color.DKGRAY, FileStorage.bitmap.getPixel(3, 3));
        assertEquals(Color.WHITE, FileStorage.bitmap.getPixel(1070, 10));
    }

    @Test
    public void cropWarpsQuadToRectangleOf1080WideAndOpensEnhance() throws InterruptedException {
        float[] q = {30, 30, 370, 170, 30, 570, 370, 430};
        ImageCropActivity a = open(page(400, 600, q));
        float xr = 400f / a.imageView.getWidth(), yr = 600f / a.imageView.getHeight();
        Map<Integer, PointF> points = new HashMap<>();
        for (int i = 0; i < 4; i++) points.put(i, new PointF(q[2 * i] / xr, q[2 * i + 1] / yr));
        a.polygonView.setPoints(points);
        Intent next = crop(a);
        assertEquals(ImageEnhanceActivity.class.getName(), next.getComponent().getClassName());
        Bitmap out = FileStorage.bitmap;
        // shorter sides: top and bottom 367.7 (340 x 140), right 260; 1080 / 367 * 260 = 765
        assertEquals(1080, out.getWidth());
        assertEquals(765, out.getHeight(), 3);
        for (int[] p : new int[][]{{20, 20}, {1060, 20}, {20, 745}, {1060, 745}, {540, 380}}) {
            assertEquals(Color.WHITE, out.getPixel(p[0], p[1]));
        }
    }

    @Test
    public void backGoesToPreviewWhenOpenedFromItElseFinishes() {
        FileStorage.cropSource = 5;
        ImageCropActivity a = open(null);
        a.onBackPressed();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, FileStorage.cropSource);
        assertTrue(a.isFinishing());

        a = open(null);
        a.onBackPressed();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
    }

    /** Area of the polygon over the shown image's area: 1 when it fell back to the image corners. */
    static float areaShare(Bitmap b) {
        ImageCropActivity a = open(b);
        Map<Integer, PointF> m = a.polygonView.getPoints();
        int[] o = {0, 1, 3, 2};
        float s = 0;
        for (int i = 0; i < 4; i++) {
            PointF p = m.get(o[i]), n = m.get(o[(i + 1) % 4]);
            s += p.x * n.y - n.x * p.y;
        }
        return Math.abs(s) / 2 / (shown(a).getWidth() * shown(a).getHeight());
    }

    @Test
    public void detectionKeepsOnlyQuadsOf20To98PercentWithNearRightAngles() {
        // a page 1 px inside the border: its inner outline (96.6%) wins over its outer one (> 98%)
        assertEquals(0.966, areaShare(page(400, 600, 1, 1, 399, 1, 1, 599, 399, 599)), 0.01);
        // 180 x 300 (22.5%) is found, 180 x 240 (18%) is not
        assertEquals(0.24, areaShare(page(400, 600, 100, 100, 280, 100, 100, 400, 280, 400)), 0.02);
        assertEquals(1, areaShare(page(400, 600, 100, 100, 280, 100, 100, 340, 280, 340)), 0);
        // parallelograms with corner cosines 0.25 (found) and 0.35 (not found)
        assertEquals(0.33, areaShare(page(400, 600, 30, 100, 230, 100, 134, 500, 334, 500)), 0.03);
        assertEquals(1, areaShare(page(400, 600, 30, 100, 230, 100, 180, 500, 380, 500)), 0);
    }
}
