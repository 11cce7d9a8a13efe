package com.telrorix.indiadocscanner.models;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telrorix.indiadocscanner.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Four corners joined by lines over the crop image; a finger drags the nearest corner. Corners
 * are kept in the shown bitmap's coordinates, 0 top-left, 1 top-right, 2 bottom-left,
 * 3 bottom-right, and drawn offset by the scanPadding that surrounds the bitmap.
 */
public class PolygonView extends View {
    public Map<Integer, PointF> points = new HashMap<>();
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int padding;
    public Integer draggedCorner;

    public PolygonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        padding = (int) getResources().getDimension(R.dimen.scanPadding);
        paint.setColor(Color.rgb(0x15, 0x65, 0xC0));
        paint.setStrokeWidth(4);
    }

    public Map<Integer, PointF> getPoints() {
        return points;
    }

    public void setPoints(Map<Integer, PointF> points) {
        this.points = new HashMap<>(points);
        invalidate();
    }

    /**
     * Places each corner by the side of the centre it lies on; two corners on the same side of
     * both axes leave one place empty.
     */
    public Map<Integer, PointF> getOrderedPoints(List<PointF> corners) {
        PointF centre = new PointF();
        for (PointF p : corners) {
            centre.x += p.x / corners.size();
            centre.y += p.y / corners.size();
        }
        Map<Integer, PointF> ordered = new HashMap<>();
        for (PointF p : corners) {
            ordered.put((p.x < centre.x ? 0 : 1) + (p.y < centre.y ? 0 : 2), p);
        }
        return ordered;
    }

    public boolean isValidShape(Map<Integer, PointF> corners) {
        return corners.size() == 4;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isValidShape(points)) return;
        int[][] edges = {{0, 1}, {1, 3}, {3, 2}, {2, 0}};
        for (int[] edge : edges) {
            PointF a = points.get(edge[0]), b = points.get(edge[1]);
            canvas.drawLine(a.x + padding, a.y + padding, b.x + padding, b.y + padding, paint);
        }
        for (PointF p : points.values()) {
            canvas.drawCircle(p.x + padding, p.y + padding, padding / 2f, paint);
        }
    }

    /**
     * A touch within twice the padding of a corner picks it up; moves keep it inside the bitmap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - padding, y = event.getY() - padding;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggedCorner = null;
                float nearest = 2 * padding;
                for (Map.Entry<Integer, PointF> corner : points.entrySet()) {
                    float distance = (float) Math.hypot(corner.getValue().x - x, corner.getValue().y - y);
                    if (distance <= nearest) {
                        nearest = distance;
                        draggedCorner = corner.getKey();
                    }
                }
                return draggedCorner != null;
            case MotionEvent.ACTION_MOVE:
                if (draggedCorner == null) return false;
                points.put(draggedCorner, new PointF(
                        Math.max(0, Math.min(x, getWidth() - 2 * padding)),
                        Math.max(0, Math.min(y, getHeight() - 2 * padding))));
                invalidate();
                return true;
            default:
                draggedCorner = null;
                return true;
        }
    }
}
