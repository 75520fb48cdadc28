/*
 * Tests the rate-to-unlock flow with the app seen as installed by the Play Store installer and
 * launched once before. A locked lesson, a locked set, the Rate menu items and the exit dialog can
 * each prompt or offer rating. Rating clears the static AppSettings.isLocked flag, saves ItemsLock
 * as false, and opens the app's store page. nextStarted reads what was launched, and savedLock
 * reads the persisted lock. Because isLocked is static and outlives a single screen, tests set it
 * where a locked start is needed.
 */
package biz.privivik.lessons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.ixvarix.draw.Launch;
import com.ixvarix.draw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import biz.lantetec.dyejd.ContentActivity;
import biz.zallanor.app.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class RateUnlockTest {

    static final String STORE_PAGE = "market://details?id=com.ixvarix.draw";

    /**
     * Runs before every test. com.android.vending is the Play Store's installer package. A counter
     * of 1 makes each launch one that comes after an earlier launch.
     */
    @Before
    public void installedFromGooglePlayAndLaunchedBefore() {
        Context app = RuntimeEnvironment.getApplication();
        app.getPackageManager().setInstallerPackageName("com.ixvarix.draw", "com.android.vending");
        app.getSharedPreferences("H2D_PREFS", 0).edit().putLong("LaunchCounter", 1).commit();
    }

    /**
     * Gives the data URI when the intent has one, such as a store page. Otherwise it gives the
     * target class name, and null when nothing was started. Each call takes one intent off the
     * queue, so a second call checks that nothing more was started.
     */
    static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getData() != null ? intent.getData().toString() : intent.getComponent().getClassName();
    }

    /**
     * Defaults to true, so a missing key reads as locked and only a saved false passes
     * assertFalse.
     */
    static boolean savedLock() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("H2D_PREFS", 0).getBoolean("ItemsLock", true);
    }

    @Test
    public void aLockedLessonAsksToUnlockByRating() throws Exception {
        ContentActivity content = Launch.openLessons(Launch.launcher().get(), 0, 0);
        ListView lessons = content.findViewById(R.id.list);

        // Each prompt is answered through answerModal, whose result is asserted. Declining leaves
        // the lock on and starts nothing.
        assertTrue(Launch.answerModal(() -> lessons.performItemClick(lessons, 0, 0), DialogInterface.BUTTON_NEGATIVE));
        assertTrue(AppSettings.isLocked);
        assertNull(nextStarted(content));

        assertTrue(Launch.answerModal(() -> lessons.performItemClick(lessons, 0, 0), DialogInterface.BUTTON_POSITIVE));
        assertFalse(AppSettings.isLocked);
        assertFalse(savedLock());
        assertEquals(STORE_PAGE, nextStarted(content));
        assertNull(nextStarted(content));

        // unlocked, the lesson opens
        lessons.performItemClick(lessons, 0, 0);
        // Once unlocked, the same tap goes straight to the drawing screen, whose intent has no
        // data URI, so nextStarted gives its class name.
        assertEquals(CanvasActivity.class.getName(), nextStarted(content));
    }

    @Test
    public void aLockedSetAsksToUnlockThenGoesOnLoading() throws Exception {
        LessonListActivity list = (LessonListActivity) Launch.launcher().get();

        // The first set of group 1 is locked. Agreeing to rate leaves it already loading, so no
        // second tap is needed, and it then loads to the end.
        assertTrue(Launch.answerModal(() -> Launch.tapSet(list, 1, 0), DialogInterface.BUTTON_POSITIVE));
        assertFalse(AppSettings.isLocked);
        assertEquals(STORE_PAGE, nextStarted(list));
        assertEquals(true, list.data.get(1).get(0).get("loading"));
        Launch.idleUntil(() -> !(Boolean) list.data.get(1).get(0).get("loading"));
        assertEquals("ico_loaded", list.data.get(1).get(0).get("loaded"));
    }

    @Test
    public void rateMenuItemsUnlockAndOpenTheStorePage() throws Exception {
        LessonListActivity list = (LessonListActivity) Launch.launcher().get();
        Menu menu = new RoboMenu(list);
        list.onCreateOptionsMenu(menu);
        // Item 1 of the list's menu is Rate.
        assertEquals("Rate", menu.getItem(1).getTitle());

        ConnectivityManager cm = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so that it can be restored after the offline attempt.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        list.onOptionsItemSelected(menu.getItem(1));
        assertEquals("Please check your network connection", ShadowToast.getTextOfLatestToast());
        // Without a network, Rate only toasts and the lock stays on.
        assertTrue(AppSettings.isLocked);

        shadowOf(cm).setActiveNetworkInfo(network);
        list.onOptionsItemSelected(menu.getItem(1));
        assertFalse(AppSettings.isLocked);
        assertEquals(STORE_PAGE, nextStarted(list));

        // The lock is set again so that the lessons screen's own item 0 can be shown to unlock it
        // too.
        AppSettings.isLocked = true;
        ContentActivity content = Launch.openLessons(list, 0, 0);
        Menu lessonsMenu = new RoboMenu(content);
        content.onCreateOptionsMenu(lessonsMenu);
        content.onOptionsItemSelected(lessonsMenu.getItem(0));
        assertFalse(AppSettings.isLocked);
        assertEquals(STORE_PAGE, nextStarted(content));
    }

    @Test
    public void withNoKnownStoreTheLessonsScreenHasNoRateItemAndNoPageOpens() throws Exception {
        // With no installer known, the app is not locked, the lessons menu gets no items, and the
        // list's item 1 opens no page.
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName("com.ixvarix.draw", null);
        LessonListActivity list = (LessonListActivity) Launch.launcher().get();
        ContentActivity content = Launch.openLessons(list, 0, 0);
        Menu lessonsMenu = new RoboMenu(content);
        content.onCreateOptionsMenu(lessonsMenu);
        assertEquals(0, lessonsMenu.size());

        Menu menu = new RoboMenu(list);
        list.onCreateOptionsMenu(menu);
        list.onOptionsItemSelected(menu.getItem(1));
        assertFalse(AppSettings.isLocked);
        assertNull(nextStarted(list));
    }

    @Test
    public void backOnTheListAsksToExit() throws Exception {
        LessonListActivity list = (LessonListActivity) Launch.launcher().get();

        // Dialog button clicks post their work to the main looper, so each click below is followed
        // by idle() before the result is checked.
        list.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit? Rate the app to unlock every lesson.", shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(list.isFinishing());

        list.onBackPressed();
        // The neutral button is the rate choice: it unlocks and opens the store page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppSettings.isLocked);
        assertEquals(STORE_PAGE, nextStarted(list));

        list.onBackPressed();
        exit = ShadowAlertDialog.getLatestAlertDialog();
        // Once unlocked, the exit dialog drops the rate sentence and hides its neutral button.
        // Only the positive button finishes the screen.
        assertEquals("Do you want to exit?", shadowOf(exit).getMessage().toString());
        assertEquals(View.GONE, exit.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isFinishing());
    }
}
