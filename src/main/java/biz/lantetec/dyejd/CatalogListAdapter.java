/*
 * Feeds a two-level expandable list of categories and their lessons from parallel lists of
 * string-keyed maps: catData holds one map per category, and data holds, at the same index, that
 * category's lesson maps. Entries whose hide attribute parses as true are skipped. The counting
 * methods report only visible rows, and categoryIndexOf and lessonIndexOf turn a visible position
 * back into a list index before any map is read. Row views are inflated once, styled from
 * AppResources and reused through a ViewHolder tag. Icons are read from XOR-wrapped files, or
 * requested from the IconManager while a placeholder is shown, and the highlight fields dim rows
 * outside the highlighted category or child.
 */
package biz.lantetec.dyejd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import biz.zallanor.app.AppResources;
import biz.zallanor.app.AppSettings;
import biz.zallanor.app.AppUtils;
import biz.privivik.lessons.IconManager;

public class CatalogListAdapter extends BaseExpandableListAdapter  {
	/**
	 * Set by getGroupCount and getChildrenCount to true when the list they just counted has a
	 * hidden entry, so it reflects only the most recent count call; getGroupView reads it to hide
	 * category status icons.
	 */
	boolean searchMode = false;
    // Sources of data
    private ArrayList<ArrayList<Map<String, Object>>> data;
    private ArrayList<Map<String, Object>> catData;
    private Context context;
    private AppResources resources;
    private AppUtils mtools;
    IconManager loader;
    /**
     * -1 means no highlight; both fields are compared with visible list positions, not with
     * indexes into catData or data.
     */
    private int highlightedCategoryId = -1;
    private int highlightedChildId = -1;
    /**
     * Black overlay at alpha 172 of 255, set as the foreground of rows outside the highlight; the
     * one instance is shared by every dimmed row.
     */
    Drawable dimDrawable;
    Typeface typeface = null;
    String pass;

     public CatalogListAdapter(Context context, ArrayList<ArrayList<Map<String, Object>>> data, 
            ArrayList<Map<String, Object>> catData,IconManager  loader){
        this.data = data;
        this.catData = catData;
        this.context = context;
        this.loader = loader;
        resources= new AppResources(context);
        mtools = new AppUtils(context);
        dimDrawable = new ColorDrawable(Color.BLACK);
        dimDrawable.setAlpha(172);
         // The package name is the key both for the font decryption below and for reading icon
         // files in the row views.
         pass = context.getPackageName();    
        
    	// Only these serie values load a custom font. It is decrypted into a temp file in the
    	// cache dir because Typeface.createFromFile takes a file, and the file is deleted once the
    	// typeface is built. On IOException, typeface stays null and rows keep the default font.
    	if (resources.getString("serie").equals("H11D") || 
        		resources.getString("serie").equals("H13D") ||
        		resources.getString("serie").equals("H14D")){
        	try {
				File tmp = AppUtils.decryptToTempFile(
						resources.extStore.getAbsolutePath()+"/res/drawable/Font/FUT_RD.TTF",
						pass,
						context.getCacheDir());
	            typeface = Typeface.createFromFile(tmp);
	            tmp.delete();
			} catch (IOException e) {}
        }
    }
       
    /**
     * Takes a visible group position; pair it with setHighlightedChild(-1) to highlight a whole
     * category. Nothing is refreshed here, so a new value shows the next time rows are bound.
     */
    public void setHighlightedCategory (int Id){
    	highlightedCategoryId = Id ;
    }
    
    public void setHighlightedChild (int Id){
    	highlightedChildId = Id ;
    }
    
    @Override
    public int getGroupCount() {
    	// подсчитать видимые
		int counter = 0;
		
		// Every category map must hold a hide entry, or toString throws NullPointerException.
		// Example: hide flags false, true, false count 2 and set searchMode to true.
		for (Map<String, Object> lesson : catData)
			if (!Boolean.parseBoolean(lesson.get(AppSettings.ATTRIBUTE_NAME_HIDE).toString()))
				counter++;
    	
		if (counter < catData.size())
			searchMode = true;
		else 
			searchMode = false;
    
    	return counter;
    }
            
