/*
 * Builds a movie script in which each hole image animates into its place and then stays, followed
 * by the floating images and the frame. Entry times come from getSpacedTimes. Hole images and
 * floating photos take slots from the front, in order. The frame and the one slot shared by all
 * non-photo floating images take slots from the back. Each entry lasts one gap between the first
 * two times and ends at the item's slot, after which the item is held until the movie ends.
 */
package com.ixneren.collagemaker.lib.moviestyle;

import com.ixneren.collagemaker.lib.MovieDirector;
import com.ixneren.common.android.collagemaker.model.Collage;
import com.ixneren.common.android.collagemaker.model.Layout;
import com.ixneren.common.android.media.model.Image;
import com.ixneren.common.android.video.AnimatedMovieScript;
import com.ixneren.common.android.video.BitmapProvider;
import com.ixneren.common.android.video.MovieObject;

import java.util.List;
import java.util.Random;

public class DropIntoHole extends Director {
	private int variant;
	
	public DropIntoHole(int variant) {
		this.variant = variant;
	}

	// Variant 0 flies each hole image in from beside the canvas; other variants rotate it in place.
	@Override
	public AnimatedMovieScript createMovieScript(DirectorContext ctx) {
		Collage collage = ctx.getCollage();
		Layout layout = ctx.getLayout();
		MovieDirector.MovieBitmapProvider movieBitmapProvider =  ctx.getMovieBitmapProvider();

		// Only holes that both the collage and the layout have are animated; extra images or extra
		// holes get no entry.
		int numHoles = Math.min(collage.getImagesInHoles().size(), layout.getHoles().size());
		
		int totalImages = numHoles;
		boolean hasVisibleFloating = false;
		// Each floating photo needs its own slot, while all non-photo floating images share one
		// slot, counted once below.
		for (int i=0; i<collage.getFloatingImages().size(); i++) {
			if (collage.getFloatingImages().get(i).getType() == Image.TYPE_PHOTO) {
				totalImages++;
			} else {
				hasVisibleFloating = true;
			}
		}
		
		if (hasVisibleFloating) {
			totalImages++;
		}
		BitmapProvider bgProvider =  movieBitmapProvider.getFrameBitmapProvider();
		if (bgProvider != null) {
			totalImages++;
		}
		
		// At least two times are requested because the entry length below is spacedTimes[1] -
		// spacedTimes[0].
		totalImages = Math.max(2, totalImages);
		List<Integer> spacedTimes = getSpacedTimes(ctx, totalImages);
		
		// Frame and shared non-photo slots come from the end of the list so they enter last; e.g.
		// 3 holes plus a frame give 4 slots, holes at 0..2 and the frame at 3.
		int timesPtr = spacedTimes.size() - 1;
		int bgTime = 0;
		if (bgProvider != null) {
			bgTime = spacedTimes.get(timesPtr--);
		}
		
		int floatingTime = 0;
		if (hasVisibleFloating) {
			floatingTime = spacedTimes.get(timesPtr--);
		}
		
		int durationMs = ctx.getDurationMillis();

		AnimatedMovieScript movieScript = new AnimatedMovieScript();
		movieScript.addBitmap(movieBitmapProvider.getBackgroundBitmapProvider(), 0, durationMs).setPosition(0.5f, 0.5f).setWidthFactor(1.0f);

		Random rand = ctx.getRandom();
		
		// Entry length: each item animates during [slot - times, slot], so slots 1000 ms apart
		// give 1000 ms entries.
		int times = spacedTimes.get(1) - spacedTimes.get(0);
		int time = 0;
		int timesIdx = 0;
		for (int i=0; i<numHoles; i++) {
			SizeAndPosition pos = getHoleBasePosition(ctx, i);
			BitmapProvider bp = movieBitmapProvider.getHoleImageBitmapProvider(i);
			
			float s = pos.getWidthFactor();
			float x = pos.getX();
			float y = pos.getY();
			
			time = spacedTimes.get(timesIdx++);
			MovieObject mbo = movieScript.addBitmap(bp, time - times, times);
			float rotStart = 0;
			float startX = x;
			float startY = y;
			
			if (variant == 0) {
				rotStart = 0;
				// Variant 0 starts outside the canvas on the side opposite the hole: a hole at
				// (0.3, 0.7) starts at (1.2, 0.2).
				startY = y < 0.5f ? 0.8f : 0.2f;
				startX = x < 0.5f ? 1.2f : -0.2f;
			} else {
				// Random start angle from -45 to 44; the start position stays the hole's own.
				rotStart = rand.nextInt(90) - 45;
			}
			
			// Scale goes from 1.2 down to the hole's width factor as the image lands.
			mbo.animatePosition(startX, startY, x, y).animateScale(1.2f,s).animateRotation(rotStart, 0.0f);
			
			// A static copy takes over exactly at the slot and holds the image in place until the
			// end.
			movieScript
					.addBitmap(bp, time, durationMs - time)
					.setPosition(x,y)
					.setWidthFactor(s);
		}
		
		for (int i=0; i<collage.getFloatingImages().size(); i++) {
			Image image = collage.getFloatingImages().get(i);

			EntryEffect effect;
			// Non-photo floating images all enter at the shared floatingTime with DROP; photos
			// take the next front slot and ROTATE_IN.
			int timeToEnter = floatingTime;
			if (image.getType() == Image.TYPE_PHOTO) {
				timeToEnter = spacedTimes.get(timesIdx++);
				effect = EntryEffect.ROTATE_IN;
			} else {
				effect = EntryEffect.DROP;
			}
			BitmapProvider bp =  movieBitmapProvider.getFloatingImageBitmapProvider(i);
			addFloatingImage(ctx, image, bp, movieScript, timeToEnter - times, timeToEnter, durationMs, effect);
		}
		addBackground(bgProvider, movieScript, bgTime - times, bgTime, durationMs, EntryEffect.SHRINK_IN_PLACE);
		return movieScript;
	}
}
