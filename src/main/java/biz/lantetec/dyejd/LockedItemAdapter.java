/*
 * Binds a list of maps, one per row, to rows inflated from R.layout.li, each showing a title, a
 * description, a rating image and text, an icon read from an encoded file, and a lock badge. The
 * constructor loads an optional custom typeface once, only for three listed series values, and
 * getView applies it when styling each newly inflated row. Rows are recycled through a ViewHolder
 * stored as the view tag, so sizes, margins, fonts and colors are set only on first inflation,
 * while text, images, lock badge and alpha are set on every call. Every row map must carry the
 * lock, id, text, text2, rate, rate2 and image keys, because each value is read through
 * toString().
 */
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
    /**
     * Stays null unless the constructor loads the font; getView then leaves the layout's default
     * typeface in place.
     */
    Typeface typeface = null;
	/**
	 * Caches a row's child views so that recycled rows skip findViewById and the one-time styling.
	 */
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
	}

    private List<? extends Map<String, ?>> mData;
	private Context context;
	private AppResources resources;
	private AppUtils mtools;
	/**
	 * The package name, used as the key both for the font file and for the icon streams.
	 */
	String pass;
	Map<Integer, Integer> mapLocks;
	public LockedItemAdapter(Context context, List<? extends Map<String, ?>> data, 
			int resource, Map<Integer, Integer> mapLocks) {
        mData = data;
        this.context = context;
        this.mapLocks = mapLocks;
        resources = new AppResources(context);
        mtools = new AppUtils(context);
        pass = context.getPackageName();
		if (resources.getString("serie").equals("H11D") || 
				resources.getString("serie").equals("H13D") || 
				resources.getString("serie").equals("H14D")){
			// The font is decrypted to a temporary file in the cache directory, read into a
			// Typeface, and the file is then deleted; an IOException leaves typeface null.
			try {
                File tmp = AppUtils.decryptToTempFile(resources.extStore.getAbsolutePath()+"/res/drawable/Font/FUT_RD.TTF",pass, context.getCacheDir());
				typeface = Typeface.createFromFile(tmp);
                tmp.delete();
			} catch (IOException e) {
			}
		}
    }

    public int getCount() {
        return mData.size();
    }
    public Object getItem(int position) {
        return mData.get(position);
    }
    public long getItemId(int position) {
        return position;
    }

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        // Lock and id values are parsed from their string form, so each must be a decimal integer,
        // or parseInt throws NumberFormatException.
        int LockID = Integer.parseInt(mData.get(position).get(AppSettings.ATTRIBUTE_NAME_LOCK).toString());
        Integer itemId = Integer.parseInt(mData.get(position).get(AppSettings.ATTRIBUTE_NAME_ID).toString());
		// Styling happens only for a newly inflated view, since a recycled view keeps what was set
		// here.
		if (convertView == null) {
			holder = new ViewHolder();
	        LayoutInflater inflater = (LayoutInflater) context
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.li, parent, false);
			holder.icoFrame = (FrameLayout) convertView.findViewById(R.id.icoFrame);
			holder.textLayout = (LinearLayout) convertView.findViewById(R.id.textLayout);
			holder.rateLayout = (LinearLayout) convertView.findViewById(R.id.rateLayout);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imgIco);
			holder.imageLock = (ImageView) convertView.findViewById(R.id.imgLock);
	        holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
	        holder.txtDescr = (TextView) convertView.findViewById(R.id.txtDescr);
	        holder.imageRate = (ImageView) convertView.findViewById(R.id.imgRate);
	        holder.txtRate = (TextView) convertView.findViewById(R.id.txtRate);
	        holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.mainLayout);
			holder.mainLayout.getLayoutParams().height = resources.getDimensPx("icosize_main");
			// Series other than the three listed also give the icon frame a left margin; the text
			// and rate layouts get their margins in every case.
			if (!(resources.getString("serie").equals("H11D") || 
					resources.getString("serie").equals("H13D") || 
					resources.getString("serie").equals("H14D"))){
				((ViewGroup.MarginLayoutParams) holder.icoFrame.getLayoutParams()).
							setMargins(resources.getDimensPx("layout_margin_left"), 0, 0, 0);
			}
			((ViewGroup.MarginLayoutParams) holder.textLayout.getLayoutParams()).
							setMargins(resources.getDimensPx("layout_margin_left"), 0, 0, 0);
			((ViewGroup.MarginLayoutParams) holder.rateLayout.getLayoutParams()).
							setMargins(0, 0, resources.getDimensPx("layout_margin_right"), 0);
			holder.imageView.getLayoutParams().height = resources.getDimensPx("icosize_main");
			holder.imageView.getLayoutParams().width = resources.getDimensPx("icosize_main");
			holder.imageLock.getLayoutParams().height = resources.getDimensPx("icosize_lock");
			holder.imageLock.getLayoutParams().width = resources.getDimensPx("icosize_lock");
			if (typeface != null){ 
				holder.txtTitle.setTypeface(typeface);
				holder.txtDescr.setTypeface(typeface);
				holder.txtRate.setTypeface(typeface);
			}
			// Sizes come from getDimens and are passed to setTextSize, which reads them in scaled
			// pixels.
			holder.txtTitle.setTextSize(resources.getDimens("fontsize_title"));
			holder.txtTitle.setTextColor(resources.getColor("liTitle"));
			holder.txtDescr.setTextSize(resources.getDimens("fontsize_descr"));
			holder.txtDescr.setTextColor(resources.getColor("liDescr"));
			holder.txtRate.setTextSize(resources.getDimens("fontsize_descr"));
			holder.txtRate.setTextColor(resources.getColor("liDescr"));
			holder.imageRate.getLayoutParams().height = resources.getDimensPx("icosize_rate");
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txtTitle.setText(mData.get(position)
				.get(AppSettings.ATTRIBUTE_NAME_TEXT).toString());
		holder.txtDescr.setText(mData.get(position)
				.get(AppSettings.ATTRIBUTE_NAME_TEXT2).toString());
	    // The rate value is the name of a drawable, looked up through AppResources, while rate2 is
	    // plain text.
	    holder.imageRate.setImageDrawable(resources.getDrawable(mData.get(position)
	            .get(AppSettings.ATTRIBUTE_NAME_RATE).toString()));
		holder.txtRate.setText(mData.get(position)
				.get(AppSettings.ATTRIBUTE_NAME_RATE2).toString());
		// Full opacity unless a lock badge is shown. For example, lock 2 always sets alpha to 100
		// of 255 and dims the icon, while lock 1 dims it only when the store type is 2 and
		// AppSettings.isLocked is true.
		int alfa = 255;
		// Lock values 3, 4 and any unlisted value hide the badge; it must be hidden explicitly,
		// because a recycled view may still show the badge of an earlier row.
		switch (LockID){
		case 1:{
			// locked until rated, only for store type 2 while locking is on
			if ((mtools.getAppStoreType() == 2) & AppSettings.isLocked){
				holder.imageLock.setImageDrawable(resources.getDrawable("ico_lock_rate"));
				holder.imageLock.setVisibility(View.VISIBLE);
				alfa = 100;
			}else {
				holder.imageLock.setVisibility(View.GONE);
			}
		}break;
		case 2:{
			holder.imageLock.setImageDrawable(resources.getDrawable("ico_lock_buy"));
			holder.imageLock.setVisibility(View.VISIBLE);
			alfa = 100;
		}break;
		case 3:{
			holder.imageLock.setVisibility(View.GONE);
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
			// Alpha is set in both branches so that a recycled view never keeps the alpha of an
			// earlier row.
			holder.imageView.setAlpha(alfa);
		} catch (Exception e) {
			holder.imageView.setImageDrawable(resources.getDrawable("icon_default"));
			holder.imageView.setAlpha(alfa);
		}
	    // The same view is returned whether it was inflated here or recycled.
	    return convertView;
	}
}
