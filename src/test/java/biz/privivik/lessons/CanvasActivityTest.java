/*
 * Robolectric tests of the lesson screen, run with native graphics so that drawn pixels can be
 * read back. They cover stepping through a lesson's pictures and wrapping at the end, the unlock
 * prompt, the share button and banners. They also cover drawing with colour, width, eraser, undo,
 * redo, clear, zoom and drag, then saving and sharing the result. Lessons open with the same
 * intent the list screen sends, so the two screens must agree on extras.
 */
package biz.privivik.lessons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdView;
import com.ixvarix.draw.Launch;
import com.ixvarix.draw.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import biz.lantetec.dyejd.ColorPickerView;
import biz.lantetec.dyejd.ContentActivity;
import biz.talrolor.core.BaseAdActivity;
import biz.zallanor.app.AppSettings;
import biz.zallanor.app.AppUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasActivityTest {

    /** The intent with which the app opens a lesson of the first set from the list. */
    static Intent lessonIntent(int position) throws Exception {
        // Opens set 0 through the launcher and clicks the given row; the intent that click started
        // is returned, and CanvasActivity is not run.
        ContentActivity content = Launch.openLessons(Launch.launcher().get(), 0, 0);
        ListView lessons = content.findViewById(R.id.list);
        lessons.performItemClick(lessons, position, position);
        return shadowOf(content).getNextStartedActivity();
    }

    static CanvasActivity openLesson(int position) throws Exception {
        return Robolectric.buildActivity(CanvasActivity.class, lessonIntent(position)).setup().get();
    }

    /** The lesson "Circle" (step_00 to step_03), laid out on a 480 x 800 screen. */
    static CanvasActivity openCircle() throws Exception {
        CanvasActivity canvas = openLesson(1);
        View decor = canvas.getWindow().getDecorView();
        // An explicit measure and layout give every view its final size, which the touch
        // coordinates and pixels rely on; Bitmap.createBitmap rejects a zero width or height.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        return canvas;
    }

    static void click(CanvasActivity canvas, int id) {
        canvas.findViewById(id).performClick();
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Dispatched through dispatchTouchEvent at view-relative coordinates, so the view handles
        // it as it would a real touch.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static void drag(View view, float x1, float y1, float x2, float y2) {
        touch(view, MotionEvent.ACTION_DOWN, x1, y1);
        // The midpoint MOVE makes PaintCanvas record a path; with no MOVE, the stroke would be
        // stored as a single point.
        touch(view, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
        touch(view, MotionEvent.ACTION_MOVE, x2, y2);
        touch(view, MotionEvent.ACTION_UP, x2, y2);
    }

    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling the main looper runs work posted by the button's handler before the test checks
        // the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Bitmap pixels(View view) {
        // Renders the view and its children at their laid-out size into an ARGB_8888 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void stepsAreShownInOrderAndWrapToStepOne() throws Exception {
        CanvasActivity canvas = openCircle();
        PaintCanvas picture = canvas.findViewById(R.id.imgMain);
        assertEquals("Circle", canvas.getTitle().toString());
        // step_00 is decrypted and shown: its orange disc fills the centre
        assertEquals(0xFFFFCC80, pixels(picture).getPixel(picture.getWidth() / 2, picture.getHeight() / 2 + 40));

        click(canvas, R.id.btnNext);
        // Past step 0 the title shows the step index and the last index; at step 0 it shows only
        // the name.
        assertEquals("Circle 1 / 3", canvas.getTitle().toString());
        click(canvas, R.id.btnPrev);
        assertEquals("Circle 0 / 3", canvas.getTitle().toString());

        AppSettings.isLocked = false;
        for (int i = 0; i < 3; i++) click(canvas, R.id.btnNext);
        assertEquals("Circle 3 / 3", canvas.getTitle().toString());
        // The flag is set at the last step. The next click wraps to step 1, not step 0, and clears
        // the flag.
        assertTrue(canvas.showAdOnLastLesson);
        click(canvas, R.id.btnNext);
        assertEquals("Circle 1 / 3", canvas.getTitle().toString());
        assertFalse(canvas.showAdOnLastLesson);

        // From step 1, Prev goes to step 0, and Prev at step 0 closes the screen.
        click(canvas, R.id.btnPrev);
        click(canvas, R.id.btnPrev);
        assertTrue(canvas.isFinishing());
    }

    @Test
    public void jpgStepsAreShownWhereALessonHasNoPng() throws Exception {
        CanvasActivity canvas = openLesson(0);
        click(canvas, R.id.btnNext);
        assertEquals("Square 1 / 2", canvas.getTitle().toString());
        // Square's step 1 is loaded as the bitmap of the view's drawable and decodes 240 pixels
        // wide.
        Bitmap step = ((android.graphics.drawable.BitmapDrawable) ((PaintCanvas) canvas.findViewById(R.id.imgMain))
                .getDrawable()).getBitmap();
        assertEquals(240, step.getWidth());
        assertTrue(Color.red(step.getPixel(120, 160)) > 0xE0 && Color.blue(step.getPixel(120, 160)) < 0xA0);
    }

    @Test
    public void whileLockedTheFirstWrapOffersTheUnlockPromptOrTheAdOnce() throws Exception {
        CanvasActivity canvas = openCircle();
        AppSettings.isLocked = true;
        for (int i = 0; i < 3; i++) click(canvas, R.id.btnNext);
        // With the lock on, the first wrap raises a modal; the negative answer still wraps to step
        // 1 and leaves the lock on. The second wrap must not raise it again, so answerModal
        // returns false.
        Launch.answerModal(() -> click(canvas, R.id.btnNext), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Circle 1 / 3", canvas.getTitle().toString());
        assertTrue(AppSettings.isLocked);

        for (int i = 0; i < 3; i++) click(canvas, R.id.btnNext);
        assertFalse(Launch.answerModal(() -> click(canvas, R.id.btnNext), DialogInterface.BUTTON_NEGATIVE));
    }

    @Test
    public void facebookButtonAtTheStepBeforeLastAndBackDestroysTheBanner() throws Exception {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
        CanvasActivity canvas = openCircle();
        RelativeLayout painter = canvas.findViewById(R.id.painter_layout);
        int views = painter.getChildCount();

        // The painter layout gains one view at step 2, the step before the last of 3, and not at
        // step 1.
        click(canvas, R.id.btnNext);
        assertEquals(views, painter.getChildCount());
        click(canvas, R.id.btnNext);
        assertEquals(views + 1, painter.getChildCount());
        canvas.btnFB.performClick();
        Intent share = shadowOf(canvas).getNextStartedActivity();
        // The share goes straight to the installed package as ACTION_SEND.
        assertEquals("com.facebook.katana", share.getPackage());
        assertEquals(Intent.ACTION_SEND, share.getAction());

        canvas.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(canvas.isFinishing());
    }

    @Test
    public void withoutAnAdHostALessonResumesWrapsAndCloses() throws Exception {
        Intent intent = lessonIntent(1);
        // The intent is built first because building it opens the launcher; the ad host is cleared
        // after that. Resume, wrapping and Back then all run with no host.
        BaseAdActivity.activity = null;
        ActivityController<CanvasActivity> controller = Robolectric.buildActivity(CanvasActivity.class, intent).setup();
        CanvasActivity canvas = controller.get();
        controller.pause().resume();

        AppSettings.isLocked = false;
        // Four clicks go 1, 2, 3 and then wrap to 1.
        for (int i = 0; i < 4; i++) click(canvas, R.id.btnNext);
        assertEquals("Circle 1 / 3", canvas.getTitle().toString());
        canvas.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(canvas.isFinishing());
    }

    @Test
    public void aLessonOpenedOfflineGetsOneBannerWhenItResumesOnline() throws Exception {
        Intent intent = lessonIntent(1);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The lesson is offline during setup and online for two resume cycles, so exactly one
        // AdView is appended after the existing children.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<CanvasActivity> controller = Robolectric.buildActivity(CanvasActivity.class, intent).setup();
        LinearLayout layout = controller.get().findViewById(R.id.canvas);
        int views = layout.getChildCount();

        shadowOf(cm).setActiveNetworkInfo(network);
        controller.pause().resume().pause().resume();
        assertEquals(views + 1, layout.getChildCount());
        assertTrue(layout.getChildAt(views) instanceof AdView);
    }

    @Test
    public void aLessonThatIsNotOnStorageOpensWithoutAStep() throws Exception {
        Launch.launcher();
        // Lesson 9 of set 1 has no files on storage, so the screen keeps the given title and
        // counts no step pictures.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CanvasActivity.class)
                .putExtra("appid", 1).putExtra("lessonid", 9).putExtra("title", "Gone");
        CanvasActivity canvas = Robolectric.buildActivity(CanvasActivity.class, intent).setup().get();

        assertEquals("Gone", canvas.getTitle().toString());
        assertEquals(0, canvas.imgCount);
    }

    @Test
    public void strokesTakeThePickedColourAndWidthOverAPictureThatFades() throws Exception {
        CanvasActivity canvas = openCircle();
        PaintCanvas picture = canvas.findViewById(R.id.imgMain);

        click(canvas, R.id.btnColor);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Pick a colour", shadowOf(dialog).getTitle().toString());
        ColorPickerView wheel = dialog.findViewById(R.id.picker);
        float cx = wheel.getWidth() / 2f, cy = wheel.getHeight() / 2f;
        // The touch lands directly right of the centre, so the angle is 0 and the hue is red at
        // full saturation and value.
        touch(wheel, MotionEvent.ACTION_DOWN, cx + cx * 5 / 6, cy);
        touch(wheel, MotionEvent.ACTION_UP, cx + cx * 5 / 6, cy);
        View saturation = dialog.findViewById(R.id.svbar);
        // Half the bar's width gives saturation 0.5; DOWN alone is enough, since SaturationBar
        // acts on any action.
        touch(saturation, MotionEvent.ACTION_DOWN, saturation.getWidth() / 2f, 5);
        // The centre tap's UP reports HSV 0, 0.5, 1 and closes the dialog.
        touch(wheel, MotionEvent.ACTION_DOWN, cx, cy);
        touch(wheel, MotionEvent.ACTION_UP, cx, cy);
        assertFalse(dialog.isShowing());
        int pink = Color.HSVToColor(new float[] {0f, 0.5f, 1f});
        assertEquals(pink, picture.mPaint.getColor());

        ((SeekBar) canvas.findViewById(R.id.widthBar)).setProgress(50);
        // The width slider at 50 is expected to give a stroke width of 40.
        assertEquals(40f, picture.mPaint.getStrokeWidth(), 0f);

        drag(picture, 20, 30, 200, 30);
        Bitmap drawn = pixels(picture);
        // The drag at y 30 is 40 wide, so it covers y 10 to 50: y 48 lies inside it and y 60
        // outside.
        assertEquals(pink, drawn.getPixel(100, 30));
        assertEquals(pink, drawn.getPixel(100, 48));
        assertNotEquals(pink, drawn.getPixel(100, 60));

        // Setting the second SeekBar to 100 changes the disc pixel, but the stroke stays pink, so
        // the fade reaches the picture only.
        int centre = drawn.getPixel(picture.getWidth() / 2, picture.getHeight() / 2 + 40);
        ((SeekBar) canvas.findViewById(R.id.seekBar)).setProgress(100);
        Bitmap faded = pixels(picture);
        assertNotEquals(centre, faded.getPixel(picture.getWidth() / 2, picture.getHeight() / 2 + 40));
        assertEquals(pink, faded.getPixel(100, 30));
    }

    @Test
    public void eraserUndoRedoAndClearWorkOnStrokesAndKeepThePicture() throws Exception {
        CanvasActivity canvas = openCircle();
        PaintCanvas picture = canvas.findViewById(R.id.imgMain);
        int x = picture.getWidth() / 2, y = picture.getHeight() / 2 + 40;
        int disc = pixels(picture).getPixel(x, y);

        // A black stroke at the default width crosses the disc; the eraser stroke along the same
        // line clears the stroke layer there, and the disc shows again.
        drag(picture, x - 60, y, x + 60, y);
        assertEquals(Color.BLACK, pixels(picture).getPixel(x, y));
        click(canvas, R.id.btnEraser);
        drag(picture, x - 60, y, x + 60, y);
        assertEquals(disc, pixels(picture).getPixel(x, y));

        // Undo removes the eraser stroke, so black returns, and Redo restores it. The last Undo
        // leaves the eraser stroke in the redo list.
        click(canvas, R.id.btnUndo);
        assertEquals(Color.BLACK, pixels(picture).getPixel(x, y));
        click(canvas, R.id.btnRedo);
        assertEquals(disc, pixels(picture).getPixel(x, y));
        click(canvas, R.id.btnUndo);

        click(canvas, R.id.btnClear);
        // The negative answer keeps the strokes. The positive one clears both lists, so the final
        // Redo has nothing to restore and the disc stays.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Color.BLACK, pixels(picture).getPixel(x, y));
        click(canvas, R.id.btnClear);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(disc, pixels(picture).getPixel(x, y));
        click(canvas, R.id.btnRedo);
        assertEquals(disc, pixels(picture).getPixel(x, y));
    }

    @Test
    public void zoomMagnifiesAndDragModeMovesThePictureWithoutDrawing() throws Exception {
        CanvasActivity canvas = openCircle();
        PaintCanvas picture = canvas.findViewById(R.id.imgMain);
        int cx = picture.getWidth() / 2, cy = picture.getHeight() / 2;
        // The stroke at zoom 1 runs from cx + 10 to cx + 40 on row cy + 10.
        drag(picture, cx + 10, cy + 10, cx + 40, cy + 10);

        click(canvas, R.id.btnMagnifier);
        Bitmap zoomed = pixels(picture);
        // Zoom 2 about the centre maps the stroke's point cx + 30, cy + 10 to cx + 60, cy + 20.
        assertEquals(Color.BLACK, zoomed.getPixel(cx + 60, cy + 20));
        click(canvas, R.id.btnMagnifier);

        click(canvas, R.id.btnDrag);
        assertEquals(View.INVISIBLE, canvas.findViewById(R.id.btnUndo).getVisibility());
        assertEquals(View.INVISIBLE, canvas.findViewById(R.id.btnSave).getVisibility());
        // Dragging from 100 to 160 in two steps adds 60 to offsetY and draws nothing, so the
        // stroke's point cx + 25, cy + 10 moves to cy + 70.
        drag(picture, 100, 100, 100, 160);
        Bitmap moved = pixels(picture);
        assertEquals(Color.BLACK, moved.getPixel(cx + 25, cy + 70));
        assertNotEquals(Color.BLACK, moved.getPixel(cx + 25, cy + 10));

        click(canvas, R.id.btnDrag);
        assertEquals(View.VISIBLE, canvas.findViewById(R.id.btnUndo).getVisibility());
    }

    @Test
    public void saveWritesTheDrawingUnderTheTypedName() throws Exception {
        CanvasActivity canvas = openCircle();
        PaintCanvas picture = canvas.findViewById(R.id.imgMain);
        drag(picture, 20, 30, 200, 30);

        click(canvas, R.id.btnSave);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) shadowOf(dialog).getView();
        assertEquals("Circle", name.getText().toString());
        name.setText("My cat\nsketch");
        answer(DialogInterface.BUTTON_POSITIVE);

        String toast = ShadowToast.getTextOfLatestToast();
        // The space and the newline become underscores in the file name; the toast gives the full
        // path after "Saved to ".
        assertTrue(toast, toast.startsWith("Saved to /") && toast.endsWith("/My_cat_sketch.png"));
        Bitmap png = BitmapFactory.decodeFile(toast.substring("Saved to ".length()));
        // The saved PNG holds the black stroke drawn at y 30.
        assertEquals(Color.BLACK, png.getPixel(100, 30));
    }

    @Test
    public void shareWritesThePictureAndOffersItWithTheStoreLink() throws Exception {
        // The installer is set so the expected share text is the store page link for the app's
        // package.
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName("com.ixvarix.draw", "com.android.vending");
        CanvasActivity canvas = openCircle();

        click(canvas, R.id.btnShare);
        Intent chooser = shadowOf(canvas).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.ixvarix.draw", share.getStringExtra(Intent.EXTRA_TEXT));
        Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture is written as how2draw.png and decodes to a bitmap with a non-zero width.
        assertTrue(picture.getPath().endsWith("/how2draw.png"));
        assertTrue(BitmapFactory.decodeFile(picture.getPath()).getWidth() > 0);
    }

    @Test
    public void saveAndShareReportNothingWhenThePictureCannotBeWritten() throws Exception {
        CanvasActivity canvas = openCircle();
        // Public Pictures is used when external storage is mounted and the app's files directory
        // otherwise, matching where the pictures are expected to be written.
        File pictures = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) : canvas.getFilesDir();
        // a folder that is not empty stands where each picture is to be written
        new File(pictures, "how2draw.png").delete();
        // Each folder gets a child, so it cannot be replaced by a file; the old how2draw.png was
        // deleted first so that a folder can take its name.
        File[] blocked = {new File(pictures, "Blocked.png"), new File(pictures, "how2draw.png")};
        for (File folder : blocked) new File(folder, "keep").mkdirs();
        try {
            click(canvas, R.id.btnSave);
            ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Blocked");
            answer(DialogInterface.BUTTON_POSITIVE);
            // String.valueOf turns a null toast text into "null", so the check also passes when no
            // toast is shown.
            assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Saved to"));

            click(canvas, R.id.btnShare);
            // Share starts no activity when its file cannot be written.
            assertEquals(null, shadowOf(canvas).getNextStartedActivity());
        } finally {
            // The folders are removed even when an assertion fails, so later tests find the names
            // free.
            for (File folder : blocked) new AppUtils(canvas).deleteRecursively(folder);
        }
    }
}
