/*
 * Runs login, refused login, account switching and real-name registration end to end through the
 * channel adapter and the backend. Notifier results are watched through Recorder and plugin events
 * through RecordingPlugin.calls. Results reach the notifiers after the calling method returns, so
 * each test waits on a recorder before asserting.
 */
package com.quicksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import com.quicksdk.entity.UserInfo;
import com.quicksdk.net.Connect;
import com.quicksdk.plugin.PluginNode;

import org.junit.Test;

import java.util.Arrays;

/**
 * Login and Extend's channel functions, through the channel stand-in and the backend stand-in.
 */
public class ChannelTest extends TestSupport {

    @Test
    public void loginSignsInThroughTheChannelAndTheBackend() throws Exception {
        Recorder login = new Recorder();
        QuickSDK.getInstance().setLoginNotifier(login);
        // login returns before any result exists, so await polls until the notifier gets an event.
        User.getInstance().login(activity);
        await(() -> !login.events.isEmpty());

        UserInfo userInfo = User.getInstance().getUserInfo();
        assertEquals("onSuccess " + userInfo.getUID(), login.events.get(0));
        // UIDs from the channel start with "xq", and the user name is "player_" followed by the
        // UID.
        assertTrue(userInfo.getUID().startsWith("xq"));
        assertEquals("player_" + userInfo.getUID(), userInfo.getUserName());
        // The token from the channel is what checkLogin sends to the backend.
        assertTrue(received("/v2/users/checkLogin", userInfo.getToken()));
    }

    @Test
    public void refusedLoginReachesOnFailedAndKeepsTheUser() throws Exception {
        UserInfo before = new UserInfo();
        User.getInstance().setUserInfo(before);
        Recorder login = new Recorder();
        // A login with an empty token; the failure message and code 10001 come back through
        // onFailed.
        Connect.getInstance().login(activity, "u1", "name", "", login);
        await(() -> !login.events.isEmpty());
        assertEquals("onFailed token无效 10001", login.events.get(0));
        // A failed login must leave the stored UserInfo object in place.
        assertSame(before, User.getInstance().getUserInfo());
    }

    @Test
    public void switchAccountReachesTheLoginNotifierThenTheSwitchNotifier() throws Exception {
        usePlugins(activity);
        Recorder login = new Recorder();
        QuickSDK.getInstance().setLoginNotifier(login);
        // With no switch-account notifier set, the switch result goes to the login notifier.
        Extend.getInstance().callFunction(activity, FuncType.SWITCH_ACCOUNT);
        await(() -> !login.events.isEmpty());
        assertTrue(login.events.get(0).startsWith("onSuccess xq"));

        Recorder switched = new Recorder();
        QuickSDK.getInstance().setSwitchAccountNotifier(switched);
        // Once a switch notifier is set, the second switch reports there and the login notifier
        // receives nothing more.
        Extend.getInstance().callFunctionWithParams(activity, FuncType.SWITCH_ACCOUNT, "p");
        await(() -> !switched.events.isEmpty());
        assertEquals(1, login.events.size());
        // Each switch issues a new token, and User keeps the latest one.
        assertNotEquals(login.userInfo.getToken(), switched.userInfo.getToken());
        assertEquals(switched.userInfo.getToken(), User.getInstance().getUserInfo().getToken());

        assertEquals(PluginNode.AT_CALL_EXTEND_FUNCTION, RecordingPlugin.calls.get(0)[1]);
        // The plain call sends the activity and the function number. The call with params adds
        // them as a third element, read from entry 2.
        assertEquals("[" + activity + ", 107]", Arrays.toString((Object[]) RecordingPlugin.calls.get(0)[2]));
        Object[] withParams = (Object[]) RecordingPlugin.calls.get(2)[2];
        assertEquals("[p]", Arrays.toString((Object[]) withParams[2]));
    }

    @Test
    public void realNameRegisterSendsBothPluginEventsBeforeTheChannelRefuses() throws Exception {
        usePlugins(activity);
        UserInfo userInfo = new UserInfo();
        User.getInstance().setUserInfo(userInfo);
        BaseCallBack callback = new BaseCallBack() {
            @Override
            public void onSuccess(Object... obj) {
                RecordingPlugin.calls.add(new Object[] {"callback", "onSuccess"});
            }

            @Override
            public void onFailed(Object... obj) {
                RecordingPlugin.calls.add(new Object[] {"callback", "onFailed"});
            }
        };
        assertTrue(Extend.getInstance().isFunctionSupported(FuncType.REAL_NAME_REGISTER));
        assertFalse(Extend.getInstance().isFunctionSupported(FuncType.SHARE));
        Extend.getInstance().callFunctionWithParamsCallBack(activity, FuncType.REAL_NAME_REGISTER, callback, "p");

        // Five records: two plugins each see two events, and then the callback adds its own record
        // last.
        assertEquals(5, RecordingPlugin.calls.size());
        assertEquals(105, ((Object[]) RecordingPlugin.calls.get(0)[2])[1]);
        Object[] second = (Object[]) RecordingPlugin.calls.get(2)[2];
        assertEquals(10087, second[1]);
        // The second event carries the current UserInfo as the first of its extra arguments.
        assertSame(userInfo, ((Object[]) second[2])[0]);
        // The callback's onFailed runs only after both plugin events have been recorded.
        assertEquals("onFailed", RecordingPlugin.calls.get(4)[1]);
    }
}
