/*
 * Hands out the channel's four adapters: activity, extend, pay and user.
 */
package com.quicksdk.apiadapter;

/**
 * 渠道适配器工厂，SDK 通过它调用渠道
 */
public interface IAdapterFactory {

    IActivityAdapter adtActivity();

    IExtendAdapter adtExtend();

    IPayAdapter adtPay();

    IUserAdapter adtUser();
}
