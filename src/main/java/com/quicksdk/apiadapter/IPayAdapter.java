package com.quicksdk.apiadapter;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

/**
 * 渠道的支付适配
 */
public interface IPayAdapter {

    /**
     * 服务端下单成功后调用渠道支付，结果交给游戏的 PayNotifier
     */
    void pay(Activity activity, String cpOrderId, String rawData, OrderInfo orderInfo, GameRoleInfo roleInfo);

    /**
     * 下单时附带的渠道支付参数，可为 null
     */
    String getPayParams();
}
