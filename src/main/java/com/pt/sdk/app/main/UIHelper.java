/*
 * Shows modal dialogs from static helpers. confirm and alert build a fresh dialog on every call
 * and keep only the latest one in a static field. The loading dialog is a single shared instance:
 * showLoading replaces it and hideLoading dismisses it.
 */
package com.pt.sdk.app.main;

import android.content.Context;
import android.content.DialogInterface;

import com.pt.sdk.app.main.dialog.AlertDialog;
import com.pt.sdk.app.main.dialog.ConfirmDialog;
import com.pt.sdk.app.main.dialog.LoadingDialog;

public class UIHelper {

	private static final String TAG = "UIHelper";

    private static LoadingDialog loadingDialog = null;
    private static AlertDialog alertDialog = null;
    private static ConfirmDialog confirmDialog = null;

    public static void confirm(Context context, String text, DialogInterface.OnClickListener listener) {
        confirmDialog = new ConfirmDialog(context);
        confirmDialog.setText(text);
        confirmDialog.setListener(listener);
        confirmDialog.show();
    }


    public static void alert(Context context, String text, DialogInterface.OnClickListener listener) {
        alertDialog = new AlertDialog(context);
        alertDialog.setText(text);
        alertDialog.setListener(listener);
        alertDialog.show();
    }

    /**
     * Any loading dialog that is already showing is dismissed before a new one is built for the
     * given context, so at most one loading dialog from this helper is on screen at a time.
     * hideLoading then acts on that newest instance.
     */
    public static void showLoading(Context context, String text) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        } else {
            if(loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
            loadingDialog = null;
            loadingDialog = new LoadingDialog(context);
        }
        loadingDialog.setText(text);
        loadingDialog.show();
    }

    public static void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
