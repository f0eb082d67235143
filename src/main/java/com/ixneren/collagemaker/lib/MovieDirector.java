package com.ixneren.collagemaker.lib;

import android.content.Context;
import android.graphics.Color;

import com.ixneren.collagemaker.lib.moviestyle.Beater;
import com.ixneren.collagemaker.lib.moviestyle.ColorFade;
import com.ixneren.collagemaker.lib.moviestyle.Director;
import com.ixneren.collagemaker.lib.moviestyle.DirectorContext;
import com.ixneren.collagemaker.lib.moviestyle.DropIntoHole;
import com.ixneren.collagemaker.lib.moviestyle.Flipper;
import com.ixneren.collagemaker.lib.moviestyle.LargePan;
import com.ixneren.collagemaker.lib.moviestyle.OneByOne;
import com.ixneren.collagemaker.lib.moviestyle.Rotate3D;
import com.ixneren.collagemaker.lib.moviestyle.Slider;
import com.ixneren.common.android.collagemaker.BackgroundShapeProvider;
import com.ixneren.common.android.collagemaker.FrameProvider;
import com.ixneren.common.android.collagemaker.LayoutProvider;
import com.ixneren.common.android.collagemaker.SoundProvider;
import com.ixneren.common.android.collagemaker.model.Collage;
import com.ixneren.common.android.media.model.Sound;
import com.ixneren.common.android.video.AnimatedMovieScript;
import com.ixneren.common.android.video.BitmapProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the movie of a collage in the collage's style, timed to the beats of its sound.
 */
public class MovieDirector {
	/**
	 * The bitmaps of a collage's parts.
	 */
	public interface MovieBitmapProvider {
		/**
		 * The collage's background, without images.
		 */
		BitmapProvider getBackgroundBitmapProvider();

		/**
		 * The frame drawn over everything, null when the collage has none.
		 */
		BitmapProvider getFrameBitmapProvider();

		BitmapProvider getHoleImageBitmapProvider(int index);

		BitmapProvider getFloatingImageBitmapProvider(int index);
	}

	/**
	 * A collage without a sound gets a movie of this length with a beat every second.
	 */
	private static final int silentDurationMillis = 10000;
	private static final int silentBeatMillis = 1000;

	private Context context;

	public MovieDirector(Context context) {
		this.context = context;
	}

	public AnimatedMovieScript createScript(Collage collage, String documentId, MovieBitmapProvider movieBitmapProvider,
			BackgroundShapeProvider shapes, FrameProvider frames, LayoutProvider layouts, SoundProvider sounds) {
		Sound sound = collage.getSoundId() == null ? null : sounds.getById(collage.getSoundId());
		int durationMillis = sound != null ? sound.getDuration() : silentDurationMillis;
		List<Integer> beats = sound != null ? sound.getBeats() : new ArrayList<Integer>();
		if (beats.isEmpty()) {
			beats = new ArrayList<>();
			for (int t = silentBeatMillis; t < durationMillis; t += silentBeatMillis) {
				beats.add(t);
			}
		}
		DirectorContext directorContext = new DirectorContext(context, collage, documentId, durationMillis, beats,
				movieBitmapProvider, shapes, frames, layouts);
		return createDirector(collage.getAnimationId()).createMovieScript(directorContext);
	}

	/**
	 * The director of the style named by the animation id; the first style's for none or an
	 * unknown one.
	 */
	private static Director createDirector(String animationId) {
		MovieStyle.Style style = MovieStyle.Style.values()[0];
		for (MovieStyle.Style s : MovieStyle.Style.values()) {
			if (s.name().equals(animationId)) {
				style = s;
			}
		}
		switch (style) {
			case BEATER:
				return new Beater();
			case DROP_INTO_HOLE:
				return new DropIntoHole(0);
			case ROTATE_INTO_HOLE:
				return new DropIntoHole(1);
			case FLIPPER:
				return new Flipper();
			case ONE_BY_ONE:
				return new OneByOne();
			case ROTATE3D:
				return new Rotate3D();
			case SLIDER:
				return new Slider();
			case WHITE_FADE:
				return new ColorFade(Color.WHITE);
			case BLACK_FADE:
				return new ColorFade(Color.BLACK);
			default:
				return new LargePan();
		}
	}
}
