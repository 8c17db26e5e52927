package com.pt.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.pt.sdk.app.main.R;
import com.pt.sdk.app.main.activity.SplashActivity;
import com.pt.sdk.lib.core.Config;
import com.pt.sdk.lib.core.SDKProxy;

import net.jaltador.small.Small;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class UpgradeTest extends SdkTestCase {
    private static final String LIB = "com.pt.sdk.lib";
    private final byte[] patch = "lib bundle 2".getBytes();

    /** Starts the server with this upgrade offer and the splash with it; the patch is served as lib-2.apk. */
    private Activity offer(String upgrade) throws Exception {
        // The offers use single quotes and bare keys, which the org.json parser accepts.
        startServer(data -> data.put("upgrade", new JSONObject(upgrade)));
        // Served as /files/lib-2.apk, since the server reads /files/ names from serverDir.
        Files.write(new File(serverDir, "lib-2.apk").toPath(), patch);
        SDKProxy.getInstance().init(game, APP_ID, APP_KEY, listener());
        return open(SplashActivity.class);
    }

    private void waitForLine(Activity splash, String line) {
        waitUntil(() -> line.equals(((TextView) splash.findViewById(R.id.el_init_text)).getText().toString()));
    }

    @Test
    public void newerVersionUpgradesTheChangedBundlesAndRestarts() throws Exception {
        // Both the manifest and the update name lib at version 2, above its current 1, so the
        // patch is fetched.
        Activity splash = offer("{api: '${server}/api', versionCode: 2, manifest: {bundles: [{pkg: '" + LIB
                + "', versionCode: 2}]}, updates: [{pkg: '" + LIB + "', versionCode: 2, url: '${server}/files/lib-2.apk'}]}");
        waitForLine(splash, "更新完成，即将重启");
        assertEquals(server.url() + "/api", Config.API_URL);
        // The patch has replaced the bundle's apk, as Bundle.upgrade renames PACKAGE.apk.patch
        // over it.
        assertArrayEquals(patch, Files.readAllBytes(new File(bundles, LIB + ".apk").toPath()));
        // Version 2 now comes from the bundle.json that updateManifest wrote.
        assertEquals(2, (int) Small.getBundleVersions().get(LIB));
        // A restart follows, so the init listener is not called.
        assertTrue(reports.isEmpty());
    }

    @Test
    public void aManifestWithoutUpdatesIsAppliedAlone() throws Exception {
        Activity splash = offer("{api: '${server}/api', versionCode: 2, manifest: {bundles: [{pkg: '" + LIB
                + "', versionCode: 2}]}}");
        waitForLine(splash, "更新完成，即将重启");
        assertEquals(2, (int) Small.getBundleVersions().get(LIB));
        // The apk is still the built bundle, longer than the 12-byte patch, so nothing replaced
        // it.
        assertTrue(new File(bundles, LIB + ".apk").length() > patch.length);
    }

    @Test
    public void bundlesAlreadyAtTheirVersionAreNotFetched() throws Exception {
        // The update is for version 1, which the bundle already has, so nothing is fetched and
        // init goes on.
        Activity splash = offer("{api: '${server}/api', versionCode: 2, updates: [{pkg: '" + LIB
                + "', versionCode: 1, url: '${server}/files/lib-2.apk'}]}");
        waitForLine(splash, "已是最新版本");
        waitUntil(() -> !reports.isEmpty());
        assertEquals("[1:初始化成功]", reports.toString());
        assertTrue(new File(bundles, LIB + ".apk").length() > patch.length);
    }

    @Test
    public void anUnknownBundleStopsTheUpgrade() throws Exception {
        // No bundle of that package is loaded, so getBundle gives null and the upgrade stops
        // without calling init.
        Activity splash = offer("{api: '${server}/api', versionCode: 2, updates: [{pkg: 'com.pt.sdk.other', versionCode: 1,"
                + " url: '${server}/files/lib-2.apk'}]}");
        waitForLine(splash, "找不到要更新的组件");
        assertTrue(reports.isEmpty());
    }

    @Test
    public void anUnreadableReplyGoesOnToInit() throws Exception {
        // The update entry has no pkg and no url; the splash reports it and still runs init.
        Activity splash = offer("{api: '${server}/api', versionCode: 2, updates: [{versionCode: 2}]}");
        waitForLine(splash, "更新信息无法读取");
        waitUntil(() -> !reports.isEmpty());
        assertEquals("[1:初始化成功]", reports.toString());
    }
}
