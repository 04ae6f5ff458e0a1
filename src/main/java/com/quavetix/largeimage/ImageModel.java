package com.quavetix.largeimage;

import java.io.File;

/**
 * One image of the viewer: its URL, and the downloaded file once Glide has it (null before).
 */
public class ImageModel {
    private String url;
    private File file;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
