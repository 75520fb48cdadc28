/*
 * Holds app-wide settings as static fields, with fixed file names, lock modes, status tags and
 * list attribute keys. Only the launch counter and the lock flag persist, in the private
 * preferences file named by PREFS_NAME. Callers must set mContext first. LoadSettings then copies
 * the stored values into the fields, and SaveSettings writes the fields back.
 */
package biz.zallanor.app;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettings {


	/**
	 * Persisted under the key "LaunchCounter". LoadSettings resets it to 0 when the key was never
	 * saved.
	 */
	public static long LaunchCounter = 0;
	
	static final private String PREFS_NAME = "H2D_PREFS";
	
	/**
	 * Both LoadSettings and SaveSettings call getSharedPreferences on this context, so it must be
	 * non-null before either runs.
	 */
	public static Context mContext;
	public static String deviceId;
    public static String country;


	public static int serverPref;

    public static final String xmlDataFixFile = "maindatalist_fix.xml";
    public static final String xmlDataFile = "maindatalist.xml";
    public static final String xmlCategoriesFile = "categorylist.xml";
    
    public static final String zipAssets = "assets.zip";
    
	 /**
	  * Stored under the key "ItemsLock". It starts true and stays true after loading if nothing
	  * was saved.
	  */
	 public static boolean isLocked = true;
	 
	 /**
	  * Lock modes are distinct ints from 0 to 5.
	  */
	 public static final int LOCK_NO = 0;
     public static final int LOCK_RATE = 1;
	 public static final int LOCK_BUY = 2;
	 public static final int LOCK_POLL = 3;
	 public static final int LOCK_VIDEO = 4;
     public static final int LOCK_PROMOTE = 5;

	 public static final String appNEW = "new";
	 public static final String appUPD = "upd";
	 public static final String appHIDE = "hide";
	 public static final String appSAME = "";
	 
	 public static final int alfaOn = 100;
	 public static final int alfaOff = 255;
	 public static final String imgExt = ".png";
	 public static final String imgExt2 = ".jpg";

     public static final String imgIconFile = "icon_";
     public static final String imgIconLockFile = "icon_lock.png";
     public static final String imgLoadedFile = "icon_loaded.png";
     public static final String imgBackgroundFile = "bg.png";
     public static final String xmlDataFile2 = "maindata2.xml";
	 public static final String xmlListFile = "listdata.xml";
     public static final String nameNoMedia = ".nomedia";


     public static final String namePxLesson = "lesson";
     public static final String namePxApp = "app";
     public static final String namePxStep = "step_";


	 public static final long MaxLaunchCounter = 3;
	 public static String ServerURL = "";
	 
	 
	 public static String ATTRIBUTE_NAME_TEXT = "text";
	 public static String ATTRIBUTE_NAME_TEXT2 = "text2";
     public static String ATTRIBUTE_NAME_IMAGE = "image";
	 public static String ATTRIBUTE_NAME_IMAGE_LOCK = "image2";
	 public static String ATTRIBUTE_NAME_LOCK = "lock";
	 public static String ATTRIBUTE_NAME_ORDER = "order";
	 public static String ATTRIBUTE_NAME_ID = "id";
	 public static String ATTRIBUTE_NAME_IMAGE_STATUS = "status";
	 public static String ATTRIBUTE_NAME_LOADED = "loaded";   

	 public static String ATTRIBUTE_NAME_LOADING = "loading";
	 public static String ATTRIBUTE_NAME_PROGRESS = "progress";
	 public static String ATTRIBUTE_NAME_CATEGORY = "category";

	 public static String ATTRIBUTE_NAME_RATE = "rate";
     public static String ATTRIBUTE_NAME_RATE2 = "ratedescr";
     public static String ATTRIBUTE_NAME_HIDE = "hide";
	 public static String ATTRIBUTE_NAME_STEPS = "steps";

	 /**
	  * Reassigned on every load and save, so it always points at the PREFS_NAME file of the
	  * current mContext.
	  */
	 private static SharedPreferences settings;

     public static void LoadSettings(){
    	 
    	 // Mode 0 is Context.MODE_PRIVATE.
    	 settings = mContext.getSharedPreferences(PREFS_NAME, 0);
    	 LaunchCounter = settings.getLong("LaunchCounter", 0);
 isLocked = settings.getBoolean("ItemsLock", true);

    	 
     }
     
     /**
      * Writes the current static values, so calling this before LoadSettings overwrites stored
      * data with the defaults 0 and true.
      */
     public static void SaveSettings(){
          settings = mContext.getSharedPreferences(PREFS_NAME, 0);
    	  
          SharedPreferences.Editor editor = settings.edit();


 editor.putLong("LaunchCounter", LaunchCounter);
 editor.putBoolean("ItemsLock", isLocked);

 // commit() writes synchronously, blocking the calling thread until the disk write finishes.
 editor.commit();
     } 

}
