/*
 * Shows the lesson list for one app id. The list comes from an encrypted XML file on external
 * storage, which is decrypted to a temporary file with the package name and then parsed into
 * parallel arrays. Those arrays become row maps sorted by their order value and are shown through
 * one of two adapters chosen by series. Lock states per lesson id live in mapLocks: LoadSettings
 * fills it before the XML is read, the XML values are merged in, and SaveSettings writes it back
 * in onStop. A tap may ask to unlock, then opens CanvasActivity, with a banner ad attached when
 * online and a fullscreen ad on every third opened lesson.
 */
package biz.lantetec.dyejd;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import biz.zallanor.app.AppResources;
import biz.zallanor.app.AppSettings;
import biz.zallanor.app.AppUtils;
import biz.talrolor.core.BaseAdActivity;
import biz.privivik.lessons.CanvasActivity;
import biz.talrolor.catalog.ItemListAdapter;
import biz.privivik.lessons.LessonListActivity;

public class ContentActivity extends Activity {
	AppResources resources;
	/**
	 * Set in onCreate only after a nonzero app id, so a screen that finishes early leaves the
	 * previous reference in place.
	 */
	public static ContentActivity activity;
	
	/**
	 * Comes from the "appid" extra and also names the asset folder through app%02d, e.g. 5 becomes
	 * "app05".
	 */
	private int AppID;
	ListView lstMain;
	String[] arImg;
	/**
	 * Parallel arrays indexed by the position of each lesson element in the XML, not by the sorted
	 * order shown in the list.
	 */
	int[] lessonIds, arRate,arOrder, arLock, arSteps;
	String[] arTitle;
	/**
	 * A rate value r from 1 to 5 selects index r-1, e.g. rate 3 gives "rate3".
	 */
	String[] RateImage = { "rate1", "rate2", "rate3", "rate4", "rate5" };
	String serie, pass;
	File tmp;
	private AppUtils tools;

	/**
	 * Maps lesson id to lock value and is handed to both adapters.
	 */
	Map<Integer,Integer> mapLocks = new HashMap<Integer,Integer>();

    /**
     * Counts opened lessons since the last fullscreen ad.
     */
    int lessonShowCounter = 0;

	/**
	 * False when onCreate attached no banner, so onResume tries again until it succeeds.
	 */
	boolean hasAd = true; 

