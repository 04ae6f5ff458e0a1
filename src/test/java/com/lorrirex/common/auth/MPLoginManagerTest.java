/*
 * Logs in against a local MpServer started for each test and checks where the session is stored:
 * DataManager, BaseApplication and ServiceConfig, along with file-service URLs built from the
 * server's base URL. It then checks that logout clears them. A wrong password must yield the
 * message for code l0100100004, and a stopped server the manager's own ERROR code. tearDown logs
 * out before stopping the server, so no session carries into the next test.
 */
package com.lorrirex.common.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.lorrirex.common.app.BaseApplication;
import com.lorrirex.common.app.ServiceConfig;
import com.lorrirex.common.data.DataManager;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.file.MPFileManager;
import com.lorrirex.common.okhttp.HttpConst;
import com.lorrirex.common.okhttp.LocalBackend;
import com.lorrirex.common.util.ErrorCode;

import mpserver.MpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MPLoginManagerTest {
    private MpServer mServer;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mServer = LocalBackend.start();
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        MPLogoutManager.logout(mContext);
        mServer.stop();
    }

    @Test
    public void loginFillsTheSessionAndLogoutClearsIt() {
        DataResult result = MPLoginManager.login(mContext, HttpConst.loginUrl(), "test_user", "test123");

        // Error code "1" is what a successful login returns here.
        assertEquals("1", result.getErrorCode());
        BaseApplication app = (BaseApplication) mContext;
        ServiceConfig config = ServiceConfig.getInstance(app);
        String token = DataManager.getInstance().getToken();
        assertEquals("10001", DataManager.getInstance().getUserId());
        assertEquals("Test User", DataManager.getInstance().getUserName());
        assertEquals("10001", app.getUserId_2());
        assertEquals("Test User", app.getUserText());
        // ServiceConfig keeps the login name, while DataManager and the application keep the
        // display name "Test User".
        assertEquals("test_user", config.getUserName());
        assertEquals(token, config.getmToken());
        assertEquals(32, token.length());
        // Both file-service URLs must be built on the running server's base URL.
        assertEquals(mServer.getBaseUrl() + "/mp/file/upload", MPFileManager.getInstance(app).getUploadServiceUrl());
        assertEquals(mServer.getBaseUrl() + "/mp/file/download", MPFileManager.getInstance(app).getDownloadServiceUrl());

        MPLogoutManager.logout(mContext);
        // After logout DataManager holds empty strings, while the application and ServiceConfig
        // hold null.
        assertEquals("", DataManager.getInstance().getToken());
        assertEquals("", DataManager.getInstance().getUserId());
        assertNull(app.getUserId_2());
        assertNull(config.getUserId());
        assertNull(config.getDynamicKey());
    }

    @Test
    public void wrongPasswordGivesTheServerCodeAndAClosedPortTheLocalError() {
        DataResult wrong = MPLoginManager.login(mContext, HttpConst.loginUrl(), "test_user", "wrong");
        assertEquals(ErrorCode.msg("l0100100004"), wrong.getErrorMessage());

        // The URL is taken while the server is still running and reused once it is stopped, so the
        // login attempt meets a closed port.
        String url = HttpConst.loginUrl();
        mServer.stop();
        assertEquals(MPLoginManager.ERROR, MPLoginManager.login(mContext, url, "test_user", "test123").getErrorCode());
    }
}
