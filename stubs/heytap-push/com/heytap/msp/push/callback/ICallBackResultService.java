/*
 * Stand-in for the OPPO HeyTap push SDK's ICallBackResultService: the callbacks the stand-in's
 * HeytapPushManager answers (a code of 0 means success).
 */
package com.heytap.msp.push.callback;

public interface ICallBackResultService {

    void onRegister(int code, String registerId);

    void onUnRegister(int code);

    void onGetPushStatus(int code, int status);

    void onGetNotificationStatus(int code, int status);

    void onSetPushTime(int code, String result);
}
