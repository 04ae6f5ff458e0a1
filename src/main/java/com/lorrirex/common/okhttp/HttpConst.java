/*
 * Builds the server URLs the client calls by joining a base of request type value, host and port
 * with fixed endpoint paths. The host, port and request type are mutable static state. Setters
 * must run before the URL getters for a change to show, because each getter rebuilds the base on
 * every call. Login, logout and payment URLs follow the selectable request type, while upgrade,
 * message and log upload URLs always use the HTTP type's value.
 */
package com.lorrirex.common.okhttp;

import android.util.Log;

public class HttpConst {

	/**
	 * Defaults to HTTP and is read by baseUrl on each call, so a later setRequestType changes
	 * every URL built after it.
	 */
	private static RequestType requestType =RequestType.HTTP;

	public static RequestType getRequestType() {
		return requestType;
	}

	public static void setRequestType(RequestType requestType) {
		HttpConst.requestType = requestType;
	}

	/**
	 * Returned only by httpIp; the URL builders read IP instead, so setIp does not change this
	 * value.
	 */
	private static String TEST_HTTP_IP="172.26.223.55";

	private static String TEST_HTTPS_DOMAIN="test.service.example";

	public static String httpIp(){
		return TEST_HTTP_IP;
	}

	public static String httpsDomain(){
		return TEST_HTTPS_DOMAIN;
	}


	/**
	 * 登录
	 */
	private static String LOGIN = "/mp/login/sdklogin.do";


	/**
	 * 退出
	 */
	private static String LOGOUT = "/mp/login/sdklogout.do";


	/**
	 * 升级
	 */
	private static String UPGRADE = "/mp/login/mobile/upgrade.do"; //检查更新

	/**
	 * 推送消息
	 */
	private static String PUSH_MSG = "/mp/mobimsg/send.do";


	/**
	 * 拉取消息
	 */
	private static String PULL_MSG = "/mp/mobimsg/pull.do";

	private static String UPLOAD_LOG = "/mp/log/run/add.do";


	private static String WECHAT_APP = "/mp/pay/weixin/app/createtrade.do";

	private static String WECHAT_VALIDATE = "/mp/pay/weixin/app/validatepay.do";

	private static String ALIPAY_APP = "/mp/pay/alipay/app/createtrade.do";

	private static String ALIPAY_VALIDATE = "/mp/pay/alipay/app/validatepay.do";



	private static String TEST_PASSWORD="TEST_PASSWORD_PLACEHOLDER";

	private static String TEST_USERNAME="test_user";


	/**
	 * Host used by both base URLs; setIp replaces it for all later URL builds.
	 */
	private static String IP = "172.26.223.55";


	/**
	 * Kept as text and appended after a colon, with no check that it is numeric.
	 */
	private static String PORT = "80";


	public static String getIP() {
		return IP;
	}

	public static void setIp(String ip) {
		IP = ip;
	}

	public static String getPort() {
		return PORT;
	}

	public static void setPort(String port) {
		PORT = port;
	}

	public static String getTestUsername() {
		return TEST_USERNAME;
	}

	public static String getTestPassword() {
		return TEST_PASSWORD;
	}

	/**
	 * The result is the request type value, then IP, ':' and PORT, and it is also logged under the
	 * tag baseUrl.
	 */
	public static String baseUrl(){
		String baseUrl = requestType.getValue()+IP+":"+PORT;
		Log.d("baseUrl",baseUrl);
		return baseUrl;
	}

	/**
	 * Ignores requestType and always uses HTTP's value, so URLs built from it keep that type even
	 * after setRequestType.
	 */
	public static String httpBaseUrl(){
		String baseUrl = RequestType.HTTP.getValue()+IP+":"+PORT;
		Log.d("httpBaseUrl",baseUrl);
		return baseUrl;
	}

	public static String loginUrl(){
		return baseUrl() + LOGIN;
	}

	public static String logoutUrl(){
		return baseUrl() + LOGOUT;
	}

	/**
	 * Uses httpBaseUrl, as do the push, pull and log upload URLs, unlike the login and payment
	 * URLs.
	 */
	public static String upgradeUrl(){
		return httpBaseUrl() + UPGRADE;
	}

	public static String pushMsgUrl(){
		return httpBaseUrl() + PUSH_MSG;
	}

	public static String pullMsgUrl(){
		return httpBaseUrl() + PULL_MSG;
	}

	public static String uploadLogUrl(){
		return httpBaseUrl() + UPLOAD_LOG;
	}

	public static String weChatUrl(){
		return baseUrl() + WECHAT_APP;
	}

	public static String weChatValidateUrl(){
		return baseUrl() + WECHAT_VALIDATE;
	}

	public static String alipayUrl(){
		return baseUrl() + ALIPAY_APP;
	}

	public static String alipayValidateUrl(){
		return baseUrl() + ALIPAY_VALIDATE;
	}




}
