/*
 * Creates one AdapterFactory on the first call and returns that same instance, typed as
 * IAdapterFactory, to every later caller.
 */
package com.quicksdk.utility;

import com.quicksdk.apiadapter.IAdapterFactory;
import com.quicksdk.apiadapter.xuanqi.AdapterFactory;

/**
 * 提供本次构建所接渠道的适配器工厂，只创建一次
 */
public class AdapterFactoryProvider {

    private static IAdapterFactory adapterFactory = null;

    public static IAdapterFactory getAdapterFactory() {
        if (adapterFactory == null) {
            adapterFactory = new AdapterFactory();
        }
        return adapterFactory;
    }
}
