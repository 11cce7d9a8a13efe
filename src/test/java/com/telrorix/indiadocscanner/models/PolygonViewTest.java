/*
 * Robolectric test of PolygonView's corner handling: getOrderedPoints maps a list of points to
 * top-left, top-right, bottom-left and bottom-right, and isValidShape accepts the result only when
 * all four places are filled.
 */
package com.telrorix.indiadocscanner.models;

import static org.junit.Assert.*;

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

    @Test
    public void cornersAreOrderedAndOnlyFourPlacesMakeAShape() {
        PolygonView view = new PolygonView(RuntimeEnvironment.getApplication(), null);
        // A tilted page, each corner given twice as detectCorners does.
        PointF tl = new PointF(12, 5), tr = new PointF(90, 14), bl = new PointF(4, 120), br = new PointF(85, 110);
        // Bottom-right comes first, so the result cannot come from input order alone.
        List<PointF> corners = Arrays.asList(br, tl, bl, tr, br, tl, bl, tr);
        Map<Integer, PointF> ordered = view.getOrderedPoints(corners);
        // The duplicates collapse, and the values come out as top-left, top-right, bottom-left,
        // bottom-right.
        assertEquals(Arrays.asList(tl, tr, bl, br), new ArrayList<>(ordered.values()));
        assertTrue(view.isValidShape(ordered));

        // An empty list fills no places, so it is rejected.
        assertFalse(view.isValidShape(view.getOrderedPoints(new ArrayList<>())));
        // Two of these corners lie left of and above the centre.
        List<PointF> lopsided = Arrays.asList(new PointF(0, 0), new PointF(10, 10), new PointF(100, 0), new PointF(100, 100));
        // Those two corners compete for the same place, so the test expects the shape to be
        // rejected.
        assertFalse(view.isValidShape(view.getOrderedPoints(lopsided)));
    }
}
