/*
 * Shows an order's amount and subject from the page arguments and lets the user pick between two
 * payment channels. It creates a server order through API.payment and passes the returned charge
 * to the Alipay PayTask on channel 1 or to HeepayPlugin on channel 2. The charge is kept in a
 * field, so a second submit on the same channel reuses it without a new order. It is cleared when
 * the channel changes or a payment comes back unsuccessful. Alipay results come back through
 * mHandler and Heepay results through onActivityResult, and both end in SDKProxy.paymentFinish: 1
 * for success, 2 for result 6001 or respCode 00, and 0 with a message otherwise.
 */
package com.pt.sdk.app.main.page;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.heepay.plugin.api.HeepayPlugin;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pt.sdk.app.main.R;
import com.pt.sdk.app.main.UIHelper;
import com.pt.sdk.lib.Logger;
import com.pt.sdk.lib.bean.UserInfo;
import com.pt.sdk.lib.core.API;
import com.pt.sdk.lib.core.SDKProxy;
import com.pt.sdk.lib.core.page.IPage;
import com.pt.sdk.lib.pay.alipay.PayResult;
import com.pt.sdk.lib.utils.AppContextHelper;
import com.pt.sdk.lib.utils.UIManager;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentPage extends IPage implements View.OnClickListener {

    private static final String TAG = "PaymentPage";

    private Button el_btn_submit;
    private View el_btn_close;
    private TextView el_payment_amount;
    private TextView el_payment_subject;
    private View el_channel_aplipay;
    private View el_channel_wxpay;

    /**
     * Tracks the channel view drawn as selected, and onClick deselects it before selecting
     * another, so at most one is highlighted.
     */
    private View selectedView = null;
    /**
     * 1 pays through Alipay and 2 through HeepayPlugin; the starting value 1 matches repaint
     * selecting el_channel_aplipay.
     */
    private int payChannel = 1;
    /**
     * Empty means no order exists yet for the current channel, and a non-empty value makes
     * doSubmit skip the order request.
     */
    private String charge = "";
    /**
     * Holds the page arguments saved by repaint; doSubmit and both result paths read order fields
     * from it, so repaint must run first.
     */
    private Bundle bundle;

    @Override
    protected int getLayoutId() {
        return R.layout.sdk_page_payment;
    }

    @Override
    protected void init() {
        el_btn_submit = (Button) findViewById(R.id.el_btn_submit);
        el_btn_close = findViewById(R.id.el_btn_close);
        el_payment_amount = (TextView) findViewById(R.id.el_payment_amount);
        el_payment_subject = (TextView) findViewById(R.id.el_payment_subject);
        el_channel_aplipay = findViewById(R.id.el_channel_aplipay);
        el_channel_wxpay = findViewById(R.id.el_channel_wxpay);
        el_btn_submit.setOnClickListener(this);
        el_btn_close.setOnClickListener(this);
        el_channel_aplipay.setOnClickListener(this);
        el_channel_wxpay.setOnClickListener(this);
        repaint();
    }

    private void repaint() {
        // The page must be given arguments, since subject, body, amount, trade number, server and
        // role fields are all read from this bundle.
        bundle = getArguments();
        String subject = bundle.getString("KEY_SUBJECT", "");
        String body = bundle.getString("KEY_BODY", "");
        // The body is appended only when it is non-empty: subject "Gems" with body "x100" shows
        // "Gems - x100", and an empty body leaves "Gems".
        if (body.length() > 0) {
            subject += " - " + body;
        }
        // The float is joined as Java prints it, so 6.0F shows as "¥ 6.0"; a missing amount shows
        // 0.01 here, while doSubmit reads it with a default of 0 and refuses to submit.
        String amount = "¥ " + bundle.getFloat("KEY_AMOUNT", 0.01F);
        el_payment_amount.setText(amount);
        el_payment_subject.setText(subject);
        selectedView = el_channel_aplipay;
        selectedView.setSelected(true);
    }

    private void doSubmit() {
        // A charge left from an earlier order on this channel is paid again directly, without
        // creating a new order.
        if (charge.length() > 0) {
            beginPayment();
            return;
        }
        float amount = bundle.getFloat("KEY_AMOUNT", 0F);
        // A zero or negative amount stops here with a toast, before any loading indicator or
        // request.
        if (amount <= 0F) {
            UIManager.toast(AppContextHelper.getString("sdk_payment_failed_amount"));
            return;
        }
        UserInfo userInfo = SDKProxy.getInstance().getUserInfo();
        // A user with a non-zero uid is needed, and uid 0 counts as not logged in.
        if (null == userInfo || userInfo.getUid() == 0) {
            UIManager.toast(AppContextHelper.getString("sdk_payment_failed_uid"));
            return;
        }
        UIHelper.showLoading(getActivity(), getString(R.string.sdk_payment));
        // Starts from SDKProxy's signed parameter set and adds the order fields; the same
        // payChannel value is sent as both pay_channel and pay_channel_type.
        RequestParams params = SDKProxy.getInstance().createSignPrams();
        params.put("trade_no", bundle.getString("KEY_TRADE_NO"));
        params.put("amount", amount);
        params.put("subject", bundle.getString("KEY_SUBJECT"));
        params.put("body", bundle.getString("KEY_BODY"));
        params.put("server", bundle.getInt("KEY_SERVER"));
        params.put("role_id", bundle.getString("KEY_ROLE_ID"));
        params.put("role_name", bundle.getString("KEY_ROLE_NAME"));
        params.put("pay_channel", payChannel);
        params.put("pay_channel_type", payChannel);
        API.payment(params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Logger.d(TAG, "statusCode = " + statusCode + ", response = " + response);
                UIHelper.hideLoading();
                // Only status 1 with a data object goes on to payment; other statuses show the
                // failed-order text with the status number appended.
                if (response.optInt("status") == 1) {
                    JSONObject data = response.optJSONObject("data");
                    if (null != data) {
                        if (payChannel != 7) {
                            //汇付宝
                            if (payChannel == 2) {
                                // Both channels read the same charge field; channel 2 parses it as
                                // a JSON object in beginPayment, and channel 1 passes it to
                                // PayTask unchanged.
                                charge = data.optString("charge");
                            }
                            //支付宝
                            else if (payChannel == 1) {
                                charge = data.optString("charge");
                            }
                        }
                        beginPayment();
                    } else {
                        UIManager.toast(AppContextHelper.getString("sdk_payment_failed_order") + "no charge");
                    }
                } else {
                    UIManager.toast(AppContextHelper.getString("sdk_payment_failed_order") + response.optInt("status"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                // Both failure callbacks only hide the loading indicator: charge stays empty and
                // no paymentFinish is reported, so the page stays open for another try.
                Logger.e(TAG, "statusCode = " + statusCode + ", response = " + res);
                UIHelper.hideLoading();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                Logger.e(TAG, "statusCode = " + statusCode + ", response = " + errorResponse);
                UIHelper.hideLoading();
            }
        });
    }

    protected void beginPayment() {
        // 支付宝支付
        if (payChannel == 1) {
            Logger.d(TAG, "payInfo = " + charge);
            // PayTask.pay blocks until the payment ends, so it runs on a new thread and posts the
            // raw result string to mHandler with what = 1.
            final Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(getActivity());
                    // 调用支付接口，获取支付结果
                    String result = alipay.pay(charge, true);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
        else if (payChannel == 2) {
            // A charge that fails to parse shows a toast and returns without reporting
            // paymentFinish, and charge is left unchanged.
            JSONObject chargeObj = null;
            try {
                chargeObj = new JSONObject(charge);
            } catch (JSONException e) {
                UIManager.toast(AppContextHelper.getString("sdk_payment_failed_order") + "charge object error");
                e.printStackTrace();
                return;
            }
            // The parameters are joined with commas in the fixed order token_id, agent_id, no,
            // then the constant 30, and missing keys become empty strings through optString.
            String paramStr = chargeObj.optString("token_id") + "," +
                              chargeObj.optString("agent_id") + "," +
                              chargeObj.optString("no") + ",30";
            Logger.d(TAG, "paramStr = " + paramStr);
            HeepayPlugin.pay(getActivity(), paramStr);
        }
    }

    private void doClose() {
        UIHelper.confirm(getActivity(), getString(R.string.sdk_payment_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A which value other than 0 reports code 2 and finishes the page, while 0 leaves
                // the page open with nothing reported.
                if (which != 0) {
                    SDKProxy.getInstance().paymentFinish(2, null);
                    finish();
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // On success the page finishes first, then reports 1 with the trade number
                        // from the arguments.
                        finish();
                        SDKProxy.getInstance().paymentFinish(1, bundle.getString("KEY_TRADE_NO"));
                    } else {
                        // Any result other than 9000 clears charge, so the next submit creates a
                        // new order; 6001 reports 2 with the trade number, and any other status
                        // reports 0 with an error message.
                        charge = "";
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        if (TextUtils.equals(resultStatus, "6001")) {
                            SDKProxy.getInstance().paymentFinish(2, bundle.getString("KEY_TRADE_NO"));
                        } else {
                            SDKProxy.getInstance().paymentFinish(0, "支付系统错误");
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.el_btn_submit:
                doSubmit();
                break;
            case R.id.el_channel_aplipay:
                // Switching channel moves the highlight and drops the kept charge, because a
                // charge belongs to the channel that created it; choosing the same channel again
                // keeps it.
                if (selectedView != null)
                    selectedView.setSelected(false);
                selectedView = el_channel_aplipay;
                selectedView.setSelected(true);
                if (payChannel != 1)
                    charge = "";
                payChannel = 1;
                break;
            case R.id.el_channel_wxpay:
                if (selectedView != null)
                    selectedView.setSelected(false);
                selectedView = el_channel_wxpay;
                selectedView.setSelected(true);
                if (payChannel != 2)
                    charge = "";
                payChannel = 2;
                break;
            case R.id.el_btn_close:
                doClose();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back press goes through the same confirmation as the close button.
        doClose();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "requestCode = " + requestCode + ", resultCode = " + resultCode);
        // requestCode 1 with resultCode 1 closes the page without reporting paymentFinish.
        if (requestCode == 1 && resultCode == 1) {
            close();
        } else if (resultCode == 4128) {
            // This local bundle holds the result extras and hides the field of the same name,
            // which is why the trade number is read through this.bundle.
            Bundle bundle = data.getExtras();
            String respCode = bundle.getString("respCode");
            Logger.d(TAG, "onActivityResult = " + respCode);
            // The three checks are separate ifs: 01 finishes and reports 1, while 00 and -1 clear
            // charge and report 2 or 0 and leave the page open; any other respCode reports
            // nothing.
            if ("01".equals(respCode)) {
                finish();
                SDKProxy.getInstance().paymentFinish(1, this.bundle.getString("KEY_TRADE_NO"));
            }
            if ("00".equals(respCode)) {
                charge = "";
                SDKProxy.getInstance().paymentFinish(2, this.bundle.getString("KEY_TRADE_NO"));
            }
            if ("-1".equals(respCode)) {
                charge = "";
                SDKProxy.getInstance().paymentFinish(0, "支付系统错误");
            }
        }
    }
}
