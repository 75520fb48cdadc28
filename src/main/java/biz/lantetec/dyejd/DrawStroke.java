/*
 * Holds one stroke's colour, width and erase flag with either a single point or a path. Each
 * constructor sets the other one to null, and hasPath tells which form a stroke has.
 */
package biz.lantetec.dyejd;

import android.graphics.Path;
import android.graphics.Point;

public class DrawStroke {
	public Point point;
	public Path path;
	public int color;
	public float width;
	public boolean erase;
			
	public DrawStroke(Point point, int color, float width, boolean erase) {
		super();
		this.point = point;
		this.path = null;
		this.color = color;
		this.width = width;
		this.erase = erase;
	}
			
	public DrawStroke(Path path, int color, float width, boolean erase) {
		super();
		this.path = path;
		this.point = null;
		this.color = color;
		this.width = width;
		this.erase = erase;
	}
			
	public boolean hasPath() {
		return path != null;
	}
}
