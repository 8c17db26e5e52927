/*
 * Stand-in for Heepay's payment plugin (billing, not rebuilt): pay opens its payment screen for a
 * result, and that screen ends unpaid at once, as one the user left: resultCode 4128, respCode 00.
 */
package com.heepay.plugin.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class HeepayPlugin {
    /** 00: the user left the payment. */
    static String respCode = "00";

    public static void pay(Activity activity, String params) {
        activity.startActivityForResult(new Intent(activity, PayActivity.class).putExtra("params", params), 0);
    }

    public static class PayActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(4128, new Intent().putExtra("respCode", respCode));
            finish();
        }
    }
}