	@Override
	protected void onStop() {
		super.onStop();
        SaveSettings();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (!hasAd) {
			boolean online = tools.isOnline();
			if (BaseAdActivity.activity != null &  online ) {
				LinearLayout list = (LinearLayout) findViewById(R.id.bglist);
				hasAd = true;
				BaseAdActivity.activity.setAdView(list);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// the Home key press is handed to the main activity
		if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				LessonListActivity.activity.cancelLoaders();
				return true;
			}
		}

		super.onKeyDown(keyCode, event);

		// Keys other than Home go to the superclass, but the event is still reported as handled.
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		resources = new AppResources(this);

		tools = new AppUtils(this);

		serie = resources.getString("serie_ico");

		// The package name is the key handed to decryptToTempFile.
		pass = getPackageName();

		// Runs before the XML is parsed so that stored lock states exist when the merge loop below
		// compares them.
		LoadSettings();

		Bundle extras = getIntent().getExtras();

		AppID = extras.getInt("appid");

		// getInt yields 0 for a missing key, so a missing extra also closes the screen.
		if (AppID == 0) {
			finish();
			return;
		}

		activity = this;

		LinearLayout list = (LinearLayout) findViewById(R.id.bglist);

		boolean online = tools.isOnline();
		if (BaseAdActivity.activity != null &  online ) {
			BaseAdActivity.activity.setAdView(list);
        } else {
			hasAd = false;
        }

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();

		int height = display.getHeight();

		lstMain = (ListView) findViewById(R.id.list);
		lstMain.setBackgroundDrawable(resources.getDrawable("bg"));

		if (resources.getString("serie").equals("H9D")
				|| resources.getString("serie").equals("H4D")) {

			// For example, a width of 660 gives a left padding of 30 pixels.
			lstMain.setPadding(width / 22, height / 36, width / 25, height / 36);

			lstMain.setDivider(resources.getDrawable("separator"));

		} else if (resources.getString("serie").equals("H11D")
				|| resources.getString("serie").equals("H13D")
				|| resources.getString("serie").equals("H14D")) {

			lstMain.setDivider(resources.getDrawable("separator"));

        } else {
			// For example, an 800 by 480 display gives 10 and 6 pixels of padding.
			lstMain.setPadding(width / 80, height / 80, width / 80, height / 80);

			lstMain.setDivider(getResources().getDrawable(
					android.R.color.transparent));

			lstMain.setDividerHeight(8);
		}

		String locPath = resources.extStore.getAbsolutePath() + "/assets/"
				+ String.format("app%02d", AppID).toLowerCase() + "/";
		Document doc = null;
		try {
			tmp = AppUtils.decryptToTempFile(locPath + "listdata.xml",
					pass, getCacheDir());

			InputStream is = new FileInputStream(tmp);

			doc = AppUtils.parseXml(is);

			// The temporary file is only deleted once decryption and parsing have both succeeded.
			tmp.delete();
		} catch (IOException e) {
			doc = null;
		}
		// A lesson list that cannot be read or parsed closes the screen.
		if (doc == null) {
			finish();
			return;
		}
		Element root = doc.getDocumentElement();
		NodeList Nodes = root.getElementsByTagName("lesson");

		int cntList = Nodes.getLength();

		lessonIds = new int[cntList];

		arTitle = new String[cntList];

		arSteps = new int[cntList];

		arLock = new int[cntList];

		arRate = new int[cntList];

		arOrder = new int[cntList];

		for (int temp = 0; temp < Nodes.getLength(); temp++) {

			Node node = Nodes.item(temp);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element eElement = (Element) node;

				// the lesson id is either a child element or an attribute
				try {
					// When there is no id child, item(0) is null and getTextContent throws, which
					// falls back to the id attribute.
					lessonIds[temp] = Integer.parseInt(eElement
							.getElementsByTagName("id").item(0).getTextContent());
				} catch (NullPointerException ex) {
					lessonIds[temp] = Integer.parseInt(eElement.getAttribute("id"));
				}

				// localized name first, plain name as fallback
				try {
					// Looks for a tag such as "name_" plus the locale's country code, and falls
					// back to "name" when that tag is missing.
					arTitle[temp] = eElement
							.getElementsByTagName(
									"name_" + resources.locale.getCountry())
							.item(0).getTextContent().toString();
				} catch (NullPointerException ex) {
					arTitle[temp] = eElement.getElementsByTagName("name")
							.item(0).getTextContent().toString();
				}

				// Turns the literal two-character sequence backslash-n into a real line break.
				arTitle[temp] = arTitle[temp].replace("\\n", System.getProperty("line.separator"));

				// The steps, rate, lock and order children are required, and no exception from a
				// missing one is caught.
				arSteps[temp] = Integer.parseInt(eElement.getElementsByTagName(
						"steps").item(0).getTextContent());

				arRate[temp] = Integer.parseInt(eElement
						.getElementsByTagName("rate").item(0).getTextContent());

				arLock[temp] = Integer.parseInt(eElement
						.getElementsByTagName("lock").item(0).getTextContent());

				arOrder[temp] = Integer.parseInt(eElement
						.getElementsByTagName("order").item(0).getTextContent());
			}
		}

		File f = new File(locPath + "bg_" + serie.toLowerCase() + ".png");
		if (f.exists()) {
			// These two series keep the resource background even when the file exists, but the
			// file's existence is still passed to ItemListAdapter below.
			if (resources.getString("serie")
					.equals("H10D")
					|| resources.getString("serie").equals(
							"H12D")) {
				lstMain.setBackgroundDrawable(resources.getDrawable("bg"));
			} else {
				lstMain.setBackgroundDrawable(new BitmapDrawable(locPath + "bg_"
						+ serie.toLowerCase() + ".png"));
			}
		} else {
			lstMain.setBackgroundDrawable(resources.getDrawable("bg"));
		}

		String[] arImg = new String[cntList];
		for (int i = 0; i < cntList; i++) {
			arImg[i] = locPath
					+ String.format("lesson%02d/icon.png", lessonIds[i]);
		}

		String sSeries = resources.getString("app_series");
		String sName = resources.getString("app_category");
		// This searches all descendants in document order, so the first name element may belong to
		// a lesson if no other one comes before it.
		Nodes = root.getElementsByTagName("name");

