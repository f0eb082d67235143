/*
 * Keeps a registry of background shapes in static collections shared by every provider instance:
 * register fills a map by id and a list of shapes that have an icon, and the instance getters read
 * from them.
 */
package com.ixneren.common.android.collagemaker;

import android.graphics.Path;

import com.ixneren.common.android.collagemaker.model.BackgroundShape;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BackgroundShapeProvider {
	private static List<BackgroundShape> shapes = new ArrayList<BackgroundShape>();
	private static Map<String, BackgroundShape> shapesById = new HashMap<String, BackgroundShape>();
	
	public static BackgroundShape register(String id, int iconResId, float cornerRelativeSize) {
		BackgroundShape b = new BackgroundShape(id, iconResId, cornerRelativeSize);
		// On a duplicate id the first shape stays registered, and the newly built one is returned
		// without being stored.
		if (!shapesById.containsKey(id)) {
			shapesById.put(b.getId(), b);
			// shapes without an icon are not listed
			if (iconResId != 0) {
				shapes.add(b);
			}
		}
		return b;
	}
	
	public static Path createRoundedRectPath(float cornerRelativeSize) {
		// Builds a rounded rectangle in the unit square; with 0.1 it starts at (0,0.1) and curves
		// through control point (0,0) to (0.1,0), then does the same at each corner.
		Path p = new Path();
		p.moveTo(0, cornerRelativeSize);
		p.quadTo(0, 0, cornerRelativeSize, 0);
		p.lineTo(1-cornerRelativeSize, 0);
		p.quadTo(1, 0, 1, cornerRelativeSize);
		p.lineTo(1, 1-cornerRelativeSize);
		p.quadTo(1, 1, 1-cornerRelativeSize, 1);
		p.lineTo(cornerRelativeSize, 1);
		p.quadTo(0, 1, 0, 1-cornerRelativeSize);
		p.close();
		return p;
	}
	
	public BackgroundShape getAt(int position) {
		return shapes.get(position);
	}
	
	public BackgroundShape getById(String id) {
		return shapesById.get(id);
	}
	
	public BackgroundShape getRandom() {
		// Math.random is below 1, so the index stays below size; with no listed shapes the index
		// is 0 and get throws.
		int index = (int)(Math.random()*shapes.size());
		return shapes.get(index);
	}
	
	public int count() {
		return shapes.size();
	}
	
}
