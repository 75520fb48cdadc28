/*
 * Resolves resource names to ids at run time with getIdentifier in the app's own package, then
 * reads the matching string, array, drawable, bitmap, dimension or colour. It also keeps the
 * external cache directory and the first configured locale.
 */
package biz.zallanor.app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.Locale;

/**
 * The app's resources looked up by name, as the screens and adapters ask for them.
 */
public class AppResources {

	/** The external cache dir, where the lists, icons, lessons and fonts are kept. */
	public File extStore;
	public Locale locale;
	private Context mContext;
	private Resources res;

	public AppResources(Context context)
	{
		mContext = context;
		res = context.getResources();
		// getExternalCacheDir returns null when shared storage is unavailable.
		extStore = context.getExternalCacheDir();
		locale = res.getConfiguration().getLocales().get(0);
	}

	private int id(String name, String type)
	{
		// getIdentifier returns 0 for an unknown name. Only getStringArray checks for that and
		// returns null; the other getters pass 0 on, and Resources then throws NotFoundException.
		return res.getIdentifier(name, type, mContext.getPackageName());
	}

	public String getString(String name)
	{
		return res.getString(id(name, "string"));
	}

	public String[] getStringArray(String name)
	{
		int arrayId = id(name, "array");
		return arrayId == 0 ? null : res.getStringArray(arrayId);
	}

	public Drawable getDrawable(String name)
	{
		return res.getDrawable(id(name, "drawable"), mContext.getTheme());
	}

	public Bitmap getBitmap(String name)
	{
		return BitmapFactory.decodeResource(res, id(name, "drawable"));
	}

	/** A dimension in sp, as setTextSize takes it. */
	public float getDimens(String name)
	{
		// getDimension returns pixels, and dividing by scaledDensity gives sp, so 24 px at a
		// scaledDensity of 1.5 becomes 16.
		return res.getDimension(id(name, "dimen")) / res.getDisplayMetrics().scaledDensity;
	}

	public int getDimensPx(String name)
	{
		return res.getDimensionPixelSize(id(name, "dimen"));
	}

	public int getColor(String name)
	{
		return res.getColor(id(name, "color"), mContext.getTheme());
	}
}
