/*
 * Draws a circular progress ring: a full grey track with an orange arc on top whose sweep is
 * proportional to progress out of MAX. setProgress clamps the value and asks for a redraw, and
 * onDraw recomputes the stroke and oval from the view's smaller side each time it draws.
 */
package com.vallavan.lib.leto.mgc.coin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring filled clockwise from the top by progress (0..1000).
 */
public class ProgressView extends View {
    public static final int MAX = 1000;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.parseColor("#FFE0E0E0"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#FFFF6D00"));
    }

    public void setProgress(int progress) {
        // Clamps to 0..MAX, so -5 becomes 0 and 1500 becomes 1000; invalidate then schedules a
        // redraw with the new sweep.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a twelfth of the smaller side, so a 120 px square gets a 10 px ring.
        float stroke = size / 12;
        trackPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        // Insets the oval by half the stroke so the stroke, centred on the path, stays inside the
        // square; with size 120 and stroke 10 the oval spans 5..115.
        oval.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // Starts at -90 degrees (12 o'clock) and sweeps clockwise; progress 250 gives 360f * 250 /
        // 1000 = 90 degrees, a quarter ring, and the float factor keeps small values from
        // truncating to 0.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, progressPaint);
    }
}
