// Stand-in for the channel SDK's Application class, which QuickSdkApplication extends. The real
// channel SDK sets itself up here; this stand-in has nothing to set up.
package com.quicksdk.apiadapter.xuanqi;

import android.app.Application;

/**
 * 渠道的 Application
 */
public class ChannelApplication extends Application {
}
