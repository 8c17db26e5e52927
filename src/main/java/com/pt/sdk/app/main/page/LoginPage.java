/*
 * Login page offering fast login with a saved account, account switching through
 * AccountListDialog, and buttons that pass registration and regular login to SDKProxy actions.
 * repaint chooses between the saved-account row and the register button and makes the first saved
 * account current. doFastLogin posts that account's username and password through API.login. Every
 * outcome ends in SDKProxy.loginFinish: 1 for success, 0 for failure, and 2 for cancel or back.
 */
package com.pt.sdk.app.main.page;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pt.sdk.app.main.R;
import com.pt.sdk.app.main.UIHelper;
import com.pt.sdk.app.main.dialog.AccountListDialog;
import com.pt.sdk.lib.Logger;
import com.pt.sdk.lib.bean.UserInfo;
import com.pt.sdk.lib.core.API;
import com.pt.sdk.lib.core.SDKProxy;
import com.pt.sdk.lib.core.page.IPage;
import com.pt.sdk.lib.listener.CallbackListener;
import com.pt.sdk.lib.utils.AppContextHelper;
import com.pt.sdk.lib.utils.UIManager;
import com.pt.sdk.lib.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.Date;

import org.json.JSONObject;

public class LoginPage extends IPage implements View.OnClickListener {
	private static final String TAG = "LoginPage";

	private LinearLayout el_view_login_account;
	private Button el_btn_reg;
	private Button el_btn_login;
	private Button el_btn_login_fast;
	private TextView el_username;

	private AccountListDialog accountListDialog;

	@Override
	protected int getLayoutId() {
		return R.layout.sdk_page_login;
	}

	@Override
	protected void init() {
		el_btn_reg = (Button) findViewById(R.id.el_btn_reg);
		el_btn_login = (Button) findViewById(R.id.el_btn_login);
		el_btn_login_fast = (Button) findViewById(R.id.el_btn_login_fast);
		el_view_login_account = (LinearLayout) findViewById(R.id.el_view_login_account);
		el_username = (TextView) findViewById(R.id.el_username);

		el_btn_reg.setOnClickListener(this);
		el_btn_login.setOnClickListener(this);
		el_btn_login_fast.setOnClickListener(this);
		el_view_login_account.setOnClickListener(this);
		
		repaint();
		
		SDKProxy.getInstance().notice();
	}

	private void repaint() {
		// With saved accounts, the first becomes SDKProxy's current user and is flagged selected,
		// and the account row and fast login replace the register button.
		if (SDKProxy.getInstance().getUserInfoList().size() > 0) {
			// 有登录账号记录，直接显示快速登录
			el_view_login_account.setVisibility(View.VISIBLE);
			el_btn_login_fast.setVisibility(View.VISIBLE);
			el_btn_reg.setVisibility(View.GONE);

			SDKProxy.getInstance().setUserInfo(SDKProxy.getInstance().getUserInfoList().get(0));
			SDKProxy.getInstance().getUserInfo().setSelected(true);

			el_username.setText(SDKProxy.getInstance().getUserInfo().getUserName());
		} else {
			// 没有登录账号记录，显示注册按钮
			el_view_login_account.setVisibility(View.GONE);
			el_btn_login_fast.setVisibility(View.GONE);
			el_btn_reg.setVisibility(View.VISIBLE);
		}
	}

	private void doReg() {
		// Ignores repeated taps in quick succession, as judged by Utils.isFastDoubleClick.
		if (Utils.isFastDoubleClick()) {
			return;
		}

		SDKProxy.getInstance().doAction("reg", null);
	}

	private void doLogin() {
		if (Utils.isFastDoubleClick()) {
			return;
		}

		SDKProxy.getInstance().doAction("loginx", null);
	}

	private void doChangeAccount() {
		// A new dialog is built on each tap, replacing the previous reference in the field.
		accountListDialog = new AccountListDialog(getActivity());
		accountListDialog.setListener(new CallbackListener<UserInfo>() {
			@Override
			public void callback(int status, UserInfo result) {
				chageAccount(status, result);
			}
		});
		accountListDialog.show();
		Logger.d(TAG, "doChangeAccount");
	}

