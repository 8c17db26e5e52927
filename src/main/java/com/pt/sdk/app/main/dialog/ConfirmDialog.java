/*
 * Yes/no dialog: setText fills the message, and the confirm and cancel buttons report which = 1
 * and which = 0 to the optional DialogInterface listener. Either button then dismisses the dialog.
 * Outside touches are ignored, but back can still cancel it because setCancelable keeps its
 * default, and that path calls no listener.
 */
package com.pt.sdk.app.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pt.sdk.app.main.R;

public class ConfirmDialog extends Dialog {
    private Button el_btn_confirm, el_btn_cancel;
    private TextView el_txt;
    private DialogInterface.OnClickListener listener;

    public ConfirmDialog(Context context) {
        this(context, 2030436363);
    }

    public ConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.sdk_dialog_confirm);
        el_txt = (TextView) findViewById(R.id.el_txt);
        el_btn_confirm = (Button) findViewById(R.id.el_btn_confirm);
        el_btn_cancel = (Button) findViewById(R.id.el_btn_cancel);
        el_btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAction(1);
            }
        });
        el_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAction(0);
            }
        });
    }

    public void setListener( DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * status goes straight through as the which argument, so callers test which == 1 for confirm.
     * The dialog is dismissed afterwards whether or not a listener is set.
     */
    private void doAction(int status) {
        if (null != listener) {
            listener.onClick(this, status);
        }
        dismiss();
    }

    public void setText(String str) {
        el_txt.setText(str);
    }
}
