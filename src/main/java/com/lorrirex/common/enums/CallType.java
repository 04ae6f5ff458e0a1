package com.lorrirex.common.enums;

/**
 * 通话类型
 */
public enum CallType {
	/** 空闲 */
	IDLE,
	/** 语音通话 */
	VOIP,
	/** 语音消息 */
	AUDIO,
	/** 视频消息 */
	VIDEO
}
