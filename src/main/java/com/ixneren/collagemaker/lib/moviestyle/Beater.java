/*
 * Builds a movie script that shakes every collage image in time with the beat list. Gaps between
 * beats set how long each shake lasts, and one shake type is chosen per beat and shared by all
 * images. Hole images and floating images are held still between beats and shaken just before each
 * beat. The collage background spins and shrinks in until the last beat and then stays at full
 * size. A frame, when present, enters during the last second before the last beat.
 */
package com.ixneren.collagemaker.lib.moviestyle;

import com.ixneren.collagemaker.lib.MovieDirector;
import com.ixneren.common.android.SawInterpolator;
import com.ixneren.common.android.collagemaker.model.Collage;
import com.ixneren.common.android.media.model.Image;
import com.ixneren.common.android.video.AnimatedMovieScript;
import com.ixneren.common.android.video.BitmapProvider;
import com.ixneren.common.android.video.MovieObject;

import java.util.List;
import java.util.Random;

public class Beater extends Director {

	/**
	 * One shake per beat: rotate in the image plane either way, rotate around the Y axis either
	 * way, or scale by a tenth up or down.
	 */
	private enum ShakeAnimtion {
		ROTATE_X_RIGHT, ROTATE_X_LEFT, ROTATE_Y_RIGHT, ROTATE_Y_LEFT, ENLARGE, SHRINK;
	}

	private static SawInterpolator sawInterpolator = new SawInterpolator();

	@Override
	public AnimatedMovieScript createMovieScript(DirectorContext context) {
		final List<Integer> times = context.getBeatTimes();
		int durationMillis = context.getDurationMillis();

		int[] bounceTimeMillis = new int[times.size()];

		// Shake length is the smaller gap to the neighbouring beats, halved when it is at least
		// 100 ms and capped at 600. Example: beats at 400 and 1000 in a 2000 ms movie give
		// min(400, 600) = 400, halved to 200, then min(600, 1000) = 600, halved to 300.
		for (int i = 0; i < times.size(); i++) {
			int previousTime = i == 0 ? 0 : times.get(i - 1);
			int currentTime = times.get(i);
			int nextTime = i == times.size() - 1 ? durationMillis : times.get(i + 1);

			int animRunLengthMillis = Math.min(currentTime - previousTime, nextTime - currentTime);

			// Gaps under 100 ms are kept whole, so the shake fills the entire gap up to the beat.
			if (animRunLengthMillis >= 100) {
				animRunLengthMillis /= 2;
			}

			animRunLengthMillis = Math.min(600, animRunLengthMillis);
			bounceTimeMillis[i] = animRunLengthMillis;
		}


		Random random = context.getRandom();
		ShakeAnimtion[] animations = new ShakeAnimtion[times.size()];
		for (int i = 0; i < times.size(); i++) {
			// A beat 150 ms or less after the previous one repeats that beat's shake, so a quick
			// run keeps one motion. Otherwise nextFloat in [0, 1) times six picks any of the six
			// shakes.
			if (i != 0 && times.get(i) - times.get(i - 1) <= 150) {
				animations[i] = animations[i - 1];
			} else {
				animations[i] = ShakeAnimtion.values()[(int) (random.nextFloat() * ShakeAnimtion.values().length)];
			}
		}

		AnimatedMovieScript movieScript = new AnimatedMovieScript();

		MovieDirector.MovieBitmapProvider mbp = context.getMovieBitmapProvider();
		Collage collage = context.getCollage();

		// Needs at least one beat, since the last beat time is read here and the background spins
		// in until that time.
		int collageAppear = times.get(times.size() - 1);
		int collageStay = durationMillis - collageAppear;
		BitmapProvider collageBitmapProvider = mbp.getBackgroundBitmapProvider();
		// From 0 to the last beat the background scales from 2 to 1 and turns a full 360. After
		// that, a second object keeps it still at full width.
		movieScript.addBitmap(collageBitmapProvider, 0, collageAppear)
				.setPosition(0.5f, 0.5f).animateScale(2f, 1f).animateRotation(0, 360);

		movieScript.addBitmap(collageBitmapProvider, collageAppear, collageStay).setPosition(0.5f, 0.5f).setWidthFactor(1f);

		// Only holes that both hold an image and exist in the layout are animated.
		int holeCount = Math.min(collage.getImagesInHoles().size(), context.getLayoutFor(collage).getHoles().size());
		for (int holeIndex = 0; holeIndex < holeCount; holeIndex++) {
			BitmapProvider imageBitmapProvider = mbp.getHoleImageBitmapProvider(holeIndex);
			SizeAndPosition sizeAndPosition = getHoleBasePosition(context, holeIndex);
			applyShakes(movieScript, imageBitmapProvider, sizeAndPosition.getX(),
					sizeAndPosition.getY(), sizeAndPosition.getWidthFactor(), 0, times,
					bounceTimeMillis, durationMillis, animations);
		}

		for (int floatingIndex = 0; floatingIndex < collage.getFloatingImages().size(); floatingIndex++) {
			Image floatingImage = collage.getFloatingImages().get(floatingIndex);
			BitmapProvider imageBitmapProvider = mbp.getFloatingImageBitmapProvider(floatingIndex);
			applyShakes(movieScript, imageBitmapProvider, floatingImage.getCenterXRatio(),
					floatingImage.getCenterYRatio(), floatingImage.getWidthRatio(),
					floatingImage.getRotate(), times, bounceTimeMillis, durationMillis, animations);

			createPathObject(context, floatingImage, imageBitmapProvider, movieScript, collageAppear, collageStay);
		}

		BitmapProvider background = mbp.getFrameBitmapProvider();
		if (background != null) {
			// The frame starts entering 1000 ms before the last beat. If the last beat is under
			// one second, that start is negative.
			int collageEnd = times.get(times.size() - 1);
			addBackground(background, movieScript, collageEnd -1000, collageEnd, durationMillis, EntryEffect.SHRINK_IN_PLACE);
		}

		return movieScript;
	}

