/*
 * Robolectric tests for the login flows against the local test server. They cover registering from
 * the login page and its refusal tips, password login outcomes, the password page's links and
 * back, fast login with a saved account, and deleting saved accounts. The saved helper reads back
 * the stored account names in order. Helpers inherited from the base class register, log in, type,
 * click and wait for reports.
 */
package com.pt.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pt.sdk.app.main.R;
import com.pt.sdk.app.main.page.LoginPage;
import com.pt.sdk.app.main.page.LoginXPage;
import com.pt.sdk.app.main.page.RegPage;
import com.pt.sdk.app.main.page.WebPage;
import com.pt.sdk.lib.bean.UserInfo;
import com.pt.sdk.lib.core.Config;
import com.pt.sdk.lib.core.SDKProxy;
import com.pt.sdk.lib.core.SDKUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class LoginTest extends SdkTestCase {

    /**
     * The names come back in stored order; the tests show the most recently logged-in account
     * first.
     */
    private static List<String> saved() {
        List<String> names = new ArrayList<>();
        for (UserInfo info : SDKUtils.getUserInfo()) {
            names.add(info.getUserName());
        }
        return names;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void newPlayerRegistersFromTheLoginPageAndIsLoggedIn() throws Exception {
        initialized();
        SDKProxy.getInstance().login(listener());
        Activity login = open(LoginPage.class);
        // For a new player the login page also opens the notice page and hides the saved-account
        // picker.
        assertEquals("公告", text(open(WebPage.class), R.id.el_web_title));
        assertEquals(View.GONE, login.findViewById(R.id.el_view_login_account).getVisibility());
        click(login, R.id.el_btn_reg);
        Activity reg = open(RegPage.class);

        click(reg, R.id.el_btn_submit);
        assertEquals("请输入账号和密码", lastToast());
        type(reg, R.id.el_username, "player1");
        type(reg, R.id.el_password, "secret1");
        click(reg, R.id.el_btn_submit);
        waitUntil(() -> !reports.isEmpty());

        // Registration reports success to the login listener, closes both pages and saves the
        // account; the first player gets uid 1000.
        assertEquals("[1:player1]", reports.toString());
        assertTrue(login.isFinishing() && reg.isFinishing());
        assertEquals("[player1]", saved().toString());
        assertEquals(1000, SDKProxy.getInstance().getUserInfo().getUid());
    }

    @Test
    public void registrationRefusalsShowTheirTips() throws Exception {
        initialized();
        register("taken1", "secret1");
        SDKProxy.getInstance().doAction("reg", null);
        Activity reg = open(RegPage.class);
        // Each case is tried on the same page: a name outside 4-16 letters, digits or underscores,
        // a taken name, and a short password. The loop waits for each tip's toast before the next
        // try.
        String[][] cases = {{"ab", "secret1", "账号须为4-16位字母、数字或下划线"}, {"taken1", "secret1", "账号已存在"},
                {"fresh1", "123", "注册失败，密码至少6位"}};
        for (String[] c : cases) {
            type(reg, R.id.el_username, c[0]);
            type(reg, R.id.el_password, c[1]);
            click(reg, R.id.el_btn_submit);
            waitUntil(() -> c[2].equals(lastToast()));
        }
        assertTrue(!reg.isFinishing());
    }

    @Test
    public void passwordLoginReportsEachOutcome() throws Exception {
        initialized();
        register("player2", "secret2");
        // Clears whatever the helpers above reported, so that only this login's outcomes are
        // counted.
        reports.clear();
        SDKProxy.getInstance().login(listener());
        Activity login = open(LoginPage.class);
        click(login, R.id.el_btn_login);
        Activity form = open(LoginXPage.class);

        click(form, R.id.el_btn_submit);
        assertEquals("请输入账号和密码", lastToast());
        type(form, R.id.el_username, "nobody");
        assertEquals(View.VISIBLE, form.findViewById(R.id.el_btn_clear_username).getVisibility());
        type(form, R.id.el_password, "secret2");
        click(form, R.id.el_btn_submit);
        // Each failed submit adds one report, so waiting on the count keeps the attempts apart.
        waitUntil(() -> reports.size() == 1);
        assertEquals("账号不存在", lastToast());
        type(form, R.id.el_username, "player2");
        type(form, R.id.el_password, "wrong");
        click(form, R.id.el_btn_submit);
        waitUntil(() -> reports.size() == 2);
        assertEquals("登录失败，请检查账号和密码", lastToast());
        // Clearing empties the password field and hides the clear button once the field is empty.
        click(form, R.id.el_btn_clear_password);
        assertEquals("", text(form, R.id.el_password));
        assertEquals(View.GONE, form.findViewById(R.id.el_btn_clear_password).getVisibility());
        type(form, R.id.el_password, "secret2");
        click(form, R.id.el_btn_submit);
        waitUntil(() -> reports.size() == 3);

        // Failures report code 0 with no value; success reports the user name.
        assertEquals("[0:null, 0:null, 1:player2]", reports.toString());
        assertTrue(form.isFinishing() && login.isFinishing());
    }

    @Test
    public void passwordPageLinksAndBack() throws Exception {
        initialized();
        SDKProxy.getInstance().doAction("loginx", null);
        Activity form = open(LoginXPage.class);
        click(form, R.id.el_btn_agreement);
        Activity agreement = open(WebPage.class);
        assertEquals("用户协议", text(agreement, R.id.el_web_title));
        click(agreement, R.id.el_btn_close);
        assertTrue(agreement.isFinishing());
        click(form, R.id.el_btn_forget);
        assertEquals("找回密码", text(open(WebPage.class), R.id.el_web_title));
        reports.clear();
        // Back from the password page closes it without reporting anything.
        form.onBackPressed();
        assertTrue(form.isFinishing());
        assertTrue(reports.isEmpty());
    }

    @Test
    public void fastLoginWithTheChosenSavedAccountMovesItToTheFront() throws Exception {
        initialized();
        register("alice", "secret1");
        register("bobby", "secret2");
        login("alice", "secret1");
        login("bobby", "secret2");
        // Each login moves that account to the front, so bobby, logged in last, leads the list.
        assertEquals("[bobby, alice]", saved().toString());

        SDKProxy.getInstance().login(listener());
        Activity login = open(LoginPage.class);
        assertEquals("bobby", text(login, R.id.el_username));
        click(login, R.id.el_view_login_account);
        // The picker is a dialog. Row 1 is alice, whose selected mark stays invisible while bobby
        // is current.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.el_account_list);
        View alice = list.getAdapter().getView(1, null, list);
        assertEquals(View.INVISIBLE, alice.findViewById(R.id.el_userinfo_selected).getVisibility());
        alice.performClick();
        assertEquals("alice", text(login, R.id.el_username));

        // Fast login shows a floating user-info view until the result is reported; after that,
        // alice leads the saved list.
        login.findViewById(R.id.el_btn_login_fast).performClick();
        assertNotNull(floating(R.id.el_userinfo));
        waitUntil(() -> !reports.isEmpty());
        assertEquals("[1:alice]", reports.toString());
        assertNull(floating(R.id.el_userinfo));
        assertEquals("[alice, bobby]", saved().toString());
    }

    @Test
    public void fastLoginOfAnAccountTheServerLostFails() throws Exception {
        initialized();
        register("alice", "secret1");
        login("alice", "secret1");
        // A fresh server knows no accounts, so the saved alice is unknown; API_URL is pointed at
        // the new server.
        server.stop();
        startServer(null);
        Config.API_URL = server.url() + "/api";
        SDKProxy.getInstance().login(listener());
        Activity login = open(LoginPage.class);
        click(login, R.id.el_btn_login_fast);
        waitUntil(() -> !reports.isEmpty());
        assertEquals("账号不存在", lastToast());
        login.onBackPressed();
        // The failed fast login reports 0, and back then reports a cancel with code 2.
        assertEquals("[0:null, 2:null]", reports.toString());
        assertTrue(login.isFinishing());
    }

    @Test
    public void deletingTheCurrentSavedAccountStoresTheListAndChoosesAnother() throws Exception {
        initialized();
        register("alice", "secret1");
        register("bobby", "secret2");
        login("alice", "secret1");
        login("bobby", "secret2");
        SDKProxy.getInstance().login(listener());
        Activity login = open(LoginPage.class);
        click(login, R.id.el_view_login_account);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.el_account_list);
        View bobby = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, bobby.findViewById(R.id.el_userinfo_selected).getVisibility());
        assertTrue(text(bobby, R.id.el_userinfo_time).startsWith("最后登录:20"));

        // Deleting asks for confirmation; once confirmed, alice is left as the only saved, shown
        // and current account.
        bobby.findViewById(R.id.el_btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.el_btn_confirm).performClick();

        assertEquals("[alice]", saved().toString());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("alice", text(login, R.id.el_username));
        assertEquals("alice", SDKProxy.getInstance().getUserInfo().getUserName());
    }

    /**
     * Same as the Activity overload, for views inside dialog rows.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
