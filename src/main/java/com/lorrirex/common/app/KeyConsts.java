/*
 * Key names: two for intent extras and one for a SharedPreferences entry.
 */
package com.lorrirex.common.app;

/**
 * 常量
 */
public class KeyConsts {

	/*
	 * Intent
	 */	
	public static final String ACTIVITY_KEY_NEED_RESTORE_DATA = "NEED_RESTORE_DATA";
	public static final String ACTIVITY_KEY_NEW_INTENT_NEED_RESET = "NEW_INTENT_NEED_RESET";
	
	/*
	* SharedPreference
	*/		
	public static final String SP_KEY_VERSION = "Version";
}
