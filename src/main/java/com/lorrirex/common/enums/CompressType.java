/*
 * Names the compression applied to transferred files.
 */
package com.lorrirex.common.enums;

/**
 * 压缩类型
 */
public enum CompressType {
	/** 不压缩 */
	None
}
