/*
 * Holds the plugin objects created from the plugins config value and relays every event to them in
 * list order. init must run before plugin, which does nothing while the list is empty.
 */
package com.quicksdk.plugin;

import android.content.Context;
import android.util.Log;

import com.quicksdk.utility.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 插件管理，按配置 plugins（逗号分隔的类名）创建插件并分发事件
 */
public class PluginManager {

    private static PluginManager instance = null;

    private final List<IPlugin> plugins = new ArrayList<IPlugin>();

    private PluginManager() {
    }

    public static PluginManager getInstance() {
        if (PluginManager.instance == null) {
            PluginManager.instance = new PluginManager();
        }
        return PluginManager.instance;
    }

    /**
     * 创建配置中列出的插件，已有的插件被替换；无法创建的类只记录日志
     *
     * @param context 上下文
     */
    public void init(Context context) {
        // Clearing first makes init repeatable: a second call rebuilds the list instead of adding
        // duplicates.
        plugins.clear();
        // Empty and whitespace-only entries are skipped, so "a.B, ,c.D" yields a.B and c.D, while
        // " a.B" is trimmed before loading.
        for (String className : AppConfig.getInstance().getConfigValue("plugins").split(",")) {
            if (className.trim().isEmpty()) {
                continue;
            }
            try {
                // The class needs a public no-argument constructor. A class that loads but does
                // not implement IPlugin fails the cast and is skipped like any other failure.
                plugins.add((IPlugin) Class.forName(className.trim()).newInstance());
            } catch (Exception e) {
                Log.e("BaseLib", "plugin " + className + " not created: " + e);
            }
        }
    }

    /**
     * 按配置顺序把事件交给每个插件，参数原样传递
     *
     * @param node 事件节点
     * @param args 事件参数
     */
    public void plugin(String node, Object... args) {
        for (IPlugin plugin : plugins) {
            // An exception thrown by one plugin is not caught, so plugins later in the list miss
            // that event.
            plugin.callPlugin(node, args);
        }
    }
}