	private void chageAccount(int status, UserInfo userInfo) {
		// A null result clears the current user and reruns repaint, which reselects the first
		// saved account if any remain. The status argument is unused.
		if (userInfo == null) {
			el_username.setText("");
			SDKProxy.getInstance().setUserInfo(null);

			repaint();
		} else {
			SDKProxy.getInstance().setUserInfo(userInfo);

			// Clears every saved account's flag so only the chosen one stays selected.
			for (UserInfo info : SDKProxy.getInstance().getUserInfoList()) {
				info.setSelected(false);
			}

			SDKProxy.getInstance().getUserInfo().setSelected(true);

			el_username.setText(userInfo.getUserName());
		}
	}

	private void doFastLogin() {
		// Loading text comes from a numeric string resource; every callback below hides it again.
		UIHelper.showLoading(getActivity(), getString(2030305298));
		SDKProxy.getInstance().showLoginStatus();

		RequestParams params = new RequestParams();
		// Reads the current SDKProxy user, so one must already be set, as repaint or the account
		// dialog does.
		params.put("username", SDKProxy.getInstance().getUserInfo().getUserName());
		params.put("password", SDKProxy.getInstance().getUserInfo().getPassword());
		API.login(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				UIHelper.hideLoading();

				Logger.d("onSuccess", "statusCode = " + statusCode);

				// Status 1 counts as success only when data is present; without data it falls
				// through to the shake and reports 0 with no toast.
				if (response.optInt("status") == 1) {
					// 登录成功
					UserInfo userInfo = SDKProxy.getInstance().getUserInfo();
					JSONObject data = response.optJSONObject("data");
					if (data != null) {
						userInfo.setToken(data.optString("token"));
						userInfo.setPhone(data.optString("phone"));
						userInfo.setNickName(data.optString("nickname"));
						userInfo.setUid(data.optInt("uid"));
						// Login time is stored in whole seconds, so 12345 ms becomes 12.
						userInfo.setTime(new Date().getTime() / 1000);

						UIManager.toast(LoginPage.this.getString(2030305301));

						SDKProxy.getInstance().loginFinish(1, userInfo);
						// Success reports 1 and closes the page; the return skips the failure path
						// below.
						close();
						return;
					}
				} else if (response.optInt("status") == 2) {
					UIManager.toast(LoginPage.this.getString(2030305295));
				} else {
					UIManager.toast(LoginPage.this.getString(2030305294));
				}

				// Reached on every non-success response.
				shakeForm();
				SDKProxy.getInstance().loginFinish(0, null);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Logger.e("onFailure", "statusCode = " + statusCode + ", response = " + response);

				UIHelper.hideLoading();
				shakeForm();
				SDKProxy.getInstance().loginFinish(0, null);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Logger.e("onFailure", "statusCode = " + statusCode + ", response = " + errorResponse);

				UIHelper.hideLoading();
				shakeForm();
				SDKProxy.getInstance().loginFinish(0, null);
			}

			@Override
			public void onCancel() {
				UIHelper.hideLoading();
				shakeForm();
				// A cancelled request reports 2, the same code the back key sends.
				SDKProxy.getInstance().loginFinish(2, null);
			}
		});
	}

	private void shakeForm() {
		// The shake runs on the page's whole content view.
		Animation anim = AnimationUtils.loadAnimation(getActivity(), AppContextHelper.getContextIdentifier("sdk_shake", "anim"));
		getContentView().startAnimation(anim);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; the saved-account row opens the account chooser.
		switch (v.getId()) {
		case R.id.el_view_login_account:
			doChangeAccount();
			break;
		case R.id.el_btn_login_fast:
			doFastLogin();
			break;
		case R.id.el_btn_reg:
			doReg();
			break;
		case R.id.el_btn_login:
			doLogin();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		SDKProxy.getInstance().loginFinish(2, null);
		finish();
	}
}
