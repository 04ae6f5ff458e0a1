package com.quavetix.largeimage.factory;

import android.graphics.BitmapRegionDecoder;

import java.io.IOException;

/**
 * Where LargeImageView's image comes from: makes the region decoder that reads parts of it.
 */
public interface BitmapDecoderFactory {
    BitmapRegionDecoder made() throws IOException;
}
