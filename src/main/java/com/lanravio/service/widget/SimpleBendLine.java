/*
 * Scales values so the largest touches the top and 0 the bottom; control points at each segment's
 * middle x give a curve that is level at every point.
 */
package com.lanravio.service.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** A line chart: a smooth curve through the given values, evenly spaced from left to right. */
public class SimpleBendLine extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Integer> points = new ArrayList<>();

    public SimpleBendLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(Color.parseColor("#FE2C55"));
    }

    public void setData(List<Integer> data) {
        points = new ArrayList<>(data);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fewer than two values draw nothing, which also keeps stepX from dividing by zero.
        if (points.size() < 2) {
            return;
        }
        // Starting at 1 keeps all-zero data from dividing by zero; such data draws a flat line
        // along the bottom.
        int max = 1;
        for (int value : points) {
            max = Math.max(max, value);
        }
        // Inset by the stroke width so the line is not clipped at the edges.
        float pad = paint.getStrokeWidth();
        float stepX = (getWidth() - 2 * pad) / (points.size() - 1);
        float height = getHeight() - 2 * pad;
        Path path = new Path();
        float prevX = pad;
        // y grows downward, e.g. with max 200 a value of 50 sits three quarters of the way down.
        float prevY = pad + height * (1 - points.get(0) / (float) max);
        path.moveTo(prevX, prevY);
        for (int i = 1; i < points.size(); i++) {
            float x = pad + i * stepX;
            float y = pad + height * (1 - points.get(i) / (float) max);
            float midX = (prevX + x) / 2;
            path.cubicTo(midX, prevY, midX, y, x, y);
            prevX = x;
            prevY = y;
        }
        canvas.drawPath(path, paint);
    }
}
