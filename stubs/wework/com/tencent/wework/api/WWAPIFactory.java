// Stand-in for the Tencent WeCom SDK's WWAPIFactory, which no registry serves. A plain sign-in
// stand-in: an auth request whose schema was registered on the same API is granted (errCode 0, a
// code made from the request); any other request fails (errCode 1). A schema is registered only
// when it is a valid URL scheme.
package com.tencent.wework.api;

import android.content.Context;

import com.tencent.wework.api.model.BaseMessage;
import com.tencent.wework.api.model.WWAuthMessage;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class WWAPIFactory {

    public static IWWAPI createWWAPI(Context context) {
        final String packageName = context.getPackageName();
        return new IWWAPI() {
            private final Set<String> schemas = new HashSet<>();

            @Override
            public boolean registerApp(String schema) {
                return schema != null && schema.matches("[A-Za-z][A-Za-z0-9+.-]*") && schemas.add(schema);
            }

            @Override
            public boolean sendMessage(BaseMessage message, IWWAPIEventHandler handler) {
                if (!(message instanceof WWAuthMessage.Req)) {
                    return false;
                }
                WWAuthMessage.Req req = (WWAuthMessage.Req) message;
                WWAuthMessage.Resp resp = new WWAuthMessage.Resp();
                if (schemas.contains(req.sch)) {
                    resp.errCode = 0;
                    String request = packageName + "|" + req.appId + "|" + req.agentId + "|" + req.state;
                    resp.code = UUID.nameUUIDFromBytes(request.getBytes(StandardCharsets.UTF_8)).toString();
                } else {
                    resp.errCode = 1;
                }
                handler.handleResp(resp);
                return true;
            }
        };
    }
}
