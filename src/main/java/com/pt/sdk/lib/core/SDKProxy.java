/*
 * What the game calls, and where the SDK's screens report back. init, login, pay, logout and exit
 * open the SDK's screens and keep the game's listener; the screens end in the *Finish methods,
 * which keep the SDK's state and pass the outcome on to that listener.
 */
package com.pt.sdk.lib.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.loopj.android.http.RequestParams;
import com.pt.sdk.app.main.activity.SplashActivity;
import com.pt.sdk.app.main.floater.FloatButton;
import com.pt.sdk.app.main.floater.LoginStatusView;
import com.pt.sdk.app.main.page.BlankPage;
import com.pt.sdk.app.main.page.ExitPage;
import com.pt.sdk.app.main.page.GameCenterPage;
import com.pt.sdk.app.main.page.LoginPage;
import com.pt.sdk.app.main.page.LoginXPage;
import com.pt.sdk.app.main.page.LogoutPage;
import com.pt.sdk.app.main.page.PaymentPage;
import com.pt.sdk.app.main.page.RegPage;
import com.pt.sdk.app.main.page.SplashPage;
import com.pt.sdk.app.main.page.WebPage;
import com.pt.sdk.lib.Logger;
import com.pt.sdk.lib.bean.UserInfo;
import com.pt.sdk.lib.core.bean.MenuItem;
import com.pt.sdk.lib.core.page.PageActivity;
import com.pt.sdk.lib.listener.CallbackListener;
import com.pt.sdk.lib.utils.AppContextHelper;
import com.pt.sdk.lib.utils.Utils;
import com.pt.sdk.lib.utils.widget.FloatView;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SDKProxy {
    private static final String TAG = "SDKProxy";

    /** The pages that doAction opens, by name. */
    private static final Map<String, Class<?>> PAGES = new HashMap<>();

    static {
        PAGES.put("login", LoginPage.class);
        PAGES.put("loginx", LoginXPage.class);
        PAGES.put("reg", RegPage.class);
        PAGES.put("payment", PaymentPage.class);
        PAGES.put("gamecenter", GameCenterPage.class);
        PAGES.put("logout", LogoutPage.class);
        PAGES.put("exit", ExitPage.class);
        PAGES.put("web", WebPage.class);
        PAGES.put("blank", BlankPage.class);
        PAGES.put("splash", SplashPage.class);
    }

    /** The init reply's urls: url_notice, url_agreement, url_forget_password. */
    public static Map<String, String> urlMap = new HashMap<>();

    private static SDKProxy instance;

    private String appId;
    private String appKey;
    private String appVersion;
    private boolean ok;
    private CallbackListener<String> initListener;
    private CallbackListener<UserInfo> loginListener;
    private CallbackListener<String> logoutListener;
    private CallbackListener<String> exitListener;
    private CallbackListener<String> paymentListener;
    private final List<MenuItem> menuItemList = new ArrayList<>();
    private List<UserInfo> userInfoList;
    private UserInfo userInfo;
    private FloatView floatButton;
    private FloatView loginStatusView;

    public static SDKProxy getInstance() {
        if (instance == null) {
            instance = new SDKProxy();
        }
        return instance;
    }

    /** Starts the SDK: the splash checks for upgrades and sends the init request, then reports to listener. */
    public void init(Activity activity, String appId, String appKey, CallbackListener<String> listener) {
        AppContextHelper.init(activity.getApplication());
        Utils.init(activity);
        this.appId = appId;
        this.appKey = appKey;
        this.initListener = listener;
        try {
            appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Logger.e(TAG, e.toString());
        }
        start(new Intent(activity, SplashActivity.class));
    }

    public void initFinish() {
        Logger.d(TAG, "init finish, menus = " + menuItemList.size());
    }

    /** Opens the login page; listener gets 1 with the account, 0 on a failed try, 2 on cancel. */
    public void login(CallbackListener<UserInfo> listener) {
        loginListener = listener;
        doAction("login", null);
    }

    /** Shows the logging-in floater until the login reports. */
    public void showLoginStatus() {
        loginStatusView = new LoginStatusView();
    }

    public void loginFinish(int status, UserInfo user) {
        if (loginStatusView != null) {
            loginStatusView.destroy();
            loginStatusView = null;
        }
        if (status == 1) {
            setUserInfo(user);
            getUserInfoList().remove(user);
            getUserInfoList().add(0, user);
            for (UserInfo info : getUserInfoList()) {
                info.setSelected(info == user);
            }
            SDKUtils.setUserInfo(getUserInfoList());
            if (floatButton == null) {
                floatButton = new FloatButton();
            }
            floatButton.display(true);
        }
        if (loginListener != null) {
            loginListener.callback(status, user);
        }
    }

    /**
     * Opens a payment page for the order: KEY_SUBJECT, KEY_BODY, KEY_AMOUNT (float), KEY_TRADE_NO,
     * KEY_SERVER (int), KEY_ROLE_ID, KEY_ROLE_NAME. listener gets 1 or 2 with the trade number, or 0.
     */
    public void pay(Bundle order, CallbackListener<String> listener) {
        paymentListener = listener;
        doAction("payment", order);
    }

    public void paymentFinish(int status, String result) {
        if (paymentListener != null) {
            paymentListener.callback(status, result);
        }
    }

    /** The game's listener for logouts, from the game or from the game center. */
    public void setLogoutListener(CallbackListener<String> listener) {
        logoutListener = listener;
    }

    public void logout() {
        doAction("logout", null);
    }

    public void logoutFinish(int status, String result) {
        if (status == 1) {
            setUserInfo(null);
            if (floatButton != null) {
                floatButton.display(false);
            }
        }
        if (logoutListener != null) {
            logoutListener.callback(status, result);
        }
    }

    public void exit(CallbackListener<String> listener) {
        exitListener = listener;
        doAction("exit", null);
    }

    public void exitFinish(int status, String result) {
        if (exitListener != null) {
            exitListener.callback(status, result);
        }
    }

    public void openGameCenter() {
        doAction("gamecenter", null);
    }

    /** Shows the notice page when the init reply gave one. */
    public void notice() {
        String url = urlMap.get("url_notice");
        if (url != null && url.length() > 0) {
            web("公告", url);
        }
    }

    public void agreement() {
        web("用户协议", urlMap.get("url_agreement"));
    }

    public void forgetPassword() {
        web("找回密码", urlMap.get("url_forget_password"));
    }

    private void web(String title, String url) {
        Bundle args = new Bundle();
        args.putString("KEY_TITLE", title);
        args.putString("KEY_URL", url);
        doAction("web", args);
    }

    /** Opens the page of that name (login, loginx, reg, payment, gamecenter, logout, exit, web, blank, splash). */
    public void doAction(String page, Bundle args) {
        Intent intent = new Intent(AppContextHelper.context(), PageActivity.class);
        intent.putExtra(PageActivity.KEY_PAGE, PAGES.get(page).getName());
        if (args != null) {
            intent.putExtra(PageActivity.KEY_ARGS, args);
        }
        start(intent);
    }

    private void start(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContextHelper.context().startActivity(intent);
    }

    /** Request parameters that carry the current user and are signed with the app key. */
    public RequestParams createSignPrams() {
        return new RequestParams(signedParams());
    }

    /** The url with the current user's signed parameters added to its query. */
    public String cryptUrl(String url) {
        StringBuilder builder = new StringBuilder(url).append(url.contains("?") ? "&" : "?");
        for (Map.Entry<String, String> entry : signedParams().entrySet()) {
            builder.append(entry.getKey()).append('=').append(Uri.encode(entry.getValue())).append('&');
        }
        return builder.substring(0, builder.length() - 1);
    }

    /** app_id, uid, token and time, and sign: the md5 of "k=v" joined by "&" in key order, then the app key. */
    private Map<String, String> signedParams() {
        Map<String, String> params = new TreeMap<>();
        params.put("app_id", appId);
        params.put("uid", String.valueOf(userInfo.getUid()));
        params.put("token", userInfo.getToken());
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            text.append(text.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
        }
        params.put("sign", md5(text + appKey));
        return params;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public boolean isOK() {
        return ok;
    }

    public void setOK(boolean ok) {
        this.ok = ok;
    }

    public CallbackListener<String> getInitListener() {
        return initListener;
    }

    public void setInitListener(CallbackListener<String> initListener) {
        this.initListener = initListener;
    }

    public List<MenuItem> getMenuItemList() {
        return menuItemList;
    }

    /** The saved accounts, newest first, read from the device on first use. */
    public List<UserInfo> getUserInfoList() {
        if (userInfoList == null) {
            userInfoList = SDKUtils.getUserInfo();
        }
        return userInfoList;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
