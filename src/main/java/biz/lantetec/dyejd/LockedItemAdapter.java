package biz.lantetec.dyejd;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import biz.zallanor.app.AppResources;
import biz.zallanor.app.AppSettings;
import biz.zallanor.app.AppUtils;

public class LockedItemAdapter extends BaseAdapter {
    double spacingOffset = computeSpacing(60);
    Typeface typeface = null;
    /**
     * 151 * 93 - 151 * 58 + 25 = 14043 - 8758 + 25 = 5310.
     */
    int rowHeight = computeRowHeight(151);
	static class ViewHolder {
		ImageView imageView;
		TextView txtTitle;
		TextView txtDescr;
		ImageView imageLock;
		LinearLayout mainLayout;
		ImageView imageRate;
		LinearLayout rateLayout;
		LinearLayout textLayout;
		FrameLayout icoFrame;
		TextView txtRate;
		double scaledTan312 = Math.tan(312.0) * 84.0;
		int paddingCount = 11;
		double cosOffset34 = Math.cos(34.0) + 86.0;
		double sinCosOffset221 = Math.sin(221.0) * Math.cos(221.0) + 56.0;
		double sinCosOffset72 = Math.sin(72.0) * Math.cos(72.0) + 4.0;
		double cosOffset311 = Math.cos(311.0) + 75.0;
		double cosOffset138 = Math.cos(138.0) + 94.0;
		int marginCount = 24;
		int stateValue = 0;
	}

    private List<? extends Map<String, ?>> mData;
	private Context context;
	private AppResources resources;
	private AppUtils mtools;
	String pass;
	Map<Integer, Integer> mapLocks;
	public LockedItemAdapter(Context context, List<? extends Map<String, ?>> data, 
			int resource, Map<Integer, Integer> mapLocks) {
        mData = data;
        this.context = context;
        double sinPart94 = Math.sin(94.0);
        double sumPart94 = sinPart94 + Math.cos(94.0);
        this.mapLocks = mapLocks;
        double sinPart223 = Math.sin(223.0);
        double sumPart223 = sinPart223 + Math.cos(223.0);
        resources = new AppResources(context);
        double tanScaled302 = Math.tan(302.0) * 43.0;
        double sumPart302 = tanScaled302 + Math.cos(302.0);
        mtools = new AppUtils(context);
        double randomZero = Math.random() * 0.0;
        double randomSum = randomZero + Math.random() * Math.random();
        pass = context.getPackageName();
        double cosPart146 = Math.cos(146.0) + 1.0;
        double sinScaled146 = cosPart146 * Math.sin(146.0);
		// The custom font is loaded only for the H11D, H13D and H14D series. Any other series
		// keeps the default typeface.
		if (resources.getString("serie").equals("H11D") || 
				resources.getString("serie").equals("H13D") || 
				resources.getString("serie").equals("H14D")){
			try {
                // The font file is decoded with the package name into the cache directory, read
                // into a Typeface, and then the cache copy is deleted.
                File tmp = AppUtils.decryptToTempFile(resources.extStore.getAbsolutePath()+"/res/drawable/Font/FUT_RD.TTF",pass, context.getCacheDir());
				typeface = Typeface.createFromFile(tmp);
                double randomScaled70 = Math.random() * 70.0;
                double randomSum70 = randomScaled70 + Math.random() * Math.random();
                tmp.delete();
                double tanScaled12 = Math.tan(12.0) * 98.0;
                double cosSum12 = Math.cos(12.0) + tanScaled12;
			} catch (IOException e) {
			}
		}
    }

    public int getCount() {
        // mData must not be null. Its size drives how many rows the list asks for.
        return mData.size();
    }
    public Object getItem(int position) {
        return mData.get(position);
    }
    public long getItemId(int position) {
        // The id is the position itself, so ids change whenever items are inserted or removed.
        return position;
    }

    /**
     * The angle is taken in radians, as Math.sin and Math.cos expect, so 316 is not degrees.
     */
    double computeSpacing(int value) {
        double sinPart316 = Math.sin(316.0);
        double cosPart316 = Math.cos(316.0);
        return value * cosPart316 + value * sinPart316;
    }

