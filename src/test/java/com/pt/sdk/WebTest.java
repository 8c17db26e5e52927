/*
 * Checks the SDK's web pages. The forgotten-password WebPage loads a file from the server, and its
 * WebViewClient passes app links (an apk download, a chat link, a phone number) on to other
 * activities while letting ordinary pages load in place. The game center's web content and the
 * notice page both carry the JavaScript bridge, which copies trimmed text, shows toasts and opens
 * the SDK's alert dialog.
 */
package com.pt.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pt.sdk.app.main.R;
import com.pt.sdk.app.main.content.WebContent;
import com.pt.sdk.app.main.dialog.AlertDialog;
import com.pt.sdk.app.main.page.GameCenterPage;
import com.pt.sdk.app.main.page.WebPage;
import com.pt.sdk.app.main.utils.JavaScriptInterface;
import com.pt.sdk.lib.core.SDKProxy;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class WebTest extends SdkTestCase {

    /**
     * getNextStartedActivity removes the intent it returns, so each call yields the intent started
     * for that one URL.
     */
    private static Intent followed(WebViewClient client, WebView view, String url) {
        assertTrue(client.shouldOverrideUrlLoading(view, url));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void webPageShowsItsUrlAndSendsAppLinksToTheirApps() throws Exception {
        initialized();
        SDKProxy.getInstance().forgetPassword();
        Activity page = open(WebPage.class);
        WebView view = page.findViewById(R.id.el_web_content);
        // The server listens on a free port chosen at start, so this address can only have come
        // from its data with ${server} filled in.
        assertEquals(server.url() + "/files/forget.html", shadowOf(view).getLastLoadedUrl());
        WebViewClient client = shadowOf(view).getWebViewClient();

        Intent download = followed(client, view, server.url() + "/files/game.apk");
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(server.url() + "/files/game.apk", download.getDataString());
        assertEquals(Intent.ACTION_VIEW, followed(client, view, "mqqwpa://im/chat?uin=800001").getAction());
        assertEquals(Intent.ACTION_DIAL, followed(client, view, "tel:800001").getAction());
        // false leaves the page to load inside the WebView itself.
        assertFalse(client.shouldOverrideUrlLoading(view, server.url() + "/files/notice.html"));

        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void javaScriptBridgeCopiesToastsAndAlertsInBothWebViews() throws Exception {
        loggedIn();
        SDKProxy.getInstance().openGameCenter();
        Activity center = open(GameCenterPage.class);
        // Running the looper lets the page attach its WebContent fragment before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        WebContent content = (WebContent) center.getFragmentManager().findFragmentById(R.id.el_game_center_content);
        WebView contentView = (WebView) content.findViewById(R.id.el_web_content);
        // The bridge is registered under the name JavaScriptInterface, which the page's scripts
        // would use.
        assertTrue(shadowOf(contentView).getJavascriptInterface("JavaScriptInterface") instanceof JavaScriptInterface);
        assertEquals(Intent.ACTION_DIAL, followed(shadowOf(contentView).getWebViewClient(), contentView, "tel:800001").getAction());

        SDKProxy.getInstance().notice();
        WebView view = open(WebPage.class).findViewById(R.id.el_web_content);
        JavaScriptInterface bridge = (JavaScriptInterface) shadowOf(view).getJavascriptInterface("JavaScriptInterface");
        // The spaces around the number are dropped before copying, as the next assertion shows.
        bridge.setClipboardText("  800001 ");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("800001", clipboard.getText().toString());
        bridge.toast("已复制");
        assertEquals("已复制", lastToast());
        bridge.alert("请稍后再试");
        // The alert is the SDK's own AlertDialog, with its text in el_txt.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("请稍后再试", ((TextView) alert.findViewById(R.id.el_txt)).getText().toString());
        alert.findViewById(R.id.el_btn_confirm).performClick();
        assertFalse(alert.isShowing());
    }
}
