/*
 * Robolectric tests of the lesson list screen. They check how a set's list file becomes rows with
 * title, step count, difficulty and lock mark, and how lock values are kept across runs. They also
 * cover which localized name is chosen, how opening lessons drives the banner and the
 * every-third-lesson full-screen ad, and that the screen closes on bad input. Most tests write a
 * list file and open ContentActivity directly with appid 7; the rest go through the launcher
 * helpers in Launch.
 */
package biz.lantetec.dyejd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.ixvarix.draw.Launch;
import com.ixvarix.draw.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import biz.privivik.lessons.CanvasActivity;
import biz.privivik.lessons.IconManager;
import biz.talrolor.catalog.ItemListAdapter;
import biz.talrolor.core.BaseAdActivity;
import biz.zallanor.app.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {

    /**
     * Returns the text of the TextView with the given id inside a bound row.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static ActivityController<ContentActivity> openDirectly(String listdata) throws Exception {
        // The list is written before the activity is built, so the file is in place when setup
        // drives it through create, start and resume.
        Launch.writeList("assets/app07/listdata.xml", listdata);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class).putExtra("appid", 7);
        return Robolectric.buildActivity(ContentActivity.class, intent).setup();
    }

    static String lesson(int id, String names, int rate, int lock, int order) {
        // Builds one lesson element with 2 steps; names holds raw name elements, so a test can add
        // localized ones.
        return "<lesson id=\"" + id + "\">" + names + "<steps>2</steps><rate>" + rate + "</rate><lock>" + lock
                + "</lock><order>" + order + "</order></lesson>";
    }

    static Object item(ListAdapter adapter, int position, String key) {
        // Adapter items are maps, so tests read the bound values by key.
        return ((Map<?, ?>) adapter.getItem(position)).get(key);
    }

    @Test
    public void lessonsOfALoadedSetAreListedInOrder() throws Exception {
        // The installer package is set before the launcher starts, so the launcher sees it from
        // the start.
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName("com.ixvarix.draw", "com.amazon.venezia");
        ContentActivity content = Launch.openLessons(Launch.launcher().get(), 0, 0);

        assertEquals("How to Draw: Lines and circles", content.getTitle().toString());
        ListView list = content.findViewById(R.id.list);
        View square = list.getAdapter().getView(0, null, list);
        View circle = list.getAdapter().getView(1, null, list);
        assertEquals(Arrays.asList("Square", "2 steps", "easy"),
                Arrays.asList(text(square, R.id.txtTitle), text(square, R.id.txtDescr), text(square, R.id.txtRate)));
        assertEquals(Arrays.asList("Circle", "3 steps", "simple"),
                Arrays.asList(text(circle, R.id.txtTitle), text(circle, R.id.txtDescr), text(circle, R.id.txtRate)));
        // Square's rate gives icon name rate2 alongside the text easy, which matches the rate
        // table checked below.
        assertEquals("rate2", item(list.getAdapter(), 0, "rate"));
        // the lock mark shows on the locked lesson only
        assertEquals(View.VISIBLE, square.findViewById(R.id.imgLock).getVisibility());
        assertEquals(View.GONE, circle.findViewById(R.id.imgLock).getVisibility());
    }

    @Test
    public void lockValuesAreSavedOnStopAndAStoredLockIsNeverLifted() throws Exception {
        String list = "<listdata><name>Set</name>" + lesson(1, "<name>A</name>", 1, 0, 1)
                + lesson(2, "<name>B</name>", 1, 1, 2) + "</listdata>";
        ActivityController<ContentActivity> first = openDirectly(list);
        // Lesson 1 is unlocked and lesson 2 locked in the list; stopping writes both values as
        // strings under map_ plus the id.
        first.pause().stop();
        Map<String, ?> saved = first.get().getPreferences(0).getAll();
        assertEquals("0", saved.get("map_1"));
        assertEquals("1", saved.get("map_2"));

        // The stored values are swapped before reopening. Lesson 1 takes the stored lock, while
        // lesson 2's stored 0 does not unlock it, so a lesson ends up locked if either the list or
        // storage locks it.
        first.get().getPreferences(0).edit().putString("map_1", "1").putString("map_2", "0").commit();
        ContentActivity second = openDirectly(list).get();
        assertEquals(Integer.valueOf(1), second.mapLocks.get(1));
        assertEquals(Integer.valueOf(1), second.mapLocks.get(2));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void theLocalizedNameIsShownWhereTheListHasOne() throws Exception {
        // The de-rDE qualifier picks name_DE; lesson 2 has only name_FR, so it falls back to name.
        ContentActivity content = openDirectly("<listdata><name>Set</name>"
                + lesson(1, "<name>Circle</name><name_DE>Kreis</name_DE>", 1, 0, 1)
                + lesson(2, "<name>Square</name><name_FR>Carre</name_FR>", 1, 0, 2) + "</listdata>").get();

        ListAdapter adapter = ((ListView) content.findViewById(R.id.list)).getAdapter();
        assertEquals(Arrays.asList("Kreis", "Square"), Arrays.asList(item(adapter, 0, "text"), item(adapter, 1, "text")));
    }

    @Test
    public void ratesOneToFiveGiveTheirDifficultyTextAndIcon() throws Exception {
        StringBuilder list = new StringBuilder("<listdata><name>Set</name>");
        // Ids, rates and order all run from 1 to 5, so row i holds rate i + 1.
        for (int rate = 1; rate <= 5; rate++) list.append(lesson(rate, "<name>L</name>", rate, 0, rate));
        ContentActivity content = openDirectly(list + "</listdata>").get();

        ListAdapter adapter = ((ListView) content.findViewById(R.id.list)).getAdapter();
        List<Object> texts = new ArrayList<>(), icons = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            texts.add(item(adapter, i, "ratedescr"));
            icons.add(item(adapter, i, "rate"));
        }
        assertEquals(Arrays.asList("simple", "easy", "normal", "hard", "expert"), texts);
        assertEquals(Arrays.asList("rate1", "rate2", "rate3", "rate4", "rate5"), icons);
    }

    @Test
    public void theH10DAdaptersBindTheSameRows() throws Exception {
        Activity launcher = Launch.launcher().get();
        Map<String, Object> lessonRow = new HashMap<>();
        lessonRow.put("text", "Circle");
        lessonRow.put("text2", "3 steps");
        lessonRow.put("lock", 2);
        lessonRow.put("id", 1);
        lessonRow.put("image", "missing.png");
        // Binds a single lesson row directly through ItemListAdapter, with an empty lock map; the
        // row shows title and step text and makes the rate image visible.
        View row = new ItemListAdapter(launcher, Arrays.asList(lessonRow), R.layout.li,
                new HashMap<Integer, Integer>(), false).getView(0, null, new LinearLayout(launcher));
        assertEquals(Arrays.asList("Circle", "3 steps"), Arrays.asList(text(row, R.id.txtTitle), text(row, R.id.txtDescr)));
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgRate).getVisibility());

        Map<String, Object> group = new HashMap<>();
        group.put("text", "Animals");
        group.put("id", 2);
        group.put("image", "missing.png");
        group.put("status", "ico_list_new");
        group.put("hide", false);
        Map<String, Object> setRow = new HashMap<>(lessonRow);
        setRow.put("text", "Cat");
        setRow.put("status", "");
        setRow.put("loaded", "ico_not_loaded");
        setRow.put("loading", true);
        setRow.put("progress", 40);
        setRow.put("hide", false);
        ArrayList<ArrayList<Map<String, Object>>> sets = new ArrayList<>();
        sets.add(new ArrayList<>(Arrays.asList(setRow)));
        ExpandableListView list = launcher.findViewById(R.id.list);
        // The group and child maps carry the keys CategoryListAdapter reads; the child is marked
        // loading at 40, so its progress bar has to show that value.
        CategoryListAdapter adapter = new CategoryListAdapter(launcher, sets, new ArrayList<>(Arrays.asList(group)),
                new IconManager(launcher, list, new AppUtils(launcher), "h11d", "h11d", launcher.getPackageName()));
        assertEquals("Animals", text(adapter.getGroupView(0, true, null, list), R.id.txtTitle));
        View child = adapter.getChildView(0, 0, true, null, list);
        assertEquals("Cat", text(child, R.id.txtTitle));
        assertEquals(40, ((ProgressBar) child.findViewById(R.id.load_progress)).getProgress());
    }

    @Test
    public void bannerIsAddedAndEveryThirdOpenedLessonCallsTheFullScreenAd() throws Exception {
        ContentActivity content = Launch.openLessons(Launch.launcher().get(), 0, 0);
        LinearLayout bglist = content.findViewById(R.id.bglist);
        // The banner is the first child of bglist and starts hidden.
        assertTrue(bglist.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, bglist.getChildAt(0).getVisibility());

        ListView list = content.findViewById(R.id.list);
        // The first two clicks raise lessonShowCounter to 2; the third resets it to 0, the point
        // at which the full-screen ad is called.
        list.performItemClick(list, 1, 1);
        list.performItemClick(list, 1, 1);
        assertEquals(2, content.lessonShowCounter);
        list.performItemClick(list, 1, 1);
        assertEquals(0, content.lessonShowCounter);
        // The lesson intent carries the title, appid, lessonid and counter extras that
        // CanvasActivity reads.
        Intent lesson = shadowOf(content).getNextStartedActivity();
        assertEquals(CanvasActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals(Arrays.asList("Circle", 1, 1, 4), Arrays.asList(lesson.getStringExtra("title"),
                lesson.getIntExtra("appid", 0), lesson.getIntExtra("lessonid", 0), lesson.getIntExtra("counter", 0)));
    }

    @Test
    public void homeKeyOnTheLessonsScreenCancelsTheListsLoaders() throws Exception {
        Activity launcher = Launch.launcher().get();
        Launch.download(launcher, 0, 0);
        List<Runnable> held = new ArrayList<>();
        // Tasks are collected instead of run, so the loader started by tapping set 1,1 is still
        // pending when the lessons screen opens. The executor is restored before set 0,0 is
        // tapped, so that one runs normally.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Launch.tapSet(launcher, 1, 1);
        ShadowPausedAsyncTask.overrideExecutor(null);
        Launch.tapSet(launcher, 0, 0);
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();

        assertTrue(content.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
        // HOME is consumed and the held task, which is a Future, ends up cancelled.
        assertTrue(((Future<?>) held.get(0)).isCancelled());
    }

    @Test
    public void anUnreadableLessonListOrAppIdZeroClosesTheScreen() throws Exception {
        // A list that is not valid XML and an appid of 0 both make the activity finish during
        // setup.
        assertTrue(openDirectly("damaged").get().isFinishing());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class).putExtra("appid", 0);
        assertTrue(Robolectric.buildActivity(ContentActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void withoutAnAdHostEveryThirdLessonStillOpens() throws Exception {
        // With no ad host, the third click still resets the counter, and the lesson opens anyway.
        BaseAdActivity.activity = null;
        ContentActivity content = openDirectly("<listdata><name>Set</name>" + lesson(1, "<name>A</name>", 1, 0, 1) + "</listdata>").get();
        ListView list = content.findViewById(R.id.list);
        for (int i = 0; i < 3; i++) list.performItemClick(list, 0, 0);

        assertEquals(0, content.lessonShowCounter);
        assertEquals(CanvasActivity.class.getName(), shadowOf(content).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLessonsScreenOpenedOfflineGetsOneBannerWhenItResumesOnline() throws Exception {
        Launch.launcher();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The network is removed while the screen opens and restored before it resumes. Two pause
        // and resume cycles must add the banner only once.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<ContentActivity> controller = openDirectly("<listdata><name>Set</name></listdata>");
        shadowOf(cm).setActiveNetworkInfo(network);
        controller.pause().resume().pause().resume();

        LinearLayout bglist = controller.get().findViewById(R.id.bglist);
        assertEquals(1, bglist.getChildCount());
        assertTrue(bglist.getChildAt(0) instanceof AdView);
    }
}
