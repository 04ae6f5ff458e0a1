/*
 * Lifecycle contract for a screenshot feature, with create, resume, pause and destroy steps.
 * Results arrive through onResult as one of the two codes below.
 */
package com.lorrirex.common.app;

public interface IScreenshot {

	public static final int SCREENSHOT_OK = 1000;
	public static final int SCREENSHOT_CANCEL = 1001;

	/**
	 * String key, separate from the numeric result codes.
	 */
	public static final String SCREENSHOT_ENABLE = "ScreenShotEnable";	

	/**
	 * 创建
	 */
	public abstract void create();

	/**
	 * 恢复
	 */
	public abstract void resume();

	/**
	 * 暂停
	 */
	public abstract void pause();
	
	/**
	 * 销毁
	 */
	public abstract void destroy();

	/**
	 * 接收到结果
	 * 
	 * @param result
	 *            结果
	 */
	public abstract void onResult(int result);
}
