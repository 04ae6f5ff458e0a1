/*
 * Stores and reloads the latest UpdateInfo as one JSON string in a private SharedPreferences file,
 * using the shared Jackson mapper in both directions.
 */
package com.lorrirex.common.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorrirex.common.json.JsonUtil;
import com.lorrirex.common.log.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 升级配置: UpdateInfo 以JSON保存在 SharedPreferences "UpdateConfig"
 */
public class UpdateConfig {

	private static final String TAG = "UpdateConfig";

	private static final String SP_NAME = "UpdateConfig";

	private static final String KEY_UPDATE_INFO = "UPDATE_INFO";

	private final Context mContext;

	public UpdateConfig(Context context) {
		// Keeps the application context so this object can outlive the caller's Activity.
		mContext = context.getApplicationContext();
	}

	/** 没有保存或无法读出时为 null */
	public UpdateInfo getUpdateInfo() {
		String json = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_UPDATE_INFO, null);
		if (json == null) {
			return null;
		}
		try {
			return JsonUtil.getJsonObjectMapper().readValue(json, UpdateInfo.class);
		} catch (IOException e) {
			Logger.e(TAG, "Failed to read the update info: " + json, e);
			return null;
		}
	}

	/**
	 * Stored in the shape of the server's reply (flags as "1"/"0"), so UpdateInfo's annotated
	 * setters read it back.
	 */
	public void setUpdateInfo(UpdateInfo info) {
		// Keys must match the names UpdateInfo's setters read. Because the mapper ignores unknown
		// properties, a mismatched key is silently dropped on reload.
		Map<String, Object> map = new HashMap<>();
		map.put("serverurl", info.getUrl());
		map.put("fileguid", info.getFileGuid());
		map.put("filepath", info.getServerFilePath());
		map.put("filesize", info.getFileSize());
		map.put("latestversion", info.getLatestVersion());
		map.put("description", info.getRemark());
		map.put("mandatory", info.isForced() ? "1" : "0");
		map.put("upgradeflag", info.hasNewVersion() ? "1" : "0");
		SharedPreferences.Editor editor = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
		try {
			// If serialisation fails, the method returns before commit, so the previously stored
			// value stays.
			editor.putString(KEY_UPDATE_INFO, JsonUtil.getJsonObjectMapper().writeValueAsString(map));
		} catch (IOException e) {
			Logger.e(TAG, "Failed to save the update info.", e);
			return;
		}
		// commit writes synchronously and blocks until the value is saved; its boolean result is
		// ignored.
		editor.commit();
	}
}
