/*
 * Draws a horizontal recording timeline. segments holds committed clips, each followed by an
 * OFFSET gap marker. pendingSegment is the clip being recorded: setDuration updates it and
 * addSegment commits it. onDraw maps each duration to a fraction of maxDuration times the width,
 * draws committed clips, then the pending clip, then a minimum-length marker. selectLastSegment
 * and removeLastSegment rely on the clip-then-offset pairing that addSegment creates.
 */
package com.valvonor.video.aliwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.aliyun.common.utils.DensityUtil;

import java.util.concurrent.CopyOnWriteArrayList;

public class RecordTimelineView extends View {

    public int minDuration;
    public int maxDuration;
    /**
     * Copy-on-write, so the for-each loops below iterate over a snapshot even if the list changes
     * during the loop.
     */
    public CopyOnWriteArrayList<TimelineSegment> segments = new CopyOnWriteArrayList<>();
    public TimelineSegment pendingSegment = new TimelineSegment();
    public Paint paint;
    public RectF rect;
    public int durationColor;

    public int selectColor;

    public int offsetColor;

    public int backgroundColor;
    public boolean hasSelection = false;

    public RecordTimelineView(Context context) {
        super(context);
        rect = new RectF();
        initPaint();
    }

    public RecordTimelineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        rect = new RectF();
        initPaint();
    }

    public RecordTimelineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rect = new RectF();
        initPaint();
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * These are color resource ids, resolved with getResources().getColor at draw time. A
     * background id of 0 skips the background.
     */
    public void setColors(@ColorRes int duration, @ColorRes int select, @ColorRes int offset, @ColorRes int background) {
        durationColor = duration;
        selectColor = select;
        offsetColor = offset;
        backgroundColor = background;
    }

    /**
     * Appends the pending object itself, then a gap marker, then replaces the pending segment.
     * Because of that replacement, later setDuration calls cannot change the committed clip. Each
     * call adds exactly two entries.
     */
    public void addSegment() {
        segments.add(pendingSegment);
        TimelineSegment offset = new TimelineSegment();
        offset.duration = DensityUtil.px2dip(getContext(), maxDuration / 100);
        offset.type = DrawType.OFFSET;
        segments.add(offset);
        pendingSegment = new TimelineSegment();
        invalidate();
    }

    /**
     * Counts only DURATION clips; a selected clip, the gap markers and the pending clip are not
     * included.
     */
    public int getTimelineDuration() {
        int duration = 0;
        for (TimelineSegment segment:segments){
            if (segment.type == DrawType.DURATION) duration += segment.duration;
        }
        return duration;
    }

    /**
     * duration is the pending clip's total length, not an increment. A pending selection is first
     * cleared by turning the first SELECT segment back into DURATION.
     */
    public void setDuration(int duration) {
        if (hasSelection) {
            for (TimelineSegment segment:segments){
                if (segment.type == DrawType.SELECT) {
                    segment.type = DrawType.DURATION;
                    hasSelection = false;
                    break;
                }
            }
        }
        pendingSegment.type = DrawType.DURATION;
        pendingSegment.duration = duration;

        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // From Lollipop on, corner radii equal to the height draw a rounded bar. Older versions
        // fill the whole canvas with the color.
        if (backgroundColor != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                paint.setColor(getResources().getColor(backgroundColor));
                canvas.drawRoundRect(0, 0, getWidth(), getHeight(), getHeight(), getHeight(), paint);
            } else {
                canvas.drawColor(getResources().getColor(backgroundColor));
            }
        }

        // segmentDuration sums only non-offset segments. Each gap is therefore drawn ending at the
        // current sum, over the tail of the clip before it. With maxDuration 10000, width 1000, a
        // 3000 clip and a 100 gap, the clip spans 0..300 and the gap 290..300.
        int segmentDuration = 0;
        for (int i = 0; i < segments.size(); i++) {
            TimelineSegment segment = segments.get(i);
            switch (segment.type) {
                case DURATION:
                    paint.setColor(getResources().getColor(durationColor));
                    break;
                case OFFSET:
                    paint.setColor(getResources().getColor(offsetColor));
                    break;
                case SELECT:
                    paint.setColor(getResources().getColor(selectColor));
                    break;
                default:
                    paint.setColor(getResources().getColor(offsetColor));
                    break;
            }
            if (segment.type == DrawType.OFFSET) {
                float left = (float) (segmentDuration - segment.duration) / maxDuration * getWidth();
                float right = (float) segmentDuration / maxDuration * getWidth();
                canvas.drawRect(left, 0, right, getHeight(), paint);
            } else {
                // The first segment gets a half-circle cap as wide as the height on the left. The
                // rest of its body is drawn from height/2 only if it reaches that far.
                if (i == 0) {
                    rect.set(0, 0, getHeight(), getHeight());
                    canvas.drawArc(rect, 90, 180, true, paint);
                    float right = (segmentDuration + segment.duration) / (float) maxDuration * getWidth();
                    if (right > getHeight() / 2){
                        canvas.drawRect(getHeight() / 2, 0, right, getHeight(), paint);
                    }
                } else {
                    float left = segmentDuration / (float) maxDuration * getWidth();
                    float right = (segmentDuration + segment.duration) / (float) maxDuration * getWidth();
                    canvas.drawRect(left, 0, right, getHeight(), paint);
                }
                segmentDuration += segment.duration;
            }
        }

        // The pending clip is drawn after the committed ones. It gets the rounded cap only when
        // nothing is committed yet, in which case left is 0.
        if (pendingSegment != null && pendingSegment.duration != 0) {
            paint.setColor(getResources().getColor(durationColor));
            float left = segmentDuration / (float) maxDuration * getWidth();
            float right = (segmentDuration + pendingSegment.duration) / (float) maxDuration * getWidth();
            if (segments.size() == 0) {
                rect.set(0, 0, getHeight(), getHeight());
                canvas.drawArc(rect, 90, 180, true, paint);
                if (right > getHeight() / 2){
                    canvas.drawRect(left + getHeight() / 2, 0, right, getHeight(), paint);
                }
            } else {
                canvas.drawRect(left, 0, right, getHeight(), paint);
            }
        }

        // While the total recorded plus pending length is under minDuration, a thin marker is
        // drawn at minDuration with width maxDuration/200. For example, 15000 gives 75 units,
        // which is 0.5% of the width.
        if (segmentDuration + pendingSegment.duration < minDuration){
            paint.setColor(getResources().getColor(offsetColor));
            float left = (float) minDuration / maxDuration * getWidth();
            float right = (float) (minDuration + maxDuration / 200) / maxDuration * getWidth();
            canvas.drawRect(left, 0, right, getHeight(), paint);
        }
    }

    public void selectLastSegment() {
        if (segments.size() >= 2) {
            // size-2 is the last committed clip, because each addSegment appends the clip and then
            // its gap marker.
            segments.get(segments.size() - 2).type = DrawType.SELECT;
            invalidate();
            hasSelection = true;
        }
    }

    public void removeLastSegment() {
        if (segments.size() >= 2) {
            // Removes the last gap marker and then the clip before it, undoing one addSegment.
            segments.remove(segments.size() - 1);
            segments.remove(segments.size() - 1);
        }
        invalidate();
    }

    public void setMaxDuration(int maxDuration) {
        // Does not redraw; the new value takes effect on the next onDraw.
        this.maxDuration = maxDuration;
    }

    public void setMinDuration(int minDuration) {
        this.minDuration = minDuration;
    }

    /**
     * OFFSET segments are gap markers between clips, DURATION segments are recorded clips, and
     * SELECT marks a clip chosen by selectLastSegment.
     */
    public enum DrawType {
        
        OFFSET,
        
        DURATION,
        
        SELECT
    }

    /**
     * duration is in the same units as minDuration and maxDuration; a new segment starts as a
     * DURATION clip of length 0.
     */
    public class TimelineSegment {
        public DrawType type = DrawType.DURATION;
        public int duration;
        
    }
}
