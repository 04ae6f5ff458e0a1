/*
 * Drives the photo screen under Robolectric. Each test writes a two-colour JPEG to the app cache
 * and launches PhotoShowActivity with its path in the "PhotoPath" extra. It then inspects the
 * bitmap in iv_photo, the children of rl_waterlayout and the activity result. Location is fed
 * through the shadow LocationManager and through the geocoder held inside the activity's
 * mLocClient field, which lets the tests control when an address becomes available. The helpers
 * share no state and each test opens its own activity; the main looper has to be idled after setup
 * or after a fix before work the activity posts has run.
 */
package com.lorrirex.common.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorrirex.common.R;
import com.lorrirex.common.photo.view.WaterImageView;
import com.lorrirex.common.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PhotoShowActivityTest {

    /** A 600x300 JPEG, red left half and green right half, with the given EXIF orientation (0: no tag). */
    static File writeJpeg(String name, int orientation) throws IOException {
        // Red on the left and green on the right means a 90-degree turn moves red to the top,
        // which the first test checks by sampling one pixel in each half.
        Bitmap bitmap = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.GREEN);
        Paint red = new Paint();
        red.setColor(Color.RED);
        canvas.drawRect(0, 0, 300, 300, red);
        // Tests reuse names such as photo.jpg, so a later write overwrites an earlier file in the
        // same cache directory.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Passing 0 leaves the JPEG with no orientation tag at all rather than writing the value
        // 0.
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return file;
    }

    static PhotoShowActivity open(File photo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoShowActivity.class)
                .putExtra("PhotoPath", photo.getPath());
        // setup() runs the activity up to resumed, and the idle afterwards lets anything posted
        // during those callbacks run before the tests read views.
        PhotoShowActivity activity = Robolectric.buildActivity(PhotoShowActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Bitmap shown(Activity activity) {
        // The double cast throws ClassCastException if iv_photo holds anything other than a
        // BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_photo)).getDrawable()).getBitmap();
    }

    static void tap(View view, float x, float y) {
        // Sends a down and an up with the same time and point and no move between them.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** True when the pixel is near the colour (JPEG and scaling blur edges a little). */
    static boolean near(int color, int pixel) {
        // Each channel may differ by at most 59, so near(Color.RED, pixel) accepts a pixel such as
        // (200, 30, 30) but rejects (150, 30, 30).
        return Math.abs(Color.red(color) - Color.red(pixel)) < 60 && Math.abs(Color.green(color) - Color.green(pixel)) < 60
                && Math.abs(Color.blue(color) - Color.blue(pixel)) < 60;
    }

    /** The first row holding a blue pixel, or -1. */
    static int firstBlueRow(Bitmap bitmap) {
        // The scan goes row by row from the top, so the result is the topmost row with a blue
        // pixel; a bitmap without blue is scanned in full before -1 is returned.
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (near(Color.BLUE, bitmap.getPixel(x, y))) {
                    return y;
                }
            }
        }
        return -1;
    }

    /** A network fix taken now. */
    static Location fix() {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(113.95);
        // The fix is stamped with the current elapsed-realtime clock, so its age is about zero
        // when it is delivered.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    @Test
    public void opensTheTurnedPhotoAndStampsTheFirstLocatedAddressOnce() throws Exception {
        // EXIF orientation 6 means rotate 90 clockwise, so the 600x300 source is expected shown as
        // 300x600 with the old left half on top: (150, 100) is red and (150, 500) is green.
        PhotoShowActivity activity = open(writeJpeg("turned.jpg", 6));
        Bitmap photo = shown(activity);
        assertEquals(300, photo.getWidth());
        assertEquals(600, photo.getHeight());
        assertTrue(near(Color.RED, photo.getPixel(150, 100)));
        assertTrue(near(Color.GREEN, photo.getPixel(150, 500)));

        ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.simulateLocation(fix());
        // idleFor advances the looper clock one second, so delayed callbacks due in that time also
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // no address for the fix yet: nothing stamped
        assertSame(photo, shown(activity));
        assertNull(ShadowToast.getLatestToast());

        Address address = new Address(Locale.CHINA);
        address.setCountryName("中国");
        address.setAdminArea("广东省");
        address.setLocality("深圳市");
        address.setSubLocality("南山区");
        address.setThoroughfare("科技园路");
        address.setSubThoroughfare("1号");
        // The private geocoder is reached by reflection, so these two field names must match the
        // activity's code.
        Geocoder geocoder = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mLocClient"), "geocoder");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        locations.simulateLocation(fix());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The toast is a fixed prefix followed by country, admin area, locality, sub-locality,
        // thoroughfare and sub-thoroughfare, joined with no separator.
        assertEquals("当前位置中国广东省深圳市南山区科技园路1号", ShadowToast.getTextOfLatestToast());
        Bitmap stamped = shown(activity);
        assertNotSame(photo, stamped);
        // The unstamped photo has no blue at all, so any blue found in the stamped bitmap comes
        // from the text.
        assertEquals(-1, firstBlueRow(photo));
        // the blue text sits in the bottom rows, 10 px above the edge
        int row = firstBlueRow(stamped);
        // In a 600-row image the accepted window of rows 561 to 589 fits text near the bottom; a
        // stamp near the top, or none at all (-1), fails.
        assertTrue("first blue row " + row, row > 560 && row < 590);

        // the client stopped after the address: later fixes stamp nothing
        locations.simulateLocation(fix());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(stamped, shown(activity));
        // Only one toast has been shown, for the address: the fix that arrived before any address
        // showed none.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void addsSelectsAndDeletesWatermarks() throws Exception {
        PhotoShowActivity activity = open(writeJpeg("photo.jpg", 0));
        RelativeLayout layout = activity.findViewById(R.id.rl_waterlayout);
        ImageView add = activity.findViewById(R.id.iv_water);
        // Two clicks add two watermarks; child 0 of the layout is something else, so a count of 3
        // puts the watermarks at indexes 1 and 2.
        add.performClick();
        add.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, layout.getChildCount());
        WaterImageView first = (WaterImageView) layout.getChildAt(1);
        WaterImageView second = (WaterImageView) layout.getChildAt(2);
        assertTrue(first.getId() != second.getId());
        // The watermark draws the very bitmap object shown on the add button, not a copy.
        assertSame(((BitmapDrawable) add.getDrawable()).getBitmap(), ((BitmapDrawable) first.getDrawable()).getBitmap());

        // Selecting one watermark deselects the other, so at most one is selected at a time.
        tap(first, first.getWidth() / 2f, first.getHeight() / 2f);
        assertTrue(first.isSelected());
        tap(second, second.getWidth() / 2f, second.getHeight() / 2f);
        assertTrue(second.isSelected());
        assertFalse(first.isSelected());

        // the delete corner, top right
        tap(second, second.getWidth() - 2, 2);
        assertEquals(2, layout.getChildCount());
        assertSame(first, layout.getChildAt(1));
    }

    @Test
    public void saveWritesTheComposedPictureAndBackReturnsNoPicture() throws Exception {
        File source = writeJpeg("photo.jpg", 0);
        PhotoShowActivity activity = open(source);
        RelativeLayout layout = activity.findViewById(R.id.rl_waterlayout);
        activity.findViewById(R.id.iv_water).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WaterImageView water = (WaterImageView) layout.getChildAt(1);
        // The watermark is selected before saving so the saved picture can be checked for its look
        // without the selection.
        tap(water, water.getWidth() / 2f, water.getHeight() / 2f);
        assertTrue(water.isSelected());

        // tv_right saves. The test expects the source photo to be deleted and RESULT_OK to be set
        // with the new path under "photoPath", which differs in case from the "PhotoPath" extra
        // read on launch.
        activity.findViewById(R.id.tv_right).performClick();
        assertFalse(source.exists());
        ShadowActivity result = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        File saved = new File(result.getResultIntent().getStringExtra("photoPath"));
        assertEquals(FileUtil.getAppExternalStorageDirectory(activity), saved.getParent());
        assertTrue(saved.getName(), saved.getName().matches("\\d+\\.jpg"));
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        // The saved picture takes the size of the layout, not the 600x300 photo.
        assertEquals(layout.getWidth(), picture.getWidth());
        assertEquals(layout.getHeight(), picture.getHeight());
        // the photo, not turned, fitted in the middle; the watermark at the top left, without its selected look
        assertTrue(near(Color.RED, picture.getPixel(picture.getWidth() / 4, picture.getHeight() / 2)));
        assertTrue(near(Color.GREEN, picture.getPixel(picture.getWidth() * 3 / 4, picture.getHeight() / 2)));
        assertTrue(near(Color.rgb(255, 200, 0), picture.getPixel(water.getWidth() / 2, water.getHeight() / 2)));
        // (width - 3, 3) is inside the corner tapped to delete a watermark in the previous test,
        // and it must still show the watermark's own colour.
        assertTrue(near(Color.rgb(255, 200, 0), picture.getPixel(water.getWidth() - 3, 3)));

        PhotoShowActivity back = open(writeJpeg("other.jpg", 0));
        back.findViewById(R.id.tv_left).performClick();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());
        // Going back also gives RESULT_OK, but the result intent has no extras, so callers must
        // handle a missing "photoPath".
        assertNull(shadowOf(back).getResultIntent().getExtras());
    }

    @Test
    public void aFailedSaveKeepsThePhoto() throws Exception {
        File source = writeJpeg("photo.jpg", 0);
        PhotoShowActivity activity = open(source);
        // a file where the pictures' folder should be: writing the picture fails
        File dir = new File(FileUtil.getAppExternalStorageDirectory(activity));
        FileUtil.deleteFileOrDirectory(dir.getPath());
        assertTrue(dir.createNewFile());

        activity.findViewById(R.id.tv_right).performClick();
        // With the save failed, setResult is never reached with OK, so the code stays at the
        // default RESULT_CANCELED and the source file is kept.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(source.exists());
    }

    @Test
    public void leavingBeforeAnAddressStopsLocating() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoShowActivity.class)
                .putExtra("PhotoPath", writeJpeg("photo.jpg", 0).getPath());
        ActivityController<PhotoShowActivity> controller = Robolectric.buildActivity(PhotoShowActivity.class, intent).setup();
        ShadowLocationManager locations = shadowOf((LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE));
        // By the end of setup the activity has registered for location updates, even though no fix
        // has arrived yet.
        assertFalse(locations.getLocationUpdateListeners().isEmpty());
        // The lifecycle is taken to destroyed with no address ever found, and by then every
        // listener has been removed.
        controller.pause().stop().destroy();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }
}
