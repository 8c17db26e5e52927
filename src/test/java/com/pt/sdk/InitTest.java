/*
 * Robolectric tests for SDK initialization through the splash activity, run against a local test
 * server whose data a test may change first. Success fills the URL map and the menus. A mismatched
 * app key or a stopped server fails with its message. A refused overlay permission only warns, and
 * init still succeeds.
 */
package com.pt.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;

import com.pt.sdk.app.main.activity.SplashActivity;
import com.pt.sdk.lib.core.SDKProxy;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

public class InitTest extends SdkTestCase {

    @Test
    public void initReportsReadyAndFillsUrlsAndMenus() throws Exception {
        startServer(null);
        SplashActivity splash = init();
        assertEquals("[1:初始化成功]", reports.toString());
        assertTrue(splash.isFinishing());
        assertTrue(SDKProxy.getInstance().isOK());
        assertEquals(server.url() + "/files/notice.html", SDKProxy.urlMap.get("url_notice"));
        assertEquals(3, SDKProxy.getInstance().getMenuItemList().size());
        assertEquals("action://logout", SDKProxy.getInstance().getMenuItemList().get(2).getProxy());
    }

    @Test
    public void anotherStatusFailsWithTheStatusAppended() throws Exception {
        // Storing another key for the app makes the server refuse with status 3, which the failure
        // message appends.
        startServer(data -> data.getJSONObject("apps").put(APP_ID, "another key"));
        init();
        assertEquals("[0:初始化失败，错误码：3]", reports.toString());
        assertTrue(SDKProxy.getInstance().getMenuItemList().isEmpty());
    }

    @Test
    public void serverDownFails() throws Exception {
        startServer(null);
        // With the server stopped, the request fails on the network and gives the network-error
        // message instead of a status.
        server.stop();
        init();
        assertEquals("[0:初始化失败，网络连接错误]", reports.toString());
        assertFalse(SDKProxy.getInstance().isOK());
    }

    @Test
    public void refusedOverlayPermissionOnlyWarnsAndBackIsIgnored() throws Exception {
        startServer(null);
        // When overlay drawing is refused, the splash opens the overlay-permission settings for a
        // result and shows a toast, and back is ignored while it waits.
        ShadowSettings.setCanDrawOverlays(false);
        SDKProxy.getInstance().init(game, APP_ID, APP_KEY, listener());
        Activity splash = open(SplashActivity.class);
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        waitUntil(() -> (asked[0] = shadowOf(splash).getNextStartedActivityForResult()) != null
                && Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(asked[0].intent.getAction()));
        assertEquals("请允许显示悬浮窗", lastToast());
        splash.onBackPressed();
        assertFalse(splash.isFinishing());

        // A cancelled settings result only warns that the float button can't show; init then
        // reports success.
        shadowOf(splash).receiveResult(asked[0].intent, Activity.RESULT_CANCELED, null);
        assertEquals("未获得悬浮窗权限，悬浮按钮将无法显示", lastToast());
        waitUntil(() -> !reports.isEmpty());
        assertEquals("[1:初始化成功]", reports.toString());
    }
}
