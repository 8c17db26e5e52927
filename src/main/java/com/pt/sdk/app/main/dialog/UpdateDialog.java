/*
 * Update prompt that cannot be closed by touch or back. setInfo fills in the version, time and
 * description and stores the download URL. Confirm passes the URL to a new UpdateProcessDialog,
 * shows it and starts the download. Cancel ends the process with System.exit(0), so the app does
 * not carry on without the update.
 */
package com.pt.sdk.app.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pt.sdk.app.main.R;

public class UpdateDialog extends Dialog {

    private TextView el_update_version, el_update_time, el_update_desc;
    private Button el_btn_confirm, el_btn_cancel;
    private String update_url;

    public UpdateDialog(Context context) {
        this(context, 2030436363);
    }

    public UpdateDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(R.layout.sdk_dialog_update);
        el_update_version = (TextView) findViewById(R.id.el_update_version);
        el_update_time = (TextView) findViewById(R.id.el_update_time);
        el_update_desc = (TextView) findViewById(R.id.el_update_desc);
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

    /**
     * Call this before the user can press confirm; otherwise update_url is still null when it is
     * handed to UpdateProcessDialog.
     */
    public void setInfo(String version, String time, String desc, String url) {
        el_update_version.setText(version);
        el_update_time.setText(time);
        el_update_desc.setText(desc);
        update_url = url;
    }

    private void doAction(int status) {
        // This dialog closes first in both branches, and the download dialog is built from the
        // same context.
        dismiss();
        if (status == 1) {
            UpdateProcessDialog dialog = new UpdateProcessDialog(getContext());
            dialog.setUrl(update_url);
            dialog.show();
            dialog.download();
        } else {
            System.exit(0);
        }
    }
}
