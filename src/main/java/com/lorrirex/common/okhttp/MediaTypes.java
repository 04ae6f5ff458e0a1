/*
 * Request content types, each parsed once into an OkHttp MediaType when the enum loads and then
 * reused by getType().
 */
package com.lorrirex.common.okhttp;

import okhttp3.MediaType;

/**
 * 请求内容类型
 */
public enum MediaTypes {
	URL_ENCODED("application/x-www-form-urlencoded; charset=utf-8"),
	OCTET_STREAM("application/octet-stream");

	private final MediaType mType;

	private MediaTypes(String type) {
		mType = MediaType.parse(type);
	}

	public MediaType getType() {
		return mType;
	}
}
