/*
 * Base for fragments whose view comes from a layout id. onCreateView inflates that layout without
 * attaching it to the container, keeps it, and then calls init, so subclasses can look up views
 * inside init. The find helpers search the kept view and cast the result. Before onCreateView they
 * fail on a null view, and a view of another type throws ClassCastException.
 */
package com.pt.sdk.lib.core.content;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

/** Content that a page shows in part of its layout: inflates getLayoutId, then runs init. */
public abstract class IContent extends Fragment {
    private View contentView;

    protected abstract int getLayoutId();

    protected abstract void init();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(getLayoutId(), container, false);
        init();
        return contentView;
    }

    public View findViewById(int id) {
        return contentView.findViewById(id);
    }

    public WebView findWebView(int id) {
        return (WebView) findViewById(id);
    }

    public TextView findTextView(int id) {
        return (TextView) findViewById(id);
    }

    public ImageView findImageView(int id) {
        return (ImageView) findViewById(id);
    }
}
