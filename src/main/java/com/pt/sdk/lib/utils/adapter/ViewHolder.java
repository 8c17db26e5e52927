/*
 * Caches a row's child views by id so each id is searched with findViewById once, and tags the row
 * view with its holder so an adapter can recover it from a recycled view. setText and
 * setImageResource look up through getView and return the holder for chaining.
 */
package com.pt.sdk.lib.utils.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** One row's views, looked up once and kept on the row. */
public class ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    ViewHolder(View convertView) {
        this.convertView = convertView;
        convertView.setTag(this);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            // A null result is stored, but it reads back as absent, so an id the row lacks is
            // searched again on every call.
            views.put(id, view);
        }
        return (T) view;
    }

    public ViewHolder setText(int id, CharSequence text) {
        TextView view = getView(id);
        view.setText(text);
        return this;
    }

    public ViewHolder setImageResource(int id, int resId) {
        ImageView view = getView(id);
        view.setImageResource(resId);
        return this;
    }

    public View getConvertView() {
        return convertView;
    }
}
