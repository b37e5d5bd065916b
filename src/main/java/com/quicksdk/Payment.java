/*
 * Places a payment order with the server through Connect and, once the server accepts it, hands
 * the order either to the channel's pay adapter or to a plugin when the user is flagged for QG
 * pay. pay checks that a user is logged in and fires the BEFORE_PAY plugin node, then calls doPay.
 * doPay rewrites the order's goods ID, description and unit price before sending it. The server's
 * answer comes back on an anonymous PayNotifier built inside doPay: success is routed to the
 * channel, while failures and cancels are forwarded to the notifier registered on QuickSDK. One
 * lazily created instance holds the adapter factory and the flags.
 */
package com.quicksdk;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.quicksdk.apiadapter.IAdapterFactory;
import com.quicksdk.apiadapter.channel.check.AlertDialog;
import com.quicksdk.apiadapter.channel.check.LimitAlertDialogLayout;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.ex.ExUtils;
import com.quicksdk.net.Connect;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.plugin.PluginManager;
import com.quicksdk.plugin.PluginNode;
import com.quicksdk.utility.AppConfig;
import com.quicksdk.utility.AdapterFactoryProvider;
import com.quicksdk.utility.RoleInfoLogger;
import com.quicksdk.utility.AppUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 支付相关接口实现类
 * 
 * @see #pay(Activity, com.quicksdk.entity.OrderInfo, GameRoleInfo)
 */
public class Payment {

    private static final String TAG = "BaseLib.Payment";

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static Payment instance = null;

    /**
     * Fetched once in the constructor; doPay uses its pay adapter twice, first to read extra pay
     * params and later to launch the channel payment.
     */
    private IAdapterFactory adapterFactory = null;

    /**
     * Set to true in the success callback just before the channel adapter is asked to pay; nothing
     * in this class sets it back to false.
     */
    public boolean channelPaid = false;
    /**
     * 是否第一次支付
     */
    private boolean isFirstPay = true;

    // 是否首次收到下单成功回调
    private boolean showSuccessHint = true;

    // 是否首次收到下单失败回调
    private boolean showFailHint = true;

    // 是否首次收到支付取消回调
    private boolean showCancelHint = true;

    public boolean enableOrderLog;

    public boolean enableFailRetry;

    public boolean enableSuccessRetry;

    /**
     * All three public switches start out true.
     */
    private Payment() {
        this.adapterFactory = AdapterFactoryProvider.getAdapterFactory();
        this.enableOrderLog = true;
        this.enableFailRetry = true;
        this.enableSuccessRetry = true;
    }

    /**
     * 获取实例
     * 
     * @return Payment 实例
     */
    public static Payment getInstance() {
        if (Payment.instance == null) {
            Payment.instance = new Payment();
        }
        return Payment.instance;
    }

