/*
 * Supplies a wheel's items as views built from a convertView and parent. It also supplies an
 * empty-item view and lets observers register for data changes.
 */
package com.zalravia.zjyg.wheelview.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    int getItemsCount();
    View getItem(int index, View convertView, ViewGroup parent);
    View getEmptyItem(View convertView, ViewGroup parent);
    void registerDataSetObserver(DataSetObserver observer);
    void unregisterDataSetObserver(DataSetObserver observer);
}
