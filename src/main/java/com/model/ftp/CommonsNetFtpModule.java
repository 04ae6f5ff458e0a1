/*
 * Exposes an FTP client to React Native JavaScript, answering each bridge call through a Promise.
 * setup stores host and port in static fields, and login connects and authenticates with them. The
 * other session calls (listing, directory and file commands, upload, download) then act on that
 * one shared FTPClient until logout. downloadFileFTP and download each connect, log in, transfer,
 * log out and disconnect inside a single task. download checks a saved remote size and the network
 * state before handing off to netDownload, which resumes a partial local file from its current
 * length and emits percentage progress events tagged with the caller's key. Every FTP task is
 * queued on one executor thread, so tasks run one at a time in the order they are submitted.
 */
package com.model.ftp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.model.SpHelper;
import com.scrmapp.util.NetworkUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommonsNetFtpModule extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactContext;
    /**
     * Static, so every module instance and every queued task works on the same session; the
     * constructor replaces it with a fresh FTPClient.
     */
    private static FTPClient client;
    /**
     * Host read by login when its task runs, not when it is queued, so a later setup,
     * downloadFileFTP or download call changes the host an already queued login connects to.
     */
    private static String ip_address;
    private static int port;
    // The calls share the one client and the result fields, so one thread runs them in turn.
    private static final ExecutorService clientThread = Executors.newSingleThreadExecutor();
    /**
     * Written only by netDownloadBack; download and netDownload declare a local or parameter of
     * the same name that hides this field.
     */
    File downloadFileResult = null;
    /**
     * Outcome of the most recent transfer task, written on the client thread and read in the same
     * task's finally block to choose between resolving and rejecting.
     */
    String errorMsg;
    boolean success;

    public CommonsNetFtpModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
        // Each construction swaps the static client, so any session opened through an earlier
        // instance is no longer the one the tasks use.
        client = new FTPClient();
    }

    @Override
    public String getName() {
        // JavaScript looks the module up under this name.
        return "RNFTPKit";
    }

    @ReactMethod
    public void setup(String ip_address, int port) {
        // Only records the target; nothing connects until login runs.
        this.ip_address = ip_address;
        this.port = port;
    }

    /**
     * Not exposed to JavaScript; reports false when no client exists rather than throwing.
     */
    public boolean isConnectedClient() {
        if (client != null) {
            return client.isConnected();
        }
        return false;
    }

    /**
     * Errors from disconnect are printed and swallowed, so callers never see a failure here.
     */
    public void disconnectClient() {
        try {
            if (client != null && client.isConnected()) {
                client.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void login(final String username, final String password, final Promise promise) {
        clientThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Uses ip_address and port as they stand when this task runs, so setup must
                    // have been called first.
                    client.connect(ip_address, port);
                    // Connecting resets the data connection mode in commons-net, so passive mode
                    // is set after each connect, before any listing or transfer opens a data
                    // channel.
                    client.enterLocalPassiveMode();
                    // A refused login returns false instead of throwing; the server reply, trimmed
                    // of its line ending, becomes the rejection message.
                    if (client.login(username, password)) {
                        promise.resolve(true);
                    } else {
                        promise.reject("FAILED", client.getReplyString().trim());
                    }
                } catch (Exception e) {
                    // Covers connection failures too, such as an unreachable host.
                    promise.reject("ERROR", e.getMessage());
                }
            }
        });
    }

    @ReactMethod
    public void list(final String path, final Promise promise) {
        clientThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs in the logged-in session's current directory when path is relative, so
                    // login must have succeeded earlier.
                    FTPFile[] files = client.listFiles(path);

                    JSONObject data = new JSONObject();
                    JSONArray res = new JSONArray();

                    // Each entry becomes {name, size, timestamp in ms}. An entry without a parsed
                    // timestamp throws here, and the catch then rejects the whole listing.
                    for (FTPFile file : files) {
                        JSONObject resFile = new JSONObject();
                        resFile.put("name", file.getName());
                        resFile.put("size", file.getSize());
                        resFile.put("timestamp", file.getTimestamp().getTimeInMillis());

                        res.put(resFile);
                    }

                    data.put("results", res);

                    // Resolves with a JSON string such as
                    // {"results":[{"name":"a.txt","size":120,"timestamp":...}]}, which JavaScript
                    // must parse itself.
                    promise.resolve(data.toString());
                } catch (Exception e) {
                    promise.reject("ERROR", e.getMessage());
                }
            }
        });
    }

    @ReactMethod
    public void makedir(final String path, final Promise promise) {
        clientThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The promise resolves true once the command has been sent; only an
                    // IOException leads to a rejection.
                    client.makeDirectory(path);
                    promise.resolve(true);
                } catch (IOException e) {
                    promise.reject("ERROR", e.getMessage());
                }
            }
        });
    }

    @ReactMethod
    public void removedir(final String path, final Promise promise) {
        clientThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // As with makedir, only an IOException rejects; any reply the server gives
                    // otherwise resolves true.
                    client.removeDirectory(path);
                    promise.resolve(true);
                } catch (IOException e) {
                    promise.reject("ERROR", e.getMessage());
                }
            }
        });
    }

    @ReactMethod
    public void removeFile(final String path, final Promise promise) {
        clientThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Resolution depends only on no IOException being thrown, not on the server's
                    // answer to the delete.
                    client.deleteFile(path);
                    promise.resolve(true);
                } catch (IOException e) {
                    promise.reject("ERROR", e.getMessage());
                }
            }
        });
    }

    @ReactMethod
    public void changeDirectory(final String path, final Promise promise) {
        clientThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Changes the directory that later relative paths in list, upload and download
                    // resolve against.
                    client.changeWorkingDirectory(path);
                    promise.resolve(true);
                } catch (IOException e) {
                    promise.reject("ERROR", e.getMessage());
                }
            }
        });
    }

    @ReactMethod
    public void logout(final Promise promise) {
        clientThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // After logout and disconnect, login has to run again before any session call
                    // can work.
                    client.logout();
                    client.disconnect();
                    promise.resolve(true);
                } catch (IOException e) {
                    promise.reject("ERROR", e.getMessage());
                }
            }
        });
    }

    @ReactMethod
    public void uploadFile(final String path, final String remoteDestinationDir, final Promise promise) {
        clientThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Binary mode keeps the bytes unchanged; ASCII mode would rewrite line
                    // endings.
                    client.setFileType(FTP.BINARY_FILE_TYPE);

                    File firstLocalFile = new File(path);

                    // Remote name is the destination directory plus the local file name, e.g. path
                    // "/sdcard/a/pic.jpg" with "up" gives "up/pic.jpg".
                    String firstRemoteFile = remoteDestinationDir+"/"+firstLocalFile.getName();
                    InputStream inputStream = new FileInputStream(firstLocalFile);

                    System.out.println("Start uploading first file");
                    // Blocks until the transfer completes and returns whether the server confirmed
                    // it.
                    boolean done = client.storeFile(firstRemoteFile, inputStream);
                    inputStream.close();
                    if (done) {
                        promise.resolve(true);
                    } else {
                        promise.reject("FAILED", firstLocalFile.getName() +" is not uploaded successfully.");
                    }
                } catch (IOException e) {
                    promise.reject("ERROR", e.getMessage());
                }
            }
        });
    }

    @ReactMethod
    public void downloadFile(final String remoteFile1, final String localDestinationDir, final Promise promise) {
        clientThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    client.setFileType(FTP.BINARY_FILE_TYPE);

                    File firstRemoteFile = new File(remoteFile1);
                    // File is used only to take the last segment of the remote path, e.g.
                    // "/pub/x/report.pdf" into "/data/dl" gives "/data/dl/report.pdf".
                    File firstLocalFile = new File(localDestinationDir+"/"+firstRemoteFile.getName());

                    // Creates or truncates the local file, so an existing copy is overwritten from
                    // the start.
                    OutputStream outputStream1 = new BufferedOutputStream(new FileOutputStream(firstLocalFile));
                    boolean done = client.retrieveFile(remoteFile1, outputStream1);
                    // Closing flushes the buffered tail before success is reported.
                    outputStream1.close();
                    if (done) {
                        promise.resolve(true);
                    } else {
                        promise.reject("FAILED", firstRemoteFile.getName() +" is not downloaded successfully.");
                    }
                } catch (IOException e) {
                    promise.reject("ERROR", e.getMessage());
                }
            }
        });
    }

    @ReactMethod
    public void downloadFileFTP(final String userName, final String password, final String ip_address, final String remoteFile1, final String localDestinationDir, final Promise promise) {
        // Updates the shared static host and port on the calling thread, before the task is
        // queued.
        this.ip_address = ip_address;
        this.port = FTP.DEFAULT_PORT;

        clientThread.execute(new Runnable() {
            @Override
            public void run() {
                // Declared outside the try so the finally block can see whether the transfer
                // succeeded.
                boolean done = false;
                try {
                    client.connect(ip_address, FTP.DEFAULT_PORT);
                    client.enterLocalPassiveMode();
                    client.login(userName, password);

                    client.setFileType(FTP.BINARY_FILE_TYPE);

                    File firstRemoteFile = new File(remoteFile1);
                    File firstLocalFile = new File(localDestinationDir+"/"+firstRemoteFile.getName());

                    OutputStream outputStream1 = new BufferedOutputStream(new FileOutputStream(firstLocalFile));
                    done = client.retrieveFile(remoteFile1, outputStream1);
                    outputStream1.close();
                    // Success is not resolved here; it waits for logout and disconnect in the
                    // finally block.
                    if (!done) {
                        promise.reject("FAILED", firstRemoteFile.getName() +" is not downloaded successfully.");
                    }
                } catch (IOException e) {
                    done = false;
                    promise.reject("ERROR", e.getMessage());
                } finally {
                    // a failure above has rejected the promise already
                    if (client.isConnected()) {
                        try {
                            client.logout();
                            client.disconnect();
                            // A successful transfer is reported only after a clean logout and
                            // disconnect.
                            if (done) {
                                promise.resolve(true);
                            }
                        } catch (IOException e) {
                            if (done) {
                                // The file arrived but ending the session failed, so DISCON is
                                // reported; when done is false the promise was already rejected.
                                promise.reject("DISCON", e.getMessage());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Expects a map with username, password, key, host, downloadFilePath and distPath, and
     * resolves with the absolute path of the local file.
     */
    @ReactMethod
    public void download(final ReadableMap map, final Promise promise) {
        // The cast assumes the bridge delivers the native map implementation.
        final ReadableNativeMap readableNativeMap = (ReadableNativeMap) map;
        String userName = readableNativeMap.getString("username");
        String password = readableNativeMap.getString("password");
        String key = readableNativeMap.getString("key");
        // Also overwrites the shared static host and port on the calling thread.
        ip_address = readableNativeMap.getString("host");
        port = FTP.DEFAULT_PORT;
        String downloadFilePath = readableNativeMap.getString("downloadFilePath");
        String distPath = readableNativeMap.getString("distPath");

        final File remoteFile = new File(downloadFilePath);
        // Local target is distPath plus the last segment of the remote path, e.g. "/pub/v.mp4"
        // into "/data/dl" gives "/data/dl/v.mp4".
        final File downloadFileResult = new File(distPath+"/"+remoteFile.getName());
        // File.length gives 0 for a missing file, so the existence check below is what separates
        // "absent" from "empty".
        long localFileSize = downloadFileResult.length();
        // Remote size that netDownload saved under this same local path during an earlier attempt.
        long remoteFileSize = SpHelper.getInstance(reactContext).getLong(downloadFileResult.getAbsolutePath());

        // A local copy at least as long as the saved remote size counts as complete, e.g. 5000
        // local against 5000 saved, and resolves with its path without touching the network.
        if (downloadFileResult.exists() && localFileSize >= remoteFileSize) {//本地文件大于远程文件
            // in turn with the transfers, which read the shared result fields on the client thread
            clientThread.execute(new Runnable() {
                @Override
                public void run() {
                    success = true;
                    errorMsg = "本地文件大于远程文件，下载中止";
                    promise.resolve(downloadFileResult.getAbsolutePath());
                }
            });
        } else {
            // Network checks happen only on the branch that actually needs to download.
            boolean connected = NetworkUtils.isConnected(reactContext.getCurrentActivity());
            if (!connected) {//未连接网络
                Toast.makeText(reactContext, "请连接网络", Toast.LENGTH_SHORT).show();
                // Rejects at once after the toast; no task is queued.
                promise.reject("失败", new Exception("取消"));
            } else {
                boolean wifiConnected = NetworkUtils.isWifiConnected(reactContext.getCurrentActivity());
                if (!wifiConnected) {//非wifi连接,提示
                    // The dialog is built on the current activity, so one must be in the
                    // foreground.
                    AlertDialog.Builder builder = new AlertDialog.Builder(reactContext.getCurrentActivity());
                    builder.setTitle("提示").setIcon(null)
                            .setMessage("当前为非Wi-Fi环境，继续查看会被运营商收取流量费用")
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Confirming starts the download; both this branch and the
                                    // Wi-Fi branch pass true for wifiStatus.
                                    netDownload(readableNativeMap, promise, true, remoteFile, downloadFileResult);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Declining rejects, and nothing is queued.
                                    promise.reject("失败", new Exception("取消"));
                                }
                            });
                    builder.create().show();
                } else {//wifi直接下载
                    netDownload(readableNativeMap, promise, true, remoteFile,downloadFileResult);
                }
            }
        }
    }

    /**
     * Connects, checks the remote file, saves its size, then downloads the whole file or appends
     * the missing tail, emitting progress and settling the promise in the finally block.
     */
    private void netDownload(final ReadableNativeMap readableNativeMap, final Promise promise, final boolean wifiStatus, final File remoteFile, final File downloadFileResult) {
        String userName = readableNativeMap.getString("username");
        String password = readableNativeMap.getString("password");
        String key = readableNativeMap.getString("key");
        ip_address = readableNativeMap.getString("host");
        port = FTP.DEFAULT_PORT;
        final String downloadFilePath = readableNativeMap.getString("downloadFilePath");
        String distPath = readableNativeMap.getString("distPath");

        // Progress events are named "FTPDownloadProgress" plus the key, e.g. key "42" gives
        // "FTPDownloadProgress42", so concurrent listeners can tell downloads apart; 0 is sent
        // before the task is queued.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("FTPDownloadProgress" + key, String.valueOf(0));

        clientThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Connects to the host taken from the map, not from the shared field.
                    client.connect(readableNativeMap.getString("host"), FTP.DEFAULT_PORT);
                    client.enterLocalPassiveMode();
                    client.login(userName, password);
                    client.setFileType(FTP.BINARY_FILE_TYPE);

                    // Listing a file path yields one entry for that file; any other count,
                    // including 0 for a missing file, is treated as absent.
                    FTPFile[] files = client.listFiles(downloadFilePath);
                    if (files.length == 1) {//文件存在
                        long remoteFileSize = files[0].getSize();
                        // Saves the remote size under the local absolute path, for download to
                        // compare against on the next call.
                        SpHelper.getInstance(reactContext).putLong(downloadFileResult.getAbsolutePath(), remoteFileSize);

                        if (downloadFileResult.exists()) {//本地文件存在
                            long localFileSize = downloadFileResult.length();
                            if (wifiStatus) {//wifi下载
                                // Opened in append mode so the bytes already on disk are kept.
                                FileOutputStream outputStream = new FileOutputStream(downloadFileResult, true);
                                // Asks the server to start sending at the local length; it must be
                                // set before retrieveFileStream, and it applies only to the next
                                // transfer.
                                client.setRestartOffset(localFileSize);
                                InputStream inputStream = client.retrieveFileStream(downloadFilePath);
                                byte[] bytes = new byte[1024];
                                int c;
                                long pointer = localFileSize;
                                // One percent in bytes, floored at 1. E.g. remote 250,000 gives
                                // 2,500; a local 50,000 starts lastPercent at 20, and passing
                                // 52,500 emits "0.21".
                                long bytesPerPercent = Math.max(remoteFileSize/100, 1);
                                long lastPercent = pointer / bytesPerPercent;

                                while ((c = inputStream.read(bytes)) != -1) {
                                    outputStream.write(bytes, 0, c);
                                    pointer += c;

                                    // An event fires only when the whole percent rises, so there
                                    // are at most about 100 progress events per download.
                                    if (pointer/bytesPerPercent > lastPercent) {
                                        lastPercent = pointer/bytesPerPercent;
                                        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                                .emit("FTPDownloadProgress" + key, String.valueOf(lastPercent / 100.0));
                                    }
                                }

                                // Both streams are closed before completePendingCommand reads the
                                // server's final reply to the transfer.
                                inputStream.close();
                                outputStream.close();

                                // completePendingCommand must follow retrieveFileStream before any
                                // further command such as logout; its result decides success.
                                success = client.completePendingCommand();
                            } else {
                                // With wifiStatus false, a failure is recorded and nothing is
                                // transferred.
                                success = false;
                                errorMsg = "打开wifi下载";
                            }
                        } else {//本地文件不存在
                            if (wifiStatus) {//wifi下载
                                // Fresh file, so no restart offset is set and counting starts from
                                // 0.
                                FileOutputStream outputStream = new FileOutputStream(downloadFileResult);
                                InputStream inputStream = client.retrieveFileStream(downloadFilePath);
                                byte[] bytes = new byte[1024];
                                int c;
                                long pointer = 0;
                                long bytesPerPercent = Math.max(remoteFileSize/100, 1);
                                long lastPercent = pointer / bytesPerPercent;

                                while ((c = inputStream.read(bytes)) != -1) {
                                    outputStream.write(bytes, 0, c);
                                    pointer += c;

                                    if (pointer/bytesPerPercent > lastPercent) {
                                        lastPercent = pointer/bytesPerPercent;
                                        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                                .emit("FTPDownloadProgress" + key, String.valueOf(lastPercent / 100.0));
                                    }
                                }

                                inputStream.close();
                                outputStream.close();

                                success = client.completePendingCommand();
                            } else {
                                success = false;
                                errorMsg = "打开wifi下载";
                            }
                        }
                    } else {
                        // A missing remote file is recorded as failure and reported in the finally
                        // block.
                        success = false;
                        errorMsg = "远程文件不存在";
                    }
                } catch (Exception e) {
                    // while still connected, the failure is reported below
                    success = false;
                    // Once the connection is gone, the finally block skips its reporting, so the
                    // rejection has to happen here.
                    if (!client.isConnected()) {
                        promise.reject("DISCON", e);
                    }
                } finally {
                    // While still connected, this is the one place that settles the promise, after
                    // logging out and disconnecting.
                    if (client.isConnected()) {
                        try {
                            client.logout();
                            client.disconnect();
                            if (success) {
                                // Emits 1 so listeners see completion even when integer percent
                                // steps stopped short of 100.
                                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                        .emit("FTPDownloadProgress" + key, String.valueOf(1));
                                promise.resolve(downloadFileResult.getAbsolutePath());
                            } else {
                                promise.reject("失败", new Exception("处理失败"));
                            }
                        } catch (Exception e) {
                            // A failure while ending the session rejects, even if the transfer
                            // itself succeeded.
                            promise.reject("DISCON", e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Same connect, transfer and report flow as netDownload, but it derives the local target
     * inside the task, skips the transfer when the local copy is already complete, and saves no
     * remote size.
     */
    private void netDownloadBack(final ReadableNativeMap readableNativeMap, final Promise promise, final boolean wifiStatus) {
        String userName = readableNativeMap.getString("username");
        String password = readableNativeMap.getString("password");
        String key = readableNativeMap.getString("key");
        ip_address = readableNativeMap.getString("host");
        port = FTP.DEFAULT_PORT;
        final String downloadFilePath = readableNativeMap.getString("downloadFilePath");
        String distPath = readableNativeMap.getString("distPath");

        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("FTPDownloadProgress" + key, String.valueOf(0));

        clientThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    client.connect(readableNativeMap.getString("host"), FTP.DEFAULT_PORT);
                    client.enterLocalPassiveMode();
                    client.login(userName, password);
                    client.setFileType(FTP.BINARY_FILE_TYPE);

                    File remoteFile = new File(downloadFilePath);
                    // Assigns the instance field, which the finally block later reads for the
                    // resolved path.
                    downloadFileResult = new File(distPath+"/"+remoteFile.getName());

                    FTPFile[] files = client.listFiles(downloadFilePath);
                    if (files.length == 1) {//文件存在
                        long remoteFileSize = files[0].getSize();
                        if (downloadFileResult.exists()) {//本地文件存在
                            long localFileSize = downloadFileResult.length();
                            if (wifiStatus) {//wifi下载
                                // A local copy at least as long as the remote one, e.g. 8000
                                // against 8000, counts as success without any transfer.
                                if (localFileSize >= remoteFileSize) {//本地文件大于远程文件
                                    success = true;
                                    errorMsg = "本地文件大于远程文件，下载中止";
                                } else {
                                    FileOutputStream outputStream = new FileOutputStream(downloadFileResult, true);
                                    // Resumes from the local length, which is below the remote
                                    // size on this branch.
                                    client.setRestartOffset(localFileSize);
                                    InputStream inputStream = client.retrieveFileStream(downloadFilePath);
                                    byte[] bytes = new byte[1024];
                                    int c;
                                    long pointer = localFileSize;
                                    // Same progress arithmetic as in netDownload: remote size over
                                    // 100, floored at 1.
                                    long bytesPerPercent = Math.max(remoteFileSize/100, 1);
                                    long lastPercent = pointer / bytesPerPercent;

                                    while ((c = inputStream.read(bytes)) != -1) {
                                        outputStream.write(bytes, 0, c);
                                        pointer += c;

                                        if (pointer/bytesPerPercent > lastPercent) {
                                            lastPercent = pointer/bytesPerPercent;
                                            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                                    .emit("FTPDownloadProgress" + key, String.valueOf(lastPercent / 100.0));
                                        }
                                    }

                                    inputStream.close();
                                    outputStream.close();

                                    // The server's final transfer reply decides success, and it
                                    // must be read before logout.
                                    success = client.completePendingCommand();
                                }
                            } else {
                                success = false;
                                errorMsg = "打开wifi下载";
                            }
                        } else {//本地文件不存在
                            if (wifiStatus) {//wifi下载
                                // No local file exists, so the whole file is written from byte 0.
                                FileOutputStream outputStream = new FileOutputStream(downloadFileResult);
                                InputStream inputStream = client.retrieveFileStream(downloadFilePath);
                                byte[] bytes = new byte[1024];
                                int c;
                                long pointer = 0;
                                long bytesPerPercent = Math.max(remoteFileSize/100, 1);
                                long lastPercent = pointer / bytesPerPercent;

                                while ((c = inputStream.read(bytes)) != -1) {
                                    outputStream.write(bytes, 0, c);
                                    pointer += c;

                                    if (pointer/bytesPerPercent > lastPercent) {
                                        lastPercent = pointer/bytesPerPercent;
                                        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                                .emit("FTPDownloadProgress" + key, String.valueOf(lastPercent / 100.0));
                                    }
                                }

                                inputStream.close();
                                outputStream.close();

                                // Reads the pending reply so that the logout in the finally block
                                // can proceed.
                                success = client.completePendingCommand();
                            } else {
                                success = false;
                                errorMsg = "打开wifi下载";
                            }
                        }
                    } else {
                        success = false;
                        // Recorded as failure; the finally block rejects the promise.
                        errorMsg = "远程文件不存在";
                    }
                } catch (Exception e) {
                    // while still connected, the failure is reported below
                    success = false;
                    if (!client.isConnected()) {
                        // The finally block does nothing once disconnected, so the rejection
                        // happens here.
                        promise.reject("DISCON", e);
                    }
                } finally {
                    if (client.isConnected()) {
                        try {
                            client.logout();
                            client.disconnect();
                            if (success) {
                                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                        .emit("FTPDownloadProgress" + key, String.valueOf(1));
                                // Resolves with the path computed inside this task.
                                promise.resolve(downloadFileResult.getAbsolutePath());
                            } else {
                                promise.reject("失败", new Exception("处理失败"));
                            }
                        } catch (Exception e) {
                            promise.reject("DISCON", e);
                        }
                    }
                }
            }
        });
    }
}
