package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.apiadapter.IAdapterFactory;
import com.quicksdk.net.Connect;
import com.quicksdk.plugin.PluginManager;
import com.quicksdk.plugin.PluginNode;
import com.quicksdk.utility.AppConfig;
import com.quicksdk.utility.AdapterFactoryProvider;
import com.quicksdk.utility.DeviceInfo;

/**
 * 扩展功能处理，如果SDK不支持的接口，则可以使用该扩展接口
 * 
 * @see #callFunction(Activity, int)
 */
public class Extend {

	/**
	 * Created lazily by getInstance. Every caller shares this instance and the adapter factory it
	 * captured at construction.
	 */
	private static Extend instance = null;

	private IAdapterFactory adapterFactory = null;

	private Extend() {
		this.adapterFactory = AdapterFactoryProvider.getAdapterFactory();
	}

	/**
	 * 获取实例
	 * 
	 * @return Extend 实例
	 */
	public static Extend getInstance() {
		if (Extend.instance == null) {
			Extend.instance = new Extend();
		}
		return Extend.instance;
	}

	/**
	 * 该方法会调用渠道提供的扩展接口，比如切换账号、进入社区等功能。
	 * 
	 * @param activity 当前Activity
	 * @param funcType 功能ID，参考 {@link FuncType}
	 * @return 渠道返回的结果
	 */
	public String callFunction(Activity activity, int funcType) {
		// Plugins see the call before the channel adapter does. The returned string comes only
		// from the channel.
		PluginManager.getInstance().plugin(
				PluginNode.AT_CALL_EXTEND_FUNCTION,
				activity, funcType);
		return this.adapterFactory.adtExtend().callFunction(activity, funcType);
	}

	/**
	 * 扩展接口调用，带入参数
	 *
	 * @param activity 当前Activity
	 * @param funcType 功能ID，参考 {@link FuncType}
	 * @param params   功能参数
	 */
	public void callFunctionWithParams(Activity activity, int funcType,
			Object... params) {
		PluginManager.getInstance().plugin(
				PluginNode.AT_CALL_EXTEND_FUNCTION,
				activity, funcType, params);

		this.adapterFactory.adtExtend().callFunctionWithParams(activity,
				funcType, params);
	}

	/**
	 * 扩展接口调用，带回调和自定义参数
	 *
	 * @param activity 当前Activity
	 * @param funcType 功能ID，参考 {@link FuncType}
	 * @param callback 回调
	 * @param params   功能参数
	 */
	public void callFunctionWithParamsCallBack(Activity activity, int funcType,
			BaseCallBack callback, Object... params) {
		PluginManager.getInstance().plugin(
				PluginNode.AT_CALL_EXTEND_FUNCTION,
				activity, funcType, params);
		// For real-name registration a second plugin event follows, carrying function ID 10087 and
		// the current user info. It fires before the channel adapter runs.
		if(funcType == FuncType.REAL_NAME_REGISTER) {
			PluginManager.getInstance().plugin(
					PluginNode.AT_CALL_EXTEND_FUNCTION,
					activity, 10087, new Object[] { User.getInstance().getUserInfo() });
		}
		this.adapterFactory.adtExtend().callFunctionWithParamsCallBack(activity,
				funcType, callback, params);
	}

	/**
	 * 通过插件调用扩展功能
	 *
	 * @param activity 当前Activity
	 * @param funcType 功能ID
	 * @param callback 回调
	 * @param params   功能参数
	 */
	public void callPlugin(Activity activity, int funcType,
			BaseCallBack callback, Object... params) {
		Log.d("BaseLib", "callPlugin  funcType : " + funcType);

		// This reaches plugins only and never calls the channel adapter. Activity, function ID and
		// params travel together in one array, so params arrive nested inside it.
		PluginManager.getInstance().plugin(
				PluginNode.AT_CALL_EXTEND_FUNCTION, callback,
				new Object[] { activity, funcType, params });
	}

	/**
	 * A BaseCallBack passed as the first extra argument selects the overload above, because Java
	 * prefers the more specific parameter type.
	 */
	public void callPlugin(Activity activity, int funcType,
						   Object... params) {
		Log.d("channel.", "callPlugin  funcType : " + funcType);

		PluginManager.getInstance().plugin(
				PluginNode.AT_CALL_EXTEND_FUNCTION,
				activity, funcType, params);
	}

	/**
	 * 获取配置中的扩展参数
	 *
	 * @param key 需要获取的键值
	 * @return 值
	 */
	public String getExtrasConfig(String key) {
		return AppConfig.getInstance().getConfigValue(key);
	}

	/**
	 * 获取接入的渠道类型
	 *
	 * @return 渠道类型
	 */
	public int getChannelType() {
		return AppConfig.getInstance().getCheckChannelType();
	}
	
	/**
	 * 获取父渠道类型，未配置时返回渠道类型
	 * 
	 * @return 父渠道类型
	 */
	public int getParentChannelType() {
		// An empty parent_channelcode falls back to AppConfig.getChannelType, not the
		// getCheckChannelType used by getChannelType() here. Otherwise the value is parsed as an
		// int: "42" gives 42, and a non-numeric value throws NumberFormatException.
		String parentChannel = AppConfig.getInstance().getConfigValue("parent_channelcode");
		if(parentChannel.equals("")){
			return  AppConfig.getInstance().getChannelType();
		}
		return  Integer.valueOf(AppConfig.getInstance().getConfigValue("parent_channelcode"));
	}

	/**
	 * 获取设备唯一编号
	 *
	 * @param activity 当前Activity
	 * @return 设备编号，出错时为空字符串
	 */
	public String getDeviceID(Activity activity) {
		String deviceID = "";
		// Any failure is logged and returns the empty string instead of throwing.
		try {
			DeviceInfo deviceInfo = DeviceInfo.getInstance(activity);
			deviceID = deviceInfo.getDeviceId();
			return deviceID;
		} catch (Exception ex) {
			Log.e("quick","getDeviceID erro" + ex.toString());
		}
		return deviceID;
	}

	/**
	 * 获取OAID
	 *
	 * @param activity 当前Activity
	 * @return OAID，出错时为空字符串
	 */
	public String getOAID(Activity activity) {
		String oaid = "";
		try {
			oaid = AppConfig.getInstance().getOaid();
			return oaid;
		} catch (Exception ex) {
			Log.e("quick","getOaid erro" + ex.toString());
		}
		return oaid;
	}

	/**
	 * 数据通道功能，上传节点数据
	 *
	 * @param activity 当前Activity
	 * @param key      节点名
	 * @param data     数据
	 */
	public void uploadNode(Activity activity, String key, String data) {
		// Upload failures are only logged, and the caller gets no signal.
		try {
			Connect.getInstance().uploadNode(activity, key, data);
		} catch (Exception e) {
			Log.e("BaseLib", "uploadNode ex:" + e.toString());
		}
	}

	/**
	 * 判断渠道是否支持某个扩展接口
	 *
	 * @param funcType 功能ID，参考 {@link FuncType}
	 * @return 是否支持
	 */
	public boolean isFunctionSupported(int funcType) {

		if (funcType == FuncType.REAL_NAME_REGISTER) {
			// 实名注册始终视为支持，无需走渠道判断
			return true;
		}
		// All other IDs are answered by the channel adapter.
		return this.adapterFactory.adtExtend().isFunctionSupported(funcType);
	}

}
