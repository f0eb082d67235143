/*
 * Registers layouts into static collections and serves them by id or by hole count; the visible
 * layouts for each count are gathered on first request and cached until a layout with that count
 * is registered.
 */
package com.ixneren.common.android.collagemaker;

import com.ixneren.common.android.collagemaker.model.Collage;
import com.ixneren.common.android.collagemaker.model.Layout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class LayoutProvider {

	private static Map<String, Layout> layoutsById = new HashMap<String, Layout>();
	private static List<Layout> layouts= new ArrayList<Layout>();
	private static int maxHoleCount = 0;
	
	@SuppressWarnings("unchecked")
	private static List<Layout>[] layoutsByHoleCount = new List[10]; 
	
	public static void register(Layout l) {
		String id = l.getId();
		if (!layoutsById.containsKey(id)) {
			layoutsById.put(id, l);
			layouts.add(l);
			maxHoleCount = Math.max(l.getHoles().size(), maxHoleCount);
			// Example: a 12-hole layout with length 10 grows the array to 13 so that index 12
			// exists.
			if (maxHoleCount >= layoutsByHoleCount.length) {
				layoutsByHoleCount = Arrays.copyOf(layoutsByHoleCount, maxHoleCount + 1);
			}
			// Drops the cached list for this count so the next lookup includes the new layout.
			layoutsByHoleCount[l.getHoles().size()] = null;
		}
	}
	
	public Layout getLayoutOf(Collage c) {
		// A layout object attached to the collage takes precedence over the id lookup.
		if (c.getLayout() != null) {
			return c.getLayout();
		}
		
		return layoutsById.get(c.getLayoutId());
	}
	
	public Layout getById(String layoutId) {
		return layoutsById.get(layoutId);
	}
	
	public List<Layout> getVisibleByHoleCount(int holeCount) {
		// holeCount must be below the array length; the cached list is shared by all callers.
		List<Layout> filtered = layoutsByHoleCount[holeCount];
		
		if (filtered == null) {
			filtered = new ArrayList<Layout>();
			layoutsByHoleCount[holeCount] = filtered;
			
			for (Layout l: layouts) {
				if (l.getHoles().size() == holeCount && !l.isHidden()) {
					filtered.add(l);
				}
			}
		}
		
		return filtered;	
	}
	
	public List<Layout> getByHoleCountAndTheme(int holeCount, String theme) {
		List<Layout> all = getVisibleByHoleCount(holeCount);
		
		List<Layout> filtered = new ArrayList<Layout>();
		
		for (Layout l : all) {
			if (l.getTheme().equals(theme)) {
				filtered.add(l);
			}
		}
		
		return filtered;
	}
	
	public int getMaxHoleCount() {
		return maxHoleCount;
	}
	
	public Layout getRandomByHoleCount(int holeCount) {
		List<Layout> all = getVisibleByHoleCount(holeCount);
		int index = (int)( Math.random() * all.size()); 
		return all.get(index);	
	}
}
