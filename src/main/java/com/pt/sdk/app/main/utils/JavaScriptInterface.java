/*
 * Lets JavaScript in a WebView write the clipboard, show toasts and open alert dialogs, through
 * annotated methods that use the Context given at construction.
 */
package com.pt.sdk.app.main.utils;

import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.pt.sdk.app.main.UIHelper;
import com.pt.sdk.lib.utils.UIManager;

public class JavaScriptInterface {

    private Context ctx;

    public JavaScriptInterface(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * 写入到剪贴板
     */
    @JavascriptInterface
    public void setClipboardText(String text) {
        ClipboardManager cmb = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        // Leading and trailing whitespace is removed before the text is stored.
        cmb.setText(text.trim());
    }

    @JavascriptInterface
    public void toast(final String text) {
        UIManager.toast(ctx, text);
    }


    @JavascriptInterface
    public void alert(final String text) {
        UIHelper.alert(ctx, text,null);
    }
}
