/*
 * Draws a horizontal gradient from white to the picker's hue at full saturation. It maps a touch's
 * x across its width to a saturation, which it writes into the linked ColorPickerView.
 */
package biz.lantetec.dyejd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar from white to the full hue of the linked ColorPickerView; touching it sets the saturation
 * of the picker's colour.
 */
public class SaturationBar extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ColorPickerView picker;

	public SaturationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void setColorPicker(ColorPickerView picker) {
		this.picker = picker;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Until setColorPicker has run, the bar draws with hue 0.
		float hue = picker == null ? 0f : picker.getHue();
		paint.setShader(new LinearGradient(0, 0, getWidth(), 0, Color.WHITE,
				Color.HSVToColor(new float[] {hue, 1f, 1f}), Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The width check avoids dividing by zero before layout. With width 300, x 150 gives 0.5
		// and x -10 clamps to 0. Returning true keeps move events coming, so sliding also updates
		// the saturation.
		if (picker != null && getWidth() > 0) {
			picker.setSaturation(Math.max(0f, Math.min(1f, event.getX() / getWidth())));
		}
		return true;
	}
}
