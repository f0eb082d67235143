package com.ixneren.slideshow;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.ixneren.common.android.media.model.Image;
import com.ixneren.common.android.video.GlAnimatedMovieScript;
import com.ixneren.slideshow.model.Slide;
import com.ixneren.slideshow.model.Slideshow;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A slideshow's movie shows its slides in turn, each coming in over the one before.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideshowMovieTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private int[] frame(GlAnimatedMovieScript script, int timeMs) {
		Bitmap frame = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(frame);
		canvas.translate(50, 50);
		script.draw(context, canvas, 100, timeMs);
		return new int[]{frame.getPixel(10, 50), frame.getPixel(90, 50)};
	}

	/**
	 * A slideshow in the SLIDER style of one photo a slide, each of one colour.
	 */
	static Slideshow slideshowOf(Context context, int... colors) throws Exception {
		Slideshow slideshow = new Slideshow();
		for (int color : colors) {
			Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
			photo.eraseColor(color);
			File file = new File(context.getCacheDir(), color + ".png");
			FileOutputStream out = new FileOutputStream(file);
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			slideshow.addSlide(new Slide(new Image(Image.TYPE_PHOTO, file.getPath(), null, 0.5f, 0.5f, 1f, false, 0, 0)));
		}
		slideshow.setDirectorStyle("SLIDER");
		return slideshow;
	}

	@Test
	public void slidesInTurnTheNextSlidingInOverTheOneBefore() throws Exception {
		Slideshow slideshow = slideshowOf(context, Color.RED, Color.BLUE);
		GlAnimatedMovieScript script = SlideshowRenderer.createMovieScript(context, slideshow, "doc_1");

		assertEquals(6000, script.getDurationMs());
		int[] first = frame(script, 100);
		assertEquals(Color.RED, first[0]);
		assertEquals(Color.RED, first[1]);
		// just after the second slide starts: it comes in from the right over the first
		int[] sliding = frame(script, 3100);
		assertEquals(Color.RED, sliding[0]);
		assertEquals(Color.BLUE, sliding[1]);
		int[] second = frame(script, 4000);
		assertEquals(Color.BLUE, second[0]);
		assertEquals(Color.BLUE, second[1]);
	}

	@Test
	public void aGifStickerWhosePackIsNotInstalledIsLeftOutOfTheMovie() throws Exception {
		Slideshow slideshow = slideshowOf(context, Color.RED, Color.BLUE);
		// a GIF sticker picked for the first slide, as the editor adds it; its pack is not installed
		slideshow.getSlide(0).getTopImages().add(new Image(4, null, "gif_not_installed", 0.5f, 0.5f, 0.35f, false, 0, 0));
		GlAnimatedMovieScript script = SlideshowRenderer.createMovieScript(context, slideshow, "doc_1");

		assertEquals(6000, script.getDurationMs());
		int[] first = frame(script, 100);
		assertEquals(Color.RED, first[0]);
		assertEquals(Color.RED, first[1]);
	}
}
