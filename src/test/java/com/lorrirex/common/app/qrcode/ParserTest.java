/*
 * Encrypts one command text with Cipher and checks that Parser reads the same fields from it in
 * four forms. The forms are the raw text, the host of a lyqr Uri, and the URL-encoded value of the
 * k parameter in both an http string and an https Uri. assertScan holds the expected decoding of
 * "1002:crm;2;p1" for all four.
 */
package com.lorrirex.common.app.qrcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.lorrirex.common.data.entity.Command;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {
    private static void assertScan(QRCodeData data) {
        assertEquals(1002, data.getCommandCode());
        assertEquals("crm", data.getAppName());
        assertEquals(2, data.getDeviceType());
        assertArrayEquals(new String[] { "p1" }, data.getParams());
        assertEquals(new Command((byte) 11, (short) -32768), data.getCommand());
    }

    @Test
    public void encryptedCodeParsesAsTextHostOrUrlParameter() throws Exception {
        // This text's Base64 holds no '/', so it can stand as a URI's host.
        String code = Cipher.encrypt("1002:crm;2;p1").trim();

        assertScan(Parser.parse(code));
        assertScan(Parser.parse(Uri.parse("lyqr://" + code)));
        // Uri.encode escapes characters such as '+' and '=' so the query value comes back
        // unchanged.
        assertScan(Parser.parse("http://127.0.0.1/qr?k=" + Uri.encode(code)));
        assertScan(Parser.parse(Uri.parse("https://127.0.0.1/qr?k=" + Uri.encode(code))));
    }
}
