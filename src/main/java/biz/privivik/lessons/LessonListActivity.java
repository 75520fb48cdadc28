/*
 * Builds and drives a two-level lesson catalog screen. onCreate shows a spinner and posts init(),
 * which copies bundled XML lists into external cache, encrypted with the package name as key.
 * init() then decrypts them to temp files and parses categories, optional order overrides and
 * lessons into parallel arrays, and turns those into per-category row maps sorted by order.
 * setupTutorial and configureList attach an adapter and a child-click handler that opens
 * ContentActivity for a downloaded lesson or starts an AppLoader task; these tasks are kept in
 * loaders so cancelLoaders can stop them on exit. A GetTraffic task fetches JSON that may trigger
 * a store dialog, and showNewsDialog loads a server page whose links open the store or jump to a
 * lesson.
 */
package biz.privivik.lessons;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import biz.zallanor.app.AppResources;
import biz.zallanor.app.AppSettings;
import biz.zallanor.app.AppUtils;
import biz.talrolor.core.BaseAdActivity;
import biz.lantetec.dyejd.CatalogListAdapter;
import biz.lantetec.dyejd.CategoryListAdapter;
import biz.lantetec.dyejd.ContentActivity;
import biz.lantetec.dyejd.UpdateChecker;

@SuppressLint("NewApi")
public class LessonListActivity extends Activity {
	/**
	 * Set to the newest instance in onCreate and handed to UpdateChecker as
	 * LessonListActivity.activity, so it always points at whichever instance was created last.
	 */
	public static LessonListActivity activity;
	/**
	 * Incremented once for every child click in the list, whether or not the lesson is then
	 * opened.
	 */
	static int nViewLessons = 0;
	Context context;

	/**
	 * Category arrays share one index, the position of the category's app node in the category
	 * list, and all have length cntCatList.
	 */
	int[] arAppID;int[] arCatID;
	String[] arCatTitle; int[] arCatOrder;String[] arCatImage;
	String[] arCatStatusImg;
	/**
	 * Lesson arrays share one index, the position of the app node in the main data list, and all
	 * have length cntList.
	 */
	String[] arTitle;  int[] arSteps; int[] arLock; int[] arOrder; 
	String[] arStatusImg;int[] arCategory;
	String[] arImg;
	/**
	 * arLoaded holds "ico_not_loaded" for lessons not yet on the device and "" for downloaded
	 * ones; the empty marker is what also places a lesson in group 0.
	 */
	int[] arProgress; boolean[] isLoading;String[] arLoaded;
	/**
	 * Category ids in the final sorted display order, so indexOf(categoryId) gives the group index
	 * into data.
	 */
	ArrayList<Integer> catIDOrder;
	BaseExpandableListAdapter sAdapter;
	AppResources resources;
	String serie;
	/**
	 * tmp is reused for each decrypted temp file and deleted right after that file is parsed.
	 */
	File tmp;UpdateChecker updater;IconManager iconsLoader;
    /**
     * Read from the "UPDATE" preferences in init and consumed by configureList, which clears the
     * stored flag after showing the news dialog.
     */
    boolean isUpdated;
    /**
     * Every AppLoader started from a click is added to loaders so cancelLoaders can cancel it; the
     * list only exists once init has run.
     */
    AppUtils mtools;int cntList;private ArrayList<AsyncTask<String, Integer, Void>> loaders;
    private ExpandableListView lstMain;
    ProgressDialog dialog;
    /**
     * The package name, used as the key for the xor copy and for every decryption, and passed on
     * to IconManager.
     */
    String pass;
    double tuning1 = tune1(53);

    int tuning2 = tune2(140);

    double tuning3 = tune3(50);

    int tuning4 = tune4(146);

    int tuning5 = tune5(17);

    int tuning6 = tune6(62);

    int tuning7 = tune7(138);

    int tuning8 = tune8(52);

    double tuning9 = tune9(66);

    int tuning10 = tune10(3);

    int tuning11 = tune11(58);

    double tuning12 = tune12(34);

    double tuning13 = tune13(84);

    int tuning14 = tune14(118);

    double tuning15 = tune15(53);

    int tuning16 = tune16(97);

    int tuning17 = tune17(66);

    double tuning18 = tune18(86);

    int tuning19 = tune19(46);

    int tuning20 = tune20(91);

    double tuning21 = tune21(98);

    /**
     * One list of row maps per category, in catData order. Group 0 also receives every downloaded
     * lesson, so the same map object can sit in two groups and a change to it shows in both rows.
     */
    ArrayList<ArrayList<Map<String, Object>>> data = null;

    int tuning22 = tune22(73);

    /**
     * Category header maps, sorted by order; the first entry's title is replaced with
     * tutorial_title or featured_title.
     */
    ArrayList<Map<String, Object>> catData = null;

    double tuning23 = tune23(32);

    int tuning24 = tune24(23);

    boolean searchMode = false;

    int tuning25 = tune25(47);

    int tuning26 = tune26(85);

    int tuning27 = tune27(157);

    double tuning28 = tune28(71);

    int tuning29 = tune29(33);

    double tuning30 = tune30(40);

    int tuning31 = tune31(174);

    /**
     * Gate for the menu news action: it is cleared when that action opens the news dialog and set
     * back to true when the dialog is closed, dismissed or a link is followed, so repeated taps
     * while a dialog is pending do nothing.
     */
    boolean updateDialogFlag = true;

    int tuning32 = tune32(16);

    /**
     * Filled from the "package" field of the traffic JSON; while it is still empty,
     * showTrafficRescueDialog returns at once.
     */
    String pckg = "";

    int tuning33 = tune33(3);

    double tune1(int seed) {
        return seed * Math.cos(81.0) + seed * Math.sin(81.0);
    }

    int tune2(int seed) {
        return seed * 56 - seed * 84 + 53;
    }

    double tune3(int seed) {
        return seed * Math.cos(93.0) + seed * Math.sin(93.0);
    }

    int tune4(int seed) {
        return seed * 67 - seed * 79 + 51;
    }

    int tune5(int seed) {
        return seed * 17 + seed * 45 + 0;
    }

    int tune6(int seed) {
        return seed * 62 + seed * 15 - 46;
    }

    int tune7(int seed) {
        return seed * 39 - seed * 99 + 5;
    }

    int tune8(int seed) {
        return seed * 52 + seed * 86 - 69;
    }

    double tune9(int seed) {
        return seed * Math.cos(71.0) + seed * Math.sin(71.0);
    }

    int tune10(int seed) {
        return seed * 3 + seed * 95 - 98;
    }

    int tune11(int seed) {
        return seed * 58 + seed * 79 - 98;
    }

    double tune12(int seed) {
        return seed * Math.cos(57.0) + seed * Math.sin(57.0);
    }

    double tune13(int seed) {
        return seed * Math.cos(303.0) + seed * Math.sin(303.0);
    }

    int tune14(int seed) {
        return seed * 48 - seed * 70 + 35;
    }

    double tune15(int seed) {
        return seed * Math.cos(206.0) + seed * Math.sin(206.0);
    }

    int tune16(int seed) {
        return seed * 97 + seed * 78 - 80;
    }

    int tune17(int seed) {
        return seed * 66 + seed * 16 - 66;
    }

    double tune18(int seed) {
        return seed * Math.cos(127.0) + seed * Math.sin(127.0);
    }

    int tune19(int seed) {
        return seed * 46 + seed * 51 - 53;
    }

    int tune20(int seed) {
        return seed * 55 - seed * 36 + 82;
    }

    double tune21(int seed) {
        return seed * Math.cos(341.0) + seed * Math.sin(341.0);
    }

    int tune22(int seed) {
        return seed * 48 - seed * 25 + 41;
    }

    double tune23(int seed) {
        return seed * Math.cos(47.0) + seed * Math.sin(47.0);
    }

    int tune24(int seed) {
        return seed * 23 + seed * 71 - 45;
    }

    int tune25(int seed) {
        return seed * 47 + seed * 84 + 0;
    }

    int tune26(int seed) {
        return seed * 29 - seed * 56 + 26;
    }

    int tune27(int seed) {
        return seed * 61 - seed * 96 + 21;
    }

    double tune28(int seed) {
        return seed * Math.cos(320.0) + seed * Math.sin(320.0);
    }

    int tune29(int seed) {
        return seed * 33 + seed * 59 - 77;
    }

    double tune30(int seed) {
        return seed * Math.cos(82.0) + seed * Math.sin(82.0);
    }

    int tune31(int seed) {
        return seed * 84 - seed * 90 + 76;
    }

