/*
 * Builds an animated movie script that flips through the collage's photos one at a time with a 3D
 * rotation, opening and closing on the whole collage. Hole images come first, then floating images
 * of photo type, and each takes one gap between neighbouring entries of the list from
 * getEvenTimes, with timeIndex walking that list across both loops. Every photo is split into
 * three bitmap objects: a turn-in from -90 to 0 degrees, a still middle and a turn-out from 0 to
 * 90. The collage turns out just before the first time and back in after the last photo, then
 * holds until the movie length.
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

public class Rotate3D extends Director {

	@Override
	public AnimatedMovieScript createMovieScript(DirectorContext ctx) {
		Collage collage = ctx.getCollage();
		Layout layout = ctx.getLayout();
		
		MovieDirector.MovieBitmapProvider movieBitmapProvider= ctx.getMovieBitmapProvider();
		
		// Only holes that both have an image and exist in the layout are animated; extra images or
		// empty holes are left out.
		int numImages = Math.min(collage.getImagesInHoles().size(), layout.getHoles().size());
		int numFloatingImages = collage.getFloatingImages().size();
		int numTimedImages = numImages;
		
		// Counts photo-type floating images so each gets its own time slot; other floating types
		// are not shown in this movie.
		for (int i=0; i<numFloatingImages; i++) {
			Image image = collage.getFloatingImages().get(i);
			if (image.getType()==Image.TYPE_PHOTO) {
				numTimedImages++;
			}
		}
		
		// Requests two entries more than the photo count: entry 0 ends the opening collage and
		// each photo's slot ends at the next entry. For example, 3 hole images plus 1 floating
		// photo ask for 6 times and the photos end at entries 1 to 4; with no photos the count is
		// 2.
		List<Integer> times = getEvenTimes(ctx, Math.max(2, numTimedImages+1+1));
		int movieLengthMs = ctx.getDurationMillis();

		AnimatedMovieScript movieScript = new AnimatedMovieScript();
		
		int minTransitionDuration = Integer.MAX_VALUE;
		// Transition length is a quarter of the shortest gap between neighbouring times, capped at
		// 400 ms, so turn-in plus turn-out take at most half of any slot. Gaps of 1000 and 1200 ms
		// give 250; a shortest gap of 2000 ms gives 500, capped to 400.
		for (int i = 0; i < times.size() - 1; i++) {
			minTransitionDuration = Math.min(minTransitionDuration, 
					times.get(i + 1) - times.get(i));
		}
		// The compound assignment narrows the float product back to int by truncation, so a gap of
		// 1001 becomes 250.
		minTransitionDuration *= 0.25f;

		minTransitionDuration = Math.min(minTransitionDuration, 400);

		int currentTime = times.get(0);
		int timeIndex=1;
		for (int i=0; i<numImages; i++) {
			int nextTime = times.get(timeIndex++);

			Image image = collage.getImagesInHoles().get(i);
			BitmapProvider imageProvider = createImageFileProvider(ctx, image);
			SizeAndPosition sizeAndPos = getImageInHolePlacement(ctx, i, imageProvider, 1);
			
			MovieObject o;
			
			// The still copy covers the slot between the end of the turn-in and the start of the
			// turn-out, so only one of the three copies shows at any moment.
			o  = movieScript.addBitmap(imageProvider, currentTime + minTransitionDuration, nextTime-currentTime - 2*minTransitionDuration);
			o.setPosition(sizeAndPos.getX(), sizeAndPos.getY());
			o.setWidthFactor(sizeAndPos.getWidthFactor());
			o.setRotation(image.getNaturalRotate());
			
			o = movieScript.addBitmap(imageProvider, currentTime, minTransitionDuration);
			o.setPosition(sizeAndPos.getX(), sizeAndPos.getY());
			o.setWidthFactor(sizeAndPos.getWidthFactor());
			o.setRotation(image.getNaturalRotate());
			o.animateRotation3D(-90, 0);
	
			o = movieScript.addBitmap(imageProvider, nextTime - minTransitionDuration, minTransitionDuration);
			o.setPosition(sizeAndPos.getX(), sizeAndPos.getY());
			o.setWidthFactor(sizeAndPos.getWidthFactor());
			o.setRotation(image.getNaturalRotate());
			o.animateRotation3D(0, 90);
	
			currentTime = nextTime;
		}
		
		for (int i=0; i<numFloatingImages; i++) {
			Image image = collage.getFloatingImages().get(i);
			if (image.getType()!=Image.TYPE_PHOTO) continue;
			
			// Uses the shared floating-image provider unless the image has a crop, in which case a
			// provider built from the image file replaces it.
			BitmapProvider imageProvider = movieBitmapProvider.getFloatingImageBitmapProvider(i);
			if (image.hasCrop()) {
				imageProvider = createImageFileProvider(ctx, image);
			}
			// timeIndex carries on from where the hole loop stopped, so floating photos follow the
			// hole images in time.
			int nextTime = times.get(timeIndex++);

			SizeAndPosition sizeAndPos = getFloatingPlacement(ctx, i, imageProvider, 1);
			
			MovieObject o;
			
			// Floating photos get the same three-part flip as hole images but no natural rotation
			// is set.
			o  = movieScript.addBitmap(imageProvider, currentTime + minTransitionDuration, nextTime-currentTime - 2*minTransitionDuration);
			o.setPosition(sizeAndPos.getX(), sizeAndPos.getY());
			o.setWidthFactor(sizeAndPos.getWidthFactor());
			
			o = movieScript.addBitmap(imageProvider, currentTime, minTransitionDuration);
			o.setPosition(sizeAndPos.getX(), sizeAndPos.getY());
			o.setWidthFactor(sizeAndPos.getWidthFactor());
			o.animateRotation3D(-90, 0);
	
			o = movieScript.addBitmap(imageProvider, nextTime - minTransitionDuration, minTransitionDuration);
			o.setPosition(sizeAndPos.getX(), sizeAndPos.getY());
			o.setWidthFactor(sizeAndPos.getWidthFactor());
			o.animateRotation3D(0, 90);
	
			currentTime = nextTime;
		}
		
		MovieObject o;

		int firstTime = times.get(0);
		
		BitmapProvider collageBitmapProvider = createCollageProvider(ctx);
		// The opening collage holds from 0 until one transition before the first time, then turns
		// out so it is edge-on exactly when the first photo starts turning in.
		o = movieScript.addBitmap(collageBitmapProvider, 0, firstTime - minTransitionDuration);
		o.setPosition(0.5f, 0.5f);
		o.setWidthFactor(1.0f);

		o = movieScript.addBitmap(collageBitmapProvider, firstTime - minTransitionDuration, minTransitionDuration);
		o.setPosition(0.5f, 0.5f);
		o.setWidthFactor(1.0f);
		o.animateRotation3D(0, 90);

		// currentTime now holds the end of the last photo's slot; the collage turns back in there
		// and then stays up to movieLengthMs.
		o = movieScript.addBitmap(collageBitmapProvider, currentTime, minTransitionDuration);
		o.setPosition(0.5f, 0.5f);
		o.setWidthFactor(1.0f);
		o.animateRotation3D(-90, 0);
		

		o = movieScript.addBitmap(collageBitmapProvider, currentTime + minTransitionDuration, movieLengthMs - (currentTime + minTransitionDuration));
		o.setPosition(0.5f, 0.5f);
		o.setWidthFactor(1.0f);
		
		return movieScript;
	}
}
