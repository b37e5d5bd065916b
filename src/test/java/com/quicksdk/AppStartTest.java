/*
 * Checks the app's startup work under Robolectric and what QuickSDK and Extend expose afterwards.
 * On start the app loads the config, installs a crash handler, fetches the server list and updates
 * AppConfig's network type when connectivity changes. Further tests cover the crash handler
 * passing crashes on and plugins built from the plugins config during onCreate. Others cover
 * notifier wrapping with null notifiers, the switch-account fallback, the argument packing of
 * Extend.callPlugin, and config and device-ID queries.
 */
package com.quicksdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.quicksdk.ex.ExCollector;
import com.quicksdk.notifier.InitNotifierWrapper;
import com.quicksdk.notifier.PayNotifierWrapper;
import com.quicksdk.plugin.PluginNode;
import com.quicksdk.plugin.PluginStatus;
import com.quicksdk.utility.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * App start, QuickSDK's notifiers and settings, and Extend's plugin and config queries.
 */
public class AppStartTest extends TestSupport {

    private Application app;

    @Before
    public void setUp() {
        // The application Robolectric created, whose onCreate has already run before each test.
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void appStartLoadsConfigWatchesNetworkAndFetchesServerList() throws Exception {
        // Robolectric instantiated QuickSdkApplication, so its startup work has already run by the
        // time the assertions below execute.
        assertTrue(app instanceof QuickSdkApplication);
        assertEquals("demo", AppConfig.getInstance().getProductCode());
        // Compared by name prefix, so a nested or anonymous class declared inside ExCollector also
        // passes.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName()
                .startsWith(ExCollector.class.getName()));
        // The server-list fetch does not finish synchronously, so await polls until the backend
        // has logged it.
        await(() -> received("GET /servers/demo-1.html"));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow sets the active network without real hardware; the broadcast then makes
        // registered receivers re-read it.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered on the main looper, and idling it runs the receiver before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConnectivityManager.TYPE_WIFI, AppConfig.getInstance().getNetType());
        // A null active network must set the type back to -1.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, AppConfig.getInstance().getNetType());
    }

    @Test
    public void crashHandlerHandsOnToThePreviousHandler() {
        final Throwable[] seen = new Throwable[1];
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // A recording handler becomes the previous default before ExCollector.init installs its
        // own handler over it.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> seen[0] = throwable);
        ExCollector.init(app);
        RuntimeException crash = new RuntimeException("crash");
        // Invokes ExCollector's handler directly instead of crashing a real thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        // Restores the pre-test default so neither handler leaks into other tests.
        Thread.setDefaultUncaughtExceptionHandler(previous);
        // The same instance arrives, so ExCollector passed the throwable on unchanged.
        assertSame(crash, seen[0]);
    }

    @Test
    public void onCreateCreatesListedPluginsInOrderAndSendsThemTheEvent() throws Exception {
        // Two class names with a space after the comma, so each name in the plugins list must be
        // trimmed before the class is loaded.
        setConfig("plugins", RecordingPlugin.class.getName() + ", " + OtherPlugin.class.getName());
        // A second onCreate, after Robolectric's own, creates the plugins listed now.
        app.onCreate();
        assertEquals(2, RecordingPlugin.calls.size());
        // Event order follows list order: the RecordingPlugin first, then the OtherPlugin.
        assertFalse(RecordingPlugin.calls.get(0)[0] instanceof OtherPlugin);
        assertTrue(RecordingPlugin.calls.get(1)[0] instanceof OtherPlugin);
        for (Object[] call : RecordingPlugin.calls) {
            assertEquals(PluginNode.ONAPPLICATION_ONCREATE, call[1]);
            // Each plugin gets the node name and, as its arguments, the Application followed by
            // the status string.
            assertArrayEquals(new Object[] {app, PluginStatus.ONAPPLICATION_ONCREATE}, (Object[]) call[2]);
        }
    }