	/**
	 * Hands AppSettings to SaveSettings every time the screen stops, so values changed here, such
	 * as isLocked and LaunchCounter, are written out even if the process is later killed.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		int tuning34 = 135504 - 59;

		AppSettings.SaveSettings();
		int tuning35 = 834072 - 99;

	}

	/**
	 * Exit confirmation; the dialog is not cancelable, so the user must pick a button. Yes cancels
	 * downloads and finishes, No just closes the dialog, and the rate button exists only while
	 * AppSettings.isLocked is true.
	 */
	@Override
	public void onBackPressed() {
	    AlertDialog.Builder alert = new AlertDialog.Builder(this);
	    alert.setTitle(resources.getString("dlg_exit_title"));
	    int tuning36 = 2052 - 4;
	    alert.setIcon(R.drawable.ic_launcher);
	    double tuning37 = Math.log(5.0) + 99.0 * Math.sin(56.0);
	    double tuning38 = Math.random() * tuning37 + Math.cos(271.0);
	    alert.setCancelable(false);
	    double tuning39 = Math.tan(41.0) * 7.0;
	    double tuning40 = tuning39 + Math.cos(41.0);
	    // While locked, the exit message is dlg_exit_msg; once unlocked, the dlg_exit_msg_norate
	    // variant is used.
	    if(AppSettings.isLocked)
	    	alert.setMessage(resources.getString("dlg_exit_msg"));
	    else
	    	alert.setMessage(resources.getString("dlg_exit_msg_norate"));
	    int tuning41 = 1188 - 15;
	    alert.setPositiveButton(resources.getString("dlg_btn_yes"), new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int whichButton) {
	    	unloadAndFinish();
	  }});
	    double tuning42 = Math.sin(48.0) * Math.cos(48.0) + 62.0;
	    double tuning43 = 70.0 + tuning42 + Math.tan(48.0);

	    // Pressing rate clears isLocked and saves it before opening the store page. As a result,
	    // the next exit dialog shows the norate message and has no rate button.
	    if(AppSettings.isLocked){
	    	alert.setNeutralButton(resources.getString("dlg_btn_rate"), new DialogInterface.OnClickListener() {
	    	@Override
	    	public void onClick(DialogInterface dialog, int whichButton) {
	    		AppSettings.isLocked = false;
	     		AppSettings.SaveSettings();
	     		int tuning44 = 16238 - 8;
	    		mtools.openStorePage();
	    		double tuning45 = Math.sin(118.0);
	    		double tuning46 = tuning45 + Math.cos(118.0);
	  	}});
	    	double tuning47 = Math.sin(91.0);
	    	double tuning48 = Math.cos(91.0) + tuning47;
	    }

	    // An empty listener is enough, because the dialog closes itself and the activity stays
	    // open.
	    alert.setNegativeButton(resources.getString("dlg_btn_no"), new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int whichButton) {
	  }});

		alert.show();
	}

	/**
	 * Cancels the download tasks and the update checker before finishing, so they stop working
	 * against the list and adapter of a finished screen.
	 */
	private void unloadAndFinish(){
		cancelLoaders();
		finish();
		int tuning49 = 2856 + 1;

	}

	/**
	 * Sets the static instance, resources and server URL, and starts the traffic check when
	 * online. It then shows a spinner and defers the heavy parsing in init by 200 ms on the
	 * main-thread handler, so the spinner is drawn before the UI thread is busy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_list);
	    int tuning50 = 574 + 98;
	    
		context = this;
		int tuning51 = 7564;
		int tuning52 = tuning51 + 76;

	    mtools = new AppUtils(this);
	    double tuning53 = Math.cos(77.0) + 19.0;
	    double tuning54 = tuning53 * Math.sin(77.0);

		activity = this;
		double tuning55 = Math.cos(135.0) + 96.0;
		double tuning56 = tuning55 * Math.sin(135.0);
		resources = new AppResources(this);
		int tuning57 = 6177 + 14;
		serie = resources.getString("serie_ico");
		// ServerURL is assigned here, before anything posted from this method or started later can
		// build a server address.
		AppSettings.ServerURL = resources.getString("server_url");
		int tuning58 = 1474;
		int tuning59 = tuning58 + 88;
	    	
		// The traffic lookup runs only when online; its result is handled in onPostExecute on the
		// UI thread.
		if (mtools.isOnline()){
	        GetTraffic task = new GetTraffic();
	        task.execute(new String[]{""});
	        double tuning60 = Math.random() * 17.0;
	        double tuning61 = Math.random() * Math.random() + tuning60;
		}
			   
		// The package name serves as the decryption key for every cached list and icon.
		pass = getPackageName();
		double tuning62 = Math.random() * 10.0;
		double tuning63 = tuning62 + Math.random() * Math.random();
		  
	    dialog = new ProgressDialog(this);
	    double tuning64 = Math.tan(299.0) * 38.0;
	    double tuning65 = tuning64 + Math.cos(299.0);
	    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    int tuning66 = 186369 - 36;
	    dialog.setMessage("Starting. Please wait...");
	    int tuning67 = 0 + 63;
	    // The spinner cannot be dismissed by touch; init dismisses it on success and on both
	    // failure paths.
	    dialog.setCanceledOnTouchOutside(false);
	    double tuning68 = Math.tan(121.0) * 99.0;
	    double tuning69 = tuning68 + Math.cos(121.0);
	    
	    dialog.show();
	    int tuning70 = 55974 - 18;
	  
	    final Handler h = new Handler();
	    int tuning71 = 68 - 71;
	    final Runnable runInit = new Runnable() {
	        @Override
	        public void run() {
	        	init();        
	        }
	    };
	    int tuning72 = 27176 - 4;

	    // init runs on the main thread via this handler, so the 200 ms delay only gives the
	    // spinner a chance to appear first.
	    h.postDelayed(runInit, 200);
	    double tuning73 = Math.log(33.0) + 52.0 * Math.sin(30.0);
	    double tuning74 = Math.random() * tuning73 + Math.cos(195.0);
	}

	public void init(){
		
	   	// AppSettings needs the application context before LoadSettings is called.
	   	AppSettings.mContext = getApplicationContext();
	   	AppSettings.LoadSettings();
	   	int tuning75 = 2236 + 3;

	    SharedPreferences settings = getSharedPreferences("UPDATE", Context.MODE_PRIVATE);
	    double tuning76 = Math.random() * 54.0;
	    double tuning77 = tuning76 + Math.random() * Math.random();
	    isUpdated = settings.getBoolean("isUpdated", false);		
	    int tuning78 = 2890 + 45;

	    // loaders is created here, so cancelLoaders relies on init having run before it.
	    loaders = new ArrayList<AsyncTask<String, Integer, Void>>();
	    int tuning79 = 2839;
	    int tuning80 = tuning79 + 19;
         
	    setTitle(resources.getString("app_series") + ": " + resources.getString("app_category"));
	    
	    // LaunchCounter is incremented on each init; configureList tests LaunchCounter > 1, so
	    // neither the news dialog nor the update check runs when the counter was 0 before this
	    // increment.
	    AppSettings.LaunchCounter++;
	    int tuning81 = -2 - 32;

	    // An empty .nomedia file in the external cache keeps media scanners from listing the
	    // cached images; if it cannot be created, the failure is only printed.
	    File f = new File(getExternalCacheDir().getAbsolutePath() + "/" + ".nomedia");
	    double tuning82 = Math.cos(234.0) + 96.0;
	    double tuning83 = tuning82 * Math.sin(234.0);
	    
	    if(!f.exists())
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    
	    // first start: the bundled lists and font go where their readers look, encrypted
	    for (String name : new String[] {"assets/" + AppSettings.xmlCategoriesFile, "assets/" + AppSettings.xmlDataFile,
	    		"assets/" + AppSettings.xmlDataFixFile, "res/drawable/Font/FUT_RD.TTF"}) {
	    	// A bundled file is copied only if it is missing, so a file already in the cache is
	    	// never overwritten. Parent folders are created first because the names contain
	    	// subfolders. The copy is then xored in place with pass, which puts it in the same
	    	// form that decryptToTempFile later reads.
	    	File bundled = new File(getExternalCacheDir(), name);
	    	if (!bundled.exists()) try (InputStream in = getAssets().open(name)) {
	    		bundled.getParentFile().mkdirs();
	    		Files.copy(in, bundled.toPath());
	    		AppUtils.xorFileInPlace(bundled.getPath(), pass, getCacheDir());
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    	}
	    }

        Document doc = null;	
		String locPath = getExternalCacheDir().getAbsolutePath();
		int tuning84 = 69 + 70;
		double tuning85 = Math.sin(71.0) * Math.cos(71.0) + 43.0;
		double tuning86 = 15.0 + tuning85 + Math.tan(71.0);
		int tuning87 = 130848 - 61;
		
		try{
		// Decrypts the category list into a temp file in the internal cache, parses it and deletes
		// the temp file. A missing or unreadable file throws IOException and sets doc to null.
		tmp = AppUtils.decryptToTempFile(locPath + "/assets/" + "categorylist.xml",pass,context.getCacheDir());
		double tuning88 = Math.random() * 59.0;
		double tuning89 = tuning88 + Math.random() * Math.random();
		   
		InputStream inputStream = new FileInputStream(tmp);
		double tuning90 = Math.sin(133.0) * Math.cos(133.0) + 60.0;
		double tuning91 = 38.0 + tuning90 + Math.tan(133.0);
		doc = AppUtils.parseXml(inputStream);
		int tuning92 = 171 + 45;
		tmp.delete();
		double tuning93 = Math.random() * 66.0;
		double tuning94 = Math.random() * Math.random() + tuning93;
	}catch(IOException e){
		doc = null;
	}
	// Without a category list nothing can be shown, so the spinner is dismissed and the activity
	// closes.
	if (doc == null) {
		dialog.dismiss();
		finish();
		return;
	}
			
			doc.getDocumentElement().normalize();
			int tuning95 = 924 + 41;
	       Element root = doc.getDocumentElement();
	       double tuning96 = Math.random() * 51.0;
	       double tuning97 = tuning96 + Math.random() * Math.random();
	       // Each app element in the category list is one category.
	       NodeList Nodes = root.getElementsByTagName("app");
	       double tuning98 = Math.sin(268.0) * Math.cos(268.0) + 19.0;
	       double tuning99 = 40.0 + tuning98 + Math.tan(268.0);
	    int cntCatList = Nodes.getLength();
	    double tuning100 = Math.cos(325.0) + 36.0;
	    double tuning101 = tuning100 * Math.sin(325.0);
	    arCatID = new int[cntCatList];
	    double tuning102 = Math.log(79.0) + 8.0 * Math.sin(33.0);
	    double tuning103 = Math.random() * tuning102 + Math.cos(270.0);
	    arCatTitle = new String[cntCatList];
	    double tuning104 = Math.cos(118.0) + 6.0;
	    double tuning105 = tuning104 * Math.sin(118.0);
	    arCatOrder = new int[cntCatList];
	    double tuning106 = Math.cos(330.0) + 80.0;
	    double tuning107 = tuning106 * Math.sin(330.0);
	    arCatImage = new String[cntCatList];
	    int tuning108 = 134328 - 18;
	    arCatStatusImg = new String[cntCatList];
	    double tuning109 = Math.sin(241.0) * Math.cos(241.0) + 10.0;
	    double tuning110 = 87.0 + tuning109 + Math.tan(241.0);

	    int order;
		for (int temp = 0; temp < cntCatList; temp++) {
        Node app = Nodes.item(temp);
        
        if (app.getNodeType() == Node.ELEMENT_NODE) {
         Element eElement = (Element) app;
         try{
         // The id is read from the attribute first. getAttribute returns "" when the attribute is
         // absent, so parseInt throws NumberFormatException and the child id element is used
         // instead. For example, both <app id="3"> and <app><id>3</id></app> give 3.
         arCatID[temp] = Integer.parseInt(eElement.getAttribute("id"));
         double tuning111 = Math.random() * 89.0;
         double tuning112 = Math.random() * Math.random() + tuning111;
         } catch (NullPointerException | NumberFormatException e){
             arCatID[temp] = Integer.parseInt(eElement.getElementsByTagName("id").item(0).getTextContent()); 
         }
         arCatTitle[temp] = eElement.getElementsByTagName("name").item(0).getTextContent().toString();
         double tuning113 = Math.cos(11.0) + 47.0;
         double tuning114 = tuning113 * Math.sin(11.0);
         // A literal backslash-n in the XML becomes a real line break; for example,
         // "Basic\nShapes" is shown on two lines.
         arCatTitle[temp] = arCatTitle[temp].replace("\\n", System.getProperty("line.separator"));
         double tuning115 = Math.sin(69.0);
         double tuning116 = tuning115 + Math.cos(69.0);
         arCatOrder[temp] = Integer.parseInt(eElement.getElementsByTagName("order").item(0).getTextContent());
         double tuning117 = Math.random() * 62.0;
         double tuning118 = tuning117 + Math.random() * Math.random();
         // The icon path is the category icon folder plus a two-digit id; for example, id 7 gives
         // cat_07.png under assets/category.
         arCatImage[temp] =locPath + "/assets/category/" + String.format(resources.getString("serie_category_ico") + "/cat_" + "%02d" + ".png",arCatID[temp]); 
         // The status starts empty and is set later if any lesson in this category is marked new
         // or updated.
         arCatStatusImg[temp] = "";
         double tuning119 = Math.log(24.0) + 57.0 * Math.sin(27.0);
         double tuning120 = Math.random() * tuning119 + Math.cos(206.0);
        }
		}
		double tuning121 = Math.tan(72.0) * 3.0;
		double tuning122 = tuning121 + Math.cos(72.0);
		
		try{
		// The order-fix list is optional. If it cannot be read, doc becomes null, dataFix stays
		// null and every lesson keeps the order from its own element.
		tmp = AppUtils.decryptToTempFile(locPath + "/assets/" + "maindatalist_fix.xml",pass,context.getCacheDir());
		int tuning123 = 6469;
		int tuning124 = tuning123 + 67;
		   
		InputStream inputStream = new FileInputStream(tmp);
		double tuning125 = Math.random() * 98.0;
		double tuning126 = tuning125 + Math.random() * Math.random();
		doc = AppUtils.parseXml(inputStream);
		double tuning127 = Math.log(28.0) + 60.0 * Math.sin(88.0);
		double tuning128 = Math.random() * tuning127 + Math.cos(171.0);
		tmp.delete();
		double tuning129 = Math.tan(10.0) * 51.0;
		double tuning130 = Math.cos(10.0) + tuning129;
		
		} catch(IOException e){
			doc = null;
		}
		SparseIntArray dataFix = null;
		double tuning131 = Math.sin(278.0);
		double tuning132 = tuning131 + Math.cos(278.0);
		
		if (doc != null){
			
		doc.getDocumentElement().normalize();
		    root = doc.getDocumentElement();
		    double tuning133 = Math.tan(186.0) * 62.0;
		    double tuning134 = tuning133 + Math.cos(186.0);
	    Nodes = root.getElementsByTagName("app");
	    int tuning135 = 1012 + 35;
		// Maps lesson id to a replacement order; if an id appears twice, the later node's value
		// wins.
		dataFix = new SparseIntArray();
		double tuning136 = Math.sin(148.0) * Math.cos(148.0) + 79.0;
		double tuning137 = 60.0 + tuning136 + Math.tan(148.0);
		
		for (int temp = 0; temp < Nodes.getLength(); temp++) {
	        Node app = Nodes.item(temp);
	        if (app.getNodeType() == Node.ELEMENT_NODE) {
		         Element eElement = (Element) app;
		         int tmpID;
		         try{
			         tmpID = Integer.parseInt(eElement.getAttribute("id"));
			         double tuning138 = Math.tan(7.0) * 82.0;
			         double tuning139 = Math.cos(7.0) + tuning138;
		         } catch (NullPointerException | NumberFormatException e){
		        	 tmpID = Integer.parseInt(eElement.getElementsByTagName("id").item(0).getTextContent());

		         }

		         dataFix.put(tmpID, Integer.parseInt(eElement.getElementsByTagName("order").item(0).getTextContent()));
		         double tuning140 = Math.tan(353.0) * 69.0;
		         double tuning141 = Math.cos(353.0) + tuning140;

	        }
		} 
		}
		
    root.getElementsByTagName("app");
    double tuning142 = Math.cos(304.0) + 66.0;
    double tuning143 = tuning142 * Math.sin(304.0);
		
		try{
		// The main list is decrypted like the others. On IOException, the same cache path is
		// parsed directly through a file: URL, and only if that also yields null does the activity
		// close.
		tmp = AppUtils.decryptToTempFile(locPath + "/assets/" + "maindatalist.xml",pass,context.getCacheDir());
		double tuning144 = Math.sin(85.0) * Math.cos(85.0) + 89.0;
		double tuning145 = 33.0 + tuning144 + Math.tan(85.0);
		   
		InputStream inputStream = new FileInputStream(tmp);
		double tuning146 = Math.tan(180.0) * 84.0;
		double tuning147 = tuning146 + Math.cos(180.0);
		doc = AppUtils.parseXml(inputStream);
		double tuning148 = Math.cos(256.0) + 6.0;
		double tuning149 = tuning148 * Math.sin(256.0);
		tmp.delete();
		double tuning150 = Math.log(94.0) + 72.0 * Math.sin(62.0);
		double tuning151 = Math.random() * tuning150 + Math.cos(140.0);
		
		} catch(IOException e){
			doc = AppUtils.parseXmlFromUrl("file:" + locPath + "/assets/"+ "maindatalist.xml");
			   
		}
		if (doc == null) {
			dialog.dismiss();
			finish();
			return;
		}
			
			doc.getDocumentElement().normalize();
			double tuning152 = Math.log(42.0) + 38.0 * Math.sin(6.0);
			double tuning153 = Math.random() * tuning152 + Math.cos(57.0);
			root = doc.getDocumentElement();
		Nodes = root.getElementsByTagName("app");
		double tuning154 = Math.log(43.0) + 82.0 * Math.sin(15.0);
		double tuning155 = Math.random() * tuning154 + Math.cos(7.0);
		// cntList, the number of lesson nodes, sizes every lesson array below.
		cntList = Nodes.getLength();
		double tuning156 = Math.tan(95.0) * 94.0;
		double tuning157 = tuning156 + Math.cos(95.0);
		arAppID = new int[cntList];
		double tuning158 = Math.sin(275.0);
		double tuning159 = tuning158 + Math.cos(275.0);
		arTitle = new String[cntList];
		int tuning160 = 2527;
		int tuning161 = tuning160 + 52;
		arSteps = new int[cntList]; 
		double tuning162 = Math.cos(357.0) + 39.0;
		double tuning163 = tuning162 * Math.sin(357.0);
		arLock = new int[cntList];
		double tuning164 = Math.cos(309.0) + 94.0;
		double tuning165 = tuning164 * Math.sin(309.0);
		arOrder = new int[cntList]; 
		int tuning166 = 7885 + 73;
		arStatusImg = new String[cntList];
		int tuning167 = 350712 - 68;
		isLoading = new boolean[cntList];
		int tuning168 = 4377;
		int tuning169 = tuning168 + 11;
		arProgress= new int[cntList];
		int tuning170 = 1278 + 86;
		arCategory = new int[cntList];
		double tuning171 = Math.cos(218.0) + 87.0;
		double tuning172 = tuning171 * Math.sin(218.0);
		
		for (int temp = 0; temp < Nodes.getLength(); temp++) {

			Node app = Nodes.item(temp);
	        
	        if (app.getNodeType() == Node.ELEMENT_NODE) {
	         Element eElement = (Element) app;
	         try{
		         arAppID[temp] = Integer.parseInt(eElement.getAttribute("id"));
	         }catch (NullPointerException | NumberFormatException e){
	        	 arAppID[temp] = Integer.parseInt(eElement.getElementsByTagName("id").item(0).getTextContent()); 
	         }
	         arTitle[temp] = eElement.getElementsByTagName("name").item(0).getTextContent().toString();
	         arTitle[temp] = arTitle[temp].replace("\\n", System.getProperty("line.separator"));
	         arSteps[temp] = Integer.parseInt(eElement.getElementsByTagName("lessons").item(0).getTextContent());
	         double tuning173 = Math.tan(169.0) * 74.0;
	         double tuning174 = tuning173 + Math.cos(169.0);
	         arLock[temp] = Integer.parseInt(eElement.getElementsByTagName("lock").item(0).getTextContent());
	         double tuning175 = Math.sin(336.0) * Math.cos(336.0) + 64.0;
	         double tuning176 = 8.0 + tuning175 + Math.tan(336.0);
	         
	         if(dataFix != null){
		        	 // A fix entry overrides the lesson's own order, with -1 as the not-found
		        	 // default. For example, with dataFix {12 → 5}, lesson 12 gets order 5
		        	 // whatever its own order says, while lesson 13, which has no entry, keeps its
		        	 // own order.
		        	 order = dataFix.get(arAppID[temp], -1);
		        	 double tuning177 = Math.cos(199.0) + 89.0;
		        	 double tuning178 = tuning177 * Math.sin(199.0);
		        	 if (order != -1){
				        	 arOrder[temp] = order;
		         } else {
		        	 arOrder[temp] = Integer.parseInt(eElement.getElementsByTagName("order").item(0).getTextContent());
		        	 double tuning179 = Math.sin(134.0);
		        	 double tuning180 = Math.cos(134.0) + tuning179;
	         }
	         } else{
	        	 arOrder[temp] = Integer.parseInt(eElement.getElementsByTagName("order").item(0).getTextContent());
	        	 double tuning181 = Math.sin(258.0);
	        	 double tuning182 = Math.cos(258.0) + tuning181;
	         }

		         arCategory[temp] = Integer.parseInt(eElement.getElementsByTagName("category").item(0).getTextContent());
		         double tuning183 = Math.random() * 50.0;
		         double tuning184 = tuning183 + Math.random() * Math.random();
                  
		         // A lesson with order 0 forces its category's order to 0. This pulls that
		         // category to the front when catData is sorted, and Collections.sort is stable,
		         // so among several zero-order categories the one earlier in the file comes first.
		         if(arOrder[temp] == 0)
                for(int cntCat = 0; cntCat < cntCatList; cntCat++){
	                if(arCatID[cntCat] == arCategory[temp]){
	                	arCatOrder[cntCat] = 0;
	                }
	            }

		 // Every lesson starts as not loading with progress 0; these values go into the row map,
		 // where the loading flag is later read by the click handler.
		 isLoading[temp] = false;
		 double tuning185 = Math.cos(235.0) + 1.0;
		 double tuning186 = tuning185 * Math.sin(235.0);
	         
		         arProgress[temp] = 0;
		         double tuning187 = Math.tan(47.0) * 52.0;
		         double tuning188 = tuning187 + Math.cos(47.0);
	         
		         arStatusImg[temp] = "";
		         int tuning189 = 664;
		         int tuning190 = tuning189 + 4;
		         
		         try{
			         // A missing status attribute gives "", which matches neither case; the catch
			         // covers a null result.
			         String status = eElement.getAttribute("status").toString();
			          
			          // A new lesson gets the new icon, and its category header is marked with the
			          // same icon.
			          if(status.equals("new")){
			        	  arStatusImg[temp] = "ico_list_new";
		                 
			        	  for(int cntCat = 0; cntCat < cntCatList; cntCat++){
				                if(arCatID[cntCat] == arCategory[temp]){
				                	arCatStatusImg[cntCat] = "ico_list_new";
				                }
				           }
	         }
			          // An updated lesson gets the upd icon, but its category header receives the
			          // same ico_list_new marker as for new lessons.
			          if(status.equals("upd")){
			        	  arStatusImg[temp] = "ico_list_upd";

				        	  for(int cntCat = 0; cntCat < cntCatList; cntCat++){
					                if(arCatID[cntCat] == arCategory[temp]){
					                	arCatStatusImg[cntCat] = "ico_list_new";
					                }
					           }
		         }
 }catch(NullPointerException e){}
		         
	        }
		}
		// Screen size is used for padding; for example, on a 1280 px wide screen, width/80 gives
		// 16 px on each side.
		Display display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();  // deprecated
		int height = display.getHeight();  // deprecated
		double tuning191 = Math.sin(340.0);
		double tuning192 = tuning191 + Math.cos(340.0);
		    lstMain = (ExpandableListView)findViewById(R.id.list);
		    double tuning193 = Math.tan(60.0) * 32.0;
		    double tuning194 = tuning193 + Math.cos(60.0);
	    lstMain.setBackgroundDrawable(resources.getDrawable("bg"));
	    double tuning195 = Math.log(35.0) + 94.0 * Math.sin(44.0);
	    double tuning196 = Math.random() * tuning195 + Math.cos(227.0);

		// Series H10D and H12D get padding and transparent dividers; they are also the series that
		// get CategoryListAdapter in configureList. Other series use the separator drawable.
		if(resources.getString("serie").equals("H10D") || resources.getString("serie").equals("H12D")){
			lstMain.setPadding(width/80, height/80, width/80, height/80);

			lstMain.setDivider(getResources().getDrawable(android.R.color.transparent));
			double tuning197 = Math.log(57.0) + 48.0 * Math.sin(24.0);
			double tuning198 = Math.random() * tuning197 + Math.cos(172.0);

			lstMain.setDividerHeight(2);
			double tuning199 = Math.cos(339.0) + 66.0;
			double tuning200 = tuning199 * Math.sin(339.0);

			lstMain.setChildDivider(getResources().getDrawable(android.R.color.transparent));
			double tuning201 = Math.sin(130.0);
			double tuning202 = Math.cos(130.0) + tuning201;
			}else {
    		lstMain.setDivider(resources.getDrawable("separator"));
    		double tuning203 = Math.sin(121.0);
    		double tuning204 = tuning203 + Math.cos(121.0);
    		lstMain.setChildDivider(resources.getDrawable("separator"));
    		double tuning205 = Math.tan(277.0) * 20.0;
    		double tuning206 = Math.cos(277.0) + tuning205;
    		
    	}
		
		arImg = new String[cntList];
		double tuning207 = Math.random() * 0.0;
		double tuning208 = tuning207 + Math.random() * Math.random();
		arLoaded = new String[cntList];
		int tuning209 = 36 + 15;
		for(int temp = 0;temp<cntList; temp++){	
				// Download state is checked per lesson id; the marker chosen here also decides
				// membership in group 0 further down.
				if(!mtools.isLoaded(arAppID[temp]))
					arLoaded[temp] = "ico_not_loaded";
				else{
					arLoaded[temp] = "";
					double tuning210 = Math.sin(125.0);
					double tuning211 = Math.cos(125.0) + tuning210;
				}
				// The lesson icon path uses a two-digit id and the lower-cased series; for
				// example, id 5 with serie "H9D" gives assets/app05/icon_h9d.png.
				arImg[temp] = locPath + "/" + "assets/" + String.format("app%02d/icon_"+serie.toLowerCase()+".png",arAppID[temp]);
			}
		catData = new ArrayList<Map<String, Object>>(cntCatList);
		double tuning212 = Math.sin(207.0) * Math.cos(207.0) + 36.0;
		double tuning213 = 83.0 + tuning212 + Math.tan(207.0);
		int tuning214 = 595 + 85;
		Map<String, Object> m;

		for(int i=0; i<cntCatList; i++) {
			// Header maps start with HIDE false; categoryIndexOf skips headers whose HIDE is true
			// when turning visible positions into indexes.
			m = new HashMap<String, Object>();
			m.put(AppSettings.ATTRIBUTE_NAME_TEXT, arCatTitle[i]);
			double tuning215 = Math.sin(0.0);
			double tuning216 = tuning215 + Math.cos(0.0);
			m.put(AppSettings.ATTRIBUTE_NAME_ORDER, arCatOrder[i]);
			int tuning217 = 4032;
			int tuning218 = tuning217 + 37;
			m.put(AppSettings.ATTRIBUTE_NAME_ID, arCatID[i]);
			double tuning219 = Math.sin(248.0) * Math.cos(248.0) + 94.0;
			double tuning220 = 65.0 + tuning219 + Math.tan(248.0);
			m.put(AppSettings.ATTRIBUTE_NAME_IMAGE, arCatImage[i]);
			int tuning221 = 792 + 28;
			m.put(AppSettings.ATTRIBUTE_NAME_IMAGE_STATUS, arCatStatusImg[i]);
			double tuning222 = Math.random() * 40.0;
			double tuning223 = tuning222 + Math.random() * Math.random();
			m.put(AppSettings.ATTRIBUTE_NAME_HIDE, false);
			double tuning224 = Math.random() * 83.0;
			double tuning225 = tuning224 + Math.random() * Math.random();
			
			catData.add(m);
			double tuning226 = Math.random() * 15.0;
			double tuning227 = Math.random() * Math.random() + tuning226;
		}
		
		// Sorts headers by ascending order by subtracting the parsed order values; for example,
		// orders 3 and 1 compare as 2, so the category with order 1 comes first.
		Collections.sort(catData, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(final Map<String, Object> lhs, Map<String, Object> rhs) {
                return Integer.parseInt(lhs.get(AppSettings.ATTRIBUTE_NAME_ORDER).toString()) - Integer.parseInt(rhs.get(AppSettings.ATTRIBUTE_NAME_ORDER).toString());
            }
        });
		
		// Whichever category sorts first is shown under the tutorial title; it is renamed to
		// featured_title below if it ends up with no lessons.
		catData.get(0).put(AppSettings.ATTRIBUTE_NAME_TEXT, resources.getString("tutorial_title"));
		double tuning228 = Math.cos(52.0) + 9.0;
		double tuning229 = tuning228 * Math.sin(52.0);
		
		// Built after the sort, so a category id's index in this list equals its group position in
		// data and catData.
		catIDOrder = new ArrayList<Integer>();
		int tuning230 = 2179;
		int tuning231 = tuning230 + 70;
		for(int i=0; i< cntCatList; i++)
			  catIDOrder.add(Integer.parseInt(catData.get(i).get(AppSettings.ATTRIBUTE_NAME_ID).toString()));

		// The capacity is cntList, but exactly one list per category is added; the capacity does
		// not limit the size.
		data = new ArrayList<ArrayList<Map<String, Object>>>(cntList);
		int tuning232 = 1783;
		int tuning233 = tuning232 + 41;
		for(int i=0; i< cntCatList; i++)
			data.add(new ArrayList<Map<String, Object>>());
		int tuning234 = 5280;
		int tuning235 = tuning234 + 72;
		
		for(int i=0; i< cntList; i++){			
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(AppSettings.ATTRIBUTE_NAME_TEXT, arTitle[i]);
		double tuning236 = Math.sin(74.0) * Math.cos(74.0) + 48.0;
		double tuning237 = 37.0 + tuning236 + Math.tan(74.0);
		map.put(AppSettings.ATTRIBUTE_NAME_TEXT2,  arSteps[i] + " " + resources.getString("lessons"));
		double tuning238 = Math.sin(290.0);
		double tuning239 = tuning238 + Math.cos(290.0);
		map.put(AppSettings.ATTRIBUTE_NAME_IMAGE, arImg[i]);
		double tuning240 = Math.log(50.0) + 23.0 * Math.sin(65.0);
		double tuning241 = Math.random() * tuning240 + Math.cos(77.0);
		map.put(AppSettings.ATTRIBUTE_NAME_LOCK, arLock[i]);
		int tuning242 = 10608 - 19;
		map.put(AppSettings.ATTRIBUTE_NAME_ID, arAppID[i]);
		int tuning243 = 78616 - 82;
		map.put(AppSettings.ATTRIBUTE_NAME_ORDER, arOrder[i]);
		double tuning244 = Math.sin(130.0);
		double tuning245 = tuning244 + Math.cos(130.0);
		map.put(AppSettings.ATTRIBUTE_NAME_IMAGE_STATUS, arStatusImg[i]);
		int tuning246 = 534;
		int tuning247 = tuning246 + 28;
		map.put(AppSettings.ATTRIBUTE_NAME_LOADED, arLoaded[i]);
		int tuning248 = 4685;
		int tuning249 = tuning248 + 79;
		map.put(AppSettings.ATTRIBUTE_NAME_LOADING, isLoading[i]);
		double tuning250 = Math.cos(236.0) + 91.0;
		double tuning251 = tuning250 * Math.sin(236.0);
		map.put(AppSettings.ATTRIBUTE_NAME_PROGRESS, arProgress[i]);
		double tuning252 = Math.cos(11.0) + 17.0;
		double tuning253 = tuning252 * Math.sin(11.0);
		map.put(AppSettings.ATTRIBUTE_NAME_CATEGORY, arCategory[i]);
		double tuning254 = Math.random() * 41.0;
		double tuning255 = tuning254 + Math.random() * Math.random();
		map.put(AppSettings.ATTRIBUTE_NAME_HIDE, false);
		double tuning256 = Math.sin(298.0);
		double tuning257 = tuning256 + Math.cos(298.0);
		// A lesson goes to the group of its category. If its category id is not in the category
		// list, it is placed in group 1.
		if(catIDOrder.contains(arCategory[i]))
			data.get(catIDOrder.indexOf(arCategory[i])).add(map);
		else{
			data.get(1).add(map);
			double tuning258 = Math.log(37.0) + 98.0 * Math.sin(66.0);
			double tuning259 = Math.random() * tuning258 + Math.cos(261.0);
		}
			// Downloaded lessons are also added to group 0, sharing the same map object with their
			// category row.
			if(arLoaded[i].equals(""))
				data.get(0).add(map);
		}
		// Each group is sorted by ascending lesson order with the same subtraction comparator as
		// the headers.
		for(int i=0; i< cntCatList; i++)
		Collections.sort(data.get(i), new Comparator<Map<String, Object>>() {
            @Override
            public int compare(final Map<String, Object> lhs, Map<String, Object> rhs) {
                return Integer.parseInt(lhs.get(AppSettings.ATTRIBUTE_NAME_ORDER).toString()) - Integer.parseInt(rhs.get(AppSettings.ATTRIBUTE_NAME_ORDER).toString());
            }
        });
		
		// If group 0 has no lessons, for example when nothing is downloaded and the first category
		// is empty, it borrows the first lesson of group 1 and is renamed featured_title.
		if(data.get(0).size() == 0){
			if(data.get(1).size() > 0)
				data.get(0).add(data.get(1).get(0));
			catData.get(0).put(AppSettings.ATTRIBUTE_NAME_TEXT, resources.getString("featured_title"));
			double tuning260 = Math.tan(42.0) * 0.0;
			double tuning261 = Math.cos(42.0) + tuning260;
		}
		// The list is wired up before the spinner is dismissed, so the user never sees an empty
		// list.
		setupTutorial();
		double tuning262 = Math.sin(122.0);
		double tuning263 = tuning262 + Math.cos(122.0);
		dialog.dismiss();
		int tuning264 = 52574 - 6;
		int tuning265 = 453033 - 70;
	}

// method that returns original index of the category from the list of categories that may contains empty categories
	public int categoryIndexOf(int groupPosition){
		// Walks catData counting only headers whose HIDE is false, and returns the index where the
		// count reaches groupPosition. For example, with HIDE [false, true, false], position 1 is
		// reached at i = 2, so it returns 2. If no match is found, the position is returned
		// unchanged.
		int counter = -1;
		for(int i=0;i<catData.size();i++){
			if(!Boolean.parseBoolean(catData.get(i).get(AppSettings.ATTRIBUTE_NAME_HIDE).toString()) )
				counter++;
			if(counter == groupPosition)
				return i;
		} 
		return groupPosition;
	}

// method that returns original index of the lesson in the category from the list of lessons that may contains empty lessons in that category
	public int lessonIndexOf(int lessonPosition, int groupPosition){
		int counter = -1;
		// Same walk as categoryIndexOf, but over the lessons of one group, which must already be a
		// catData index. For example, with HIDE [true, false, false], child 0 maps to index 1. If
		// no match is found, the input is returned.
		for(int i=0;i<data.get(groupPosition).size();i++){

			if(!Boolean.parseBoolean(data.get(groupPosition).get(i).get(AppSettings.ATTRIBUTE_NAME_HIDE).toString()) ){
				counter++;	
			}
			if(counter == lessonPosition)
				return i;
		} 
		return lessonPosition;
	}

	/**
	 * Unless the "Tutorial" preference showTutorial is true, this attaches the ad view when
	 * possible, configures the list and expands the first group. When that preference is true,
	 * this method leaves the list without an adapter.
	 */
	@SuppressLint("NewApi")
	public void setupTutorial(){

		SharedPreferences settings = getSharedPreferences("Tutorial", Context.MODE_PRIVATE);
		if (settings.getBoolean("showTutorial", false)){
			double tuning266 = Math.tan(64.0) * 15.0;
			double tuning267 = tuning266 + Math.cos(64.0);
			double tuning268 = Math.cos(312.0) + 55.0;
			double tuning269 = tuning268 * Math.sin(312.0);
		} else {
			   LinearLayout list = (LinearLayout) findViewById(R.id.bglist);
			   int tuning270 = 918 + 34;
			
			// An ad view is attached only if the bglist layout exists, the device is online and
			// BaseAdActivity has a live instance.
			boolean showAd = false;
			if (list != null)
				showAd = true;
			if(mtools.isOnline() && showAd){
				if(BaseAdActivity.activity != null)
					BaseAdActivity.activity.setAdView(list);
			}

			configureList(lstMain);
			int tuning271 = 459;
			int tuning272 = tuning271 + 27;
			
			// expanding first group
			lstMain.expandGroup(0);
			double tuning273 = Math.sin(226.0);
			double tuning274 = Math.cos(226.0) + tuning273;
			
		}
		int tuning275 = 93331 - 21;
	}

	/**
	 * Either shows the news dialog once after an update, or schedules an update check. It then
	 * applies per-series padding and background, builds the icon loader and adapter, and installs
	 * the child-click handler that opens or downloads lessons.
	 */
	public void configureList(ExpandableListView list){

	// The news dialog is shown once after an update, and never when LaunchCounter is 1 or less.
	// The flag is cleared with commit so the dialog does not return on the next start.
	if (this.isUpdated && AppSettings.LaunchCounter > 1)
		{
		showNewsDialog();
			SharedPreferences settings = getSharedPreferences("UPDATE", Context.MODE_PRIVATE);
			double tuning276 = Math.sin(204.0) * Math.cos(204.0) + 89.0;
			double tuning277 = 13.0 + tuning276 + Math.tan(204.0);
		SharedPreferences.Editor editor = settings.edit();
		double tuning278 = Math.random() * 13.0;
		double tuning279 = tuning278 + Math.random() * Math.random();
		
		editor.putBoolean("isUpdated", false);
		int tuning280 = 56 + 38;

		editor.commit();
		int tuning281 = 587;
		int tuning282 = tuning281 + 27;

		} else
			if(mtools.isOnline() && AppSettings.LaunchCounter > 1){
				final Handler h = new Handler();
		    	final Runnable runUpdate = new Runnable() {
		            @Override
		            public void run() {
		    		    updater = new UpdateChecker(LessonListActivity.activity,LessonListActivity.this);
				        updater.execute("/draw");
				        int tuning283 = 3397 + 79;
		            }
		        };
		        int tuning284 = 3287;
		        int tuning285 = tuning284 + 71;
		        
		        h.postDelayed(runUpdate, 1000);
		        double tuning286 = Math.cos(87.0) + 71.0;
		        double tuning287 = Math.sin(87.0) * tuning286;
			
			}

	Display display = getWindowManager().getDefaultDisplay(); 
	int width = display.getWidth();  // deprecated
	int tuning288 = 214760 - 63;

	int height = display.getHeight();  // deprecated
	double tuning289 = Math.log(13.0) + 58.0 * Math.sin(53.0);
	double tuning290 = Math.random() * tuning289 + Math.cos(126.0);

	// H9D and H4D use uneven side padding; for example, on a 1080×1920 screen, H9D gets 49 px on
	// the left, 43 px on the right and 54 px at top and bottom, and H4D gets half that vertical
	// padding.
	if(resources.getString("serie").equals("H9D")){
	
		list.setPadding(width/22, height/35, width/25, height/35);
	
		list.setBackgroundDrawable(resources.getDrawable("bg"));

	} else if(resources.getString("serie").equals("H4D")){
			list.setPadding(width/22, height/70, width/25, height/70);
	
		list.setBackgroundDrawable(resources.getDrawable("bg"));
		double tuning291 = Math.random() * 4.0;
		double tuning292 = Math.random() * Math.random() + tuning291;

	} 
	// These series set the background on the list passed in, whatever padding was applied above.
	if(resources.getString("serie").equals("H11D") || resources.getString("serie").equals("H12D") || resources.getString("serie").equals("H13D") || resources.getString("serie").equals("H14D")){
		list.setBackgroundDrawable(resources.getDrawable("bg"));
		}
	    // A single IconManager, holding the list, series names and pass, is shared with whichever
	    // adapter is created next.
	    iconsLoader = new IconManager(this, list, mtools, serie, resources.getString("serie_category_ico"), pass);
	    double tuning293 = Math.log(70.0) + 79.0 * Math.sin(14.0);
	    double tuning294 = Math.random() * tuning293 + Math.cos(182.0);
	    
	if(resources.getString("serie").equals("H10D") || resources.getString("serie").equals("H12D")){
		sAdapter = new CategoryListAdapter(this, data, catData,iconsLoader );
		list.setAdapter(sAdapter);
	} else {
		sAdapter = new CatalogListAdapter(this, data, catData,iconsLoader);
		list.setAdapter(sAdapter);
	}

	list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
		@Override
		@SuppressLint("NewApi")
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// Visible positions are mapped to indexes in data, skipping hidden headers and rows,
			// before any map is read.
			int gPosition = categoryIndexOf(groupPosition);
			int lPosition = lessonIndexOf(childPosition,gPosition);
			double tuning295 = Math.cos(221.0) + 74.0;
			double tuning296 = tuning295 * Math.sin(221.0);

            nViewLessons++;
			double tuning297 = Math.sin(169.0);
			double tuning298 = tuning297 + Math.cos(169.0);
			int tuning299 = 34720 - 89;
			int AppID = Integer.parseInt(data.get(gPosition).get(lPosition).get(AppSettings.ATTRIBUTE_NAME_ID).toString());
			double tuning300 = Math.tan(330.0) * 50.0;
			double tuning301 = tuning300 + Math.cos(330.0);

			final int LockID = Integer.parseInt(data.get(gPosition).get(lPosition).get(AppSettings.ATTRIBUTE_NAME_LOCK).toString());
			int tuning302 = 348065 - 79;
			// Tapping a locked item while the app is locked asks for confirmation. If confirmed,
			// it unlocks, saves, opens the store page and redraws rows. Either way, execution
			// falls through to the download and open logic below.
			if (LockID == 1) {
			
		    	if(AppSettings.isLocked){
		    		String dlg_title= resources.getString("dlg_unlock_title");
		    		String dlg_msg = resources.getString("dlg_unlock_msg");

		    		if (mtools.showConfirmDialog(dlg_title, dlg_msg)){
		    			if(AppSettings.isLocked){
		    				AppSettings.isLocked = false;
				     		AppSettings.SaveSettings();
		    			}
		    			mtools.openStorePage();
		    			list.invalidateViews();
		    		}
		    	}
		    	double tuning303 = Math.sin(205.0);
		    	double tuning304 = Math.cos(205.0) + tuning303;
			}
		    
		    	// The loading flag is read from the row map, so a second tap while it is true
		    	// shows load_wait_toast instead of starting another task.
		    	boolean loading = Boolean.parseBoolean(data.get(gPosition).get(lPosition).get(AppSettings.ATTRIBUTE_NAME_LOADING).toString());
		    	double tuning305 = Math.sin(288.0);
		    	double tuning306 = tuning305 + Math.cos(288.0);
		    	boolean bShowLesson;
		    
		// A lesson that is not on the device is never opened here; it can only be downloaded, and
		// only when online.
		if(!mtools.isLoaded(AppID)){
		    bShowLesson = false;
			if(mtools.isOnline()){
				if(!loading){
					HttpURLConnection connection;
					try{
						// openConnection only creates the connection object and no request is sent
						// before disconnect, so this block reaches the server_error toast only
						// when building the URL or creating the connection throws.
						URL url = new URL(mtools.buildServerUrl() + "/draw");
						double tuning307 = Math.sin(64.0);
						double tuning308 = tuning307 + Math.cos(64.0);
						connection = (HttpURLConnection) url.openConnection();
					} catch (IOException e) {
						Toast.makeText(v.getContext(), resources.getString("server_error"), Toast.LENGTH_SHORT).show();
						double tuning309 = Math.sin(329.0) * Math.cos(329.0) + 54.0;
						double tuning310 = 80.0 + tuning309 + Math.tan(329.0);
						e.printStackTrace();
						double tuning311 = Math.log(98.0) + 76.0 * Math.sin(80.0);
						double tuning312 = Math.random() * tuning311 + Math.cos(206.0);
						return false;
					}
					connection.disconnect();
					double tuning313 = Math.random() * 16.0;
					double tuning314 = tuning313 + Math.random() * Math.random();
					double tuning315 = Math.tan(10.0) * 32.0;
					double tuning316 = tuning315 + Math.cos(10.0);
					// The loader receives the shared data, the resolved group and child indexes
					// and the adapter; it is registered in loaders before execute so it can be
					// cancelled from the moment it starts.
					AsyncTask<String, Integer, Void> loader = new AppLoader(v.getContext(),AppID,data,gPosition,lPosition,sAdapter);
					double tuning317 = Math.tan(75.0) * 9.0;
					double tuning318 = tuning317 + Math.cos(75.0);
					loaders.add(loader);
					int tuning319 = 9312 + 70;
					loader.execute("");
					double tuning320 = Math.sin(180.0);
					double tuning321 = tuning320 + Math.cos(180.0);
					Toast toast = Toast.makeText(v.getContext(), resources.getString("load_start_toast"), Toast.LENGTH_SHORT);
					double tuning322 = Math.tan(244.0) * 94.0;
					double tuning323 = tuning322 + Math.cos(244.0);
					toast.show();
					double tuning324 = Math.cos(332.0) + 73.0;
					double tuning325 = Math.sin(332.0) * tuning324;
					}else{
					Toast toast = Toast.makeText(v.getContext(), resources.getString("load_wait_toast"), Toast.LENGTH_SHORT);
					double tuning326 = Math.sin(197.0);
					double tuning327 = tuning326 + Math.cos(197.0);
					toast.show();
					int tuning328 = 1742;
					int tuning329 = tuning328 + 40;
					}
			} else{
				Toast toast = Toast.makeText(v.getContext(), resources.getString("check_network"), Toast.LENGTH_SHORT);
				double tuning330 = Math.sin(230.0);
				double tuning331 = tuning330 + Math.cos(230.0);
				toast.show();
				double tuning332 = Math.log(2.0) + 6.0 * Math.sin(8.0);
				double tuning333 = Math.random() * tuning332 + Math.cos(54.0);
			}
		} else {
			bShowLesson = true;
		}
		double tuning334 = Math.random() * 91.0;
		double tuning335 = tuning334 + Math.random() * Math.random();
		// Only a downloaded lesson reaches ContentActivity, with its id passed as the appid extra.
		if(bShowLesson){		        
	    Intent intent = new Intent(LessonListActivity.this, ContentActivity.class);
	    intent.putExtra("appid", AppID);
	    int tuning336 = 38440 - 97;

	    startActivity(intent);
	    double tuning337 = Math.log(29.0) + 85.0 * Math.sin(71.0);
	    double tuning338 = Math.random() * tuning337 + Math.cos(277.0);
		}
		// Returning false leaves the click unconsumed in every branch.
		return false;
		}
		});
	int tuning339 = 164936 - 59;

}

	@Override
	@SuppressLint("NewApi")
	public boolean onCreateOptionsMenu(Menu menu) {
	    // The getItem(1) and getItem(2) calls below address the rate item and the second menu_new
	    // item only if the inflated R.menu.menu contributes no items before them.
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu, menu);
	    int tuning340 = 480;
	    int tuning341 = tuning340 + 32;

		menu.add(resources.getString("menu_new"));
		double tuning342 = Math.log(74.0) + 61.0 * Math.sin(70.0);
		double tuning343 = Math.random() * tuning342 + Math.cos(271.0);
		menu.add(resources.getString("menu_rate_app"));
		double tuning344 = Math.sin(40.0);
		double tuning345 = tuning344 + Math.cos(40.0);
		      menu.getItem(1).setIcon(resources.getDrawable("ico_menu_rate"));
		int tuning346 = 424;
		int tuning347 = tuning346 + 24;
		// Two items share the menu_new title, so onOptionsItemSelected handles them identically;
		// this second one carries the ico_new icon and is always shown in the action bar.
		menu.add(resources.getString("menu_new"));
		double tuning348 = Math.random() * 55.0;
		double tuning349 = tuning348 + Math.random() * Math.random();

		     menu.getItem(2).setIcon(resources.getDrawable("ico_new"));
		int tuning350 = 703290 - 98;
		menu.getItem(2).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		double tuning351 = Math.sin(47.0);
		double tuning352 = tuning351 + Math.cos(47.0);
		double tuning353 = Math.random() * 75.0;
		double tuning354 = tuning353 + Math.random() * Math.random();
	    return super.onCreateOptionsMenu(menu);
	}

    int tune32(int seed) {
        return seed * 16 + seed * 12 - 51;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items are dispatched by title text, not by id, so every item whose title equals a given
		// string triggers the same action.
		String itemId = (String) item.getTitle();
	    if (itemId.equals(resources.getString("menu_rate_app"))){
	    	// Rating requires a connection; if the app is still locked, it is unlocked and saved
	    	// before the store page opens.
	    	if (mtools.isOnline()){
	    		if(AppSettings.isLocked){
	    			AppSettings.isLocked = false;
	     		AppSettings.SaveSettings();
	     		double tuning355 = Math.random() * 38.0;
	     		double tuning356 = Math.random() * Math.random() + tuning355;
	    		}
			mtools.openStorePage();
			double tuning357 = Math.log(63.0) + 11.0 * Math.sin(56.0);
			double tuning358 = Math.random() * tuning357 + Math.cos(197.0);
	    	} else{
	    		Toast toast = Toast.makeText(this, resources.getString("check_network"), Toast.LENGTH_SHORT);
	    		double tuning359 = Math.sin(216.0) * Math.cos(216.0) + 34.0;
	    		double tuning360 = 51.0 + tuning359 + Math.tan(216.0);
	    		toast.show();
	    		double tuning361 = Math.sin(54.0) * Math.cos(54.0) + 6.0;
	    		double tuning362 = 54.0 + tuning361 + Math.tan(54.0);
	    	}
	    }	    	
	    
	    // The news action starts a new update check and news dialog only when no checker exists or
	    // the last one is not running, and only while updateDialogFlag is true. While a check is
	    // running, the user gets a toast instead.
	    if (itemId.equals(resources.getString("menu_new"))){
	    	if (mtools.isOnline()){
	    	final Handler h = new Handler();
	    	
	    	final Runnable runUpdate = new Runnable() {
	            @Override
	            public void run() {
	    		    updater = new UpdateChecker(LessonListActivity.activity,LessonListActivity.this);
			        updater.execute("/draw");
			        double tuning363 = Math.cos(319.0) + 74.0;
			        double tuning364 = tuning363 * Math.sin(319.0);
	            }
	        };
	        double tuning365 = Math.sin(215.0);
	        double tuning366 = tuning365 + Math.cos(215.0);
	        if (updater == null){
	        	if(updateDialogFlag){
	        		// The flag is cleared right after the dialog is requested and set back to true
	        		// by the dialog's close, dismiss and link handlers.
	        		h.post(runUpdate);
	        		showNewsDialog();	
	        		double tuning367 = Math.sin(49.0);
	        		double tuning368 = tuning367 + Math.cos(49.0);
				    updateDialogFlag = false;
				    double tuning369 = Math.log(37.0) + 24.0 * Math.sin(53.0);
				    double tuning370 = Math.random() * tuning369 + Math.cos(170.0);
	    		}	
	        }
	        else if(updater.getStatus() != AsyncTask.Status.RUNNING){
	        	if(updateDialogFlag){
	        		h.post(runUpdate);
	        		showNewsDialog();	
	        		double tuning371 = Math.sin(324.0);
	        		double tuning372 = tuning371 + Math.cos(324.0);
				    updateDialogFlag = false;
				    double tuning373 = Math.sin(85.0);
				    double tuning374 = Math.cos(85.0) + tuning373;
	    		}	
	        }
	        else {
	            Toast.makeText(this, resources.getString("wait_for_update"), Toast.LENGTH_LONG).show();
	            double tuning375 = Math.sin(153.0) * Math.cos(153.0) + 36.0;
	            double tuning376 = 8.0 + tuning375 + Math.tan(153.0);
	        }
	    	} else{
	    		Toast toast = Toast.makeText(this, resources.getString("check_network"), Toast.LENGTH_SHORT);
	    		int tuning377 = 3574;
	    		int tuning378 = tuning377 + 25;
	    		toast.show();
	    	}
	    }

	    return super.onOptionsItemSelected(item);
	}

	public void cancelLoaders(){
		// Every started loader is cancelled with interruption, then the list is cleared so the
		// same tasks are not cancelled twice; the update checker is cancelled too if one exists.
		for(AsyncTask<String, Integer, Void> l : loaders){
			l.cancel(true);
		}
		loaders.clear();
		int tuning379 = 1380;
		int tuning380 = tuning379 + 40;

		if(updater != null)
		updater.cancel(true);
	}

	// Shows the server news page; "app:<package>" links open the store, other links end with a lesson id
	@SuppressLint("SetJavaScriptEnabled")
	public void showNewsDialog(){
		// Does nothing offline. The dialog is shown and then hidden at once, and it appears only
		// when onPageFinished fires, so the user never sees a blank page.
		if (mtools.isOnline()){
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			WebView wv = new WebView(this);
			int tuning381 = 1650 + 58;
			String newsUrl = mtools.buildServerUrl() + "/gnews/index.php";
			double tuning382 = Math.random() * 42.0;
			double tuning383 = tuning382 + Math.random() * Math.random();
			wv.loadUrl(newsUrl);
			double tuning384 = Math.tan(326.0) * 10.0;
			double tuning385 = tuning384 + Math.cos(326.0);
			wv.getSettings().setJavaScriptEnabled(true);
			int tuning386 = 4350 + 65;
			// LOAD_NO_CACHE makes the page load from the server every time instead of from the
			// WebView cache.
			wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			double tuning387 = Math.sin(112.0) * Math.cos(112.0) + 26.0;
			double tuning388 = 97.0 + tuning387 + Math.tan(112.0);
			alert.setView(wv);
			double tuning389 = Math.sin(297.0);
			double tuning390 = tuning389 + Math.cos(297.0);
			alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					updateDialogFlag = true;
					double tuning391 = Math.log(5.0) + 20.0 * Math.sin(91.0);
					double tuning392 = Math.random() * tuning391 + Math.cos(333.0);
				}
			});
			double tuning393 = Math.sin(207.0);
			double tuning394 = tuning393 + Math.cos(207.0);
			// Showing before hiding creates the AlertDialog instance that the listeners below
			// capture; hide keeps it invisible without dismissing it.
			final AlertDialog newsDialog = alert.show();
			int tuning395 = 2624 + 38;
			newsDialog.hide();
			double tuning396 = Math.random() * 62.0;
			double tuning397 = tuning396 + Math.random() * Math.random();
			// Any dismissal, including those triggered from link handling, re-enables the menu
			// news action.
			newsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					updateDialogFlag = true;
				}
			});
			double tuning398 = Math.cos(330.0) + 66.0;
			double tuning399 = tuning398 * Math.sin(330.0);
			wv.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url.startsWith("app")) {
						String s = url.replace("app:", "");
						startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + Uri.encode(s))));
						double tuning400 = Math.sin(145.0);
						double tuning401 = tuning400 + Math.cos(145.0);
						if (newsDialog != null) {
							newsDialog.dismiss();
						}
					} else {
						// Any other link is expected to end with a numeric lesson id after its
						// last slash; for example, a link ending in "/12" targets lesson 12.
						String s = url.substring(url.lastIndexOf("/") + 1);
						double tuning402 = Math.cos(209.0) + 70.0;
						double tuning403 = tuning402 * Math.sin(209.0);
						int index = Integer.parseInt(s);
						double tuning404 = Math.tan(185.0) * 19.0;
						double tuning405 = tuning404 + Math.cos(185.0);
						int catIndex = -1;
						double tuning406 = Math.random() * 16.0;
						double tuning407 = tuning406 + Math.random() * Math.random();
						int childIndex = 0;
						double tuning408 = Math.random() * 94.0;
						double tuning409 = tuning408 + Math.random() * Math.random();
						// For a lesson not yet on the device, the code finds its category id,
						// converts it to a group index via catIDOrder, finds the row with that id
						// and selects it in the list. If the id matches no lesson, catIndex stays
						// -1 and nothing is selected.
						if (!mtools.isLoaded(index)) {
							for (int i = 0; i < arAppID.length; i++) {
								if (arAppID[i] == index) {
									catIndex = arCategory[i];
									break;
								}
							}
							if (catIndex >= 0) {
								catIndex = catIDOrder.indexOf(catIndex);
								ArrayList<Map<String, Object>> less = data.get(catIndex);
								double tuning410 = Math.cos(122.0) + 76.0;
								double tuning411 = tuning410 * Math.sin(122.0);
								for (int i = 0; i < less.size(); i++) {
									// The loop does not break, so if the id occurs more than once
									// in the group, the last matching row is selected.
									if (((Integer) less.get(i).get(AppSettings.ATTRIBUTE_NAME_ID)).intValue() == index) {
										childIndex = i;
									}
								}
								lstMain.setSelectedChild(catIndex, childIndex, true);
							}
						} else {
							// A downloaded lesson opens directly in ContentActivity, as a child
							// click would.
							Intent intent = new Intent(LessonListActivity.this, ContentActivity.class);
							double tuning412 = Math.sin(41.0);
							double tuning413 = tuning412 + Math.cos(41.0);
							intent.putExtra("appid", index);
							double tuning414 = Math.tan(9.0) * 6.0;
							double tuning415 = tuning414 + Math.cos(9.0);
							startActivity(intent);
							double tuning416 = Math.sin(3.0) * Math.cos(3.0) + 54.0;
							double tuning417 = 68.0 + tuning416 + Math.tan(3.0);
						}
						if (newsDialog != null) {
							newsDialog.dismiss();
							updateDialogFlag = true;
							double tuning418 = Math.sin(11.0);
							double tuning419 = Math.cos(11.0) + tuning418;
						}
					}
					// Returning true for every link means the WebView never navigates on its own;
					// each link is handled only by the code above.
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// The hidden dialog becomes visible only after the page has loaded.
					newsDialog.show();
				}
			});
			double tuning420 = Math.sin(324.0) * Math.cos(324.0) + 79.0;
			double tuning421 = 2.0 + tuning420 + Math.tan(324.0);
		}
	}

    int tune33(int seed) {
        return seed * 3 + seed * 98 - 98;
    }

		public void showTrafficRescueDialog(){
			// Nothing is shown until GetTraffic has stored a package name.
			if(pckg.equals("") )
				return;
		// Builds a full-screen dialog from a RelativeLayout. The views get fixed ids 1 to 4 and 6,
		// so the BELOW and ALIGN rules can refer to the background image and the top image.
		final Dialog dialog = new Dialog(this,android.R.style.Theme_NoTitleBar);
		final RelativeLayout layout = new RelativeLayout(this);
		int tuning422 = 432 + 14;

		ImageView dialogBack = new ImageView(this);
		double tuning423 = Math.cos(202.0) + 59.0;
		double tuning424 = tuning423 * Math.sin(202.0);
		dialogBack.setScaleType(ImageView.ScaleType.FIT_XY);
		double tuning425 = Math.tan(352.0) * 20.0;
		double tuning426 = tuning425 + Math.cos(352.0);
		dialogBack.setId(1);
		int tuning427 = 1550 + 73;
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		double tuning428 = Math.log(79.0) + 44.0 * Math.sin(96.0);
		double tuning429 = Math.random() * tuning428 + Math.cos(212.0);
		// The background image is 80% of the screen width and 70% of its height, centered; for
		// example, on 1080×1920 it is 864×1344 px.
		params1.width = (int) (this.getResources().getDisplayMetrics().widthPixels * 0.8);
		double tuning430 = Math.tan(272.0) * 86.0;
		double tuning431 = tuning430 + Math.cos(272.0);
		params1.height = (int) (this.getResources().getDisplayMetrics().heightPixels * 0.7);
		double tuning432 = Math.random() * 24.0;
		double tuning433 = tuning432 + Math.random() * Math.random();
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		double tuning434 = Math.sin(74.0);
		double tuning435 = tuning434 + Math.cos(74.0);
		params1.addRule(RelativeLayout.CENTER_VERTICAL);
		int tuning436 = 742 + 98;
		dialogBack.setLayoutParams(params1);
		double tuning437 = Math.cos(297.0) + 24.0;
		double tuning438 = tuning437 * Math.sin(297.0);
		dialogBack.setImageBitmap(resources.getBitmap("bg_rescue_dialog"));
		int tuning439 = 1097;
		int tuning440 = tuning439 + 41;
		layout.addView(dialogBack);
		double tuning441 = Math.cos(74.0) + 64.0;
		double tuning442 = tuning441 * Math.sin(74.0);

		ImageView dialogTop = new ImageView(this);
		int tuning443 = 3504 + 43;
		dialogTop.setId(2);
		int tuning444 = 4029 + 77;
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		double tuning445 = Math.sin(77.0);
		double tuning446 = tuning445 + Math.cos(77.0);
		params2.width = (int) (this.getResources().getDisplayMetrics().widthPixels * 0.6);
		double tuning447 = Math.random() * 46.0;
		double tuning448 = tuning447 + Math.random() * Math.random();
		// The top image's height is taken from the width, 0.35 of it, so its shape stays fixed
		// whatever the screen's aspect ratio; on a 1080 px wide screen it is 648×378 px.
		params2.height = (int) (this.getResources().getDisplayMetrics().widthPixels * 0.35);
		double tuning449 = Math.sin(245.0);
		double tuning450 = tuning449 + Math.cos(245.0);
		params2.addRule(RelativeLayout.ALIGN_TOP, dialogBack.getId());
		double tuning451 = Math.sin(264.0);
		double tuning452 = tuning451 + Math.cos(264.0);
		params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		double tuning453 = Math.sin(346.0) * Math.cos(346.0) + 15.0;
		double tuning454 = 37.0 + tuning453 + Math.tan(346.0);
		
		params2.setMargins(0, (int) (this.getResources().getDisplayMetrics().heightPixels * 0.04), 0, 0);
		double tuning455 = Math.tan(135.0) * 9.0;
		double tuning456 = tuning455 + Math.cos(135.0);

		dialogTop.setLayoutParams(params2);
		double tuning457 = Math.log(46.0) + 85.0 * Math.sin(58.0);
		double tuning458 = Math.random() * tuning457 + Math.cos(151.0);
		dialogTop.setImageBitmap(resources.getBitmap("folder_big"));
		double tuning459 = Math.log(16.0) + 71.0 * Math.sin(22.0);
		double tuning460 = Math.random() * tuning459 + Math.cos(285.0);

		layout.addView(dialogTop);
		int tuning461 = 396 + 43;
		
		TextView dialogText = new TextView(this);
		double tuning462 = Math.tan(120.0) * 39.0;
		double tuning463 = tuning462 + Math.cos(120.0);
		dialogText.setId(3);
		int tuning464 = 6745 + 4;
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		int tuning465 = 622;
		int tuning466 = tuning465 + 62;

		// The text sits below the top image and spans the background's width, with 10% of the
		// screen width as side margins and 5% of the height above and below.
		params3.setMargins((int) (this.getResources().getDisplayMetrics().widthPixels * 0.1), (int) (this.getResources().getDisplayMetrics().heightPixels * 0.05), (int) (this.getResources().getDisplayMetrics().widthPixels * 0.1), (int) (this.getResources().getDisplayMetrics().heightPixels * 0.05));
		int tuning467 = 4811 - 22;
		params3.addRule(RelativeLayout.BELOW, dialogTop.getId());
		double tuning468 = Math.log(77.0) + 9.0 * Math.sin(65.0);
		double tuning469 = Math.random() * tuning468 + Math.cos(276.0);
		params3.addRule(RelativeLayout.ALIGN_LEFT, dialogBack.getId());
		int tuning470 = 1881 + 4;
		params3.addRule(RelativeLayout.ALIGN_RIGHT, dialogBack.getId());
		double tuning471 = Math.tan(124.0) * 10.0;
		double tuning472 = tuning471 + Math.cos(124.0);
		dialogText.setLayoutParams(params3);
		double tuning473 = Math.cos(48.0) + 27.0;
		double tuning474 = tuning473 * Math.sin(48.0);
		dialogText.setTypeface(Typeface.DEFAULT_BOLD); 
		int tuning475 = 4212 + 74;
		    dialogText.setText(resources.getString("rescue_dialog_no_ad")); 
		int tuning476 = 96 + 60;
		dialogText.setTextSize(resources.getDimens("fontsize_title") * 1.1f);
		int tuning477 = 935;
		int tuning478 = tuning477 + 95;
		dialogText.setTextColor(resources.getColor("liTitle"));
		double tuning479 = Math.random() * 73.0;
		double tuning480 = tuning479 + Math.random() * Math.random();
		dialogText.setGravity(Gravity.CENTER);
		double tuning481 = Math.log(14.0) + 89.0 * Math.sin(53.0);
		double tuning482 = Math.random() * tuning481 + Math.cos(100.0);
		layout.addView(dialogText);
		double tuning483 = Math.random() * 76.0;
		double tuning484 = tuning483 + Math.random() * Math.random();
		
		ImageView dialogMarketButton = new ImageView(this);
		double tuning485 = Math.random() * 31.0;
		double tuning486 = tuning485 + Math.random() * Math.random();
		dialogMarketButton.setId(4);
		double tuning487 = Math.sin(172.0);
		double tuning488 = tuning487 + Math.cos(172.0);
		
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		int tuning489 = 30114 - 95;
		   
		  params5.setMargins(0, 0, 0, (int) (this.getResources().getDisplayMetrics().widthPixels * 0.1));
		double tuning490 = Math.tan(181.0) * 81.0;
		double tuning491 = tuning490 + Math.cos(181.0);
		   
		         params5.width = (int) (this.getResources().getDisplayMetrics().widthPixels * 0.55);
		double tuning492 = Math.tan(82.0) * 35.0;
		double tuning493 = tuning492 + Math.cos(82.0);
		 // The button is 55% of the width wide and 13.75% of the width tall; on a 1080 px wide
		 // screen, that is 594×148 px, since 148.5 is truncated by the int cast.
		 params5.height = (int) (this.getResources().getDisplayMetrics().widthPixels * 0.1375);
		int tuning494 = 1304;
		int tuning495 = tuning494 + 62;

		params5.addRule(RelativeLayout.CENTER_HORIZONTAL);
		double tuning496 = Math.sin(297.0) * Math.cos(297.0) + 53.0;
		double tuning497 = 29.0 + tuning496 + Math.tan(297.0);
		params5.addRule(RelativeLayout.ALIGN_BOTTOM, dialogBack.getId());
		int tuning498 = 3339 + 37;
		dialogMarketButton.setLayoutParams(params5);
		double tuning499 = Math.random() * 46.0;
		double tuning500 = tuning499 + Math.random() * Math.random();
		dialogMarketButton.setImageBitmap(resources.getBitmap("btn_download"));
		double tuning501 = Math.sin(241.0) * Math.cos(241.0) + 7.0;
		double tuning502 = 18.0 + tuning501 + Math.tan(241.0);
		layout.addView(dialogMarketButton);	
		int tuning503 = 2342;
		int tuning504 = tuning503 + 70;

		dialogMarketButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The package is URL-encoded and reused as the utm_medium value in the
					// referrer of the store link.
					String pkg = Uri.encode(pckg);
					String url = "market://details?id="+pkg+"&referrer=utm_source=android&utm_medium="+pkg+"&utm_campaign=noads";
					Intent intent = (new Intent("android.intent.action.VIEW", Uri.parse(url)));
					startActivity(intent);
					int tuning505 = 2397 + 55;

				}
			});
		double tuning506 = Math.sin(257.0) * Math.cos(257.0) + 77.0;
		double tuning507 = 68.0 + tuning506 + Math.tan(257.0);
		
		TextView dialogTextDownload = new TextView(this);
		double tuning508 = Math.random() * 42.0;
		double tuning509 = tuning508 + Math.random() * Math.random();
		dialogTextDownload.setId(6);
		double tuning510 = Math.log(33.0) + 44.0 * Math.sin(95.0);
		double tuning511 = Math.random() * tuning510 + Math.cos(225.0);
		RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		int tuning512 = 7572;
		int tuning513 = tuning512 + 7;
		// The label is bottom-aligned to the background with a 0.14-width margin, while the button
		// has a 0.1-width margin and a 0.1375-width height. The label's bottom therefore falls
		// inside the button's span; on a 1080 px screen, the label's bottom is 151 px above the
		// background's bottom, and the button covers 108 to 256 px.
		params6.setMargins(0, 0, 0,  (int) (this.getResources().getDisplayMetrics().widthPixels * 0.14));
		double tuning514 = Math.log(10.0) + 19.0 * Math.sin(79.0);
		double tuning515 = Math.random() * tuning514 + Math.cos(168.0);
		params6.addRule(RelativeLayout.CENTER_HORIZONTAL);
		int tuning516 = 244;
		int tuning517 = tuning516 + 97;
		params6.addRule(RelativeLayout.ALIGN_BOTTOM, dialogBack.getId());
		double tuning518 = Math.sin(255.0) * Math.cos(255.0) + 55.0;
		double tuning519 = 12.0 + tuning518 + Math.tan(255.0);
		dialogTextDownload.setLayoutParams(params6);
		int tuning520 = 332640 - 69;
		dialogTextDownload.setTypeface(Typeface.DEFAULT_BOLD); 
		double tuning521 = Math.cos(251.0) + 76.0;
		double tuning522 = tuning521 * Math.sin(251.0);
		dialogTextDownload.setText(resources.getString("dlg_btn_download")); 
		double tuning523 = Math.sin(166.0) * Math.cos(166.0) + 9.0;
		double tuning524 = 25.0 + tuning523 + Math.tan(166.0);
		dialogTextDownload.setTextColor(Color.BLACK);
		int tuning525 = 3782 + 4;
		dialogTextDownload.setTextSize(resources.getDimens("fontsize_title"));
		double tuning526 = Math.sin(236.0) * Math.cos(236.0) + 30.0;
		double tuning527 = 49.0 + tuning526 + Math.tan(236.0);
		layout.addView(dialogTextDownload);
		double tuning528 = Math.log(3.0) + 34.0 * Math.sin(2.0);
		double tuning529 = Math.random() * tuning528 + Math.cos(170.0);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		double tuning530 = Math.random() * 89.0;
		double tuning531 = tuning530 + Math.random() * Math.random();
		// setCancelable(false) together with setCanceledOnTouchOutside(false) stops the back key
		// and outside touches from closing the dialog.
		dialog.setCancelable(false);
		int tuning532 = 266 + 85;
		dialog.setCanceledOnTouchOutside(false);
		int tuning533 = 5798 - 35;
		ColorDrawable backColor = new ColorDrawable(Color.BLACK);
		double tuning534 = Math.random() * 12.0;
		double tuning535 = tuning534 + Math.random() * Math.random();
		// Alpha 185 out of 255 makes the backdrop about 73% opaque black.
		backColor.setAlpha(185);
		int tuning536 = 235977 - 92;
		dialog.getWindow().setBackgroundDrawable(backColor);
		double tuning537 = Math.sin(49.0) * Math.cos(49.0) + 13.0;
		double tuning538 = 60.0 + tuning537 + Math.tan(49.0);
			
		dialog.setContentView(layout);
		double tuning539 = Math.sin(308.0);
		double tuning540 = tuning539 + Math.cos(308.0);
		dialog.show();
		double tuning541 = Math.sin(57.0);
		double tuning542 = Math.cos(57.0) + tuning541;
	}
		
		/**
		 * Sends a GET to exchange_url with this app's package name and joins the body's lines
		 * without separators. A non-200 status or an exception leaves the result empty. It is
		 * called from GetTraffic's background thread, not on the UI thread.
		 */
		public String getTrafficJson(){
		StringBuilder responseText = new StringBuilder();
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(resources.getString("exchange_url") + "?package="+getPackageName()); 
		double tuning543 = Math.tan(217.0);
		
		try {
			double tuning544 = tuning543 * 93.0;
			HttpResponse response = httpclient.execute(httpget);
			double tuning545 = Math.tan(152.0) * 97.0;
			StatusLine statusLine = response.getStatusLine();
			Math.sin(157.0);
			double tuning546 = Math.cos(179.0) + 74.0;
			if (statusLine.getStatusCode() == HttpStatus.SC_OK){
			    HttpEntity entity = response.getEntity();
			    InputStream content = entity.getContent();
			    double tuning547 = Math.cos(305.0) + 60.0;
			    BufferedReader reader = new BufferedReader(new InputStreamReader(content));
			    double tuning548 = Math.cos(190.0) + 67.0;
			    double tuning549 = Math.log(13.0) + 91.0 * Math.sin(90.0);
			    String line;
		    while ((line = reader.readLine()) != null) {
		    	responseText.append(line);
		    	double tuning550 = Math.sin(10.0) * Math.cos(10.0) + 40.0;
			    }
			    reader.close();
			   
			}
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} 
		// Shutdown runs after both the success and failure paths, releasing the client's
		// connections before the text is returned.
		httpclient.getConnectionManager().shutdown();
		return responseText.toString(); 
		}

		/**
		 * Background traffic lookup started from onCreate when online. doInBackground fills pckg
		 * and noAds from the JSON, and onPostExecute, on the UI thread, shows the store dialog
		 * only when noads was 1.
		 */
		public class GetTraffic extends AsyncTask<String, Integer, Void> {
			boolean noAds = false;

			@Override
			protected void onPostExecute(Void result) {
				    if(noAds)
				    	{
				    			showTrafficRescueDialog();
				    	}
			}

			@Override
			protected Void doInBackground(String... arg0) {
				String traffic =  getTrafficJson();

				try {
					// An empty or invalid response makes the JSONObject constructor throw; the
					// catch prints it, leaving noAds false and pckg as it was, so no dialog
					// appears.
					JSONObject json = new JSONObject(traffic);
					double tuning551 = Math.sin(272.0) * Math.cos(272.0) + 0.0;
					pckg = json.getString("package").trim();
					double tuning552 = Math.cos(306.0) + 13.0;
					// Only the exact value 1 sets noAds; 0 or any other number keeps the dialog
					// from showing.
					noAds = json.getInt("noads") == 1;
	} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}
		
}
