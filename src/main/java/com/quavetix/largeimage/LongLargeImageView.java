/*
 * Shows one pager image: Glide downloads the URL to a file while a ring progress bar is shown, and
 * a failure swaps in an error image. When the file is ready it is stored on the ImageModel for
 * later saving. GIF URLs are then played in the plain ImageView through Glide, while all others go
 * to LargeImageView through a file-backed decoder factory. The target reports SIZE_ORIGINAL as its
 * size, so no view dimensions are imposed on the download.
 */
package com.quavetix.largeimage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.transition.Transition;
import com.quavetix.largeimage.factory.FileBitmapDecoderFactory;
import com.quavetix.largeimage.glide.ProgressTarget;
import com.study.R;

import java.io.File;

public class LongLargeImageView extends FrameLayout {
    private String imageUrl;
    private Context mContext;
    private LargeImageView largeImageView;
    private ProgressBar ringProgressBar;
    private ImageView error;

    public LongLargeImageView(final Context context, ImageModel imageData, final int position) {
        super(context);
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.long_large_image_view, this, true);
        largeImageView = (LargeImageView) findViewById(R.id.network_photoView);
        // The error ImageView also serves as the GIF display, since LargeImageView is only fed a
        // file decoder here.
        this.error = (ImageView) findViewById(R.id.error);
        ringProgressBar = (ProgressBar) findViewById(R.id.network_ringProgressBar);
        imageUrl = imageData.getUrl();
        ProgressTarget<String, File> target = new ProgressTarget<String, File>(imageData.getUrl(), null) {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                super.onLoadStarted(placeholder);
                // Clears any earlier error state when a load begins.
                error.setVisibility(GONE);
                ringProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                ringProgressBar.setVisibility(GONE);
                // Both image views are hidden on failure so only the load_fail drawable shows.
                largeImageView.setVisibility(GONE);
                error.setVisibility(View.VISIBLE);
                error.setImageResource(R.drawable.load_fail);
            }

            @Override
            public void onResourceReady(File resource, Transition<? super File> transition) {
                super.onResourceReady(resource, transition);
                ringProgressBar.setVisibility(GONE);
                // Stored before display so the save button can copy this file from now on.
                imageData.setFile(resource);
                // Same suffix test as the save path: only URLs ending in "gif" or "GIF" take the
                // animated branch.
                if (imageUrl.endsWith("gif") || imageUrl.endsWith("GIF")) {
                    error.setVisibility(View.VISIBLE);
                    largeImageView.setVisibility(GONE);
                    //加载本地gif文件
                    Glide.with(context).asGif().load(resource).into(error);
                } else {
                    largeImageView.setVisibility(View.VISIBLE);
                    error.setVisibility(GONE);
                    //加载本地大图文件                本地大图只能是文件
                    largeImageView.setImage(new FileBitmapDecoderFactory(resource));
                }

            }

            @Override
            public void getSize(SizeReadyCallback cb) {
                cb.onSizeReady(SIZE_ORIGINAL, SIZE_ORIGINAL);
            }

            @Override
            public void onProgress(long bytesRead, long expectedLength) {
            }
        };
        // downloadOnly fetches the URL into Glide's disk cache and hands the target a File rather
        // than a decoded image.
        Glide.with(context).load(imageUrl).downloadOnly(target);

    }
}
