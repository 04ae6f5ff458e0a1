/*
 * Checks DataManager's request and reply handling. build must produce a form body carrying the
 * token and an sdk_json field whose data is encrypted: with the dynamic cipher when a dynamic key
 * is set, otherwise with the default cipher. parse must decrypt the data, unzip it when asked, and
 * report the result code and message. Replies without data, or that cannot be read, give error
 * code "-1".
 */
package com.lorrirex.common.data;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.lorrirex.common.zip.GZipUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    /**
     * DataManager is a singleton, so the key and token would carry over between tests; forgetKeys
     * resets them after each test.
     */
    private final DataManager mManager = DataManager.getInstance();

    @After
    public void forgetKeys() {
        mManager.setDynamicKey(null);
        mManager.setToken("");
    }

    /** The "data" of the sdk_json field in a built form body. */
    private static String sentData(String form, Map<String, String> fields) throws Exception {
        // Splits on "&" and on the first "=" only, then URL-decodes, so an "&" inside the JSON
        // survives only if build percent-encodes it.
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        JSONObject sdkJson = new JSONObject(fields.get("sdk_json"));
        assertEquals("1", sdkJson.getString("isencryt"));
        return sdkJson.getString("data");
    }

    private static String reply(String data) throws Exception {
        return new JSONObject().put("result", "1").put("msg", "ok").put("data", data).toString();
    }

    @Test
    public void builtDataIsEncryptedWithTheKeyInForceAndParsedBack() throws Exception {
        mManager.setToken("tok-1");
        Map<String, String> fields = new HashMap<>();
        // The value containing " & " checks that build encodes characters reserved in form bodies.
        String data = sentData(DataManager.build(new SDKJson().put("user", "张三 & co")), fields);
        assertEquals("tok-1", fields.get("token"));
        assertEquals("{\"user\":\"张三 & co\"}", mManager.getDefaultCipher().decrypt(data));
        DataResult result = DataManager.parse(reply(data), true, false);
        assertEquals("1", result.getErrorCode());
        assertEquals("ok", result.getErrorMessage());
        assertEquals("{\"user\":\"张三 & co\"}", result.getResult());

        // Once a dynamic key is set, build switches to the dynamic cipher.
        mManager.setDynamicKey("0123456789abcdef");
        data = sentData(DataManager.build(new SDKJson().put("user", "李四")), fields);
        assertEquals("{\"user\":\"李四\"}", mManager.getDynamicCipher().decrypt(data));
        assertEquals("{\"user\":\"李四\"}", DataManager.parse(reply(data), true, false).getResult());

        // Compressed replies are gzipped and Base64-encoded before they are encrypted.
        String zipped = mManager.getDynamicCipher().encrypt(
                Base64.encodeToString(GZipUtils.compress("{\"n\":\"1\"}".getBytes("UTF-8")), Base64.DEFAULT));
        // With the third argument true, parse must decrypt, Base64-decode and gunzip the data
        // before returning it.
        assertEquals("{\"n\":\"1\"}", DataManager.parse(reply(zipped), true, true).getResult());
    }

    @Test
    public void replyWithoutDataOrUnreadableGivesMinusOne() throws Exception {
        // A reply with no data field gives "-1", and the code in msg is replaced by a fixed
        // message.
        DataResult noData = DataManager.parse("{\"result\":\"0\",\"msg\":\"l9900000001\"}", true, false);
        assertEquals("-1", noData.getErrorCode());
        assertEquals("用户过期，请重新登录", noData.getErrorMessage());

        // Text that is not JSON, and a data value that is not cipher text, both give "-1" with the
        // raw reply returned as the result.
        for (String bad : new String[] { "<html>502</html>", reply("not cipher text") }) {
            DataResult result = DataManager.parse(bad, true, false);
            assertEquals("-1", result.getErrorCode());
            assertEquals(bad, result.getResult());
        }
    }
}
