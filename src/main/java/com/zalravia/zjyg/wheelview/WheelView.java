/*
 * Keeps the index of the current item and rebuilds its five child rows from the adapter whenever
 * that index or the adapter's data changes. The view itself takes every touch. A drag moves the
 * index by whole rows, and a tap on a row brings that row's item to the middle. Both go through
 * setCurrentItem, which clamps the index and then calls refresh.
 */
package com.zalravia.zjyg.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.zalravia.zjyg.wheelview.adapters.WheelViewAdapter;

/**
 * A vertical picker: the adapter's current item in the middle row, marked, with two rows above
 * and below. Dragging moves one item per row height; tapping a row makes it current.
 */
public class WheelView extends LinearLayout {

    private static final int VISIBLE_ITEMS = 5;
    private static final int MARK_COLOR = Color.parseColor("#FFE6DA");

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private float downY, lastY;
    private final int touchSlop;

    /**
     * Rebuilds the rows when the adapter reports new or invalid data, so a shorter list also pulls
     * currentItem back into range.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }

        @Override
        public void onInvalidated() {
            refresh();
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        // The old adapter is unregistered first, so its changes no longer rebuild this view.
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        viewAdapter.registerDataSetObserver(dataObserver);
        refresh();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Out-of-range indexes stop at the first or last item. */
    public void setCurrentItem(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        // Example: with 10 items, 12 becomes 9 and -3 becomes 0; with no items the result is 0.
        currentItem = Math.max(0, Math.min(index, count - 1));
        refresh();
    }

    private void refresh() {
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        currentItem = Math.max(0, Math.min(currentItem, count - 1));
        // Rows run from currentItem - 2 to currentItem + 2. Positions outside the list get the
        // adapter's empty item, so the current item stays in the third row even at either end;
        // with no items, every row is empty and none is marked.
        for (int i = currentItem - VISIBLE_ITEMS / 2; i <= currentItem + VISIBLE_ITEMS / 2; i++) {
            View row = i >= 0 && i < count ? viewAdapter.getItem(i, null, this) : viewAdapter.getEmptyItem(null, this);
            row.setSelected(i == currentItem && count > 0);
            row.setBackgroundColor(row.isSelected() ? MARK_COLOR : Color.TRANSPARENT);
            addView(row);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Taking every event away from the rows stops them from consuming taps and drags meant for
        // the wheel.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int rowHeight = getChildCount() == 0 ? 0 : getChildAt(0).getHeight();
                if (rowHeight > 0 && Math.abs(event.getY() - lastY) >= rowHeight) {
                    // Only whole rows count, and lastY moves by just those rows, so the remainder
                    // carries over: with 40 px rows, a drag of 90 px down gives rows = 2 and
                    // leaves 10 px pending.
                    int rows = (int) ((event.getY() - lastY) / rowHeight);
                    lastY += rows * rowHeight;
                    // dragging down brings the earlier items into the middle
                    setCurrentItem(currentItem - rows);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A release within the touch slop of the press counts as a tap; tapping the top
                // row (i = 0) moves the current item back by two.
                if (Math.abs(event.getY() - downY) < touchSlop) {
                    for (int i = 0; i < getChildCount(); i++) {
                        View row = getChildAt(i);
                        if (event.getY() >= row.getTop() && event.getY() < row.getBottom()) {
                            setCurrentItem(currentItem + i - VISIBLE_ITEMS / 2);
                            break;
                        }
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
