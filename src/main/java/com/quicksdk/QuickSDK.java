package com.quicksdk;

import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ChargeNotifier;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.quicksdk.notifier.ExitNotifierWrapper;
import com.quicksdk.notifier.InitNotifierWrapper;
import com.quicksdk.notifier.LoginNotifierWrapper;
import com.quicksdk.notifier.LogoutNotifierWrapper;
import com.quicksdk.notifier.PayNotifierWrapper;
import com.quicksdk.notifier.SwitchAccountNotifierWrapper;
import com.quicksdk.utility.AppConfig;

/**
 * SDK 业务服务提供类，单例模式
 *
 * @see #setDebugMode(boolean)
 */
public class QuickSDK {

	/**
	 * Created lazily by getInstance. Setters return this static instance for chaining.
	 */
	private static QuickSDK instance = null;

	private InitNotifier initNotifier = null;

	private LoginNotifier loginNotifier = null;

	private LogoutNotifier logoutNotifier = null;

	private ExitNotifier exitNotifier = null;

	/**
	 * Most setters store a wrapper around the given notifier, so getters return the wrapper rather
	 * than the object the game passed in.
	 */
	private PayNotifier payNotifier = null;

	private ChargeNotifier chargeNotifier = null;

	private SwitchAccountNotifier switchAccountNotifier = null;

	private QuickSDK() {
	}

	/**
	 * 获取实例
	 *
	 * @return QuickSDK实例
	 */
	public static QuickSDK getInstance() {
		if (QuickSDK.instance == null) {
			QuickSDK.instance = new QuickSDK();
		}
		return QuickSDK.instance;
	}

	/**
	 * 获取支付回调.
	 *
	 * @return PayNotifier 支付回调类
	 */
	public PayNotifier getPayNotifier() {
		return this.payNotifier;
	}

	/**
	 * 获取退出回调
	 *
	 * @return ExitNotifier 退出回调类
	 */
	public ExitNotifier getExitNotifier() {
		return this.exitNotifier;
	}

	/**
	 * 获取注销回调.
	 *
	 * @return LogoutNotifier 注销回调类
	 */
	public LogoutNotifier getLogoutNotifier() {
		return this.logoutNotifier;
	}

	/**
	 * 获取登陆回调.
	 *
	 * @return LoginNotifier 登陆回调类
	 */
	public LoginNotifier getLoginNotifier() {
		return this.loginNotifier;
	}

	/**
	 * 获取初始化回调.
	 *
	 * @return InitNotifier 初始化回调类
	 * @see InitNotifier
	 */
	public InitNotifier getInitNotifier() {
		return this.initNotifier;
	}

	/**
	 * 获取是否横屏
	 *
	 * @return 是否横屏
	 */
	public Boolean isLandscape() {
		return AppConfig.getInstance().isLandScape();
	}

	/**
	 * SDK退出弹窗是否显示
	 *
	 * @return true为显示
	 * @see #setShowExitDialog(boolean)
	 */
	public boolean isShowExitDialog() {
		// This reads from Sdk, while setShowExitDialog writes to AppConfig.
		return Sdk.getInstance().isSDKShowExitDialog();
	}

	/**
	 * 获取充值回调
	 *
	 * @return ChargeNotifier
	 */
	public ChargeNotifier getChargeNotifier() {
		return this.chargeNotifier;
	}

	/**
	 * 设置充值回调类
	 *
	 * @param chargeNotifier 充值回调
	 * @return QuickSDK
	 */
	public QuickSDK setChargeNotifier(ChargeNotifier chargeNotifier) {
		// Stored as given, unlike the other notifiers, which are wrapped.
		this.chargeNotifier = chargeNotifier;
		return QuickSDK.instance;
	}

	/**
	 * 设置调试模式
	 *
	 * @param debug
	 *            是否调试模式
	 * @return QuickSDK
	 */
	public QuickSDK setDebugMode(boolean debug) {
		AppConfig.getInstance().setDebugMode(debug);
		return QuickSDK.instance;
	}

	/**
	 * 退出回调
	 *
	 * @param exitNotifier
	 *            退出回调类
	 * @return QuickSDK
	 * @see ExitNotifier
	 */
	public QuickSDK setExitNotifier(ExitNotifier exitNotifier) {
		this.exitNotifier = new ExitNotifierWrapper(exitNotifier);
		return QuickSDK.instance;
	}

