/*
 * Robolectric tests for the logout, exit, blank and splash pages, each opened through SDKProxy.
 * Confirmed logout reports success, clears the player and removes the float button. Cancel or back
 * on logout or exit reports code 2, and confirming exit reports 1 and finishes the page. The blank
 * and splash pages are opened by name through doAction.
 */
package com.pt.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.pt.sdk.app.main.R;
import com.pt.sdk.app.main.page.BlankPage;
import com.pt.sdk.app.main.page.ExitPage;
import com.pt.sdk.app.main.page.LogoutPage;
import com.pt.sdk.app.main.page.SplashPage;
import com.pt.sdk.lib.core.SDKProxy;

import org.junit.Test;

import java.time.Duration;

public class LogoutExitTest extends SdkTestCase {

    @Test
    public void confirmedLogoutClearsThePlayerAndHidesTheFloatButton() throws Exception {
        loggedIn();
        SDKProxy.getInstance().setLogoutListener(listener());
        assertNotNull(floating(R.id.el_float_view));
        SDKProxy.getInstance().logout();
        Activity page = open(LogoutPage.class);
        click(page, R.id.el_btn_confirm);
        // Idles a second so the work the confirmed logout posts to the main looper runs before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[1:null]", reports.toString());
        assertTrue(page.isFinishing());
        assertNull(SDKProxy.getInstance().getUserInfo());
        assertNull(floating(R.id.el_float_view));
    }

    @Test
    public void logoutCancelAndBackReportCancel() throws Exception {
        initialized();
        SDKProxy.getInstance().setLogoutListener(listener());
        SDKProxy.getInstance().logout();
        click(open(LogoutPage.class), R.id.el_btn_cancel);
        SDKProxy.getInstance().logout();
        open(LogoutPage.class).onBackPressed();
        // Cancel and back give the same code 2 report.
        assertEquals("[2:null, 2:null]", reports.toString());
    }

    @Test
    public void exitReportsConfirmCancelAndBack() throws Exception {
        initialized();
        SDKProxy.getInstance().exit(listener());
        Activity page = open(ExitPage.class);
        click(page, R.id.el_btn_confirm);
        assertTrue(page.isFinishing());
        SDKProxy.getInstance().exit(listener());
        click(open(ExitPage.class), R.id.el_btn_cancel);
        SDKProxy.getInstance().exit(listener());
        open(ExitPage.class).onBackPressed();
        // Each exit call takes a new listener, so the three results show in order: confirm,
        // cancel, back.
        assertEquals("[1:null, 2:null, 2:null]", reports.toString());
    }

    @Test
    public void blankAndSplashPagesOpenByName() throws Exception {
        initialized();
        SDKProxy.getInstance().doAction("blank", null);
        Activity blank = open(BlankPage.class);
        // The blank page's content holds one view; the splash page's first view has a background.
        assertEquals(1, ((ViewGroup) blank.findViewById(android.R.id.content)).getChildCount());
        SDKProxy.getInstance().doAction("splash", null);
        Activity splash = open(SplashPage.class);
        assertNotNull(((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0).getBackground());
    }
}
