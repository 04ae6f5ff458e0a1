package com.ym.drivingl.activity;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Local file path of a picked image: a file: URI's own path, or the media store's DATA column;
 * null when neither gives one (the callers then copy the content).
 */
public class RealPathUtil {

	public static String getRealPathFromURI(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			return column >= 0 && cursor.moveToFirst() ? cursor.getString(column) : null;
		} finally {
			cursor.close();
		}
	}
}
