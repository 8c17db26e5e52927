package com.pt.sdk.lib.utils.activity;

import android.app.Activity;

/** Base of the SDK's activities. */
public class IProxyActivity extends Activity {

    public Activity getActivity() {
        return this;
    }
}
