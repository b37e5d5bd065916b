/*
 * Walks through the SDK as a game would. It starts the splash screen and registers login,
 * switch-account and pay notifiers that print each result and also add it to received. It then
 * logs in, pays and switches account, and after each step waits until received reaches an absolute
 * count: 2 after login (the splash line plus the login line), 3 after pay and 4 after the switch.
 * So each step must produce exactly one line. Nothing is asserted; the run fails only through
 * await's timeout.
 */
package com.quicksdk.example;

import android.app.Activity;
import android.graphics.Color;

import com.quicksdk.Extend;
import com.quicksdk.FuncType;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.QuickSdkSplashActivity;
import com.quicksdk.TestSupport;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The game's side of the SDK, run with {@code mvn -B test -Dtest=GameExample}: Robolectric starts
 * the app from the manifest against the backend stand-in, and each notifier prints what it gets.
 */
public class GameExample extends TestSupport {

    /** The game's splash screen: after the splash images the game starts. */
    public static class GameSplash extends QuickSdkSplashActivity {

        @Override
        public int getBackgroundColor() {
            return Color.BLACK;
        }

        @Override
        public void onSplashStop() {
            print("splash: done");
        }
    }

    /**
     * Static and never cleared, so the counts awaited below include every line printed since the
     * class was loaded.
     */
    private static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    private static void print(String line) {
        System.out.println(line);
        received.add(line);
    }

    @Test
    public void playsAsAGame() throws Exception {
        // setup() runs through visible, which ends the splash and prints its line before login
        // starts.
        final Activity game = Robolectric.buildActivity(GameSplash.class).setup().get();
        // The notifiers are set after setUpSdk's reset, so they land on the fresh QuickSDK
        // instance; each setter returns it for chaining.
        QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                print("login: success, uid " + userInfo.getUID() + ", user " + userInfo.getUserName());
            }

            @Override
            public void onFailed(String message, String detail) {
                print("login: failed, " + message + " " + detail);
            }

            @Override
            public void onCancel() {
                print("login: cancelled");
            }
        }).setSwitchAccountNotifier(new SwitchAccountNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                print("switch account: success, uid " + userInfo.getUID() + ", token " + userInfo.getToken());
            }

            @Override
            public void onFailed(String message, String detail) {
                print("switch account: failed, " + message + " " + detail);
            }

            @Override
            public void onCancel() {
                print("switch account: cancelled");
            }
        }).setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(String cpOrderId, String queryToken, String rawData) {
                print("pay: paid, order " + cpOrderId + ", " + queryToken);
            }

            @Override
            public void onFailed(String cpOrderId, String message, String code) {
                print("pay: failed, order " + cpOrderId + ", " + message + " (" + code + ")");
            }

            @Override
            public void onCancel(String cpOrderId) {
                print("pay: cancelled, order " + cpOrderId);
            }
        });

        // The login result arrives later through the backend; a count of 2 means the splash line
        // plus one login line.
        User.getInstance().login(game);
        await(() -> received.size() == 2);

        // Order and role fields are filled the way a game would fill them: 60 gems for an amount
        // of 6.
        OrderInfo order = new OrderInfo();
        order.setCpOrderID("game-order-1");
        order.setGoodsID("gems_60");
        order.setGoodsName("宝石");
        order.setCount(60);
        order.setAmount(6);
        GameRoleInfo role = new GameRoleInfo();
        role.setServerID("1");
        role.setGameRoleID("role-1");
        role.setGameRoleName("hero");
        Payment.getInstance().pay(game, order, role);
        // One pay line is expected, whether paid or failed.
        await(() -> received.size() == 3);

        // Switching account goes through Extend.callFunction and prints one switch line.
        Extend.getInstance().callFunction(game, FuncType.SWITCH_ACCOUNT);
        await(() -> received.size() == 4);
    }
}
