/*
 * Blocking progress dialog with a changeable message. Neither outside touches nor the back key
 * close it, so the code that shows it has to call dismiss when the work ends.
 */
package com.pt.sdk.app.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.pt.sdk.app.main.R;

public class LoadingDialog extends Dialog {
    private TextView el_txt;

    public LoadingDialog(Context context) {
        this(context, 2030436363);
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(R.layout.sdk_dialog_loading);
        el_txt = (TextView) findViewById(R.id.el_txt);
    }

    public void setText(String str) {
        el_txt.setText(str);
    }
}
