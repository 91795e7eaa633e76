/*
 * Draws a 270-degree track with the clamped percent filled, the number centred, the unit followed
 * by 100 under it and the text at the bottom.
 */
package com.anderson.dashboardview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the DashboardView library, which no registry reached here serves: a gauge that
 * draws the percent as an arc and a number, with the unit and the text below. Only the members
 * that the app calls.
 */
public class DashboardView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private String text = "";
    private String unit = "";
    private int percent;

    public DashboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }

    public void setPercent(int percent) {
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        oval.set(stroke, stroke, size - stroke, size - stroke);
        oval.offset((getWidth() - size) / 2, 0);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 135, 270, false, paint);
        paint.setColor(Color.rgb(63, 81, 181));
        canvas.drawArc(oval, 135, 270 * percent / 100f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size / 5);
        canvas.drawText(String.valueOf(percent), oval.centerX(), oval.centerY(), paint);
        paint.setTextSize(size / 14);
        canvas.drawText(unit + "100", oval.centerX(), oval.centerY() + size / 8, paint);
        canvas.drawText(text, oval.centerX(), oval.bottom, paint);
    }
}