    @Override
    public int getChildrenCount(int groupPosition) {
    	// подсчитать видимые
		int counter = 0;
		
		// groupPosition is a visible position, so it is first mapped to the category index; that
		// category's lessons are then counted by the same hide rule.
		for (Map<String, Object> lesson : data.get(categoryIndexOf(groupPosition)))
			if (!Boolean.parseBoolean(lesson.get(AppSettings.ATTRIBUTE_NAME_HIDE).toString()))
				counter++;
    	
		if (counter < data.get(categoryIndexOf(groupPosition)).size())
			searchMode  = true;
		else 
			searchMode  = false;

    	return counter;
    }
            
    @Override
    public Object getGroup(int groupPosition) {
        // Returns the category's lesson list, not its map from catData.
        return data.get(categoryIndexOf(groupPosition));
    }
            
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        int gPosition = categoryIndexOf(groupPosition);
        return data.get(gPosition).get(lessonIndexOf(childPosition, gPosition));
    }
    
    @Override
    public long getGroupId(int groupPosition) {
        // Ids are catData indexes rather than visible positions, so a group keeps its id when
        // other groups are hidden.
        return categoryIndexOf(groupPosition);
    }
            
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are indexes inside their own category's lesson list, so children of different
        // categories can share an id.
        return  lessonIndexOf(childPosition, categoryIndexOf(groupPosition));
    }
            
    @Override
    public boolean hasStableIds() {
        return true;
    }
    
    
    /**
     * Walks catData counting visible entries; counter starts at -1 so that the first visible entry
     * reaches 0, and the index where the count first equals groupPosition is returned. Example:
     * flags false, true, false with groupPosition 1: i=0 gives 0, i=1 stays 0, i=2 gives 1 and
     * returns 2. If there are fewer visible entries, groupPosition itself comes back.
     */
    public int categoryIndexOf(int groupPosition){
    	// найти правильный индекс с учетом невидимых
    	int counter = -1;
		for (int i = 0; i < catData.size(); i++){
			
			if (!Boolean.parseBoolean(catData.get(i).get(AppSettings.ATTRIBUTE_NAME_HIDE).toString()))
				counter++;
			
			if (counter==groupPosition){
				return i;
			}
		}
		return groupPosition;
    }
    
    /**
     * Same walk as categoryIndexOf over one lesson list; groupPosition here must already be a
     * catData index, which is how every caller in this class passes it.
     */
    public int lessonIndexOf(int lessonPosition, int groupPosition){
    	// найти правильный индекс с учетом невидимых
    	int counter = -1;
		for (int i = 0; i < data.get(groupPosition).size(); i++){
			
			if (!Boolean.parseBoolean(data.get(groupPosition).get(i).get(AppSettings.ATTRIBUTE_NAME_HIDE).toString()))
				counter++;
			
			if (counter==lessonPosition){
				return i;
			}
		}
		return lessonPosition;
    }

    @Override
    // Group Position   
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                            ViewGroup parent) {
        ViewHolder holder;

        int gPosition = categoryIndexOf(groupPosition);
        
        // Layout sizes, margins, fonts and colours are applied only when a row is inflated, and
        // recycled rows keep them; per-item values must therefore be set after this block on every
        // call.
        if (convertView == null) {
            holder = new ViewHolder();

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.li_main, null);
            holder.liMainLayout = (LinearLayout) convertView.findViewById(R.id.li_main_layout);
            holder.textLayout = (LinearLayout)  convertView.findViewById(R.id.textLayout);
            holder.rateLayout = (LinearLayout)  convertView.findViewById(R.id.rateLayout);

            holder.imageView = (ImageView) convertView.findViewById(R.id.imgIco);
            holder.imageStatus = (ImageView) convertView.findViewById(R.id.imgStatus);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.txtDescr = (TextView) convertView.findViewById(R.id.txtDescr);
            holder.imageLoaded = (ImageView) convertView.findViewById(R.id.imgLoaded);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.load_progress);
            holder.mainFrame = (FrameLayout) convertView.findViewById(R.id.mainFrame);
            
            ((MarginLayoutParams) holder.liMainLayout.getLayoutParams()).setMargins
            		(resources.getDimensPx("layout_margin_left"), 0, 
            				resources.getDimensPx("layout_margin_left"), 0);  
            
            // For these serie values, the icon keeps the margin from the layout file.
            if (!(resources.getString("serie").equals("H11D") || 
            		resources.getString("serie").equals("H13D") ||
            		resources.getString("serie").equals("H14D")))
            	((MarginLayoutParams) holder.imageView.getLayoutParams()).setMargins
            		(resources.getDimensPx("layout_margin_left"), 0, 0, 0);
            
            ((MarginLayoutParams) holder.txtTitle.getLayoutParams()).setMargins
            		(resources.getDimensPx("layout_margin_left"), 0, 0, 0);  
            		
            holder.imageStatus.getLayoutParams().width = 
            		resources.getDimensPx("icosize_status");
            holder.imageStatus.getLayoutParams().height = 
            		resources.getDimensPx("icosize_status");
            
            holder.imageStatus.setVisibility(ImageView.VISIBLE);
            
            holder.imageView.getLayoutParams().height = 
            		resources.getDimensPx("icosize_main");
            holder.imageView.getLayoutParams().width = 
                    resources.getDimensPx("icosize_main");
            
            holder.imageLoaded.getLayoutParams().width = 
            		resources.getDimensPx("icosize_status");
            holder.imageLoaded.getLayoutParams().height =  
            		resources.getDimensPx("icosize_status");
            
            if (typeface!=null){
            	holder.txtTitle.setTypeface(typeface);
                holder.txtDescr.setTypeface(typeface);
            }
            
            holder.txtTitle.setTextSize(resources.getDimens("fontsize_title"));
            holder.txtTitle.setTextColor
            	(resources.getColor("liTitle")); 
            holder.txtDescr.setTextSize(resources.getDimens("fontsize_descr"));
            holder.txtDescr.setTextColor
            	(resources.getColor("liDescr"));

            // Group rows never show a description or a progress bar.
            holder.txtDescr.setVisibility(TextView.GONE);
            holder.progressBar.setVisibility(ProgressBar.GONE);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }  
    
        File imgFile = new File(catData.get(gPosition)
        		.get(AppSettings.ATTRIBUTE_NAME_IMAGE).toString());
        
        // The file is decoded only when the loader check returns false and the file exists;
        // otherwise loadCategoryIcon is asked for the id and ico_loading stands in. The id entry
        // must be an integer string, or parseInt throws.
        if (!loader.checkCategoryIconLoading
        		(Integer.parseInt(catData.get(gPosition)
                		.get(AppSettings.ATTRIBUTE_NAME_ID).toString())) && 
                		imgFile.exists()){
        	
        	// Icon files are read through AppUtils.XORInputStream keyed with the package name bytes.
        	// If the file vanishes or decoding fails, the bitmap stays null and the image is
        	// cleared.
        	Bitmap myBitmap = null;
			try (InputStream icon = new BufferedInputStream (
									new AppUtils.XORInputStream(new FileInputStream(imgFile),pass.getBytes()))) {
				myBitmap = BitmapFactory
					.decodeStream(icon);
			} catch (IOException e) {}
        	
			holder.imageView.setImageBitmap(myBitmap);
    	} else {
    		
    		loader.loadCategoryIcon(Integer.parseInt(
            		catData.get(gPosition)
            			.get(AppSettings.ATTRIBUTE_NAME_ID).toString()));
    		
    		holder.imageView.setImageDrawable(resources.getDrawable("ico_loading"));
    	}
        
       // The arrow drawable follows the expanded state each time the row is bound.
       if (isExpanded) 
    	   holder.imageLoaded.setImageDrawable(resources.getDrawable("cat_up")); 
        else 
        	holder.imageLoaded.setImageDrawable(resources.getDrawable("cat_dn")); 
       
        String tmp =  catData.get(gPosition).get(AppSettings.ATTRIBUTE_NAME_IMAGE_STATUS).toString();
        
        // The status entry is a drawable name. It is hidden when empty or while searchMode is set,
        // that is, when the latest count found hidden entries.
        if (!tmp.equals("") && !searchMode){
        	
        	holder.imageStatus.setVisibility(ImageView.VISIBLE);
            holder.imageStatus.setImageDrawable(resources.getDrawable(tmp));
        } 
        else 
        	holder.imageStatus.setVisibility(ImageView.GONE);          
        
        holder.txtTitle.setText(catData.get(gPosition).get(AppSettings.ATTRIBUTE_NAME_TEXT).toString());
        
    	// With no highlight, every group row is clear. A highlighted category with no child clears
    	// only the row at that visible position, for example category 2 leaves group 2 clear and
    	// dims the others. Any highlighted child dims every group row, because the second test
    	// needs highlightedChildId to be -1.
    	if (highlightedCategoryId==-1 & highlightedChildId==-1)
    		holder.mainFrame.setForeground(new ColorDrawable(Color.TRANSPARENT));
    	else 
    		if (highlightedCategoryId==groupPosition & highlightedChildId==-1){
    			holder.mainFrame.setForeground(new ColorDrawable(Color.TRANSPARENT));
    		} else {
    			holder.mainFrame.setForeground(dimDrawable);
     		}
    	
        return convertView;
        
        
    }
            
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        ViewHolder holder;
        
        int gPosition = categoryIndexOf(groupPosition);
        // lPosition is the index in the category's lesson list and is used for every map lookup
        // below.
        int lPosition = lessonIndexOf (childPosition,gPosition);
        
        if (convertView == null) {
        	
            holder = new ViewHolder();

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.li_main, null);
            holder.liMainLayout = (LinearLayout) convertView.findViewById(R.id.li_main_layout);
            holder.textLayout = (LinearLayout)  convertView.findViewById(R.id.textLayout);
            holder.rateLayout = (LinearLayout)  convertView.findViewById(R.id.rateLayout);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imgIco);
            holder.imageStatus = (ImageView) convertView.findViewById(R.id.imgStatus);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.txtDescr = (TextView) convertView.findViewById(R.id.txtDescr);
            holder.imageLoaded = (ImageView) convertView.findViewById(R.id.imgLoaded);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.load_progress);
            holder.mainFrame = (FrameLayout) convertView.findViewById(R.id.mainFrame);

            ((MarginLayoutParams) holder.liMainLayout.getLayoutParams()).setMargins
            	(resources.getDimensPx("icosize_status"), 0, 
            			resources.getDimensPx("layout_margin_right"), 0); 
            
            if (!(resources.getString("serie").equals("H11D") || 
            		resources.getString("serie").equals("H13D") ||
            		resources.getString("serie").equals("H14D")))
            	((MarginLayoutParams) holder.imageView.getLayoutParams()).setMargins
            		(resources.getDimensPx("layout_margin_left"), 0, 0, 0);  
            ((MarginLayoutParams) holder.txtTitle.getLayoutParams()).setMargins
            		(resources.getDimensPx("layout_margin_left"), 0, 0, 0);  
            ((MarginLayoutParams) holder.txtDescr.getLayoutParams()).setMargins
            		(resources.getDimensPx("layout_margin_left"), 0, 0, 0);
            
            holder.imageStatus.getLayoutParams().width = resources.getDimensPx("icosize_status");
            holder.imageStatus.getLayoutParams().height =  resources.getDimensPx("icosize_status");
            holder.imageStatus.setVisibility(ImageView.VISIBLE);
             
            holder.imageView.getLayoutParams().height = resources.getDimensPx("icosize_main");
            holder.imageView.getLayoutParams().width =  resources.getDimensPx("icosize_main");
            
            holder.imageLoaded.getLayoutParams().height =  resources.getDimensPx("icosize_status");
            holder.imageLoaded.getLayoutParams().width =  resources.getDimensPx("icosize_status");
             
            if (typeface!=null){
            	holder.txtTitle.setTypeface(typeface);
                holder.txtDescr.setTypeface(typeface);
            }
             
            holder.txtDescr.setTextSize(resources.getDimens("fontsize_descr"));
            holder.txtDescr.setTextColor(resources.getColor("liDescr"));
            
            holder.txtTitle.setTextSize(resources.getDimens("fontsize_title"));
            holder.txtTitle.setTextColor(resources.getColor("liTitle"));
            
            ((MarginLayoutParams) holder.progressBar.getLayoutParams()).setMargins
        		(resources.getDimensPx("icosize_status")+10, 0, 
        				resources.getDimensPx("layout_margin_right")+10, 0); 
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }      
            
        File imgFile = new File(data
        		.get(gPosition).get(lPosition)
            		.get(AppSettings.ATTRIBUTE_NAME_IMAGE)
            			.toString());
        
        // Same rule as for groups, but through checkAppIconLoading and loadAppIcon with the lesson
        // id.
        if (!loader.checkAppIconLoading
        		(Integer.parseInt(
        				data.get(gPosition).get(lPosition)
            		.get(AppSettings.ATTRIBUTE_NAME_ID).toString())) && imgFile.exists())  {
        	
        	Bitmap myBitmap = null;
			try (InputStream icon = new BufferedInputStream ( 
								new AppUtils.XORInputStream (
										new FileInputStream(imgFile),pass.getBytes()))) {
				myBitmap = BitmapFactory
					.decodeStream(icon);
			} catch (IOException e) {}
			
            holder.imageView.setImageBitmap(myBitmap);
    	} else {
    		    		
    		loader.loadAppIcon(Integer.parseInt(
            		data.get(gPosition).get(lPosition)
            			.get(AppSettings.ATTRIBUTE_NAME_ID).toString()));
    		
    		holder.imageView.setImageDrawable(resources.getDrawable("ico_loading"));
    	}
        
        holder.txtTitle.setText(data.get(gPosition).get(lPosition)
       		 .get(AppSettings.ATTRIBUTE_NAME_TEXT).toString());
        
        holder.txtDescr.setText(
        		data.get(gPosition).get(lPosition).get(AppSettings.ATTRIBUTE_NAME_TEXT2).toString());
        
        // The status and loaded entries hold drawable names, and an empty string hides the
        // matching icon. Each branch sets visibility both ways because a reused row may still show
        // the previous item's icon.
        String tmp =  data.get(gPosition).get(lPosition).get(AppSettings.ATTRIBUTE_NAME_IMAGE_STATUS).toString();
                        
        if (tmp.equals(""))
        	holder.imageStatus.setVisibility(ImageView.GONE);
        else {
        	holder.imageStatus.setVisibility(ImageView.VISIBLE);
        	holder.imageStatus.setImageDrawable(resources.getDrawable(tmp));
        }
        
        tmp = data.get(gPosition).get(lPosition).get(AppSettings.ATTRIBUTE_NAME_LOADED).toString();
            
        if (tmp.equals(""))
        	holder.imageLoaded.setVisibility(ImageView.GONE);
        else {
        	
        	holder.imageLoaded.setVisibility(ImageView.VISIBLE);   	
        	holder.imageLoaded.setImageDrawable(resources.getDrawable(tmp));
        }
        
        // While the loading flag parses as true, the progress entry must be an integer string, or
        // parseInt throws.
        if (Boolean.parseBoolean(
        		data.get(gPosition).get(lPosition).get(AppSettings.ATTRIBUTE_NAME_LOADING).toString()))  {
        	holder.progressBar.setVisibility(ProgressBar.VISIBLE);
        	holder.progressBar.setProgress(Integer.parseInt(
        			data.get(gPosition)
        			.get(lPosition).get(AppSettings.ATTRIBUTE_NAME_PROGRESS).toString())); 
        }
        else 
        	holder.progressBar.setVisibility(ProgressBar.GONE);
        
        // Child rows stay clear when nothing is highlighted, when this exact group and child are
        // highlighted, or when their group is highlighted with no child chosen; all others dim.
        // Example: category 1 with child 0 leaves only that child clear.
        if (highlightedCategoryId==-1 & highlightedChildId==-1)
    		holder.mainFrame.setForeground(new ColorDrawable(Color.TRANSPARENT));
    	else if (highlightedCategoryId==groupPosition & highlightedChildId==childPosition){
    		holder.mainFrame.setForeground(new ColorDrawable(Color.TRANSPARENT));
    	} else if (highlightedChildId==-1 & highlightedCategoryId==groupPosition){
    		holder.mainFrame.setForeground(new ColorDrawable(Color.TRANSPARENT));
    	} else {
			holder.mainFrame.setForeground(dimDrawable);
 		}        
        return convertView;
    }
            
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row accepts clicks, dimmed ones included.
        return true;
    }
            
    /**
     * Child view references are stored as the row's tag so that findViewById runs once per
     * inflated row rather than on each bind.
     */
    static class ViewHolder {
        ImageView imageView;
        ImageView imageStatus;
        ImageView imageLoaded;
        TextView txtTitle;
        TextView txtDescr;
        LinearLayout liMainLayout;
        LinearLayout textLayout;
        LinearLayout rateLayout;
        ProgressBar progressBar;
        FrameLayout mainFrame;
    }
            
}
