package biz.lantetec.dyejd;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import biz.zallanor.app.AppResources;

public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {

		/**
		 * Called when a color was selected.
		 * 
		 * @param color
		 *            The selected color
		 */
		void onColorChanged(int color);
	}

	private ColorPickerView picker;

	private SaturationBar svBar;
	private OnColorChangedListener listener;
	AppResources resources;
	int initialColor;

	/**
	 * Creates a dialog that lets the user choose a color.
	 * 
	 * @param context
	 *            The context for the dialog
	 * @param listener
	 *            A listener that will be notified when the user has chosen a
	 *            color
	 * @param initialColor
	 *            The initial color
	 */

	public ColorPickerDialog(Context context, OnColorChangedListener listener,
			int initialColor) {
		super(context);
		resources = new AppResources(context);
		this.listener = listener;
		this.initialColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		OnColorChangedListener l;
		// Wraps the caller's listener so that one pick notifies it and then closes the dialog. A
		// null listener given to the constructor fails here, on the first pick, not at
		// construction.
		l = new OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				listener.onColorChanged(color);
				picker.setColor(picker.getColor());
				dismiss();
			}
		};
		// Must run before the findViewById calls, which return null until the layout is set.
		setContentView(R.layout.color_picker);
		picker = findViewById(R.id.picker);
		svBar = findViewById(R.id.svbar);
		picker.setOnColorChangedListener(l);
		picker.setColor(initialColor);
		picker.setSaturationBar(svBar);
		setTitle(resources.getString("pick_color"));
	}
}
