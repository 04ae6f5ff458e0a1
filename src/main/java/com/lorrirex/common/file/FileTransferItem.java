/*
 * Describes one upload or download: its identity (database id, guid, direction), server and module
 * settings, status, block progress, size, buffer size and flags. MPFileManager inserts it through
 * MPFileTransferDbHelper and hands it to the HTTP task that performs the transfer. Defaults are
 * Normal security, Default status and a buffer of DEFAULT_BLOCK_SIZE (65536 bytes). The file name
 * and extension are not stored. They are derived lazily from the path and cached in transient
 * fields, so after Java deserialization they are null and are computed again on first access.
 */
package com.lorrirex.common.file;

import com.lorrirex.common.enums.FileSecurityLevel;
import com.lorrirex.common.util.Util;

import java.io.File;
import java.io.Serializable;

/**
 * 文件传输实体，用于描述唯一文件传输对象信息
 */
public class FileTransferItem implements Serializable {
    /**
     * An explicit serialVersionUID keeps serialization from rejecting stored instances when the
     * class is recompiled. Transient fields are left out of the stream.
     */
    private static final long serialVersionUID = -6756477756191566361L;

    /**
     * 数据库编号
     */
    private long mId;
    
    /**
     *文件id
     */
    private String mGuid;
    /**
     * 是否是下载
     */
    private boolean mIsDownload;
    
    /**
     * 安全等级
     */
    private FileSecurityLevel mSecurityLevel = FileSecurityLevel.Normal;
    /**
     * 业务地址
     */
    private String mUrl;
    
    /**
     * 业务编号
     */
    private String mModuleCode;
    /**
     * 任务状态
     */
    private FileTaskStatus mTaskStatus = FileTaskStatus.Default;
    /**
     * 文件路径
     */
    private String mFilePath;
    /**
     * 文件总块数
     */
    private int mBlockTotalSize;
    /**
     * 文件当前块序号
     */
    private int mBlockCurrentSize;
    /**
     * 传输缓存区大小
     */
    private int mTransferBufferSize = MPFileManager.DEFAULT_BLOCK_SIZE;

    /**
     * 文件大小
     */
    private long mFileSize;    
    /**
     * 文件名
     */
    private transient String mFileName;
    /**
     * 文件扩展名
     */
    private transient String mFileExtension;
    
    /**
     * 是否加密
     */
    private boolean mIsEncryt;
    /**
     * 是否压缩
     */
    private boolean mIsCompress;
    /**
     * 文件下载地址
     */
    private String mFileDownloadUrl;
    
    /**
     * Read and written only through setmCurrentCount and getmCurrentCount and printed by toString.
     * Nothing in this class derives it from the block or size fields.
     */
    private long mCurrentCount;

    /**
     * 获取数据库编号
     */
    public long getId() {
        return mId;
    }
    
    /**
     * 设置数据库编号
     */
    public void setId(long id) {
        mId = id;
    }
    
    /**
     * 获取文件id
     */
    public String getGuid() {
        return mGuid;
    }
    
    /**
     * 设置文件id
     */
    public void setGuid(String guid) {
        mGuid = guid;
    }
    
    /**
     * 判断是否是下载
     */
    public boolean isDownload() {
        return mIsDownload;
    }
    
    /**
     * 设置是否下载
     */
    public void setDownload(boolean isDownload) {
        mIsDownload = isDownload;
    }
    
    /**
     * 获取安全等级
     */
    public FileSecurityLevel getSecurityLevel() {
        return mSecurityLevel;
    }
    
    /**
     * 设置安全等级
     */
    public void setSecurityLevel(FileSecurityLevel securityLevel) {
        // No null check, so null replaces the Normal default.
        mSecurityLevel = securityLevel;
    }
    
    /**
     * 获取业务地址
     */
    public String getUrl() {
        return mUrl;
    }
    
    /**
     * 设置业务地址
     */
    public void setUrl(String url) {
        mUrl = url;
    }
    
    /**
     * 获取业务编号
     */
    public String getModuleCode() {
        return mModuleCode;
    }
    
    /**
     * 设置业务编号
     */
    public void setModuleCode(String moduleCode) {
        mModuleCode = moduleCode;
    }

    /**
     * 获取任务状态
     */
    public FileTaskStatus getTaskStatus() {
        return mTaskStatus;
    }
    
    /**
     * 设置任务状态
     */
    public void setTaskStatus(FileTaskStatus taskStatus) {
        // Changes only this in-memory object. The status kept in the database is changed
        // separately, as MPFileManager does through MPFileTransferDbHelper.update.
        mTaskStatus = taskStatus;
    }
    
    /**
     * 文件总块数
     */
    public int getBlockTotalSize() {
        return mBlockTotalSize;
    }
    
    /**
     * 文件总块数
     */
    public void setBlockTotalSize(int blockTotalSize) {
        // No check against the current block index or the file size; callers keep the two block
        // fields consistent.
        mBlockTotalSize = blockTotalSize;
    }

    /**
     * 当前文件块序号
     */
    public int getBlockCurrentSize() {
        return mBlockCurrentSize;
    }

