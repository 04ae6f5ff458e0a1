// Stand-in for the Tencent WeCom SDK's WWAuthMessage: the sign-in request (Req) and WeCom's
// answer (Resp: errCode 0 with the auth code when granted, 1 when refused).
package com.tencent.wework.api.model;

public class WWAuthMessage {
    public static class Req extends BaseMessage {
        public String sch;
        public String appId;
        public String agentId;
        public String state;
    }

    public static class Resp extends BaseMessage {
        public int errCode;
        public String code;
    }
}
