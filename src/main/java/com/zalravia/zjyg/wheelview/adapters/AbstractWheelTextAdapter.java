/*
 * Builds each wheel row by inflating one item layout and putting text into one text view inside
 * it, so a subclass only supplies getItemText. getItem and getEmptyItem both go through itemView,
 * which reuses a recycled convertView and replaces only its text. Data-set observers are kept in a
 * list, and the notify methods call every one of them.
 */
package com.zalravia.zjyg.wheelview.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel items made from an item layout whose text view shows getItemText(index).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    private final Context context;
    private final int itemResource;
    /**
     * The cast in itemView needs the view with this id to be a TextView, or a ClassCastException
     * is thrown; an id missing from the layout gives a NullPointerException there.
     */
    private final int itemTextResource;
    /**
     * An ArrayList allows duplicates, so an observer registered twice is called twice, and each
     * unregister removes only one occurrence.
     */
    private final List<DataSetObserver> observers = new ArrayList<>();

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
    }

    /** The text of the item at index. */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        return itemView(getItemText(index), convertView, parent);
    }

    /** A blank item for the rows above the first and below the last. */
    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return itemView("", convertView, parent);
    }

    /** The item layout (convertView, or a new one) showing text. */
    private View itemView(CharSequence text, View convertView, ViewGroup parent) {
        // With attachToRoot false the parent's layout params are applied, but the wheel itself
        // decides when to add the view.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(itemResource, parent, false);
        ((TextView) view.findViewById(itemTextResource)).setText(text);
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    protected void notifyDataChangedEvent() {
        // Iterating a copy lets an observer register or unregister during its callback without a
        // ConcurrentModificationException.
        for (DataSetObserver observer : new ArrayList<>(observers)) {
            observer.onChanged();
        }
    }

    protected void notifyDataInvalidatedEvent() {
        for (DataSetObserver observer : new ArrayList<>(observers)) {
            observer.onInvalidated();
        }
    }
}
