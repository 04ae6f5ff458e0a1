/*
 * Turns scanned code content into a QRCodeData. Both parse methods take the encrypted token from
 * an http or https link's k query parameter, or else from the URI host or the raw string, and pass
 * it to parseInner, which decrypts it with Cipher and splits the plain text into fields. Null
 * input or any exception from that step gives null, and the exception is logged.
 */
package com.lorrirex.common.app.qrcode;

import android.net.Uri;

import com.lorrirex.common.data.entity.Command;
import com.lorrirex.common.log.Logger;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class Parser {
	private static final String TAG = Parser.class.getSimpleName();

	public static QRCodeData parse(Uri uri) {
		String data = null;
		if (uri != null) {
			String scheme = uri.getScheme();
			if (scheme.equalsIgnoreCase("http")
					|| scheme.equalsIgnoreCase("https")) {
				data = uri.getQueryParameter("k");
			} else {
				data = uri.getHost();
			}
		}
		QRCodeData qrCodeData = null;
		if (data != null) {
			try {
				qrCodeData = parseInner(data);
			} catch (Exception e) {
				Logger.e(TAG, "Failed to parse uri: " + uri, e);
			}
		}

		return qrCodeData;
	}

	public static QRCodeData parse(String data) {
		if (data != null
				&& (data.toLowerCase().startsWith("http://") || data
						.toLowerCase().startsWith("https://"))) {
			// A link without a k parameter yields null here, so the method returns null.
			data = Uri.parse(data).getQueryParameter("k");
		}
		QRCodeData qrCodeData = null;
		if (data != null) {
			try {
				qrCodeData = parseInner(data);
			} catch (Exception e) {
				Logger.e(TAG, "Failed to parse data: " + data, e);
			}
		}

		return qrCodeData;
	}

	private static QRCodeData parseInner(String data)
			throws UnsupportedEncodingException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException,
			IllegalBlockSizeException, BadPaddingException {
		// The plain text must read cmid:appName;clid[;param...]; for 1002:demo;3;a;b this gives
		// command code 1002, app demo, device type 3 and params {a, b}.
		data = Cipher.decrypt(data);
		// Without a colon the index is -1 and substring(0, -1) below throws, and fewer than two
		// fields after the colon make data_array[1] throw; parse catches both.
		int colon_index = data.indexOf(":");
		String[] data_array = data.substring(colon_index + 1).split(";");
		String app_name = data_array[0];
		int clid = Integer.parseInt(data_array[1]);
		int cmid = Integer.parseInt(data.substring(0, colon_index));

		String[] params = null;
		if (data_array.length > 2) {
			params = new String[data_array.length - 2];
			System.arraycopy(data_array, 2, params, 0, params.length);
		} else {
			// With no params the array holds one empty string, never null; split drops trailing
			// empty fields, so 1:x;2; also lands here.
			params = new String[] { "" };
		}
		QRCodeData qrCodeData = new QRCodeData();
		qrCodeData.setAppName(app_name);
		qrCodeData.setDeviceType(clid);
		qrCodeData.setCommandCode(cmid);
		qrCodeData.setCommand(getCommand(cmid));
		qrCodeData.setParams(params);

		return qrCodeData;
	}

	/**
	 * Maps a command code to a Command pair: 1001 and 1005 give the same pair, 1003 and 1004 share
	 * one, and any other code falls to the default pair.
	 */
	private static Command getCommand(int cmid) {
		byte firstVal = 0;
		short secondVal = 0;
		switch (cmid) {
		case 1001:
			firstVal = 8;
			secondVal = -32768;
			break;
		case 1002:
			firstVal = 11;
			secondVal = -32768;
			break;
		case 1003:
		case 1004:
			firstVal = 12;
			secondVal = -32768;
			break;
		case 1005:
			firstVal = 8;
			secondVal = -32768;
			break;
		default:
			firstVal = -128;
			secondVal = -1;
			break;
		}

		return new Command(firstVal, secondVal);
	}

}
