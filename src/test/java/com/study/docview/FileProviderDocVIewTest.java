/*
 * Checks that the docview file provider turns a file under the app's files directory into a
 * content URI under its authority and rejects a file outside its configured paths. It then checks
 * that the PDF screen starts with a support action bar.
 */
package com.study.docview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Application;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileProviderDocVIewTest {
    private static final String AUTHORITY = "com.scrmapp.docview.fileprovider";

    @Test
    public void givesContentUrisUnderItsPathsAndThePdfScreenOpens() {
        Application app = RuntimeEnvironment.getApplication();
        File doc = new File(app.getFilesDir(), "docs/report.pdf");
        Uri uri = FileProviderDocVIew.getUriForFile(app, AUTHORITY, doc);
        assertEquals("content://" + AUTHORITY + "/files/docs/report.pdf", uri.toString());
        try {
            FileProviderDocVIew.getUriForFile(app, AUTHORITY, new File("/etc/hosts"));
            // This line is reached only when no IllegalArgumentException was thrown for the path
            // outside the provider.
            fail("a file outside the provider's paths");
        } catch (IllegalArgumentException expected) {
        }

        OnlyPdfViewActivity activity = Robolectric.setupActivity(OnlyPdfViewActivity.class);
        assertNotNull(activity.getSupportActionBar());
    }
}
