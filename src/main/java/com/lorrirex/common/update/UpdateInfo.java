/*
 * Holds the server's upgrade reply, which Jackson fills through setters annotated with the
 * server's field names. The mandatory and upgradeflag fields go through CustomBooleanDeserialize
 * instead of the default boolean handling. UpdateManager stores this object and later reads the
 * URL, file GUID, relative path, size and latest version from it to build the download. toString
 * renders the object as JSON through the shared mapper.
 */
package com.lorrirex.common.update;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.lorrirex.common.data.CustomBooleanDeserialize;
import com.lorrirex.common.json.JsonUtil;
import com.lorrirex.common.log.Logger;

/**
 * 服务返回的更新版本信息
 */
public class UpdateInfo
{
	private static final String TAG = "UpdateInfo";
	
	/**
	 * Base of the download address; the relative file path is appended to it directly.
	 */
	private String mUrl = null; // 升级服务器地址
    private String mFileGuid = null; // 下载文件标识
    /**
     * Relative part only; it must join onto mUrl without an extra separator.
     */
    private String mServerFilePath = null; // 下载文件路经 (仅相对路径部分)
    /**
     * Copied into the transfer item as the expected download size; stays 0 when the reply omits
     * it.
     */
    private long mFileSize = 0; // 升级文件大小
    /**
     * Compared case-insensitively with the installed version name to decide whether a download is
     * needed.
     */
    private String mLatestVersion = null; // 最新版本号
    private String mRemark = null; // 描述备注信息
    /**
     * Set from the reply's mandatory field; it is only stored and returned here.
     */
    private boolean mForced = false; // 是否强制更新
    /**
     * Filled from the upgradeflag field; false until a reply sets it.
     */
    private boolean mHasNewVersion = false; // 是否有新版本
	
	public UpdateInfo() {}
	
	/**
	 * 获取升级服务器地址
	 * @return 升级服务器地址
	 */
	public String getUrl() {
		return mUrl;
	}
	
	/**
	 * 设置升级服务器地址
	 * @param url 升级服务器地址
	 */
	@JsonProperty("serverurl")
	public void setUrl(String url) {
		mUrl = url;
	}
	
	/**
	 * 获取下载文件标识
	 * @return 下载文件标识
	 */
	public String getFileGuid()
	{
		return mFileGuid;
	}
	
	/**
	 * 设置下载文件标识
	 * @param fileGuid 下载文件标识
	 */
	@JsonProperty("fileguid")
	public void setFileGuid(final String fileGuid)
	{
		mFileGuid = fileGuid;
	}
	
	/**
	 * 获取下载文件路经 (仅相对路径部分)
	 * @return 下载文件路经
	 */
	public String getServerFilePath()
	{
		return mServerFilePath;
	}
	
	/**
	 * 设置下载文件路经 (仅相对路径部分)
	 * @param filePath 下载文件路径
	 */
	@JsonProperty("filepath")
	public void setServerFilePath(final String filePath)
	{
		mServerFilePath = filePath;
	}

    public long getFileSize() {
        return mFileSize;
    }
	
	@JsonProperty("filesize")
	public void setFileSize(final long fileSize) {
		mFileSize = fileSize;
	}

    public String getLatestVersion() {
        return mLatestVersion;
    }
	
	@JsonProperty("latestversion")
	public void setLatestVersion(final String latestVersion) {
		mLatestVersion = latestVersion;
	}
    
    public String getRemark() {
        return mRemark;
    }
	
	/**
	 * 设置描述备注信息
	 * @param remark 描述备注
	 */
	@JsonProperty("description")
	public void setRemark(final String remark) {
		mRemark = remark;
	}
	
	public boolean isForced() {
		return mForced;
	}
	
	@JsonProperty("mandatory")
	@JsonDeserialize(using = CustomBooleanDeserialize.class)
	public void setForced(final boolean forced) {
		mForced = forced;
	}
	
	public boolean hasNewVersion() {
		return mHasNewVersion;
	}
	
	@JsonProperty("upgradeflag")
	@JsonDeserialize(using = CustomBooleanDeserialize.class)
	public void setHasNewVersion(final boolean hasNewVersion) {
		mHasNewVersion = hasNewVersion;
	}

    /**
     * If serialization fails, the error is logged and the default Object.toString text is
     * returned, so logging an instance never throws.
     */
    @Override
    public String toString() {
        try {
            return JsonUtil.getJsonObjectMapper().writeValueAsString(this);
        }
        catch (JsonProcessingException e) {
            Logger.e(TAG, "", e);
            return super.toString();
        }
    }
}
