/*
 * String keys for plugin event nodes; plugins receive ONAPPLICATION_ONCREATE as the node when the
 * application is created.
 */
package com.quicksdk.plugin;

/**
 * 插件事件节点
 */
public class PluginNode {

    public static final String ONAPPLICATION_ONCREATE = "onApplicationOnCreate";

    public static final String AT_CALL_EXTEND_FUNCTION = "atCallExtendFunction";

    public static final String BEFORE_PAY = "beforePay";

    public static final String BEFOER_CHANNEL_PAY = "beforeChannelPay";
}
