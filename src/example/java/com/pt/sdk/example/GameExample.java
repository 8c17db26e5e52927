/*
 * Runs the SDK's init and login flow under Robolectric and prints what its screens show. It starts
 * SdkServer on port 8086, which matches Config's default server, and makes a bare activity to act
 * as the game. It passes that activity and target/bundles to Small.setUp, then calls init and
 * builds the splash activity that init asked to start. The main looper is pumped until the init
 * listener fills initAnswer, which is the only sign that init ended. Then it calls login, builds
 * the page activity that login started, and prints every visible text in that page.
 */
package com.pt.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pt.sdk.app.main.R;
import com.pt.sdk.app.main.activity.SplashActivity;
import com.pt.sdk.lib.core.SDKProxy;
import com.pt.sdk.lib.core.page.PageActivity;

import net.jaltador.small.Small;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.time.Duration;

import sdkserver.SdkServer;

/**
 * The host's part, under Robolectric: the server stand-in on the SDK's default port, a plain game
 * activity that loads the bundles and calls init, then login.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Set by the init listener to "status text". It stays null until init reports, and that ends
     * the wait loop.
     */
    private String initAnswer;

    @Test
    public void run() throws Exception {
        SdkServer.main(new String[]{"8086"});
        Activity game = Robolectric.setupActivity(Activity.class);
        Small.setUp(game, new File("target/bundles"));
        // Makes Settings.canDrawOverlays return true under Robolectric.
        ShadowSettings.setCanDrawOverlays(true);

        SDKProxy.getInstance().init(game, "10001", "b3f6c2d8e1a94f07", (status, text) -> initAnswer = status + " " + text);
        // init only asks for SplashActivity to start, and Robolectric does not launch it. So the
        // started intent is taken and the activity is built from it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next(game)).setup().get();
        TextView line = splash.findViewById(R.id.el_init_text);
        String shown = "";
        // Each round idles the main looper by 20 ms to run posted and delayed work, then sleeps so
        // other threads get real time. The splash text is printed only when it changes. There is
        // no timeout, so the loop waits as long as initAnswer stays null.
        while (initAnswer == null) {
            if (!shown.equals(line.getText().toString())) {
                shown = line.getText().toString();
                System.out.println("splash: " + shown);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        System.out.println("splash: " + line.getText());
        System.out.println("init answer: " + initAnswer);

        SDKProxy.getInstance().login((status, user) -> System.out.println("login answer: " + status));
        // Built the same way as the splash: login only started the intent.
        PageActivity login = Robolectric.buildActivity(PageActivity.class, next(game)).setup().get();
        System.out.println("login page shows:");
        print(login.getWindow().getDecorView());
    }

    /**
     * Each call takes the next started intent off Robolectric's queue, so each call must match the
     * start it expects. It returns null when nothing is left.
     */
    private static Intent next(Activity game) {
        return shadowOf(game.getApplication()).getNextStartedActivity();
    }

    /**
     * Walks the tree depth first and prints each visible TextView, including subclasses such as
     * buttons. A view that is not VISIBLE hides its whole subtree.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
