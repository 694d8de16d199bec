/*
 * Drives the list and recycler scroll listeners through real scroll calls on laid-out views and
 * records what they ask of the callback. The shared calls buffer gets "hide " or "show " per
 * callback, so one string comparison checks both the count and the order. It is cleared between
 * the list half and the recycler half. Each view is laid out first, because a view with no size
 * lays out no rows, and the scroll calls would then move nothing.
 */
package com.android.inputmethod.latin.kkuirearch.views.fab;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The floating button's scroll listeners: scrolling down hides it, scrolling back shows it. */
@RunWith(RobolectricTestRunner.class)
public class FabScrollListenerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Appended to in call order and compared whole, so an extra or missing callback changes the
     * string.
     */
    private final StringBuilder calls = new StringBuilder();
    private final FabScrollCallback callback = new FabScrollCallback() {
        @Override
        public void show() {
            calls.append("show ");
        }

        @Override
        public void hide() {
            calls.append("hide ");
        }
    };

    /**
     * Fixes a 480 by 800 pixel size with EXACTLY specs, independent of the display, so that fifty
     * rows overflow it and can scroll.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    @Test
    public void listAndRecyclerScrollingHideThenShowTheButton() {
        String[] rows = new String[50];
        Arrays.fill(rows, "row");
        ListView list = new ListView(app);
        list.setAdapter(new ArrayAdapter<>(app, android.R.layout.simple_list_item_1, rows));
        layout(list);
        // The empty braces make an anonymous subclass, which compiles whether or not the listener
        // class is abstract.
        AbsListFabScrollListener listListener = new AbsListFabScrollListener(callback) { };
        list.setOnScrollListener(listListener);
        // scrollListBy moves the rows in code, not through touch, so the touch-scroll state is fed
        // to the listener directly first.
        listListener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // Thirty pixels down and then the same back must give exactly one hide followed by one
        // show.
        list.scrollListBy(30);
        list.scrollListBy(-30);
        assertEquals("hide show ", calls.toString());

        calls.setLength(0);
        RecyclerView recycler = new RecyclerView(app);
        recycler.setLayoutManager(new LinearLayoutManager(app));
        recycler.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(app);
                // Each row is 100 pixels tall, so 50 rows make 5000 pixels of content in an 800
                // pixel view, leaving room to scroll.
                row.setHeight(100);
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 50;
            }
        });
        layout(recycler);
        RecyclerFabScrollListener recyclerListener = new RecyclerFabScrollListener(callback) { };
        recycler.addOnScrollListener(recyclerListener);
        // Same pattern as the list: DRAGGING is fed in directly, then scrollBy moves 30 pixels
        // down and 30 back.
        recyclerListener.onScrollStateChanged(recycler, RecyclerView.SCROLL_STATE_DRAGGING);
        recycler.scrollBy(0, 30);
        recycler.scrollBy(0, -30);
        assertEquals("hide show ", calls.toString());
    }
}
