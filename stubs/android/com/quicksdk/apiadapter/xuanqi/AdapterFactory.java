// Stand-in for the channel's sign-in and billing SDK and its adapters. Login signs in a channel
// account made from the device id with a fresh token and hands it to the backend check; the only
// extend function is switch account; billing answers unpaid unless a test calls setPaid(true).
package com.quicksdk.apiadapter.xuanqi;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.quicksdk.BaseCallBack;
import com.quicksdk.FuncType;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IActivityAdapter;
import com.quicksdk.apiadapter.IAdapterFactory;
import com.quicksdk.apiadapter.IExtendAdapter;
import com.quicksdk.apiadapter.IPayAdapter;
import com.quicksdk.apiadapter.IUserAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.net.Connect;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.quicksdk.utility.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * 渠道适配器工厂，同时实现各个适配器
 */
public class AdapterFactory implements IAdapterFactory, IActivityAdapter, IExtendAdapter, IPayAdapter,
        IUserAdapter {

    private static final String TAG = "BaseLib.channel";

    private static boolean paid = false;

    private Application application = null;

    /**
     * Makes the billing stand-in answer paid (true) or unpaid (false). Only tests call this.
     */
    public static void setPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    @Override
    public IActivityAdapter adtActivity() {
        return this;
    }

    @Override
    public IExtendAdapter adtExtend() {
        return this;
    }

    @Override
    public IPayAdapter adtPay() {
        return this;
    }

    @Override
    public IUserAdapter adtUser() {
        return this;
    }

    @Override
    public void onApplicationInit(Application application) {
        this.application = application;
        Log.d(TAG, "channel init " + application.getPackageName());
    }

    @Override
    public void login(Activity activity) {
        signIn(activity, QuickSDK.getInstance().getLoginNotifier());
    }

    private void signIn(Activity activity, final LoginNotifier notifier) {
        String uid = "xq" + Integer.toHexString(String.valueOf(DeviceInfo.getInstance(activity).getDeviceId()).hashCode());
        Connect.getInstance().login(activity, uid, "player_" + uid, UUID.randomUUID().toString(), notifier);
    }

    @Override
    public String callFunction(Activity activity, int funcType) {
        if (!isFunctionSupported(funcType)) {
            return null;
        }
        final SwitchAccountNotifier switchNotifier = QuickSDK.getInstance().getSwitchAccountNotifier();
        signIn(activity, new LoginNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                switchNotifier.onSuccess(userInfo);
            }

            @Override
            public void onFailed(String message, String detail) {
                switchNotifier.onFailed(message, detail);
            }

            @Override
            public void onCancel() {
                switchNotifier.onCancel();
            }
        });
        return "";
    }

    @Override
    public void callFunctionWithParams(Activity activity, int funcType, Object... params) {
        callFunction(activity, funcType);
    }

    @Override
    public void callFunctionWithParamsCallBack(Activity activity, int funcType, BaseCallBack callback,
                                               Object... params) {
        String result = callFunction(activity, funcType);
        if (callback != null && result != null) {
            callback.onSuccess(result);
        } else if (callback != null) {
            callback.onFailed("unsupported function " + funcType);
        }
    }

    @Override
    public boolean isFunctionSupported(int funcType) {
        return funcType == FuncType.SWITCH_ACCOUNT;
    }

    @Override
    public String getPayParams() {
        return null;
    }

    @Override
    public void pay(Activity activity, String cpOrderId, String rawData, OrderInfo orderInfo, GameRoleInfo roleInfo) {
        PayNotifier notifier = QuickSDK.getInstance().getPayNotifier();
        if (notifier == null) {
            return;
        }
        if (paid) {
            try {
                notifier.onSuccess(cpOrderId, new JSONObject(rawData).optString("order_id"), rawData);
                return;
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        }
        notifier.onFailed(cpOrderId, "渠道未完成支付", "-1");
    }
}
