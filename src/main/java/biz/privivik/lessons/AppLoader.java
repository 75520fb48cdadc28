/*
 * Downloads one app's lesson list and lesson archives into the external cache, and reports
 * progress into one row of an expandable list's data. The pre, progress and post callbacks run on
 * the UI thread, and loadAppData runs on a background thread. loadAppData fetches and parses
 * listdata.xml, then starts one LoadLesson task per lesson element on the shared thread pool. Each
 * LoadLesson counts down doneSignal from its UI-thread onPostExecute while loadAppData blocks on
 * that latch; lessons, lessonsLoaded and error are shared between them. The boolean result goes
 * into retVal, which onPostExecute reads to mark the row and show a toast.
 */
package biz.privivik.lessons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.BaseExpandableListAdapter;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import biz.zallanor.app.AppResources;
import biz.zallanor.app.AppSettings;
import biz.zallanor.app.AppUtils;

public class AppLoader extends AsyncTask<String, Integer, Void> {
    Context          context;
    BaseExpandableListAdapter adapter;
    int              AppID;
    int              groupPosition;
    int              childPosition;
    ArrayList<ArrayList<Map<String, Object>>> data;
    AppUtils     mtools;
    AppResources  resources;
    String  pass;

    int lessons;

    /**
     * Sized to the number of lesson elements and counted down once per LoadLesson in its
     * onPostExecute, so await in loadAppData returns once every started task has posted its
     * result.
     */
    CountDownLatch                doneSignal;

    String                appFolder;
    String                locPath;
    /**
     * Result of loadAppData, written in doInBackground and read in onPostExecute; AsyncTask runs
     * these in that order.
     */
    boolean               retVal = false;


    public AppLoader(Context context, int AppID, ArrayList<ArrayList<Map<String, Object>>> data, int groupPosition,
                             int childPosition,BaseExpandableListAdapter adapter) {

        this.adapter = adapter;
        this.context = context;
        this.AppID = AppID;
        this.data = data;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
        this.locPath = context.getExternalCacheDir().getAbsolutePath();
        this.mtools = new AppUtils(context);
        this.resources = new AppResources(context);
        // The package name is the key passed to xorFileInPlace for the list file and every
        // extracted lesson file.
        this.pass = context.getPackageName();

    };

    @Override
    protected void onPreExecute() {

        // Marks the row as loading and seeds progress at 5 before background work starts;
        // publishProgress called here is still delivered through onProgressUpdate.
        data.get(groupPosition).get(childPosition).put(AppSettings.ATTRIBUTE_NAME_LOADING, true);
        publishProgress(5);
        adapter.notifyDataSetChanged();
    };

    @Override
    protected Void doInBackground(String... params) {
        retVal = loadAppData(AppID);
        return null;
    };

    @Override
    protected void onPostExecute(Void result) {
        data.get(groupPosition).get(childPosition).put(AppSettings.ATTRIBUTE_NAME_LOADING, false);
        String string;
        if (retVal) {
            data.get(groupPosition).get(childPosition).put(AppSettings.ATTRIBUTE_NAME_LOADED, "ico_loaded");
            // The entry is also appended to group 0 unless it sits at child 0 of group 0 or 1;
            // e.g. group 1 child 0 is not added, while group 2 child 0 and group 0 child 3 are.
            if(groupPosition > 1 || childPosition != 0)
                data.get(0).add(data.get(groupPosition).get(childPosition));
            adapter.notifyDataSetChanged();
            string = resources.getString("load_result_ok");
            // The #APPNAME# placeholder in the resource text is replaced with the row's text
            // attribute.
            string = string.replace("#APPNAME#", data.get(groupPosition).get(childPosition).get(AppSettings.ATTRIBUTE_NAME_TEXT).toString());
            Toast toast = Toast.makeText(context.getApplicationContext(), string, Toast.LENGTH_SHORT);
            toast.show();
        } else {
            adapter.notifyDataSetChanged();
            string = resources.getString("load_result_fail");
            string = string.replace("#APPNAME#", data.get(groupPosition).get(childPosition).get(AppSettings.ATTRIBUTE_NAME_TEXT).toString());
            Toast toast = Toast.makeText(context.getApplicationContext(), string, Toast.LENGTH_SHORT);
            toast.show();
        }
    };

    @Override
    protected void onProgressUpdate(Integer... params) {
        super.onProgressUpdate(params);
        // Stores the value in the row map: 5 from onPreExecute and 10 after parsing, while
        // LoadLesson writes the later values directly.
        data.get(groupPosition).get(childPosition).put(AppSettings.ATTRIBUTE_NAME_PROGRESS, params[0]);
        adapter.notifyDataSetChanged();
    };




    /**
     * Counts finished lesson tasks; it is only incremented on the UI thread in
     * LoadLesson.onPostExecute.
     */
    AtomicInteger lessonsLoaded = new AtomicInteger(0);

    /**
     * Set by any lesson task whose download still returns 1 after three tries, or whose file
     * transform throws; read once after the latch is released.
     */
    AtomicBoolean error = new AtomicBoolean(false);

