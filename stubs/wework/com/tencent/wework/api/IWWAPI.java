// Stand-in for the Tencent WeCom (WeWork) SDK's IWWAPI, which no registry serves: the app's link to
// WeCom for sign-in. registerApp registers the app's URL schema; sendMessage answers an auth request.
package com.tencent.wework.api;

import com.tencent.wework.api.model.BaseMessage;

public interface IWWAPI {
    boolean registerApp(String schema);

    boolean sendMessage(BaseMessage message, IWWAPIEventHandler handler);
}
