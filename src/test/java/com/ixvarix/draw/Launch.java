package com.ixvarix.draw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.ExpandableListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import biz.lantetec.dyejd.ContentActivity;
import biz.zallanor.app.AppUtils;
import contentserver.ContentServer;

/** Test helper: the stand-in server, the launcher started as the host starts it, and the looper. */
public class Launch {

    public static void startServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The content root is resolved against the working directory, so tests must run from the
        // project root.
        ContentServer.start(context.getString(R.string.server_url), new File("stubs/content"));
    }

    /** Set by writeList: the test's launches read the lists that it wrote. */
    private static Context listsWrittenFor;

    /**
     * Starts the manifest's launcher activity, as on a fresh install unless the test wrote its own
     * lists, and lets its delayed init run. (Robolectric may hand a test the external cache dir of
     * an earlier one.)
     */
    public static ActivityController<? extends Activity> launcher() throws Exception {
        startServer();
        Context context = RuntimeEnvironment.getApplication();
        // Each test gets a new application object, so a context left over from an earlier test
        // never matches, and the cached assets are wiped to look like a fresh install.
        if (listsWrittenFor != context) new AppUtils(context).deleteRecursively(new File(context.getExternalCacheDir(), "assets"));
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
        // Advances the paused main looper by 200 ms, so that init posted with a delay runs before
        // the controller is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return controller;
    }

    /** Puts a list where the app keeps it (under the external cache), encrypted as the app does. */
    public static void writeList(String path, String xml) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getExternalCacheDir(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        // Uses the package name as the key, which is the same call the app's own encrypted lists
        // go through, so the app decrypts this file as it would its own.
        AppUtils.xorFileInPlace(file.getPath(), context.getPackageName(), context.getCacheDir());
        listsWrittenFor = context;
    }

    /** Taps a lesson-set row of the list, its group expanded first. */
    public static void tapSet(Activity activity, int group, int child) {
        ExpandableListView list = activity.findViewById(R.id.list);
        // The group must be expanded first, or its child has no flat position in the list.
        list.expandGroup(group);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // Goes through the list's own item-click handling, so the app's child-click listener sees
        // this as a tap.
        list.performItemClick(list, flat, 0);
    }

    /** Taps a set that is not loaded and waits until its download has ended. */
    public static void download(Activity activity, int group, int child) throws InterruptedException {
        tapSet(activity, group, child);
        ExpandableListView list = activity.findViewById(R.id.list);
        // The same row map object is polled on every round, so this relies on the app updating its
        // "loading" entry in place. A missing entry would throw on unboxing.
        Map<?, ?> row = (Map<?, ?>) list.getExpandableListAdapter().getChild(group, child);
        idleUntil(() -> !(Boolean) row.get("loading"));
    }

    /** Downloads a set and taps it again: the lessons screen it opens, created. */
    public static ContentActivity openLessons(Activity activity, int group, int child) throws InterruptedException {
        download(activity, group, child);
        // The second tap happens after loading has finished and opens the set, which was not
        // loaded on the first tap.
        tapSet(activity, group, child);
        // Robolectric only records started activities, so the intent is taken here and the
        // activity is built from it by hand.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
    }

    /**
     * Runs an action on the main thread that may open a modal dialog (AppUtils.showConfirmDialog or
     * showRestartDialog, which wait in a nested Looper.loop()) and answers the dialog with the given
     * button. A helper thread posts the click once the dialog shows; the click ends the nested loop
     * by an exception, on which Robolectric parks the main thread, and the helper then releases it.
     * Returns whether a dialog was answered.
     */
    public static boolean answerModal(Runnable action, int button) throws InterruptedException {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Handler main = new Handler(Looper.getMainLooper());
        // Robolectric's looper shadow keeps this control service in a private field. Its state
        // turns to CRASHED when the click's exception ends the nested loop.
        Object control = ReflectionHelpers.getField(Shadow.extract(Looper.getMainLooper()), "looperControlService");
        AtomicBoolean answered = new AtomicBoolean();
        Thread helper = new Thread(() -> {
            try {
                while (true) {
                    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                    // Comparing with the dialog saved before the action keeps an older dialog from
                    // being clicked.
                    if (!answered.get() && dialog != null && dialog != before && dialog.isShowing()) {
                        answered.set(true);
                        // The click is posted rather than called, because only the main thread,
                        // which is busy in the dialog's nested loop, may touch the dialog.
                        main.post(() -> dialog.getButton(button).performClick());
                    }
                    if (answered.get() && "CRASHED".equals(String.valueOf((Object) ReflectionHelpers.getField(control, "state")))) {
                        // Resetting the control service releases the parked main thread, so
                        // action.run() can return.
                        ReflectionHelpers.callInstanceMethod(control, "reset");
                        return;
                    }
                    Thread.sleep(5);
                }
            } catch (InterruptedException e) {
                // no dialog was opened
            }
        });
        helper.start();
        action.run();
        // When no dialog appeared, the interrupt wakes the helper from its sleep and ends it.
        helper.interrupt();
        helper.join();
        return answered.get();
    }

    /** Idles the main looper, with short sleeps for background work, until done says so. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Runs at most 300 rounds of about 20 ms each, around 6 s, and then returns whether or not
        // done holds. Callers that need the condition must check it themselves.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs whatever the final background result posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
