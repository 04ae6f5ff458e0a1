/*
 * Process-wide singleton that drives app self-update. getServerUpdateInfo posts the app name,
 * device type, device token and current version code to the server's upgrade path. It parses the
 * reply into UpdateInfo, saves it in UpdateConfig and sets MPFileManager's download URL. download
 * reads the saved info, starts a transfer through MPFileManager and relays its messages to the
 * caller's handler as 101000xx codes; stop cancels that transfer. install opens the system package
 * installer on the downloaded APK. mDownloading is the shared flag that download sets and that the
 * finish message and stop clear.
 */
package com.lorrirex.common.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorrirex.common.app.BaseApplication;
import com.lorrirex.common.data.DataManager;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.SDKJson;
import com.lorrirex.common.enums.FileSecurityLevel;
import com.lorrirex.common.file.FileRespondCode;
import com.lorrirex.common.file.FileTransferItem;
import com.lorrirex.common.file.MPFileManager;
import com.lorrirex.common.json.JsonUtil;
import com.lorrirex.common.log.Logger;
import com.lorrirex.common.okhttp.OkHttp;
import com.lorrirex.common.util.FileUtil;
import com.lorrirex.common.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 升级管理器
 */
public class UpdateManager {
	private static final String TAG = "UpdateManager";
	
	private BaseApplication mApp;
    private UpdateConfig mUpdateConfig; // 升级配置处理类
	private MPFileManager mMPFileManager; // 文件管理处理类
    /**
     * Becomes true only after startTask succeeds. It is reset only by DOWNLOAD_FINISHED and
     * stop(), not by the error messages.
     */
    private volatile boolean mDownloading = false; // 是否正在下载
	
	private static volatile UpdateManager mInstance = null;
	/**
	 * Appended to the caller's service base, so the base should not end with a slash.
	 */
	private String mUpdateUrl = "/mp/login/mobile/upgrade.do";

    private UpdateManager(final Context context) {
        mApp = (BaseApplication)context.getApplicationContext();
        mUpdateConfig = new UpdateConfig(context);
        mMPFileManager = MPFileManager.getInstance(context);
    }

