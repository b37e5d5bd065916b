package com.quicksdk;

/**
 * 通用的回调接口
 * 
 */
public interface BaseCallBack {

	/**
	 * 成功回调
	 * 
	 * @param obj
	 *            回调内容
	 */
	public void onSuccess(Object... obj);

	/**
	 * 失败回调
	 * 
	 * @param obj
	 *            回调内容
	 */
	public void onFailed(Object... obj);

}
