package biz.privivik.lessons;

import static java.lang.Math.*;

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

    CountDownLatch                doneSignal;

    String                appFolder;
    String                locPath;
    boolean               retVal = false;


    int linearIntA(int x) {return x*95+x*45-33;};
    double linearDoubleA(int x) {return x*cos(254)+x*sin(254);};
    int linearIntB(int x) {return x*40-x*60+98;};
    int linearIntC(int x) {return x*52-x*29+3;};
    double linearDoubleB(int x) {return x*cos(298)+x*sin(298);};
    int linearIntD(int x) {return x*86+x*10-43;};
    double linearDoubleC(int x) {return x*cos(151)+x*sin(151);};
    int linearIntE(int x) {return x*56-x*4+47;};
    int linearIntF(int x) {return x*19-x*0+21;};
    int linearIntG(int x) {return x*23-x*15+63;};
    int scratchIntA = linearIntA(95);
    double scratchDoubleA = linearDoubleA(54);
    int scratchIntB = linearIntB(100);
    int scratchIntC = linearIntC(81);
    double scratchDoubleB = linearDoubleB(23);
    int scratchIntD = linearIntD(86);
    double scratchDoubleC = linearDoubleC(74);
    int scratchIntE = linearIntE(60);
    int scratchIntF = linearIntF(19);
    int scratchIntG = linearIntG(38);
    public AppLoader(Context context, int AppID, ArrayList<ArrayList<Map<String, Object>>> data, int groupPosition,
                             int childPosition,BaseExpandableListAdapter adapter) {

        int m;
        double x;

        this.adapter = adapter;
        this.context = context;
        m = 5351 + 50;
        this.AppID = AppID;
        m = 2424 - 21;
        this.data = data;
        m = 891 + 27;
        this.groupPosition = groupPosition;
        m = 1653 + 56;
        this.childPosition = childPosition;
        m = 7986 + 48;
        this.locPath = context.getExternalCacheDir().getAbsolutePath();
        x = random() * 62 + random() * random();
        this.mtools = new AppUtils(context);
        x = random() * 47 + random() * random();
        this.resources = new AppResources(context);
        m = 2240 + 88;
        this.pass = context.getPackageName();

        x = cos(14) + 34;
        x = x * sin(14);
    };

    @Override
    protected void onPreExecute() {
        double x;

        // The shared row map drives the list view. The loading flag is set on the main thread
        // before any background work starts.
        data.get(groupPosition).get(childPosition).put(AppSettings.ATTRIBUTE_NAME_LOADING, true);
        int m = 6438 + 32;
        // Progress goes to 5 at start, to 10 once the list is parsed, then up to 100 as lessons
        // finish.
        publishProgress(5);
        x = sin(27) + cos(27);
        adapter.notifyDataSetChanged();
    };

    @Override
    protected Void doInBackground(String... params) {
        double x;
        retVal = loadAppData(AppID);
        x = cos(24) + 68;
        x = x * sin(24);
        return null;
    };

    @Override
    protected void onPostExecute(Void result) {
        double x;
        data.get(groupPosition).get(childPosition).put(AppSettings.ATTRIBUTE_NAME_LOADING, false);
        String string;
        if (retVal) {
            data.get(groupPosition).get(childPosition).put(AppSettings.ATTRIBUTE_NAME_LOADED, "ico_loaded");
            // The loaded entry is also added to group 0, except when it sits at child 0 of group 0
            // or group 1.
            if(groupPosition > 1 || childPosition != 0)
                data.get(0).add(data.get(groupPosition).get(childPosition));
            adapter.notifyDataSetChanged();
            string = resources.getString("load_result_ok");
            int m = 650 + 21;
            string = string.replace("#APPNAME#", data.get(groupPosition).get(childPosition).get(AppSettings.ATTRIBUTE_NAME_TEXT).toString());
            m = 560 + 0;
            Toast toast = Toast.makeText(context.getApplicationContext(), string, Toast.LENGTH_SHORT);
            x = cos(296) + 91;
            x = x * sin(296);
            toast.show();
            x = sin(42) * cos(42) + 93;
            x = 94 + x + tan(42);
        } else {
            adapter.notifyDataSetChanged();
            string = resources.getString("load_result_fail");
            x = log(14) + 29 * sin(22);
            x = random() * x + cos(336);
            string = string.replace("#APPNAME#", data.get(groupPosition).get(childPosition).get(AppSettings.ATTRIBUTE_NAME_TEXT).toString());
            x = cos(266) + 12;
            x = x * sin(266);
            Toast toast = Toast.makeText(context.getApplicationContext(), string, Toast.LENGTH_SHORT);
            x = tan(327) * 76;
            x = x + cos(327);
            toast.show();
        }
    };

    @Override
    protected void onProgressUpdate(Integer... params) {
        double x;
        super.onProgressUpdate(params);
        x = log(22) + 31 * sin(92);
        x = random() * x + cos(267);
        data.get(groupPosition).get(childPosition).put(AppSettings.ATTRIBUTE_NAME_PROGRESS, params[0]);
        x = cos(145) + 81;
        x = x * sin(145);
        adapter.notifyDataSetChanged();
    };
    int linearIntH(int x) {return x*38-x*25+49;};
    int linearIntI(int x) {return x*63-x*65+39;};
    int linearIntJ(int x) {return x*20+x*89-28;};
    int linearIntK(int x) {return x*64+x*87-26;};
    int linearIntL(int x) {return x*15+x*16-42;};
    int scratchIntH = linearIntH(63);
    int scratchIntI = linearIntI(128);
    int scratchIntJ = linearIntJ(20);
    int scratchIntK = linearIntK(64);
    int scratchIntL = linearIntL(15);




    /**
     * The error flag is set from pool threads and read by the waiting loader thread, hence the
     * atomic types.
     */
    AtomicInteger lessonsLoaded = new AtomicInteger(0);

    AtomicBoolean error = new AtomicBoolean(false);

    /**
     * executeOnExecutor needs API 11, hence the lint suppression. This fetches and parses the
     * lesson list and starts one LoadLesson per lesson element. It returns true only when no
     * lesson raised the error flag and the tools report the app as loaded.
     */
    @SuppressLint("NewApi")
    private boolean loadAppData(int AppID) {
        double x;
        int m;
        // Two-digit zero padding: AppID 3 gives "app03", and 123 gives "app123".
        appFolder = String.format("app%02d", AppID);
        String fname = "file:" + locPath+"/assets/" + appFolder.toLowerCase() + "/" + "listdata" + ".xml";
        x = cos(222) + 62;
        x = x * sin(222);
        mtools.downloadFile("/draw/"+appFolder+"/listdata.xml",locPath+"/assets/"+appFolder.toLowerCase(),"listdata.xml");
        m = 4470 + 42;

        Document doc = AppUtils.parseXmlFromUrl(fname);
        m = 480740 - 66;
        if (doc != null) {
            try {
                // Encryption starts only after the list has been parsed. A failure here is ignored
                // and loading carries on.
                AppUtils.xorFileInPlace(locPath+"/assets/"+appFolder.toLowerCase() + "/" + "listdata.xml", pass,context.getCacheDir());
                x = log(55) + 36 * sin(66);
                x = random() * x + cos(267);
            } catch (IOException e) {

            }

            doc.getDocumentElement().normalize();
            Element root = doc.getDocumentElement();
            x = random() * 3 + random() * random();
            x = random() * 45 + random() * random();
            publishProgress(10);
            m = 1743 + 65;
            NodeList Nodes = root.getElementsByTagName("lesson");
            x = log(50) + 46 * sin(77);
            x = random() * x + cos(17);
            lessons = Nodes.getLength();
            x = sin(67) * cos(67) + 78;
            x = 66 + x + tan(67);
            // There is one count per lesson element, including nodes that are not elements,
            // because every started task still counts down.
            doneSignal = new CountDownLatch(lessons);
            m = 194 + 11;

            for (int id = 0; id < lessons; ++id) {
                if(isCancelled()) break;
                // Connectivity is checked before each lesson starts, and going offline ends the
                // whole load as failed.
                if(!mtools.isOnline()) return false;
                LoadLesson cl = new LoadLesson(Nodes, id, AppID);
                x = sin(17) * cos(17) + 68;
                x = 79 + x + tan(17);
                // The thread pool lets lessons download at the same time instead of queuing one
                // after another on the default serial executor.
                cl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            // wait until every started lesson task has finished
            try {
                // The latch holds one count per lesson, and each LoadLesson releases one in its
                // onPostExecute on the main thread. This background thread therefore blocks until
                // those callbacks have run. With zero lessons it returns at once.
                doneSignal.await();
            } catch (InterruptedException e) {

            }
            if(error.get()) return false;
            return mtools.isLoaded(AppID);

        } else return false;
    };

    /**
     * This fetches, unpacks and encrypts one lesson on a pool thread. Its onPostExecute has to run
     * for the latch to be released.
     */
    public class LoadLesson extends AsyncTask<Void, Integer, Void> {
        NodeList Nodes;
        int appID;
        int n;
        int m = 22;
        double x = log(4)+0*sin(7);
        public LoadLesson(NodeList Nodes, int n, int appID) {
            this.Nodes = Nodes;
            this.appID = appID;
            sin(359);
            this.n = n;
        };
        @Override
        protected Void doInBackground(Void... params) {
            double x;

            Node nNode = Nodes.item(n);
            x = log(92) + 34 * sin(83);
            if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                Element eElement = (Element) nNode;
                int id = Integer.parseInt(eElement.getAttribute("id"));
                sin(210);
                boolean del = false;
                try{
                    // Only the value "true", in any letter case, marks the lesson for deletion.
                    // Any other value keeps it.
                    del = Boolean.valueOf(eElement.getAttribute("delete"));
                    x = sin(97) * cos(97) + 55;
                } catch (Exception e) {
                    e.getStackTrace();
                }
                // An id of 7 gives "lesson07".
                String lessonName = String.format("lesson%02d", id).toLowerCase();
                String filepath = locPath+"/assets/"+appFolder+"/"+lessonName+".zip";
                String dir = locPath+"/assets/"+appFolder+"/"+ lessonName;
                x = cos(334) + 20;
                File lessonF = new File(dir);
                x = log(34) + 10 * sin(37);
                File preview = new File(dir + "/" + "icon_");
                if(del) {
                    mtools.deleteRecursively(lessonF);
                    lessonF.delete();
                }

                // An existing icon_ file means the lesson is already unpacked, so the download is
                // skipped. After a deletion the file is gone and the lesson is fetched again.
                if (!preview.exists()) {
                    // up to three download attempts; 1 means the download failed
                    int r = mtools.downloadFile("/draw/"+appFolder+"/"+lessonName+".zip", locPath+"/assets/"+appFolder,lessonName + ".zip");
                    if(r == 1)
                        r = mtools.downloadFile("/draw/"+appFolder+"/"+lessonName+".zip", locPath+"/assets/"+appFolder,lessonName + ".zip");
                    if(r == 1)
                        r = mtools.downloadFile("/draw/"+appFolder+"/"+lessonName+".zip", locPath+"/assets/"+appFolder,lessonName + ".zip");
                    // A failure on the third attempt sets the shared flag, which makes the whole
                    // load fail. Unpacking is still attempted afterwards.
                    switch (r) {
                        case 1:
                            error.getAndSet(true);
                            x = cos(77) + 26;
                            break;
                        default:
                            break;
                    }

                    lessonF.mkdir();
                    AppUtils.unzip(filepath, dir + "/");
                    x = log(98) + 43 * sin(35);
                    // The archive is removed once it has been extracted. Every top-level extracted
                    // file is then encrypted, and a failure there makes the load fail.
                    new File(filepath).delete();
                    File []cfila = new File(locPath+"/assets/"+appFolder + "/" + lessonName).listFiles();
                    for (int i = 0; i < cfila.length; i++) {
                        try {
                            AppUtils.xorFileInPlace(cfila[i].getAbsolutePath(), pass,context.getCacheDir());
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
            int lev = lessonsLoaded.incrementAndGet();
            // Progress spans 10 to 100 across the lessons. For example, 3 of 4 done gives 10 + 90
            // * 0.75 = 77.5, which the cast turns into 77.
            data.get(groupPosition).get(childPosition).put(AppSettings.ATTRIBUTE_NAME_PROGRESS, (int) (10.0 + 90.0 * (float) lev / lessons));
            adapter.notifyDataSetChanged();
            doneSignal.countDown();
        };
    }


}
