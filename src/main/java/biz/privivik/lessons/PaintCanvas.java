/*
 * Draws the step picture and the user's strokes through one matrix built from zoom and drag
 * offset. Each touch is mapped back through the inverse matrix, so strokes are stored in picture
 * coordinates. Finished strokes go onto a list whose last entry Undo moves to a redo list and Redo
 * moves back. mPaint holds the user's current colour and width, which each new stroke copies when
 * it is finished.
 */
package biz.privivik.lessons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

import biz.lantetec.dyejd.DrawStroke;

/**
 * The lesson's step picture with the user's strokes over it. Strokes are kept in picture
 * coordinates, so zoom and drag move the picture and the strokes together. Erase strokes wipe
 * earlier strokes on their own layer and never the picture; ImageView's setAlpha fades the picture
 * only.
 */
public class PaintCanvas extends ImageView {

	public Paint mPaint;
	private Paint erasePaint;
	/**
	 * Strokes are drawn in list order, so an erase stroke clears only strokes that come before it.
	 */
	private ArrayList<DrawStroke> strokes = new ArrayList<DrawStroke>();
	private ArrayList<DrawStroke> undone = new ArrayList<DrawStroke>();
	private boolean eraser = false;
	private boolean dragMode = false;
	private float zoom = 1f;
	private float offsetX = 0f, offsetY = 0f;
	private Path currentPath;
	/**
	 * Becomes true once a MOVE follows DOWN; without one, the touch is stored as a single point.
	 */
	private boolean moved;
	private float downX, downY, lastX, lastY;

	public PaintCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(12);
		// Copies mPaint, so erase strokes get the same round caps and joins; CLEAR turns the
		// pixels under them transparent.
		erasePaint = new Paint(mPaint);
		erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	public void setColor(int color) {
		mPaint.setColor(color);
	}

	public void setWidth(int width) {
		mPaint.setStrokeWidth(width);
	}

	public void paintMode() {
		eraser = false;
	}

	public void eraserMode() {
		eraser = true;
	}

	public void enableDragMode() {
		dragMode = true;
	}

	public void disableDragMode() {
		dragMode = false;
	}

	/** Switches between normal size and a magnified view, both centred on the view. */
	public void toggleZoom() {
		zoom = zoom == 1f ? 2f : 1f;
		invalidate();
	}

	public void Undo() {
		if (!strokes.isEmpty()) {
			undone.add(strokes.remove(strokes.size() - 1));
			invalidate();
		}
	}

	public void Redo() {
		if (!undone.isEmpty()) {
			strokes.add(undone.remove(undone.size() - 1));
			invalidate();
		}
	}

	public void clear() {
		strokes.clear();
		undone.clear();
		invalidate();
	}

	private Matrix pictureMatrix() {
		Matrix m = new Matrix();
		// Scales about the view's centre, then adds the drag offset in screen pixels, which zoom
		// does not scale. At zoom 2 on a 480-wide view, x 250 maps to 260 before the offset is
		// added.
		m.setScale(zoom, zoom, getWidth() / 2f, getHeight() / 2f);
		m.postTranslate(offsetX, offsetY);
		return m;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		// In drag mode a touch moves the picture and never starts a stroke. lastX and lastY are
		// updated on every action, so the first MOVE's delta is measured from DOWN.
		if (dragMode) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				offsetX += x - lastX;
				offsetY += y - lastY;
				invalidate();
			}
			lastX = x;
			lastY = y;
			return true;
		}
		Matrix inverse = new Matrix();
		// The inverse matrix maps the screen touch into picture coordinates, so a stroke stays on
		// the same part of the picture whatever the zoom or offset.
		pictureMatrix().invert(inverse);
		float[] p = {x, y};
		inverse.mapPoints(p);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			currentPath = new Path();
			currentPath.moveTo(p[0], p[1]);
			downX = p[0];
			downY = p[1];
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// A MOVE with no stroke begun by DOWN is ignored.
			if (currentPath != null) {
				currentPath.lineTo(p[0], p[1]);
				moved = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (currentPath == null) break;
			if (moved) {
				currentPath.lineTo(p[0], p[1]);
				strokes.add(new DrawStroke(currentPath, mPaint.getColor(), mPaint.getStrokeWidth(), eraser));
			} else {
				// A tap without movement becomes a point, which the round cap draws as a dot; its
				// coordinates are truncated to int.
				strokes.add(new DrawStroke(new Point((int) downX, (int) downY), mPaint.getColor(),
						mPaint.getStrokeWidth(), eraser));
			}
			// Any new stroke empties the redo list, so Redo cannot bring back strokes from before
			// it.
			undone.clear();
			currentPath = null;
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.concat(pictureMatrix());
		super.onDraw(canvas);
		// The strokes go onto their own layer, so CLEAR from erase strokes reaches only strokes
		// and never the picture drawn below. The two restores pop this layer and then the matrix.
		canvas.saveLayer(null, null);
		for (DrawStroke stroke : strokes) {
			drawStroke(canvas, stroke);
		}
		if (currentPath != null) {
			// The stroke in progress is drawn with the current settings but is not in the list
			// until ACTION_UP.
			drawStroke(canvas, new DrawStroke(currentPath, mPaint.getColor(), mPaint.getStrokeWidth(), eraser));
		}
		canvas.restore();
		canvas.restore();
	}

	private void drawStroke(Canvas canvas, DrawStroke stroke) {
		Paint paint = stroke.erase ? erasePaint : mPaint;
		// Both paints are shared, so each stroke's colour and width are set on them just for this
		// draw. mPaint's own values are saved first and put back after, so drawing older strokes
		// does not change the user's current pick.
		int color = mPaint.getColor();
		float width = mPaint.getStrokeWidth();
		paint.setColor(stroke.color);
		paint.setStrokeWidth(stroke.width);
		if (stroke.hasPath()) {
			canvas.drawPath(stroke.path, paint);
		} else {
			canvas.drawPoint(stroke.point.x, stroke.point.y, paint);
		}
		mPaint.setColor(color);
		mPaint.setStrokeWidth(width);
	}
}
