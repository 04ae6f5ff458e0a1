/*
 * Shows one image, either a drawable drawn whole or a factory's image read in blocks by
 * BlockImageLoader, fitted to the view's width and zoomed by a scale from 1 to 4. viewScale turns
 * the view width, the image width and the scale into view pixels per image pixel, and the scroll
 * limits, centring and drawing all derive from it. Every scroll goes through the overridden
 * scrollTo, which clamps to the scaled image, so scrollBy(0, 0) re-clamps after a change of size,
 * scale or image.
 */
package com.quavetix.largeimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.quavetix.largeimage.factory.BitmapDecoderFactory;

/**
 * Shows an image fitted to the view's width: a long image scrolls up and down, pinching or
 * setScale zooms in (scale 1 to 4) and the zoomed image scrolls both ways; an image smaller than
 * the view is centred. A factory's image is read by BlockImageLoader, which decodes only the part
 * on screen at the sample size the scale needs; a drawable or bitmap is drawn whole.
 */
public class LargeImageView extends View implements ILargeImageView {
    private static final float MAX_SCALE = 4f;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final BlockImageLoader loader;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;
    private BlockImageLoader.OnImageLoadListener onImageLoadListener;
    private Drawable drawable;
    private Drawable placeholder;
    /**
     * Zoom over the fit-to-width size: 1 shows the full image width across the view.
     */
    private float scale = 1f;

