/*
 * Exercises the OkHttp wrapper against the local backend. It covers a logged-in session for
 * enveloped calls, form and raw-body posts with progress listeners, and a multipart file block
 * followed by a size query and a download. It also covers certificate pinning through
 * setCertificates against a temporary HTTPS server. setUp points HttpConst at a fresh MpServer,
 * and tearDown logs out and stops it, so each test starts without a session.
 */
package com.lorrirex.common.okhttp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.lorrirex.common.auth.MPLoginManager;
import com.lorrirex.common.auth.MPLogoutManager;
import com.lorrirex.common.data.DataManager;
import com.lorrirex.common.data.SDKJson;
import com.lorrirex.common.file.MPFileManager;
import com.lorrirex.common.json.JsonUtil;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

import mpserver.MpServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OkHttpTest {
    /**
     * Used by keytool for the generated PKCS12 stores, and again when loading them and building
     * the key manager.
     */
    private static final char[] PASSWORD = "secret".toCharArray();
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
    public void postsEnvelopesFormsAndBlocksWithProgress() throws Exception {
        // Login has to succeed (error code "1") first, because the envelope calls below use that
        // session.
        assertEquals("1", MPLoginManager.login(mContext, HttpConst.loginUrl(), "test_user", "test123").getErrorCode());
        // envelopes in the user's key: a message pushed to the user comes back on the pull
        assertEquals("1", OkHttp.newPostCall(HttpConst.pushMsgUrl(),
                new SDKJson().put("user_id", "10001").put("msg", "hello")).getErrorCode());
        // The pull returns the message pushed above inside a JSON array.
        assertEquals("[\"hello\"]", OkHttp.newPostCall(HttpConst.pullMsgUrl(), new SDKJson().put("number", "10")).getResult());

        Map<String, String> form = new HashMap<>();
        form.put("msg", "a log line");
        // A Map body is sent as a form; the raw response body is parsed only for its result field.
        assertEquals("1", new JSONObject(OkHttp.newPostCall(HttpConst.uploadLogUrl(), form).execute().body().string())
                .getString("result"));
        assertEquals("a log line", mServer.getLogs().get(0).get("msg"));

        final long[] written = new long[1];
        // "msg=second" is 10 bytes, so the final progress call reports 10. Calls that are not done
        // store -1, so a missing done call fails the check.
        RequestBody body = RequestBody.create(MediaTypes.URL_ENCODED.getType(), "msg=second");
        OkHttp.newPostCall(HttpConst.uploadLogUrl(), OkHttp.addProgressRequestListener(body,
                new ProgressRequestListener() {
                    @Override
                    public void onRequestProgress(long bytesWritten, long contentLength, boolean done) {
                        written[0] = done ? bytesWritten : -1;
                    }
                })).execute().close();
        assertEquals(10, written[0]);

        // a multipart block as FileUploadHttpTask sends it, then its size and its bytes
        byte[] block = "block content".getBytes("UTF-8");
        // The block's CRC32 goes into its metadata alongside guid and block numbering.
        CRC32 crc = new CRC32();
        crc.update(block);
        Map<String, String> params = new HashMap<>();
        // isencryt and iscompress set to "0" send data as plain JSON, describing one block, number
        // 1 of 1, for guid g1.
        params.put("sdk_json", new JSONObject().put("isencryt", "0").put("iscompress", "0").put("data",
                "{\"guid\":\"g1\",\"blockno\":\"1\",\"blockcount\":\"1\",\"crc32\":\"" + crc.getValue() + "\"}").toString());
        // The token comes from the login session above.
        params.put("token", DataManager.getInstance().getToken());
        MPFileManager files = MPFileManager.getInstance(mContext);
        // Posts the params together with the raw block bytes to the upload service.
        assertEquals("1", DataManager.parse(OkHttp.newPostCall(files.getUploadServiceUrl(), params, block)
                .execute().body().string(), false, false).getErrorCode());

        // The size reply is a JSON object; filesize reads as an Integer and fileurl as the address
        // the block can be fetched from.
        Map<?, ?> size = JsonUtil.getJsonObjectMapper().readValue(
                OkHttp.queryFileSize(files.getDownloadServiceUrl(), "g1").getResult(), Map.class);
        assertEquals(block.length, size.get("filesize"));
        final long[] read = new long[1];
        // Wraps the shared client with a response listener that uses the same -1 pattern as the
        // request listener.
        OkHttpClient client = OkHttp.addProgressResponseListener(OkHttp.client, new ProgressResponseListener() {
            @Override
            public void onResponseProgress(long bytesRead, long contentLength, boolean done) {
                read[0] = done ? bytesRead : -1;
            }
        });
        byte[] got = client.newCall(new Request.Builder().url((String) size.get("fileurl")).build()).execute().body().bytes();
        assertArrayEquals(block, got);
        assertEquals(block.length, read[0]);
    }

    @Test
    public void setCertificatesTrustsOnlyTheGivenCertificate() throws Exception {
        // The server side presents this key pair and has no trust managers of its own.
        KeyStore serverKeys = keyStore("server");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(serverKeys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", exchange -> {
            // The content length 2 matches the two bytes of "ok".
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes("UTF-8"));
            exchange.close();
        });
        https.start();
        // setCertificates replaces OkHttp.client, so the original client is saved and put back in
        // finally for other tests.
        OkHttpClient saved = OkHttp.client;
        String url = "https://127.0.0.1:" + https.getAddress().getPort() + "/";
        try {
            // Trusts only a certificate from a different key pair, so the handshake with the
            // server's self-signed certificate must fail with SSLException.
            OkHttp.setCertificates(new InputStream[] {certificate(keyStore("other"))});
            try {
                OkHttp.newGetCall(url).execute();
                fail("an unknown certificate was trusted");
            } catch (SSLException expected) {
            }
            // Resets the client so the second setCertificates starts from the same client as the
            // first.
            OkHttp.client = saved;
            OkHttp.setCertificates(new InputStream[] {certificate(serverKeys)});
            // With the server's own certificate trusted, the call completes. Its CN and IP SAN
            // match the host in the URL.
            assertEquals("ok", OkHttp.newGetCall(url).execute().body().string());
        } finally {
            OkHttp.client = saved;
            https.stop(0);
        }
    }

    /** A key pair with a self-signed certificate for 127.0.0.1, made by the JDK's keytool. */
    private static KeyStore keyStore(String alias) throws Exception {
        // createTempFile leaves an empty file, which is deleted so keytool creates a new keystore
        // at that path instead of trying to read an empty one.
        File file = File.createTempFile(alias, ".p12");
        file.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", alias, "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", file.getPath(),
                "-storepass", new String(PASSWORD)).start();
        // keytool must exit with 0, or the load below has no store to read.
        assertEquals(0, keytool.waitFor());
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, PASSWORD);
        }
        // The loaded store is kept in memory, so the file is no longer needed.
        file.delete();
        return keyStore;
    }

    private static InputStream certificate(KeyStore keyStore) throws Exception {
        // Each store holds one alias, so the first alias's encoded certificate is the whole trust
        // input.
        return new ByteArrayInputStream(keyStore.getCertificate(keyStore.aliases().nextElement()).getEncoded());
    }
}
