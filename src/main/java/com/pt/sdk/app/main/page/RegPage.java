/*
 * Registration screen that takes a username and password, checks that neither is empty, and posts
 * them through API.reg. When the reply's status is 1, doLogin sends the same field values to
 * API.login and reports the outcome to SDKProxy.loginFinish before closing the page. init binds
 * the views, routes the five buttons to onClick and adds text watchers that show or hide the clear
 * buttons. Each request shows a loading indicator first, and its callbacks hide it. Failures shake
 * the content view through shakeForm.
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

public class RegPage extends IPage implements View.OnClickListener {

    private static final String TAG = "RegPage";

    /**
     * Bound in init and read by every handler below, so they are null until IPage calls init.
     */
    private EditText el_username;
    private EditText el_password;
    private ImageView el_btn_clear_username;
    private ImageView el_btn_clear_password;
    private ImageView el_btn_back;
    private Button el_btn_submit;
    private Button el_btn_agreement;

    /**
     * Layout inflated for this page; it must contain every id looked up in init.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.sdk_page_reg;
    }

    @Override
    protected void init() {
        el_username = (EditText) findViewById(R.id.el_username);
        el_password = (EditText) findViewById(R.id.el_password);
        el_btn_clear_username = (ImageView) findViewById(R.id.el_btn_clear_username);
        el_btn_clear_password = (ImageView) findViewById(R.id.el_btn_clear_password);
        el_btn_back = (ImageView) findViewById(R.id.el_btn_back);
        el_btn_submit = (Button) findViewById(R.id.el_btn_submit);
        el_btn_agreement = (Button) findViewById(R.id.el_btn_agreement);

        el_btn_back.setOnClickListener(this);
        el_btn_submit.setOnClickListener(this);
        el_btn_clear_username.setOnClickListener(this);
        el_btn_clear_password.setOnClickListener(this);
        el_btn_agreement.setOnClickListener(this);

        // A clear button is visible exactly while its field has text, and this is re-checked on
        // every change, including programmatic setText("").
        el_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (el_username.length() > 0) {
                    el_btn_clear_username.setVisibility(View.VISIBLE);
                } else {
                    el_btn_clear_username.setVisibility(View.GONE);
                }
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
                if (el_password.length() > 0) {
                    el_btn_clear_password.setVisibility(View.VISIBLE);
                } else {
                    el_btn_clear_password.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * If either field is empty, validateLoginForm shows a toast and nothing is sent; otherwise the
     * loading indicator stays up until a callback of the handler hides it.
     */
    private void doSubmit() {
        if (validateLoginForm()) {
            UIHelper.showLoading(getActivity(), getString(R.string.sdk_submitting));
            RequestParams params = new RequestParams();
            // The field text is read here for registration and again in doLogin, so an edit made
            // between the two calls changes what login sends.
            params.put("username", el_username.getText().toString());
            params.put("password", el_password.getText().toString());

            API.reg(params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    UIHelper.hideLoading();
                    Logger.d(TAG, "statusCode = " + statusCode + ", response = " + response.toString());
                    // optInt yields 0 when "status" is missing or not numeric, so such a reply
                    // falls through to the generic failure toast.
                    int status = response.optInt("status");
                    if (status == 1) { //注册成功
                        UIManager.toast(getString(R.string.sdk_reg_success));
                        // doLogin shows its own loading indicator after the registration indicator
                        // was hidden above.
                        doLogin(); //自动登录
                    } else if (status == -1) {
                        UIManager.toast(getString(R.string.sdk_reg_tip_name));
                    } else if (status == -2) {
                        UIManager.toast(getString(R.string.sdk_reg_tip_name_exist));
                    } else {
                        UIManager.toast(getString(R.string.sdk_reg_fail));
                    }

                }

                // The two onFailure overloads cover error bodies that are not JSON and those that
                // are; both hide the loading indicator and shake without a toast, and neither
                // notifies SDKProxy.
                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                    Logger.e(TAG, "statusCode = " + statusCode + ", response = " + response);
                    UIHelper.hideLoading();
                    shakeForm();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Logger.e(TAG, "statusCode = " + statusCode + ", response = " + errorResponse);
                    UIHelper.hideLoading();
                    shakeForm();
                }


                // A cancelled registration is handled like a failure, with no toast.
                public void onCancel() {
                    UIHelper.hideLoading();
                    shakeForm();
                }


            });
        }
    }

    /**
     * Runs after a successful registration. Each path through the handler calls
     * SDKProxy.loginFinish exactly once: 1 with the filled UserInfo, 0 on any failure, 2 on
     * cancel.
     */
    private void doLogin() {
        UIHelper.showLoading(getActivity(), getString(R.string.sdk_logining));
        RequestParams params = new RequestParams();
        params.put("username", el_username.getText().toString());
        params.put("password", el_password.getText().toString());

        API.login(params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                UIHelper.hideLoading();
                // the response carries the session token, so only the status code is logged
                Logger.d("onSuccess", "statusCode = " + statusCode);
                // A status of 1 with no "data" object skips this block and reaches the shake and
                // failure report below, with no toast.
                if (response.optInt("status") == 1) {
                    UserInfo userInfo = new UserInfo();
                    JSONObject jsonObject = response.optJSONObject("data");
                    if (jsonObject != null) {
                        userInfo.setUserName(jsonObject.optString("username"));
                        // The password comes from the field, because the response does not supply
                        // it.
                        userInfo.setPassword(el_password.getText().toString());
                        userInfo.setToken(jsonObject.optString("token"));
                        userInfo.setPhone(jsonObject.optString("phone"));
                        userInfo.setNickName(jsonObject.optString("nickname"));
                        userInfo.setUid(jsonObject.optInt("uid"));
                        // Stored in seconds: integer division truncates, so 12345 ms becomes 12.
                        userInfo.setTime((new Date().getTime() / 1000));
                        UIManager.toast(getString(R.string.sdk_login_success));
                        SDKProxy.getInstance().loginFinish(1, userInfo); //登录成功
                        // Returning here keeps the shake and the failure report below from running
                        // after a success.
                        close();
                        return;
                    }
                } else if (response.optInt("status") == 2) {
                    UIManager.toast(getString(R.string.sdk_login_tip_error));
                } else {
                    UIManager.toast(getString(R.string.sdk_login_tip_fail));
                }
                shakeForm();
                SDKProxy.getInstance().loginFinish(0, null); //登录失败
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                Logger.e("RegPage", "statusCode = " + statusCode + ", response = " + response);
                UIHelper.hideLoading();
                shakeForm();
                SDKProxy.getInstance().loginFinish(0, null); //登录失败
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Logger.e("RegPage", "statusCode = " + statusCode + ", response = " + errorResponse);
                UIHelper.hideLoading();
                shakeForm();
                SDKProxy.getInstance().loginFinish(0, null); //登录失败
            }

            @Override
            public void onCancel() {
                UIHelper.hideLoading();
                shakeForm();
                SDKProxy.getInstance().loginFinish(2, null); //登录取消
            }
        });

    }

    /**
     * Only emptiness is checked, so a single space passes. On failure it shakes the form and shows
     * a toast, and the caller sends nothing.
     */
    private boolean validateLoginForm() {
        boolean flag = true;
        if (el_username.length() == 0 || el_password.length() == 0) {
            shakeForm();
            flag = false;
            UIManager.toast(getString(R.string.sdk_reg_user_password));
        }
        return flag;
    }

    /**
     * The animation is resolved by name through AppContextHelper rather than through R, and it is
     * applied to the whole content view.
     */
    private void shakeForm() {
        Animation animationShake = AnimationUtils.loadAnimation(getActivity(), AppContextHelper.getContextIdentifier("sdk_shake", "anim"));
        getContentView().startAnimation(animationShake);
    }

    /**
     * Both the back button and the system back key come here; finish runs only when
     * Utils.isFastDoubleClick returns false.
     */
    private void doBack() {
        if(!Utils.isFastDoubleClick()) finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.el_btn_back:
                doBack();
                break;
            case R.id.el_btn_clear_username:
                // setText("") also fires the watcher, which hides the button as well; the explicit
                // hide gives the same result.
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
                // The agreement view is left entirely to SDKProxy.
                SDKProxy.getInstance().agreement();
                break;

        }
    }

    @Override
    public void onBackPressed() {
        doBack();
    }


}
