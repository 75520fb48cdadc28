/*
 * Covers UpdateChecker, which compares the versions of the lists in the external cache with the
 * server's and fetches the newer ones. It stores those lists encrypted, marks sets as new or upd,
 * and after a change asks to restart through BannerActivity. local and localVersion decrypt a
 * stored list the way the app reads it. check runs a fresh checker and answers the restart dialog,
 * and ids and attribute query the stored main list. Further tests cover the New menu item, the
 * isUpdated flag in the UPDATE prefs, and the links inside the news dialog.
 */
package biz.privivik.lessons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.app.AlertDialog;

import com.ixvarix.draw.Launch;
import com.ixvarix.draw.R;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import biz.lantetec.dyejd.UpdateChecker;
import biz.zallanor.app.AppSettings;
import biz.zallanor.app.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void launchedBefore() {
        app.getSharedPreferences("H2D_PREFS", 0).edit().putLong("LaunchCounter", 1).commit();
    }

    /** A local list, decrypted as the app reads it. */
    FileInputStream local(String list) throws Exception {
        return new FileInputStream(AppUtils.decryptToTempFile(new File(app.getExternalCacheDir(), "assets/" + list).getPath(),
                app.getPackageName(), app.getCacheDir()));
    }

    int localVersion(String list) throws Exception {
        // The version is parsed from the decrypted copy, because the stored file itself is
        // encrypted.
        return AppUtils.parseVersion(local(list));
    }

    static List<Object> column(LessonListActivity activity, int group, String key) {
        return LessonListTest.column(activity.data.get(group), key);
    }

    /** Runs the update check as the list does and answers the restart dialog if one comes. */
    boolean check(LessonListActivity activity) throws Exception {
        UpdateChecker updater = new UpdateChecker(activity, activity);
        // The check's result comes from answerModal. In the tests below it is true where a list
        // was fetched and false where nothing changed or the server did not answer.
        return Launch.answerModal(() -> finish(updater.execute("/draw")), DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * A Runnable lambda cannot throw the checked InterruptedException, so it is rethrown unchecked
     * here. The wait ends when the task reaches FINISHED.
     */
    static void finish(AsyncTask<?, ?, ?> task) {
        try {
            Launch.idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void newerServerListsAreFetchedMarkedAndTheAppRestarts() throws Exception {
        LessonListActivity activity = (LessonListActivity) Launch.launcher().get();
        assertTrue(Launch.answerModal(() -> {
            // Moving the looper clock on by a second lets the list start its own check, which is
            // then waited on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            finish(activity.updater);
        }, DialogInterface.BUTTON_POSITIVE));

        // The server holds version 2 of both lists, so both are replaced. The restart flag is
        // saved for the next launch.
        assertEquals(2, localVersion("maindatalist.xml"));
        assertEquals(2, localVersion("categorylist.xml"));
        assertTrue(activity.isFinishing());
        assertTrue(app.getSharedPreferences("UPDATE", 0).getBoolean("isUpdated", false));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.ixvarix.draw.BannerActivity", restart.getComponent().getClassName());

        // The restart intent is replayed as it was built. 200 ms of looper time then lets the new
        // screen fill its groups.
        LessonListActivity relaunched = (LessonListActivity) Robolectric.buildActivity(
                com.ixvarix.draw.BannerActivity.class, restart).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Cat now carries the updated mark, Robot joins group 2 as new, and the third category
        // takes its new name.
        assertEquals(Arrays.asList("Dog", "Cat"), column(relaunched, 1, "text"));
        assertEquals(Arrays.asList("", "ico_list_upd"), column(relaunched, 1, "status"));
        assertEquals(Arrays.asList("Smiley", "Robot"), column(relaunched, 2, "text"));
        assertEquals(Arrays.asList("", "ico_list_new"), column(relaunched, 2, "status"));
        assertEquals("Cartoons and robots", relaunched.catData.get(2).get("text"));
    }

    @Test
    public void versionComparisonDecidesWhatIsFetched() throws Exception {
        LessonListActivity activity = (LessonListActivity) Launch.launcher().get();

        // only the category list is older: the main list is fetched too
        Launch.writeList("assets/maindatalist.xml", "<apps><version>2</version></apps>");
        assertTrue(check(activity));
        assertEquals(2, localVersion("categorylist.xml"));
        assertEquals(Arrays.asList("1", "2", "3", "4", "5"), ids());

        // only the main list is older: the category list stays
        Launch.writeList("assets/maindatalist.xml", "<apps><version>1</version></apps>");
        // The category list at 3 is newer than the server's 2 and is not replaced. The older main
        // list still moves up to 2.
        Launch.writeList("assets/categorylist.xml", "<categories><version>3</version></categories>");
        assertTrue(check(activity));
        assertEquals(2, localVersion("maindatalist.xml"));
        assertEquals(3, localVersion("categorylist.xml"));

        // equal versions: nothing changes, no restart
        Launch.writeList("assets/maindatalist.xml", "<apps><version>2</version></apps>");
        Launch.writeList("assets/categorylist.xml", "<categories><version>2</version></categories>");
        assertFalse(check(activity));
        // The empty main list written above is still there, so nothing was fetched.
        assertEquals(new ArrayList<String>(), ids());

        // the server does not answer
        Launch.writeList("assets/maindatalist.xml", "<apps><version>1</version></apps>");
        AppSettings.ServerURL = "http://127.0.0.1:9";
        assertFalse(check(activity));
        // The unreachable server leaves the local version 1 in place.
        assertEquals(1, localVersion("maindatalist.xml"));
    }

    @Test
    public void newAndUpdatedMarksOnlyWhenALocalListExisted() throws Exception {
        LessonListActivity activity = (LessonListActivity) Launch.launcher().get();
        // With no local main list there is nothing to compare with, so no set is marked.
        new File(app.getExternalCacheDir(), "assets/maindatalist.xml").delete();
        assertTrue(check(activity));
        assertEquals("", attribute("5", "status"));
        assertEquals("", attribute("2", "status"));

        Launch.writeList("assets/maindatalist.xml", "<apps><version>1</version>"
                + "<app id=\"2\"><version>1</version></app><app id=\"5\"><version>1</version></app></apps>");
        assertTrue(check(activity));
        assertEquals("", attribute("5", "status"));
        // Set 3 was missing from the local list and is marked new. Sets 2 and 5 were present, and
        // only 2 is marked upd.
        assertEquals("upd", attribute("2", "status"));
        assertEquals("new", attribute("3", "status"));
    }

    org.w3c.dom.Document localMainList() throws Exception {
        return AppUtils.parseXml(local("maindatalist.xml"));
    }

    /**
     * Takes the id attribute of each app in document order. DOM getAttribute gives an empty string
     * where the attribute is absent.
     */
    List<String> ids() throws Exception {
        List<String> ids = new ArrayList<>();
        org.w3c.dom.NodeList apps = localMainList().getElementsByTagName("app");
        for (int i = 0; i < apps.getLength(); i++) ids.add(((org.w3c.dom.Element) apps.item(i)).getAttribute("id"));
        return ids;
    }

    /**
     * Returns the named attribute of the first app whose id matches, or null if none matches. An
     * unmarked set reads as an empty string.
     */
    String attribute(String id, String name) throws Exception {
        org.w3c.dom.NodeList apps = localMainList().getElementsByTagName("app");
        for (int i = 0; i < apps.getLength(); i++) {
            org.w3c.dom.Element app = (org.w3c.dom.Element) apps.item(i);
            if (app.getAttribute("id").equals(id)) return app.getAttribute(name);
        }
        return null;
    }

    @Test
    public void newMenuItemRunsTheCheckWithTheNewsAndSaysWaitWhileOneRuns() throws Exception {
        LessonListActivity activity = (LessonListActivity) Launch.launcher().get();
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals("New", menu.getItem(2).getTitle());

        List<Runnable> held = new ArrayList<>();
        // AsyncTask marks itself RUNNING before it hands work to the executor, so the held check
        // counts as running but never runs.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        activity.onOptionsItemSelected(menu.getItem(2));
        AlertDialog news = ShadowAlertDialog.getLatestAlertDialog();
        // The news dialog is built at once but stays hidden until its page finishes loading.
        assertFalse(news.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AsyncTask.Status.RUNNING, activity.updater.getStatus());

        activity.onOptionsItemSelected(menu.getItem(2));
        assertEquals("Checking for new lessons, please wait", ShadowToast.getTextOfLatestToast());
        // Cancelling the held check stops it from being left running after the test.
        activity.updater.cancel(true);
    }

    @Test
    public void afterARestartTheNextLaunchShowsTheNewsAndClearsTheFlag() throws Exception {
        SharedPreferences update = app.getSharedPreferences("UPDATE", 0);
        // The flag is read back with a default of true, so only a written false passes the last
        // assertion.
        update.edit().putBoolean("isUpdated", true).commit();
        Launch.launcher();

        WebView page = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(app.getString(R.string.server_url) + "/gnews/index.php", shadowOf(page).getLastLoadedUrl());
        assertFalse(update.getBoolean("isUpdated", true));
    }

    @Test
    public void newsDialogShowsWhenLoadedAndItsLinksOpenTheStoreOrASet() throws Exception {
        LessonListActivity activity = (LessonListActivity) Launch.launcher().get();
        // The first set of group 0 is downloaded first, so the news link to set 1 can open its
        // lessons.
        Launch.download(activity, 0, 0);
        activity.showNewsDialog();
        AlertDialog news = ShadowAlertDialog.getLatestAlertDialog();
        WebView page = (WebView) shadowOf(news).getView();
        assertFalse(news.isShowing());
        // Calling onPageFinished by hand stands in for the page load that would show the dialog.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertTrue(news.isShowing());

        // An app: link opens that package's store page and closes the dialog.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "app:com.example.paintbook");
        assertEquals("market://details?id=com.example.paintbook", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(news.isShowing());

        // Dog (set 3) is not loaded: it is selected in its group
        ExpandableListView list = activity.findViewById(R.id.list);
        list.collapseGroup(1);
        // The link names a set by its id after news/. Set 3 is not loaded, so its group is
        // expanded again and no screen starts.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1/news/3");
        assertTrue(list.isGroupExpanded(1));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // set 1 is loaded: its lessons open
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1/news/1");
        Intent lessons = shadowOf(activity).getNextStartedActivity();
        // A loaded set opens its lessons screen, with its id passed as the appid extra.
        assertEquals(1, lessons.getIntExtra("appid", 0));
    }
}
