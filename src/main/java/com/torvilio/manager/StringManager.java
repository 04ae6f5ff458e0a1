package com.torvilio.manager;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Converts between Java strings and the NUL-ended C strings the recognition engine reads and
 * writes, and reads the licence string the engine starts with.
 */
public class StringManager {

	private static final Charset GBK = Charset.forName("gbk");
	private static final Charset BIG5 = Charset.forName("big5");
	private static final Charset UTF16LE = Charset.forName("UTF-16LE");

	/** The engine's narrow strings: GBK bytes and one 0 byte. */
	public static byte[] convertUnicodeToAscii(String s) {
		return terminate(s.getBytes(GBK), 1);
	}

	/** The engine's wide strings: UTF-16LE and two 0 bytes. */
	public static byte[] convertToUnicode(String s) {
		return terminate(s.getBytes(UTF16LE), 2);
	}

	public static String convertBig5ToUnicode(byte[] text) {
		return new String(text, 0, length(text), BIG5);
	}

	public static String convertGbkToUnicode(byte[] text) {
		return new String(text, 0, length(text), GBK);
	}

	/** Up to 256 bytes of assets/license.info; zeros when the asset is missing. */
	public static byte[] readLicense(Context context) {
		byte[] serial = new byte[256];
		try {
			InputStream in = context.getAssets().open("license.info");
			in.read(serial);
			in.close();
		} catch (IOException e) {
		}
		return serial;
	}

	private static byte[] terminate(byte[] b, int zeros) {
		byte[] out = new byte[b.length + zeros];
		System.arraycopy(b, 0, out, 0, b.length);
		return out;
	}

	/** Bytes before the first 0, or the whole buffer when it has none. */
	private static int length(byte[] text) {
		int n = 0;
		while (n < text.length && text[n] != 0) {
			n++;
		}
		return n;
	}
}
