/*
 * Helpers for an Android app. They detect which store installed it and build store links, show
 * dialogs that block until answered, and fetch or parse XML files that carry a version number.
 * They also download and unzip files, check that unpacked content exists under the external cache
 * directory, and XOR-mask the first 1000 bytes of files. Instance methods need the Context given
 * to the constructor and the AppResources built from it; static methods work only on streams,
 * paths and URLs. Server requests go through openServerConnection, which fills the '#' in
 * AppSettings.ServerURL with a random number from pickServerNumber. isLoaded chains
 * decryptToTempFile, XORInputStream and parseXml to read a masked list file. Most failures are
 * printed and turned into null, -1, 1, false or an empty string rather than thrown.
 */
package biz.zallanor.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import biz.lantetec.dyejd.ContentActivity;
import biz.privivik.lessons.LessonListActivity;

public class AppUtils {

	/**
	 * Tag used only by the restart dialog's log line.
	 */
	private String LOG_TAG = "myLogs";
	private Context mContext;
	/**
	 * Last button choice from showConfirmDialog. Listeners write it before ending the nested loop,
	 * and the method reads it right after, so it is shared state between one dialog's callbacks
	 * and its caller.
	 */
	private boolean mResult;
	/**
	 * Looks up dialog titles and button labels by string key, such as "dlg_btn_yes".
	 */
	AppResources resources;//Application resources class file
	
    /**
     * Return values of getAppStoreType; buildStoreUrl switches on them.
     */
    public static final int APPSTORE_NONE = 0;
    public static final int APPSTORE_GOOGLE = 1;
    public static final int APPSTORE_AMAZON = 2;
    
    public static final int DLG_RETURN_NO = 0;
    public static final int DLG_RETURN_YES = 1;
    public static final int DLG_RETURN_RATE = 2;
	
	public AppUtils(Context cntx)
	{
		mContext = cntx;
		resources = new AppResources(mContext);
	}
	

    /**
     * An empty developer name picks the market-scheme link for APPSTORE_GOOGLE and leaves the
     * showAll flag off for APPSTORE_AMAZON.
     */
    public String buildStoreUrl()
    {
        return buildStoreUrl("", mContext.getPackageName());
    }

    public String buildStoreUrl(String devName)
    {
        return buildStoreUrl(devName, mContext.getPackageName());
    }

    /*
        Returns type of application store from where
        application was downloaded
    */
    public int getAppStoreType()
    {
        // Stays APPSTORE_NONE when there is no installer record or the installer matches no known
        // prefix.
        int result = APPSTORE_NONE;

        PackageManager pkgMgr = mContext.getPackageManager();
        String installerPackageName = pkgMgr.getInstallerPackageName(mContext.getPackageName());
        // Null and empty installer names are treated the same, so one length check covers both.
        if (installerPackageName == null) installerPackageName = "";
        if (installerPackageName.length() != 0) {
            // Matching is by prefix only; for example, an installer name beginning with
            // "com.google" gives APPSTORE_GOOGLE.
            if (installerPackageName.startsWith("com.android") || installerPackageName.startsWith("com.google")) {
                result = APPSTORE_GOOGLE;
            } else
            if (installerPackageName.startsWith("com.amazon") || installerPackageName.startsWith("com.amazon.venezia")) {
                result = APPSTORE_AMAZON;
            }
        }
        return result;
    }

    /*
        Creates external application store URL based on application's package name,
        for example: "market://details?id=com.my.application.pkg"
    */
    public String buildStoreUrl(String promoDevName, String promoPkgName)
    {
        // Stays empty for APPSTORE_NONE, because the switch has no default case; callers read an
        // empty result as "no store".
        String result = "";

        switch(getAppStoreType())
        {
            // A non-empty developer name selects the https web page form of the details link; an
            // empty one selects the market: scheme form. Both end with promoPkgName.
            case APPSTORE_GOOGLE:
                // developer
                if (promoDevName.length() > 0)
                    result = "https://play.google.com/store/apps/details?id="+promoPkgName;
                else
                    result = "market://details?id="+promoPkgName;
                break;
            case APPSTORE_AMAZON:
                // The Amazon link always carries the package; showAll=1 is appended only when a
                // developer name is given.
                result = "amzn://apps/android?p="+promoPkgName;
                if (promoDevName.length() > 0)
                    result += "&showAll=1";
        }
        return result;
    }

