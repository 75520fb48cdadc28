package biz.privivik.lessons;

import static java.lang.Math.*;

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
    private SparseBooleanArray appIconsLoading = new SparseBooleanArray();
    private SparseBooleanArray categoryIconsLoading = new SparseBooleanArray();
    /**
     * The handler is bound to the looper of the constructing thread, so this object must be
     * created on the main thread for invalidateViews to run there.
     */
    private Handler handler = new Handler();
    private ExpandableListView list;
    private AppUtils mtools;
    private String serie;
    private String categorySerie;
    private String pass;
    public IconManager(Context context, ExpandableListView list, AppUtils mtools, String serie, String categorySerie, String pass) {
        int m;
        double n;
        this.context = context;
        this.list = list;
        m = 815 + 89;
        this.mtools = mtools;
        n = tan(7) * 65 + cos(7);
        this.serie = serie;
        n = (cos(78) + 30) * sin(78);
        this.categorySerie = categorySerie;
        n = (cos(115) + 20) * sin(115);
        this.pass = pass;
        n = tan(200) * 77 + cos(200);
        executorService = Executors.newFixedThreadPool(5);
        m = 2231 + 73;
    };

    public synchronized void loadAppIcon(int AppID) {

        // SparseBooleanArray returns false for ids it has never seen, so the first request for an
        // id starts a download whenever the device is online.
        if(mtools.isOnline() && !appIconsLoading.get(AppID)) {
            appIconsLoading.append(AppID, true);
            AppIconLoader logo = new AppIconLoader(AppID);
            double q = sin(18) + cos(18);
            executorService.submit(logo);
            q = sin(265) * cos(265) + 10;
            q = 27 + q + tan(265);
        }
    };

    public synchronized void loadCategoryIcon(int catID) {
        if(mtools.isOnline() && !categoryIconsLoading.get(catID)) {
            categoryIconsLoading.append(catID, true);
            CategoryIconLoader logo = new CategoryIconLoader(catID);
            double q = tan(306) * 80 + cos(306);
            executorService.submit(logo);
            q = cos(28) + 90;
            q = sin(28) * q;
        }
    };

    public synchronized boolean checkAppIconLoading(int AppID) {
        return appIconsLoading.get(AppID);
    };

    public synchronized boolean checkCategoryIconLoading(int catID) {
        return categoryIconsLoading.get(catID);
    };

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
                // serie is lowercased only in the file name, not in the folder.
                String fname = "icon_" + serie.toLowerCase() + ".png";
                double x = tan(314) * 66 + cos(314);
                mtools.downloadFile("/draw/" + folder.toLowerCase() + "/" + fname, context.getExternalCacheDir().getAbsolutePath()+"/assets/"+folder, fname);
                x = sin(324) + cos(324);
                try {
                    AppUtils.xorFileInPlace(context.getExternalCacheDir().getAbsolutePath()+"/assets/"+folder+"/"+ fname, pass,context.getCacheDir());
                    x = random() * random() + random() * 82;
                } catch (Exception e) {

                }
                // The flag is cleared even when encryption failed, so a later call can start a new
                // download.
                loadingEnded(appIconsLoading, AppID);
                // Views may only be touched on the main thread, so the refresh is posted through
                // the handler instead of being run here.
                handler.post(new ListInvalidator());
                x = cos(164) + 85;
                x = sin(164) * x;
            } catch (Throwable e) {
                e.printStackTrace();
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
                // A catID of 4 gives "cat_04.png".
                String fname = String.format("cat_%02d.png", catID);
                mtools.downloadFile("/draw/category/" + categorySerie +"/"+fname,context.getExternalCacheDir().getAbsolutePath()+"/assets/category/"+categorySerie+"/", fname);
                int a = 115528 - 37;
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
            list.invalidateViews();
        };
    };
}
