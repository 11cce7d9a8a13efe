package com.telrorix.indiadocscanner.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PolygonViewTest {
    PolygonView view = new PolygonView(RuntimeEnvironment.getApplication(), null);

    @Test
    public void cornersAreOrderedTopLeftTopRightBottomLeftBottomRight() {
        // A tilted page, each corner given twice as detectCorners does.
        PointF tl = new PointF(12, 5), tr = new PointF(90, 14), bl = new PointF(4, 120), br = new PointF(85, 110);
        List<PointF> corners = new ArrayList<>(Arrays.asList(br, tl, bl, tr));
        corners.addAll(Arrays.asList(br, tl, bl, tr));
        Map<Integer, PointF> ordered = view.getOrderedPoints(corners);
        assertEquals(Arrays.asList(tl, tr, bl, br), Arrays.asList(ordered.get(0), ordered.get(1), ordered.get(2), ordered.get(3)));
        assertTrue(view.isValidShape(ordered));
    }

    @Test
    public void noCornersOrTwoOnOneSideIsNotAValidShape() {
        assertFalse(view.isValidShape(view.getOrderedPoints(new ArrayList<>())));
        // Two of these corners lie left of and above the centre.
        List<PointF> lopsided = Arrays.asList(new PointF(0, 0), new PointF(10, 10), new PointF(100, 0), new PointF(100, 100));
        assertFalse(view.isValidShape(view.getOrderedPoints(lopsided)));
    }
}
