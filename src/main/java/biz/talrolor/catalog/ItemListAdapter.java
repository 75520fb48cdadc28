/*
 * Supplies catalog rows to an Android list. Each row is a map of attributes (lock state, id,
 * title, description and icon path) drawn into an inflated row layout. The constructor reads seven
 * row colors from the "Colors" preferences. For two series values it also loads a typeface and a
 * corner radius that every row then uses. getView inflates and sizes a row once and caches its
 * child views in a ViewHolder tag. On each call it rebinds the text, the lock badge, the icon and
 * the position-based colors.
 */
package biz.talrolor.catalog;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import biz.zallanor.app.AppResources;
import biz.zallanor.app.AppSettings;
import biz.zallanor.app.AppUtils;

public class ItemListAdapter extends BaseAdapter {
	/**
	 * Radius for every corner of each rounded background. It stays 0, giving square corners,
	 * unless the series is H10D (30) or H12D (15).
	 */
	int cornerRadius;
	private AppResources resources;
	private List<? extends Map<String, ?>> mData;
	private Context context;
	boolean whiteBack;
	/**
	 * Seven row colors read once in the constructor; rows cycle through them by position modulo 7.
	 */
	ArrayList<Integer> colors;
	private AppUtils mtools;
	/**
	 * Package name, used as the key for decoding both the font file and the row icons.
	 */
	String pass;
	Map<Integer, Integer> mapLocks;
	/**
	 * Stays null when the series matches neither branch or the font file cannot be read, since the
	 * IOException is swallowed.
	 */
	Typeface myTypeface;

