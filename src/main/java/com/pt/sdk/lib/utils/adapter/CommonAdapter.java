/*
 * Base adapter for a list that holds its items and one row layout. getView reuses the holder of a
 * recycled row or inflates a new row. It then hands the holder, position and item to convert, and
 * returns the holder's view.
 */
package com.pt.sdk.lib.utils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** A list adapter that inflates one layout a row and leaves the binding to convert. */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context context;
    private LayoutInflater inflater;
    private int layoutId;
    /**
     * Starts empty, so getCount is 0 before setData.
     */
    private List<T> data = new ArrayList<>();

    public CommonAdapter(Context context, LayoutInflater inflater, int layoutId) {
        this.context = context;
        this.inflater = inflater;
        this.layoutId = layoutId;
    }

    public CommonAdapter(Context context, int layoutId) {
        this(context, LayoutInflater.from(context), layoutId);
    }

    /**
     * Keeps the given list itself, so later changes to that list show only after
     * notifyDataSetChanged is called again.
     */
    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row's holder is read back from its tag, so every row's view must carry its
        // ViewHolder there.
        ViewHolder vh = convertView == null
                ? new ViewHolder(inflater.inflate(layoutId, parent, false)) : (ViewHolder) convertView.getTag();
        convert(vh, position, getItem(position));
        return vh.getConvertView();
    }

    public abstract void convert(ViewHolder vh, int position, T item);
}
