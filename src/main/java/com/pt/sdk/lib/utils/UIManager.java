/*
 * Shows toasts, short unless asked otherwise. Without an explicit context it uses the application
 * from AppContextHelper, so those calls need its init first.
 */
package com.pt.sdk.lib.utils;

import android.content.Context;
import android.widget.Toast;

public class UIManager {

    public static void toast(String text) {
        toast(text, false);
    }

    public static void toast(String text, boolean longTime) {
        Toast.makeText(AppContextHelper.context(), text, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
