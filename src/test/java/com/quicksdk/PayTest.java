/*
 * Drives Payment.pay end to end and checks four things: the events the Recorder gets as pay
 * notifier, how the order's own fields were rewritten, what the backend received, and which plugin
 * nodes fired. setUp registers a fresh Recorder and a logged-in user before each test. Each test
 * builds its order with order() and may change config first through setConfig. payAndAwait then
 * idles the main looper until the first pay event arrives, because a logged-in payment reports its
 * result later, not during the pay call.
 */
package com.quicksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quicksdk.apiadapter.channel.check.LimitAlertDialogLayout;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.plugin.PluginNode;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Payment.pay through the backend stand-in and the billing stand-in.
 */
public class PayTest extends TestSupport {

    /**
     * Registered as the pay notifier in setUp; each test compares its events list as one string,
     * for example "[onFailed cp1 渠道未完成支付 -1]".
     */
    private Recorder pay;

    private UserInfo userInfo;

    @Before
    public void setUp() throws Exception {
        // TestSupport.setUpSdk has already cleared the QuickSDK instance and the user, because a
        // superclass @Before runs first, so the notifier and user must be set again here for every
        // test.
        pay = new Recorder();
        QuickSDK.getInstance().setPayNotifier(pay);
        userInfo = new UserInfo();
        userInfo.setUID("u1");
        userInfo.setUserName("name");
        userInfo.setToken("t1");
        User.getInstance().setUserInfo(userInfo);
    }

    /**
     * The amount is the order total; tests read the derived unit price and description back from
     * the same object after paying.
     */
    private static OrderInfo order(String cpOrderId, String goodsId, int count, double amount) {
        OrderInfo order = new OrderInfo();
        order.setCpOrderID(cpOrderId);
        order.setGoodsID(goodsId);
        order.setGoodsName("gems");
        order.setCount(count);
        order.setAmount(amount);
        return order;
    }

    private void payAndAwait(OrderInfo order) throws Exception {
        Payment.getInstance().pay(activity, order, new GameRoleInfo());
        // Waits only for the first event, so a caller that expects further events or none at all
        // must wait on something else.
        await(() -> !pay.events.isEmpty());
    }

    @Test
    public void payWithoutLoginFailsAtOnce() {
        // No await is needed: without user info the failure is reported during the pay call. Its
        // code is empty, which leaves the trailing space in the expected string.
        User.getInstance().setUserInfo(null);
        Payment.getInstance().pay(activity, order("cp0", "g1", 1, 6), new GameRoleInfo());
        assertEquals("[onFailed cp0 用户未登录 ]", pay.events.toString());
    }

    @Test
    public void loggedInPayNormalisesTheOrderAndEndsUnpaidAtTheChannel() throws Exception {
        usePlugins(activity);
        // The config key is the Base64 of "g1" and its value the Base64 of "g9"; the order's " g1
        // " still ends up as g9, so the padded id is matched against this entry.
        setConfig(Base64.encodeToString("g1".getBytes(), Base64.NO_WRAP),
                Base64.encodeToString("g9".getBytes(), Base64.NO_WRAP));
        OrderInfo order = order("cp1", " g1 ", 3, 30);
        payAndAwait(order);

        assertEquals("[onFailed cp1 渠道未完成支付 -1]", pay.events.toString());
        assertEquals("g9", order.getGoodsID());
        // The description is the count followed by the goods name (3 + "gems"), and the price is
        // the amount over the count: 30 / 3 = 10.0.
        assertEquals("3gems", order.getGoodsDesc());
        assertEquals(10.0, order.getPrice(), 0);
        assertTrue(received("/v1/order/orderpay", "\"cp_order_id\":\"cp1\"", "\"goods_id\":\"g9\""));
        // Both listed plugins record each node, so index 1 holds the second plugin's BEFORE_PAY
        // and index 2 is the first record of the next node.
        assertEquals(PluginNode.BEFORE_PAY, RecordingPlugin.calls.get(0)[1]);
        assertEquals(PluginNode.BEFOER_CHANNEL_PAY, RecordingPlugin.calls.get(2)[1]);
    }

    @Test
    public void tradePercentScalesTheAmountAndASmallUnitPriceStaysOne() throws Exception {
        // With trade_percent 2, the 0.5 amount becomes 0.5 × 2 = 1.0, and with a count of 1 the
        // unit price is 1.0 / 1 = 1.0.
        setConfig("trade_percent", "2");
        OrderInfo order = order("cp2", "g2", 1, 0.5);
        payAndAwait(order);
        assertEquals(1.0, order.getPrice(), 0);
        assertEquals(1.0, order.getAmount(), 0);
        assertTrue(received("\"cp_order_id\":\"cp2\"", "\"amount\":1"));
    }

    @Test
    public void quickGamePaySkipsTheChannel() throws Exception {
        usePlugins(activity);
        // Quick-game pay sends the payment to the plugins and not to the channel, so no pay event
        // comes back and payAndAwait cannot be used; the test waits for six plugin records
        // instead.
        userInfo.setIsQGPay(true);
        Payment.getInstance().pay(activity, order("cp4", "g4", 1, 6), new GameRoleInfo());
        await(() -> RecordingPlugin.calls.size() == 6);
        // The fifth record's args array holds the function name as its second argument.
        assertEquals("switchToQkGamePay", ((Object[]) RecordingPlugin.calls.get(4)[2])[1]);
        assertTrue(pay.events.isEmpty());
    }

    @Test
    public void backendRefusalsShowTheLimitDialogOrAToast() throws Exception {
        // The backend refuses an amount of 0 with code 80001, and this refusal is shown in a
        // dialog whose LimitAlertDialogLayout holds the message as its second child.
        payAndAwait(order("cp5", "g5", 1, 0));
        assertEquals("[onFailed cp5 充值金额无效 80001]", pay.events.toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        LimitAlertDialogLayout layout = (LimitAlertDialogLayout) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("充值金额无效", ((TextView) layout.getChildAt(1)).getText().toString());

        // Cleared so that the next payAndAwait waits for the second order's event and does not
        // return at once on the first one.
        pay.events.clear();
        // An empty order id is refused with 80000 and shown as a toast, not the dialog; the empty
        // id gives the double space in the event.
        payAndAwait(order("", "g6", 1, 6));
        assertEquals("[onFailed  订单号不能为空 80000]", pay.events.toString());
        assertEquals("订单号不能为空", ShadowToast.getTextOfLatestToast());
    }
}
