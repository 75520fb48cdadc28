/*
 * Adds ad hooks to the lesson-set list and publishes the newest instance in a static field, so
 * other screens can call the hooks; subclasses supply the ads.
 */
package biz.talrolor.core;

import android.os.Bundle;
import android.widget.LinearLayout;

import biz.privivik.lessons.LessonListActivity;

/**
 * The ad host: the lesson-set list with the banner and full-screen ad hooks that the other
 * screens reach through {@link #activity}.
 */
public abstract class BaseAdActivity extends LessonListActivity {

	/**
	 * Assigned in onCreate and null before that; callers have to allow for null.
	 */
	public static BaseAdActivity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
	}

	/** Adds the banner to the given layout. */
	public abstract void setAdView(LinearLayout adsLayout);

	public abstract void showAdFullscreen();

	public abstract void destroyAd();
}
