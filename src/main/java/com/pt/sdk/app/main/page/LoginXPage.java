/*
 * Shows a username and password login form, checks that both fields are filled, posts them through
 * API.login and reports the outcome to SDKProxy.loginFinish. init sends every button to the one
 * onClick dispatcher and keeps each clear icon visible only while its field has text. The network
 * callbacks hide the loading indicator that doSubmit starts and shake the form on any outcome
 * other than success. They pass 1 with a filled UserInfo on success, 0 on failure and 2 on cancel.
 * init must run before any click or submit, because every handler reads the view fields it
 * assigns.
 */
package com.pt.sdk.app.main.page;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pt.sdk.app.main.R;
import com.pt.sdk.app.main.UIHelper;
import com.pt.sdk.lib.Logger;
import com.pt.sdk.lib.bean.UserInfo;
import com.pt.sdk.lib.core.API;
import com.pt.sdk.lib.core.SDKProxy;
import com.pt.sdk.lib.core.page.IPage;
import com.pt.sdk.lib.utils.AppContextHelper;
import com.pt.sdk.lib.utils.UIManager;
import com.pt.sdk.lib.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.Date;

import org.json.JSONObject;

public class LoginXPage extends IPage implements View.OnClickListener {

    private static final String TAG = "LoginXPage";

    private EditText el_username;
    private EditText el_password;
    private ImageView el_btn_back;
    private ImageView el_btn_clear_username;
    private ImageView el_btn_clear_password;
    private Button el_btn_submit;
    private Button el_btn_reg;
    private Button el_btn_forget;
    private Button el_btn_agreement;

    @Override
    protected int getLayoutId() {
        return R.layout.sdk_page_loginx;
    }

