/*
 * Declares the contract of a large-image view: reporting image size and scale, registering a load
 * listener, and accepting an image as a decoder factory (optionally with a placeholder), a
 * drawable resource, a Bitmap or a Drawable.
 */
package com.quavetix.largeimage;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;

import com.quavetix.largeimage.factory.BitmapDecoderFactory;

public interface ILargeImageView {
    int getImageWidth();

    int getImageHeight();

    void setOnImageLoadListener(BlockImageLoader.OnImageLoadListener onImageLoadListener);

    boolean hasLoad();

    BlockImageLoader.OnImageLoadListener getOnImageLoadListener();

    void setImageDrawable(Drawable drawable);

    void setImage(BitmapDecoderFactory factory);

    void setImage(@DrawableRes int resId);

    void setImage(BitmapDecoderFactory factory, Drawable placeholderDrawable);

    void setImage(Bitmap bitmap);

    void setScale(float scale);

    float getScale();

    void setImage(Drawable drawable);
}
