/*
 * Robolectric tests on TestApplication put each base activity type through the same checks. With
 * no user, the sign-in screen starts and the activity finishes. With a user, the activity survives
 * recreation, which the application sees through restored, and a new intent replaces getIntent
 * only when it carries NEW_INTENT_NEED_RESET. The back key sends the task home, marks the app as
 * in the background and posts one notification. A second test checks that stopping a rotated
 * activity posts the notification; movedBack counts onMoveTaskToBack calls across subclasses.
 */
package com.lorrirex.common.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Each base activity on a small subclass, as a library caller writes one: all go through ActivityImpl. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class BaseActivitiesTest {

    /**
     * Static so that every subclass counts into it; reset in setUp.
     */
    static int movedBack;

    /**
     * Each of these subclasses asks for the user check and for the back key to move the task back.
     */
    public static class Plain extends BaseActivity {
        @Override protected boolean isCheckUser() { return true; }
        @Override protected boolean needMoveTaskToBack() { return true; }
        @Override protected void onMoveTaskToBack() { movedBack++; }
    }

    public static class Fragments extends BaseFragmentActivity {
        @Override protected boolean isCheckUser() { return true; }
        @Override protected boolean needMoveTaskToBack() { return true; }
        @Override public void onMoveTaskToBack() { movedBack++; }
    }

    public static class List extends BaseListActivity {
        @Override protected boolean isCheckUser() { return true; }
        @Override protected boolean needMoveTaskToBack() { return true; }
        @Override public void onMoveTaskToBack() { movedBack++; }
    }

    public static class Preferences extends BasePreferenceActivity {
        @Override protected boolean isCheckUser() { return true; }
        @Override protected boolean needMoveTaskToBack() { return true; }
        @Override public void onMoveTaskToBack() { movedBack++; }
    }

    /**
     * Leaves needMoveTaskToBack at its default, so check passes false for it.
     */
    public static class Tabs extends BaseTabActivity {
        @Override protected boolean isCheckUser() { return true; }
    }

    /**
     * Used only to read user data through its hosting activity.
     */
    public static class UserFragment extends BaseFragment {
    }

    private TestApplication app;

    @Before
    public void setUp() {
        app = (TestApplication) RuntimeEnvironment.getApplication();
        // Turns on the notification posted when the app goes to the background, which both tests
        // count.
        app.setNeedNotificationToBack(true);
        movedBack = 0;
    }

    @Test
    public void signInGateRestoreNewIntentAndBackKey() {
        check(Plain.class, true);
        check(Fragments.class, true);
        check(List.class, true);
        check(Preferences.class, true);
        // A tab host leaves the back key to its tabs.
        check(Tabs.class, false);
        // One onMoveTaskToBack per subclass whose back key moves the task: Plain, Fragments, List
        // and Preferences give 4, and Tabs adds none.
        assertEquals(4, movedBack);

        app.setUserDefaultCompanyName("ACME");
        Fragments host = Robolectric.buildActivity(Fragments.class).setup().get();
        UserFragment fragment = new UserFragment();
        // commitNow attaches the fragment at once, so it can read the user id and company name
        // right away.
        host.getSupportFragmentManager().beginTransaction().add(fragment, "user").commitNow();
        // u1 is the user id that check left set.
        assertEquals("u1", fragment.getUserId());
        assertEquals("ACME", fragment.getUserDefaultCompanyName());
        assertEquals("ACME", host.getUserDefaultCompanyName());
    }

    @Test
    public void hidingARotatedActivityPostsTheNotification() {
        // the count is shared: the other test leaves its activities started
        ReflectionHelpers.setStaticField(ActivityImpl.class, "mForegroundActivityCount", 0);
        app.setUserId("u1");
        // Set to 0 above, so the count after setup and stop covers this activity only.
        ActivityController<Plain> controller = Robolectric.buildActivity(Plain.class).setup();
        // The old instance stops and a new one starts; the test still expects one notification in
        // all after the stop below.
        controller.recreate();
        controller.pause().stop();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertTrue(app.isBackground());
    }

    /**
     * Runs the sign-in gate, recreation, new-intent and back-key checks on one activity type;
     * backKeyMovesTaskBack chooses between the back key going home with a notification and no
     * activity started at all. Leaves the user id set to u1.
     */
    private void check(Class<? extends Activity> type, boolean backKeyMovesTaskBack) {
        // No user: the sign-in screen starts and the activity finishes.
        app.setUserId(null);
        // Only create runs, and the gate already acts there.
        Activity gated = Robolectric.buildActivity(type).create().get();
        assertEquals(TestApplication.SignInActivity.class.getName(),
                shadowOf(gated).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gated.isFinishing());

        app.setUserId("u1");
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
        assertFalse(controller.get().isFinishing());
        // Re-created by the system: the application restores its data for it.
        controller.recreate();
        // restored holds the instance TestApplication last restored data for, and it must be the
        // new one.
        assertSame(controller.get(), app.restored);

        // A new intent replaces getIntent() only when it asks to.
        Intent first = controller.get().getIntent();
        // KEEP has no reset flag, so getIntent still returns the first intent.
        controller.newIntent(new Intent("com.scrmapp.KEEP"));
        assertSame(first, controller.get().getIntent());
        Intent reset = new Intent("com.scrmapp.RESET").putExtra("NEW_INTENT_NEED_RESET", true);
        controller.newIntent(reset);
        assertSame(reset, controller.get().getIntent());

        if (backKeyMovesTaskBack) {
            Activity activity = controller.get();
            // onKeyDown returns true, consuming the key; a home intent starts and the activity
            // stays open.
            assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            Intent home = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_MAIN, home.getAction());
            assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
            assertFalse(activity.isFinishing());
            assertTrue(app.isBackground());
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertEquals(1, shadowOf(notifications).getAllNotifications().size());
            // Cleared so the next type's check again sees exactly one notification.
            notifications.cancelAll();
        } else {
            // The signed-in instance has started no activity.
            assertNull(shadowOf(controller.get()).getNextStartedActivity());
        }
    }
}
