package com.pt.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.pt.sdk.app.main.R;
import com.pt.sdk.app.main.activity.SplashActivity;
import com.pt.sdk.app.main.page.LoginPage;
import com.pt.sdk.app.main.page.LoginXPage;
import com.pt.sdk.lib.bean.UserInfo;
import com.pt.sdk.lib.core.Config;
import com.pt.sdk.lib.core.SDKProxy;
import com.pt.sdk.lib.core.page.IPage;
import com.pt.sdk.lib.core.page.PageActivity;
import com.pt.sdk.lib.listener.CallbackListener;
import com.pt.sdk.lib.utils.Utils;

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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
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
    /** The server's folder: its data file, and the files that it serves. */
    protected File serverDir;
    protected File bundles;
    /** What the game's listeners got, as "status:result". */
    protected final List<String> reports = new ArrayList<>();
    /** Activities started and not yet shown. */
    private final List<Intent> started = new ArrayList<>();

    @Before
    public void setUpGame() throws Exception {
        // The SDK keeps its state in statics, which outlive a test here as they would not outlive the app.
        reset(SDKProxy.class, "instance", null);
        SDKProxy.urlMap.clear();
        reset(IPage.class, "pages", new ArrayList<>());
        reset(Utils.class, "lastClickTime", 0L);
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

    protected static void reset(Class<?> type, String name, Object value) throws Exception {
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
        serverDir = dir;
        server = new SdkServer(0, file);
        // The API's address comes from the upgrade reply, as it does for the game.
        Config.UPGRADE_URL = server.url() + "/upgrade";
        return data;
    }

    protected interface Edit {
        void apply(JSONObject data) throws Exception;
    }

    /** Calls init and runs the splash that it starts until the init listener hears. */
    protected SplashActivity init() {
        SDKProxy.getInstance().init(game, APP_ID, APP_KEY, listener());
        SplashActivity splash = open(SplashActivity.class);
        waitUntil(() -> !reports.isEmpty());
        return splash;
    }

    /** The server stand-in on its own data, and the SDK ready; the reports start empty. */
    protected void initialized() throws Exception {
        startServer(null);
        init();
        assertEquals("[1:初始化成功]", reports.toString());
        reports.clear();
    }

    /** A listener of the game's that writes down what it hears. */
    protected <T> CallbackListener<T> listener() {
        return (status, result) -> reports.add(status + ":"
                + (result instanceof UserInfo ? ((UserInfo) result).getUserName() : result));
    }

    /** Posts a form to the server stand-in, as another client would, and returns its reply. */
    protected String post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Registers an account on the server, as another device would have. */
    protected void register(String name, String password) throws Exception {
        assertTrue(post("/api/reg", "username=" + name + "&password=" + password).contains("\"status\":1"));
    }

    /** The server ready, an account registered on it, and the SDK logged in with it. */
    protected void loggedIn() throws Exception {
        initialized();
        register("player", "secret1");
        login("player", "secret1");
    }

    /** After init, logs in through the login and password pages; the reports start empty again. */
    protected void login(String name, String password) throws Exception {
        reset(Utils.class, "lastClickTime", 0L);
        SDKProxy.getInstance().login(listener());
        click(open(LoginPage.class), R.id.el_btn_login);
        Activity form = open(LoginXPage.class);
        type(form, R.id.el_username, name);
        type(form, R.id.el_password, password);
        reports.clear();
        click(form, R.id.el_btn_submit);
        waitUntil(() -> !reports.isEmpty());
        assertEquals("1:" + name, reports.remove(0));
    }

    /** The activity or page that was started and is not yet shown, created and shown as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started.add(intent);
        }
        for (Intent candidate : started) {
            if (type.getName().equals(candidate.getComponent().getClassName())
                    || type.getName().equals(candidate.getStringExtra(PageActivity.KEY_PAGE))) {
                started.remove(candidate);
                Class<T> activity = (Class<T>) (IPage.class.isAssignableFrom(type) ? PageActivity.class : type);
                return Robolectric.buildActivity(activity, candidate).setup().get();
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started: " + started);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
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

    /** The view of that id in a window over the game, or null. */
    protected static View floating(int id) {
        WindowManager manager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
            if (view.findViewById(id) != null) {
                return view.findViewById(id);
            }
        }
        return null;
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
