/*
 * Robolectric tests for the game center, run against the local test server. They cover the menu
 * list and its web pages after login, a blank page for other proxies with landscape sizing and
 * outside-touch closing, and the floating button's drag, edge snap and tuck animation. The helpers
 * build menu rows through the adapter, read which drawable resource an icon came from, and idle
 * the main looper before reading the content fragment.
 */
package com.pt.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.pt.sdk.app.main.R;
import com.pt.sdk.app.main.content.BlankContent;
import com.pt.sdk.app.main.content.WebContent;
import com.pt.sdk.app.main.page.GameCenterPage;
import com.pt.sdk.app.main.page.LogoutPage;
import com.pt.sdk.lib.core.SDKProxy;
import com.pt.sdk.lib.utils.AppContextHelper;
import com.pt.sdk.lib.utils.Utils;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class GameCenterTest extends SdkTestCase {

    /**
     * Builds a fresh row with no recycled view, so it shows the adapter's current selection.
     */
    private static View row(ListView menu, int position) {
        return menu.getAdapter().getView(position, null, menu);
    }

    private static int icon(ListView menu, int position) {
        return shadowOf(((ImageView) row(menu, position).findViewById(R.id.el_game_center_menu_icon)).getDrawable())
                .getCreatedFromResId();
    }

    private static WebContent content(Activity center) {
        // Fragment commits are posted to the main looper; idling first lets findFragmentById see
        // the page just chosen.
        shadowOf(Looper.getMainLooper()).idle();
        return (WebContent) center.getFragmentManager().findFragmentById(R.id.el_game_center_content);
    }

    private static String loadedUrl(WebContent content) {
        return shadowOf((WebView) content.findViewById(R.id.el_web_content)).getLastLoadedUrl();
    }

    @Test
    public void menusFromInitShowTheirPagesSignedAndLogoutEndsTheCenter() throws Exception {
        loggedIn();
        SDKProxy.getInstance().openGameCenter();
        Activity center = open(GameCenterPage.class);
        ListView menu = center.findViewById(R.id.el_game_center_menu);
        // The three menus come from the server's init data. The first is selected on open, so its
        // icon uses the pressed drawable.
        assertEquals(3, menu.getAdapter().getCount());
        assertEquals(AppContextHelper.getDrawableId("sdk_menu_user_pressed"), icon(menu, 0));
        WebContent account = content(center);
        assertEquals("我的账号", account.findTextView(R.id.el_web_title).getText().toString());
        String url = loadedUrl(account);
        assertTrue(url, url.startsWith(server.url() + "/files/account.html?app_id=10001&sign="));
        // The server takes the signed query as the player's own.
        assertTrue(post("/api/payment", url.substring(url.indexOf('?') + 1) + "&amount=1&pay_channel=1")
                .contains("\"status\":1"));

        // Clicking the second row swaps the content and moves the pressed icon from row 0 to row
        // 1.
        row(menu, 1).performClick();
        assertEquals("游戏公告", content(center).findTextView(R.id.el_web_title).getText().toString());
        assertEquals(AppContextHelper.getDrawableId("sdk_menu_user"), icon(menu, 0));
        assertEquals(AppContextHelper.getDrawableId("sdk_menu_news_pressed"), icon(menu, 1));

        // The third menu's proxy is the logout action, which finishes the center and opens the
        // logout page.
        row(menu, 2).performClick();
        assertTrue(center.isFinishing());
        open(LogoutPage.class);
    }

    @Test
    public void otherProxiesShowABlankPageAndATouchOutsideCloses() throws Exception {
        // A single menu whose proxy is a plain web address is shown as a BlankContent rather than
        // a WebContent.
        startServer(data -> data.getJSONObject("init").put("menus", new JSONArray(
                "[{icon: 'sdk_menu_news', label: 'a', title: 'A', proxy: 'https://example.org/'}]")));
        init();
        SDKProxy.getInstance().openGameCenter();
        Activity center = open(GameCenterPage.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(center.getFragmentManager().findFragmentById(R.id.el_game_center_content) instanceof BlankContent);

        // In landscape the right panel takes three fifths of the screen minus the menu width: a
        // 1000-pixel screen with a 200-pixel menu gives 1000/5*3-200 = 400.
        RuntimeEnvironment.setQualifiers("+land");
        center.onConfigurationChanged(center.getResources().getConfiguration());
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, Utils.getScreenOrientation(center));
        assertEquals(Utils.SCREEN_WIDTH / 5 * 3 - AppContextHelper.getDimensionPixelSize("sdk_game_center_menu_width"),
                center.findViewById(R.id.el_game_center_right).getLayoutParams().width);

        View panel = center.findViewById(R.id.el_game_center);
        // A down event 10 pixels right of the panel lands outside it and finishes the activity.
        touch(panel.getRootView(), MotionEvent.ACTION_DOWN, panel.getWidth() + 10, 10);
        assertTrue(center.isFinishing());
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The finger at (x, y) on the screen and on the button's point (10, 10), as its window moves with it. */
    private static void drag(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        event.setLocation(10, 10);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static WindowManager.LayoutParams window(View view) {
        // The button's root view is the overlay window, so these are the WindowManager params,
        // whose x is the window position.
        return (WindowManager.LayoutParams) view.getRootView().getLayoutParams();
    }

    @Test
    public void floatButtonAfterLoginOpensTheCenterAndSnapsToTheNearerEdge() throws Exception {
        loggedIn();
        View button = floating(R.id.el_float_view);
        assertNotNull(button);
        assertEquals(0, window(button).x);
        // A down and an up at the same point count as a tap, which opens the center.
        drag(button, MotionEvent.ACTION_DOWN, 10, 10);
        drag(button, MotionEvent.ACTION_UP, 10, 10);
        shadowOf(Looper.getMainLooper()).idle();
        open(GameCenterPage.class);

        drag(button, MotionEvent.ACTION_DOWN, 10, 10);
        // With the finger holding the button at (10, 10), moving it to SCREEN_WIDTH - 60 puts the
        // window's left edge at SCREEN_WIDTH - 70.
        drag(button, MotionEvent.ACTION_MOVE, Utils.SCREEN_WIDTH - 60, 200);
        assertEquals(Utils.SCREEN_WIDTH - 70, window(button).x);
        drag(button, MotionEvent.ACTION_UP, Utils.SCREEN_WIDTH - 60, 200);
        // Released nearer the right edge, the button ends flush with it after the 400 ms snap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(Utils.SCREEN_WIDTH - button.getWidth(), window(button).x);

        // Three idle seconds later the button tucks itself half behind the right edge.
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Evaluated at its end for a 100-pixel view, the tuck animation shifts x by 50, half the
        // button.
        Animation collapse = button.getAnimation();
        collapse.initialize(100, 100, 100, 100);
        Transformation end = new Transformation();
        collapse.getTransformation(collapse.getStartTime() + collapse.computeDurationHint(), end);
        float[] values = new float[9];
        end.getMatrix().getValues(values);
        assertEquals(50f, values[Matrix.MTRANS_X], 0.1f);

        drag(button, MotionEvent.ACTION_DOWN, 10, 10);
        // A new touch leaves the tuck animation absent or not started.
        assertFalse(button.getAnimation() != null && button.getAnimation().hasStarted());
        drag(button, MotionEvent.ACTION_MOVE, 60, 200);
        drag(button, MotionEvent.ACTION_UP, 60, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Released at x 60, the button snaps to the left edge, and a drag that moved opens no
        // page.
        assertEquals(0, window(button).x);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
