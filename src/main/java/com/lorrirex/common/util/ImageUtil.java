/*
 * Static helpers that decode, downsample, scale, rotate, crop, grey out and save Android bitmaps.
 * File and resource decoding uses two passes: a bounds-only decode fills BitmapFactory.Options,
 * computeSampleSize turns the requested minimum side or pixel budget into an inSampleSize, and a
 * second decode reads the reduced image. zoomPicture then shrinks the longest side to a limit.
 * compressImageToFile corrects EXIF rotation with readImageDegrees and rotateBitmap and then
 * writes through saveBitmap and bitmapToBytes. The helpers that decode their own source recycle it
 * once a transform returns a different bitmap.
 */
package com.lorrirex.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Build;
import android.view.View;

import com.lorrirex.common.enums.FileType;
import com.lorrirex.common.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * 图片操作工具类。
 * @see {@link Util}
 *
 */
public class ImageUtil {

    private static final String TAG = "ImageUtil";

    /**
     * 生成一个随机路径名
     *
     * @param dirPath
     * @param type
     * @return
     */
    public static String randomPicPath(String dirPath, FileType type) {
        // The directory is created here so the returned path can be written to at once; a failed
        // mkdirs is ignored and the path is still returned.
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The name is "cap" plus a 32-character hex UUID with dashes removed, followed by the
        // FileType extension, so repeated calls in one directory do not collide in practice.
        return dirPath + File.separator + "cap"
                + UUID.randomUUID().toString().replace("-", "") + type.extension();
    }

    /**
     * 根据图片长宽进行缩放
     *
     * @param path
     * @param newWidth
     * @param newHeight
     * @return
     */
    public static Bitmap zoomImage(String path, int newWidth, int newHeight) {
        // Returns null when the file cannot be decoded; otherwise the full-size decode is scaled
        // and the decoded original is freed.
        Bitmap src = BitmapFactory.decodeFile(path);
        if (src != null) {
            Bitmap dest = zoomImage(src, newWidth, newHeight);
            // Bitmap.createBitmap may return the source itself when no change is needed, so the
            // source is recycled only when a distinct bitmap came back.
            if (dest != src) {
                src.recycle();
            }
            return dest;
        }
        return null;
    }

    /**
     * 图片缩放
     *
     * @param context
     * @param resid
     * @param newWidth
     * @param newHeight
     * @return
     */
    public static Bitmap zoomImage(Context context, int resid, int newWidth, int newHeight) {
        // Decodes the raw resource at full size before scaling; as with the file overload, null is
        // returned if decoding fails. The resource stream is closed once decoded.
        InputStream in = context.getResources().openRawResource(resid);
        Bitmap src = BitmapFactory.decodeStream(in);
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (src != null) {
            Bitmap dest = zoomImage(src, newWidth, newHeight);
            if (dest != src) {
                src.recycle();
            }
            return dest;
        }
        return null;
    }