	/**
	 * 设置是否弹出QK退出界面.
	 *
	 * @param showExitDialog
	 *            是否在退出时显示SDK退出界面
	 * @return 当前QuickSDK
	 * @see #getInstance()
	 * @see Sdk#isSDKShowExitDialog()
	 * @see AppConfig#setShowExistDialog(boolean)
	 */
	@Deprecated
	public QuickSDK setShowExitDialog(boolean showExitDialog) {
		AppConfig.getInstance().setShowExistDialog(showExitDialog);
		return QuickSDK.instance;
	}

	/**
	 * 初始化回调.
	 *
	 * @param initNotifier
	 *            初始化回调类
	 * @return QuickSDK
	 * @see InitNotifier
	 */
	public QuickSDK setInitNotifier(InitNotifier initNotifier) {
		this.initNotifier = new InitNotifierWrapper(initNotifier);
		return QuickSDK.instance;
	}

	/**
	 * 是否横屏
	 *
	 * @param isLandscape
	 *            是否横屏
	 * @return QuickSDK
	 */
	public QuickSDK setIsLandScape(boolean isLandscape) {
		AppConfig.getInstance().setIsLandScape(isLandscape);
		return QuickSDK.instance;
	}

	/**
	 * 登陆回调.
	 *
	 * @param loginNotifier
	 *            登陆回调类
	 * @return QuickSDK
	 * @see LoginNotifier
	 */
	public QuickSDK setLoginNotifier(LoginNotifier loginNotifier) {
		this.loginNotifier = new LoginNotifierWrapper(loginNotifier);
		return QuickSDK.instance;
	}

	/**
	 * 注销回调.
	 *
	 * @param logoutNotifier
	 *            注销回调类
	 * @return QuickSDK
	 * @see LogoutNotifier
	 */
	public QuickSDK setLogoutNotifier(LogoutNotifier logoutNotifier) {
		this.logoutNotifier = new LogoutNotifierWrapper(logoutNotifier);
		return QuickSDK.instance;
	}

	/**
	 * 支付回调.
	 *
	 * @param payNotifier
	 *            支付回调类
	 * @return QuickSDK
	 * @see PayNotifier
	 */

	public QuickSDK setPayNotifier(PayNotifier payNotifier) {
		this.payNotifier = new PayNotifierWrapper(payNotifier);
		return QuickSDK.instance;
	}

	/**
	 * 切换账号回调.
	 *
	 * @param switchAccountNotifier
	 *            切换账号回调类
	 * @return QuickSDK
	 * @see SwitchAccountNotifier
	 */
	public QuickSDK setSwitchAccountNotifier(SwitchAccountNotifier
			  switchAccountNotifier) {
		this.switchAccountNotifier = new SwitchAccountNotifierWrapper
				(switchAccountNotifier);
		return QuickSDK.instance;
	}

	/**
	 * 获取切换账号回调，未设置时转发给登陆回调
	 *
	 * @return SwitchAccountNotifier
	 */
	public SwitchAccountNotifier getSwitchAccountNotifier(){
		// Without a dedicated notifier, switch-account results go to the login notifier. The
		// fallback reads loginNotifier at call time, so a notifier set later still receives them,
		// and nothing happens while it is null. Once created, the fallback is kept until
		// setSwitchAccountNotifier replaces it.
		if(this.switchAccountNotifier == null){
			this.switchAccountNotifier = new SwitchAccountNotifier() {
				@Override
				public void onSuccess(UserInfo userInfo) {
					if (QuickSDK.this.loginNotifier != null) {
						QuickSDK.this.loginNotifier.onSuccess(userInfo);
					}
				}

				@Override
				public void onFailed(String message, String detail) {
					if (QuickSDK.this.loginNotifier != null) {
						QuickSDK.this.loginNotifier.onFailed(message, detail);
					}
				}

				@Override
				public void onCancel() {
					if (QuickSDK.this.loginNotifier != null) {
						QuickSDK.this.loginNotifier.onCancel();
					}
				}
			};
		}
		return this.switchAccountNotifier;
	}
}
