/*
 * Holds the SDK's process-wide settings in a lazily created singleton. init loads key/value pairs
 * from the bundled properties asset, and the getters read them back trimmed, with absent keys as
 * empty strings and absent numeric keys as 0. Beside the file it keeps runtime state that other
 * code sets and reads: debug mode, orientation, the exit-dialog flag, network type, the OAID and a
 * session ID. Call init before any getter that needs the config or the context. Until then config
 * is an empty Properties, so string getters return "" and numeric ones 0, and
 * getProductVersionCode gives 0 because context is still null.
 */
package com.quicksdk.utility;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.device.oaid.OaidProvider;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

/**
 * SDK 配置，读取 assets/qk_config.properties，并保存运行时状态（调试、横屏、退出弹窗、网络类型、会话、OAID）
 */
public class AppConfig {

    private static final String TAG = "BaseLib";

    private static final String CONFIG_FILE = "qk_config.properties";

    private static AppConfig instance = null;

    private Context context = null;

    private Properties config = new Properties();

    private boolean debugMode = false;

    private boolean landScape = false;

    private boolean showExitDialog = true;

    /**
     * Starts at -1, the value that is also stored when no network is active; once connected it
     * holds a ConnectivityManager type such as TYPE_WIFI.
     */
    private int netType = -1;

    /**
     * Empty until init runs; each init replaces it with a new random UUID.
     */
    private String sessionID = "";

    /**
     * Empty until getOaidwithSDK stores a value.
     */
    private String oaid = "";

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        if (AppConfig.instance == null) {
            AppConfig.instance = new AppConfig();
        }
        return AppConfig.instance;
    }

    /**
     * 读取配置文件并生成本次会话编号，读取失败时配置为空
     *
     * @param context 上下文
     */
    public void init(Context context) {
        this.context = context;
        // A new ID on every init call, so running init again starts a new session.
        this.sessionID = UUID.randomUUID().toString();
        // Loaded into a fresh object and assigned only at the end. A failed read still replaces
        // the old config: keys read before the failure are kept, and a missing file leaves every
        // key empty.
        Properties properties = new Properties();
        try {
            // A UTF-8 reader is used because Properties.load(InputStream) would read the file as
            // ISO-8859-1 and garble non-Latin values.
            Reader reader = new InputStreamReader(context.getAssets().open(CONFIG_FILE), "UTF-8");
            try {
                properties.load(reader);
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "load " + CONFIG_FILE + " failed: " + e);
        }
        this.config = properties;
    }

    /**
     * 获取配置值
     *
     * @param key 键
     * @return 值，未配置时为空字符串
     */
    public String getConfigValue(String key) {
        // The "" default plus trim means callers never get null, and spaces around a value in the
        // file are ignored. A value made only of spaces reads as empty.
        return config.getProperty(key, "").trim();
    }

    private int getIntValue(String key) {
        String value = getConfigValue(key);
        // An empty or missing value gives 0, and channel_type=3 gives 3. Any other non-integer
        // text makes Integer.parseInt throw NumberFormatException to the caller.
        return value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    public String getProductCode() {
        return getConfigValue("product_code");
    }

    public int getChannelType() {
        return getIntValue("channel_type");
    }

    public int getCheckChannelType() {
        return getIntValue("check_channel_type");
    }

    /**
     * 配置的接口服务器地址（api_servers，逗号分隔）
     */
    public List<String> getAPIServers() {
        List<String> servers = new ArrayList<String>();
        // Splits on commas and drops entries that are blank after trimming. For example, "a, ,b,"
        // gives [a, b], and a missing key gives an empty list.
        for (String server : getConfigValue("api_servers").split(",")) {
            if (!server.trim().isEmpty()) {
                servers.add(server.trim());
            }
        }
        return servers;
    }

    public String getServerIPConfigURL() {
        return getConfigValue("server_ip_config_url");
    }

    public String getSdkVersion() {
        return getConfigValue("sdk_version");
    }

    public String getSdkSubVersion() {
        return getConfigValue("sdk_sub_version");
    }

    public String getChannelSdkVersion() {
        return getConfigValue("channel_sdk_version");
    }

    /**
     * 应用的 versionCode，无法读取时为 0
     */
    public int getProductVersionCode() {
        try {
            // Reads versionCode from this package's own PackageInfo. Any exception, including a
            // null context before init, yields 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public String getAndroidIDwithSDK(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 向设备的 OAID 服务获取 OAID 并保存，之后由 {@link #getOaid()} 返回
     */
    public String getOaidwithSDK(Context context) {
        this.oaid = OaidProvider.getOaid(context);
        return this.oaid;
    }

    public String getOaid() {
        return oaid;
    }

    public String getSessionID() {
        return sessionID;
    }

    public boolean getDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public Boolean isLandScape() {
        return landScape;
    }

    public void setIsLandScape(boolean landScape) {
        this.landScape = landScape;
    }

    public boolean isShowExistDialog() {
        return showExitDialog;
    }

    public void setShowExistDialog(boolean showExitDialog) {
        this.showExitDialog = showExitDialog;
    }

    public int getNetType() {
        return netType;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }
}
