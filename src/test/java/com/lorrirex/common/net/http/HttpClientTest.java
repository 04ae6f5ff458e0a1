/*
 * Tests the Apache-based HttpClient and HttpDownload against an MpServer started on a free port
 * for each test. setUp reads the server's "scrmapp-2.0" file from disk so responses can be
 * compared byte for byte with what the download path serves. tearDown stops the server so ports
 * don't pile up across tests. One test covers GET, three POST body forms, non-ASCII form fields
 * and the exception on an error status; the other covers a download from an offset.
 */
package com.lorrirex.common.net.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lorrirex.common.core.Func;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import mpserver.MpServer;

import org.apache.http.client.HttpResponseException;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpClientTest {
    private MpServer mServer;
    private byte[] mFile;
    private String mFileUrl;

    @Before
    public void setUp() throws Exception {
        mServer = new MpServer();
        // Port 0 lets the system choose a free port, which getBaseUrl then includes.
        mServer.start(0);
        mFile = Files.readAllBytes(mServer.getFile("scrmapp-2.0").toPath());
        mFileUrl = mServer.getBaseUrl() + "/mp/file/download/scrmapp-2.0";
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void getsPostsAndThrowsOnAnErrorStatus() throws Exception {
        assertEquals(new String(mFile, "UTF-8"), new HttpClient(mFileUrl).getString());
        String logUrl = mServer.getBaseUrl() + "/mp/log/run/add.do";
        String ok = "{\"result\":\"1\",\"msg\":\"\"}";
        assertEquals(ok, new HttpClient(logUrl).post("msg=string+post"));
        assertEquals(ok, new String(new HttpClient(logUrl).post("msg=bytes".getBytes("UTF-8")), "UTF-8"));
        assertEquals(ok, new HttpClient(logUrl).post(Arrays.asList(new BasicNameValuePair("msg", "form post"))));
        // The server keeps logs in arrival order, so index 2 is the third post, the form one,
        // after the string and byte bodies.
        assertEquals("form post", mServer.getLogs().get(2).get("msg"));
        new HttpClient(logUrl).post(Arrays.asList(new BasicNameValuePair("msg", "中文日志")));
        // A non-ASCII field has to survive form encoding and the server's decoding.
        assertEquals("中文日志", mServer.getLogs().get(3).get("msg"));
        try {
            // An unknown path gives 404, which getBytes raises as HttpResponseException carrying
            // the status.
            new HttpClient(mServer.getBaseUrl() + "/none").getBytes();
            fail("404 gave no exception");
        } catch (HttpResponseException e) {
            assertEquals(404, e.getStatusCode());
        }
    }

    @Test
    public void httpDownloadGivesTheLengthAndARange() throws Exception {
        HttpDownload download = new HttpDownload(mFileUrl, 5000, 5000, 16);
        assertEquals(mFile.length, download.getFileLength());
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        final boolean[] last = new boolean[1];
        // The callback copies length bytes from each buffer and keeps the most recent isLast flag.
        long count = download.download(10, new Func().new Three<byte[], Integer, Boolean, Boolean>() {
            @Override
            public Boolean invoke(byte[] buffer, Integer length, Boolean isLast) {
                received.write(buffer, 0, length);
                last[0] = isLast;
                return true;
            }
        });
        // Starting at offset 10, the returned count is the rest of the file: a 1000-byte file
        // gives 990.
        assertEquals(mFile.length - 10, count);
        assertArrayEquals(Arrays.copyOfRange(mFile, 10, mFile.length), received.toByteArray());
        assertEquals(true, last[0]);
        // The reported length stays the full file size after the download from an offset.
        assertEquals(mFile.length, download.getFileLength());
    }
}
