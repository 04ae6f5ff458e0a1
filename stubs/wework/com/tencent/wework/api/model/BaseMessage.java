// Stand-in for the Tencent WeCom SDK's BaseMessage: a message to or from WeCom.
package com.tencent.wework.api.model;

public abstract class BaseMessage {
}
