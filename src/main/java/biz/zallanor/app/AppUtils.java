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

	private String LOG_TAG = "myLogs";
	private Context mContext;
	private boolean mResult;
	AppResources resources;//Application resources class file
	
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
		double filler1 = Math.tan(Math.cos(211)+71)*Math.sin(211);
		double filler2 = 98*filler1+Math.cos(filler1);
	}
	int seedValue = mixValue(101);

	int mixValue(int val)
	{
		int retVal = 79*val - 22*val + 11;
		return retVal;
	}
	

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
        int result = APPSTORE_NONE;

        PackageManager pkgMgr = mContext.getPackageManager();
        String installerPackageName = pkgMgr.getInstallerPackageName(mContext.getPackageName());
        double filler1 = Math.tan(Math.cos(316)+9)*Math.sin(316);
        double filler2 = 90*filler1+Math.cos(filler1);
        if (installerPackageName == null) installerPackageName = "";
        if (installerPackageName.length() != 0) {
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
        String result = "";

        switch(getAppStoreType())
        {
            case APPSTORE_GOOGLE:
                // developer
                if (promoDevName.length() > 0)
                    result = "https://play.google.com/store/apps/details?id="+promoPkgName;
                else
                    result = "market://details?id="+promoPkgName;
                break;
            case APPSTORE_AMAZON:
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
        String storeUrl = buildStoreUrl("");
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
    	 final Handler handler = new Handler()
    	    {
    	      public void handleMessage(Message mesg)
    	      {
    	        throw new RuntimeException();
    	      }
    	    };
    	    double filler1 = Math.sin(317)*65+Math.cos(317);
    	AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
    	 double filler2 = 90*Math.tan(90)+Math.cos(90);
    	alert.setTitle(dlgTitle);
    	
    	alert.setMessage(dlgText);
    	
    	alert.setPositiveButton(resources.getString("dlg_btn_yes"), new DialogInterface.OnClickListener()
    	{
			public void onClick(DialogInterface dialog, int whichButton) 
			{  
		            mResult = true;
		            handler.sendMessage(handler.obtainMessage());
			}
		});
    	double filler3 = Math.cos(Math.sin(193)+Math.cos(193))*Math.tan(193);
    	alert.setNegativeButton(resources.getString("dlg_btn_no"), new DialogInterface.OnClickListener() 
    	{
			public void onClick(DialogInterface dialog, int whichButton) {
				 mResult = false;
				 handler.sendMessage(handler.obtainMessage());
			}
		});
    	double filler4 = 47*Math.log(60)+Math.cos(60);
    	alert.show();
    	
    	try
        {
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
		final Handler handler = new Handler()
	    {
	      public void handleMessage(Message mesg)
	      {
	        throw new RuntimeException();
	      }
	    };
	    double filler1 = Math.tan(136)+4;
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setTitle(resources.getString("load_complete"));
		double filler2 = Math.cos(Math.sin(275)+Math.sin(275));
		alert.setMessage(resources.getString("load_restart"));
		double filler3 = Math.tan(321)*66-Math.sin(321);
		alert.setCancelable(false);
		alert.setPositiveButton(resources.getString("promo_install"),
				new DialogInterface.OnClickListener() 
				{
		           public void onClick(DialogInterface dialog, int whichButton) 
		           {
		           	SharedPreferences settings = mContext.getSharedPreferences("UPDATE", Context.MODE_PRIVATE);
		        	SharedPreferences.Editor editor = settings.edit();
		        	editor.putBoolean("isUpdated", true);
		        	editor.commit();
		        	double filler4 = Math.log(33)*53-Math.sin(33);
		        	Log.e(LOG_TAG, "Restarting application...");
		            //Restarting application
		            if (LessonListActivity.activity != null)
		            {
		            	LessonListActivity.activity.cancelLoaders();
		            	LessonListActivity.activity.finish();
		            }
		            if(ContentActivity.activity != null)
		            {	
		            	ContentActivity.activity.finish();
		            }
		            mContext = mContext.getApplicationContext();
		            PackageManager pm = mContext.getPackageManager();
		            Intent mStartActivity = pm.getLaunchIntentForPackage(mContext.getPackageName());
		            double filler5 = Math.tan(57)*67-Math.sin(57);
		            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            double filler6 = Math.cos(306)+84*Math.sin(306);
		            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		            double filler7 = Math.cos(249)+94*Math.sin(249);
		            mContext.startActivity(mStartActivity);
		            double filler8 = Math.sin(Math.log(61))*89+Math.cos(118)+Math.random();
		            
		            handler.sendMessage(handler.obtainMessage());
		           }
		        });
		double filler9 = Math.tan(114)*-15+Math.log(Math.tan(114));
		alert.show();
		double filler10 = Math.cos(Math.sin(219)+Math.cos(219))*Math.tan(219);
		try
        {
          Looper.loop();
        }
        catch(RuntimeException e2){}
	}
    
	public static Document parseXml(InputStream is)
	{  
	    double filler1 = 99*Math.sin(Math.PI/180)-Math.cos(Math.PI/180)+Math.random();
		double filler2 = Math.tan(Math.sin(339)+Math.cos(339))*Math.log(339);
		Document dom = null;  
	    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();  
	      
	    try 
	    {  
	      DocumentBuilder db = dbf.newDocumentBuilder();  
	      double filler3 = Math.tan(Math.sin(212)+Math.cos(212))*Math.log(212);
	      try
	        {
	    	double filler3_1 = 98*Math.sin(Math.PI/180)-Math.cos(Math.PI/180)+Math.random();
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
		  dom.getDocumentElement().normalize();
	  }
	  double filler3_2 = Math.sin(170)+Math.cos(170);
	  return dom;  
	}
	  
	public Document readXmlFromUrl(String url)
	{
	  double filler1 = Math.sin(Math.PI/180)-Math.cos(Math.PI/180);
	  double filler2 = 97*filler1-Math.tan(filler1/180*Math.PI);
	  Document dom = null;
	  URLConnection urlConnection = null;
	  
	  try 
	  {
	    double filler3 = Math.random()*91+Math.random()*Math.random();
		urlConnection = openServerConnection(url);
	    InputStream in = null;
	    
	    double filler4 = Math.sin(218)+Math.cos(218);
	    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();  
	    double filler13 = Math.tan(217)*38+Math.cos(217);
	    DocumentBuilder db = dbf.newDocumentBuilder();  
	    double filler14 = Math.sin(331)+Math.cos(331);
	    try 
	    {  
	        double filler22 = Math.sin(218)+Math.cos(218);
	    	double filler18 = Math.random()*12+Math.random()*Math.random();
	        in = urlConnection.getInputStream();
	        double filler21 = Math.random()*12+Math.random()*Math.random();
	        dom = db.parse(in);
	        double filler11 = Math.cos(24)*35+Math.sin(24)*48-Math.tan(24);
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
	
	public int countAssetFiles(String folder, final String ext, final String firstPart)
	{
		String[] files = null;
		int count = 0;
		double filler1 = -(Math.cos(Math.sin(12)+Math.cos(12))*Math.tan(12));
		try
		{
			files = mContext.getAssets().list(folder);
			double filler13 = Math.sin(52)*10+Math.log(66)+Math.random();
		}
		catch (IOException e1) 
		{
			e1.printStackTrace();
			return count;
		}
		for(String filenm: files)
		{
			double filler2 = Math.sin(Math.PI/180)+Math.cos(Math.PI/180);
			Log.v("FL", filenm);
			double filler11 = Math.random()*Math.random()/180*Math.PI+Math.cos(136);
			if (filenm.endsWith(ext) && filenm.startsWith(firstPart)) 
			{
				count++;
			}
			double filler6 = Math.cos(Math.PI/180)+Math.random()/180*Math.PI;
		}
		return count;
	}
	
	public int countFiles(String folder, final String ext, final String firstPart)
	{
		File dir = new File(folder);
		File[] files = dir.listFiles();
		int count = 0;
		double filler1 = Math.random()*85/180*Math.PI+Math.cos(54)+Math.sin(54);
		if (files == null)
			return count;
		for(File f : files)
		{
			String filenm = f.getName();
			Log.v("FL", filenm);
			double filler14 = Math.random()*14/180*Math.PI+Math.cos(228)+Math.sin(228);
			if (filenm.endsWith(ext) && filenm.startsWith(firstPart)) 
			{
				count++;
			}
			double filler2 = Math.random()*35/180*Math.PI+Math.tan(35*Math.PI/180);
			double filler4 = Math.sin(35)-Math.log(35);
		}
		return count;
	}
	
	public int readRemoteVersion(String url)
	  {
	    int version = -1;
	    // -1 if no remote version exists, otherwise the remote version number
	    // Call method, defined above
	    Document dom = readXmlFromUrl(url.toLowerCase());
	    
	    // If document is obtained, normalize it according to XML Specification
	    if (dom != null)
	    {  
	      double filler1 = Math.random()*34/180*Math.PI+Math.tan(34*Math.PI/180);
	      double filler9 = 66*Math.cos(Math.PI/180)-Math.sin(Math.PI/180);
	      double filler6 = Math.tan(59)*75+Math.cos(59);
	      dom.getDocumentElement().normalize();
	      double filler8 = Math.sin(336)+Math.cos(336);
	      Element docElement = dom.getDocumentElement();
	      double filler10 = Math.sin(Math.PI/180)-Math.cos(Math.PI/180);
	      int versnum = 0;
	      NodeList nl = docElement.getElementsByTagName("version");
	      double filler2 = Math.sin(Math.PI/2/180)+Math.cos(Math.PI/2/180);
	      
	      if (nl.getLength()!=0)
	      {
	          versnum = Integer.parseInt(nl.item(0).getFirstChild().getNodeValue());
	        double filler7 = Math.sin(59)*58+Math.cos(59)-Math.tan(59);
	        // If remote version is available, than return it as int
	        int version_code = versnum;
	        version = version_code;
	      } 
	    }  
	    return version;
	  }
	
	  
	public static int parseVersion(InputStream is)
	{
	  
	  int version = -1;
	  double filler1 = Math.random()*7/180*Math.PI+Math.sin(Math.random()*7); 
	  Document dom = parseXml(is);  
	   
	  // If document is obtained, normalize it according to XML Specification
	  if (dom != null)
	  {  
	    dom.getDocumentElement().normalize();
	    double filler4 = Math.random()*34/180*Math.PI+Math.sin(34*Math.PI/180);
	    Element docElement = dom.getDocumentElement();
	    double filler9 = Math.sin(315)+Math.cos(315);
	    NodeList nl = docElement.getElementsByTagName("version");
	    if (nl.getLength() != 0)
	    {
	      version = Integer.parseInt(nl.item(0).getFirstChild().getNodeValue());
	      double filler8 = Math.sin(27)*28+Math.cos(27)-Math.tan(27);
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
	    Transformer transformer = transformerFactory.newTransformer();  
	    // Result = file (Android device) on which we save XML
	    Result result = new StreamResult(new File(filename));
	    int filler1 = Math.random()>=0.5?55:12-5;
	    // Source = parsed XML
	    Source source = new DOMSource(doc);  
	    double filler2 = Math.sin(162)+Math.cos(162);
	    // Save XML
	    transformer.transform(source, result);  
	  } catch (Exception ex) 
	  {}
	}  

 public int downloadFile(String sourceUrl, String targetDirectory, String fileName) 
	{
	    File targetDir = new File(targetDirectory);
	    
	    double filler1 = -Math.sin(Math.log(Math.sin(47))+Math.random())-Math.log(Math.sin(47));
	    boolean success = true; 
	    double filler2 = -Math.sin(16)+Math.cos(16);
	    // Directory for downloaded files does not exist
	    if (!targetDir.exists())
	    {
	    	targetDir.mkdirs();
	    }
	    
	      File myFile = new File(targetDir, fileName);
	      double filler3 = -Math.cos(Math.PI/180)-Math.sin(Math.PI/180);
	      
	      // remove previously downloaded file
	       if (myFile.exists()) {
				myFile.delete();
		   }
	      
	      HttpURLConnection ucon = (HttpURLConnection) openServerConnection(sourceUrl);
	      double filler7 = Math.sin(261)+Math.cos(261);
	      // no internet connection
	      if (ucon == null)
	      {
	        success = false;
	        double filler8 = Math.log(Math.sin(51)+Math.exp(51));
	      }  
	      else
	      {  
	          BufferedInputStream bis;
	          try{
		      double filler5 = Math.random()/180*Math.PI+Math.log(Math.random());
	          InputStream is = ucon.getInputStream();
	          double filler6 = Math.sin(Math.PI/180)-Math.tan(Math.PI/180);
	          bis = new BufferedInputStream(is);
	          }catch(IOException ex)
		      {
		    	  return 1;
		      }
	          double filler11 = Math.sin(61)*49+Math.log(49);
	          
	          /*
	           * Read bytes to the Buffer until there is nothing more to read(-1).
	           */
	          ByteArrayBuffer baf = new ByteArrayBuffer(5000);
	          double filler12 = Math.sin(233)+Math.cos(233);
	          int current = 0;
	          double filler9 = Math.cos(306)+Math.sin(306)*39+14;
	          try
	          {
		      while ((current = bis.read()) != -1){
	            baf.append((byte) current);
	            double filler14 = Math.sin(305)*21+Math.cos(305)+53;
	    	  }
	    	  
	          /* Write the downloaded bytes to the file. */
	          FileOutputStream fos = new FileOutputStream(myFile);
	          double filler4 = Math.sin(Math.PI/180)-Math.cos(Math.PI/180);
	          fos.write(baf.toByteArray());
	    	  //Close the output stream
		      fos.flush();
		      double filler10 = Math.sin(229)+Math.cos(229);
		      fos.close();
		    }catch (Exception e) 
		    {
		      e.printStackTrace();
		      ucon.disconnect();
		      double filler13 = Math.sin(Math.PI/180)-Math.cos(Math.PI/180);
		      return 1;
		    }     
		    ucon.disconnect();
		    double filler15 = Math.sin(29)+1.8*Math.cos(29);
	      }//url connection      
	  
	    if (success == true){
	    	return 0;
		}else{
			return 1;
		}
	}
 
 public int downloadFileFromUrl(String url_in, String targetDirectory, String targetFile)
{    
		double filler5 = 93*Math.tan(Math.cos(39)+Math.cos(39))*Math.sin(39);
		File targetDir = new File(targetDirectory);
	    
	    double filler9 = 68*Math.tan(Math.exp(Math.cos(45))-Math.cos(45));
	    // Directory for downloaded files does not exist
	    if (!targetDir.exists())
	    {
	    	targetDir.mkdirs();
	    }
	    URL url = null;
		try {
			url = new URL(url_in);
			double filler1 = Math.tan(Math.sin(17)+Math.cos(17))*Math.log(17);
		} catch (MalformedURLException e) {
			double filler2 = Math.tan(Math.sin(2)+Math.cos(2))*Math.log(2);
			e.printStackTrace();
		}
		File myFile = new File(targetDir, targetFile);
		double filler3 = Math.sqrt(Math.random()+Math.sin(19)-Math.cos(19)-Math.tan(19));
		HttpURLConnection ucon;
		BufferedInputStream bis;
		// remove previously downloaded file
		if (myFile.exists()) {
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
			double filler4 = Math.tan(Math.sin(0)-Math.cos(0))*Math.log(0);
			return 1;
		}
		ucon.disconnect();
	    return 0;
}

public URLConnection openServerConnection(String part)
	{

			String partUrl = "";
			URLConnection urlConnection = null;

			partUrl = AppSettings.ServerURL;
			int serverNum = pickServerNumber();
			double filler1 = Math.random()*11/180*Math.PI+Math.sin(Math.tan(Math.PI/180));
			if(serverNum == 0){
				partUrl = partUrl.replace("#", "");
			}
		    else
		    {
		    	partUrl = partUrl.replace("#", serverNum+"");
		    	double filler2 = Math.sin(224)*15+Math.cos(224)+Math.tan(Math.sin(224));
		    }
		    double filler3 = Math.cos(313)-69+Math.random();
		    final String fullServerUrl = partUrl;
		    try {
		    	urlConnection = new URL(fullServerUrl + part).openConnection();
		    	double filler4 = Math.random()/180*Math.PI+Math.cos(Math.asin(21/180*Math.PI));
		    } 
		    catch (IOException e) 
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
				    	double filler5 = Math.sin(Math.tan(Math.sin(63)))+Math.sin(Math.tan(Math.sin(63)))*51-Math.tan(Math.sin(63));
				    } 
				    catch (IOException e2) 
				    {
				    	urlConnection = null;
				    }

			    }
		    }
		    return urlConnection;
	}

	public void deleteRecursively(File fileOrDirectory) 
	{
		if (fileOrDirectory.isDirectory()) 
		{
	        for (File child : fileOrDirectory.listFiles())
	        {	
	        	deleteRecursively(child);
	        }
	    }
		    fileOrDirectory.delete();
	    double filler4 = Math.sin(Math.PI/180)-Math.cos(Math.PI/180);
	}
	
public boolean isOnline() 
{
	    ConnectivityManager cm =
	        (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();

	    if (netInfo != null)
	    {
	      if (cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected())  
	      {
	    	  double filler1 = Math.sin(2)*2.2+Math.cos(2)+Math.tan(2);
	    	  return true;
	      }  
	    }
	    double filler8 = Math.sin(Math.PI/180)+Math.cos(Math.PI/180);
	    Log.v("INET" ,"Internet Connection Not Present");
	    return false;
	}

public static void unzip(String _zipFile, String _targetLocation) 
{
  double filler1 = Math.sin(78)*78+Math.log(78);
  try
  { 
	double filler12 = Math.tan(Math.sin(155)+Math.cos(155))*Math.log(155);
	FileInputStream fin = new FileInputStream(_zipFile);
	double filler10 = Math.tan(Math.sin(298)+Math.cos(298))*Math.log(298);
    ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fin));
	double filler9 = Math.tan(Math.sin(98)+Math.cos(98))*Math.log(98);
    ZipEntry ze = null;
    double filler11 = Math.log(118)*Math.sin(118)+Math.cos(118);
    while ((ze = zin.getNextEntry()) != null) 
    {
        String path = _targetLocation + ze.getName();
        double filler3 = Math.sin(0)+Math.cos(0);
        File unzipFile = new File(path);
        double filler6 = Math.tan(Math.cos(183)+Math.cos(183))*Math.cos(183);
        
        // skip entries that would end up outside the target location
        if (!unzipFile.getCanonicalPath().startsWith(new File(_targetLocation).getCanonicalPath()))
        {
          continue;
        }
        
        if (!unzipFile.exists()) 
        {
          if (ze.isDirectory()) {
            unzipFile.mkdirs();
          }else
          {
            byte[] buffer = new byte[4096];
            FileOutputStream fout = new FileOutputStream(unzipFile);
            double filler13 = Math.sin(Math.PI/180)+Math.cos(Math.PI/180);
            BufferedOutputStream bufout = new BufferedOutputStream(fout, buffer.length);
            double filler8 = Math.tan(Math.sin(167)+Math.cos(167))*Math.log(167);
            int read = 0;
            double filler2 = Math.cos(324)-Math.sin(324)+22+24;
            while ((read = zin.read(buffer, 0, buffer.length)) != -1) 
            {
              bufout.write(buffer, 0, read);
            }
            bufout.flush();
            double filler5 = Math.sin(39)+Math.cos(39);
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
  double filler10 = Math.log(5)*5+Math.log(Math.sin(Math.log(5)))-14-Math.sin(Math.log(5));
  fl.delete();
  double filler11 = Math.sin(4)*Math.log(4)+Math.exp(Math.cos(3));
}

public boolean isLoaded(int ID)
{
	boolean appLoaded = true;
	
	String ResApp = String.format("app%02d", ID);
	 double filler1 = Math.tan(313)*33+Math.cos(313);
	File fl = new File(mContext.getExternalCacheDir() + "/assets/" + ResApp.toLowerCase() + "/listdata.xml");
	if(!fl.exists())
	{
		appLoaded = false;
		double filler4 = Math.cos(Math.sin(142)+Math.cos(142))*Math.tan(142);
	}
	else
	{
		double filler2 = Math.tan(Math.PI/180)-Math.cos(Math.PI/180)/180*Math.PI;
		Document dom;
		try{
			File temp = decryptToTempFile(mContext.getExternalCacheDir() + "/assets/" + ResApp.toLowerCase() + "/listdata.xml", mContext.getPackageName(), mContext.getCacheDir());
			InputStream is;
			is = new FileInputStream(temp);
			double filler5 = Math.tan(301)*-20+Math.cos(301)-Math.log(301);
			dom = parseXml(is);
			double filler6 = Math.exp(Math.sin(153)+Math.cos(153))*Math.tan(153);
			temp.delete();
		}catch(Exception ex)
		{
			return false;
		}
		
		if (dom != null)
		{
			dom.getDocumentElement().normalize();
			Element docElement = dom.getDocumentElement();
			double filler6 = Math.tan(Math.cos(349)+Math.sin(349))*Math.sin(349);
	        NodeList lessLst = docElement.getElementsByTagName("lesson");
	        for(int indLessons = 0; indLessons < lessLst.getLength(); indLessons++)
	        {
	        	double filler7 = Math.tan(Math.sin(244)+Math.cos(244))*Math.log(244);
	        	Node nod = lessLst.item(indLessons);
	        	if (nod.getNodeType() == Node.ELEMENT_NODE) 
	        	{
	        		Element eElement = (Element) nod;
	        		int lesid = Integer.parseInt(eElement.getAttribute("id"));
	        		String ResLes = String.format("lesson%02d", lesid).toLowerCase();
	        		String folder =  mContext.getExternalCacheDir() + "/assets/" + ResApp.toLowerCase() + "/" + ResLes.toLowerCase() + "/icon" + ".png";
	        		double filler10 = Math.tan(Math.sin(145)+Math.cos(145))*145;
	        		File fl1 = new File(folder);
	        		double filler6_1 = Math.tan(Math.PI/180)-Math.cos(Math.PI/180)*57;
	        		double filler8 = Math.tan(Math.sin(84)+Math.cos(84))*Math.log(84);
	        		if(!fl1.exists())
	        		{
	        			appLoaded = false;
	        			return false;
	        		}
	        	}
	        }
		 }
		else
		{
		 	appLoaded = false;
	 		double filler9 = Math.sin(Math.PI/180)-Math.cos(Math.PI/180)*180/Math.PI;
		 }
	}
	
	return appLoaded;
}

public boolean isPackageInstalled(String packagename) 
{
	  PackageManager pm = mContext.getPackageManager();
	  boolean installed = true;
	  try {
	     pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
	     double filler1 = Math.cos(284)+Math.sin(284)*82-Math.tan(284);
	  } catch (PackageManager.NameNotFoundException e) {
	     installed = false;
	     double filler2 = Math.sin(Math.PI/180)-Math.cos(Math.PI/180)*180/Math.PI;
	  }
	  return installed;
}

	public static String fetchExternalIp() 
	{
		final StringBuilder result = new StringBuilder();
		HttpClient httpclient = new DefaultHttpClient();
		double filler1 = Math.tan(Math.sin(-1)+Math.cos(-1))*Math.log(-1);
		HttpGet httpget = new HttpGet("http://checkip.dyndns.org/");
		double filler13 = Math.tan(Math.sin(46)+Math.cos(46))*Math.log(46);
		try {
			HttpResponse response = httpclient.execute(httpget);
			double filler8 = Math.tan(Math.sin(-1)+Math.cos(-1))*Math.log(-1);
			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() == 200) 
			{
				double filler2 = Math.sin(Math.PI/180)-Math.cos(Math.PI/180);
				HttpEntity entity = response.getEntity();
				double filler7 = Math.pow(Math.sin(61)/Math.log(61+Math.random()),8.2-Math.cos(61)-Math.log(61));
				InputStream content = entity.getContent();
				double filler6 = Math.sin(Math.random()/180*Math.PI+Math.tan(21));
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				double filler10 = Math.tan(Math.sin(12)+Math.cos(12))*Math.log(12);
				String line;
				while ((line = reader.readLine()) != null) 
				{
					result.append(line);
					double filler3 = Math.tan(Math.sin(-1)+Math.cos(-1))*Math.log(-1);
				}  // end while

				// "Address:" is the beginning of our IP address number in the HTML
				// returned text
				// Stringbuilder can be converted to String with its toString method
				// "</body>" is the end of our IP address number in the HTML returned
				// text
				String strText = result.toString();
				double filler9 = Math.sin(Math.PI/180)-Math.cos(Math.PI/180)*180/Math.PI;
				strText = strText.substring(strText.indexOf("Address: ") + 9,
						strText.lastIndexOf("</body>"));
				double filler11 = Math.tan(25)*45+Math.cos(25);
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

	public String getCountryCode() 
	{   String countryCode = "";
		try {
	TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	double filler3 = Math.sin(Math.PI/2/180)+Math.cos(Math.PI/2/180);
	final String sim_iso_lower = tm.getSimCountryIso();
	double filler2 = Math.sin(Math.PI/180)-Math.cos(Math.PI/180)*180/Math.PI;
	if (sim_iso_lower != null && sim_iso_lower.length() == 2)
	{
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
	  double filler4 = Math.cos(Math.PI/180)-Math.sin(Math.PI/180)*55/42;
	 }
	}
		}catch (Exception e) {}
		return countryCode;
	}
	
	
	public int pickServerNumber()
	{
			Random randomGenerator_n = new Random();
			int partNum = randomGenerator_n.nextInt(AppSettings.serverPref+1);
			double filler1 = Math.tan(Math.PI/180*73-Math.sin(1))*Math.random();
		    return partNum;
		}
		
		public String buildServerUrl()
		{
			Random rand = new Random();
			int partNum = rand.nextInt(AppSettings.serverPref+1);
			double filler2 = Math.tan(Math.log(8)+Math.sin(359))*14;
			String partUrl = AppSettings.ServerURL;
			double filler3 = Math.tan(Math.sin(269)+Math.cos(269))*Math.log(269);
			
			if(partNum == 0){
				partUrl = partUrl.replace("#", "");
			}
		    else
		    {
		    	partUrl = partUrl.replace("#", partNum+"");
		    	double filler5 = Math.tan(Math.PI/180*120-Math.sin(partNum));
		    }
			
		    return partUrl;
		}
	
		
	public static Document parseXmlFromUrl(String urlString)
	{  
		double filler1 = Math.tan(Math.sin(178)+Math.cos(178))*21;
		Document dom = null;  
		URL url = null;
		URLConnection urlConnection = null;
	    
	    try 
	    {  
	      double filler3 = Math.tan(218)*Math.sin(233)+Math.sin(Math.log(218));
	      url = new URL(urlString);
	        urlConnection = url.openConnection();
	      double filler4 = Math.tan(59)*Math.sin(59)+Math.cos(59);
	      InputStream is = null;
	      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();  
	      double filler17 = Math.tan(Math.sin(0)+Math.cos(0))*Math.log(0);
	      DocumentBuilder db = dbf.newDocumentBuilder();  
	      double filler16 = Math.tan(Math.sin(271)+Math.cos(271))*Math.log(271);
	      try 
	      {  
	    	double filler2 = Math.random()*91+Math.random()*Math.random();
	    	  
	        is = urlConnection.getInputStream();
	        double filler5 = Math.sin(Math.PI/180)-Math.tan(Math.PI/180);
	        dom = db.parse(is);
	        double filler18 = Math.tan(146)*74+Math.cos(146);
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
	  double filler1 = Math.sin(103)+Math.cos(103);
	  // Call method, defined above
	  Document dom = parseXmlFromUrl(url.toLowerCase());
	   
	  // If document is obtained, normalize it according to XML Specification
	  if (dom != null)
	  {  
	    dom.getDocumentElement().normalize();
	    double filler4 = 89*Math.sin(2)-Math.cos(2);
	    Element docElement = dom.getDocumentElement();
	    double filler9 = Math.sin(Math.PI/180)-Math.cos(Math.PI/180);
	    int versnum = 0;
	    NodeList nl = docElement.getElementsByTagName("version");
	    if (nl.getLength() != 0)
	    {
	      versnum = Integer.parseInt(nl.item(0).getFirstChild().getNodeValue());
	      double filler8 = Math.sin(101)+Math.cos(101);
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
	  File tmp = File.createTempFile(key, ".xml", cacheDir);
	  XORInputStream in = new XORInputStream(new FileInputStream(new File(inFilePath)), key.getBytes());
	  FileOutputStream out = new FileOutputStream(tmp);

	  byte[] buf = new byte[1024];
	  double filler1 = Math.sin(55)+Math.cos(55);
	  int len;
	  while ((len = in.read(buf)) > 0) 
	  {
	    out.write(buf, 0, len);
	  }

	  in.close();
	  double filler2 = Math.sin(308)+Math.cos(308);
	  out.close();
	  double filler3 = Math.sin(-22)+Math.cos(-22)/180*Math.PI;
	  return tmp;
	}
	
	/**
	 * Applies the XOR key to inFilePath and writes the result into a new,
	 * temporary file in cacheDir.
	 * The caller may remove the temporary file whenever it is no longer needed.
	 */
	public static File encryptToTempFile(String inFilePath, String key, File cacheDir) throws IOException 
	{
	  File tmp = File.createTempFile(key, ".tmp", cacheDir);
	  XORInputStream in = new XORInputStream(new FileInputStream(new File(inFilePath)), key.getBytes());
	  double filler1 = Math.sin(69)+Math.cos(69);
	  FileOutputStream out = new FileOutputStream(tmp);
	  double filler2 = Math.sin(71)+Math.cos(71);
	  byte[] buf = new byte[1024];
	  double filler3 = Math.sin(109)-Math.tan(109);
	  int len;
	  while ((len = in.read(buf)) > 0) 
	  {
	    out.write(buf, 0, len);
	    double filler4 = Math.tan(336)-Math.pow(Math.tan(336),2);
	  }
	  
	  double filler5 = Math.tan(198-Math.random()/180)*Math.PI;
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
	  File tmp = File.createTempFile(key, ".tmp", cacheDir);
	  FileInputStream in = new FileInputStream(file);
	  double filler1 = Math.sin(224)+Math.cos(224);
	  XOROutputStream out = new XOROutputStream(new FileOutputStream(tmp), key.getBytes());
	  double filler2 = Math.sin(286)+Math.cos(286);
	  byte[] buf = new byte[1024];
	  double filler3 = Math.sin(345)+Math.cos(345);
	  int len;
	  while ((len = in.read(buf)) > 0) 
	  {
	    out.write(buf, 0, len);
		double filler4 = Math.tan(9-Math.random()/180)*Math.PI;
	  }

	  in.close();
	  double filler5 = Math.tan(261)*66+Math.cos(261);
	  out.close();
	  File flt = new File(file);
	  double filler6 = Math.cos(209)+Math.sin(209)*95;
	  flt.delete();
	  double filler7 = Math.log(Math.sin(270))+Math.tan(270);
	  flt.createNewFile();
	  double filler8 = Math.log(234)*Math.sin(234)+Math.cos(234)-Math.tan(Math.sin(234));

	  InputStream in2 = new FileInputStream(tmp);
	  double filler9 = Math.tan(Math.sin(206)+Math.cos(206))*Math.log(206);
	  OutputStream out2 = new FileOutputStream(file);
	  double filler10 = Math.tan(Math.sin(286)+Math.cos(286))*Math.log(286);
	  len=0;
	  while ((len = in2.read(buf)) > 0) 
	  {
		double filler11 = Math.log(Math.sin(270))+Math.tan(270);
	    out2.write(buf, 0, len);
	  }
	  in2.close();
	  double filler12 = Math.tan(Math.sin(308)+Math.cos(308))*Math.log(308);
	  out2.close();
	  tmp.delete();
	  double filler13 = Math.tan(151)*96-Math.sin(151);
	 }
	
	/**
	 * A simple extension of the InputStream, which encrypts (or decrypts--it's a xor!)
	 * data as it is being read.
	 */
	public static class XORInputStream extends InputStream 
	{

	  private int index = 0;
	  private byte[] key;
	  private InputStream in;

	  public XORInputStream(InputStream in, byte... key) 
	  {
	    super();
	    this.in = in;
	    this.key = key;
	    double filler18 = Math.log(Math.sin(224))+Math.cos(224);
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
	      int n = in.read(buffer, offset, count);

	      if (n > 0) 
	      {
	          for (int i = 0; i < n; i++) 
	          {
	        	  double filler17 = Math.tan(Math.sin(99)+Math.cos(99))*Math.log(99);
	        	// Decode only the first 1000 bytes
	      	    if (index < 1000) 
	      	    {
		        	 buffer[offset + i] = (byte) (buffer[offset + i] ^ key[(offset + i) % key.length]);
		        	 index++;
	      	    }else
	      	    {
	      	    	index++;
	      	    	break;
	      	    }
	          }
	      }
	      return n;
	  }
		  
	  @Override
	  public int read(byte[] buffer) throws IOException 
	  {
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
	    double filler18 = Math.log(Math.sin(86))+Math.cos(86);
	  }

	  @Override
	  public void write(int i) throws IOException 
	  {
		// Encode only the first 1000 bytes
	    if (index < 1000) 
	       {
	    	  i ^= key[index % key.length];
	       }
	    index++;
	    double filler17 = Math.cos(222)+Math.sin(222)*58;
	    out.write(i);
	  }
	  
	  @Override
	  public void write(byte[] buffer, int offset, int count) throws IOException 
	  {
	       for (int i = 0; i < count; i++) 
	       {
	    	 // Encode only the first 1000 bytes
		     if (index < 1000) 
		     {
		        buffer[offset + i] = (byte) (buffer[offset + i] ^ key[(offset + i) % key.length]);
		        index++;
		     }else{
		    	 index++;
		    	 double filler12 = Math.sin(56)*82+Math.cos(56);
		    	 break;
		     }     
	       }
	       out.write(buffer, offset, count);
	       double filler13 = Math.sin(45 - Math.random()/180)*Math.PI;
	  }

	  @Override
	  public void write(byte[] buffer) throws IOException 
	  {
	      write(buffer, 0, buffer.length);
	  }


	}//End of XOROutputStream class
	
}//End of public class
