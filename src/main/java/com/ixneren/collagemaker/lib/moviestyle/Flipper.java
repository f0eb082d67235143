/*
 * Builds a two-phase movie. First each collage photo is shown alone at its full placement, one
 * after another, each sliding in from the right over the previous one. Then the collage is
 * assembled by sliding in the background, the hole images, the floating images and the frame.
 * Phase one consumes times from getEvenTimes in order, hole images first and then floating photos,
 * and tracks the end of the last shown photo in prevTime. Phase two starts half a step before that
 * end and staggers each element's entry by a fraction of one gap.
 */
package com.ixneren.collagemaker.lib.moviestyle;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.ixneren.collagemaker.lib.MovieDirector;
import com.ixneren.common.android.collagemaker.model.Collage;
import com.ixneren.common.android.collagemaker.model.Layout;
import com.ixneren.common.android.media.model.Image;
import com.ixneren.common.android.video.AnimatedMovieScript;
import com.ixneren.common.android.video.BitmapProvider;
import com.ixneren.common.android.video.MovieObject;

import java.util.List;

public class Flipper extends Director {
	/**
	 * Shared by all instances; makes the phase-one slide-ins slow down as photos arrive.
	 */
	private static Interpolator interpolator = new DecelerateInterpolator();

	@Override
	public AnimatedMovieScript createMovieScript(DirectorContext directorContext) {
		AnimatedMovieScript movieScript = new AnimatedMovieScript();

		Collage collage = directorContext.getCollage();
		Layout layout =  directorContext.getLayout();
		
		int numHoles = Math.min(collage.getImagesInHoles().size(), layout.getHoles().size());
		int numFloatingImages = collage.getFloatingImages().size();
		
		int numVisibleFloatingImages =0 ;
		
		for (int i=0; i<numFloatingImages; i++) {
			if (collage.getFloatingImages().get(i).getType() == Image.TYPE_PHOTO) {
				numVisibleFloatingImages++;
			}
		}
		
		int totalImages = numHoles + numVisibleFloatingImages;
		// One more time than photos, at least two, so the gap between the first two times exists
		// even for zero or one photo.
		List<Integer> spacedTimes = getEvenTimes(directorContext, Math.max(2, totalImages + 1));
		// Length of every slide-in; e.g. even times 2000 ms apart give 1000 ms.
		int halfStep  = (spacedTimes.get(1) - spacedTimes.get(0))/2;

		int prevTime = 0;
		int timesPtr = 0;
		for (int i=0; i<numHoles; i++) {
			
			Image image = collage.getImagesInHoles().get(i);
			BitmapProvider bp = createImageFileProvider(directorContext, image);
			SizeAndPosition p2 = getImageInHolePlacement(directorContext, i, bp, 1.0f);

			// The first photo (prevTime 0) appears without a transition.
			if (prevTime > 0) {
				//hole to hole transition
				MovieObject mov = movieScript.addBitmap(bp, prevTime - halfStep, halfStep);
				// Start offset to the right is at least 1.0 and grows with the width-to-height
				// ratio, so wider images start further right.
				float pxR = Math.max(1.0f, bp.getWidthToHeightRatio(directorContext.getContext()));
				mov.animatePositionWithInterpolator(p2.getX() + pxR, p2.getY(),
						p2.getX(), p2.getY(), interpolator);
				mov.setWidthFactor(p2.getWidthFactor());
				mov.setRotation(image.getNaturalRotate());
			}
			
			int nextTime = spacedTimes.get(timesPtr++);
			// Held still from the end of the previous photo until this photo's own time.
			MovieObject mov = movieScript.addBitmap(bp, prevTime, nextTime - prevTime);

			mov.setPosition(p2.getX(), p2.getY());
			mov.setWidthFactor(p2.getWidthFactor());
			mov.setRotation(image.getNaturalRotate());
			
			prevTime = nextTime;
		}
		
		MovieDirector.MovieBitmapProvider movieBitmapProvider = directorContext.getMovieBitmapProvider();
		
		for (int i=0; i<numFloatingImages; i++) {
			Image floatingImage =  collage.getFloatingImages().get(i);
			if (floatingImage.getType() == Image.TYPE_PHOTO) {
				
				float sf = 1.05f;
				BitmapProvider bp = movieBitmapProvider.getFloatingImageBitmapProvider(i);
				// Cropped floating photos use createImageFileProvider instead of the floating
				// image bitmap provider.
				if (floatingImage.hasCrop()) {
					bp = createImageFileProvider(directorContext, floatingImage);
				}
				SizeAndPosition p2 = getFloatingPlacement(directorContext, i, bp, sf);
	
				if (prevTime > 0) {
					//transition from the previous image
					
					MovieObject mov = movieScript.addBitmap(bp, prevTime - halfStep, halfStep);
					float pxR = Math.max(1.0f, bp.getWidthToHeightRatio(directorContext.getContext()));
					mov.animatePositionWithInterpolator(p2.getX() + pxR, p2.getY(),
							p2.getX(), p2.getY(), interpolator);
					mov.setWidthFactor(p2.getWidthFactor());
					mov.setRotation(floatingImage.getNaturalRotate());
				}
				
				int nextTime = spacedTimes.get(timesPtr++);
				MovieObject mov = movieScript.addBitmap(bp, prevTime, nextTime - prevTime);
	
				mov.setPosition(p2.getX(), p2.getY());
				mov.setWidthFactor(p2.getWidthFactor());
				mov.setRotation(floatingImage.getNaturalRotate());
				
				prevTime = nextTime;
			}
		}
		
		// Counts every floating image, not only photos, plus the background and the frame if
		// present, to split one gap into stagger steps; e.g. gap 2000, 3 holes, 1 floating, a
		// frame: 2000/6 = 333 ms.
		int totalImages2 = numHoles + 1 + numFloatingImages;
		BitmapProvider bgProvider = movieBitmapProvider.getFrameBitmapProvider();
		if (bgProvider != null) {
			totalImages2++;
		}
		
		int times = (spacedTimes.get(1) - spacedTimes.get(0))/totalImages2;
		// Background slides in from x 1.5 during the last half step of phase one, overlapping the
		// final photo, then stays until the end.
		int time = prevTime - halfStep;
		int canvasSize = directorContext.getDurationMillis();

		BitmapProvider bp = movieBitmapProvider.getBackgroundBitmapProvider();
		movieScript.addBitmap(bp, time, halfStep)
			.animatePosition(1.5f, 0.5f, 0.5f,0.5f).setWidthFactor(1);
		
		time += halfStep;
		movieScript.addBitmap(bp, time, canvasSize - time)
			.animatePosition(0.5f, 0.5f, 0.5f,0.5f).setWidthFactor(1);

		// First hole enters one stagger step after the background starts; each later element one
		// step later.
		time = prevTime - halfStep + times;
		for (int i=0; i<numHoles; i++) {
			
			bp =  movieBitmapProvider.getHoleImageBitmapProvider(i);
			SizeAndPosition p2 = getHoleBasePosition(directorContext, i);
			
			float s = p2.getWidthFactor();
			float x = p2.getX();
			float y = p2.getY();
			
			// Slides in from one unit right of its base position over a half step, then a static
			// copy holds it.
			movieScript.addBitmap(bp, time, halfStep)
				.animatePosition(x + 1.0f, y, x,y).setWidthFactor(s);
			
			movieScript
					.addBitmap(bp, time + halfStep, canvasSize - (time + halfStep))
					.setPosition(x,y)
					.setWidthFactor(s);

			time += times;
		}
		
		for (int i=0; i<numFloatingImages; i++) {
			Image image =  collage.getFloatingImages().get(i);
			bp = movieBitmapProvider.getFloatingImageBitmapProvider(i);
			
			// All floating images, photos or not, fly in from the right in this phase.
			EntryEffect entryEffect = EntryEffect.FLY_IN_FROM_RIGHT;
			
			addFloatingImage(directorContext, image, bp, movieScript, time, time + halfStep, canvasSize, entryEffect);
			time += times;
		}
		
		if (bgProvider != null) {
			// Frame enters last, only when there is one.
			addBackground(bgProvider, movieScript, time, time + halfStep, canvasSize, EntryEffect.FLY_IN_FROM_RIGHT);
		}

		return movieScript;
	}
}