    /**
     * 根据图片长宽进行缩放
     *
     * @param src
     * @param newWidth
     * @param newHeight
     * @return
     */
    public static Bitmap zoomImage(Bitmap src, int newWidth, int newHeight) {
        // Width and height are scaled independently, so the aspect ratio is not kept: a 400x200
        // image asked for 100x100 gets scaleW 0.25 and scaleH 0.5.
        int width = src.getWidth();
        int height = src.getHeight();
        float scaleW = ((float) newWidth) / width;
        float scaleH = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleH);
        // The final true enables bilinear filtering for a smoother result; this overload does not
        // recycle src.
        return Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
    }

    /**
     * 压缩图片长或宽
     *
     * @param filePath
     * @param newSize
     * @return {@link Drawable}
     */
    public static Drawable zoomPicture(String filePath, int newSize) {
        // An empty or null path is a caller error and throws; a missing or zero-length file is
        // not, and makes the method return null instead.
        if (Util.isNullOrEmpty(filePath)) {
            throw new IllegalArgumentException("picFilePath is null or empty.");
        }

        Drawable drawable = null;
        File picFile = new File(filePath);

        // newSize is passed as the minimum side length with no pixel cap, so sampling gets the
        // image near newSize before the exact scale below.
        if (picFile.exists() && picFile.length() != 0) {
            // 获取图片
            Bitmap src = ImageUtil.compressImageFile(filePath, newSize, -1);

            if (src == null) {
                Logger.e(TAG, "Failed to compressImageFile, filePath: " + filePath);
                return null;
            }

            // 压缩
            if (newSize != -1 && Math.max(src.getHeight(), src.getWidth()) > newSize) {
                // Shrinks the longest side to exactly newSize while keeping the aspect ratio.
                // Example: a sampled 1000x600 bitmap with newSize 800 becomes 800x480.
                Bitmap dest = zoomImage(src, newSize);
                if (dest != src) {
                    src.recycle();
                }
                drawable = new BitmapDrawable(dest);
            } else {
                drawable = new BitmapDrawable(src);
            }
        }
        return drawable;
    }

    /**
     * 按aspectRatio压缩Image。
     * minSideLength定压缩后最小的width和height。
     * maxNumOfPixels设定最大的像素数量。
     *
     * @param filePath
     * @param minSideLength
     * @param maxNumOfPixels
     * @return
     */
    public static Bitmap compressImageFile(String filePath, int minSideLength, int maxNumOfPixels) {

        // Decode image size
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and allocates
        // no pixels, which is what computeSampleSize reads.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Either limit may be -1 to mean "no limit"; both -1 gives sample size 1, a
        // full-resolution decode.
        int sampleSize = computeSampleSize(options, minSideLength, maxNumOfPixels);
        options.inSampleSize = sampleSize;

        // Decode with inSampleSize
        options.inJustDecodeBounds = false;

        // Second pass reuses the same options object, now with the sample size, so the image is
        // decoded at 1/sampleSize of each dimension.
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 按aspectRatio压缩Image。
     * minSideLength定压缩后最小的width和height。
     * maxNumOfPixels设定最大的像素数量。
     *
     * @param res
     * @param resId
     * @param minSideLength
     * @param maxNumOfPixels
     * @return
     */
    public static Bitmap compressImageResource(Resources res, int resId, int minSideLength, int maxNumOfPixels) {

        // Decode image size
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Same two-pass pattern as compressImageFile, but reading from a resource id.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        int sampleSize = computeSampleSize(options, minSideLength, maxNumOfPixels);
        options.inSampleSize = sampleSize;

        // Decode with inSampleSize
        options.inJustDecodeBounds = false;

        // Decodes the resource a second time at the computed sample size; inJustDecodeBounds must
        // already be false or only bounds would be returned.
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * 按aspectRatio压缩Image。
     * minSideLength定压缩后最小的width和height。
     * maxNumOfPixels设定最大的像素数量。
     *
     * @param path
     * @param toPath
     * @param format
     * @param minSideLength
     * @param maxNumOfPixels
     * @return
     */
    public static Bitmap compressImageToFile(String path, String toPath, CompressFormat format,
                                             int minSideLength, int maxNumOfPixels) {

        // Decode image size
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int sampleSize = computeSampleSize(options, minSideLength, maxNumOfPixels);
        options.inSampleSize = sampleSize;

        // Decode with inSampleSize
        options.inJustDecodeBounds = false;

        // Decodes at reduced size before any rotation, so the rotation works on the smaller
        // bitmap.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A missing or undecodable source gives null, as the other decoding helpers do.
        if (bitmap == null) {
            return null;
        }

        // 图片需要旋转
        int degree = ImageUtil.readImageDegrees(path);
        // readImageDegrees returns 90, 180 or 270 for rotated photos, 0 for none and -1 when EXIF
        // cannot be read, so only positive values lead to a rotation.
        if (degree > 0) {
            Bitmap rotate = rotateBitmap(bitmap, degree);
            if (rotate != bitmap) {
                bitmap.recycle();
                bitmap = rotate;
            }
        }

        // The (possibly rotated) bitmap is written at quality 100 and is also returned; the save
        // result is not checked.
        saveBitmap(bitmap, format, new File(toPath));
        return bitmap;
    }

    /**
     * 保存bitmap为文件
     *
     * @param bmp
     * @param format
     * @param file
     */
    public static boolean saveBitmap(Bitmap bmp, CompressFormat format, File file) {
        FileOutputStream out = null;
        try {
            // 保证文件夹存在
            File fileDir = file.getParentFile();
            // Creates missing parent directories before opening the stream, because
            // FileOutputStream fails when the directory does not exist.
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }

            // The whole image is compressed into memory first and then written in one call; false
            // is returned only after an IOException.
            byte[] bytes = bitmapToBytes(bmp, format, 100);
            out = new FileOutputStream(file);
            out.write(bytes);
            out.flush();
            return true;

        } catch (IOException e) {
            Logger.e(TAG, "", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 转换{@link Bitmap}为byte[]
     *
     * @param bmp
     * @param format
     * @param quality
     * @return
     */
    public static byte[] bitmapToBytes(Bitmap bmp, CompressFormat format, int quality) {
        // A null bitmap yields null rather than an empty array.
        if (bmp == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // quality ranges 0 to 100 and has no effect for lossless formats such as PNG.
            bmp.compress(format, quality, out);
            return out.toByteArray();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 取得某个View的快照。
     *
     * @param activity
     * @param x
     * @param y
     * @param maxWidth
     * @param maxHeight
     * @return
     */
    public static Bitmap getBitmapOfActivity(Activity activity, int x, int y, int maxWidth, int maxHeight) {
        // Climbs getParent() to the topmost activity, so an embedded child activity captures its
        // parent's whole window instead of only its own.
        Activity act = activity.getParent();
        while (act != null) {
            activity = act;
            act = act.getParent();
        }
        // The decor view covers the whole window, so the drawing cache is a screenshot of
        // everything the window draws.
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap cache = view.getDrawingCache();
        final int width = cache.getWidth();
        final int height = cache.getHeight();

        // Width and height are clipped so the crop stays inside the cache. Example: a 1080-wide
        // cache with x 100 and maxWidth 2000 gives width min(2000, 980) = 980.
        Bitmap bmp = Bitmap.createBitmap(cache,
                x, y,
                Math.min(maxWidth, width - x),
                Math.min(maxHeight, height - y));

        // The cache bitmap is recycled only when a separate cropped bitmap was produced.
        if (bmp != cache) {
            cache.recycle();
        }
        view.setDrawingCacheEnabled(false);
        return bmp;
    }

    /**
     * 截取Bitmap的一部分
     *
     * @param bmp
     * @param x
     * @param y
     * @param w
     * @param h
     * @return
     */
    public static Bitmap getBitmap(Bitmap bmp, int x, int y, int w, int h) {
        return Bitmap.createBitmap(bmp, x, y, w, h);
    }

    /**
     * 根据options参数，减少所需要的内存。
     *
     * @param options
     * @param minSideLength
     * @param maxNumOfPixels
     * @return
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        // Small sizes are rounded up to a power of two, the steps BitmapFactory honours exactly.
        // Example: initialSize 3 gives 1, 2, then 4; 8 stays 8.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            // Larger sizes are rounded up to a multiple of 8: 10 becomes 16 and 17 becomes 24.
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * Replaces a view's background with the API call that matches the running platform level.
     */
    public static void setBackground(View view, Drawable background) {
        // setBackground exists from API 16 on; older levels fall back to the deprecated
        // setBackgroundDrawable. Clearing with null first drops the old drawable before the new
        // one is attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(null);
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(null);
            view.setBackgroundDrawable(background);
        }
    }

    /**
     * 将图像转化为灰度图像
     *
     * @param d
     * @return
     */
    public static Drawable setColorToGrayscale(Drawable d) {
        // mutate gives this drawable its own state, so the colour filter does not spread to other
        // drawables loaded from the same resource; the same object is returned.
        d.mutate();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 turns every colour into its grey value.
        cm.setSaturation(0);
        d.setColorFilter(new ColorMatrixColorFilter(cm));
        return d;
    }

    /**
     * 从文件的Exif中获取图片的方向。
     *
     * @param imagePath
     * @return
     */
    public static int readImageDegrees(String imagePath) {
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);

            // A missing orientation tag falls back to ORIENTATION_NORMAL and so returns 0; flipped
            // and transposed orientations also return 0.
            switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Logger.e(TAG, "Failed to read the orientation attribute: " + imagePath, e);
        }
        // Reached only when EXIF reading threw; -1 tells callers apart "could not read" from "no
        // rotation".
        return -1;
    }

    /**
     * 旋转图片。
     *
     * @param srcBitmap
     * @return
     */
    public static Bitmap rotateBitmap(Bitmap srcBitmap, float degrees) {
        // The rotation is around the origin, but createBitmap computes the bounds of the
        // transformed image, so a 90 or 270 degree turn swaps width and height.
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(srcBitmap, 0, 0,
                srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
    }

    private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength,
                                                int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // lowerBound is the smallest whole sample size that keeps w*h/size² within maxNumOfPixels.
        // Example: a 4000x3000 image with a 3,000,000 pixel budget gives ceil(sqrt(4)) = 2.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
                .sqrt(w * h / maxNumOfPixels));
        // upperBound is the smaller of the floored side ratios against minSideLength, so both sides
        // stay at least minSideLength; with no side limit it is capped at 128. Example: 4000x3000
        // with minSideLength 800 gives min(5, 3) = 3.
        int upperBound = (minSideLength == -1) ? 128 : (int) Math
                .min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

        // When the pixel budget demands more reduction than the side length allows, the pixel
        // budget wins.
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        // With both limits unset there is no reduction; with only a pixel limit the lower bound is
        // used, otherwise the side-length bound.
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * Uniform scale chosen from the longer side so that side becomes newSize; a square image uses
     * the height branch.
     */
    private static Bitmap zoomImage(Bitmap src, int newSize) {
        int width = src.getWidth();
        int height = src.getHeight();
        float scale = 1.0f;
        // A scale above 1 would enlarge the image; zoomPicture calls this only when the longest
        // side exceeds newSize.
        if (width > height) {
            scale = (newSize * 1.0f) / width;
        } else {
            scale = (newSize * 1.0f) / height;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
    }
}