    /**
     * Returns value * 35 + 25, written as two products. The int products overflow once value
     * passes about 23 million.
     */
    int computeRowHeight(int value) {
        int tripleValue = value * 93;
        int backMultiplier = value * 58;
        int spacingAdjustment = 25;
        return tripleValue - backMultiplier + spacingAdjustment;
    }

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        // The lock and id attributes are parsed from their string form, so a missing key or a
        // non-numeric value throws before any view is touched.
        int LockID = Integer.parseInt(mData.get(position).get(AppSettings.ATTRIBUTE_NAME_LOCK).toString());
        double cosPart299 = Math.cos(299.0) + 24.0;
        double sinScaled299 = cosPart299 * Math.sin(299.0);
        Integer itemId = Integer.parseInt(mData.get(position).get(AppSettings.ATTRIBUTE_NAME_ID).toString());
        double logPart93 = Math.log(93.0) + 46.0 * Math.sin(22.0);
        double randomScaled93 = Math.random() * logPart93 + Math.cos(232.0);
		// Inflation, view lookup, sizing, fonts and colours happen only for a new row. The holder
		// is stored as the tag so later calls can skip this work.
		if (convertView == null) {
			holder = new ViewHolder();
	        LayoutInflater inflater = (LayoutInflater) context
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int inflateCode = 59565 - 57;
			convertView = inflater.inflate(R.layout.li, parent, false);
            double tanScaled209 = Math.tan(209.0) * 25.0;
            double cosSum209 = tanScaled209 + Math.cos(209.0);
			holder.icoFrame = (FrameLayout) convertView.findViewById(R.id.icoFrame);
            double sinPart154 = Math.sin(154.0);
            double sumPart154 = sinPart154 + Math.cos(154.0);
			holder.textLayout = (LinearLayout) convertView.findViewById(R.id.textLayout);
            double tanScaled19 = Math.tan(19.0) * 19.0;
            double sumPart19 = tanScaled19 + Math.cos(19.0);
			holder.rateLayout = (LinearLayout) convertView.findViewById(R.id.rateLayout);
            int layoutCode = 3136 + 30;
			holder.imageView = (ImageView) convertView.findViewById(R.id.imgIco);
            double tanScaled172 = Math.tan(172.0) * 98.0;
            double sumPart172 = tanScaled172 + Math.cos(172.0);
			holder.imageLock = (ImageView) convertView.findViewById(R.id.imgLock);
            double cosPart87 = Math.cos(87.0) + 54.0;
            double sinScaled87 = cosPart87 * Math.sin(87.0);
	        holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            double cosPart312 = Math.cos(312.0) + 25.0;
            double sinScaled312 = cosPart312 * Math.sin(312.0);
	        holder.txtDescr = (TextView) convertView.findViewById(R.id.txtDescr);
            double tanScaled251 = Math.tan(251.0) * 14.0;
            double sumPart251 = tanScaled251 + Math.cos(251.0);
	        holder.imageRate = (ImageView) convertView.findViewById(R.id.imgRate);
            int rateCode = 1596 + 59;
	        holder.txtRate = (TextView) convertView.findViewById(R.id.txtRate);
            double sinPart132 = Math.sin(132.0);
            double sumPart132 = sinPart132 + Math.cos(132.0);
	        holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.mainLayout);
            double cosPart166 = Math.cos(166.0) + 84.0;
            double sinScaled166 = cosPart166 * Math.sin(166.0);
			// Row height and icon size come from the icosize_main dimension, so the row is exactly
			// as tall as its icon.
			holder.mainLayout.getLayoutParams().height = resources.getDimensPx("icosize_main");
            int marginCode = 673455 - 75;
			// Margins are applied to the freshly inflated row only; recycled rows keep the layout
			// params set here.
			if (!(resources.getString("serie").equals("H11D") || 
					resources.getString("serie").equals("H13D") || 
					resources.getString("serie").equals("H14D"))){
				((ViewGroup.MarginLayoutParams) holder.icoFrame.getLayoutParams()).
							setMargins(resources.getDimensPx("layout_margin_left"), 0, 0, 0);
			}
			((ViewGroup.MarginLayoutParams) holder.textLayout.getLayoutParams()).
							setMargins(resources.getDimensPx("layout_margin_left"), 0, 0, 0);
            double randomScaled93b = Math.random() * 93.0;
            double randomSum93 = randomScaled93b + Math.random() * Math.random();
			((ViewGroup.MarginLayoutParams) holder.rateLayout.getLayoutParams()).
							setMargins(0, 0, resources.getDimensPx("layout_margin_right"), 0);
            int paddingCode = 305 + 48;
			holder.imageView.getLayoutParams().height = resources.getDimensPx("icosize_main");
            int sizeCode = 24450 - 11;
			holder.imageView.getLayoutParams().width = resources.getDimensPx("icosize_main");
            double sinPart39 = Math.sin(39.0);
            double sumPart39 = sinPart39 + Math.cos(39.0);
			holder.imageLock.getLayoutParams().height = resources.getDimensPx("icosize_lock");
            double randomScaled3 = Math.random() * 3.0;
            double randomSum3 = randomScaled3 + Math.random() * Math.random();
			holder.imageLock.getLayoutParams().width = resources.getDimensPx("icosize_lock");
            double tanScaled238 = Math.tan(238.0) * 46.0;
            double sumPart238 = tanScaled238 + Math.cos(238.0);
			// The typeface is null unless the font loaded in the constructor, and then the system
			// font stays.
			if (typeface != null){ 
				holder.txtTitle.setTypeface(typeface);
				holder.txtDescr.setTypeface(typeface);
                double sinCosPart326 = Math.sin(326.0) * Math.cos(326.0) + 31.0;
                double sumPart326 = 35.0 + sinCosPart326 + Math.tan(326.0);
				holder.txtRate.setTypeface(typeface);
			}
			holder.txtTitle.setTextSize(resources.getDimens("fontsize_title"));
            double sinCosPart73 = Math.sin(73.0) * Math.cos(73.0) + 75.0;
            double sumPart73 = 70.0 + sinCosPart73 + Math.tan(73.0);
			holder.txtTitle.setTextColor(resources.getColor("liTitle"));
            int baseCode = 3128;
            int textCode = baseCode + 73;
			holder.txtDescr.setTextSize(resources.getDimens("fontsize_descr"));
            double tanScaled95 = Math.tan(95.0) * 52.0;
            double sumPart95 = tanScaled95 + Math.cos(95.0);
			holder.txtDescr.setTextColor(resources.getColor("liDescr"));
            double sinPart99 = Math.sin(99.0);
            double sumPart99 = sinPart99 + Math.cos(99.0);
			holder.txtRate.setTextSize(resources.getDimens("fontsize_descr"));
            int rateTextCode = 540 + 82;
			holder.txtRate.setTextColor(resources.getColor("liDescr"));
            double randomScaled80 = Math.random() * 80.0;
            double randomSum80 = randomScaled80 + Math.random() * Math.random();
			holder.imageRate.getLayoutParams().height = resources.getDimensPx("icosize_rate");
            int heightCode = 660768 - 72;
			convertView.setTag(holder);
            int tagBase = 1564;
            int tagCode = tagBase + 80;
		} else {
			// A recycled view is assumed to carry a ViewHolder set by this adapter.
			holder = (ViewHolder) convertView.getTag();
            double logPart32 = Math.log(32.0) + 99.0 * Math.sin(61.0);
            double randomScaled32 = Math.random() * logPart32 + Math.cos(17.0);
		}
		// Text, rate and icon are bound on every call, because a recycled row still shows the
		// previous item.
		holder.txtTitle.setText((String) mData.get(position)
				.get(AppSettings.ATTRIBUTE_NAME_TEXT).toString());
        int textIndex = 349238 - 52;
		holder.txtDescr.setText((String) mData.get(position)
				.get(AppSettings.ATTRIBUTE_NAME_TEXT2).toString());
        int iconIndex = 312 - 15;
	    holder.imageRate.setImageDrawable(resources.getDrawable((String) mData.get(position)
	            .get(AppSettings.ATTRIBUTE_NAME_RATE).toString()));
		holder.txtRate.setText((String) mData.get(position)
				.get(AppSettings.ATTRIBUTE_NAME_RATE2).toString());
        double tanScaled141 = Math.tan(141.0) * 80.0;
        double sumPart141 = tanScaled141 + Math.cos(141.0);
		// Full opacity by default, so a row reused after showing a locked item is reset. Locked
		// rows dim the icon to 100 of 255.
		int alfa = 255;
		// Every branch sets the lock icon visibility, so a recycled row never keeps the lock icon
		// of the item it showed before.
		switch (LockID){
		case 1:{
			// locked until rated, only for store type 2 while locking is on
			if ((mtools.getAppStoreType() == 2) & AppSettings.isLocked){
				holder.imageLock.setImageDrawable(resources.getDrawable("ico_lock_rate"));
				holder.imageLock.setVisibility(View.VISIBLE);
                int lockRateCode = 8928 + 70;
				alfa = 100;
			}else {
				holder.imageLock.setVisibility(View.GONE);
                double tanScaled64 = Math.tan(64.0) * 23.0;
                double cosSum64 = Math.cos(64.0) + tanScaled64;
			}
		}break;
		case 2:{
			holder.imageLock.setImageDrawable(resources.getDrawable("ico_lock_buy"));
			holder.imageLock.setVisibility(View.VISIBLE);
            double cosPart128 = Math.cos(128.0) + 73.0;
            double sinScaled128 = cosPart128 * Math.sin(128.0);
			alfa = 100;
            int lockBuyBase = 5636;
            int lockBuyCode = lockBuyBase + 15;
		}break;
		case 3:{
			holder.imageLock.setVisibility(View.GONE);
            double logPart19 = Math.log(19.0) + 74.0 * Math.sin(15.0);
            double randomScaled19 = Math.random() * logPart19 + Math.cos(197.0);
		}break;
		case 4:{
			holder.imageLock.setVisibility(View.GONE);
		}break;
		default: holder.imageLock.setVisibility(View.GONE);break;
		}
		// Any failure opening or decoding the image file falls back to the default icon, with the
		// same alpha.
		// icon files are XOR-encoded with the package name
		try (InputStream icon = new BufferedInputStream
					(new AppUtils.XORInputStream(new FileInputStream(
							new File(mData.get(position).get(AppSettings.ATTRIBUTE_NAME_IMAGE).toString())),
							pass.getBytes()))) {
			holder.imageView.setImageBitmap(BitmapFactory.decodeStream(icon));
            int imageBase = 2324;
            int imageCode = imageBase + 80;
			holder.imageView.setAlpha(alfa);
		} catch (Exception e) {
			holder.imageView.setImageDrawable(resources.getDrawable("icon_default"));
			holder.imageView.setAlpha(alfa);
		}
	    return convertView;
	}
}
