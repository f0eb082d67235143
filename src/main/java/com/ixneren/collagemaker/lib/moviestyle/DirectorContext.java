/*
 * Bundles the inputs a Director reads while building a movie: the Android context, the collage and
 * its id, the movie length, beat times, and the bitmap, shape, frame and layout providers. All are
 * fixed at construction. The one piece of lazy state is a Random seeded from the collage id, sound
 * id and animation id.
 */
package com.ixneren.collagemaker.lib.moviestyle;

import android.content.Context;

import com.ixneren.collagemaker.lib.MovieDirector;
import com.ixneren.common.android.collagemaker.BackgroundShapeProvider;
import com.ixneren.common.android.collagemaker.FrameProvider;
import com.ixneren.common.android.collagemaker.LayoutProvider;
import com.ixneren.common.android.collagemaker.model.Collage;
import com.ixneren.common.android.collagemaker.model.Layout;

import java.util.List;
import java.util.Random;

public class DirectorContext {
private Context androidContext;
  private Collage collage;
  private String collageId;
  private int canvasSize;
  private List<Integer> times;
  private MovieDirector.MovieBitmapProvider movieBitmapProvider;
  private BackgroundShapeProvider shapeProvider;
  private FrameProvider frameProvider;
  private LayoutProvider layoutProvider;
  private Random random = null;

  public DirectorContext(Context androidContext, Collage collage, String collageId, int canvasSize,
      List<Integer> times, MovieDirector.MovieBitmapProvider movieBitmapProvider, BackgroundShapeProvider shapeProvider,
      FrameProvider frameProvider, LayoutProvider layoutProvider) {
    super();
    this.androidContext = androidContext;
    this.collage = collage;
    this.collageId = collageId;
    this.canvasSize = canvasSize;
    this.times = times;
    this.movieBitmapProvider = movieBitmapProvider;
    this.shapeProvider = shapeProvider;
    this.frameProvider = frameProvider;
    this.layoutProvider = layoutProvider;
  }

  public BackgroundShapeProvider getShapeProvider() {
    return shapeProvider;
  }

  public List<Integer> getBeatTimes() {
    return times;
  }

  public MovieDirector.MovieBitmapProvider getMovieBitmapProvider() {
    return movieBitmapProvider;
  }

  public Collage getCollage() {
    return collage;
  }

  /**
   * Same lookup as getLayoutFor on the stored collage; each call asks the layout provider again.
   */
  public Layout getLayout() {
    return layoutProvider.getLayoutOf(collage);
  }

  public Context getContext() {
    return androidContext;
  }

  public String getCollageId() {
    return collageId;
  }

  public FrameProvider getFrameProvider() {
    return frameProvider;
  }

  public Layout getLayoutFor(Collage collage) {
    return layoutProvider.getLayoutOf(collage);
  }

  /**
   * @return the layoutProvider
   */
  public LayoutProvider getLayoutProvider() {
    return layoutProvider;
  }

  /**
   * Returns the constructor's canvasSize argument, which Director uses as the movie length in
   * milliseconds.
   */
  public int getDurationMillis() {
    return canvasSize;
  }

  /**
   * Gets a Random object, that is seeded with the collage id, the sound id and the animation id,
   * so that the same input produces the same movie (i.e. it's repeatable).
   */
  public Random getRandom() {
    // Built on the first call and kept, so all later calls draw from one sequence. String.hashCode
    // is defined by the language, so the same text always gives the same seed.
    if (random == null) {
      String seedText = collageId + "_" + collage.getSoundId() + "_" + collage.getAnimationId();
      random = new Random();
      random.setSeed(seedText.hashCode());
    }

    return random;
  }

}
