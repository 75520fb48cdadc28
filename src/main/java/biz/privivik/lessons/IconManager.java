/*
 * Starts app and category icon downloads without repeating requests for the same id, and redraws
 * the list as each one finishes. loadAppIcon and loadCategoryIcon check connectivity and the
 * per-id flag, set the flag and submit a runner. Each runner downloads one PNG, passes it to
 * xorFileInPlace with pass, clears the flag through loadingEnded and posts a ListInvalidator. The
 * check methods let list code ask whether an icon is still pending.
 */
package biz.privivik.lessons;

import android.content.Context;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.widget.ExpandableListView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import biz.zallanor.app.AppUtils;

/**
 * Downloads and encrypts app and category icons on a pool of five threads. Afterwards it refreshes
 * the list on the thread that created this object. Per-id flags, guarded by this object's lock,
 * keep at most one request in flight for each icon.
 */
public class IconManager {
    private Context context;
    private ExecutorService executorService;
    /**
     * SparseBooleanArray.get returns false for ids never added, so a never-requested id and a
     * finished one look the same.
     */
    private SparseBooleanArray appIconsLoading = new SparseBooleanArray();
    private SparseBooleanArray categoryIconsLoading = new SparseBooleanArray();
    /**
     * Created with the no-argument constructor, so it binds to the constructing thread's Looper,
     * which must exist.
     */
    private Handler handler = new Handler();
    private ExpandableListView list;
    private AppUtils mtools;
    private String serie;
    private String categorySerie;
    private String pass;
    public IconManager(Context context, ExpandableListView list, AppUtils mtools, String serie, String categorySerie, String pass) {
        this.context = context;
        this.list = list;
        this.mtools = mtools;
        this.serie = serie;
        this.categorySerie = categorySerie;
        this.pass = pass;
        // Five threads cap concurrent downloads; further runners wait in the executor's queue.
        executorService = Executors.newFixedThreadPool(5);
    };

    public synchronized void loadAppIcon(int AppID) {

        // Check and set happen under this object's lock, so repeated calls for one id submit a
        // single runner; when offline the flag stays unset and a later call can try again.
        if(mtools.isOnline() && !appIconsLoading.get(AppID)) {
            appIconsLoading.append(AppID, true);
            AppIconLoader logo = new AppIconLoader(AppID);
            executorService.submit(logo);
        }
    };

    public synchronized void loadCategoryIcon(int catID) {
        if(mtools.isOnline() && !categoryIconsLoading.get(catID)) {
            categoryIconsLoading.append(catID, true);
            CategoryIconLoader logo = new CategoryIconLoader(catID);
            executorService.submit(logo);
        }
    };

    public synchronized boolean checkAppIconLoading(int AppID) {
        return appIconsLoading.get(AppID);
    };

    public synchronized boolean checkCategoryIconLoading(int catID) {
        return categoryIconsLoading.get(catID);
    };

    /**
     * Synchronized so the worker thread's flag write uses the same lock as the load and check
     * methods.
     */
    private synchronized void loadingEnded(SparseBooleanArray loading, int id) {
        loading.append(id, false);
    }

    class AppIconLoader implements Runnable {
        int AppID;
        public AppIconLoader(int id) {
            AppID = id;
        };
        @Override
        public void run() {
            try {
                String folder = String.format("app%02d", AppID);
                // e.g. serie "Blue" and AppID 7 fetch /draw/app07/icon_blue.png into
                // .../assets/app07/icon_blue.png.
                String fname = "icon_" + serie.toLowerCase() + ".png";
                mtools.downloadFile("/draw/" + folder.toLowerCase() + "/" + fname, context.getExternalCacheDir().getAbsolutePath()+"/assets/"+folder, fname);
                try {
                    // Exceptions from the transform are caught here so the flag is still cleared
                    // and the redraw still posted.
                    AppUtils.xorFileInPlace(context.getExternalCacheDir().getAbsolutePath()+"/assets/"+folder+"/"+ fname, pass,context.getCacheDir());
                } catch (Exception e) {

                }
                loadingEnded(appIconsLoading, AppID);
                // The flag is cleared before the redraw is posted, so redrawn rows see the icon as
                // no longer loading.
                handler.post(new ListInvalidator());
            } catch (Throwable e) {
                e.printStackTrace();
                // On any other failure the flag is cleared so the icon can be requested again, but
                // no redraw is posted.
                loadingEnded(appIconsLoading, AppID);
            }
        };
    };

    class CategoryIconLoader implements Runnable {
        int catID;

        public CategoryIconLoader(int id) {
            catID = id;
        };

        @Override
        public void run() {
            try {
                // e.g. catID 4 gives cat_04.png, fetched from
                // /draw/category/<categorySerie>/cat_04.png.
                String fname = String.format("cat_%02d.png", catID);
                mtools.downloadFile("/draw/category/" + categorySerie +"/"+fname,context.getExternalCacheDir().getAbsolutePath()+"/assets/category/"+categorySerie+"/", fname);
                try {
                    AppUtils.xorFileInPlace(context.getExternalCacheDir().getAbsolutePath()+"/assets/category/"+categorySerie+"/"+ fname, pass,context.getCacheDir());
                } catch (Exception e) {

                }
                loadingEnded(categoryIconsLoading, catID);
                handler.post(new ListInvalidator());
            } catch (Throwable e) {
                e.printStackTrace();
                loadingEnded(categoryIconsLoading, catID);
            }
        };
    };

    class ListInvalidator implements Runnable {
        @Override
        public void run() {
            // Redraws the visible rows, which picks up icons that are now on disk.
            list.invalidateViews();
        };
    };
}
