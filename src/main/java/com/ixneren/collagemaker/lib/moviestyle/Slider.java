/*
 * Builds a movie script in which every photo slides across the screen from right to left in a
 * continuous strip, followed by the finished collage sliding in and staying to the end. Hole
 * images and photo-type floating images first get providers, and their widths, max(1, aspect
 * ratio), are summed; that sum plus one divides the time up to the last beat into a duration per
 * width unit. Each photo's start advances by its own width times that unit, so neighbours overlap
 * and the strip keeps moving. When the strip ends, the background, hole images, floating images
 * and optional frame enter from the right together and then hold.
 */
package com.ixneren.collagemaker.lib.moviestyle;

import com.ixneren.collagemaker.lib.MovieDirector;
import com.ixneren.common.android.collagemaker.model.Collage;
import com.ixneren.common.android.collagemaker.model.Layout;
import com.ixneren.common.android.media.model.Image;
import com.ixneren.common.android.video.AnimatedMovieScript;
import com.ixneren.common.android.video.BitmapProvider;
import com.ixneren.common.android.video.MovieObject;

import java.util.ArrayList;
import java.util.List;

public class Slider extends Director {

	@Override
	public AnimatedMovieScript createMovieScript(DirectorContext dc) {
		AnimatedMovieScript ms = new AnimatedMovieScript();
		Collage collage = dc.getCollage();
		Layout layout = dc.getLayoutFor(collage);

		int numImages = Math.min(collage.getImagesInHoles().size(), layout.getHoles().size());
		int numFloatingImages = collage.getFloatingImages().size();
		List<Integer> times = dc.getBeatTimes();

		// Providers are built once here and reused in the placement loops; floatingBitmapProviders
		// holds only photo-type entries, so it is indexed apart from the floating image list.
		List<BitmapProvider> bitmapProviders = new ArrayList<BitmapProvider>();
		List<BitmapProvider> floatingBitmapProviders = new ArrayList<BitmapProvider>();
		float totalImageAspectRatios=0;
		int lastFrameTimeMs = times.get(times.size()-1);
		for (int i = 0; i < numImages; i++) {
			Image image = collage.getImagesInHoles().get(i);
			BitmapProvider imageProvider = createImageFileProvider(dc, image);
			bitmapProviders.add(imageProvider);
			// Widths below 1 count as 1, so a tall photo still gets a full unit of time.
			totalImageAspectRatios+=Math.max(1, getAspectRatio(dc, image, imageProvider));
		}

		for (int i = 0; i < numFloatingImages; i++) {
			Image image = collage.getFloatingImages().get(i);
			if (image.getType() == Image.TYPE_PHOTO) {
				BitmapProvider floatingProvider = dc.getMovieBitmapProvider().getFloatingImageBitmapProvider(i);
				if (image.hasCrop()) {
					floatingProvider = createImageFileProvider(dc, image);
				}
				floatingBitmapProviders.add(floatingProvider);
				totalImageAspectRatios+=Math.max(1, getAspectRatio(dc, image, floatingProvider));
			}
		}
		
		// One unit per image width plus one extra unit for the collage entry. For example, a last
		// beat of 10000 ms and widths 1.5 and 1 give 10000 / 3.5 ≈ 2857 ms.
		float imageOnScreenDuration = lastFrameTimeMs / (totalImageAspectRatios + 1);
		
		int currentTime=0;
		for (int i = 0; i < numImages; i++) {			
			Image image = collage.getImagesInHoles().get(i);
			BitmapProvider bitmapProvider = bitmapProviders.get(i);
			SizeAndPosition holePosition = getImageInHolePlacement(dc, i, bitmapProvider, 1.0f);
			float imageWidth = Math.max(1, getAspectRatio(dc, image, bitmapProvider));
			// The image stays for its width plus one unit while moving from x = width/2 + 1 to x =
			// -width/2, but currentTime only advances by its width, so the next image enters one
			// unit before this one leaves. With the numbers above, the first image runs from 0 for
			// 4285 + 2857 = 7142 ms and the second starts at 4285.
			int thisimageDuration = (int) (imageOnScreenDuration*imageWidth);
			MovieObject o = ms.addBitmap(bitmapProvider, currentTime, thisimageDuration + (int)imageOnScreenDuration);
			o.animatePosition(imageWidth/2+1, holePosition.getY(), -imageWidth/2, holePosition.getY());
			o.setWidthFactor(holePosition.getWidthFactor());
			o.setRotation(image.getNaturalRotate());
			
			currentTime+=thisimageDuration;
		}

		// floatingIndex counts only photo-type floating images, matching the order in which they
		// were added to floatingBitmapProviders.
		int floatingIndex=0;
		for (int i = 0; i < numFloatingImages; i++) {
			Image image = collage.getFloatingImages().get(i);
			if (image.getType() == Image.TYPE_PHOTO) {
				BitmapProvider bitmapProvider = floatingBitmapProviders.get(floatingIndex);
				SizeAndPosition holePosition = getFloatingPlacement(dc, i, bitmapProvider, 1.0f);
				float imageWidth = Math.max(1, getAspectRatio(dc, image, bitmapProvider));
				int thisimageDuration = (int) (imageOnScreenDuration*imageWidth);
				MovieObject o = ms.addBitmap(bitmapProvider, currentTime, thisimageDuration + (int)imageOnScreenDuration);
				o.animatePosition(imageWidth/2+1, holePosition.getY(), -imageWidth/2, holePosition.getY());
				o.setWidthFactor(holePosition.getWidthFactor());
				o.setRotation(image.getNaturalRotate());
				currentTime+=thisimageDuration;
				floatingIndex++;
			}
		}
		
		MovieDirector.MovieBitmapProvider provider = dc.getMovieBitmapProvider();
		int movieLengthMs = dc.getDurationMillis();

		// The collage enters over one unit right after the strip, then a second phase holds it to
		// movieLengthMs. In the example the strip ends at 4285 + 2857 = 7142 and the slide-in ends
		// at 9999, near the last beat, because the image units plus this one add up to the last
		// beat time less truncation.
		int background1LengthMs = (int)imageOnScreenDuration;
		int background1StartTimeMs = currentTime;
		int background2StartTimeMs = currentTime + (int)imageOnScreenDuration;
		int background2LengthMs = movieLengthMs - background2StartTimeMs;

		BitmapProvider collageEmath = provider.getBackgroundBitmapProvider();
		// The background moves from x 1.5 to 0.5 in the first phase and stays still in the second;
		// each hole below gets the same +1 offset, so the pieces move as one.
		ms.addBitmap(collageEmath, background1StartTimeMs, background1LengthMs).animatePosition(1.5f, 0.5f, 0.5f, 0.5f).setWidthFactor(1.0f);
		ms.addBitmap(collageEmath, background2StartTimeMs, background2LengthMs).animatePosition(0.5f, 0.5f, 0.5f, 0.5f).setWidthFactor(1.0f);

		for (int i = 0; i < numImages; i++) {
			BitmapProvider bitmapProvider = provider.getHoleImageBitmapProvider(i);

			SizeAndPosition holePosition = getHoleBasePosition(dc, i);
			ms.addBitmap(bitmapProvider, background1StartTimeMs, background1LengthMs).animatePosition(holePosition.getX() + 1, holePosition.getY(), holePosition.getX(), holePosition.getY()).setWidthFactor(holePosition.getWidthFactor());
			
			ms.addBitmap(bitmapProvider, background2StartTimeMs, background2LengthMs).setPosition(holePosition.getX(), holePosition.getY()).setWidthFactor(holePosition.getWidthFactor());
		}

		// Every floating image goes here, not just photos, each with its own provider and the
		// fly-in-from-right effect over the same two phases.
		for (int i = 0; i < numFloatingImages; i++) {
			Image image = collage.getFloatingImages().get(i);
			BitmapProvider bitmapProvider = provider.getFloatingImageBitmapProvider(i);
			addFloatingImage(dc, image, bitmapProvider, ms, background1StartTimeMs, background2StartTimeMs, movieLengthMs, EntryEffect.FLY_IN_FROM_RIGHT);
		}

		// The frame is optional; with no frame provider nothing is added.
		BitmapProvider background = provider.getFrameBitmapProvider();
		if (background != null) {
			addBackground(background, ms, background1StartTimeMs, background2StartTimeMs, movieLengthMs, EntryEffect.FLY_IN_FROM_RIGHT);
		}

		return ms;
	}

}