    /**
     * 先向服务器下单，下单成功后调用渠道支付
     * 
     * @param activity
     *            当前Activity
     * @param orderInfo
     *            订单信息
     * @param roleInfo
     *            角色信息
     * @param userInfo
     *            用户信息
     */
    public void doPay(final Activity activity, final OrderInfo orderInfo,
            final GameRoleInfo roleInfo, final UserInfo userInfo) {

        // Any exception in the order flow, such as a null userInfo or goods ID, is logged and
        // reported to ExCollector under ExNode.PAY instead of reaching the caller; in that case
        // this method invokes no pay notifier callback.
        try {
            // Passed to Connect.pay and closed over the final activity, order, role and user
            // arguments, so the server's answer can launch the channel payment with the same
            // objects doPay rewrote.
            PayNotifier qkPayNotifier = new PayNotifier() {

                /**
                 * 下单成功后调用渠道支付，或交给插件处理快游戏支付
                 *
                 * @see PayNotifier#onSuccess(String, String, String)
                 */
                @Override
                public void onSuccess(String cpOrderId, String queryToken,
                        String rawData) {
                    Log.d(TAG, "qk pay success, call channel pay");
                    if (showSuccessHint) {
                        showSuccessHint = false;
                    }

                    // BEFOER_CHANNEL_PAY fires for every successful order, before the route is
                    // chosen, with the server's cpOrderId, queryToken and rawData.
                    PluginManager.getInstance().plugin(PluginNode.BEFOER_CHANNEL_PAY, activity, userInfo, orderInfo, roleInfo, cpOrderId, queryToken, rawData);
                    // getIsQGPay picks the route: when it is false the channel adapter pays, and
                    // when it is true the same plugin node fires a second time with the
                    // "switchToQkGamePay" marker and channelPaid is left unchanged.
                    if(!userInfo.getIsQGPay()){
                        channelPaid = true;
                        // 按配置的比例调整支付金额
                        if(!AppConfig.getInstance().getConfigValue("trade_percent").isEmpty()){
                            // The amount is multiplied by the integer trade_percent value,
                            // formatted to three decimals and parsed back. For example, an amount
                            // of 6.0 with trade_percent 10 gives 60.0, which is formatted as
                            // "60.000" and stored as 60.0.
                            double scaledAmount = orderInfo.getAmount()*Integer.valueOf(AppConfig.getInstance().getConfigValue("trade_percent"));
                            DecimalFormat decimalFormat = new DecimalFormat("#.000");
                            orderInfo.setAmount(Double.valueOf(decimalFormat.format(scaledAmount)));
                        }
                        // The channel receives the server's cpOrderId and rawData together with
                        // the order as possibly rescaled above.
                        adapterFactory.adtPay().pay(activity, cpOrderId, rawData,
                                orderInfo, roleInfo);
                    }else{
                        PluginManager.getInstance().plugin(PluginNode.BEFOER_CHANNEL_PAY, activity, "switchToQkGamePay", orderInfo, roleInfo, userInfo, cpOrderId, queryToken, rawData);
                    }
                }

                @Override
                public void onFailed(String cpOrderId, String message, String code) {
                	Log.d(TAG, "qk pay failed");
                    if (showFailHint) {
                        showFailHint = false;
                    }
                    // Code "80001" shows a cancelable dialog with the formatted message, and code
                    // "80000" shows a long toast; any other code shows nothing. In every case the
                    // failure is then forwarded.
                    if (code.equals("80001")) {
                        LimitAlertDialogLayout limitAlertDialogLayout = new LimitAlertDialogLayout(activity);
                        limitAlertDialogLayout.setContent(AppUtils.formatDialogContent(message));
                        AlertDialog dialog = new AlertDialog(limitAlertDialogLayout) {
                            @Override
                            public void onDismiss() {

                            }
                        };
                        dialog.setCancelable(true);
                        dialog.show();
                    } else if (code.equals("80000")) {
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    }
                    // When no pay notifier is registered on QuickSDK, forwarding is skipped and
                    // the failure goes no further than the log and the optional dialog or toast.
                    if (QuickSDK.getInstance().getPayNotifier() != null) {
                        QuickSDK.getInstance().getPayNotifier()
                                .onFailed(cpOrderId, message, code);
                    }
                }

                @Override
                public void onCancel(String cpOrderId) {
                	Log.d(TAG, "qk pay cancel");
                    if (showCancelHint) {
                        showCancelHint = false;

                    }
                    // As with failures, the cancel reaches the game only if a pay notifier has
                    // been registered.
                    if (QuickSDK.getInstance().getPayNotifier() != null) {
                        QuickSDK.getInstance().getPayNotifier().onCancel(cpOrderId);
                    }
                }
            };
            
            // A null result or the literal text "null" in any letter case becomes an empty string,
            // so Connect.pay always receives a non-null extras value.
            String payParams = adapterFactory.adtPay().getPayParams();
            String extraParams = (payParams != null && !payParams.equalsIgnoreCase("null")) ? payParams
                    : "";
            if (orderInfo != null) {
                // The trimmed goods ID is Base64-encoded without line wrapping and used as a
                // config key. The value found there is Base64-decoded and replaces the ID, unless
                // it decodes to empty or "0", in which case the trimmed original is kept.
                String trimmedGoodsId = orderInfo.getGoodsID().trim();
                String keyGoodsId = Base64.encodeToString(trimmedGoodsId.getBytes(),
                        Base64.NO_WRAP);
                String goodsId = AppConfig.getInstance().getConfigValue(
                        keyGoodsId);
                String goodsIdDec = new String(Base64.decode(goodsId,
                        Base64.NO_WRAP));
                goodsId = TextUtils.isEmpty(goodsIdDec)
                        || "0".equalsIgnoreCase(goodsIdDec) ? trimmedGoodsId
                        : goodsIdDec;

                orderInfo.setGoodsID(goodsId);

                String goodsDesc = orderInfo.getGoodsDesc();
                // The fallback name puts the count in front unless the count is 1: a count of 3
                // with the name "Gold" gives "3Gold", and a count of 1 gives "Gold". It is used
                // only when goodsDesc is null, "null" or empty.
                String name = ""
                        + (orderInfo.getCount() != 1 ? orderInfo.getCount()
                                : "") + orderInfo.getGoodsName();
                orderInfo.setGoodsDesc((goodsDesc == null
                        || goodsDesc.equalsIgnoreCase("null") || TextUtils
                        .isEmpty(goodsDesc)) ? name : goodsDesc);
                // The unit price is amount / count rounded half-up to two decimals, and it is kept
                // only if it is at least 1.0. For example, 30.0 / 3 gives 10.00; 0.5 / 1 gives
                // 0.50, which falls back to 1.0; a count of 0 skips the division and leaves 1.0.
                double amount = orderInfo.getAmount();
                int count = orderInfo.getCount();
                // 单价默认1，可计算且不小于1时取计算值
                double price = 1.0;
                if (!(amount <= 0.0) && count > 0) {
                    double unitPrice = new BigDecimal(amount / count)
                            .setScale(2, BigDecimal.ROUND_HALF_UP)
                            .doubleValue();
                    if (!(unitPrice < 1.0)) {
                        price = unitPrice;
                    }
                }
                orderInfo.setPrice(price);
            } else {
                // The order is left as is, and the null order is still passed to Connect.pay
                // below.
                Log.e("BaseLib.PUs", "=>checkOrderInfo, roleInfo null error");
            }

            RoleInfoLogger.log(roleInfo);
            // The server order request uses the logged-in user's UID, name and token; its outcome
            // comes back through qkPayNotifier above.
            Connect.getInstance().pay(activity, userInfo.getUID(),
                    userInfo.getUserName(), userInfo.getToken(), orderInfo,
                    roleInfo, extraParams, qkPayNotifier);

        } catch (Exception ex) {
            Log.e(TAG, "=>doPay Exception = " + ex.getMessage());
            ExUtils.printThrowableInfo(ex);
            ExCollector.reportError(ex, ExNode.PAY);
        }
    }
    
    /**
     * 支付接口，未登录时直接回调失败
     * 
     * @param activity
     *            当前Activity
     * @param orderInfo
     *            订单信息
     * @param roleInfo
     *            角色信息
     */
    public void pay(final Activity activity, final OrderInfo orderInfo,
                           final GameRoleInfo roleInfo) {
        // Without a logged-in user, the registered notifier (if there is one) gets onFailed with a
        // not-logged-in message and an empty code, and neither the plugin node nor doPay runs.
        UserInfo userInfo = User.getInstance().getUserInfo();
        if (userInfo == null) {
            if (QuickSDK.getInstance().getPayNotifier() != null) {
                QuickSDK.getInstance()
                        .getPayNotifier()
                        .onFailed(orderInfo.getCpOrderID(),
                                "用户未登录",
                                "");
            }
            return;
        }
        // BEFORE_PAY fires before doPay rewrites the order, so plugins see the game's original
        // goods ID, description and amount.
        PluginManager.getInstance().plugin(PluginNode.BEFORE_PAY, activity, orderInfo, roleInfo, userInfo);
        if (isFirstPay) {
            isFirstPay = false;
        }
        doPay(activity, orderInfo, roleInfo, userInfo);
    }
    

}