    public LargeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loader = new BlockImageLoader(new BlockImageLoader.OnImageLoadListener() {
            @Override
            public void onLoadImageSize(int imageWidth, int imageHeight) {
                // The new size changes the scroll limits, so the position is reset to the top
                // left, clamped against the new image.
                placeholder = null;
                scrollTo(0, 0);
                invalidate();
                if (onImageLoadListener != null) {
                    onImageLoadListener.onLoadImageSize(imageWidth, imageHeight);
                }
            }

            @Override
            public void onBlockImageLoadFinished() {
                invalidate();
                if (onImageLoadListener != null) {
                    onImageLoadListener.onBlockImageLoadFinished();
                }
            }

            @Override
            public void onLoadFail(Exception e) {
                if (onImageLoadListener != null) {
                    onImageLoadListener.onLoadFail(e);
                }
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes the gesture detector return true, so the view
                // receives the rest of the gesture's events.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Goes through the overridden scrollTo, so a drag past an edge stops at it.
                scrollBy((int) distanceX, (int) distanceY);
                return true;
            }
        });
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scale factors multiply across pinch steps; setScale clamps the product, e.g. 3.5
                // times 1.5 becomes 4.
                setScale(scale * detector.getScaleFactor());
                return true;
            }
        });
    }

    @Override
    public int getImageWidth() {
        return drawable != null ? drawable.getIntrinsicWidth() : loader.getWidth();
    }

    @Override
    public int getImageHeight() {
        return drawable != null ? drawable.getIntrinsicHeight() : loader.getHeight();
    }

    @Override
    public void setOnImageLoadListener(BlockImageLoader.OnImageLoadListener onImageLoadListener) {
        this.onImageLoadListener = onImageLoadListener;
    }

    @Override
    public boolean hasLoad() {
        return drawable != null || loader.hasLoad();
    }

    @Override
    public BlockImageLoader.OnImageLoadListener getOnImageLoadListener() {
        return onImageLoadListener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        setImage(drawable);
    }

    @Override
    public void setImage(BitmapDecoderFactory factory) {
        setImage(factory, null);
    }

    @Override
    public void setImage(@DrawableRes int resId) {
        setImage(ContextCompat.getDrawable(getContext(), resId));
    }

    @Override
    public void setImage(BitmapDecoderFactory factory, Drawable placeholderDrawable) {
        // Clearing the drawable makes size, hasLoad and drawing follow the loader; the stop inside
        // load drops the previous image's pending answers.
        drawable = null;
        placeholder = placeholderDrawable;
        scale = 1f;
        loader.load(factory);
        invalidate();
    }

    @Override
    public void setImage(Bitmap bitmap) {
        setImage(new BitmapDrawable(getResources(), bitmap));
    }

    @Override
    public void setScale(float scale) {
        this.scale = Math.max(1f, Math.min(MAX_SCALE, scale));
        // Re-clamps the scroll position to the limits of the new scale, e.g. zooming out from 4 to
        // 1 pulls a far scroll back inside the image.
        scrollBy(0, 0);
        invalidate();
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public void setImage(Drawable drawable) {
        loader.stop();
        placeholder = null;
        this.drawable = drawable;
        scale = 1f;
        scrollTo(0, 0);
        invalidate();
    }

    /** View pixels per image pixel. */
    private float viewScale() {
        int imageWidth = getImageWidth();
        // e.g. a 540-pixel-wide image in a 1080-pixel view at scale 1.5 gives 1.5 * 1080 / 540 =
        // 3; with no image width it is 0, which onDraw treats as nothing to draw.
        return imageWidth > 0 ? scale * getWidth() / imageWidth : 0;
    }

    private int maxScrollX() {
        // Scaled image width minus view width, never negative, so an image narrower than the view
        // cannot scroll sideways.
        return Math.max(0, Math.round(getImageWidth() * viewScale()) - getWidth());
    }

    private int maxScrollY() {
        return Math.max(0, Math.round(getImageHeight() * viewScale()) - getHeight());
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(Math.max(0, Math.min(x, maxScrollX())), Math.max(0, Math.min(y, maxScrollY())));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scrollBy(0, 0);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return direction < 0 ? getScrollX() > 0 : getScrollX() < maxScrollX();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return direction < 0 ? getScrollY() > 0 : getScrollY() < maxScrollY();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float s = viewScale();
        if (!hasLoad() || s <= 0) {
            if (placeholder != null) {
                int w = placeholder.getIntrinsicWidth();
                int h = placeholder.getIntrinsicHeight();
                int left = (getWidth() - w) / 2;
                int top = (getHeight() - h) / 2;
                placeholder.setBounds(left, top, left + w, top + h);
                placeholder.draw(canvas);
            }
            return;
        }
        // The image's place in view pixels, centred where it is smaller than the view.
        float width = getImageWidth() * s;
        float height = getImageHeight() * s;
        // e.g. an image 600 view pixels wide in a 1080-pixel view starts at 240; once wider than
        // the view it starts at 0 and scrolls instead.
        float left = Math.max(0, (getWidth() - width) / 2);
        float top = Math.max(0, (getHeight() - height) / 2);
        if (drawable != null) {
            drawable.setBounds(Math.round(left), Math.round(top), Math.round(left + width), Math.round(top + height));
            drawable.draw(canvas);
            return;
        }
        // The part on screen, in image pixels, and the sample size that still fills the screen.
        Rect visible = new Rect((int) ((getScrollX() - left) / s), (int) ((getScrollY() - top) / s),
                (int) Math.ceil((getScrollX() + getWidth() - left) / s), (int) Math.ceil((getScrollY() + getHeight() - top) / s));
        // Clips the screen rectangle to the image; when they do not overlap at all, nothing is
        // asked for or drawn.
        if (!visible.intersect(0, 0, loader.getWidth(), loader.getHeight())) {
            return;
        }
        int sampleSize = 1;
        // Largest power of 2 that keeps at least one decoded pixel per view pixel: at s = 0.3, 2 *
        // 0.3 = 0.6 passes and 4 * 0.3 = 1.2 stops, so sampleSize is 2.
        while (sampleSize * 2 * s <= 1) {
            sampleSize *= 2;
        }
        // The loader skips a rectangle already shown or pending, so redraws while idle do not
        // queue decodes.
        loader.loadBlock(visible, sampleSize);
        // Until the new block arrives, the last finished one is drawn at its own image rectangle,
        // which may differ from visible.
        Rect block = loader.getBlockRect();
        if (block != null) {
            // Maps the block's image pixels to view pixels; drawing the whole bitmap into it
            // stretches the sampled block back to full size.
            RectF place = new RectF(left + block.left * s, top + block.top * s, left + block.right * s, top + block.bottom * s);
            canvas.drawBitmap(loader.getBlockBitmap(), null, place, paint);
        }
    }
}