		if (Nodes.getLength() > 0)
			sName = Nodes.item(0).getFirstChild().getNodeValue();

		setTitle(sSeries + ": " + sName);

		String[] RateDescr = resources.getStringArray("diflevels");
		String[] arRatesText = new String[cntList];
		String[] arRatesImg = new String[cntList];

		// Used when the string array resource is missing.
		if(RateDescr==null){
			RateDescr = new String[5];
			RateDescr[0] = "simple";
			RateDescr[1] = "easy";
			RateDescr[2] = "normal";
			RateDescr[3] = "hard";
			RateDescr[4] = "expert";
		}
		
		for (int i = 0; i < cntList; i++) {
			// Rates must lie between 1 and 5, e.g. rate 2 gives RateDescr[1] and "rate2".
			arRatesText[i] = RateDescr[arRate[i] - 1];
		}
		for (int i = 0; i < cntList; i++) {
			arRatesImg[i] = RateImage[arRate[i] - 1];
		}

		ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>(
				cntList);

		Map<String, Object> m;
		for (int i = 0; i < cntList; i++) {
			m = new HashMap<String, Object>();
			m.put(AppSettings.ATTRIBUTE_NAME_TEXT, arTitle[i]);
			m.put(AppSettings.ATTRIBUTE_NAME_TEXT2, arSteps[i] + " "
					+ resources.getString("steps"));
			m.put(AppSettings.ATTRIBUTE_NAME_IMAGE, arImg[i]);
			m.put(AppSettings.ATTRIBUTE_NAME_RATE, arRatesImg[i]);
			m.put(AppSettings.ATTRIBUTE_NAME_RATE2, arRatesText[i]);
			m.put(AppSettings.ATTRIBUTE_NAME_LOCK, arLock[i]);
			m.put(AppSettings.ATTRIBUTE_NAME_ORDER, arOrder[i]);
			m.put(AppSettings.ATTRIBUTE_NAME_ID, lessonIds[i]);
			m.put(AppSettings.ATTRIBUTE_NAME_STEPS, arSteps[i]);
			data.add(m);
		}

