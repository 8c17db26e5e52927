/*
 * Stand-in for Alipay's payment task (billing, not rebuilt): every payment ends unpaid, as one the
 * user left, and pay answers in Alipay's form resultStatus={...};result={...};memo={...}.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** 6001: the user left the payment. */
    static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={" + resultStatus + "};result={};memo={}";
    }
}
