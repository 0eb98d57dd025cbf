/*
 * Puts SearchHistoryAdapter inside a real RecyclerView and checks three things. Rows show the
 * list's strings as titles. Each click listener gets a view whose tag identifies the row. After an
 * item is removed, the remove icons are tagged with their new positions. Layout is forced by hand
 * because no window is attached.
 */
package com.valvonor.main.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valvonor.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryAdapterTest {

    @Test
    public void rowsShowTitlesHandTagsAndRetagAfterRemoval() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> removed = new ArrayList<>();
        List<Object> opened = new ArrayList<>();
        // As the asserts below show, the first listener gets remove-icon clicks and the second
        // gets row clicks; each records the tag of the clicked view.
        SearchHistoryAdapter adapter = new SearchHistoryAdapter(activity,
                v -> removed.add(v.getTag()), v -> opened.add(v.getTag()));
        // Items go straight into the list from getList with no notify call; the adapter is set
        // after this, so the first layout still binds all three.
        adapter.getList().addAll(Arrays.asList("cats", "dogs", "owls"));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // RecyclerView creates and binds children only during measure and layout, so without this
        // call getChildAt would return null.
        layout(list);
        assertEquals(Arrays.asList("cats", "dogs", "owls"), titles(list));

        // Clicking row 1 yields "dogs" and clicking row 2's remove icon yields 2: a row carries
        // its title as tag, and a remove icon carries its position.
        list.getChildAt(1).performClick();
        list.getChildAt(2).findViewById(R.id.img_remove).performClick();
        assertEquals(Arrays.asList("dogs"), opened);
        assertEquals(Arrays.asList(2), removed);

        // Removing "cats" moves "owls" from position 2 to 1, so the loop below checks that its
        // remove icon is retagged 1 instead of keeping 2.
        adapter.removeHistoryItem(0);
        layout(list);
        assertEquals(Arrays.asList("dogs", "owls"), titles(list));
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(i, list.getChildAt(i).findViewById(R.id.img_remove).getTag());
        }
    }

    /**
     * Exact 480x800 specs lay the list out without a window; the asserts assume that all three
     * rows fit in 800 px.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }
}