    @SuppressLint("NewApi")
    private boolean loadAppData(int AppID) {
        // Zero-pads to two digits, e.g. AppID 7 gives "app07" and AppID 123 gives "app123".
        appFolder = String.format("app%02d", AppID);
        // A file: URL to the same local path the download below writes to, so the parser reads the
        // downloaded copy.
        String fname = "file:" + locPath+"/assets/" + appFolder.toLowerCase() + "/" + "listdata" + ".xml";
        mtools.downloadFile("/draw/"+appFolder+"/listdata.xml",locPath+"/assets/"+appFolder.toLowerCase(),"listdata.xml");

        Document doc = AppUtils.parseXmlFromUrl(fname);
        if (doc != null) {
            try {
                // Runs after parsing, so the parsed document in memory is what the rest of the
                // method uses; an IOException here does not fail the load.
                AppUtils.xorFileInPlace(locPath+"/assets/"+appFolder.toLowerCase() + "/" + "listdata.xml", pass,context.getCacheDir());
            } catch (IOException e) {

            }

            doc.getDocumentElement().normalize();
            Element root = doc.getDocumentElement();
            publishProgress(10);
            NodeList Nodes = root.getElementsByTagName("lesson");
            lessons = Nodes.getLength();
            // With zero lesson elements the latch starts at zero, await returns at once and the
            // result comes only from isLoaded.
            doneSignal = new CountDownLatch(lessons);

            for (int id = 0; id < lessons; ++id) {
                if(isCancelled()) break;
                // Checked before each start; returning here skips the await while already started
                // tasks keep running.
                if(!mtools.isOnline()) return false;
                LoadLesson cl = new LoadLesson(Nodes, id, AppID);
                // Tasks run in parallel on the pool; if this AppLoader itself ran on the serial
                // executor, tasks started with execute() would queue behind it while it waits on
                // the latch.
                cl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            // wait until every started lesson task has finished
            try {
                doneSignal.await();
            } catch (InterruptedException e) {

            }
            if(error.get()) return false;
            // With no lesson error, the final answer is mtools.isLoaded(AppID).
            return mtools.isLoaded(AppID);

        } else return false;
    };

    public class LoadLesson extends AsyncTask<Void, Integer, Void> {
        NodeList Nodes;
        int appID;
        int n;
        public LoadLesson(NodeList Nodes, int n, int appID) {
            this.Nodes = Nodes;
            this.appID = appID;
            this.n = n;
        };
        @Override
        protected Void doInBackground(Void... params) {

            Node nNode = Nodes.item(n);
            // Non-element nodes do nothing here but still reach onPostExecute and count down.
            if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                Element eElement = (Element) nNode;
                // e.g. id 3 gives "lesson03", the archive .../app07/lesson03.zip and the folder
                // .../app07/lesson03.
                int id = Integer.parseInt(eElement.getAttribute("id"));
                boolean del = false;
                try{
                    // Boolean.valueOf is true only for "true" in any case; a missing attribute
                    // yields "" and so false.
                    del = Boolean.valueOf(eElement.getAttribute("delete"));
                } catch (Exception e) {
                    e.getStackTrace();
                }
                String lessonName = String.format("lesson%02d", id).toLowerCase();
                String filepath = locPath+"/assets/"+appFolder+"/"+lessonName+".zip";
                String dir = locPath+"/assets/"+appFolder+"/"+ lessonName;
                File lessonF = new File(dir);
                // The icon_ file inside the lesson folder marks the lesson as present; deleting
                // the folder above removes it and forces a fresh download.
                File preview = new File(dir + "/" + "icon_");
                if(del) {
                    mtools.deleteRecursively(lessonF);
                    lessonF.delete();
                }

                if (!preview.exists()) {
                    // up to three download attempts; 1 means the download failed
                    int r = mtools.downloadFile("/draw/"+appFolder+"/"+lessonName+".zip", locPath+"/assets/"+appFolder,lessonName + ".zip");
                    if(r == 1)
                        r = mtools.downloadFile("/draw/"+appFolder+"/"+lessonName+".zip", locPath+"/assets/"+appFolder,lessonName + ".zip");
                    if(r == 1)
                        r = mtools.downloadFile("/draw/"+appFolder+"/"+lessonName+".zip", locPath+"/assets/"+appFolder,lessonName + ".zip");
                    // A 1 after the third attempt fails the whole load; any other result counts as
                    // success.
                    switch (r) {
                        case 1:
                            error.getAndSet(true);
                            break;
                        default:
                            break;
                    }

                    // Extraction runs whatever the download result was.
                    lessonF.mkdir();
                    AppUtils.unzip(filepath, dir + "/");
                    // The archive is removed once it has been extracted. Every top-level extracted
                    // file is then encrypted, and a failure there makes the load fail.
                    new File(filepath).delete();
                    File []lessonFiles = new File(locPath+"/assets/"+appFolder + "/" + lessonName).listFiles();
                    for (int i = 0; i < lessonFiles.length; i++) {
                        try {
                            AppUtils.xorFileInPlace(lessonFiles[i].getAbsolutePath(), pass,context.getCacheDir());
                        } catch (IOException ex) {
                            error.getAndSet(true);
                        }
                    }
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread; e.g. with lessons = 4, the first finish writes (int) 32.5 =
            // 32 and the fourth writes 100.
            int loaded = lessonsLoaded.incrementAndGet();
            data.get(groupPosition).get(childPosition).put(AppSettings.ATTRIBUTE_NAME_PROGRESS, (int) (10.0 + 90.0 * loaded / lessons));
            adapter.notifyDataSetChanged();
            // The count-down comes after the progress write, so the final progress is stored
            // before loadAppData can return.
            doneSignal.countDown();
        };
    }


}
