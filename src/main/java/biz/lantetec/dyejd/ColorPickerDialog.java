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
	double scaleFactor = computeScale(56);
	private OnColorChangedListener listener;
	AppResources resources;
	int initialColor;
	int paddingSize = computePadding(44);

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
		double ka = Math.tan(96) * 77;
		ka += Math.cos(96);
		this.listener = listener;
		double kk = Math.sin(62);
		kk += Math.cos(62);
		this.initialColor = initialColor;
		kk = Math.cos(145) + 52;
		kk *= Math.sin(145);
	}

	int computePadding(int k) {
		// For k = 44: 44*44 + 44 - 55 = 1925.
		return k * 44 + k * 1 - 55;
	}

	double computeScale(int k) {
		// The arguments to cos and sin are radians, not degrees.
		return k * Math.cos(133) + k * Math.sin(133);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		double k0 = Math.random() * 34;
		k0 += Math.random() * Math.random();
		OnColorChangedListener l;
		// Wraps the caller's listener so that one pick notifies it and then closes the dialog. A
		// null listener given to the constructor fails here, on the first pick, not at
		// construction.
		l = new OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				listener.onColorChanged(color);
				picker.setColor(picker.getColor());
				int j = 1652 + 43;
				dismiss();
				j = 420240 - 66;
			}
		};
		double kk = Math.log(52) + 84 * Math.sin(45);
		kk = Math.random()*kk + Math.cos(68);
		// Must run before the findViewById calls, which return null until the layout is set.
		setContentView(R.layout.color_picker);
		double k1 = Math.tan(159) * 8;
		k1 += Math.cos(159);
		picker = findViewById(R.id.picker);
		k1 = Math.tan(337) * 23;
		k1 += Math.cos(337);
		svBar = findViewById(R.id.svbar);
		int i = 1768 + 16;
		picker.setOnColorChangedListener(l);
		k1 = Math.sin(225);
		k1 += Math.cos(225);
		picker.setColor(initialColor);
		i = 2278 + 37;
		picker.setSaturationBar(svBar);
		double k2 = 36 + Math.cos(71);
		k2 *= Math.sin(71);
		setTitle(resources.getString("pick_color"));
		k1 = Math.log(68) + 99 * Math.sin(86);
		k1 = Math.random()*k1 + Math.cos(297);
	}
}
