/*
 * Exit confirmation page. Its two buttons and the back key each close the page and then report a
 * result through SDKProxy.exitFinish.
 */
package com.pt.sdk.app.main.page;

import android.view.View;
import android.widget.Button;

import com.pt.sdk.app.main.R;
import com.pt.sdk.lib.core.SDKProxy;
import com.pt.sdk.lib.core.page.IPage;

public class ExitPage extends IPage implements View.OnClickListener {
	private static final String TAG = "ExitPage";

	private Button el_btn_confirm;
	private Button el_btn_cancel;

	@Override
	protected int getLayoutId() {
		return R.layout.sdk_page_exit;
	}

	@Override
	protected void init() {
		el_btn_confirm = (Button) findViewById(R.id.el_btn_confirm);
		el_btn_cancel = (Button) findViewById(R.id.el_btn_cancel);

		el_btn_confirm.setOnClickListener(this);
		el_btn_cancel.setOnClickListener(this);
	}

	private void doConfirm() {
		finish();
		// Result code 1 means the exit was confirmed; cancel and back both report 2.
		SDKProxy.getInstance().exitFinish(1, null);
	}

	private void doCancel() {
		finish();
		SDKProxy.getInstance().exitFinish(2, null);
	}

	@Override
	public void onBackPressed() {
		finish();
		SDKProxy.getInstance().exitFinish(2, null);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; clicks from any other view do nothing.
		switch (v.getId()) {
		case R.id.el_btn_confirm:
			doConfirm();
			break;
		case R.id.el_btn_cancel:
			doCancel();
			break;
		default:
			break;
		}
	}
}
