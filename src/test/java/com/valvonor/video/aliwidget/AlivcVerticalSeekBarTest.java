/*
 * Checks how AlivcVerticalSeekBar measures and where it places its parts. Under AT_MOST limits,
 * the wrap-content size is clipped to the limit, and it is 80x200 where the limit allows. The
 * track is a 4 px band around the horizontal centre. The thumb moves from the bottom to the top as
 * progress goes from 0 to 1. The expected rects are in canvas space shifted by half the width.
 */
package com.valvonor.video.aliwidget;

import static android.view.View.MeasureSpec.AT_MOST;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlivcVerticalSeekBarTest {

    @Test
    public void wrapContentIsCappedAndThumbFollowsProgressAroundACentredTrack() {
        AlivcVerticalSeekBar bar = new AlivcVerticalSeekBar(RuntimeEnvironment.getApplication());
        // 60x150 is below the bar's own size, so each side is clipped to its limit; at 500x1000
        // the bar reports its full 80x200.
        bar.measure(makeMeasureSpec(60, AT_MOST), makeMeasureSpec(150, AT_MOST));
        assertEquals(60, bar.getMeasuredWidth());
        assertEquals(150, bar.getMeasuredHeight());
        // The thumb bottom is height * (1 - progress): at 0.25 on 200 px it is 150, with the top
        // at 134. The value is set before layout yet still applied once the height is known.
        bar.setProgress(0.25f, false);
        bar.measure(makeMeasureSpec(500, AT_MOST), makeMeasureSpec(1000, AT_MOST));
        assertEquals(80, bar.getMeasuredWidth());
        assertEquals(200, bar.getMeasuredHeight());
        bar.layout(0, 0, 80, 200);

        // Drawn translated by 40: the track spans 38..42 around the centre.
        assertEquals(new Rect(-2, 0, 2, 200), bar.trackRect);
        // 64 px placeholder thumb: 16 px wide and tall; progress set before layout applies.
        assertEquals(new Rect(-8, 134, 8, 150), bar.thumbRect);
        bar.setProgress(0, false);
        assertEquals(new Rect(-8, 184, 8, 200), bar.thumbRect);
        // Raw bottom would be 0 and the top -16, so the thumb is clamped to 0..16.
        bar.setProgress(1, false); // kept inside the view at its own height
        assertEquals(new Rect(-8, 0, 8, 16), bar.thumbRect);
        // After relayout to 400 px, progress 0 puts the thumb at 384..400, so the position follows
        // the current height.
        bar.layout(0, 0, 80, 400);
        bar.setProgress(0, false);
        assertEquals(new Rect(-8, 384, 8, 400), bar.thumbRect);
    }
}
