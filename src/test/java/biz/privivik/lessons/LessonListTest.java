/*
 * Checks how the list screen builds its groups from categorylist.xml and maindatalist.xml. catData
 * holds one map per group header, and data holds one list of set maps per group, with keys such as
 * "text", "status", "loaded" and "id". launchWith wraps the given fragments in version-1 lists and
 * writes both through Launch.writeList before launching, so the screen starts from exactly those
 * sets. Other tests check the saved launch counter, where the banner goes, and the cross-promotion
 * dialog driven by the static ContentServer.exchange answers.
 */
package biz.privivik.lessons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.ixvarix.draw.Launch;
import com.ixvarix.draw.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class LessonListTest {

    /**
     * Collects one key from each row, in row order, with null where a row lacks the key. This lets
     * a whole group be compared in one assertEquals.
     */
    static List<Object> column(List<Map<String, Object>> rows, String key) {
        List<Object> values = new ArrayList<>();
        for (Map<String, Object> row : rows) values.add(row.get(key));
        return values;
    }

    /**
     * Both lists are written before launcher() is called, so the new screen reads these and not
     * whatever an earlier launch left.
     */
    static LessonListActivity launchWith(String categories, String sets) throws Exception {
        Launch.writeList("assets/categorylist.xml", "<categories><version>1</version>" + categories + "</categories>");
        Launch.writeList("assets/maindatalist.xml", "<apps><version>1</version>" + sets + "</apps>");
        return (LessonListActivity) Launch.launcher().get();
    }

    /**
     * Builds one set entry with its id as an attribute, two lessons and lock 0. For example,
     * set(11, "P", 1, 1) gives an app with id "11", name P, order 1 and category 1.
     */
    static String set(int id, String name, int order, int category) {
        return "<app id=\"" + id + "\"><name>" + name + "</name><lessons>2</lessons><lock>0</lock><order>" + order
                + "</order><category>" + category + "</category><version>1</version></app>";
    }

    @Test
    public void startShowsTheBundledListsAndSavesTheLaunchCounter() throws Exception {
        ActivityController<?> controller = Launch.launcher();
        LessonListActivity activity = (LessonListActivity) controller.get();

        // Three headers, and only one set in the first group, which is expanded at start.
        assertEquals(Arrays.asList("My lessons", "Animals", "Cartoons"), column(activity.catData, "text"));
        assertEquals(Arrays.asList("Lines and circles"), column(activity.data.get(0), "text"));
        assertEquals(Arrays.asList("ico_not_loaded"), column(activity.data.get(0), "loaded"));
        assertTrue(((ExpandableListView) activity.findViewById(R.id.list)).isGroupExpanded(0));

        // The counter is read after pause and stop. The default of -1 would show the key had never
        // been written, and 1 is the count after this first launch.
        controller.pause().stop();
        assertEquals(1, activity.getSharedPreferences("H2D_PREFS", 0).getLong("LaunchCounter", -1));
    }

    @Test
    public void fixListOrderAndNewAndUpdatedMarks() throws Exception {
        LessonListActivity activity = (LessonListActivity) Launch.launcher().get();

        // maindatalist_fix.xml gives Cat order 3, after Dog's 2
        assertEquals(Arrays.asList("Dog", "Cat"), column(activity.data.get(1), "text"));
        // Dog carries the new mark and Cat none. The only set of group 2 carries the updated mark.
        assertEquals(Arrays.asList("ico_list_new", ""), column(activity.data.get(1), "status"));
        assertEquals(Arrays.asList("ico_list_upd"), column(activity.data.get(2), "status"));
        // a category takes the new mark for new and for updated sets alike
        assertEquals(Arrays.asList("", "ico_list_new", "ico_list_new"), column(activity.catData, "status"));
    }

    @Test
    public void categoryWithAnOrderZeroSetMovesFirst() throws Exception {
        // Q has order 0 in Beta, so Beta becomes the first group. That group shows the "My
        // lessons" header, and Alpha is left as the only other header.
        LessonListActivity activity = launchWith(
                "<app id=\"1\"><name>Alpha</name><order>1</order></app><app id=\"2\"><name>Beta</name><order>2</order></app>",
                set(11, "P", 1, 1) + set(12, "Q", 0, 2));

        assertEquals(Arrays.asList("My lessons", "Alpha"), column(activity.catData, "text"));
        assertEquals(Arrays.asList("Q"), column(activity.data.get(0), "text"));
    }

    @Test
    public void emptyFirstGroupTakesTheSecondGroupsFirstSetAsFeatured() throws Exception {
        // Z names a category that is not in the list: it goes to the second group
        LessonListActivity activity = launchWith(
                "<app id=\"1\"><name>Alpha</name><order>1</order></app><app id=\"2\"><name>Beta</name><order>2</order></app>",
                set(11, "X", 2, 2) + set(12, "Y", 3, 2) + set(13, "Z", 1, 9));

        // Alpha has no sets and gets no header of its own. Z's unknown category puts it in the
        // second group, where its order 1 sorts it before X (2) and Y (3). The empty first group,
        // headed "Featured", then takes Z.
        assertEquals(Arrays.asList("Featured", "Beta"), column(activity.catData, "text"));
        assertEquals(Arrays.asList("Z", "X", "Y"), column(activity.data.get(1), "text"));
        assertEquals(Arrays.asList("Z"), column(activity.data.get(0), "text"));
    }

    @Test
    public void categoriesAndSetsMayCarryTheirIdAsAChildElement() throws Exception {
        LessonListActivity activity = launchWith(
                "<app><id>1</id><name>Alpha</name><order>1</order></app><app><id>2</id><name>Beta</name><order>2</order></app>",
                set(11, "P", 1, 1).replace("<app id=\"11\">", "<app><id>11</id>") + set(12, "Q", 1, 2));

        // Alpha, the first category, is shown as "My lessons". The id read from the child element
        // is stored as the number 11, not as a string.
        assertEquals(Arrays.asList("My lessons", "Beta"), column(activity.catData, "text"));
        assertEquals(Arrays.asList(11), column(activity.data.get(0), "id"));
        assertEquals(Arrays.asList("Q"), column(activity.data.get(1), "text"));
    }

    @Test
    public void aDamagedCategoryOrSetListClosesTheListScreen() throws Exception {
        Launch.writeList("assets/maindatalist.xml", "<apps><version>1</version>" + set(11, "P", 1, 1) + "</apps>");
        Launch.writeList("assets/categorylist.xml", "damaged");
        // Each round writes the good list first and the damaged one second, so only one list is
        // faulty when the screen launches. Either fault alone finishes the screen right after
        // launch.
        assertTrue(Launch.launcher().get().isFinishing());

        Launch.writeList("assets/categorylist.xml", "<categories><version>1</version><app id=\"1\"><name>Alpha</name><order>1</order></app></categories>");
        Launch.writeList("assets/maindatalist.xml", "damaged");
        assertTrue(Launch.launcher().get().isFinishing());
    }

    @Test
    public void bannerIsAddedToTheListScreenHidden() throws Exception {
        LessonListActivity activity = (LessonListActivity) Launch.launcher().get();

        LinearLayout bglist = activity.findViewById(R.id.bglist);
        // The banner goes in as the first child of bglist and starts hidden.
        assertTrue(bglist.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, bglist.getChildAt(0).getVisibility());
    }

    /**
     * The promotion is a plain Dialog. AlertDialogs are excluded so that an exit, rate or news
     * dialog is not mistaken for it.
     */
    static boolean promotionShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && !(dialog instanceof AlertDialog) && dialog.isShowing();
    }

    @Test
    public void crossPromotionDialogOnlyWhenTheExchangeSaysNoAds() throws Exception {
        // exchange is static and shared with other tests, so the stub's own answer is saved here
        // and put back in the finally block.
        String answer = ContentServer.exchange.get("com.ixvarix.draw");
        try {
            // With noads 1 the screen offers the named package. Clicking view 4 must open its
            // store page with a referrer that names the package and the noads campaign.
            ContentServer.exchange.put("com.ixvarix.draw", "{\"package\": \"com.example.paintbook\", \"noads\": 1}");
            LessonListActivity activity = (LessonListActivity) Launch.launcher().get();
            Launch.idleUntil(LessonListTest::promotionShowing);
            ShadowDialog.getLatestDialog().findViewById(4).performClick();
            assertEquals("market://details?id=com.example.paintbook&referrer=utm_source=android"
                    + "&utm_medium=com.example.paintbook&utm_campaign=noads",
                    shadowOf(activity).getNextStartedActivity().getDataString());
            ShadowDialog.getLatestDialog().dismiss();

            ContentServer.exchange.put("com.ixvarix.draw", answer);
            LessonListActivity noAds0 = (LessonListActivity) Launch.launcher().get();
            // Waiting until pckg holds the exchanged package proves the answer was read. Without
            // this wait, the assertion below could pass only because the answer had not come yet.
            Launch.idleUntil(() -> noAds0.pckg.equals("com.example.paintbook"));
            assertFalse(promotionShowing());

            ContentServer.exchange.remove("com.ixvarix.draw");
            Launch.launcher();
            // With no answer there is nothing to wait on. Fifty rounds of idling with 20 ms sleeps
            // give the request about a second to end before the check.
            for (int i = 0; i < 50; i++) {
                Launch.idleUntil(() -> true);
                Thread.sleep(20);
            }
            assertFalse(promotionShowing());
        } finally {
            ContentServer.exchange.put("com.ixvarix.draw", answer);
        }
    }
}