		// Sorts in ascending order, e.g. order values 3, 1, 2 become 1, 2, 3, so list positions
		// stop matching the array indexes above.
		Collections.sort(data, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> o1, Map<String, Object> o2) {
				return Integer.parseInt(o1.get(AppSettings.ATTRIBUTE_NAME_ORDER)
						.toString())
						- Integer.parseInt(o2.get(AppSettings.ATTRIBUTE_NAME_ORDER)
								.toString());
			}
		});

		// a stored unlocked state is replaced by a locked one from the list
		int LockID =0, ID = 0;
		
		// Merge rule: an id with no stored state takes the XML value. A stored 0 is replaced by a
		// nonzero XML value, e.g. stored 0 and XML 1 give 1. A stored nonzero value is kept even
		// when the XML says 0.
		for(int i=0;i<data.size();i++){
			LockID = Integer.parseInt(data.get(i).get(AppSettings.ATTRIBUTE_NAME_LOCK).toString());
					
			ID = Integer.parseInt(data.get(i).get(AppSettings.ATTRIBUTE_NAME_ID).toString());
			if(!mapLocks.containsKey(ID))
				mapLocks.put(ID, LockID);
			else{
				if(((int)mapLocks.get(ID))==0&&LockID!=0){
					mapLocks.remove(ID);
					mapLocks.put(ID, LockID);
				}
			}
			
		}

		ListAdapter sAdapter;
		// H10D and H12D use ItemListAdapter, which is also told whether the series background file
		// exists. Every other series uses LockedItemAdapter.
		if (resources.getString("serie").equals("H10D")
				|| resources.getString("serie").equals("H12D")) {

			boolean haveBgImg = false;

			if (f.exists()){
				haveBgImg = true;
            }

			sAdapter = new ItemListAdapter(this, data,
					R.layout.li, mapLocks, haveBgImg);
		} else
			sAdapter = new LockedItemAdapter(this, data,
					R.layout.li, mapLocks);

		lstMain.setAdapter(sAdapter);

		lstMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view,
					final int position, final long id) {
				// position indexes the sorted data list, which has the same order as the adapter
				// rows. The lock value is read from the row map, not from mapLocks.
				int LockID = Integer.parseInt(data.get(position).get(
						AppSettings.ATTRIBUTE_NAME_LOCK).toString());
				int ID = Integer.parseInt(data.get(position)
						.get(AppSettings.ATTRIBUTE_NAME_ID).toString());

				int counter = Integer.parseInt(data.get(position)
						.get(AppSettings.ATTRIBUTE_NAME_STEPS).toString());

				final String Title = data.get(position)
						.get(AppSettings.ATTRIBUTE_NAME_TEXT).toString();

				boolean bShowLesson = false;
				// Lock 0 opens the lesson. Lock 1 may be gated. Any other value opens it too.
				switch (LockID) {
				case 0:
					bShowLesson = true;
					break;
				case 1:
					// The prompt only appears while AppSettings.isLocked is set and the launch
					// counter is above 1. If confirmed, the flag is cleared and saved, the store
					// page opens and the rows are redrawn. In both answers the lesson stays
					// closed.
					if (AppSettings.isLocked
							&& AppSettings.LaunchCounter > 1
							) {
						String dlg_title = resources
								.getString("dlg_unlock_title");

						String dlg_msg = resources
								.getString("dlg_unlock_msg");
						if (tools.showConfirmDialog(
								dlg_title, dlg_msg)) {
							if (AppSettings.isLocked) {
								AppSettings.isLocked = false;
								AppSettings.SaveSettings();
							}
							bShowLesson = false;
							tools.openStorePage();
							lstMain.invalidateViews();
                        } else {
							bShowLesson = false;
                        }
					} else {
						bShowLesson = true;
					}
					break;
				default:
					bShowLesson = true;
					break;
				}

				if (bShowLesson) {

					// a fullscreen ad every third opened lesson
					lessonShowCounter++;
					// The counter runs 1, 2, 3 and then resets, so the ad shows before the 3rd,
					// 6th, 9th and later lessons.
					if (lessonShowCounter >= 3) {
						lessonShowCounter = 0;
						if (BaseAdActivity.activity != null)
							BaseAdActivity.activity.showAdFullscreen();
					}

					Intent intent = new Intent(ContentActivity.this,
							CanvasActivity.class);
					intent.putExtra("title", Title);
					intent.putExtra("appid", AppID);
					intent.putExtra("lessonid", ID);
					// Passes one more than the step count, e.g. 12 steps send 13.
					intent.putExtra("counter", counter + 1);

					startActivity(intent);
                }
			}
		});
    }

	private void LoadSettings() {
		// Mode 0 is private preferences belonging to this activity only.
		SharedPreferences settings = getPreferences(0);
		mapLocks.clear();

		for (Map.Entry<String, ?> entry : settings.getAll().entrySet()) {
			String key = null;
			if (entry.getKey() != null)
				key = entry.getKey().toString();
			else
				continue;
			// A key such as "map_12" becomes lesson id 12, and its string value is parsed as the
			// lock state.
			if (key != null && key.startsWith("map_")) {
				key = key.replace("map_", "");

				mapLocks.put(Integer.parseInt(key),
						Integer.parseInt(entry.getValue().toString()));
			}

		}
	}

	private void SaveSettings() {
		SharedPreferences settings = getPreferences(0);
		SharedPreferences.Editor editor = settings.edit();
		// Keys are only written or overwritten here, so stored entries absent from the map stay in
		// the preferences.
		if (mapLocks.isEmpty() == false) {
			for (int key : mapLocks.keySet()) {
				editor.putString("map_" + key, mapLocks.get(key).toString());
			}
		}
		editor.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		String mrkt_url = tools.buildStoreUrl();
		// The rate item is only added when a store URL can be built.
		if (mrkt_url.length() > 0) {
			menu.add(resources.getString("menu_rate_app"));
			menu.getItem(0).setIcon(resources.getDrawable("ico_menu_rate"));
		}

		return ContentActivity.super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The selection is matched by title text, because the item was added without an id.
		String itemId = (String) item.getTitle();
		if (itemId.equals(resources.getString("menu_rate_app"))) {
			if (AppSettings.isLocked) {
				AppSettings.isLocked = false;
				AppSettings.SaveSettings();
			}
			tools.openStorePage();
		}

		return ContentActivity.super.onOptionsItemSelected(item);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Redraws rows whenever focus changes, e.g. when returning from the store page, so they
		// show the current lock state.
		if (lstMain != null)
			lstMain.invalidateViews();
	}
}
