/*
 * Checks a remote endpoint for a newer app version, downloads changed plugin bundles, applies them
 * and restarts the process. check() posts a progress message and calls API.upgrade. Its success
 * callback may replace Config.API_URL, builds an UpgradeInfo when the response's versionCode
 * exceeds Config.VERSION_CODE, and hands it to update(). update() runs on a new thread: it updates
 * the manifest first, then downloads each package into its bundle's patch file and upgrades that
 * bundle, and schedules restart() three seconds after the last one. Each stage reports to the
 * static handler with a message code and a string resource, so handler and context must be set
 * before check() runs.
 */
package com.pt.sdk.app.main.upgrade;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.pt.sdk.lib.Logger;
import com.pt.sdk.lib.core.API;
import com.pt.sdk.lib.core.Config;
import com.pt.sdk.lib.utils.AppContextHelper;
import com.pt.sdk.lib.utils.UIHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.jaltador.small.Bundle;
import net.jaltador.small.Small;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpgradeManager {
    /**
     * Target of every status Message this class sends; the meaning of codes 1 to 4 is left to
     * whoever handles them, and it must be non-null before check().
     */
    public static Handler handler;
    /**
     * Used to look up the status strings by resource id; restart() uses the application from
     * AppContextHelper instead.
     */
    public static Context context;
    private static final String TAG = "UpgradeManager";

    /**
     * One bundle to refresh: its package name and the URL its patch is downloaded from.
     */
    private static class PackageInfo {
        public String packageName;
        public int version;
        public String url;
    }

    /**
     * Parsed upgrade response: manifest stays null and packages stays empty when the app is
     * already current or the response has neither.
     */
    private static class UpgradeInfo {
        public JSONObject manifest;
        public List<PackageInfo> packages = new ArrayList<>();
    }

    private static void update(final UpgradeInfo upgradeInfo) {
        // With no manifest and no packages there is nothing to apply, so code 3 is sent and no
        // thread is started.
        if (upgradeInfo.manifest == null && (upgradeInfo.packages == null || upgradeInfo.packages.size() == 0)) {
            Message.obtain(handler, 3, context.getResources().getString(2030305362)).sendToTarget();
            return;
        }
        // The downloads block, so the whole upgrade runs off the calling thread and reports only
        // through handler.
        Thread myThread = new Thread(new Runnable() {// 创建子线程
            @Override
            public void run() {
                try {

                    if (upgradeInfo.manifest != null) {
                        Message.obtain(handler, 1,
                                context.getResources().getString(2030305366)).sendToTarget();

                        // The manifest is applied before any bundle, so if Small rejects it the
                        // loop never runs and nothing is downloaded.
                        if (!Small.updateManifest(upgradeInfo.manifest, false)) {
                            Message.obtain(handler, 4,
                                    context.getResources().getString(2030305367)).sendToTarget();
                            return;
                        }
                    }
                    int count = 0;
                    for (PackageInfo info : upgradeInfo.packages) {
                        count++;

                        // The format string is filled with the position and the total, e.g. the
                        // second of three packages gives "2" and "3".
                        String msg = context.getResources().getString(2030305364);
                        msg = String.format(msg, count + "", "" + upgradeInfo.packages.size());

                        Message.obtain(handler, 1,
                                msg).sendToTarget();

                        Bundle bundle = Small.getBundle(info.packageName);
                        // A package name Small does not know stops the whole run, and bundles
                        // upgraded earlier in the loop stay upgraded.
                        if (bundle == null) {
                            Message.obtain(handler, 4,
                                    context.getResources().getString(2030305368)).sendToTarget();
                            return;
                        }
                        Logger.d(TAG, bundle.getPatchFile().getPath());
                        File patchFile = bundle.getPatchFile();
                        URL url = new URL(info.url);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        // Copies the response in 1 KB chunks over the bundle's patch file.
                        // Try-with-resources closes both streams even when the copy fails, and the
                        // exception then reaches the outer catch.
                        try (InputStream is = conn.getInputStream();
                             OutputStream os = new FileOutputStream(patchFile)) {
                            byte[] buf = new byte[1024];
                            int len;
                            while ((len = is.read(buf)) != -1) {
                                os.write(buf, 0, len);
                            }
                            os.flush();
                        }
                        // Runs only after the whole patch has been written and flushed.
                        bundle.upgrade();
                    }
                    Message.obtain(handler, 4,
                            context.getResources().getString(2030305369)).sendToTarget();
                    // The final message is sent first, and the restart runs on the UI handler
                    // three seconds later.
                    UIHandler.postDelay(new Runnable() {
                        @Override
                        public void run() {
                            restart();
                        }
                    }, 3000L);
                } catch (Exception e) {
                    // Any failure, such as a malformed URL or an I/O error mid-download, ends the
                    // run with code 2 and no restart.
                    Logger.e(TAG, e.toString());
                    Message.obtain(handler, 2, context.getResources().getString(2030305365)).
                            sendToTarget();
                }
            }
        });
        myThread.start();
    }

    /**
     * Schedules the launcher activity one second ahead with AlarmManager, then ends the process so
     * the app comes back as a fresh process.
     */
    private static void restart() {

        Intent intent = AppContextHelper.application().getPackageManager()
                .getLaunchIntentForPackage(AppContextHelper.application().getPackageName());
        PendingIntent restartIntent = PendingIntent.getActivity(AppContextHelper.application(), 0,
                intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) AppContextHelper.application()
                .getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device, so if it is asleep the relaunch waits until it wakes.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
        // The alarm must be set before exit, since nothing in this process runs after it.
        System.exit(0);
    }


    public static void check() {
        Logger.d(TAG, "Config.API_URL = " + Config.API_URL);
        Logger.d(TAG, "Config.UPGRADE_URL = " + Config.UPGRADE_URL);

        Message.obtain(handler, 1,
                context.getResources().getString(2030305358)).sendToTarget();
        API.upgrade(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Logger.d(TAG, response.toString());

                UpgradeInfo upgradeInfo = new UpgradeInfo();
                try {
                    String api = response.optString("api");
                    // A missing or empty api field leaves Config.API_URL unchanged.
                    if (api.length() > 0) {
                        Config.API_URL = api;
                    }

                    Logger.d(TAG, "-------------Config.API_URL = " + Config.API_URL);

                    // optInt gives 0 for a missing field, so for any positive VERSION_CODE the
                    // test fails and an empty UpgradeInfo is passed on.
                    int versionCode = response.optInt("versionCode");
                    if (Config.VERSION_CODE < versionCode) {
                        upgradeInfo.manifest = response.has("manifest") ? response.getJSONObject("manifest") : null;
                        JSONArray updates = response.optJSONArray("updates");
                        if (updates != null) {
                            int size = updates.length();
                            List<PackageInfo> packageInfos = new ArrayList<>(size);
                            Map<String, Integer> bundleVersions = Small.getBundleVersions();
                            Logger.d(TAG, bundleVersions.toString());
                            for (int i = 0; i < size; i++) {
                                JSONObject packageObject = updates.getJSONObject(i);
                                int version = packageObject.getInt("versionCode");
                                PackageInfo packageInfo;
                                String packageName = packageObject.getString("pkg");
                                // Queues a bundle that is not installed or whose installed version
                                // differs from the listed one. With installed 3, a listed 5 or 2
                                // is queued and a listed 3 is skipped.
                                if (bundleVersions.get(packageName) == null || bundleVersions.get(packageName) != version) {
                                    packageInfo = new PackageInfo();
                                    packageInfo.packageName = packageName;
                                    packageInfo.url = packageObject.getString("url");
                                    packageInfos.add(packageInfo);
                                }
                            }
                            upgradeInfo.packages = packageInfos;
                        }
                    }
                    Message.obtain(handler, 1,
                            context.getResources().getString(2030305359)).sendToTarget();
                    // Even an empty UpgradeInfo goes to update(), which turns it into the code 3
                    // message.
                    update(upgradeInfo);
                } catch (Exception e) {
                    // An update entry missing pkg, url or versionCode makes the JSON getter throw,
                    // and it lands here.
                    Logger.e(TAG, e.toString());
                    Message.obtain(handler, 2, context.getResources().getString(2030305360)).
                            sendToTarget();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Both failure overloads send the same string, whether the error body came back as
                // text or as JSON.
                Message.obtain(handler, 2, context.getResources().getString(2030305361)).
                        sendToTarget();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Message.obtain(handler, 2, context.getResources().getString(2030305361)).
                        sendToTarget();
            }
        });
    }
}
