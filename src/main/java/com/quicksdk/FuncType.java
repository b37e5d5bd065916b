package com.quicksdk;

/**
 * Function IDs passed as funcType to Extend. The values are not contiguous: 109 is followed by
 * 120.
 */
public class FuncType {

	/**
	 * 未定义类型
	 */
	public static final int UNDEFIEND = 0;

	/**
	 * 进入社区类型
	 */
	public static final int ENTER_BBS = 101;

	/**
	 * 进入平台类型
	 */
	public static final int ENTER_PLATFORM = 102;

	/**
	 * 显示工具条类型
	 */
	public static final int SHOW_TOOLBAR = 103;

	/**
	 * 隐藏工具条类型
	 */
	public static final int HIDE_TOOLBAR = 104;

	/**
	 * 实名注册类型
	 */
	public static final int REAL_NAME_REGISTER = 105;

	/**
	 * 防沉迷查询类型
	 */
	public static final int ANTI_ADDICTION_QUERY = 106;
	
	/**
	 * 切换账号类型
	 */
	public static final int SWITCH_ACCOUNT = 107;
	
	/**
	 * 分享
	 */
	public static final int SHARE = 108;
	
	/**
	 * 自定义类型
	 */
	public static final int CUSTOM = 109;
	
	/**
	 * 闪屏页
	 */
	public static final int SPLASH = 120;


}
