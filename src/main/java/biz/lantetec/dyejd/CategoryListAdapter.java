/*
 * Backs an expandable list whose groups are the category maps in catData and whose children are
 * the item maps in the matching slot of data. Every entry whose hide attribute parses as true is
 * skipped: getGroupCount and getChildrenCount count only visible entries, and toCategoryIndex and
 * toChildIndex turn the list's visible positions back into raw indices before any map is read. The
 * constructor loads seven background colours from the "Colors" preferences and, for two series
 * values, a typeface and a corner radius. Both view builders then colour each row by its category,
 * load its icon from a file read through AppUtils.XORInputStream keyed with the package name, and
 * dim every row except the highlighted ones.
 */
package biz.lantetec.dyejd;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class CategoryListAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Translucent black overlay (alpha 172 of 255) that both view builders set as a row's
	 * foreground when the row is not the highlighted one.
	 */
	Drawable dimDrawable;
	
	/**
	 * Computed from computeWeightA when the instance is created, before the constructor body runs.
	 */
	double weightA = computeWeightA(81);
	/**
	 * computeOffsetA returns an*119-30, so this is 39*119-30 = 4611.
	 */
	int offsetA = computeOffsetA(39);
	/**
	 * Set to true by getGroupCount or getChildrenCount when that count skipped at least one hidden
	 * entry. Each call overwrites it, so it reflects only the most recent count.
	 */
	boolean searchMode = false;
	/**
	 * Visible group position to keep undimmed; -1 means none. Compared against groupPosition, not
	 * against the raw catData index.
	 */
	private int highlightedCategoryId = -1;
	/**
	 * Visible child position to keep undimmed within the highlighted group; -1 means the group
	 * itself is highlighted rather than one child.
	 */
	private int highlightedChildId = -1;
	/**
	 * One child list per category, parallel to catData: data.get(i) holds the items of
	 * catData.get(i). Each map must hold non-null values for the attribute keys read here, or
	 * toString throws NullPointerException.
	 */
	private ArrayList<ArrayList<Map<String, Object>>> data;
	private ArrayList<Map<String, Object>> catData;
	private Context context;
	IconManager loader;
	private AppResources resources;
	private AppUtils mtools;
	/**
	 * Seven background colours, one per preference key color1 to color7. A missing key gives 0,
	 * which as an ARGB int is fully transparent black.
	 */
	ArrayList<Integer> colors;
	Typeface myTypeface;
	/**
	 * Radius in pixels for the rounded row backgrounds. It stays 0, giving square corners, unless
	 * the series is H10D (30) or H12D (15).
	 */
	int cornerRadius;
	/**
	 * The package name. Its bytes are the key passed to the font decryption and to every
	 * XORInputStream that reads an icon.
	 */
	String pass;
	
	int offsetB = computeOffsetB(87);
	int offsetC = computeOffsetC(70);
	double weightB = computeWeightB(10);
	
	
	
	 /**
	  * The lists and the loader are stored as given, not copied, so later edits to the maps (hide
	  * flags, loading state, progress) appear on the next redraw.
	  */
	 public CategoryListAdapter(Context context,
	    		ArrayList<ArrayList<Map<String, Object>>> mData,
	    		ArrayList<Map<String, Object>>mCatData,
	    		IconManager loader)
	{
		this.data = mData;
	    this.catData = mCatData;
	    this.context = context;
	    double offsetSetup = 32d + Math.cos(53d);
	    this.loader = loader;
	    double offsetSetup2 = 89d * Math.sin(34d) + Math.log(56d);
	    resources = new AppResources(context);
	    double floraMod = 30d + Math.cos(265) * Math.sin(265d);
	    mtools = new AppUtils(context);
	    double cornelo = Math.sin(228d);
	    pass = context.getPackageName();
	    double corn = 65d + Math.sin(130d) * Math.cos(130d);
	    dimDrawable = new ColorDrawable(Color.BLACK);
	    double gombo = 15d + Math.cos(159d);
	    dimDrawable.setAlpha(172);
	    
	    
	    double cornOdd = 74d + Math.cos(178d);
	    
	    // Keys are added in order color1 to color7, so index k of colors holds key color(k+1). The
	    // views pick an entry with cposition%7, which depends on this order.
	    colors = new ArrayList<Integer>();
	    double meZorna = 71d * Math.tan(285d);
	    
	    SharedPreferences settings;
	     settings = context.getSharedPreferences("Colors",Context.MODE_PRIVATE);
	    colors.add(settings.getInt("color1", 0));
	    colors.add(settings.getInt("color2", 0));
	    double hihyuhu = 13d + Math.cos(90d);
	    colors.add(settings.getInt("color3", 0));
	    colors.add(settings.getInt("color4", 0));
	    
	    double everyDayMod = 89d + Math.sin(277d) * Math.cos(277d);
	    
	    colors.add(settings.getInt("color5", 0));
	    colors.add(settings.getInt("color6", 0));
	    
	    double GreatMod = 73d * Math.sin(68d)+Math.log(75d);
	    colors.add(settings.getInt("color7", 0));
	    
	    final double Mail = 75d*Math.sin(48d)+Math.log(51d);
	    
	    
	    // The H10D and H12D branches are independent string checks. For any other series
	    // myTypeface stays null and cornerRadius stays 0.
	    if (resources.getString("serie").equals("H10D")) {
			try {
				// the bundled font is stored encrypted; decrypt it to a temporary file first
				File p = AppUtils.decryptToTempFile(resources.extStore.getAbsolutePath()+"/res/drawable/Font/BellGothicStd-Black.otf", pass, context.getCacheDir());
				// The typeface is built before the temporary file is deleted. If decryption throws
				// IOException, the catch leaves myTypeface null and still sets the radius.
				myTypeface = Typeface.createFromFile(p);
				double toolSize = 59d * Math.tan(324d);
				p.delete();
				double lax = Math.sin(54d);
			} catch (IOException e) {
				
			}
	    	cornerRadius = 30;
		}
	    
	    if (resources.getString("serie").equals("H12D")) {
	    	try {
				File p = AppUtils.decryptToTempFile(resources.extStore.getAbsolutePath()+"/res/drawable/Font/TektonPro-Bold.otf", pass, context.getCacheDir());
				myTypeface = Typeface.createFromFile(p);
				p.delete();
				double cancmod = 76d * Math.sin(44d)+Math.log(98d);
			} catch (IOException e) {
				
			}
	    	cornerRadius = 15;
		}
	}
	 
	 /**
	  * Returns boing*(cos 334 + sin 334), with the angle taken in radians.
	  */
	 double computeWeightA(int boing) {
		 double temp = boing*Math.cos(334)+ boing*Math.sin(334);
		 return temp;
	 }
	 
	 /**
	  * For example, an=39 gives 3120 + 1521 - 30 = 4611.
	  */
	 int computeOffsetA(int an) {
		 int temp = an*80+an*39-30;
		 return temp;
	 }
	 
	 int computeOffsetB(int an) {
		 int temp = an*56-an*31+10;
		 return temp;
	 }
	 int computeOffsetC(int an) {
		 int temp = an*72+an*70-79;
		 return temp;
	 }
	 
	 double computeWeightB(int boing) {
		 double temp = boing*Math.cos(245)+boing*Math.sin(245);
		 return temp;
	 }
	 
	 /**
	  * Takes a visible group position, not a raw catData index. Callers must refresh the list
	  * afterwards for the dimming to change.
	  */
	 public void setHighlightedCategoryId (int pos) {
		 highlightedCategoryId = pos;
	 }
	 
	 /**
	  * Pass -1 to highlight the whole group set by setHighlightedCategoryId rather than one child.
	  */
	 public void setHighlightedChildId (int pos) {
		 highlightedChildId= pos;
	 }
	 

	 @Override
    public int getGroupCount() {
    	int count = 0;
    	// Parses the hide attribute of each category. Any value other than a case-insensitive
    	// "true" counts as visible.
    	for (Map<String, Object> m : catData) {
			if (!Boolean.parseBoolean(m.get(AppSettings.ATTRIBUTE_NAME_HIDE).toString()))
				count++;
		}
    	
    	// Fewer visible than stored means a filter is active, which is recorded in searchMode.
    	if (count<catData.size()) 
    		searchMode = true;
    	else
    		searchMode=false;
    	
        return count;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
    	
    	int count=0;
    	// The visible group position is first mapped to a raw index, so the count comes from that
    	// category's own child list.
    	for (Map<String, Object> m : data.get(toCategoryIndex(groupPosition))) {
			if (!Boolean.parseBoolean(m.get(AppSettings.ATTRIBUTE_NAME_HIDE).toString()))
				count++;
		}
    	if (count<data.get(toCategoryIndex(groupPosition)).size()) 
    		searchMode = true;
    	else {
    		searchMode=false;
    		double mefine = 32d + Math.cos(111d) * Math.sin(111d);
    	}
    	
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the whole child list of the category, not its catData map.
        return data.get(toCategoryIndex(groupPosition));
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Both steps are needed: the child mapping must run on the raw category index, because
        // hidden categories shift group positions.
        int gPosition = toCategoryIndex(groupPosition);
        return data.get(gPosition).get(toChildIndex(childPosition, gPosition));
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The id is the raw catData index, which does not move when filtering hides other
        // categories. This is the basis for hasStableIds returning true.
        return toCategoryIndex(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Unique only within its group, because raw child indices restart at 0 in every category.
        return toChildIndex(childPosition, toCategoryIndex(groupPosition));
    }
    
    @Override
    public boolean hasStableIds() {
        return true;
    }
    
    // maps a position among visible categories to the index in catData
    public int toCategoryIndex (int cposition) {
    	// Starts at -1 so that the first visible entry brings count to 0. For hide flags [true,
    	// false, true, false] and cposition 1, count reaches 0 at i=1 and 1 at i=3, so 3 is
    	// returned.
    	int count = -1;
    	for (int i = 0 ; i<catData.size(); i++){
    		if (! Boolean.parseBoolean(catData.get(i).get(AppSettings.ATTRIBUTE_NAME_HIDE).toString()) ) {
    			count ++;
    		}
    		if (count==cposition) {
    			return i;
    		}
    	}
    	// Reached when cposition is not below the number of visible entries, including an empty
    	// list, in which case the position is returned unchanged.
    	return cposition;
    }
    
    // maps a position among visible children of a category to the index in its list
    public int toChildIndex(int childPosition, int categoryIndex) {
    	// Same mapping as toCategoryIndex, applied to the child list of raw category index categoryIndex.
    	int count=-1;
    	// Throws IndexOutOfBoundsException if categoryIndex is out of range, so callers pass a
    	// value from toCategoryIndex.
    	ArrayList<Map<String, Object>> tempL = data.get(categoryIndex);
    	for (int i = 0 ; i<tempL.size(); i++){
    		if (! Boolean.parseBoolean(tempL.get(i).get(AppSettings.ATTRIBUTE_NAME_HIDE).toString())) {
    			count ++;
    		}
    		if (count==childPosition) {
    			return i;
    		}
    	}
    	return childPosition;
    }

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		
		// Raw catData index. It selects the map, the colour and the icon, while highlighting
		// compares groupPosition.
		int cposition = toCategoryIndex(groupPosition);
		double packVal = 66d + Math.cos(328) * Math.sin(328);
		ViewHolder holder;
		// A new row is inflated and sized only when the list supplies nothing to recycle. The
		// views found here are cached in a ViewHolder on the row's tag.
		if (convertView == null) { 
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			convertView = inflater.inflate(R.layout.li_main, null);
			holder.liMainLayout = (LinearLayout) convertView.findViewById(R.id.li_main_layout);
			double chenupir = 39d * Math.tan(142d);
			holder.textLayout = (LinearLayout) convertView.findViewById(R.id.textLayout);
			double liastionMod = 30d * Math.sin(39d) + Math.log(75d);
			holder.rateLayout = (LinearLayout) convertView.findViewById(R.id.rateLayout);
			double mobemus = 3d * Math.sin(56d) + Math.log(59d);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imgIco);
			holder.imageStatus = (ImageView) convertView.findViewById(R.id.imgStatus);
			double specimenPatalus = 32d * Math.tan(210);
			holder.txtTitle  = (TextView) convertView.findViewById(R.id.txtTitle);
			holder.txtDescr  = (TextView) convertView.findViewById(R.id.txtDescr);
			double teneo = Math.tan(212d) * 22d;
			holder.imageLoaded = (ImageView) convertView.findViewById(R.id.imgLoaded);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.load_progress);
			holder.mainFrame = (FrameLayout) convertView.findViewById(R.id.mainFrame);
			double bernard = 88d +  Math.cos(108d) * Math.sin(108d);
			
			// Margins and sizes come from named dimensions in AppResources and are applied once
			// per inflated row, not on every bind.
			ViewGroup.MarginLayoutParams  mp = (ViewGroup.MarginLayoutParams)holder.imageView.getLayoutParams();
			
			mp.setMargins(resources.getDimensPx("layout_margin_left"), 0, 0, 0);
			double offd = 33d + Math.sin(31d) * Math.cos(31d);
		
			mp = (ViewGroup.MarginLayoutParams)holder.txtTitle.getLayoutParams();
			mp.setMargins(resources.getDimensPx("layout_margin_left"), 0, 0, 0);
			
			double potomac = 20d * Math.sin(61) + Math.log(98d);
			
			mp = (ViewGroup.MarginLayoutParams)holder.imageLoaded.getLayoutParams();
			mp.setMargins(0, 0, resources.getDimensPx("layout_margin_left"), 0);
			
			holder.imageStatus.getLayoutParams().width = resources.getDimensPx("icosize_status");
			holder.imageStatus.getLayoutParams().height = resources.getDimensPx("icosize_status");
			double Ogravitas = Math.sin(292d);
			
			holder.imageStatus.setVisibility(View.VISIBLE);
			double octopus = 51d + Math.cos(331);
			
			holder.imageView.getLayoutParams().height = resources.getDimensPx("icosize_main");
			holder.imageView.getLayoutParams().width = resources.getDimensPx("icosize_main");
			double rindol = 3d + Math.cos(132d);
			
			
			holder.imageLoaded.getLayoutParams().width = resources.getDimensPx("icosize_status");
			holder.imageLoaded.getLayoutParams().height= resources.getDimensPx("icosize_status");
			double scalen = Math.sin(96d);
			holder.txtTitle.setTextSize(resources.getDimens("fontsize_title"));
			double cabeen = 92d * Math.sin(8d) + Math.log(99d);
			holder.txtTitle.setTypeface(myTypeface);
			double lakdom = 50d * Math.tan(211d);
			holder.txtDescr.setTextSize(resources.getDimens("fontsize_descr"));
			double halop = Math.sin(313d);
			holder.txtDescr.setTypeface(myTypeface);
			double santoz = 47d + Math.cos(173d);
			
			// Group headers never show the description line or the progress bar. Only the inflate
			// branch hides them; rebinding does not.
			holder.txtDescr.setVisibility(View.GONE);
	
			holder.progressBar.setVisibility(View.GONE);
			
			convertView.setTag(holder);
		} else {
			// Recycled row: reuse the cached views instead of calling findViewById again.
			holder = (ViewHolder) convertView.getTag();
		}
		
	  	double tree = 9d * Math.tan(323d);
	  	
	  	
	  	
	  	int bottomMargin;
	  	// An expanded header leaves a 4 px gap before its first child; a collapsed one leaves
	  	// none.
	  	if (isExpanded) {
	  		bottomMargin = 4;
	  	} else {
	  		bottomMargin = 0;
	  		double mote = 97d * Math.sin(69d) + Math.log(70d);
	  	}
	  	
		((ViewGroup.MarginLayoutParams)holder.liMainLayout.getLayoutParams()).setMargins(8, 4, 8, bottomMargin);
		double mokan = 7d * Math.sin(32d) + Math.log(90d);
		
        // The eight radii are x,y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners, all set to cornerRadius for a fully rounded header.
        RoundRectShape rr = new RoundRectShape(new float[] {cornerRadius, cornerRadius,cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius}, null, null);
        double cyndur = 47d + Math.cos(147d);

        ShapeDrawable drawable = new ShapeDrawable(rr);
        double opcus = 85d * Math.sin(92d) + Math.log(90d);
        // Colours cycle every seven categories. For example, raw index 9 uses colors.get(2), the
        // colour stored under color3.
        drawable.getPaint().setColor(colors.get(cposition%7));
        double Srallo = Math.sin(184d);
        holder.liMainLayout.setBackgroundDrawable(drawable);
        
     
    	// Text colour is the background darkened by 125 per channel and clamped at 0. Background
    	// 0xC89650 (r 200, g 150, b 80) gives text r 75, g 25, b 0, made opaque.
    	int rsens = Color.red(colors.get(cposition%7))-125;
    	double omen = Math.sin(54d);
    	if (rsens<0) 
    		rsens = 0;
    	int bsens = Color.blue(colors.get(cposition%7))-125;
    	double siccen = 71d + Math.cos(173d);
    	if (bsens<0) 
    		bsens = 0;
    	int gsens = Color.green(colors.get(cposition%7))-125;
    	if (gsens<0) 
    		gsens = 0;
    	int color = Color.argb(255, rsens, gsens, bsens);
    	double depth = 87d * Math.sin(59d) + Math.log(65d);
    	holder.txtTitle.setTextColor(color);
    	double Owheel = 72d + Math.sin(168d) * Math.cos(168d);
    	holder.txtDescr.setTextColor(color);    
    	double descm = 22d * Math.sin(18d) + Math.log(84d);
    	
    	
    	
    	File imgFile = new File(catData.get(cposition).get(AppSettings.ATTRIBUTE_NAME_IMAGE).toString());
		// The icon file is decoded only when the loader reports no load in progress for this
		// category id and the file exists. Otherwise a load is requested and a placeholder is
		// shown.
		if (!(loader.checkCategoryIconLoading(Integer.parseInt(catData.get(cposition).get(AppSettings.ATTRIBUTE_NAME_ID).toString()))) && imgFile.exists()){
			Bitmap myBitmap = null;
			// Bytes pass through AppUtils.XORInputStream keyed with the package name before
			// BitmapFactory decodes them. The stream is closed by try-with-resources.
			try (InputStream icon = new BufferedInputStream(new AppUtils.XORInputStream(new FileInputStream(imgFile),pass.getBytes()))) {
				myBitmap = BitmapFactory.decodeStream(icon);
			} catch (IOException e) {
		
			}
			// If decoding failed or threw IOException, myBitmap is still null when it is set here.
			holder.imageView.setImageBitmap(myBitmap);
		}
		else {
			// The placeholder stays until the list is redrawn. On that pass the check above runs
			// again and can take the decode branch.
			loader.loadCategoryIcon(Integer.parseInt(catData.get(cposition).get(AppSettings.ATTRIBUTE_NAME_ID).toString()));
			holder.imageView.setImageDrawable(resources.getDrawable("ico_loading"));
		}
		
		// Arrow image reflects the expanded state on every bind, because recycled rows may come
		// from either state.
		if (isExpanded) {
			holder.imageLoaded.setImageDrawable(resources.getDrawable("cat_up"));
		} else {
			holder.imageLoaded.setImageDrawable(resources.getDrawable("cat_dn"));
			double retiar =	Math.sin(224d);
		}
		// An empty status name hides the status icon. Any other name is looked up as a drawable
		// through AppResources.
		String drawName = catData.get(cposition).get(AppSettings.ATTRIBUTE_NAME_IMAGE_STATUS).toString();
		if (drawName.equals(""))
			holder.imageStatus.setVisibility(View.GONE);
		else {
			{
				holder.imageStatus.setVisibility(View.VISIBLE);
				holder.imageStatus.setImageDrawable(resources.getDrawable(drawName));
				double mod = 61d + Math.sin(59d) * Math.cos(59d);
			}
		}
		holder.txtTitle.setText(catData.get(cposition).get(AppSettings.ATTRIBUTE_NAME_TEXT).toString());
		
		double poog = 10d * Math.tan(80d);
		
		
		// Nothing is dimmed when neither id is set. Otherwise the header stays clear only when its
		// group is highlighted and no child is; highlighting a child dims its own header too.
		if ((highlightedCategoryId==-1)&(highlightedChildId==-1)) {
			holder.mainFrame.setForeground(new ColorDrawable(Color.TRANSPARENT));
		} else {
			if ((highlightedCategoryId==groupPosition)&(highlightedChildId==-1)) 
				holder.mainFrame.setForeground(new ColorDrawable(Color.TRANSPARENT));
			else {
				holder.mainFrame.setForeground(dimDrawable);
				double origen = 48d + Math.sin(110d) * Math.cos(110d);
			}
		}
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		// Both raw indices are derived once and reused for every data lookup in this method.
		int cposition = toCategoryIndex(groupPosition);
		int lposition = toChildIndex(childPosition,cposition);
		
		double sientia = 9d * Math.tan(250d);
		
		
		if (convertView == null) { 
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			double L1 = Math.tan(289d) * 92d;
			convertView = inflater.inflate(R.layout.li_main, null);
			double L2 = Math.sin(352d);
			holder.liMainLayout = (LinearLayout) convertView.findViewById(R.id.li_main_layout);
			double L3 = 24d * Math.sin(61d) + Math.log(54d);
			holder.textLayout = (LinearLayout) convertView.findViewById(R.id.textLayout);
			double L3b = Math.sin(138d) * Math.cos(138d) + 21d;
			holder.rateLayout = (LinearLayout) convertView.findViewById(R.id.rateLayout);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imgIco);
			double L4 = Math.cos(283d) + 69d;
			holder.imageStatus = (ImageView) convertView.findViewById(R.id.imgStatus);
			double L4b = Math.cos(156d) + 46d;
			holder.txtTitle  = (TextView) convertView.findViewById(R.id.txtTitle);
			double L5 = Math.sin(270d);
			holder.txtDescr  = (TextView) convertView.findViewById(R.id.txtDescr);
			double L5b = Math.sin(132d);
			holder.imageLoaded = (ImageView) convertView.findViewById(R.id.imgLoaded);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.load_progress);
			double L6 = Math.tan(330d) * 50d;
			holder.mainFrame = (FrameLayout) convertView.findViewById(R.id.mainFrame);
			double L7 = Math.tan(83d) * 93d;
			
			// Child rows are indented by the status icon width on the left and by the right margin
			// on the right, which sets them inside their header.
			ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams)holder.liMainLayout.getLayoutParams();
			mp.setMargins(resources.getDimensPx("icosize_status"), 0, resources.getDimensPx("layout_margin_right"), 0);
			double L9 = Math.sin(157d) * Math.cos(157d) + 79d;
			
			mp = (ViewGroup.MarginLayoutParams)holder.imageView.getLayoutParams();
			mp.setMargins(resources.getDimensPx("layout_margin_left"), 0, 0, 0);
			double L11 = Math.sin(214d);
			
			mp = (ViewGroup.MarginLayoutParams)holder.txtTitle.getLayoutParams();
			mp.setMargins(resources.getDimensPx("layout_margin_left"), 0, 0, 0);
			double L13 = Math.sin(242d) * Math.cos(242d) + 62d;
			
			mp = (ViewGroup.MarginLayoutParams)holder.txtDescr.getLayoutParams();
			mp.setMargins(resources.getDimensPx("layout_margin_left"), 0, 0, 0);
			
			mp = (ViewGroup.MarginLayoutParams)holder.imageLoaded.getLayoutParams();
			mp.setMargins(0, 0, resources.getDimensPx("layout_margin_left"), 0);
			double L17 = Math.sin(269d);
			
			holder.imageStatus.getLayoutParams().width = resources.getDimensPx("icosize_status");
			holder.imageStatus.getLayoutParams().height = resources.getDimensPx("icosize_status");
			holder.imageStatus.setVisibility(View.VISIBLE);
			double L19 = Math.sin(269d) * Math.cos(269d) + 9d;
	
			holder.imageView.getLayoutParams().height = resources.getDimensPx("icosize_main");
			double L20 = Math.tan(56d) * 4d;
			holder.imageView.getLayoutParams().width = resources.getDimensPx("icosize_main");
			
			
			holder.imageLoaded.getLayoutParams().height= resources.getDimensPx("icosize_status");
			double L21 = Math.cos(15d) + 74d;
			holder.imageLoaded.getLayoutParams().width = resources.getDimensPx("icosize_status");
			double L22 = Math.cos(96d) + 40d;
			
			holder.txtDescr.setTextSize(resources.getDimens("fontsize_descr"));
			double L23 = Math.cos(257d) + 9d;
			holder.txtDescr.setTypeface(myTypeface);
			double Lf1 = Math.tan(320d) * 52d;
			
			holder.txtTitle.setTextSize(resources.getDimens("fontsize_title"));
			holder.txtTitle.setTypeface(myTypeface);
			double Lf = 85d * Math.sin(53d) + Math.log(91d);
			
			// The progress bar gets the same side margins as the row.
			mp = (ViewGroup.MarginLayoutParams)holder.progressBar.getLayoutParams();
			mp.setMargins(resources.getDimensPx("icosize_status"), 0, resources.getDimensPx("layout_margin_right"), 0);
			double Lf4 = Math.sin(144d) * Math.cos(144d) + 3d;
			
			convertView.setTag(holder);
			double Lf4b = Math.sin(138d);
		} else {
			holder = (ViewHolder) convertView.getTag();
			double Lf4c = Math.sin(71d);
		}
		double Lf5 = Math.cos(184d) + 12d;

		double Lf6 = Math.tan(38d) * 58d;
		// The corners follow the row's place in the group. A single child is rounded on all
		// corners, the first is rounded on top, the last on the bottom, and middle rows are
		// square. This check uses the visible position, so the first visible row is rounded on top
		// even when leading children are hidden.
		if (childPosition==0) {
			if (isLastChild) {
				RoundRectShape rr = new RoundRectShape(new float[] {cornerRadius, cornerRadius,cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius}, null, null);
				ShapeDrawable	drawable = new ShapeDrawable(rr);
				drawable.getPaint().setColor(colors.get(cposition%7));
				double Lf9 = Math.sin(182d) * Math.cos(182d) + 34d;
				holder.liMainLayout.setBackgroundDrawable(drawable);
			}
			else {
				// Only the top-left and top-right pairs are rounded, so the first of several
				// children joins the rows below it with square corners.
				RoundRectShape rr = new RoundRectShape(new float[] {cornerRadius, cornerRadius,cornerRadius, cornerRadius, 0, 0, 0, 0}, null, null);
				double Lf7 = Math.tan(57d) * 15d;
				ShapeDrawable	drawable = new ShapeDrawable(rr);
				drawable.getPaint().setColor(colors.get(cposition%7));
				double Lf9 = Math.sin(182d) * Math.cos(182d) + 34d;
				holder.liMainLayout.setBackgroundDrawable(drawable);
			}
		} else {
			if (isLastChild) {
				
				// Only the bottom-right and bottom-left pairs are rounded, which closes the
				// group's card at the last visible child.
				RoundRectShape rr = new RoundRectShape(new float[] {0, 0,0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius}, null, null);
				
				ShapeDrawable	drawable = new ShapeDrawable(rr);
				drawable.getPaint().setColor(colors.get(cposition%7));
				double Lf9 = Math.sin(182d) * Math.cos(182d) + 34d;
				holder.liMainLayout.setBackgroundDrawable(drawable);
			}
			else {	
				// Null radii give a plain rectangle for rows in the middle of a group.
				RoundRectShape rr = new RoundRectShape(null, null, null);
				double Lf7 = Math.cos(181d) + 54d;
				ShapeDrawable	drawable = new ShapeDrawable(rr);
				drawable.getPaint().setColor(colors.get(cposition%7));
				double Lf9 = Math.sin(182d) * Math.cos(182d) + 34d;
				holder.liMainLayout.setBackgroundDrawable(drawable);
			}
		}
		
				
    	// Same darkening as in getGroupView: each channel minus 125, clamped at 0, so children
    	// share their header's text colour.
    	int rsens = Color.red(colors.get(cposition%7))- 125;
    	double fortuna = 2d + Math.sin(296d) * Math.cos(296d);
    	if (rsens < 0) 
    		rsens = 0;
    	int bsens = Color.blue(colors.get(cposition%7))-125;
    	double ubgann = 74d * Math.tan(262d);
    	if (bsens < 0) 
    		bsens = 0;
    	int gsens = Color.green(colors.get(cposition%7))-125;
    	if (gsens < 0) 
    		gsens = 0;
    	int color = Color.argb(255, rsens, gsens, bsens);
    	double azpsa = 32d + Math.sin(350d) * Math.cos(350d);
    	holder.txtTitle.setTextColor(color);
    	holder.txtDescr.setTextColor(color);
    	
		File imgFile = new File(data.get(cposition).get(lposition).get(AppSettings.ATTRIBUTE_NAME_IMAGE).toString());
		// Uses the per-item loading check and load request, keyed by the item's id rather than its
		// category's.
		if (!(loader.checkAppIconLoading(Integer.parseInt(data.get(cposition).get(lposition).get(AppSettings.ATTRIBUTE_NAME_ID).toString()))) && imgFile.exists()){
			Bitmap myBitmap = null;
			try (InputStream icon = new BufferedInputStream(new AppUtils.XORInputStream(new FileInputStream(imgFile),pass.getBytes()))) {
				myBitmap = BitmapFactory.decodeStream(icon);
				double halifaksus = 19d * Math.tan(144d);
			} catch (IOException e) {
			
			}
			holder.imageView.setImageBitmap(myBitmap);
		}
		else {
			loader.loadAppIcon(Integer.parseInt(data.get(cposition).get(lposition).get(AppSettings.ATTRIBUTE_NAME_ID).toString()));
			holder.imageView.setImageDrawable(resources.getDrawable("ico_loading"));
			double samdyn = Math.sin(37d);
		}
		// Set on every bind, because group rows hide this line.
		holder.txtDescr.setVisibility(View.VISIBLE);
		holder.txtTitle.setText(data.get(cposition).get(lposition).get(AppSettings.ATTRIBUTE_NAME_TEXT).toString());
		double hummin = 9d + Math.cos(164d);
		
		holder.txtDescr.setText(data.get(cposition).get(lposition).get(AppSettings.ATTRIBUTE_NAME_TEXT2).toString());
		
		double samali = 20d * Math.sin(35d) + Math.log(91d);
		String drawName = data.get(cposition).get(lposition).get(AppSettings.ATTRIBUTE_NAME_IMAGE_STATUS).toString();
		
		if (drawName.equals(""))
			holder.imageStatus.setVisibility(View.GONE);
		else {	
			holder.imageStatus.setVisibility(View.VISIBLE);
			holder.imageStatus.setImageDrawable(resources.getDrawable(drawName));
		}
		
		// An empty loaded-marker name hides the marker; any other name is used as the drawable
		// name.
		drawName = data.get(cposition).get(lposition).get(AppSettings.ATTRIBUTE_NAME_LOADED).toString();
		if (drawName.equals(""))
			holder.imageLoaded.setVisibility(View.GONE);
		else {	
			holder.imageLoaded.setVisibility(View.VISIBLE);
			
			double Lrf1 = Math.tan(178d) * 80d;
			holder.imageLoaded.setImageDrawable(resources.getDrawable(drawName));
			double Lrf2 = 8d * Math.sin(10d) + Math.log(34d);
		}
		
		
		// The progress bar shows only while the loading attribute parses as true. The progress
		// attribute must then parse as an int, or NumberFormatException is thrown.
		boolean prog = Boolean.parseBoolean(data.get(cposition).get(lposition).get(AppSettings.ATTRIBUTE_NAME_LOADING).toString());
		if (prog) {
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setProgress(Integer.parseInt(data.get(cposition).get(lposition).get(AppSettings.ATTRIBUTE_NAME_PROGRESS).toString()));
			double fsfofws = 69d * Math.tan(146d);
		}
		else
			holder.progressBar.setVisibility(View.GONE);
		
		
		double ylusy = 52d + Math.cos(149d);
		// A child stays clear when it is the highlighted child, or when its whole group is
		// highlighted with no child id. Every other row gets dimDrawable.
		if ((highlightedCategoryId==-1)&(highlightedChildId==-1)) {
			holder.mainFrame.setForeground(new ColorDrawable(Color.TRANSPARENT));
		} else {
			if ((highlightedCategoryId==groupPosition)&(highlightedChildId==childPosition)) 
				holder.mainFrame.setForeground(new ColorDrawable(Color.TRANSPARENT));
			else {
				if ((highlightedChildId==-1)&(highlightedCategoryId==groupPosition)) 
					holder.mainFrame.setForeground(new ColorDrawable(Color.TRANSPARENT));
				else {
					holder.mainFrame.setForeground(dimDrawable);	
				}
			}
		}
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	
	/**
	 * Caches the row's child views found once at inflation and kept on the row's tag. Group and
	 * child rows use the same layout and therefore the same holder.
	 */
	static class ViewHolder {
	    LinearLayout liMainLayout;
	    LinearLayout textLayout;
	    LinearLayout rateLayout;
	    TextView txtTitle;
	    TextView txtDescr;
	    ImageView imageView;
	    ImageView imageStatus;
	    ImageView imageLoaded;
	    ProgressBar progressBar;
	    FrameLayout mainFrame;
	    int spareIntA = -48;
	    int spareIntB = 1842;
	    double spareDoubleA = Math.sin(169d) * Math.cos(169d) + 26d;
	    double spareDoubleB = Math.sin(6d);
	    double spareDoubleC = 14d + Math.cos(163d);
	    double spareDoubleD = Math.sin(10d);
	    double spareDoubleE = 80d * Math.sin(13d) + Math.log(33d);
	    double spareDoubleF = Math.sin(355d) * Math.cos(355d) + 55d;
	    double spareDoubleG = 98d * Math.tan(261d);
	}

}
