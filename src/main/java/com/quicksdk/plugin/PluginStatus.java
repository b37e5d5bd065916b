/*
 * Status strings passed to plugins along with an event, here only for application creation.
 */
package com.quicksdk.plugin;

/**
 * 插件事件状态
 */
public class PluginStatus {

    public static final String ONAPPLICATION_ONCREATE = "onApplicationOnCreate";
}
