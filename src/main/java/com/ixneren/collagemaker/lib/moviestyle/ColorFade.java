/*
 * Plays the collage's photos one at a time, each fading in from a solid color and back out to it,
 * then shows the whole collage fading in from that color. Hole images come first, then floating
 * images of photo type, and each photo ends at the next of the evenly spaced times from
 * getEvenTimes. A small bitmap filled with the color, stretched to full width, does every fade.
 */
package com.ixneren.collagemaker.lib.moviestyle;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.ixneren.common.android.collagemaker.model.Collage;
import com.ixneren.common.android.collagemaker.model.Layout;
import com.ixneren.common.android.media.model.Image;
import com.ixneren.common.android.video.AnimatedMovieScript;
import com.ixneren.common.android.video.BitmapProvider;
import com.ixneren.common.android.video.MemoryBitmapProvider;
import com.ixneren.common.android.video.MovieObject;

import java.util.List;

public class ColorFade extends Director {

	/**
	 * The white default is always replaced by the constructor's value.
	 */
	private int backgroundColor = Color.WHITE;
	
	
    public ColorFade(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	@Override
	public AnimatedMovieScript createMovieScript(DirectorContext dc) {
		AnimatedMovieScript amc = new AnimatedMovieScript();

		Collage c = dc.getCollage();
		int duration = dc.getDurationMillis();

		Layout l = dc.getLayoutFor(c);
		int imagesInHoles = Math.min(c.getImagesInHoles().size(), l.getHoles().size());
		int imagesOnTop = c.getFloatingImages().size();
		int imageCount = imagesInHoles;
		
		for (int i = 0; i < imagesOnTop; i++) {
			if (c.getFloatingImages().get(i).getType() == Image.TYPE_PHOTO) {
				imageCount++;
			}
		}
		
		// At least two times are requested even for zero or one photos. Each photo ends at the
		// next time, and the collage starts where the last photo ends.
		List<Integer> times = getEvenTimes(dc, Math.max(2, imageCount));
		
		
		// A 64×64 bitmap is enough because each color object is drawn centered at width factor 1,
		// the full frame width.
		Bitmap colorBitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.RGB_565);
		colorBitmap.eraseColor(backgroundColor);
		MemoryBitmapProvider colorBitmapProvider = new MemoryBitmapProvider(colorBitmap);
		
		int timeMillis = 0;
		int timeIndex = 0;
		for (int i = 0; i < imagesInHoles; i++) {
			Image image = c.getImagesInHoles().get(i);
			BitmapProvider imageBitmapProvider = createImageFileProvider(dc, image);
			SizeAndPosition sizeAndPosition = getImageInHolePlacement(dc, i, imageBitmapProvider, 1.05f);

			
			int endTime = times.get(timeIndex++);
			MovieObject mo = amc.addBitmap(imageBitmapProvider, timeMillis, endTime - timeMillis);
			mo.setPosition(sizeAndPosition.getX(), sizeAndPosition.getY());
			mo.setWidthFactor(sizeAndPosition.getWidthFactor());
			mo.setRotation(image.getNaturalRotate());
			
			// The color covers the image for its first 350 ms while fading to clear, and returns
			// during its last 350 ms. A slot shorter than 700 ms makes the two overlaps meet.
			MovieObject moColor = amc.addBitmap(colorBitmapProvider, timeMillis, 350);
			
			moColor.setPosition(0.5f, 0.5f);
			moColor.setWidthFactor(1f);
			moColor.animateAlpha(1f, 0);

			moColor = amc.addBitmap(colorBitmapProvider, endTime - 350, 350);
			
			moColor.setPosition(0.5f, 0.5f);
			moColor.setWidthFactor(1f);
			moColor.animateAlpha(0, 1f);
			
			timeMillis = endTime;
		
		}
		
		for (int i = 0; i < imagesOnTop; i++) {
			Image image = c.getFloatingImages().get(i);
			if (image.getType() == Image.TYPE_PHOTO) {
				// Cropped floating photos are loaded from file instead of from the movie's
				// floating image provider.
				BitmapProvider imageBitmapProvider = dc.getMovieBitmapProvider()
						.getFloatingImageBitmapProvider(i);
				if (image.hasCrop()) {
					imageBitmapProvider = createImageFileProvider(dc, image);
				}
				SizeAndPosition sizeAndPosition = getFloatingPlacement(dc, i, imageBitmapProvider, 1.05f);
				
				int endTime = times.get(timeIndex++);
				
				MovieObject mo = amc.addBitmap(imageBitmapProvider, timeMillis, endTime - timeMillis);
				mo.setPosition(sizeAndPosition.getX(), sizeAndPosition.getY());
				mo.setWidthFactor(sizeAndPosition.getWidthFactor());
				mo.setRotation(image.getNaturalRotate());
				
				MovieObject moColor = amc.addBitmap(colorBitmapProvider, timeMillis, 350);
				
				moColor.setPosition(0.5f, 0.5f);
				moColor.setWidthFactor(1f);
				moColor.animateAlpha(1f, 0);

				moColor = amc.addBitmap(colorBitmapProvider, endTime - 350, 350);
				
				moColor.setPosition(0.5f, 0.5f);
				moColor.setWidthFactor(1f);
				moColor.animateAlpha(0, 1f);
				
				timeMillis = endTime;
			}
		}

		
		// The collage fills whatever time remains after the last photo.
		int collageTime = duration - timeMillis;
		
		addImageTracks(dc, amc, timeMillis, collageTime);
		
		// The final fade lasts half the collage time, at most 700 ms. For example, 1000 ms left
		// gives 500 and 3000 ms gives 700.
		MovieObject moColor = amc.addBitmap(colorBitmapProvider, timeMillis, Math.min(700, collageTime / 2));	
		moColor.setPosition(0.5f, 0.5f);
		moColor.setWidthFactor(1f);
		moColor.animateAlpha(1f, 0);
		
		
		return amc;

	}
}
