/*
 * Feeds one image to each OCR screen, either through its picker or through the "A_data" extra, and
 * checks how each screen ends. The licence screens show the refusal toast and set no result
 * intent. The ID card screen returns RESULT_OK with an IdCardInfo. pickImage registers the image
 * bytes for a content URI and answers the screen's ACTION_PICK with that URI. It then uses
 * awaitFinish to pump the main looper until the screen finishes. Last, it checks that the bytes
 * were copied into the external cache directory under the expected name.
 */
package com.ym.drivingl.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.fenvatia.android.idcard.IDCameraActivity;
import com.fenvatia.cc.idcard.vo.IdCardInfo;
import com.ym.vehicle.activity.VehicleAlbumActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The picked or given image reaches the engine stand-in, which refuses the licence. */
@RunWith(RobolectricTestRunner.class)
public class OcrScanScreensTest {

    /**
     * Arbitrary bytes; each pick checks that the cached copy matches them byte for byte.
     */
    private static final byte[] IMAGE = "card image".getBytes();

    /** Answers the screen's picker with a media-store image, then waits for the screen to finish. */
    private static <T extends Activity> T pickImage(Class<T> screen) throws Exception {
        // For a media-store URI the copy is expected to be named "photo-" plus its last path
        // segment, here "photo-7".
        return pickImage(screen, "content://media/external/images/media/7", "photo-7");
    }

    private static <T extends Activity> T pickImage(Class<T> screen, String picked, String copy) throws Exception {
        T activity = Robolectric.buildActivity(screen).setup().get();
        Uri uri = Uri.parse(picked);
        // Registered before the result is delivered, so reading the URI yields these bytes.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(IMAGE));
        // The screen is expected to have started its picker during setup(), so the pick request is
        // already waiting.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // The copy is read only after the screen finishes, since the work may run off the main
        // thread.
        awaitFinish(activity);
        assertArrayEquals(IMAGE, Files.readAllBytes(new File(activity.getExternalCacheDir(), copy).toPath()));
        return activity;
    }

    private static void awaitFinish(Activity activity) throws InterruptedException {
        // Up to 500 rounds of a 10 ms sleep and a looper idle, about five seconds, before the
        // assertion below fails.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drivingLicencePickEndsInTheLicenceRefusal() throws Exception {
        CameraActivity activity = pickImage(CameraActivity.class);
        assertEquals("授权失败！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void aDocumentIdWithFoldersIsCopiedByItsFileName() throws Exception {
        // The document id decodes to primary:DCIM/Camera/IMG_1.jpg, and the copy is expected to
        // take only the file name after the folders: "photo-IMG_1.jpg".
        pickImage(CameraActivity.class,
                "content://com.android.externalstorage.documents/document/primary%3ADCIM%2FCamera%2FIMG_1.jpg",
                "photo-IMG_1.jpg");
        assertEquals("授权失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recogActivityShowsTheRefusalForGivenBytes() throws Exception {
        // RecogActivity gets the image bytes directly in its "A_data" extra, with no picker.
        RecogActivity activity = Robolectric.buildActivity(RecogActivity.class,
                new Intent().putExtra("A_data", IMAGE)).setup().get();
        awaitFinish(activity);
        assertEquals("授权失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vehicleLicencePickEndsInTheLicenceRefusal() throws Exception {
        VehicleAlbumActivity activity = pickImage(VehicleAlbumActivity.class);
        assertEquals("授权失败！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void idCardPickReturnsAnEmptyResult() throws Exception {
        IDCameraActivity activity = pickImage(IDCameraActivity.class);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        IdCardInfo info = (IdCardInfo) shadowOf(activity).getResultIntent().getSerializableExtra("idcardinfo");
        // The recognised text decodes as GBK to "{}", and the image path points at the cached copy
        // "photo-7".
        assertEquals("{}", new String(info.getCharInfo(), "gbk"));
        assertEquals(new File(activity.getExternalCacheDir(), "photo-7").getPath(), info.getImgPath());
    }
}
