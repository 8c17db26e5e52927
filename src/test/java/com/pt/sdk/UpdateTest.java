package com.pt.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.pt.sdk.app.main.R;
import com.pt.sdk.app.main.activity.SplashActivity;
import com.pt.sdk.app.main.dialog.UpdateDialog;
import com.pt.sdk.app.main.dialog.UpdateProcessDialog;
import com.pt.sdk.lib.core.SDKProxy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

public class UpdateTest extends SdkTestCase {
    private final byte[] apk = new byte[5000];

    /** The app ends itself after the update; here that only throws. */
    @Before
    public void keepTheTestRunning() {
        System.setSecurityManager(new SecurityManager() {
            // An empty checkPermission lets every other check pass, so only exit is stopped, and
            // allowExit can still replace the manager with null.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Throwing unwinds the exit call back into the test, where the message, e.g. "exit
                // 0", shows both that the app ended and with which status.
                throw new SecurityException("exit " + status);
            }
        });
    }

    @After
    public void allowExit() {
        System.setSecurityManager(null);
    }

    private Dialog offered() throws Exception {
        // The server replaces ${server} with its own address when it reads data.json, so
        // update_url points at /files/game.apk, which it reads from the data file's folder,
        // serverDir.
        startServer(data -> data.put("update", new JSONObject("{update_version: '1.1.0', update_time: '2026-12-01',"
                + " update_desc: '新的关卡', update_url: '${server}/files/game.apk'}")));
        Files.write(new File(serverDir, "game.apk").toPath(), apk);
        SDKProxy.getInstance().init(game, APP_ID, APP_KEY, listener());
        open(SplashActivity.class);
        // Init reaches the server off the main thread, so the dialog only shows after waitUntil
        // has run the looper for a while.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void confirmedUpdateIsDownloadedAndHandedToTheInstaller() throws Exception {
        // External storage is marked as mounted for the download; the refusal test downloads
        // nothing and skips this.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Dialog offer = offered();
        assertEquals("1.1.0", ((TextView) offer.findViewById(R.id.el_update_version)).getText().toString());
        assertEquals("2026-12-01", ((TextView) offer.findViewById(R.id.el_update_time)).getText().toString());
        assertEquals("新的关卡", ((TextView) offer.findViewById(R.id.el_update_desc)).getText().toString());
        offer.findViewById(R.id.el_btn_confirm).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateProcessDialog);
        try {
            // The condition never holds, so this only runs the looper until the exit's
            // SecurityException leaves it; after 10 seconds fail throws an AssertionError instead,
            // which the catch does not take.
            waitUntil(() -> false);
            fail("the app did not end");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        }
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer's file holds exactly the 5000 bytes that were served.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        // The init listener is never called on the update path.
        assertTrue(reports.isEmpty());
    }

    @Test
    public void refusedUpdateEndsTheApp() throws Exception {
        Dialog offer = offered();
        try {
            offer.findViewById(R.id.el_btn_cancel).performClick();
            fail("the app did not end");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        }
    }
}
