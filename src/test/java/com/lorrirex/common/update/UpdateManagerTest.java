/*
 * Runs UpdateManager against a local MpServer started by LocalBackend. The test calls
 * getServerUpdateInfo, download and install in that order. It checks that the first call stores
 * the file guid and sets the download URL, that download reports progress to a Handler on the main
 * looper, and that install starts a package-installer intent from the current activity. Both
 * singletons are reset beforehand so they bind to this test's application.
 */
package com.lorrirex.common.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorrirex.common.app.BaseApplication;
import com.lorrirex.common.file.MPFileManager;
import com.lorrirex.common.okhttp.HttpConst;
import com.lorrirex.common.okhttp.LocalBackend;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import mpserver.MpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    @Test
    public void fetchesTheUpdateDownloadsItAndStartsTheInstaller() throws Exception {
        MpServer server = LocalBackend.start();
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // both keep the first application they are given, and each test has its own
        for (Class<?> singleton : new Class<?>[] {MPFileManager.class, UpdateManager.class}) {
            // Nulling the static mInstance fields makes the next getInstance build fresh objects
            // from this test's app.
            Field instance = singleton.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        UpdateManager manager = UpdateManager.getInstance(app);
        try {
            // The version and size must match the file the server serves under that guid, and the
            // manager keeps the guid in its local update info.
            UpdateInfo info = manager.getServerUpdateInfo(true, false, HttpConst.httpBaseUrl());
            File served = server.getFile("scrmapp-2.0");
            assertEquals("2.0", info.getLatestVersion());
            assertEquals(served.length(), info.getFileSize());
            assertEquals("scrmapp-2.0", manager.getLocalUpdateInfo().getFileGuid());
            assertEquals(server.getBaseUrl() + "/mp/file/download", MPFileManager.getInstance(app).getDownloadServiceUrl());

            final List<Message> messages = new ArrayList<>();
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Each message is copied with Message.obtain because the original is recycled
                    // once handleMessage returns.
                    messages.add(Message.obtain(msg));
                }
            };
            File apk = new File(app.getFilesDir(), "update/scrmapp-2.0.apk");
            assertEquals(0, manager.download(apk.getPath(), handler));
            // Polls up to 200 times, 25 ms apart (about 5 s), idling the main looper so posted
            // messages reach the handler, until the last message recorded has what 10100028.
            for (int i = 0; i < 200 && (messages.isEmpty() || messages.get(messages.size() - 1).what != 10100028); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The message before the last must have what 10100027, with arg1 and arg2 both equal
            // to the full file length.
            Message progress = messages.get(messages.size() - 2);
            assertEquals(10100027, progress.what);
            assertEquals(served.length(), progress.arg1);
            assertEquals(served.length(), progress.arg2);
            assertEquals(10100028, messages.get(messages.size() - 1).what);
            // The downloaded APK must equal the served file byte for byte.
            assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(apk.toPath()));

            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // install starts its intent from the activity registered as current, so one must be
            // set first.
            app.setCurrentActivity(activity);
            assertEquals(true, manager.install(apk.getPath()));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(Uri.fromFile(apk), intent.getData());
            assertEquals("application/vnd.android.package-archive", intent.getType());
        } finally {
            // Stopping the manager and the server in finally frees them even when an assertion
            // fails.
            manager.stop();
            server.stop();
        }
    }
}
