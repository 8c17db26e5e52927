/*
 * Asks the user to confirm logout and reports the answer to SDKProxy.logoutFinish: 1 when
 * confirmed, and 2 when cancelled by the cancel button or by back press. Every path finishes the
 * page before it reports.
 */
package com.pt.sdk.app.main.page;

import android.view.View;
import android.widget.Button;

import com.pt.sdk.app.main.R;
import com.pt.sdk.lib.core.SDKProxy;
import com.pt.sdk.lib.core.page.IPage;

public class LogoutPage extends IPage implements View.OnClickListener {

    private static final String TAG = "LogoutPage";

    private Button el_btn_confirm;
    private Button el_btn_cancel;

    @Override
    protected int getLayoutId() {
        return R.layout.sdk_page_logout;
    }

    @Override
    protected void init() {
        el_btn_confirm = (Button) findViewById(R.id.el_btn_confirm);
        el_btn_cancel = (Button) findViewById(R.id.el_btn_cancel);
        el_btn_confirm.setOnClickListener(this);
        el_btn_cancel.setOnClickListener(this);
    }

    private void doConfirm() {
        // finish runs before logoutFinish, so the page is already closing when the listener is
        // called.
        finish();
        SDKProxy.getInstance().logoutFinish(1, null);
    }

    private void doCancel() {
        finish();
        SDKProxy.getInstance().logoutFinish(2, null);
    }

    @Override
    public void onBackPressed() {
        // Back press reports the same code 2 as the cancel button.
        finish();
        SDKProxy.getInstance().logoutFinish(2, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.el_btn_confirm:
                doConfirm();
                break;
            case R.id.el_btn_cancel:
                doCancel();
                break;
        }
    }
}
