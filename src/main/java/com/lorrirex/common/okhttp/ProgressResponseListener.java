package com.lorrirex.common.okhttp;

public interface ProgressResponseListener {

	/**
	 * 当前下载数，文件大小，是否下载完成
	 * @param bytesRead 已读取的字节数
	 * @param contentLength 内容长度
	 * @param done 是否下载完成
	 */
	void onResponseProgress(long bytesRead, long contentLength, boolean done);



}
