/*
 * Names the runtime states: normal, user forced offline, or user expired.
 */
package com.lorrirex.common.enums;

public enum RuntimeStatus {
	/** 正常运行 */
	NORMAL,
	/** 用户被强制下线 */
	USER_FORCE_LOGOUT,
	/** 用户已过期 */
	USER_EXPIRED
}