    /*
        Opens application store URL with current app
        (based on application's package name).
        Call this method to allow users to rate your app.
    */
    public void openStorePage()
    {
        // Asks for the current package's link with an empty developer name.
        String storeUrl = buildStoreUrl("");
        // With no detected store the URL is empty and no activity is started.
        if (storeUrl.length() > 0)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
            mContext.startActivity(intent);
        }
    }
    
    /*
        Shows YES/NO confirmation dialog
        Example of usage:
            if (showConfirmDialog("Test Title", "Test Text"))
            {
                // User pressed YES
            }
            else {
                // User pressed NO
            }
    */
    public boolean showConfirmDialog(String dlgTitle, String dlgText)
    {
    	 // The Handler belongs to the calling thread's Looper and only throws. That throw unwinds
    	 // the nested Looper.loop() below, which lets this method wait until a button is pressed
    	 // yet still return a value. The calling thread must have a Looper.
    	 final Handler handler = new Handler()
    	    {
    	      public void handleMessage(Message mesg)
    	      {
    	        throw new RuntimeException();
    	      }
    	    };
    	AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
    	alert.setTitle(dlgTitle);
    	
    	alert.setMessage(dlgText);
    	
    	alert.setPositiveButton(resources.getString("dlg_btn_yes"), new DialogInterface.OnClickListener()
    	{
			public void onClick(DialogInterface dialog, int whichButton) 
			{  
		            // Set before the message is posted, so the value is in place when the loop
		            // unwinds and the method returns.
		            mResult = true;
		            handler.sendMessage(handler.obtainMessage());
			}
		});
    	alert.setNegativeButton(resources.getString("dlg_btn_no"), new DialogInterface.OnClickListener() 
    	{
			public void onClick(DialogInterface dialog, int whichButton) {
				 mResult = false;
				 handler.sendMessage(handler.obtainMessage());
			}
		});
    	alert.show();
    	
    	try
        {
          // Runs the thread's message queue inside this call, so the dialog is drawn and its
          // clicks delivered while the method has not returned. The listener's message ends it
          // through the handler's RuntimeException, which is caught and dropped.
          Looper.loop();
        }
        catch(RuntimeException e2){}
    	
    	return mResult;
    }
    
    /*
	 * Shows application restart dialog and restarts
	 * the application when the user confirms
	 */
	public void showRestartDialog()
	{
		// Same nested-loop mechanism as showConfirmDialog: the handler's exception ends the
		// Looper.loop() below once the button has done its work.
		final Handler handler = new Handler()
	    {
	      public void handleMessage(Message mesg)
	      {
	        throw new RuntimeException();
	      }
	    };
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setTitle(resources.getString("load_complete"));
		alert.setMessage(resources.getString("load_restart"));
		// Not cancelable, so only the positive button can post the message that ends the nested
		// loop.
		alert.setCancelable(false);
		alert.setPositiveButton(resources.getString("promo_install"),
				new DialogInterface.OnClickListener() 
				{
		           public void onClick(DialogInterface dialog, int whichButton) 
		           {
		           	// Records isUpdated=true in the "UPDATE" preferences before the app restarts,
		           	// so the restarted app can read it. commit() writes synchronously.
		           	SharedPreferences settings = mContext.getSharedPreferences("UPDATE", Context.MODE_PRIVATE);
		        	SharedPreferences.Editor editor = settings.edit();
		        	editor.putBoolean("isUpdated", true);
		        	editor.commit();
		        	Log.e(LOG_TAG, "Restarting application...");
		            //Restarting application
		            if (LessonListActivity.activity != null)
		            {
		            	// Loaders are cancelled before the list activity finishes.
		            	LessonListActivity.activity.cancelLoaders();
		            	LessonListActivity.activity.finish();
		            }
		            if(ContentActivity.activity != null)
		            {	
		            	ContentActivity.activity.finish();
		            }
		            // From here on this instance holds the application context instead of the one
		            // passed to the constructor; later calls on it use that context.
		            mContext = mContext.getApplicationContext();
		            PackageManager pm = mContext.getPackageManager();
		            Intent mStartActivity = pm.getLaunchIntentForPackage(mContext.getPackageName());
		            // CLEAR_TOP brings the launch activity to the front, clearing activities above
		            // it in its task.
		            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		            mContext.startActivity(mStartActivity);
		            
		            // Posted last, after the launch intent has been sent, so the nested loop ends
		            // only once the restart has been requested.
		            handler.sendMessage(handler.obtainMessage());
		           }
		        });
		alert.show();
		try
        {
          Looper.loop();
        }
        catch(RuntimeException e2){}
	}
    
	/**
	 * Parses the stream into a DOM and always closes the stream. It returns null on parse,
	 * configuration or I/O errors, printing the stack trace.
	 */
	public static Document parseXml(InputStream is)
	{  
		Document dom = null;  
	    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();  
	      
	    try 
	    {  
	      DocumentBuilder db = dbf.newDocumentBuilder();  
	      try
	        {
	    	dom = db.parse(is);
	    	}
	          catch (SAXException e) 
	          {
	            e.printStackTrace();
	          }  
	        finally 
	        {
	          if (is != null) 
	          {
	            // Closing happens in finally, so the caller's stream is consumed and closed even
	            // when parsing fails.
	            is.close();
	          }
	        }
	    } catch (MalformedURLException e) 
	    {  
	      e.printStackTrace();  
	    } catch (FileNotFoundException e) 
	    {  
	      e.printStackTrace();  
	    } catch (IOException e) 
	    {  
	      e.printStackTrace();  
	    } catch (ParserConfigurationException e) 
	    {  
	      e.printStackTrace();  
	    }  
	      
	  if (dom != null)
	  {
		  // Merges adjacent text nodes, so getFirstChild() on an element yields its whole text;
		  // the version readers rely on this.
		  dom.getDocumentElement().normalize();
	  }
	  return dom;  
	}
	  
	/**
	 * url is not a full address. It is appended to the server base chosen by openServerConnection,
	 * and the result is left unnormalized; readRemoteVersion normalizes it.
	 */
	public Document readXmlFromUrl(String url)
	{
	  Document dom = null;
	  URLConnection urlConnection = null;
	  
	  try 
	  {
		urlConnection = openServerConnection(url);
	    InputStream in = null;
	    
	    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();  
	    DocumentBuilder db = dbf.newDocumentBuilder();  
	    try 
	    {  
	        in = urlConnection.getInputStream();
	        // Any parse error is printed and dom stays null; the stream is closed in the finally
	        // block below.
	        dom = db.parse(in);
	    }catch (SAXException e) 
	    {  
	    	e.printStackTrace();  
	    } finally 
	    {  
	      if (in != null) 
	      {  
	    	  in.close();  
	      }  
	    }//try InputStream  
	  } catch (MalformedURLException e) 
	  {  
	    e.printStackTrace();  
	  } catch (FileNotFoundException e) 
	  {  
	    e.printStackTrace();  
	  } catch (IOException e) 
	  {  
	    e.printStackTrace();  
	  } catch (ParserConfigurationException e) 
	  {  
	     e.printStackTrace();  
	  }//try URLConnection  
	  return dom;  
	}
	
	/**
	 * Counts entries directly inside an assets folder (not subfolders) whose names start with
	 * firstPart and end with ext. For example, "lesson01.xml", "lesson02.xml" and "icon.png" with
	 * ext ".xml" and firstPart "lesson" give 2.
	 */
	public int countAssetFiles(String folder, final String ext, final String firstPart)
	{
		String[] files = null;
		int count = 0;
		try
		{
			files = mContext.getAssets().list(folder);
		}
		catch (IOException e1) 
		{
			e1.printStackTrace();
			// If the asset folder cannot be listed, the count is 0.
			return count;
		}
		for(String filenm: files)
		{
			Log.v("FL", filenm);
			if (filenm.endsWith(ext) && filenm.startsWith(firstPart)) 
			{
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Same counting as countAssetFiles, but on a filesystem directory.
	 */
	public int countFiles(String folder, final String ext, final String firstPart)
	{
		File dir = new File(folder);
		File[] files = dir.listFiles();
		int count = 0;
		// listFiles() returns null for a missing path or a non-directory, which yields 0.
		if (files == null)
			return count;
		for(File f : files)
		{
			String filenm = f.getName();
			Log.v("FL", filenm);
			if (filenm.endsWith(ext) && filenm.startsWith(firstPart)) 
			{
				count++;
			}
		}
		return count;
	}
	
	public int readRemoteVersion(String url)
	  {
	    // Returns -1 when the document cannot be fetched or parsed, or has no <version> element.
	    int version = -1;
	    // -1 if no remote version exists, otherwise the remote version number
	    // Call method, defined above
	    Document dom = readXmlFromUrl(url.toLowerCase());
	    
	    // If document is obtained, normalize it according to XML Specification
	    if (dom != null)
	    {  
	      dom.getDocumentElement().normalize();
	      Element docElement = dom.getDocumentElement();
	      int versnum = 0;
	      NodeList nl = docElement.getElementsByTagName("version");
	      
	      if (nl.getLength()!=0)
	      {
	          // Takes the text of the first <version> element anywhere under the root. A
	          // non-numeric value throws NumberFormatException to the caller, and an empty element
	          // has no first child.
	          versnum = Integer.parseInt(nl.item(0).getFirstChild().getNodeValue());
	        // If remote version is available, than return it as int
	        version = versnum;
	      } 
	    }  
	    return version;
	  }
	
	  
	/**
	 * Reads the first <version> element from a local stream, e.g.
	 * <info><version>7</version></info> gives 7, and -1 when parsing fails or no such element
	 * exists. The stream is closed by parseXml.
	 */
	public static int parseVersion(InputStream is)
	{
	  
	  int version = -1;
	  Document dom = parseXml(is);  
	   
	  // If document is obtained, normalize it according to XML Specification
	  if (dom != null)
	  {  
	    dom.getDocumentElement().normalize();
	    Element docElement = dom.getDocumentElement();
	    NodeList nl = docElement.getElementsByTagName("version");
	    if (nl.getLength() != 0)
	    {
	      version = Integer.parseInt(nl.item(0).getFirstChild().getNodeValue());
	    }  
	    // If version information is available, than return it
	  }  
	  return version;
	}  
	  
	  // Saves XML document to a file on the device
	public static void saveXml(Document doc, String filename)
	{
	  try 
	  {  
	    TransformerFactory transformerFactory = TransformerFactory.newInstance();  
	    // A Transformer with no stylesheet copies the DOM unchanged into the file.
	    Transformer transformer = transformerFactory.newTransformer();  
	    // Result = file (Android device) on which we save XML
	    Result result = new StreamResult(new File(filename));
	    // Source = parsed XML
	    Source source = new DOMSource(doc);  
	    // Save XML
	    transformer.transform(source, result);  
	  } catch (Exception ex) 
	  {}
	}  

 /**
  * Returns 0 on success and 1 on any failure. sourceUrl is a path appended to the server base by
  * openServerConnection, not a full URL.
  */
 public int downloadFile(String sourceUrl, String targetDirectory, String fileName) 
	{
	    File targetDir = new File(targetDirectory);
	    
	    boolean success = true; 
	    // Directory for downloaded files does not exist
	    if (!targetDir.exists())
	    {
	    	// Creates the target directory and any missing parents.
	    	targetDir.mkdirs();
	    }
	    
	      File myFile = new File(targetDir, fileName);
	      
	      // remove previously downloaded file
	       if (myFile.exists()) {
				// The old copy is removed first, and the new file is only created after the whole
				// body has been read. A download that fails while reading therefore leaves no
				// file.
				myFile.delete();
		   }
	      
	      // The cast assumes the server base uses http or https; a null connection marks the
	      // download as failed.
	      HttpURLConnection ucon = (HttpURLConnection) openServerConnection(sourceUrl);
	      // no internet connection
	      if (ucon == null)
	      {
	        success = false;
	      }  
	      else
	      {  
	          BufferedInputStream bis;
	          try{
	          InputStream is = ucon.getInputStream();
	          bis = new BufferedInputStream(is);
	          }catch(IOException ex)
		      {
		    	  // A failure to open the stream returns 1 here, without calling disconnect.
		    	  return 1;
		      }
	          
	          /*
	           * Read bytes to the Buffer until there is nothing more to read(-1).
	           */
	          ByteArrayBuffer baf = new ByteArrayBuffer(5000);
	          // Reads one byte at a time into a buffer that starts at 5000 bytes and grows, so the
	          // whole file is held in memory before it is written.
	          int current = 0;
	          try
	          {
		      while ((current = bis.read()) != -1){
	            baf.append((byte) current);
	    	  }
	    	  
	          /* Write the downloaded bytes to the file. */
	          FileOutputStream fos = new FileOutputStream(myFile);
	          fos.write(baf.toByteArray());
	    	  //Close the output stream
		      fos.flush();
		      fos.close();
		    }catch (Exception e) 
		    {
		      e.printStackTrace();
		      ucon.disconnect();
		      return 1;
		    }     
		    ucon.disconnect();
	      }//url connection      
	  
	    if (success == true){
	    	return 0;
		}else{
			return 1;
		}
	}
 
 /**
  * Same download-to-file flow as downloadFile, but url_in is a complete URL opened directly
  * instead of through the server base. Returns 0 or 1.
  */
 public int downloadFileFromUrl(String url_in, String targetDirectory, String targetFile)
{    
		File targetDir = new File(targetDirectory);
	    
	    // Directory for downloaded files does not exist
	    if (!targetDir.exists())
	    {
	    	targetDir.mkdirs();
	    }
	    URL url = null;
		try {
			url = new URL(url_in);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		File myFile = new File(targetDir, targetFile);
		HttpURLConnection ucon;
		BufferedInputStream bis;
		// remove previously downloaded file
		if (myFile.exists()) {
			// The old file is deleted before the URL check, so even a malformed url_in removes it
			// before returning 1.
			myFile.delete();
		}
		if (url == null) {
			return 1;
		}
		try{
		ucon = (HttpURLConnection) url.openConnection();
		InputStream is = ucon.getInputStream();
		bis = new BufferedInputStream(is);
		}catch(IOException ex){
			ex.printStackTrace();
			return 1;
		}
		ByteArrayBuffer baf = new ByteArrayBuffer(5000);
		int current = 0;
		try{
		while ((current = bis.read()) != -1){
            baf.append((byte) current);
	    }
		/* Write the downloaded bytes to the file. */
		FileOutputStream fos = new FileOutputStream(myFile);
		fos.write(baf.toByteArray());
		fos.flush();
		fos.close();
		}catch(Exception ex){
			ex.printStackTrace();
			ucon.disconnect();
			return 1;
		}
		ucon.disconnect();
	    return 0;
}

/**
 * Picks a server number, turns the '#' in AppSettings.ServerURL into that number (or removes it
 * for 0), appends part, and opens a connection. For example, a pick of 2 writes "2" where '#'
 * stood.
 */
public URLConnection openServerConnection(String part)
	{

			String partUrl = "";
			URLConnection urlConnection = null;

			partUrl = AppSettings.ServerURL;
			int serverNum = pickServerNumber();
			if(serverNum == 0){
				partUrl = partUrl.replace("#", "");
			}
		    else
		    {
		    	partUrl = partUrl.replace("#", serverNum+"");
		    }
		    final String fullServerUrl = partUrl;
		    try {
		    	// openConnection does not contact the server yet; only its IOException, including
		    	// MalformedURLException for a bad base or part, leads to the retries below.
		    	urlConnection = new URL(fullServerUrl + part).openConnection();
		    } 
		    catch (IOException e) 
		    {
		    	// After a first failure the open is tried at most twice more; null is returned
		    	// only if all three attempts throw.
		    	if (serverNum < AppSettings.serverPref)
				{
		    		serverNum = serverNum + 1;
				} 
				else {
					serverNum = 0;
				}
				
				if(serverNum == 0){
					partUrl = partUrl.replace("#", "");
				}
			    else
			    {
			    	partUrl = partUrl.replace("#", serverNum+"");
			    }
				
				try {
			    	urlConnection = new URL(fullServerUrl + part).openConnection();
			    } 
			    catch (IOException e1) 
			    {
			    	if (serverNum < AppSettings.serverPref)
					{
			    		serverNum = serverNum + 1;
					} 
					else {
						serverNum = 0;
					}
					
					if(serverNum == 0){
						partUrl = partUrl.replace("#", "");
					}
				    else
				    {
				    	partUrl = partUrl.replace("#", serverNum+"");
				    }
		    		
		    		try {
				    	urlConnection = new URL(fullServerUrl + part).openConnection();
				    } 
				    catch (IOException e2) 
				    {
				    	urlConnection = null;
				    }

			    }
		    }
		    return urlConnection;
	}

	/**
	 * Deletes depth-first, children before their folder, because File.delete() does not remove a
	 * directory that still has entries.
	 */
	public void deleteRecursively(File fileOrDirectory) 
	{
		if (fileOrDirectory.isDirectory()) 
		{
	        for (File child : fileOrDirectory.listFiles())
	        {	
	        	deleteRecursively(child);
	        }
	    }
		    // Deletion results are not checked; a file that cannot be removed stays without any
		    // error.
		    fileOrDirectory.delete();
	}
	
public boolean isOnline() 
{
	    ConnectivityManager cm =
	        (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // Null when there is no active network at all, which is handled as offline.
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();

	    if (netInfo != null)
	    {
	      // Online only when the active network reports both available and connected.
	      if (cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected())  
	      {
	    	  return true;
	      }  
	    }
	    Log.v("INET" ,"Internet Connection Not Present");
	    return false;
	}

/**
 * Extracts every entry to _targetLocation plus the entry name by plain string joining, so
 * _targetLocation must end with a separator; "dir/" plus "a/b.txt" gives "dir/a/b.txt". The zip
 * file is deleted at the end whether or not extraction succeeded.
 */
public static void unzip(String _zipFile, String _targetLocation) 
{
  try
  { 
	FileInputStream fin = new FileInputStream(_zipFile);
    ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fin));
    ZipEntry ze = null;
    while ((ze = zin.getNextEntry()) != null) 
    {
        String path = _targetLocation + ze.getName();
        File unzipFile = new File(path);
        
        // skip entries that would end up outside the target location
        if (!unzipFile.getCanonicalPath().startsWith(new File(_targetLocation).getCanonicalPath()))
        {
          continue;
        }
        
        // Paths that already exist are left as they are, so re-extracting never overwrites files.
        if (!unzipFile.exists()) 
        {
          if (ze.isDirectory()) {
            // File entries get no parent-folder creation, so their folders must already exist or
            // come from an earlier directory entry.
            unzipFile.mkdirs();
          }else
          {
            byte[] buffer = new byte[4096];
            FileOutputStream fout = new FileOutputStream(unzipFile);
            BufferedOutputStream bufout = new BufferedOutputStream(fout, buffer.length);
            int read = 0;
            // zin.read returns -1 at the end of the current entry, not the whole archive, so each
            // file receives only its own data.
            while ((read = zin.read(buffer, 0, buffer.length)) != -1) 
            {
              bufout.write(buffer, 0, read);
            }
            bufout.flush();
            bufout.close();
          }
        }
    }//end while
	
    zin.close();
  }//try
  catch(FileNotFoundException ex)
  {
	  ex.printStackTrace();
  }
  catch(IOException ex)
  {
	  ex.printStackTrace();
  }
  File fl = new File(_zipFile);
  // Removes the archive even when extraction threw.
  fl.delete();
}

/**
 * Checks that content set ID is unpacked. ID 3 becomes "app03", whose listdata.xml under the
 * external cache "assets" folder must exist. The file is unmasked with the package name as key and
 * parsed, and every <lesson id="n"> must have lessonNN/icon.png, e.g. id 5 needs
 * lesson05/icon.png.
 */
public boolean isLoaded(int ID)
{
	boolean appLoaded = true;
	
	String ResApp = String.format("app%02d", ID);
	File fl = new File(mContext.getExternalCacheDir() + "/assets/" + ResApp.toLowerCase() + "/listdata.xml");
	if(!fl.exists())
	{
		appLoaded = false;
	}
	else
	{
		Document dom;
		try{
			// The list file is stored masked, so it is unmasked into a temporary file in the
			// internal cache before parsing.
			File temp = decryptToTempFile(mContext.getExternalCacheDir() + "/assets/" + ResApp.toLowerCase() + "/listdata.xml", mContext.getPackageName(), mContext.getCacheDir());
			InputStream is;
			is = new FileInputStream(temp);
			dom = parseXml(is);
			// The temporary copy is removed right after parsing; parseXml has already closed the
			// stream.
			temp.delete();
		}catch(Exception ex)
		{
			// Any failure while unmasking or reading counts as not loaded.
			return false;
		}
		
		if (dom != null)
		{
			dom.getDocumentElement().normalize();
			Element docElement = dom.getDocumentElement();
	        NodeList lessLst = docElement.getElementsByTagName("lesson");
	        for(int indLessons = 0; indLessons < lessLst.getLength(); indLessons++)
	        {
	        	Node nod = lessLst.item(indLessons);
	        	if (nod.getNodeType() == Node.ELEMENT_NODE) 
	        	{
	        		Element eElement = (Element) nod;
	        		// This parse sits outside the try above, so a non-numeric lesson id throws
	        		// NumberFormatException out of this method.
	        		int lesid = Integer.parseInt(eElement.getAttribute("id"));
	        		String ResLes = String.format("lesson%02d", lesid).toLowerCase();
	        		String folder =  mContext.getExternalCacheDir() + "/assets/" + ResApp.toLowerCase() + "/" + ResLes.toLowerCase() + "/icon" + ".png";
	        		File fl1 = new File(folder);
	        		if(!fl1.exists())
	        		{
	        			appLoaded = false;
	        			// The first missing icon ends the check; remaining lessons are not
	        			// examined.
	        			return false;
	        		}
	        	}
	        }
		 }
		else
		{
		 	appLoaded = false;
		 }
	}
	
	return appLoaded;
}

public boolean isPackageInstalled(String packagename) 
{
	  PackageManager pm = mContext.getPackageManager();
	  boolean installed = true;
	  try {
	     // Only the thrown NameNotFoundException marks the package as absent; the returned info is
	     // not used.
	     pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
	  } catch (PackageManager.NameNotFoundException e) {
	     installed = false;
	  }
	  return installed;
}

	/**
	 * Fetches a public IP-echo page over plain HTTP and returns the text between "Address: " and
	 * the last "</body>", or "" on a non-200 status or any exception. The request runs
	 * synchronously on the calling thread.
	 */
	public static String fetchExternalIp() 
	{
		final StringBuilder result = new StringBuilder();
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet("http://checkip.dyndns.org/");
		try {
			HttpResponse response = httpclient.execute(httpget);
			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() == 200) 
			{
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				String line;
				while ((line = reader.readLine()) != null) 
				{
					result.append(line);
				}  // end while

				// "Address:" is the beginning of our IP address number in the HTML
				// returned text
				// Stringbuilder can be converted to String with its toString method
				// "</body>" is the end of our IP address number in the HTML returned
				// text
				String strText = result.toString();
				// 9 is the length of "Address: ", so the substring starts just after that label.
				strText = strText.substring(strText.indexOf("Address: ") + 9,
						strText.lastIndexOf("</body>"));
				return strText; // return String object with external IP
			} // end if

		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
		return "";
	}

	/**
	 * Prefers the SIM's two-letter country code. If that is missing, it tries the network's code,
	 * but only on phones that are not CDMA. It returns "" when neither yields two letters or the
	 * lookup throws.
	 */
	public String getCountryCode() 
	{   String countryCode = "";
		try {
	TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	final String sim_iso_lower = tm.getSimCountryIso();
	if (sim_iso_lower != null && sim_iso_lower.length() == 2)
	{
	 // Locale.US keeps lowercasing free of locale rules such as the Turkish dotted and dotless i.
	 return sim_iso_lower.toLowerCase(Locale.US);
	}else
	{
	 if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) 
	 {
	  final String network_iso_lower = tm.getNetworkCountryIso();
	  if (network_iso_lower != null && network_iso_lower.length() == 2) 
	  {
	   return network_iso_lower.toLowerCase(Locale.US);
	  }
	 }
	}
		}catch (Exception e) {}
		return countryCode;
	}
	
	
	public int pickServerNumber()
	{
			Random randomGenerator_n = new Random();
			// nextInt(n + 1) gives a number from 0 to serverPref inclusive; with serverPref 2 the
			// results are 0, 1 or 2, each equally likely.
			int partNum = randomGenerator_n.nextInt(AppSettings.serverPref+1);
		    return partNum;
		}
		
		/**
		 * Builds a server base with the same '#' substitution as openServerConnection, but from
		 * its own random pick. It can therefore name a different server than a connection opened
		 * just before.
		 */
		public String buildServerUrl()
		{
			Random rand = new Random();
			int partNum = rand.nextInt(AppSettings.serverPref+1);
			String partUrl = AppSettings.ServerURL;
			
			if(partNum == 0){
				partUrl = partUrl.replace("#", "");
			}
		    else
		    {
		    	partUrl = partUrl.replace("#", partNum+"");
		    }
			
		    return partUrl;
		}
	
		
	/**
	 * Fetches and parses XML from a complete URL, bypassing the server base. It returns null on
	 * any handled error and leaves the document unnormalized.
	 */
	public static Document parseXmlFromUrl(String urlString)
	{  
		Document dom = null;  
		URL url = null;
		URLConnection urlConnection = null;
	    
	    try 
	    {  
	      url = new URL(urlString);
	        urlConnection = url.openConnection();
	      InputStream is = null;
	      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();  
	      DocumentBuilder db = dbf.newDocumentBuilder();  
	      try 
	      {  
	    	  
	        is = urlConnection.getInputStream();
	        dom = db.parse(is);
	      } catch (SAXException e) 
	      {  
	        e.printStackTrace();  
	      } finally 
	      {  
	        if (is != null) 
	        {  
	          is.close();  
	        }  
	      }  
	    } catch (MalformedURLException e) 
	    {  
	      e.printStackTrace();  
	    } catch (FileNotFoundException e) 
	    {  
	      e.printStackTrace();  
	    } catch (IOException e) 
	    {  
	      e.printStackTrace();  
	    } catch (ParserConfigurationException e) 
	    {  
	       e.printStackTrace();  
	    }  
	      
	    return dom;  
	}
	
	public static int parseVersionFromUrl(String url) 
	{  
	  int version = -1;
	  // Call method, defined above
	  Document dom = parseXmlFromUrl(url.toLowerCase());
	   
	  // If document is obtained, normalize it according to XML Specification
	  if (dom != null)
	  {  
	    dom.getDocumentElement().normalize();
	    Element docElement = dom.getDocumentElement();
	    int versnum = 0;
	    NodeList nl = docElement.getElementsByTagName("version");
	    if (nl.getLength() != 0)
	    {
	      // Same rule as parseVersion: the first <version> element's text is read as an int,
	      // otherwise -1.
	      versnum = Integer.parseInt(nl.item(0).getFirstChild().getNodeValue());
	      version = versnum;
	    }  
	    // If version information is available, than return it
	  }  
	  return version;
	}
	
	/**
	 * Decrypts from inFilePath into a new, temporary file in cacheDir.
	 * The caller may remove the temporary file whenever it is no longer needed.
	 */
	public static File decryptToTempFile(String inFilePath, String key, File cacheDir) throws IOException 
	{
	  // key doubles as the temp file name prefix; File.createTempFile needs a prefix of at least
	  // three characters.
	  File tmp = File.createTempFile(key, ".xml", cacheDir);
	  // Unmasking goes through XORInputStream's bulk read, because the loop below reads with a
	  // buffer.
	  XORInputStream in = new XORInputStream(new FileInputStream(new File(inFilePath)), key.getBytes());
	  FileOutputStream out = new FileOutputStream(tmp);

	  byte[] buf = new byte[1024];
	  int len;
	  // Copies until read reports end of stream; the XOR is applied inside the stream's read.
	  while ((len = in.read(buf)) > 0) 
	  {
	    out.write(buf, 0, len);
	  }

	  in.close();
	  out.close();
	  return tmp;
	}
	
	/**
	 * Applies the XOR key to inFilePath and writes the result into a new,
	 * temporary file in cacheDir.
	 * The caller may remove the temporary file whenever it is no longer needed.
	 */
	public static File encryptToTempFile(String inFilePath, String key, File cacheDir) throws IOException 
	{
	  // Same steps as decryptToTempFile, also through XORInputStream; only the temp suffix
	  // differs.
	  File tmp = File.createTempFile(key, ".tmp", cacheDir);
	  XORInputStream in = new XORInputStream(new FileInputStream(new File(inFilePath)), key.getBytes());
	  FileOutputStream out = new FileOutputStream(tmp);
	  byte[] buf = new byte[1024];
	  int len;
	  while ((len = in.read(buf)) > 0) 
	  {
	    out.write(buf, 0, len);
	  }
	  
	  in.close();
	  out.close();
	  return tmp;
	}
	
	
	/**
	 * Applies the XOR key to the given file in place,
	 * using a temporary file in cacheDir.
	 */
	public static void xorFileInPlace(String file, String key, File cacheDir) throws IOException 
	{
	  // Masks through XOROutputStream into a temp file, then replaces the original with the temp
	  // contents.
	  File tmp = File.createTempFile(key, ".tmp", cacheDir);
	  FileInputStream in = new FileInputStream(file);
	  XOROutputStream out = new XOROutputStream(new FileOutputStream(tmp), key.getBytes());
	  byte[] buf = new byte[1024];
	  int len;
	  while ((len = in.read(buf)) > 0) 
	  {
	    out.write(buf, 0, len);
	  }

	  in.close();
	  out.close();
	  File flt = new File(file);
	  // The original is emptied and recreated before the second copy, so its final content comes
	  // only from the temp file.
	  flt.delete();
	  flt.createNewFile();

	  InputStream in2 = new FileInputStream(tmp);
	  OutputStream out2 = new FileOutputStream(file);
	  len=0;
	  while ((len = in2.read(buf)) > 0) 
	  {
	    out2.write(buf, 0, len);
	  }
	  in2.close();
	  out2.close();
	  // The temp file is removed only after the copy back has finished.
	  tmp.delete();
	 }
	
	/**
	 * A simple extension of the InputStream, which encrypts (or decrypts--it's a xor!)
	 * data as it is being read.
	 */
	public static class XORInputStream extends InputStream 
	{

	  /**
	   * Counts bytes passed through so far; only the first 1000 positions are XOR-masked, and
	   * later bytes pass through unchanged.
	   */
	  private int index = 0;
	  private byte[] key;
	  private InputStream in;

	  public XORInputStream(InputStream in, byte... key) 
	  {
	    super();
	    this.in = in;
	    this.key = key;
	  }

	  @Override
	  public int read() throws IOException 
	  {
	    // Decode only the first 1000 bytes
	    if (index < 1000) 
	    {
	      int i = in.read();
	      if (i != -1) 
	      {
	        // The key byte is picked by stream position: with a 4-byte key, byte 5 uses key[1].
	        i ^= key[index++ % key.length];
	      }
	      return i;
	    } else 
	    {
	      return in.read();
	    }
	  }
	  
	  @Override
	  public int read(byte[] buffer, int offset, int count) throws IOException {
	      // Reads into the caller's buffer, then masks the bytes it got in place.
	      int n = in.read(buffer, offset, count);

	      if (n > 0) 
	      {
	          for (int i = 0; i < n; i++) 
	          {
	        	// Decode only the first 1000 bytes
	      	    if (index < 1000) 
	      	    {
		        	 // Here the key byte is picked by buffer position, offset + i, not by index;
		        	 // index only counts how many bytes have been masked. If the first 1024-byte
		        	 // read fills the buffer, bytes 0–999 are masked and index ends at 1001.
		        	 buffer[offset + i] = (byte) (buffer[offset + i] ^ key[(offset + i) % key.length]);
		        	 index++;
	      	    }else
	      	    {
	      	    	index++;
	      	    	// Once 1000 bytes are masked, the loop stops and the rest of this buffer, and
	      	    	// all later reads, come back unchanged.
	      	    	break;
	      	    }
	          }
	      }
	      // Returns the byte count from the wrapped stream, including -1 at end of stream.
	      return n;
	  }
		  
	  @Override
	  public int read(byte[] buffer) throws IOException 
	  {
	      // Plain buffer reads go through the offset version with offset 0.
	      return read(buffer, 0, buffer.length);
	  }

	} // End of XORInputStream class
	
	/**
	 * A simple extension of the OutputStream, which encrypts (or decrypts--it's a xor!)
	 * data as it is being written.
	 */
	public static class XOROutputStream extends OutputStream 
	{

	  private int index = 0;
	  private byte[] key;
	  private OutputStream out;

	  public XOROutputStream(OutputStream out, byte... key) 
	  {
	    super();
	    this.out = out;
	    this.key = key;
	  }

	  @Override
	  public void write(int i) throws IOException 
	  {
		// Encode only the first 1000 bytes
	    if (index < 1000) 
	       {
	    	  // Single-byte writes pick the key by index, the running count of bytes written.
	    	  i ^= key[index % key.length];
	       }
	    index++;
	    out.write(i);
	  }
	  
	  @Override
	  public void write(byte[] buffer, int offset, int count) throws IOException 
	  {
	       // Masks the caller's array in place before forwarding it, so the caller's buffer is
	       // changed. xorFileInPlace reuses its buffer safely only because each read refills it.
	       for (int i = 0; i < count; i++) 
	       {
	    	 // Encode only the first 1000 bytes
		     if (index < 1000) 
		     {
		        // As in XORInputStream, the key byte comes from the buffer position offset + i.
		        // After 1000 masked bytes the loop stops, but all count bytes are still written.
		        buffer[offset + i] = (byte) (buffer[offset + i] ^ key[(offset + i) % key.length]);
		        index++;
		     }else{
		    	 index++;
		    	 break;
		     }     
	       }
	       out.write(buffer, offset, count);
	  }

	  @Override
	  public void write(byte[] buffer) throws IOException 
	  {
	      // Full-array writes go through the offset version with offset 0.
	      write(buffer, 0, buffer.length);
	  }


	}//End of XOROutputStream class
	
}//End of public class
