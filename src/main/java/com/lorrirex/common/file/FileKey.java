/*
 * Identifies one transfer by its guid and direction, and compares by value so MPFileManager can
 * key its HashMaps of running tasks and Handlers with it.
 */
package com.lorrirex.common.file;

/**
 * 文件任务键
 * 
 */
public class FileKey {
	private String mGuid;
	private boolean mIsDownload;

	public FileKey() {
		super();
	}

	public FileKey(String guid, boolean isDownload) {
		mGuid = guid;
		mIsDownload = isDownload;
	}

	public String getGuid() {
		return mGuid;
	}

	/**
	 * hashCode and equals read both fields, so changing a key already stored in a HashMap makes
	 * later lookups miss it.
	 */
	public void setGuid(String guid) {
		this.mGuid = guid;
	}

	public boolean isDownload() {
		return mIsDownload;
	}

	public void setDownload(boolean isDownload) {
		this.mIsDownload = isDownload;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mGuid == null) ? 0 : mGuid.hashCode());
		result = prime * result + (mIsDownload ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FileKey other = (FileKey) obj;
		if (mGuid == null) {
			if (other.mGuid != null)
				return false;
		} else if (!mGuid.equals(other.mGuid))
			return false;
		// Uploading and downloading the same guid gives two distinct keys, so both transfers are
		// tracked separately.
		if (mIsDownload != other.mIsDownload)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "FileGuid: " + mGuid + ", IsDownload: " + mIsDownload;
	}
}
