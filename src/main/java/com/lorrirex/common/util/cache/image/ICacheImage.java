package com.lorrirex.common.util.cache.image;

/**
 * Names the disk cache file of an image key for {@link ImageWorker}: the file is
 * dir/urlHash + name + extension.
 */
public interface ICacheImage {
	/** The disk cache directory. */
	String getBitmapDirPath();

	/** The file name part for the key, without extension. */
	String getFileNameNoExtension(String key);

	/** The file extension for the key, with the dot, e.g. ".png". */
	String getFileExtension(String key);
}