	// Holds the image still between beats and shakes it just before each beat.
	private void applyShakes(AnimatedMovieScript movieScript, BitmapProvider imageBitmapProvider,
			float x, float y, float widthFactor, float baseRotation,
			List<Integer> times, int[] bounceTimeMillis, int drationMillis, ShakeAnimtion[] shakes) {
		int previousTimeMillis = 0;

		for (int i = 0; i < times.size(); i++) {
			int timeMillis = times.get(i);
			int length = bounceTimeMillis[i];
			

			// Short shakes move less: 50 ms or less gives half size and up to 100 ms gives three
			// quarters. For example, ROTATE_X_RIGHT over 80 ms turns by 7 × 0.75 = 5.25.
			float shakeAmount = 1f;

			if (length <= 50) {
				shakeAmount = 0.5f;
			} else if (length <= 100) {
				shakeAmount = 0.75f;
			}

			// The shake ends exactly on the beat.
			int startTimeMillis = timeMillis - length;

			{

				// A still copy runs from the previous beat (or 0) until the shake starts, so the
				// image is shown between shakes.
				MovieObject interval = movieScript.addBitmap(imageBitmapProvider,
						previousTimeMillis, startTimeMillis - previousTimeMillis);
				interval.setPosition(x, y).setWidthFactor(widthFactor);
				interval.setRotation(baseRotation);
			}

			MovieObject movie = movieScript.addBitmap(imageBitmapProvider, startTimeMillis, length);

			switch (shakes[i]) {
			case ROTATE_X_RIGHT:
				movie.setPosition(x, y);
				movie.setWidthFactor(widthFactor);
				movie.rotateInterpolated(baseRotation, baseRotation + 7f * shakeAmount, sawInterpolator);
				break;

			case ROTATE_X_LEFT:
				movie.setPosition(x, y);
				movie.setWidthFactor(widthFactor);
				movie.rotateInterpolated(baseRotation, baseRotation - 7f * shakeAmount, sawInterpolator);
				break;

			case ROTATE_Y_LEFT:
				movie.setPosition(x, y);
				movie.setWidthFactor(widthFactor);
				movie.setRotation(baseRotation);
				movie.rotateYInterpolated(0,  -12f * shakeAmount, sawInterpolator);
				break;

			case ROTATE_Y_RIGHT:
				movie.setPosition(x, y);
				movie.setWidthFactor(widthFactor);
				movie.setRotation(baseRotation);
				movie.rotateYInterpolated(0, 12f * shakeAmount, sawInterpolator);
				break;

			case ENLARGE:
				movie.setPosition(x, y);
				movie.scaleInterpolated(widthFactor, widthFactor + widthFactor * 0.1f * shakeAmount, sawInterpolator);
				movie.setRotation(baseRotation);
				break;

			case SHRINK:
				movie.setPosition(x, y);
				movie.scaleInterpolated(widthFactor, widthFactor - widthFactor * 0.1f * shakeAmount, sawInterpolator);
				movie.setRotation(baseRotation);
				break;
			}

			previousTimeMillis = timeMillis;
		}

		// After the last beat the image stays still until the end of the movie.
		MovieObject interval = movieScript.addBitmap(imageBitmapProvider, previousTimeMillis,
				drationMillis - previousTimeMillis);

		interval.setPosition(x, y).setWidthFactor(widthFactor);
		interval.setRotation(baseRotation);
	}
}
