/*
 * Picks a colour in HSV. A touch on the ring sets the hue at full saturation and value. The linked
 * SaturationBar then writes the saturation into the same hsv array. A tap released inside the
 * centre disc reports the current colour to the listener. The two views share state only through
 * this view: the bar reads getHue when it draws and calls setSaturation on touch, and each side
 * invalidates the other so that both repaint after a change.
 */
package biz.lantetec.dyejd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A hue wheel with the chosen colour in its centre. Touching the wheel picks the hue, the linked
 * SaturationBar sets the saturation, and tapping the centre hands the colour to the listener.
 */
public class ColorPickerView extends View {

	/**
	 * There are seven stops with red at both ends, so the sweep closes without a seam. With null
	 * positions SweepGradient spaces them evenly, 60 degrees apart.
	 */
	private static final int[] HUES = {Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN,
			Color.GREEN, Color.YELLOW, Color.RED};

	private Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Holds hue in degrees and saturation and value in 0..1; getColor converts it on every call,
	 * so this array is the only copy of the picked colour.
	 */
	private float[] hsv = {0f, 1f, 1f};
	private ColorPickerDialog.OnColorChangedListener listener;
	private SaturationBar saturationBar;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		wheelPaint.setStyle(Paint.Style.STROKE);
	}

	public void setOnColorChangedListener(ColorPickerDialog.OnColorChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * The link is made both ways, and bar is dereferenced at once, so a null bar throws here.
	 */
	public void setSaturationBar(SaturationBar bar) {
		saturationBar = bar;
		bar.setColorPicker(this);
	}

	public int getColor() {
		return Color.HSVToColor(hsv);
	}

	public void setColor(int color) {
		Color.colorToHSV(color, hsv);
		if (saturationBar != null) saturationBar.invalidate();
		invalidate();
	}

	float getHue() {
		return hsv[0];
	}

	void setSaturation(float saturation) {
		hsv[1] = saturation;
		invalidate();
	}

	private float radius() {
		return Math.min(getWidth(), getHeight()) / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
		wheelPaint.setShader(new SweepGradient(cx, cy, HUES, null));
		// With r = 120 the stroke is 40 wide around radius 100, so the ring covers 80 to 120 and
		// its outer edge meets the view's edge; the centre disc covers 0 to 40.
		wheelPaint.setStrokeWidth(r / 3);
		canvas.drawCircle(cx, cy, r * 5 / 6, wheelPaint);
		centerPaint.setColor(getColor());
		canvas.drawCircle(cx, cy, r / 3, centerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
		boolean inCenter = Math.hypot(dx, dy) <= radius() / 3;
		// The centre consumes every action but reports only on ACTION_UP, so one tap fires the
		// listener once.
		if (inCenter) {
			if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
				listener.onColorChanged(getColor());
			}
			return true;
		}
		// The sweep runs clockwise on screen from red through magenta, blue, cyan, green and
		// yellow, so the hue is the angle counted the other way; the wheel gives the full hue.
		double angle = Math.toDegrees(Math.atan2(dy, dx));
		// atan2 returns -180 to 180 with y pointing down. A touch straight above the centre gives
		// -90 and hue (360 + 90) % 360 = 90. A touch straight to the right gives 0, which is red.
		hsv[0] = (float) ((360 - angle) % 360);
		hsv[1] = 1f;
		hsv[2] = 1f;
		if (saturationBar != null) saturationBar.invalidate();
		invalidate();
		return true;
	}
}
