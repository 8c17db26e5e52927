/*
 * Hosts an SDK screen inside one activity. onCreate builds the page class named in the intent by
 * reflection and attaches it. After that, back presses, activity results and configuration changes
 * are handed to that page. A rotation rereads the screen size through Utils.init before the page's
 * orientationChange runs, so the page sees the new sizes.
 */
package com.pt.sdk.lib.core.page;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.pt.sdk.lib.utils.Utils;
import com.pt.sdk.lib.utils.activity.IProxyActivity;

/** Hosts one page: the class named by the extra KEY_PAGE, with the extra KEY_ARGS as its arguments. */
public class PageActivity extends IProxyActivity {
    public static final String KEY_PAGE = "KEY_PAGE";
    public static final String KEY_ARGS = "KEY_ARGS";

    private IPage page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The class must extend IPage and have a public no-argument constructor. A missing,
            // unknown or wrong name ends in an IllegalArgumentException that names it.
            page = (IPage) Class.forName(getIntent().getStringExtra(KEY_PAGE)).newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("no page " + getIntent().getStringExtra(KEY_PAGE), e);
        }
        page.attach(this, getIntent().getBundleExtra(KEY_ARGS));
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the activity closes only if the page finishes it. IPage's
        // default does finish it.
        page.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        page.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Utils.init(this);
        page.orientationChange(newConfig.orientation);
    }
}
