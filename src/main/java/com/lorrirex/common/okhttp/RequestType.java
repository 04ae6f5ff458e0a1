/*
 * Request protocols, each carrying the URL prefix placed before a host.
 */
package com.lorrirex.common.okhttp;

/**
 * 请求协议, getValue() 为地址前缀
 */
public enum RequestType {
	HTTP("http://");

	private final String mValue;

	private RequestType(String value) {
		mValue = value;
	}

	public String getValue() {
		return mValue;
	}
}
