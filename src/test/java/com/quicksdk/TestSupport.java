/*
 * Base class for the SDK tests. All test classes share one BackendServer on port 18080, started on
 * first use and kept in a static field. Before each test, reset drops the QuickSDK instance, the
 * logged-in user and the plugin records, and then a fresh Activity is built; a subclass's own
 * @Before runs after this. setConfig writes straight into AppConfig's private Properties. await
 * keeps running main-thread tasks until asynchronous results appear, and received searches the
 * backend's request log. Recorder and RecordingPlugin turn callbacks into strings and arrays that
 * tests can assert on.
 */
package com.quicksdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.quicksdk.plugin.IPlugin;
import com.quicksdk.plugin.PluginManager;
import com.quicksdk.server.BackendServer;
import com.quicksdk.utility.AppConfig;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests: the backend stand-in on the configured port, singletons reset and an activity
 * before each test, config values set through reflection, waiting for background results, and
 * recording notifiers and plugins.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {

    /**
     * Static, so one server serves every test class in the JVM; nothing here stops it.
     */
    private static BackendServer backend;

    protected Activity activity;

    /**
     * Makes sure the server is listening before any test in a subclass sends a request.
     */
    @BeforeClass
    public static void startBackend() {
        backend();
    }

    @Before
    public void setUpSdk() throws Exception {
        reset();
        // setup() takes the activity through create, start, resume and visible.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The backend stand-in on 127.0.0.1:18080, the address qk_config.properties names. */
    public static synchronized BackendServer backend() {
        // Synchronized with a null check, so callers never start a second server on the fixed
        // port.
        if (backend == null) {
            backend = BackendServer.start(18080);
        }
        return backend;
    }

    public static void setConfig(String key, String value) throws Exception {
        // Writes into the AppConfig singleton's in-memory Properties. reset() does not clear them,
        // so a test sets every key it relies on.
        Field field = AppConfig.class.getDeclaredField("config");
        field.setAccessible(true);
        ((Properties) field.get(AppConfig.getInstance())).setProperty(key, value);
    }

    /** Runs the main looper until the condition holds, for up to 15 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 15000 ms. The condition is checked before each pass, so if it is already
        // true, nothing is idled. Each pass runs the queued main-looper tasks, which delivers
        // callbacks posted from background threads, then sleeps 10 ms so that background work can
        // move on.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // An AssertionError makes JUnit report the timeout as a test failure.
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** True once the backend has received a request whose record contains every part. */
    public static boolean received(String... parts) {
        // Locks the request list for the whole scan.
        synchronized (backend().requests) {
            for (String request : backend().requests) {
                // All parts must occur in the same request. With no parts, any request matches;
                // with an empty log, the result is false.
                boolean all = true;
                for (String part : parts) {
                    all &= request.contains(part);
                }
                if (all) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Clears the state that the SDK's singletons keep from one test to the next. */
    public static void reset() throws Exception {
        // Clears the private static instance field, so the previous test's QuickSDK, with its
        // notifiers, is dropped.
        Field field = QuickSDK.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        User.getInstance().setUserInfo(null);
        // Static, so records would otherwise pile up across tests and shift the indexes that tests
        // read.
        RecordingPlugin.calls.clear();
    }

    /** Lists the recording plugins in the config and has PluginManager create them. */
    public static void usePlugins(Context context) throws Exception {
        // A comma-separated list of class names with RecordingPlugin first. init runs after the
        // config is written so that it reads this list.
        setConfig("plugins", RecordingPlugin.class.getName() + "," + OtherPlugin.class.getName());
        PluginManager.getInstance().init(context);
    }

    /** Records every notifier call as "method arg ...", user infos as their uid. */
    public static class Recorder implements LoginNotifier, SwitchAccountNotifier, PayNotifier {

        /**
         * Synchronized because tests read it in await while callbacks add to it.
         */
        public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        /**
         * Holds the user from the last login or switch success.
         */
        public UserInfo userInfo;

        @Override
        public void onSuccess(UserInfo userInfo) {
            this.userInfo = userInfo;
            events.add("onSuccess " + userInfo.getUID());
        }

        /**
         * Login and switch failures share this two-argument form; pay failures use the
         * three-argument form below, so the two show up as events with different numbers of
         * fields.
         */
        @Override
        public void onFailed(String message, String detail) {
            events.add("onFailed " + message + " " + detail);
        }

        @Override
        public void onCancel() {
            events.add("onCancel");
        }

        @Override
        public void onSuccess(String cpOrderId, String queryToken, String rawData) {
            // rawData is left out of the event string.
            events.add("onSuccess " + cpOrderId + " " + queryToken);
        }

        @Override
        public void onFailed(String cpOrderId, String message, String code) {
            events.add("onFailed " + cpOrderId + " " + message + " " + code);
        }

        @Override
        public void onCancel(String cpOrderId) {
            events.add("onCancel " + cpOrderId);
        }
    }

    /** A plugin that records each event's node and arguments. */
    public static class RecordingPlugin implements IPlugin {

        /**
         * Static, so records from every plugin instance go into one list. Each entry is {plugin
         * instance, node, args array}.
         */
        public static final List<Object[]> calls = Collections.synchronizedList(new ArrayList<Object[]>());

        @Override
        public void callPlugin(String node, Object... args) {
            calls.add(new Object[] {this, node, args});
        }
    }

    /** A second plugin class, listed after RecordingPlugin. */
    public static class OtherPlugin extends RecordingPlugin {
    }
}
