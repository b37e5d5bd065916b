/*
 * Declares the one hook a channel receives when the Application is initialised.
 */
package com.quicksdk.apiadapter;

import android.app.Application;

/**
 * 渠道的应用生命周期适配
 */
public interface IActivityAdapter {

    void onApplicationInit(Application application);
}
