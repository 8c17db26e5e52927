package com.pt.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.pt.sdk.app.main.activity.SplashActivity;
import com.pt.sdk.lib.core.Config;
import com.pt.sdk.lib.core.SDKProxy;
import com.pt.sdk.lib.core.page.PageActivity;

import net.jaltador.small.Small;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/**
 * Runs the SDK as a game would: a plain game activity loads the bundles through the bundle
 * framework stand-in and calls SDKProxy, against the server stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    protected static final String APP_ID = "10001";
    protected static final String APP_KEY = "b3f6c2d8e1a94f07";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected Activity game;
    protected SdkServer server;
    protected File bundles;
    /** What the game's listeners got, as "status:result". */
    protected final List<String> reports = new ArrayList<>();

    @Before
    public void setUpGame() throws Exception {
        // The SDK keeps its state in statics, which outlive a test here as they would not outlive the app.
        reset(SDKProxy.class, "instance", null);
        SDKProxy.urlMap.clear();
        reset(Class.forName("com.pt.sdk.lib.core.page.IPage"), "pages", new ArrayList<>());
        ShadowSettings.setCanDrawOverlays(true);
        game = Robolectric.setupActivity(Activity.class);
        bundles = folder.newFolder("bundles");
        Files.copy(new File("target/bundles/com.pt.sdk.lib.apk").toPath(), new File(bundles, "com.pt.sdk.lib.apk").toPath());
        Small.setUp(game, bundles);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private static void reset(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        if (value instanceof List) {
            ((List<?>) field.get(null)).clear();
        } else {
            field.set(null, value);
        }
    }

    /** Starts the server stand-in on data.json as changed by edit, in a folder of its own. */
    protected JSONObject startServer(Edit edit) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/sdkserver/data.json").toPath()),
                StandardCharsets.UTF_8));
        if (edit != null) {
            edit.apply(data);
        }
        File dir = folder.newFolder();
        File file = new File(dir, "data.json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        server = new SdkServer(0, file);
        Config.UPGRADE_URL = server.url() + "/upgrade";
        Config.API_URL = server.url() + "/api";
        return data;
    }

    protected interface Edit {
        void apply(JSONObject data) throws Exception;
    }

    /** Calls init and runs the splash that it starts until the init listener hears. */
    protected SplashActivity init() {
        SDKProxy.getInstance().init(game, APP_ID, APP_KEY, (status, text) -> reports.add(status + ":" + text));
        SplashActivity splash = started(SplashActivity.class);
        waitUntil(() -> !reports.isEmpty());
        return splash;
    }

    /** Logs in through the pages as a new user would: login page, register page. */
    protected void loginAsNewUser(String name, String password) {
        // TODO
    }

    /** The activity that was started last, created and shown as Android would. */
    protected <T extends Activity> T started(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected PageActivity page() {
        return started(PageActivity.class);
    }

    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
