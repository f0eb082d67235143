package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A movie of timed objects, drawn in the order they were added: the first one at the back.
 */
public class AnimatedMovieScript {
	private final List<MovieObject> objects = new ArrayList<>();

	public MovieBitmapObject addBitmap(BitmapProvider provider, int startMillis, int durationMillis) {
		MovieBitmapObject object = new MovieBitmapObject(provider, startMillis, durationMillis);
		objects.add(object);
		return object;
	}

	/**
	 * @param aspectRatio the width to height ratio of the bitmap the path goes around
	 */
	public MoviePathObject addPath(Path path, float aspectRatio, int color, float strokeWidth, int startMillis, int durationMillis) {
		MoviePathObject object = new MoviePathObject(path, color, strokeWidth, startMillis, durationMillis);
		objects.add(object);
		return object;
	}

	/**
	 * When the last object ends.
	 */
	int getDurationMillis() {
		int duration = 0;
		for (MovieObject object : objects) {
			duration = Math.max(duration, object.getEndMillis());
		}
		return duration;
	}

	/**
	 * Each provider once, in the order the movie first shows them.
	 */
	List<BitmapProvider> getBitmapProviders() {
		List<MovieObject> byStart = new ArrayList<>(objects);
		Collections.sort(byStart, new Comparator<MovieObject>() {
			@Override
			public int compare(MovieObject lhs, MovieObject rhs) {
				return lhs.getStartMillis() - rhs.getStartMillis();
			}
		});
		Set<BitmapProvider> providers = new LinkedHashSet<>();
		for (MovieObject object : byStart) {
			if (object instanceof MovieBitmapObject && ((MovieBitmapObject) object).getProvider() != null) {
				providers.add(((MovieBitmapObject) object).getProvider());
			}
		}
		return new ArrayList<>(providers);
	}

	void draw(Canvas canvas, int timeMillis, RectF frame) {
		for (MovieObject object : objects) {
			if (object.isShownAt(timeMillis)) {
				object.draw(canvas, timeMillis, frame);
			}
		}
	}

	void releaseBitmaps(Context context) {
		for (BitmapProvider provider : getBitmapProviders()) {
			provider.releaseBitmap(context);
		}
	}
}
