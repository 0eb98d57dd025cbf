/*
 * Exercises how RecordTimelineView keeps its segments and how it draws them. setDuration sets the
 * length now being recorded and addSegment commits it. selectLastSegment keeps the last segment
 * out of getTimelineDuration until recording resumes, and removeLastSegment deletes it. Drawing
 * goes to a Canvas subclass that logs only rect, round-rect and arc calls with their colours, so
 * the draw order and colours can be compared as strings.
 */
package com.valvonor.video.aliwidget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordTimelineViewTest {

    @Test
    public void segmentsStayPairedWithMarkersAndDrawInTheGivenColours() {
        Context context = RuntimeEnvironment.getApplication();
        RecordTimelineView view = new RecordTimelineView(context);
        // A max of 15000 ms fixes the scale: on the 300 px wide layout below, 1 ms is 0.02 px.
        view.setMaxDuration(15000);
        view.setMinDuration(3000);
        // These are colour resource ids; the test resolves blue and red with context.getColor to
        // build its expected strings.
        view.setColors(android.R.color.holo_blue_dark, android.R.color.holo_red_dark,
                android.R.color.white, android.R.color.black);
        view.setDuration(3000);
        view.addSegment();
        view.setDuration(2000);
        view.addSegment();
        // Two committed segments give four entries, one segment and one marker each.
        assertEquals(4, view.segments.size());
        assertEquals(5000, view.getTimelineDuration());
        view.selectLastSegment();
        assertEquals(3000, view.getTimelineDuration());
        // The 500 ms in progress is not counted; the total is back to 3000 + 2000.
        view.setDuration(500); // recording again cancels the selection
        assertEquals(5000, view.getTimelineDuration());
        view.selectLastSegment();
        view.removeLastSegment();
        // Both the last segment and its marker go: four entries become two, leaving 3000 ms.
        assertEquals(2, view.segments.size());
        assertEquals(3000, view.getTimelineDuration());
        view.setDuration(2000);
        view.addSegment();
        view.selectLastSegment();

        List<String> drawn = new ArrayList<>();
        Canvas canvas = new Canvas() {
            @Override
            public void drawRect(float l, float t, float r, float b, Paint p) {
                drawn.add("rect " + (int) l + ".." + (int) r + " " + Integer.toHexString(p.getColor()));
            }

            @Override
            public void drawRoundRect(float l, float t, float r, float b, float rx, float ry, Paint p) {
                drawn.add("round " + Integer.toHexString(p.getColor()));
            }

            @Override
            public void drawArc(RectF oval, float start, float sweep, boolean center, Paint p) {
                drawn.add("arc " + Integer.toHexString(p.getColor()));
            }
        };
        // 3000 ms is 60 px and 2000 ms is 40 px, so the segments end at 60 and 100. Each 150 ms
        // marker is 3 px wide and ends on its segment's end: 57..60 and 97..100. The first segment
        // is drawn from 10, after the arc.
        view.layout(0, 0, 300, 20);
        view.draw(canvas);
        // The unselected first segment is drawn in the first colour (blue) and the selected last
        // one in the second (red). The background round rect uses the fourth colour (black) and
        // the markers the third (white). Integer.toHexString prints ARGB, so opaque black is
        // ff000000.
        String blue = Integer.toHexString(context.getColor(android.R.color.holo_blue_dark));
        String red = Integer.toHexString(context.getColor(android.R.color.holo_red_dark));
        // each 150 ms marker (px2dip of max / 100 at density 1) ends on its segment's end
        assertEquals(Arrays.asList("round ff000000", "arc " + blue, "rect 10..60 " + blue,
                "rect 57..60 ffffffff", "rect 60..100 " + red, "rect 97..100 ffffffff"), drawn);
    }
}