    /**
     * Double-checked locking relies on mInstance being volatile. The application context is
     * stored, so no activity is kept alive by the singleton.
     */
    public static UpdateManager getInstance(final Context context) {
        if (mInstance == null) {
            synchronized (UpdateManager.class) {
                if (mInstance == null) {
                    mInstance = new UpdateManager(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    /**
     * 获取本地升级配置信息
     * @return 升级配置信息
     */
    public UpdateInfo getLocalUpdateInfo() {
        return mUpdateConfig.getUpdateInfo();
    }

    /**
     * 获取服务器升级配置信息
     * @param isEncrypt 是否使用加密数据
     * @param isCompress 是否使用压缩
     * @param serviceUrl 服务器地址
     * @return 升级配置, 失败时为 null
     */
    public UpdateInfo getServerUpdateInfo(boolean isEncrypt, boolean isCompress, String serviceUrl) {
        UpdateInfo info = null;
        try {
            String url = serviceUrl + mUpdateUrl;
            Log.d(TAG, "getServerUpdateInfo, url: " + url);
            SDKJson reqJson = new SDKJson();
            Map<String, String> params = new HashMap<String, String>();
            params.put("appname", mApp.getName());
            params.put("devicetype", String.valueOf(mApp.getDeviceType().value()));
            params.put("devicetoken", DataManager.getInstance().getDeviceToken());
            // Sends the numeric version code, while download compares the version name string.
            params.put("currentversion", String.valueOf(Util.getAppVersionCode(mApp)));
            for(Map.Entry<String, String> entry : params.entrySet()){
                Log.d(TAG, entry.getKey() + ": " + entry.getValue());
            }
            reqJson.setData(params);
            reqJson.setIsencryt(isEncrypt);
            reqJson.setIscompress(isCompress);

            final DataResult result = OkHttp.newPostCall(url, reqJson);
            // Only error code "1" counts as success. Any other code or any exception leaves info
            // null.
            if ("1".equalsIgnoreCase(result.getErrorCode())) {
                final String resultJson = result.getResult();
                info = JsonUtil.getJsonObjectMapper().readValue(resultJson, UpdateInfo.class);
                Logger.d(TAG, "Latest version info: " + info.toString());
            }else{
                Logger.w(TAG, "Failed to get version from server: " + result.toString());
            }
        }catch (Exception e){
            Logger.e(TAG, "Failed to get version from server: ", e);
        }

        // A failed request leaves the previously saved info in place for download and stop.
        if(info != null){
            mUpdateConfig.setUpdateInfo(info);

            if(!Util.isNullOrEmpty(info.getUrl())){
                MPFileManager.getInstance(mApp).setDownloadServiceUrl(info.getUrl());
            }else {
                Logger.e(TAG, "Failed to set download serviceUrl");
            }
        }

        return info;
    }
	
	/**
	 * 下载文件
	 * @param filePath 下载文件保存路径
	 * @param handler 主线程 Handler
	 * @return 下载文件情况, 0 表示成功, 其余为错误码
	 */
	public int download(final String filePath, final Handler handler) {
		// The relay Handler below binds to the calling thread's looper, hence the main-thread
		// requirement.
		if (!Util.isUiThread())
			throw new IllegalThreadStateException("Only run on the main thread.");
		
		UpdateInfo updateInfo = mUpdateConfig.getUpdateInfo();
		// Code 10100023 means there is nothing to download: either no info is saved yet or the
		// installed name equals the latest.
		if (updateInfo == null)
			return 10100023;
		
		String versionName = Util.getAppVersionName(mApp);
		// Example: installed "1.2.0" and latest "1.2.0" returns 10100023. "1.2.0" against "1.3.0"
		// proceeds, and so does any other mismatch.
		if (versionName.equalsIgnoreCase(updateInfo.getLatestVersion()))
			return 10100023;

        final String guid = updateInfo.getFileGuid();
        // Refuses when this manager already flags a download or when MPFileManager still holds a
        // task with the same GUID.
        if (mDownloading || mMPFileManager.containsTask(guid, true))
            return 10100021;

        FileTransferItem ftItem = new FileTransferItem();
	    ftItem.setGuid(guid);
        ftItem.setDownload(true);
        ftItem.setFileSize(updateInfo.getFileSize());
	    ftItem.setFilePath(filePath);
        ftItem.setSecurityLevel(FileSecurityLevel.Normal);
	    ftItem.setTransferBufferSize(MPFileManager.DEFAULT_BLOCK_SIZE);

		ftItem.setmFileDownloadUrl(updateInfo.getUrl()+updateInfo.getServerFilePath());

        // 将文件管理器的传输消息转发为升级消息
        Handler updateHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                switch (msg.what) {
                    case FileRespondCode.DOWNLOAD_UPDATE_PROGRESS: {
                        FileTransferItem ftItem = (FileTransferItem) msg.obj;
                        if (handler != null)
                            handler.obtainMessage(10100027, (int) ftItem.getmCurrentCount(), (int) ftItem.getFileSize())
                                    .sendToTarget();
                        break;
                    }

                    case FileRespondCode.DOWNLOAD_FINISHED: {
                        // Clearing the flag lets a later download() call start again.
                        mDownloading = false;
                        if (handler != null)
                            handler.sendEmptyMessage(10100028);
                        break;
                    }

                    case FileRespondCode.DOWNLOAD_ERROR: {
                        if (handler != null)
                            handler.sendEmptyMessage(10100025);
                        break;
                    }

                    case FileRespondCode.DOWNLOAD_ERROR_ACCESS_DENIED: {
                        if (handler != null)
                            handler.sendEmptyMessage(10100026);
                        break;
                    }
                }
            }
        };
	    int start_result = mMPFileManager.startTask(ftItem, updateHandler);
        // Maps file-manager start codes to update codes. Any code not listed throws
        // IllegalStateException rather than returning.
        switch (start_result) {
            case FileRespondCode.SUCCESS:
                break;
            case FileRespondCode.DOWNLOAD_ERROR_NOT_FOUND_EXTERNAL_STORAGE:
                return 10100024;
            case FileRespondCode.WAITING:
	            return 10100020;
            case FileRespondCode.ERROR_TASK_DUPLICATE:
	            return 10100021;
            case FileRespondCode.ERROR_TASK_WAITING:
	            return 10100022;
            default:
                throw new IllegalStateException("Unknown error code");
        }
        // Reached only on SUCCESS; every other branch returned or threw above.
        mDownloading = true;
	    
	    return 0;
	}
	
	/** 终止文件下载 */
	public void stop() {
		UpdateInfo updateInfo = mUpdateConfig.getUpdateInfo();
		if (updateInfo == null)
			return;

        // Does nothing when no transfer was started by this manager, even if the saved info
        // exists.
        if (!mDownloading)
            return;

		String fileGuid = updateInfo.getFileGuid();
		mMPFileManager.stopTask(fileGuid, true);
		mDownloading = false;
	}
	
	/**
	 * 安装应用包
	 * @param filePath	应用包全路径
	 * @return 是否已启动安装
	 */
	public boolean install(final String filePath) {
		// The path only needs to contain ".apk" somewhere and point to an existing regular file.
		if (Util.isNullOrEmpty(filePath) || filePath.lastIndexOf(".apk") == -1)
			return false;
		File file = new File(filePath);
		if (!file.isFile())
			return false;

        // Files under the app's private data directory are not readable by the installer. The
        // parent directory gets execute for others (711) and the file gets read for others (604).
        // The exec output is ignored.
        if (filePath.startsWith(mApp.getApplicationInfo().dataDir)) {
            exec(new String[] {"chmod", "711", FileUtil.getParentPath(filePath)});
            exec(new String[] {"chmod", "604", filePath});
        }
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // Launched from the application's current activity rather than the application context.
        mApp.getCurrentActivity().startActivity(intent);
		return true;
	}

    /**
     * Runs the command, reads all of stderr, then a newline, then all of stdout into one string.
     * It returns "" when starting or reading fails. Both streams are closed and the process
     * destroyed in every case.
     */
    private String exec(final String[] command) {
        String info = "";
        ProcessBuilder builder = new ProcessBuilder(command);
        InputStream errStream = null, regStream = null;
        Process process = null;

        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            process = builder.start();
            errStream = process.getErrorStream();
            int readSize;
            // stderr is drained fully before stdout is read, one byte at a time.
            while ((readSize = errStream.read()) != -1)
                os.write(readSize);
            os.write('\n');
            regStream = process.getInputStream();

            while ((readSize = regStream.read()) != -1)
                os.write(readSize);

            byte[] buffer = os.toByteArray();
            info = new String(buffer);
        }
        catch (Exception ex) {
            Logger.e(TAG, "Failed to exec: " + Arrays.toString(command), ex);
        }
        finally {
            if (errStream != null) {
                try {
                    errStream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (regStream != null) {
                try {
                    regStream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (process != null)
                process.destroy();
        }

        Logger.d(TAG, "exec result: " + info);
        return info;
    }
}