    @Test
    public void notifiersAreWrappedAndSettingsRoundTrip() {
        Recorder recorder = new Recorder();
        // setPayNotifier returns the SDK for chaining and stores a PayNotifierWrapper around the
        // given notifier.
        QuickSDK sdk = QuickSDK.getInstance().setPayNotifier(recorder);
        assertTrue(sdk.getPayNotifier() instanceof PayNotifierWrapper);
        // The wrapper forwards to the recorder, which logs the method name and its arguments
        // separated by spaces.
        sdk.getPayNotifier().onFailed("cp1", "message", "1");
        assertEquals("onFailed cp1 message 1", recorder.events.get(0));
        // A wrapper around null must not throw when one of its methods is called.
        new InitNotifierWrapper(null).onSuccess();
        sdk.setLoginNotifier(null).getLoginNotifier().onCancel();

        assertTrue(sdk.isShowExitDialog());
        sdk.setShowExitDialog(false);
        assertFalse(sdk.isShowExitDialog());
        sdk.setIsLandScape(true);
        assertTrue(sdk.isLandscape());
        sdk.setDebugMode(true);
        // setDebugMode on QuickSDK writes through to AppConfig.
        assertTrue(AppConfig.getInstance().getDebugMode());
    }

    @Test
    public void switchAccountFallsBackToALoginNotifierSetLater() {
        QuickSDK sdk = QuickSDK.getInstance();
        // Neither a switch-account nor a login notifier is set yet, and onCancel must still not
        // throw.
        sdk.getSwitchAccountNotifier().onCancel();
        Recorder login = new Recorder();
        // Still no switch-account notifier is set, so the switch failure goes to this login
        // notifier.
        sdk.setLoginNotifier(login);
        sdk.getSwitchAccountNotifier().onFailed("gone", "9");
        assertEquals("[onFailed gone 9]", login.events.toString());
    }

    @Test
    public void extendCallPluginPassesArgumentsAsGiven() throws Exception {
        usePlugins(app);
        BaseCallBack callback = new BaseCallBack() {
            @Override
            public void onSuccess(Object... obj) {
            }

            @Override
            public void onFailed(Object... obj) {
            }
        };
        Extend.getInstance().callPlugin(activity, 7, "a", "b");
        Extend.getInstance().callPlugin(activity, 8, callback, "c");
        // Two plugins each record both calls. Entries 0 and 1 belong to the first call and entries
        // 2 and 3 to the second.
        assertEquals(4, RecordingPlugin.calls.size());
        // Without a callback, the arguments arrive as [activity, type, extra args].
        Object[] plain = (Object[]) RecordingPlugin.calls.get(1)[2];
        assertSame(activity, plain[0]);
        assertEquals(7, plain[1]);
        assertArrayEquals(new Object[] {"a", "b"}, (Object[]) plain[2]);
        // With a callback, the arguments become [callback, the same triple as without one].
        Object[] withCallback = (Object[]) RecordingPlugin.calls.get(3)[2];
        assertSame(callback, withCallback[0]);
        Object[] nested = (Object[]) withCallback[1];
        assertSame(activity, nested[0]);
        assertEquals(8, nested[1]);
        assertArrayEquals(new Object[] {"c"}, (Object[]) nested[2]);
    }

    @Test
    public void extendAnswersConfigAndDeviceQueries() throws Exception {
        Extend extend = Extend.getInstance();
        assertEquals("demo", extend.getExtrasConfig("product_code"));
        setConfig("channel_type", "3");
        setConfig("check_channel_type", "7");
        // getChannelType answers check_channel_type. getParentChannelType falls back to
        // channel_type until parent_channelcode is set.
        assertEquals(7, extend.getChannelType());
        assertEquals(3, extend.getParentChannelType());
        setConfig("parent_channelcode", "42");
        assertEquals(42, extend.getParentChannelType());

        // Robolectric's settings provider lets the test fix the Android ID that getDeviceID
        // returns.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        assertEquals("device-1", extend.getDeviceID(activity));
        String oaid = AppConfig.getInstance().getOaidwithSDK(activity);
        assertFalse(oaid.isEmpty());
        // getOAID returns the value stored by the getOaidwithSDK call just above.
        assertEquals(oaid, extend.getOAID(activity));
    }
}