    /**
     * 当前文件块序号
     */
    public void setBlockCurrentSize(int blockCurrentSize) {
        mBlockCurrentSize = blockCurrentSize;
    }

    /**
     * 获取传输缓存区大小
     */
    public int getTransferBufferSize() {
        return mTransferBufferSize;
    }

    /**
     * 设置传输缓存区大小
     */
    public void setTransferBufferSize(int transferBufferSize) {
        // No range check here. MPFileManager.startTask replaces any value outside
        // MIN_BLOCK_SIZE..MAX_BLOCK_SIZE (1024..1048576) with DEFAULT_BLOCK_SIZE on this same
        // object before using it.
        mTransferBufferSize = transferBufferSize;
    }

    /**
     * 获取文件路径
     */
    public String getFilePath() {
        return mFilePath;
    }

    /**
     * 设置文件路径
     */
    public void setFilePath(String filePath) {
        mFilePath = filePath;
        // The cached name and extension belong to the old path; the getters derive them again.
        mFileName = null;
        mFileExtension = null;
    }

    /**
     * 文件大小
     */
    public long getFileSize() {
        return mFileSize;
    }

    /**
     * 文件大小
     */
    public void setFileSize(long fileSize) {
        mFileSize = fileSize;
    }
    
    /**
     * 获取文件名称
     */
    public String getFileName() {
        // The name is cached on first call until setFilePath clears it; with no path it stays
        // null.
        if(mFileName == null && !Util.isNullOrEmpty(mFilePath)){
            // Takes the text after the last File.separator. For example "/sdcard/dl/report.pdf"
            // gives "report.pdf". A path with no separator gives the whole path, because
            // lastIndexOf returns -1 and adding 1 yields index 0. A path ending in a separator
            // gives "".
            mFileName = mFilePath.substring(mFilePath.lastIndexOf(File.separator) + 1);
        }
        return mFileName;
    }
    
    /**
     * 获取文件名称(不包含文件扩展名)
     */
    public String getSimpleFileName() {
        // Only the trailing extension is removed. For example "a.txt.txt" gives "a.txt", and a
        // null path throws NullPointerException.
        return getFileName().substring(0, getFileName().length() - getFileExtension().length());
    }

    /**
     * 获取扩展名称
     */
    public String getFileExtension() {
        // Cached like the name and derived from getFileName, which may fill mFileName as a side
        // effect.
        if(mFileExtension == null && !Util.isNullOrEmpty(mFilePath)){
            String fileName = getFileName();
            if(fileName.lastIndexOf(".") == -1){
                // An empty string rather than null when there is no dot, so the length subtraction
                // in getSimpleFileName still works, e.g. "README" gives extension "" and simple
                // name "README".
                mFileExtension = "";
            } else {
                // The extension keeps its dot and starts at the last one. "report.pdf" gives
                // ".pdf", and ".bashrc" gives ".bashrc" because the only dot is at index 0.
                mFileExtension = fileName.substring(fileName.lastIndexOf("."));
            }
        }
        // Stays null while the path is null or empty.
        return mFileExtension;
    }

    public void setmIsEncryt(boolean isEncryt) {
        this.mIsEncryt = isEncryt;
    }

    public boolean ismIsEncryt() {
        return mIsEncryt;
    }

    public void setmIsCompress(boolean isCompress) {
        this.mIsCompress = isCompress;
    }

    public boolean ismIsCompress() {
        return mIsCompress;
    }

    public void setmFileDownloadUrl(String downloadUrl) {
        this.mFileDownloadUrl = downloadUrl;
    }

    public String getmFileDownloadUrl() {
        return mFileDownloadUrl;
    }

    public void setmCurrentCount(long currentCount) {
        this.mCurrentCount = currentCount;
    }

    public long getmCurrentCount() {
        return mCurrentCount;
    }

    @Override
    public String toString() {
        // Prints the cached mFileName and mFileExtension directly, so they show null until
        // getFileName or getFileExtension has run since the path was last set.
        return "FileTransferItem{" +
                "\n\tmId=" + mId +
                "\n\tmGuid='" + mGuid + '\'' +
                "\n\tmIsDownload=" + mIsDownload +
                "\n\tmSecurityLevel=" + mSecurityLevel +
                "\n\tmUrl='" + mUrl + '\'' +
                "\n\tmModuleCode='" + mModuleCode + '\'' +
                "\n\tmTaskStatus=" + mTaskStatus +
                "\n\tmFilePath='" + mFilePath + '\'' +
                "\n\tmBlockTotalSize=" + mBlockTotalSize +
                "\n\tmBlockCurrentSize=" + mBlockCurrentSize +
                "\n\tmTransferBufferSize=" + mTransferBufferSize +
                "\n\tmFileSize=" + mFileSize +
                "\n\tmFileName='" + mFileName + '\'' +
                "\n\tmFileExtension='" + mFileExtension + '\'' +
                "\n\tmIsEncryt=" + mIsEncryt +
                "\n\tmIsCompress=" + mIsCompress +
                "\n\tmFileDownloadUrl='" + mFileDownloadUrl + '\'' +
                "\n\tmCurrentCount=" + mCurrentCount +
                '}';
    }
}
