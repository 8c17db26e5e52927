package com.pt.sdk.lib.core.page;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * An SDK screen. PageActivity hosts each page, shows its layout, and hands it the back key,
 * activity results, rotations and touches that no view took.
 */
public abstract class IPage implements View.OnTouchListener {

    /** Every page that is open, so that close can end them all. */
    private static final List<IPage> pages = new ArrayList<>();

    private Activity activity;
    private View contentView;
    private Bundle arguments;

    protected abstract int getLayoutId();

    protected abstract void init();

    void attach(Activity activity, Bundle arguments) {
        this.activity = activity;
        this.arguments = arguments;
        contentView = activity.getLayoutInflater().inflate(getLayoutId(), null);
        contentView.setOnTouchListener(this);
        activity.setContentView(contentView);
        pages.add(this);
        init();
    }

    public View findViewById(int id) {
        return contentView.findViewById(id);
    }

    public View getContentView() {
        return contentView;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getString(int resId) {
        return activity.getString(resId);
    }

    public Bundle getArguments() {
        return arguments;
    }

    public FragmentManager getFragmentManager() {
        return activity.getFragmentManager();
    }

    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    /** Closes this page. */
    public void finish() {
        pages.remove(this);
        activity.finish();
    }

    /** Closes every open SDK page. */
    public void close() {
        for (IPage page : new ArrayList<>(pages)) {
            page.finish();
        }
    }

    public void orientationChange(int orientation) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    public void onBackPressed() {
        finish();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
