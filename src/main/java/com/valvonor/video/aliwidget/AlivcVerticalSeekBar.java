/*
 * Draws a vertical seek bar: a thin white track down the horizontal centre with a thumb drawable
 * on it. progress 0 puts the thumb at the bottom and 1 at the top. onSizeChanged sizes the track
 * and thumb from the view size and the drawable's intrinsic size, then reapplies the stored
 * progress. onDraw shifts the canvas to the horizontal centre so both rectangles can be laid out
 * around x = 0.
 */
package com.valvonor.video.aliwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.valvonor.video.R;

public class AlivcVerticalSeekBar extends View {

    public Paint paint;
    public float progress;
    public Drawable thumb;
    public Rect thumbRect = new Rect();
    public Rect trackRect = new Rect();
    public int viewWidth;
    public int viewHeight;
    public int thumbHalfWidth;
    public int thumbHalfHeight;
    public int thumbOffsetY;

    public AlivcVerticalSeekBar(Context context) {
        this(context, null);
    }

    public AlivcVerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlivcVerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadThumb(context);
        initPaint();
    }

    /**
     * Places the thumb from the view height. The thumb is thumbOffsetY tall and ends at
     * viewHeight*(1-progress). Example: height 200, thumbOffsetY 10, progress 0.25 gives top 140
     * and bottom 150. At progress 1 the rect is -10..0, which the top clamp moves to 0..10.
     */
    public void setProgress(float progress, boolean animation) {
        this.progress = progress;
        int thumbY = (int) (viewHeight * (1 - progress) - thumbOffsetY);
        if (animation) {
            thumbRect.top = thumbY;
            thumbRect.bottom = thumbY + thumbOffsetY;
        } else {
            thumbRect.top = thumbY;
            thumbRect.bottom = thumbY + thumbOffsetY;
        }

        // keep the thumb inside the view's top and bottom
        if (thumbRect.bottom > viewHeight && thumbRect.top > viewHeight - thumbOffsetY) {
            thumbRect.bottom = viewHeight;
            thumbRect.top = viewHeight - thumbOffsetY;
        }
        if (thumbRect.top < 0 && thumbRect.bottom < thumbOffsetY) {
            thumbRect.top = 0;
            thumbRect.bottom = thumbOffsetY;
        }

        // Uses postInvalidate rather than invalidate, so the redraw can be requested from a non-UI
        // thread.
        postInvalidate();
    }

    public final void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
    }

    public final void loadThumb(Context context) {
        thumb = context.getResources().getDrawable(R.mipmap.alivc_record_light_sun);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();

        // Shifts the origin to the horizontal centre, so the track and thumb, which span negative
        // to positive x, are centred.
        canvas.translate(viewWidth >> 1, 0);
        canvas.drawRect(trackRect, paint);
        thumb.setBounds(thumbRect);
        thumb.draw(canvas);
        canvas.restore();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public final int measureWidth(int widthMeasureSpec) {
        int width;
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);
        switch (mode) {
            case MeasureSpec.AT_MOST:
                // When only a maximum is given the width is capped at 80; a limit of 300 gives 80
                // and a limit of 50 gives 50. measureHeight works the same way with 200.
                width = Math.min(80, size);
                break;
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.EXACTLY:
                width = size;
                break;
            default:
                width = 80;
                break;
        }
        return width;
    }

    public final int measureHeight(int heightMeasureSpec) {
        int height;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);

        switch (mode) {
            case MeasureSpec.AT_MOST:
                height = Math.min(200, size);
                break;
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.EXACTLY:
                height = size;
                break;
            default:
                height = 200;
                break;
        }
        return height;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // The track spans w/32 on each side of the centre; a 160-wide view gives x from -5 to 5.
        trackRect.left = -(w >> 5);
        trackRect.top = 0;
        trackRect.right = w >> 5;
        trackRect.bottom = h;

        // thumbOffsetY is a quarter of the drawable's height and the thumb spans an eighth of its
        // width on each side. A 64x64 drawable gives a 16x16 rect at x -8..8.
        thumbHalfWidth = thumb.getIntrinsicWidth() >> 1;
        thumbHalfHeight = thumb.getIntrinsicHeight() >> 1;
        thumbOffsetY = thumbHalfHeight >> 1;
        thumbRect = new Rect(-(thumbHalfWidth >> 2), 0, thumbHalfWidth >> 2, thumbOffsetY);

        // Repositions the thumb for the new height using the progress already stored.
        setProgress(progress, false);
    }
}
