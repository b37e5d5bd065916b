package com.quicksdk.plugin;

/**
 * 插件接口，插件类需提供公开的无参构造方法，并在配置 plugins 中列出
 */
public interface IPlugin {

    /**
     * 接收插件事件
     *
     * @param node 事件节点，参考 {@link PluginNode}
     * @param args 事件参数
     */
    void callPlugin(String node, Object... args);
}