	public ItemListAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource,
			Map<Integer, Integer> mapLocks,
			boolean whiteBack) {
		mData = data;
		this.context = context;
		this.mapLocks = mapLocks;
		pass = context.getPackageName();
		resources = new AppResources(context);
		colors = new ArrayList<Integer>();
		SharedPreferences settings = context.getSharedPreferences("Colors", Context.MODE_PRIVATE);
		// A missing key defaults to 0x000000, which as an ARGB int has alpha 0, so that row's
		// background is transparent and its text color clamps to opaque black.
		colors.add(settings.getInt("color1", 0x000000));
		colors.add(settings.getInt("color2", 0x000000));
		colors.add(settings.getInt("color3", 0x000000));
		colors.add(settings.getInt("color4", 0x000000));
		colors.add(settings.getInt("color5", 0x000000));
		colors.add(settings.getInt("color6", 0x000000));
		colors.add(settings.getInt("color7", 0x000000));

		mtools = new AppUtils(context);

		// Fonts are stored encoded; decode into the cache dir, load, then delete the temporary file
		if(resources.getString("serie").equals("H10D")) {
			try {
				File fontFile;
				fontFile = AppUtils.decryptToTempFile(resources.extStore.getAbsolutePath() + "/res/drawable/Font/BellGothicStd-Black.otf", pass, context.getCacheDir());
				myTypeface = Typeface.createFromFile(fontFile);
				fontFile.delete();

			} catch (IOException e) {}
			cornerRadius=30;
		}

		if(resources.getString("serie").equals("H12D")) {
			try {
				File fontFile;
				fontFile = AppUtils.decryptToTempFile(resources.extStore.getAbsolutePath() + "/res/drawable/Font/TektonPro-Bold.otf", pass, context.getCacheDir());
				myTypeface = Typeface.createFromFile(fontFile);
				fontFile.delete();
			} catch (IOException e) {}
			cornerRadius=15;
		}
		this.whiteBack=whiteBack;
	}

	/**
	 * Returns the row for position, reusing convertView when one is given. It throws if the row's
	 * lock or id value is missing or not an integer, since both are parsed before any view work.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// LockID picks the badge below. A value of 1 shows the rate badge only when the store type
		// is 2 and the app is locked, 2 always shows the buy badge, and every other value hides
		// it.
		int LockID = Integer.parseInt(mData.get(position).get(AppSettings.ATTRIBUTE_NAME_LOCK).toString());
		int itemid = Integer.parseInt(mData.get(position).get(AppSettings.ATTRIBUTE_NAME_ID).toString());


		ShapeDrawable bg;
		float rounds[];

		// Layout sizing, margins, fonts and the ViewHolder are set only on first inflation; a
		// recycled view carries them over through its tag.
		if (convertView == null) {
			holder = new ViewHolder();

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.li, parent, false);

			holder.icoFrame = (FrameLayout) convertView
					.findViewById(R.id.icoFrame);
			holder.textLayout = (LinearLayout) convertView
					.findViewById(R.id.textLayout);
			holder.rateLayout= (LinearLayout) convertView
					.findViewById(R.id.rateLayout);

			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imgIco);
			holder.imageLock = (ImageView) convertView
					.findViewById(R.id.imgLock);
			holder.txtTitle = (TextView) convertView
					.findViewById(R.id.txtTitle);
			holder.txtDescr = (TextView) convertView
					.findViewById(R.id.txtDescr);
			holder.imageRate = (ImageView) convertView
					.findViewById(R.id.imgRate);
			holder.txtRate = (TextView) convertView
					.findViewById(R.id.txtRate);
			holder.mainLayout = (LinearLayout)convertView
					.findViewById(R.id.mainLayout);

			((android.view.ViewGroup.MarginLayoutParams) holder.textLayout.getLayoutParams()).setMargins(18, 0, 0	, 0);

			((android.view.ViewGroup.MarginLayoutParams) holder.rateLayout.getLayoutParams()).setMargins(0, 0, 8, 0);

			// Icon and row height both use icosize_main, so the row is as tall as its icon.
			holder.imageView.getLayoutParams().height=resources.getDimensPx("icosize_main");
			holder.imageView.getLayoutParams().width=resources.getDimensPx("icosize_main");
			holder.imageLock.getLayoutParams().height=resources.getDimensPx("icosize_lock");
			holder.imageLock.getLayoutParams().width=resources.getDimensPx("icosize_lock");

			holder.mainLayout.getLayoutParams().height=resources.getDimensPx("icosize_main");

			((android.view.ViewGroup.MarginLayoutParams) holder.mainLayout.getLayoutParams()).setMargins(8, 0, 0	, 0);

			holder.txtTitle.setTextSize(resources.getDimens("fontsize_title"));
			holder.txtTitle.setTypeface(myTypeface);
			holder.txtDescr.setTextSize(resources.getDimens("fontsize_descr"));
			holder.txtDescr.setTypeface(myTypeface);

			holder.imageRate.getLayoutParams().height = resources.getDimensPx("icosize_lock");
			// The rate text is hidden here once, and nothing in this adapter shows it again.
			holder.txtRate.setVisibility(View.GONE);


			rounds = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
			RoundRectShape rect = new RoundRectShape(rounds, null, null);
			bg = new ShapeDrawable(rect);
			ShapeDrawable bg_white = new ShapeDrawable(rect);

			bg_white.getPaint().setColor(Color.WHITE);
			bg.getPaint().setColor(colors.get(position%7));

			// With whiteBack the icon frame gets its white rounded background only here. The
			// rebinding below replaces it only when whiteBack is false, so the white one persists
			// on reuse.
			if(whiteBack) {
				holder.icoFrame.setBackgroundDrawable(bg_white);
			}
			else
			{holder.icoFrame.setBackgroundDrawable(bg);}

			holder.mainLayout.setBackgroundDrawable(bg);

			// Text color is the background color darkened by 125 per channel
			int red = Color.red(colors.get(position%7)) - 125;
			if (red < 0) red = 0;
			int blue = Color.blue(colors.get(position%7)) - 125;
			if (blue < 0) blue = 0;
			int green = Color.green(colors.get(position%7)) - 125;
			if(green<0) green=0;

			int textColor= Color.argb(255, red, green, blue);

			holder.txtTitle.setTextColor(textColor);
			holder.txtDescr.setTextColor(textColor);



			// Stores the holder so the reuse branch can skip all the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Text is set on every call because a recycled row still shows the previous item's title
		// and description.
		holder.txtTitle.setText(mData.get(position).get(AppSettings.ATTRIBUTE_NAME_TEXT).toString());
		holder.txtDescr.setText(mData.get(position)
				.get(AppSettings.ATTRIBUTE_NAME_TEXT2).toString());
		// alfa is a constant 255, so the icon is drawn fully opaque in both the decoded and the
		// fallback case.
		int alfa = 255;
		switch (LockID){
			case 0:holder.imageRate.setVisibility(View.GONE);
				break;
			case 1:
				if (mtools.getAppStoreType()==2 & AppSettings.isLocked){
					holder.imageRate.setImageDrawable(resources.getDrawable("ico_lock_rate"));
					holder.imageRate.setVisibility(View.VISIBLE);
				}
				else
				{holder.imageRate.setVisibility(View.GONE);}
				break;
			case 2:
				holder.imageRate.setImageDrawable(resources.getDrawable("ico_lock_buy"));
				holder.imageRate.setVisibility(View.VISIBLE);
				break;
			case 3:
				holder.imageRate.setVisibility(View.GONE);
				break;
			case 4:
				holder.imageRate.setVisibility(View.GONE);
				break;
			default:holder.imageRate.setVisibility(View.GONE);
				break;
		}
		// Icons are XOR-encoded with the package name as key
		// Any exception, such as a missing file or a null path, falls back to icon_default.
		// Undecodable data makes decodeStream return null, which leaves a blank image instead.
		try(InputStream icon = new BufferedInputStream( new AppUtils.XORInputStream(
					new FileInputStream(new File(mData.get(position).get(AppSettings.ATTRIBUTE_NAME_IMAGE).toString())),
					pass.getBytes()))){
			// The try-with-resources closes the stream chain whether decoding succeeds or throws.
			holder.imageView.setImageBitmap( BitmapFactory.decodeStream(icon));
			holder.imageView.setAlpha(alfa);
		}catch(Exception e){
			holder.imageView.setImageDrawable(resources.getDrawable("icon_default"));
			holder.imageView.setAlpha(alfa);
		}
		// Backgrounds are rebuilt on every call because a recycled view was colored for the
		// position it showed before.
		rounds = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
		RoundRectShape rect = new RoundRectShape(rounds, null, null);
		bg = new ShapeDrawable(rect);
		ShapeDrawable bg_white = new ShapeDrawable(rect);

		bg_white.getPaint().setColor(Color.WHITE);
		// Example: position 9 uses colors.get(2), the value stored under color3.
		bg.getPaint().setColor(colors.get(position%7));

		if(!whiteBack) { holder.icoFrame.setBackgroundDrawable(bg);
		}

		holder.mainLayout.setBackgroundDrawable(bg);

		// Example: background 0xFF80C0FF gives red 128-125=3, green 192-125=67 and blue
		// 255-125=130, so the text is argb(255, 3, 67, 130); any channel below 125 clamps to 0.
		int red = Color.red(colors.get(position%7)) - 125;

		if (red < 0) red = 0;
		int blue = Color.blue(colors.get(position%7)) - 125;

		if (blue < 0) blue = 0;
		int green = Color.green(colors.get(position%7)) - 125;

		if (green < 0) green = 0;

		int textColor = Color.argb(255, red, green, blue);

		holder.txtTitle.setTextColor(textColor);
		holder.txtDescr.setTextColor(textColor);
		return convertView;
	}

	/**
	 * Count is read from the caller's list itself, which the constructor stores without copying.
	 */
	public int getCount() {

		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	/**
	 * Ids are just positions, so they change when items are inserted or removed ahead of a row.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds a row's child views after one lookup per inflated row and is reused through
	 * convertView's tag.
	 */
	static class ViewHolder {

		FrameLayout icoFrame;
		LinearLayout textLayout;
		LinearLayout rateLayout;
		LinearLayout mainLayout;


		ImageView imageView;
		ImageView imageLock;
		ImageView imageRate;
		TextView txtTitle;
		TextView txtDescr;
		TextView txtRate;


	}
}
