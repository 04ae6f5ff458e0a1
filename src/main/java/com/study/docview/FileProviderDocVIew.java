/*
 * Empty FileProvider subclass; all content-URI behaviour is inherited unchanged.
 */
package com.study.docview;

import android.support.v4.content.FileProvider;

public class FileProviderDocVIew extends FileProvider {
}
