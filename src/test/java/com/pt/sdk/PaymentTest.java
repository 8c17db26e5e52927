/*
 * Robolectric tests for the payment page against the local test server, with the Alipay and Heepay
 * classes answering through fields the tests set. payAsPlayer registers and logs in a player, then
 * opens a 6.0 order. Each answer code maps to a report: success 1 with the trade number, error 0,
 * cancel 2. Checks on the amount and the player stop a request before it is sent. unpaidAgain
 * restores the default answers after every test, so each test starts unpaid.
 */
package com.pt.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.heepay.plugin.api.HeepayPlugin;
import com.pt.sdk.app.main.R;
import com.pt.sdk.app.main.page.PaymentPage;
import com.pt.sdk.lib.bean.UserInfo;
import com.pt.sdk.lib.core.SDKProxy;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class PaymentTest extends SdkTestCase {

    @After
    public void unpaidAgain() throws Exception {
        answer(PayTask.class, "resultStatus", "6001");
        answer(HeepayPlugin.class, "respCode", "00");
    }

    /** Makes a billing stand-in answer otherwise than unpaid: only tests do so. */
    private static void answer(Class<?> billing, String field, String value) throws Exception {
        reset(billing, field, value);
    }

    private Activity pay(float amount) {
        // The page shows the amount as "¥ 6.0" and the subject as subject and body joined by " -
        // ".
        Bundle order = new Bundle();
        order.putString("KEY_SUBJECT", "Gems");
        order.putString("KEY_BODY", "x100");
        order.putFloat("KEY_AMOUNT", amount);
        order.putString("KEY_TRADE_NO", "T1");
        order.putInt("KEY_SERVER", 1);
        order.putString("KEY_ROLE_ID", "r1");
        order.putString("KEY_ROLE_NAME", "Hero");
        SDKProxy.getInstance().pay(order, listener());
        return open(PaymentPage.class);
    }

    private Activity payAsPlayer() throws Exception {
        initialized();
        register("payer1", "secret1");
        login("payer1", "secret1");
        return pay(6F);
    }

    private void submitAndWait(Activity page, int reportsAfter) {
        click(page, R.id.el_btn_submit);
        // The payment result arrives asynchronously, so this waits on the listener's report count.
        waitUntil(() -> reports.size() == reportsAfter);
    }

    @Test
    public void alipayOrderLeftUnpaidReportsCancel() throws Exception {
        Activity page = payAsPlayer();
        assertEquals("¥ 6.0", ((TextView) page.findViewById(R.id.el_payment_amount)).getText().toString());
        assertEquals("Gems - x100", ((TextView) page.findViewById(R.id.el_payment_subject)).getText().toString());
        submitAndWait(page, 1);
        assertEquals("[2:T1]", reports.toString());
        assertFalse(page.isFinishing());
    }

    @Test
    public void alipayAnswerCodes() throws Exception {
        Activity page = payAsPlayer();
        // Alipay 4000 reports a system error and keeps the page; 9000 then reports success with T1
        // and finishes it.
        answer(PayTask.class, "resultStatus", "4000");
        submitAndWait(page, 1);
        answer(PayTask.class, "resultStatus", "9000");
        submitAndWait(page, 2);
        assertEquals("[0:支付系统错误, 1:T1]", reports.toString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void noAmountOrNoPlayerStopsBeforeAnyRequest() throws Exception {
        initialized();
        // A zero amount is refused before any player check; with no player the page asks for a
        // login, and neither case opens a dialog.
        click(pay(0F), R.id.el_btn_submit);
        assertEquals("支付金额必须大于0", lastToast());
        click(pay(6F), R.id.el_btn_submit);
        assertEquals("请先登录", lastToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void orderRefusedByTheServerShowsItsStatus() throws Exception {
        initialized();
        // A uid and token the server doesn't know make the order fail with status 4, shown only as
        // a toast.
        UserInfo stranger = new UserInfo();
        stranger.setUid(99);
        stranger.setToken("forged");
        SDKProxy.getInstance().setUserInfo(stranger);
        click(pay(6F), R.id.el_btn_submit);
        waitUntil(() -> "下单失败：4".equals(lastToast()));
        assertTrue(reports.isEmpty());
    }

    /** Submits on Heepay and hands its payment screen's answer back to the page; returns the plugin's params. */
    private String heepay(Activity page) {
        click(page, R.id.el_btn_submit);
        ShadowActivity.IntentForResult[] call = new ShadowActivity.IntentForResult[1];
        // Waits for Heepay's pay screen among the started activities, builds it from that intent
        // and passes its result back to the page.
        waitUntil(() -> (call[0] = shadowOf(page).getNextStartedActivityForResult()) != null
                && call[0].intent.getComponent().getClassName().equals(HeepayPlugin.PayActivity.class.getName()));
        Activity plugin = Robolectric.buildActivity(HeepayPlugin.PayActivity.class, call[0].intent).setup().get();
        shadowOf(page).receiveResult(call[0].intent, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
        return call[0].intent.getStringExtra("params");
    }

    @Test
    public void heepayAnswerCodes() throws Exception {
        Activity page = payAsPlayer();
        click(page, R.id.el_channel_wxpay);
        assertTrue(page.findViewById(R.id.el_channel_wxpay).isSelected());
        // The params are a 36-character run of hex digits and dashes, then 10001, T1 and 30,
        // comma-separated.
        assertTrue(heepay(page).matches("[-0-9a-f]{36},10001,T1,30"));
        // Heepay 00 reports a cancel, -1 a system error, and 01 success, which finishes the page.
        answer(HeepayPlugin.class, "respCode", "-1");
        heepay(page);
        answer(HeepayPlugin.class, "respCode", "01");
        heepay(page);
        assertEquals("[2:T1, 0:支付系统错误, 1:T1]", reports.toString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void anOrderIsPaidAgainUntilTheChannelChanges() throws Exception {
        Activity page = payAsPlayer();
        // Code 02 reports nothing, so resubmitting sends the same params until the channel is
        // switched away and back.
        answer(HeepayPlugin.class, "respCode", "02");
        click(page, R.id.el_channel_wxpay);
        String first = heepay(page);
        assertEquals(first, heepay(page));
        click(page, R.id.el_channel_aplipay);
        click(page, R.id.el_channel_wxpay);
        assertNotEquals(first, heepay(page));
        assertTrue(reports.isEmpty());
    }

    @Test
    public void closingAsksFirstAndReportsCancel() throws Exception {
        initialized();
        Activity page = pay(6F);
        // Closing asks first: cancel keeps the page; confirming reports code 2 with no value and
        // finishes it.
        click(page, R.id.el_btn_close);
        ShadowDialog.getLatestDialog().findViewById(R.id.el_btn_cancel).performClick();
        assertFalse(page.isFinishing());
        page.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.el_btn_confirm).performClick();
        assertEquals("[2:null]", reports.toString());
        assertTrue(page.isFinishing());
    }
}
