package com.ixvarix.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import biz.privivik.lessons.LessonListActivity;

/**
 * The start command (mvn test -Dtest=Start): launches the app with the stand-in server, prints the
 * lesson-set list and saves a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The cast requires the manifest's launcher to be LessonListActivity.
        LessonListActivity activity = (LessonListActivity) Launch.launcher().get();
        ExpandableListView list = activity.findViewById(R.id.list);
        // The condition is never true, so this always waits the full 300 rounds, giving the list
        // time to load.
        Launch.idleUntil(() -> false);
        View decor = activity.getWindow().getDecorView();
        // The window is measured and laid out by hand at the bitmap's exact size, so the drawing
        // fills the 720x1280 bitmap.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        System.out.println(activity.getTitle());
        // Only rows that the list created as child views are printed, which means the ones that
        // fit in the 1280-pixel height.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.txtTitle);
            TextView descr = row.findViewById(R.id.txtDescr);
            // Group rows are told apart from set rows by their hidden description view.
            boolean group = descr.getVisibility() != View.VISIBLE;
            System.out.println((group ? "[group] " : "    ") + title.getText() + (group ? "" : "  (" + descr.getText() + ")"));
        }
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory and needs target to exist, as it does
        // under a Maven build.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
