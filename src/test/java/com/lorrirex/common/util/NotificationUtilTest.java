/*
 * Drives NotificationUtil's posting forms on one Robolectric activity and reads each posted
 * notification back from the shadow NotificationManager. Two helpers read what the notification
 * holds: one inflates the custom content view to read its text fields, and one takes the Intent
 * saved in the tap PendingIntent. The checked posts all use getNotificationId, so each replaces
 * the one before. The test ends by cancelling, then builds with getNotification to show that it
 * posts nothing.
 */
package com.lorrirex.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.lorrirex.common.R;
import com.lorrirex.common.app.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilTest {

    /**
     * Applies the RemoteViews to a throwaway FrameLayout parent, so the inflated TextView with the
     * given id can be read.
     */
    private static String text(Notification n, int id, Context context) {
        return ((TextView) n.contentView.apply(context, new FrameLayout(context)).findViewById(id)).getText().toString();
    }

    /**
     * The shadow keeps the Intent the PendingIntent was made from, so target, flags and extras are
     * checked without sending it.
     */
    private static Intent tap(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void showsTheConfiguredNotificationAndCancelsIt() {
        // The manager is cached statically; an earlier test's application may have filled it.
        ReflectionHelpers.setStaticField(NotificationUtil.class, "mNotificationManager", null);
        // The start intent carries a page extra, so the test can see the root activity's extras
        // copied into the tap intent.
        Activity activity = Robolectric.buildActivity(Activity.class, new Intent().putExtra("page", "orders")).setup().get();
        BaseApplication app = (BaseApplication) activity.getApplication();
        ShadowNotificationManager manager = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        // Going to the background: app name as title, tap reopens the root activity with its extras.
        NotificationUtil.showNotification(activity);
        Notification shown = manager.getNotification(NotificationUtil.getNotificationId());
        // The id is the hashCode of the application's name, the same value on every call, so a new
        // post replaces the shown one.
        assertEquals(app.getName().hashCode(), NotificationUtil.getNotificationId());
        assertEquals(R.layout.ly_widget_notification, shown.contentView.getLayoutId());
        assertEquals(app.getName(), text(shown, R.id.title, app));
        // With no user set, the text field is empty rather than missing.
        assertEquals("", text(shown, R.id.text, app));
        assertEquals(Activity.class.getName(), tap(shown).getComponent().getClassName());
        // CLEAR_TOP with SINGLE_TOP returns to a running instance of the activity rather than
        // stacking a new one on top.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, tap(shown).getFlags());
        assertEquals("orders", tap(shown).getStringExtra("page"));
        // With a signed-in user the user's name is the title and the app name the text.
        app.setUserText("Li Lei");
        NotificationUtil.showNotification(activity);
        shown = manager.getNotification(NotificationUtil.getNotificationId());
        assertEquals("Li Lei", text(shown, R.id.title, app));
        assertEquals(app.getName(), text(shown, R.id.text, app));

        // Target class, icons, ticker, title, text and a Bundle: the extras reach the tap intent.
        Bundle params = new Bundle();
        params.putString("id", "42");
        NotificationUtil.showNotification(app, Activity.class, app.getIcon(), "ticker",
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "Title", "Text", params);
        shown = manager.getNotification(NotificationUtil.getNotificationId());
        assertEquals("ticker", shown.tickerText);
        assertEquals("Text", text(shown, R.id.text, app));
        assertEquals("42", tap(shown).getStringExtra("id"));
        // The util adds NEW_INTENT_NEED_RESET as true beside the caller's own Bundle extras.
        assertTrue(tap(shown).getBooleanExtra("NEW_INTENT_NEED_RESET", false));
        // Three posts under the one id leave a single notification.
        assertEquals(1, manager.size());

        // A caller's RemoteViews is shown as given; the content-info form shows its info and number
        // and still taps to its class.
        RemoteViews views = new RemoteViews(app.getPackageName(), R.layout.ly_widget_notification);
        NotificationUtil.showNotification(app, Activity.class, app.getIcon(), "views", views);
        // assertSame: the caller's RemoteViews object itself becomes the content view.
        assertSame(views, manager.getNotification(NotificationUtil.getNotificationId()).contentView);
        NotificationUtil.showNotification(app, Activity.class, app.getIcon(), "info", "3", "1");
        shown = manager.getNotification(NotificationUtil.getNotificationId());
        assertEquals("info", shown.tickerText);
        // The two strings end up in the notification's info-text and sub-text extras.
        assertEquals("3", shown.extras.getCharSequence(Notification.EXTRA_INFO_TEXT).toString());
        assertEquals("1", shown.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        assertEquals(app.getIcon(), shown.getSmallIcon().getResId());
        assertEquals(Activity.class.getName(), tap(shown).getComponent().getClassName());

        NotificationUtil.cancelNotification(app);
        assertEquals(0, manager.size());
        // getNotification builds the same notification but posts nothing.
        Notification built = NotificationUtil.getNotification(app, Activity.class, app.getIcon(), "get",
                app.getIcon(), "Title", "Text");
        // Still zero after building: getNotification returns the notification but does not post
        // it, yet it already has a tap PendingIntent.
        assertEquals(0, manager.size());
        assertEquals("Title", text(built, R.id.title, app));
        assertNotNull(built.contentIntent);
    }
}
