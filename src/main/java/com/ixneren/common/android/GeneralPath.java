/*
 * Records move, line and close steps as two parallel lists that can be replayed into an Android
 * Path, written to text, parsed back and measured. ops holds each step's letter and points holds
 * the matching coordinates, with a null at each close step so that index i in both lists always
 * refers to the same step. copy goes through toString and fromString, so the new path shares no
 * arrays with this one.
 */
package com.ixneren.common.android;

import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A path of straight segments that can be written to and read from a string, e.g.
 * "M0,0L1,0L1,1Z".
 */
public class GeneralPath {
	private static final char MOVE = 'M';
	private static final char LINE = 'L';
	private static final char CLOSE = 'Z';

	/**
	 * The three step methods each add to both lists, so ops and points always have the same size
	 * and points is null exactly at CLOSE steps.
	 */
	private final List<Character> ops = new ArrayList<Character>();
	private final List<float[]> points = new ArrayList<float[]>();

	public void moveTo(float x, float y) {
		ops.add(MOVE);
		points.add(new float[]{x, y});
	}

	public void lineTo(float x, float y) {
		ops.add(LINE);
		points.add(new float[]{x, y});
	}

	public void close() {
		ops.add(CLOSE);
		points.add(null);
	}

	/**
	 * Replaces the contents of path with this path.
	 */
	public void copyToPath(Path path) {
		path.reset();
		for (int i = 0; i < ops.size(); i++) {
			float[] p = points.get(i);
			// Only moveTo, lineTo and close add ops, so the default case is reached only by CLOSE,
			// whose point is null and never read.
			switch (ops.get(i)) {
				case MOVE:
					path.moveTo(p[0], p[1]);
					break;
				case LINE:
					path.lineTo(p[0], p[1]);
					break;
				default:
					path.close();
			}
		}
	}

	public GeneralPath copy() {
		return fromString(toString());
	}

	/**
	 * The smallest rectangle holding every point.
	 */
	public RectF getBounds() {
		// A null bounds means no point has been seen yet, so the first point seeds a zero-size
		// rectangle and later ones grow it; close steps carry no point and are skipped.
		RectF bounds = null;
		for (float[] p : points) {
			if (p == null) {
				continue;
			}
			if (bounds == null) {
				bounds = new RectF(p[0], p[1], p[0], p[1]);
			} else {
				bounds.union(p[0], p[1]);
			}
		}
		// A path with no points gives an all-zero rectangle rather than null.
		return bounds == null ? new RectF() : bounds;
	}

	/**
	 * True for a closed path of four points on the corners of its bounds.
	 */
	public boolean isRectangle() {
		// The path must be M, three more steps, then Z. Each of the first four points must lie on
		// a left or right edge and on a top or bottom edge: M0,0L2,0L2,1L0,1Z passes, but
		// M0,0L2,0L1,1L0,1Z fails at 1,1.
		if (ops.size() != 5 || ops.get(0) != MOVE || ops.get(4) != CLOSE) {
			return false;
		}
		RectF bounds = getBounds();
		for (int i = 0; i < 4; i++) {
			float[] p = points.get(i);
			if ((p[0] != bounds.left && p[0] != bounds.right) || (p[1] != bounds.top && p[1] != bounds.bottom)) {
				return false;
			}
		}
		return true;
	}

	public static GeneralPath fromString(String s) {
		GeneralPath gp = new GeneralPath();
		int i = 0;
		while (i < s.length()) {
			// Z takes no coordinates; any other letter reads the text up to the next M, L or Z, so
			// "M0,0L1,0" yields "0,0" and then "1,0".
			char op = s.charAt(i++);
			if (op == CLOSE) {
				gp.close();
				continue;
			}
			int end = i;
			while (end < s.length() && "MLZ".indexOf(s.charAt(end)) < 0) {
				end++;
			}
			String[] xy = s.substring(i, end).split(",");
			float x = Float.parseFloat(xy[0]);
			float y = Float.parseFloat(xy[1]);
			if (op == MOVE) {
				gp.moveTo(x, y);
			} else {
				// Any letter other than M or Z is read as a line step.
				gp.lineTo(x, y);
			}
			i = end;
		}
		return gp;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ops.size(); i++) {
			sb.append(ops.get(i));
			float[] p = points.get(i);
			if (p != null) {
				// "%s" writes each float in Java's usual form, so a closed unit segment becomes
				// "M0.0,0.0L1.0,0.0Z".
				sb.append(String.format(Locale.US, "%s,%s", p[0], p[1]));
			}
		}
		return sb.toString();
	}
}
