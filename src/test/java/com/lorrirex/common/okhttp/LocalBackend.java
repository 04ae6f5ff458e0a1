package com.lorrirex.common.okhttp;

import java.io.IOException;

import mpserver.MpServer;

/** The backend stand-in as the tests and the start run it: on a free port here, with HttpConst pointed at it. */
public final class LocalBackend {

    private LocalBackend() {
    }

    public static MpServer start() throws IOException {
        MpServer server = new MpServer();
        HttpConst.setIp("127.0.0.1");
        HttpConst.setPort(String.valueOf(server.start(0)));
        return server;
    }
}
