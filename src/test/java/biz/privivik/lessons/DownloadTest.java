/*
 * Tests how the lesson list fetches set icons and lesson packages from the stub content server and
 * reports the outcome to the user. Each test launches the list screen with Launch, waits with
 * Launch.idleUntil for background work to finish, then checks the files in the external cache, the
 * row maps in activity.data and the latest toast. Rows are reached as data.get(group).get(child),
 * so the indices follow the order the lists give at launch. The last test swaps the AsyncTask
 * executor and the network state, so it puts the executor back before it relies on real background
 * work.
 */
package biz.privivik.lessons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.ixvarix.draw.Launch;
import com.ixvarix.draw.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import biz.zallanor.app.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Test
    public void missingIconsAreFetchedStoredEncryptedAndShown() throws Exception {
        LessonListActivity activity = (LessonListActivity) Launch.launcher().get();
        File icon = new File(activity.getExternalCacheDir(), "assets/app01/icon_h11d.png");
        // Waits for both conditions: the icon file must exist and checkAppIconLoading(1) must
        // return false.
        Launch.idleUntil(() -> icon.exists() && !activity.iconsLoader.checkAppIconLoading(1));

        byte[] served = Files.readAllBytes(new File("stubs/content/draw/app01/icon_h11d.png").toPath());
        // The stored bytes must differ from the served ones, which shows the icon is not kept as
        // it came. Decrypting with the package name and cache dir must then give back exactly the
        // served bytes.
        assertFalse(Arrays.equals(served, Files.readAllBytes(icon.toPath())));
        File plain = AppUtils.decryptToTempFile(icon.getPath(), activity.getPackageName(), activity.getCacheDir());
        assertArrayEquals(served, Files.readAllBytes(plain.toPath()));

        ExpandableListView list = activity.findViewById(R.id.list);
        // Idling the main looper lets the adapter's posted updates apply. Measure and layout with
        // fixed 720x1280 bounds make the list create its rows. With the first group expanded,
        // child 0 is its header and child 1 is its first set row.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        ImageView setIcon = list.getChildAt(1).findViewById(R.id.imgIco);
        assertTrue(setIcon.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void downloadingASetUnpacksItAndAddsItToTheFirstGroup() throws Exception {
        LessonListActivity activity = (LessonListActivity) Launch.launcher().get();
        // Cat is the second set of group 1 because the fixed list orders it after Dog.
        Map<String, Object> cat = activity.data.get(1).get(1);
        assertEquals("Cat", cat.get("text"));

        Launch.tapSet(activity, 1, 1);
        // The tap sets loading and shows the toast at once, before any background work runs.
        assertEquals(true, cat.get("loading"));
        assertEquals("Downloading the lessons…", ShadowToast.getTextOfLatestToast());
        Launch.idleUntil(() -> !(Boolean) cat.get("loading"));

        assertEquals("Cat is ready", ShadowToast.getTextOfLatestToast());
        assertEquals("ico_loaded", cat.get("loaded"));
        assertEquals(100, cat.get("progress"));
        // The same map is now in group 0 as well, while it stays in its own group, the one it was
        // read from.
        assertTrue(activity.data.get(0).contains(cat));
        // Cat is set 2, so its files unpack under app02, and the package zip is removed once it is
        // unpacked.
        assertTrue(activity.mtools.isLoaded(2));
        File step = new File(activity.getExternalCacheDir(), "assets/app02/lesson01/step_03.png");
        assertTrue(step.exists());
        assertFalse(new File(activity.getExternalCacheDir(), "assets/app02/lesson01.zip").exists());
    }

    @Test
    public void downloadMistakesAreAnswered() throws Exception {
        LessonListActivity activity = (LessonListActivity) Launch.launcher().get();

        // a second tap while the set loads: the loader is held until then
        List<Runnable> held = new ArrayList<>();
        // held::add stores the loader instead of running it, so the first tap's set stays loading
        // when the second tap comes.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Launch.tapSet(activity, 1, 1);
        Launch.tapSet(activity, 1, 1);
        assertEquals("Please wait, the lessons are still downloading", ShadowToast.getTextOfLatestToast());
        // The default executor must be back before the held task runs, or later tasks would also
        // be queued and never run.
        ShadowPausedAsyncTask.overrideExecutor(null);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(held.get(0));
        Launch.idleUntil(() -> !(Boolean) activity.data.get(1).get(1).get("loading"));

        // Smiley's files are not on the server
        Launch.download(activity, 2, 0);
        assertEquals("Smiley could not be downloaded", ShadowToast.getTextOfLatestToast());
        assertEquals("ico_not_loaded", activity.data.get(2).get(0).get("loaded"));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Launch.tapSet(activity, 0, 0);
        assertEquals("Please check your network connection", ShadowToast.getTextOfLatestToast());
        // A tap refused for lack of network never sets loading to true.
        assertFalse((Boolean) activity.data.get(0).get(0).get("loading"));
    }
}
