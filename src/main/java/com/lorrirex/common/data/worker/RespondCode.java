/*
 * Integer result codes. SUCCESS is zero, and every error code is 0x80000000 plus a small index, so
 * each error is negative as an int and a sign test separates success from failure. ERROR is the
 * code every new RespondData starts with.
 */
package com.lorrirex.common.data.worker;

public class RespondCode {
	public static final int ERROR = 0x80000000;
	public static final int ERROR_CANCEL = 0x80000001;
	public static final int ERROR_NETWORK_INVALID = 0x80000002;
	public static final int ERROR_INVALID_PACKET = 0x80000003;
	public static final int ERROR_REQUEST_PARAMS_INVALID = 0x80000004;
	public static final int ERROR_USER_HAS_SIGNED_OUT = 0x80000005;
	public static final int ERROR_REPOND_PACKET_IS_NULL = 0x80000006;
	public static final int ERROR_REPOND_DATA_IS_NULL_OR_EMPTY = 0x80000007;
	public static final int ERROR_REPOND_DATA_INVALID = 0x80000008;
	public static final int ERROR_CURRENT_USER_ID_IS_NULL = 0x80000009;
	public static final int ERROR_RESPOND_DATA_PROCESS_FAILED = 0x8000000A;

	public static final int SUCCESS = 0x00000000;
}
