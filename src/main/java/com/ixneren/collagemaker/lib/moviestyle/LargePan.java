/*
 * Builds a pan-and-zoom movie. Each collage photo is shown in turn at a slightly enlarged
 * placement with a small random drift and zoom, fading in over the previous one. In the last three
 * even time slots all pieces move together into their collage positions. Those three times,
 * startEnteringTime, startMovingTime and endMovingTime, are shared by every piece. Hole bitmaps
 * appear at a random spot, or for the last hole where its photo ended, and travel to their hole;
 * floating photos travel from where their drift ended to their collage center, size and rotation.
 */
package com.ixneren.collagemaker.lib.moviestyle;

import com.ixneren.collagemaker.lib.MovieDirector;
import com.ixneren.common.android.collagemaker.model.Collage;
import com.ixneren.common.android.collagemaker.model.Layout;
import com.ixneren.common.android.media.model.Image;
import com.ixneren.common.android.video.AnimatedMovieScript;
import com.ixneren.common.android.video.BitmapProvider;
import com.ixneren.common.android.video.MovieObject;
import com.ixneren.common.math.Range2F;

import java.util.List;
import java.util.Random;

public class LargePan extends Director {

	@Override
	public AnimatedMovieScript createMovieScript(DirectorContext directorContext) {
		Random rand = directorContext.getRandom();
		
		Collage collage = directorContext.getCollage();
		Layout layout =  directorContext.getLayout();

		MovieDirector.MovieBitmapProvider movieBitmapProvider =  directorContext.getMovieBitmapProvider();
		
		int numHoles = Math.min(collage.getImagesInHoles().size(), layout.getHoles().size());
		
		int numFloatingImages = collage.getFloatingImages().size();
		int numVisibleFloatingImages = 0;
		
		for (int i=0; i<numFloatingImages; i++) {
			if (collage.getFloatingImages().get(i).getType() == Image.TYPE_PHOTO) {
				numVisibleFloatingImages++;
			}
		}
		
		// One slot per hole image and floating photo, one more when there are holes but no
		// floating photo, and one more always; e.g. 2 holes and no floating photos give t0..t3,
		// with entering, moving and end at t1, t2, t3.
		int totalImages = numHoles + numVisibleFloatingImages;
		boolean hasVisibleFloating = numVisibleFloatingImages > 0;
		if (numHoles > 0) {
			if (!hasVisibleFloating) {
				totalImages++;
			}
		}
		totalImages++;
		BitmapProvider bgProvider = movieBitmapProvider.getFrameBitmapProvider();
		
		// The three last times are read below, so at least three must exist.
		totalImages = Math.max(3, totalImages);
		List<Integer> spacedTimes = getEvenTimes(directorContext, totalImages);
		
		int durationMs = directorContext.getDurationMillis();

		AnimatedMovieScript movieScript = new AnimatedMovieScript();
		// Background covers the whole movie at the canvas center.
		movieScript.addBitmap(movieBitmapProvider.getBackgroundBitmapProvider(), 0, durationMs).setPosition(0.5f, 0.5f).animateScale(1.0f, 1.0f);
		
		int endMovingTime = spacedTimes.get(spacedTimes.size() - 1);
		int startMovingTime = spacedTimes.get(spacedTimes.size() - 2);
		int startEnteringTime = spacedTimes.get(spacedTimes.size() - 3);

		
		int prevTime = 0;
		int timesPtr = 0;
		for (int i=0; i<numHoles; i++) {
			float sf = 1.1f;
			// Only the last hole, and only when no floating photo follows, hands its photo over to
			// the hole bitmap in place.
			boolean isLastHole = (i == numHoles - 1 && !hasVisibleFloating);
			
			SizeAndPosition p2 = getHoleBasePosition(directorContext, i);
			
			BitmapProvider bb =  movieBitmapProvider.getHoleImageBitmapProvider(i);
			// Hole bitmap held at its final place from endMovingTime to the end; the segments
			// below lead up to it.
			MovieObject mbo = movieScript.addBitmap(bb, endMovingTime, durationMs - endMovingTime);
			mbo.setPosition(p2.getX(), p2.getY()).setWidthFactor(p2.getWidthFactor());
			
			Image image =  collage.getImagesInHoles().get(i);

			BitmapProvider bp =  createImageFileProvider(directorContext, image);
			SizeAndPosition p1 = getImageInHolePlacement(directorContext, i, bp, sf);
			
			// nextTime ends this photo's slot; endAtNextPhotoTime is the following slot, so a
			// photo stays under the one fading in after it.
			int nextTime = spacedTimes.get(timesPtr++);
			
			int endAtNextPhotoTime = spacedTimes.get(timesPtr);
			
			SmallMoveEffect sme = pickSmallMoveEffect(directorContext);
			
			// End pose of the small drift, offset and scaled by a SmallMoveEffect picked per
			// photo.
			float endX = p1.getX() + sme.getDx();
			float endY = p1.getY() + sme.getDy();
			float endSf = p1.getWidthFactor() * sme.getScale();
			
			if (isLastHole) {
				SizeAndPosition thIB =  getHolePlacement(directorContext, i, bp);
				
				mbo = movieScript.addBitmap(bp, prevTime, nextTime - prevTime);
				mbo.animatePosition(p1.getX(), p1.getY(), endX, endY).animateScale(p1.getWidthFactor(), endSf);
				// Fades in unless it is the first photo at time 0.
				mbo.animateAlpha(prevTime == 0 ? 1.0f : 0.0f, 1.0f);
				mbo.setRotation(image.getNaturalRotate());
				
				
				// Held at its drift end pose while fading out, until the collage starts moving.
				mbo = movieScript.addBitmap(bp, nextTime, startMovingTime - nextTime);
				mbo.setPosition(endX, endY);
				mbo.setWidthFactor(endSf);
				mbo.animateAlpha(1.0f, 0.0f);
				mbo.setRotation(image.getNaturalRotate());
				
				// Places the hole bitmap where the photo ended, through transformPosition.
				SizeAndPosition pcl = transformPosition(p2, thIB, image, endX, endY, endSf);
				
				mbo = movieScript.addBitmap(bb, startEnteringTime, startMovingTime - startEnteringTime);
				// Starts rotated by natural minus collage rotation and turns to 0 while moving
				// into the hole.
				mbo.setPosition(pcl.getX(), pcl.getY()).setWidthFactor(pcl.getWidthFactor()).setRotation(-image.getRotate() + image.getNaturalRotate());
				mbo.animateAlpha(0.0f, 2.0f);
				
				mbo = movieScript.addBitmap(bb, startMovingTime, endMovingTime - startMovingTime);
				mbo.animatePosition(pcl.getX(), pcl.getY(), p2.getX(), p2.getY()).animateScale(pcl.getWidthFactor(), p2.getWidthFactor()).
					animateRotation(-image.getRotate() + image.getNaturalRotate(), 0);
				
			} else {
				// Segment runs to the next photo's slot so this photo remains under the one fading
				// in.
				mbo = movieScript.addBitmap(bp, prevTime, endAtNextPhotoTime - prevTime);
				mbo.animatePosition(p1.getX(), p1.getY(), endX, endY).animateScale(p1.getWidthFactor(), endSf);
				mbo.animateAlpha(prevTime == 0 ? 1.0f : 0.0f, 2.0f);
				mbo.setRotation(image.getNaturalRotate());
				
				// Hole bitmap enters at 1.5 times its final width at a random point from
				// Range2F.map with bounds 0.3 and 0.7, holds there, then shrinks and moves into
				// the hole.
				float sfEntering = p2.getWidthFactor() * 1.5f;
				
				float entX = Range2F.map(0.0f, 1.0f, rand.nextFloat(), 0.3f, 0.7f);
				float entY = Range2F.map(0.0f, 1.0f, rand.nextFloat(), 0.3f, 0.7f);
				
				mbo = movieScript.addBitmap(bb, startEnteringTime, startMovingTime - startEnteringTime);
				mbo.setPosition(entX, entY).setWidthFactor(sfEntering);
				
				mbo = movieScript.addBitmap(bb, startMovingTime, endMovingTime - startMovingTime);
				mbo.animatePosition(entX, entY, p2.getX(), p2.getY()).animateScale(sfEntering, p2.getWidthFactor());
				
			}
			
			prevTime = nextTime;
		}
		
		Image nextToLastFloatingImage = null;
		
		// Keeps the last floating photo in list order; its segment ends at its own slot because no
		// photo fades in after it.
		for (int i=0; i<numFloatingImages; i++) {
			Image floatingImage = collage.getFloatingImages().get(i);
			if (floatingImage.getType() == Image.TYPE_PHOTO) {
				nextToLastFloatingImage = floatingImage;
			}
		}
		
		for (int i=0; i<numFloatingImages; i++) {
			Image floatingImage = collage.getFloatingImages().get(i);
			if (floatingImage.getType() == Image.TYPE_PHOTO) {
				BitmapProvider fip = movieBitmapProvider.getFloatingImageBitmapProvider(i);
				// Cropped floating photos use createImageFileProvider instead of the floating
				// image bitmap provider.
				if (floatingImage.hasCrop()) {
					fip = createImageFileProvider(directorContext, floatingImage);
				} 
				float sf = 1.1f;
				
				SizeAndPosition p2 = getFloatingPlacement(directorContext, i, fip, sf);
				int nextTime = spacedTimes.get(timesPtr++);
				
				int endAtNextPhotoTime = floatingImage == nextToLastFloatingImage ? 
							nextTime :
								spacedTimes.get(timesPtr);
				
				SmallMoveEffect sme = pickSmallMoveEffect(directorContext);
				
				float endX = p2.getX() + sme.getDx();
				float endY = p2.getY() + sme.getDy();
				float endSf = p2.getWidthFactor() * sme.getScale();
				
				MovieObject mbo = movieScript.addBitmap(fip, prevTime, endAtNextPhotoTime - prevTime);
				mbo.animatePosition(p2.getX(), p2.getY(), endX, endY).animateScale(p2.getWidthFactor(), endSf);
				mbo.animateAlpha(prevTime == 0 ? 1.0f : 0.0f, 2.0f);
				mbo.setRotation(floatingImage.getNaturalRotate());
				
				//add rest of the rotation
				mbo = movieScript.addBitmap(fip, startMovingTime, endMovingTime - startMovingTime);
				// Moves from the drift end pose to the image's collage center and width ratio,
				// turning from natural to collage rotation.
				mbo.animatePosition(endX,endY,floatingImage.getCenterXRatio(), floatingImage.getCenterYRatio()).
					animateScale(endSf,floatingImage.getWidthRatio()).
					animateRotation(floatingImage.getNaturalRotate(),floatingImage.getRotate());
				
				// From endMovingTime, addFloatingImage takes over with no entry effect.
				addFloatingImage(directorContext, floatingImage, fip, movieScript, endMovingTime, durationMs, durationMs, EntryEffect.NONE);
				
				prevTime = nextTime;
			} else {
				// Non-photo floating images fade in while the collage pieces are moving.
				addFloatingImage(directorContext, floatingImage, movieBitmapProvider.getFloatingImageBitmapProvider(i), movieScript, startMovingTime, endMovingTime, durationMs, EntryEffect.FADE_IN);
			}
		}
		
		// Frame spans the whole movie with no entry effect.
		addBackground(bgProvider, movieScript, 0, durationMs, durationMs, EntryEffect.NONE);
		return movieScript;
	}

}
