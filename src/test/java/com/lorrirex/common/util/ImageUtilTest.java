/*
 * Exercises ImageUtil's bitmap helpers on files in a JUnit temporary folder: saving and encoding,
 * scaling, sampled decoding, EXIF rotation, cropping and greyscale. Every input is built with
 * bitmap(), a solid-colour ARGB_8888 bitmap, so the expected sizes and colours follow directly
 * from the arguments.
 */
package com.lorrirex.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;

import com.lorrirex.common.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {
    /**
     * The rule gives each test a fresh folder and deletes it afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private static Bitmap bitmap(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    @Test
    public void scalesCompressesRotatesSavesAndGreys() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File png = new File(tmp.getRoot(), "dir/a.png");
        // The "dir" subfolder does not exist yet, so saveBitmap must create the parent folder
        // before it can return true.
        assertTrue(ImageUtil.saveBitmap(bitmap(400, 200, Color.RED), CompressFormat.PNG, png));
        byte[] bytes = ImageUtil.bitmapToBytes(bitmap(400, 200, Color.RED), CompressFormat.PNG, 100);
        // The saved file equals bitmapToBytes at quality 100, so both encode the same way.
        assertArrayEquals(bytes, Files.readAllBytes(png.toPath()));
        assertNull(ImageUtil.bitmapToBytes(null, CompressFormat.PNG, 100));

        // zoomImage scales each side on its own; zoomPicture keeps the aspect ratio.
        Bitmap zoomed = ImageUtil.zoomImage(png.getPath(), 100, 100);
        assertEquals(100, zoomed.getWidth());
        assertEquals(100, zoomed.getHeight());
        // The resource overload scales too: the app icon comes back 50 wide as asked.
        assertEquals(50, ImageUtil.zoomImage(app, R.mipmap.app_icon, 50, 20).getWidth());
        Bitmap picture = ((BitmapDrawable) ImageUtil.zoomPicture(png.getPath(), 150)).getBitmap();
        assertEquals(150, picture.getWidth());
        // The 400x200 file asked for 150 wide comes back 150x75, keeping the 2:1 ratio.
        assertEquals(75, picture.getHeight());
        // A missing file gives null, while an empty path throws IllegalArgumentException.
        assertNull(ImageUtil.zoomPicture(new File(tmp.getRoot(), "none.png").getPath(), 80));
        try {
            ImageUtil.zoomPicture("", 80);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // Sampled decodes: a 100 side limit keeps both sides at least 100, so 1/2; an 800 pixel
        // budget gives 1/16. A 4000x3000 photo with an 800 side limit is sampled at 1/4.
        assertEquals(200, ImageUtil.compressImageFile(png.getPath(), 100, -1).getWidth());
        assertEquals(25, ImageUtil.compressImageFile(png.getPath(), -1, 800).getWidth());
        // Only outWidth and outHeight are set, and nothing is decoded; the sizes alone are passed
        // to computeSampleSize.
        BitmapFactory.Options photo = new BitmapFactory.Options();
        photo.outWidth = 4000;
        photo.outHeight = 3000;
        assertEquals(4, ImageUtil.computeSampleSize(photo, 800, -1));

        // A photo whose EXIF says "rotate 90" is written upright.
        File jpg = new File(tmp.getRoot(), "b.jpg");
        ImageUtil.saveBitmap(bitmap(40, 20, Color.GREEN), CompressFormat.JPEG, jpg);
        // A fresh JPEG has no orientation tag and reads 0; once ROTATE_90 is written it reads 90,
        // and a missing file reads -1.
        assertEquals(0, ImageUtil.readImageDegrees(jpg.getPath()));
        ExifInterface exif = new ExifInterface(jpg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        assertEquals(90, ImageUtil.readImageDegrees(jpg.getPath()));
        assertEquals(-1, ImageUtil.readImageDegrees(new File(tmp.getRoot(), "none.jpg").getPath()));
        File upright = new File(tmp.getRoot(), "out/b.png");
        // With -1 for both limits, the 40x20 source comes back 20x40, turned by its EXIF tag, and
        // the PNG written into the new "out" folder is 40 high.
        Bitmap rotated = ImageUtil.compressImageToFile(jpg.getPath(), upright.getPath(), CompressFormat.PNG, -1, -1);
        assertEquals(20, rotated.getWidth());
        assertEquals(40, BitmapFactory.decodeFile(upright.getPath()).getHeight());
        // A missing source gives null and writes nothing.
        File none = new File(tmp.getRoot(), "out/none.png");
        assertNull(ImageUtil.compressImageToFile(new File(tmp.getRoot(), "none.jpg").getPath(), none.getPath(),
                CompressFormat.PNG, -1, -1));
        assertFalse(none.exists());

        // Cropping (0, 0, 10, 20) from the 40x20 bitmap gives 10x20, and turning it by 270 swaps
        // that to 20x10.
        Bitmap half = ImageUtil.rotateBitmap(ImageUtil.getBitmap(bitmap(40, 20, Color.RED), 0, 0, 10, 20), 270);
        assertEquals(20, half.getWidth());
        assertEquals(10, half.getHeight());

        BitmapDrawable red = new BitmapDrawable(app.getResources(), bitmap(1, 1, Color.RED));
        // setColorToGrayscale returns the same drawable object, so its effect is seen only when
        // that drawable is drawn.
        assertSame(red, ImageUtil.setColorToGrayscale(red));
        Bitmap drawn = bitmap(1, 1, Color.TRANSPARENT);
        red.setBounds(0, 0, 1, 1);
        red.draw(new Canvas(drawn));
        int pixel = drawn.getPixel(0, 0);
        // The red pixel drawn through it has equal red, green and blue above zero: grey, not
        // black.
        assertTrue(Color.red(pixel) > 0 && Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel));
    }
}