    @Override
    protected void init() {
        // Views are looked up by id in the layout returned by getLayoutId, and the casts expect
        // these ids to be declared with these widget types.
        el_username = (EditText) findViewById(R.id.el_username);
        el_password = (EditText) findViewById(R.id.el_password);
        el_btn_clear_username = (ImageView) findViewById(R.id.el_btn_clear_username);
        el_btn_clear_password = (ImageView) findViewById(R.id.el_btn_clear_password);
        el_btn_back = (ImageView) findViewById(R.id.el_btn_back);
        el_btn_submit = (Button) findViewById(R.id.el_btn_submit);
        el_btn_reg = (Button) findViewById(R.id.el_btn_reg);
        el_btn_forget = (Button) findViewById(R.id.el_btn_forget);
        el_btn_agreement = (Button) findViewById(R.id.el_btn_agreement);
        // Every clickable view shares this page as its listener, so onClick needs a case for each
        // id registered here.
        el_btn_back.setOnClickListener(this);
        el_btn_submit.setOnClickListener(this);
        el_btn_reg.setOnClickListener(this);
        el_btn_clear_username.setOnClickListener(this);
        el_btn_clear_password.setOnClickListener(this);
        el_btn_forget.setOnClickListener(this);
        el_btn_agreement.setOnClickListener(this);
        el_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Visibility follows the field's current length: typing the first character shows
                // the clear icon, and deleting the last one hides it with GONE.
                if (el_username.length() > 0)
                    el_btn_clear_username.setVisibility(View.VISIBLE);
                else
                    el_btn_clear_username.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        el_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The username rule applies here too: the password clear icon shows only while the
                // password has at least one character.
                if (el_password.length() > 0)
                    el_btn_clear_password.setVisibility(View.VISIBLE);
                else
                    el_btn_clear_password.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void doSubmit() {
        // A failed validation has already shaken the form and shown a toast, so nothing is sent
        // and no loginFinish is reported.
        if (validateLoginForm()) {
            String text = getString(R.string.sdk_logining);
            // The loading indicator stays up until a callback below calls hideLoading, and every
            // callback path does so.
            UIHelper.showLoading(getActivity(), text);
            RequestParams params = new RequestParams();
            // Field text is sent exactly as typed, with no trimming, so leading or trailing spaces
            // become part of the credentials.
            params.put("username", el_username.getText().toString());
            params.put("password", el_password.getText().toString());
            API.login(params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    UIHelper.hideLoading();
                    Logger.d("onSuccess", "statusCode = " + statusCode + ", status = " + response.optInt("status"));
                    // status is read with optInt, so a response without it yields 0 and falls into
                    // the generic failure branch.
                    if (response.optInt("status") == 1) {
                        UserInfo userInfo = new UserInfo();
                        JSONObject data = response.optJSONObject("data");
                        // When status is 1 but data is absent, this block is skipped and control
                        // falls through to shakeForm and loginFinish(0), the same as a failure.
                        if (data != null) {
                            userInfo.setUserName(data.optString("username"));
                            // The password comes from the input field, not from the response, so
                            // UserInfo holds the value the user typed.
                            userInfo.setPassword(el_password.getText().toString());
                            userInfo.setToken(data.optString("token"));
                            userInfo.setPhone(data.optString("phone"));
                            userInfo.setNickName(data.optString("nickname"));
                            userInfo.setUid(data.optInt("uid"));
                            // The timestamp is in whole seconds, because getTime returns
                            // milliseconds: 1700000000123 ms becomes 1700000000.
                            userInfo.setTime(new Date().getTime() / 1000);
                            UIManager.toast(getString(R.string.sdk_login_success));
                            // Success is reported before close, so the listener runs while the
                            // page is still open, and the return stops the failure path below from
                            // reporting as well.
                            SDKProxy.getInstance().loginFinish(1, userInfo);
                            close();
                            return;
                        }
                    } else if (response.optInt("status") == 2) {
                        UIManager.toast(getString(R.string.sdk_login_not_exist));
                    } else {
                        UIManager.toast(getString(R.string.sdk_login_failed));
                    }
                    // Reached for every outcome that is not a success, including status 1 without
                    // data.
                    shakeForm();
                    SDKProxy.getInstance().loginFinish(0, null);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String response,
                                      Throwable throwable) {
                    //返回的如果不是JSON数据会在这里
                    Logger.e(TAG, "statusCode = " + statusCode + ", response = " + response);
                    UIHelper.hideLoading();
                    shakeForm();
                    SDKProxy.getInstance().loginFinish(0, null);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                      JSONObject errorResponse) {
                    // This callback reports code 0 just like the non-JSON failure above, so the
                    // caller can't tell the two apart.
                    Logger.e(TAG, "statusCode = " + statusCode + ", response = " + errorResponse);
                    UIHelper.hideLoading();
                    shakeForm();
                    SDKProxy.getInstance().loginFinish(0, null);
                }

                @Override
                public void onCancel() {
                    UIHelper.hideLoading();
                    shakeForm();
                    SDKProxy.getInstance().loginFinish(2, null);
                }
            });
        }
    }

    private boolean validateLoginForm() {
        // Only emptiness is checked, so input made only of whitespace passes.
        if (el_username.length() == 0 || el_password.length() == 0) {
            shakeForm();
            UIManager.toast(getString(R.string.sdk_login_username_or_password_invalid));
            return false;
        }
        return true;
    }

    private void shakeForm() {
        // The shake animation is found by name and type through AppContextHelper and runs on the
        // whole content view, so the entire form moves.
        Animation anim = AnimationUtils.loadAnimation(getActivity(),
                AppContextHelper.getContextIdentifier("sdk_shake", "anim"));
        getContentView().startAnimation(anim);
    }

    private void doReg() {
        // Does nothing when Utils.isFastDoubleClick returns true, so a quick double tap starts
        // registration only once.
        if (!Utils.isFastDoubleClick()) {
            SDKProxy.getInstance().doAction("reg", null);
        }
    }

    private void doBack() {
        if (!Utils.isFastDoubleClick()) {
            // Both the back button and back press arrive here, and leaving the page this way
            // reports no loginFinish.
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.el_btn_reg:
                doReg();
                break;
            case R.id.el_btn_back:
                doBack();
                break;
            case R.id.el_btn_clear_username:
                // Setting empty text also fires the TextWatcher, and the explicit setVisibility
                // sets the same hidden state directly.
                el_username.setText("");
                el_btn_clear_username.setVisibility(View.GONE);
                break;
            case R.id.el_btn_clear_password:
                el_password.setText("");
                el_btn_clear_password.setVisibility(View.GONE);
                break;
            case R.id.el_btn_submit:
                doSubmit();
                break;
            case R.id.el_btn_agreement:
                // The agreement and forgot-password actions go to SDKProxy with no double-click
                // guard and without closing this page.
                SDKProxy.getInstance().agreement();
                break;
            case R.id.el_btn_forget:
                SDKProxy.getInstance().forgetPassword();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        doBack();
    }
}
