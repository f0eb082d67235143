/*
 * Builds a movie that moves the first photo out of its collage position, shows each photo alone in
 * turn, then returns all photos to their collage positions, with image tracks added before and
 * after. Hole images come first and floating photos after, exposed as one indexed list by
 * CollagePhotosList. createMovieScript first fills the photoPositions and edgePositions fields,
 * which addMovingPhoto reads, so those steps must run before any photo is added. Times come from
 * getSpacedTimes with two slots more than photos, one ending the opening move and one ending the
 * closing return.
 */
package com.ixneren.collagemaker.lib.moviestyle;

import com.ixneren.collagemaker.lib.MovieDirector;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.collagemaker.model.Collage;
import com.ixneren.common.android.media.model.Image;
import com.ixneren.common.android.video.AnimatedMovieScript;
import com.ixneren.common.android.video.BitmapProvider;
import com.ixneren.common.android.video.MovieBitmapObject;

import java.util.ArrayList;
import java.util.List;

public class OneByOne extends Director {
	/**
	 * Identifies a photo by its provider, its index in its own list (hole images or all floating
	 * images) and which list that is; rotation and naturalRotation are filled in by
	 * CollagePhotosList.getPhoto.
	 */
	public static class CollagePhoto {
		BitmapProvider provider;
		float rotation, naturalRotation;
		int index;
		public enum Container {
			FLOATING_IMAGES,
			IN_HOLE_IMAGES
		}
		Container container;
		
		public CollagePhoto(BitmapProvider provider, int index, Container container) {
			this.provider = provider;
			this.index = index;
			this.container = container;
		}
		
		/**
		 * Looks the image up by the stored index in the list chosen by container.
		 */
		public Image getImage(int index, Collage collage) {
			if (container == Container.IN_HOLE_IMAGES) {
				return collage.getImagesInHoles().get(this.index);
			}

			return collage.getFloatingImages().get(this.index);
		}
	}
	
	/**
	 * Presents hole images followed by floating images of TYPE_PHOTO as one list indexed from 0;
	 * non-photo floating images are left out.
	 */
	public static class CollagePhotosList {
 
		private DirectorContext directorContext;
		private Collage collage;
		private int holePhotosCount, floatingPhotosCount;
		/**
		 * Maps a position among floating photos to its index in the full floating list.
		 */
		private List<Integer> floatingPhotosIndexes;
		private List<Image> floatingPhotos;
		
		public CollagePhotosList(DirectorContext directorContext) {
			this.directorContext = directorContext;
			collage = directorContext.getCollage();
			holePhotosCount = collage.getImagesInHoles().size();
			
			List<Image> allFloatingPhotos = collage.getFloatingImages();
			floatingPhotos = new ArrayList<Image>(allFloatingPhotos.size());
			floatingPhotosIndexes = new ArrayList<Integer>(allFloatingPhotos.size());
			floatingPhotosCount = 0;

			for (int i = 0, len = allFloatingPhotos.size(); i < len; i++) {
				Image image = allFloatingPhotos.get(i);
				if (image.getType() == Image.TYPE_PHOTO) {
					floatingPhotos.add(image);
					floatingPhotosIndexes.add(i);
				}
			}

			floatingPhotosCount = floatingPhotos.size();
		}
		
		/**
		 * Builds a new CollagePhoto on each call; indices below the hole count are hole images,
		 * the rest map through floatingPhotosIndexes, e.g. 2 holes and floating images [non-photo,
		 * photo] make index 2 the floating image at 1.
		 */
		public CollagePhoto getPhoto(int index) {
			CollagePhoto photo = null;
			if (index < holePhotosCount) {
				photo = new CollagePhoto(directorContext.getMovieBitmapProvider().getHoleImageBitmapProvider(index), index, CollagePhoto.Container.IN_HOLE_IMAGES); 
				photo.rotation = collage.getImagesInHoles().get(index).getRotate();
				photo.naturalRotation = collage.getImagesInHoles().get(index).getNaturalRotate();
			} else {
				int floatingIndex = floatingPhotosIndexes.get(index - holePhotosCount);
				photo = new CollagePhoto(directorContext.getMovieBitmapProvider().getFloatingImageBitmapProvider(floatingIndex), floatingIndex, CollagePhoto.Container.FLOATING_IMAGES); 
				photo.rotation = collage.getFloatingImages().get(floatingIndex).getRotate();
				photo.naturalRotation = collage.getFloatingImages().get(floatingIndex).getNaturalRotate();
			}
			
			return photo;
		}
		
		public int getPhotoCount() {
			return holePhotosCount + floatingPhotosCount;
		}
		
	}

	/**
	 * Solo placement of each photo in list order; filled by loadPhotoPositions and read by mode 0
	 * of addMovingPhoto.
	 */
	private List<SizeAndPosition> photoPositions;
	/**
	 * Entry 0 is where the first photo goes at the start, entry 1 where the last photo comes from
	 * at the end; set by computeEdgePosition.
	 */
	private SizeAndPosition[] edgePositions = new SizeAndPosition[2];
	
	private MovieBitmapObject addStaticPhoto(AnimatedMovieScript script, CollagePhoto photo, int index, int time, int duration, BitmapProvider bitmapProvider) {
		int mode = 0;
		return addMovingPhoto(script, photo, index, time, duration, bitmapProvider, null, mode);
	}
	
	/**
	 * Mode 0 places the bitmap at photoPositions[index] with natural rotation and ignores
	 * position; mode 1 animates from position to edgePositions[0]; mode 2 from edgePositions[1] to
	 * position; any other mode adds the bitmap without setup.
	 */
	private MovieBitmapObject addMovingPhoto(AnimatedMovieScript script, CollagePhoto photo, int index, int time, int duration, BitmapProvider bitmapProvider, SizeAndPosition position, int mode) {
		MovieBitmapObject mbo = script.addBitmap(bitmapProvider, time, duration);
		
		
		if (mode == 0) { // static
			SizeAndPosition position2 = photoPositions.get(index);
			mbo.setPosition(position2.getX(), position2.getY()).
				setWidthFactor(position2.getWidthFactor()).
				setRotation(photo.naturalRotation);
		
		} else if (mode == 1) { // move to the first edge position
			mbo.animatePosition(position.getX(), position.getY(),
					edgePositions[0].getX(), edgePositions[0].getY()).
			animateScale(position.getWidthFactor(), edgePositions[0].getWidthFactor());
			
			// Hole images turn from 0 to natural minus collage rotation; floating ones from
			// collage rotation to natural rotation.
			if (photo.container == CollagePhoto.Container.IN_HOLE_IMAGES) {
				mbo.animateRotation(0, photo.naturalRotation - photo.rotation);
			} else {
				mbo.animateRotation(photo.rotation, photo.naturalRotation);
			}
			
		} else if (mode == 2) { // move from the last edge position
			mbo.animatePosition(edgePositions[1].getX(), edgePositions[1].getY(),
					position.getX(), position.getY()).
			animateScale(edgePositions[1].getWidthFactor(), position.getWidthFactor());
			// Reverse of the mode 1 rotation, ending at the collage orientation.
			if (photo.container == CollagePhoto.Container.IN_HOLE_IMAGES) {
				mbo.animateRotation(photo.naturalRotation - photo.rotation, 0);
			} else {
				mbo.animateRotation(photo.naturalRotation, photo.rotation);
			}
		}
		return mbo;
	}
	
	/**
	 * The moving end is the photo's base position in the collage, drawn with the photo's own
	 * provider.
	 */
	private MovieBitmapObject addEdgePhoto(DirectorContext directorContext, AnimatedMovieScript script, CollagePhoto photo, int photoIndex, int time, int duration, int mode) {
		SizeAndPosition position = getPhotoPosition(directorContext, photo);
		return addMovingPhoto(script, photo, photoIndex, time, duration, photo.provider, position, mode);
	}
	
	/**
	 * Each photo's placement is computed at scale 1.0 from a createImageFileProvider bitmap, via
	 * its hole placement or its floating placement.
	 */
	private void loadPhotoPositions(DirectorContext directorContext, CollagePhotosList photosList) {
		photoPositions = new ArrayList<SizeAndPosition>(photosList.getPhotoCount());
		Collage collage = directorContext.getCollage();
		
		for (int i = 0, len = photosList.getPhotoCount(); i < len; i++) {
			CollagePhoto photo = photosList.getPhoto(i);
			Image image = photo.getImage(i, collage);
			BitmapProvider bp = createImageFileProvider(directorContext, image);
			
			SizeAndPosition sap = null;
			switch (photo.container) {
			case FLOATING_IMAGES:
				sap = getFloatingPlacement(directorContext, photo.index, bp, 1.0f);
				break;
			case IN_HOLE_IMAGES:
				sap = getImageInHolePlacement(directorContext, photo.index, bp, 1.0f);
				break;
			}
			photoPositions.add(sap);
		}
	}
	
	private void computeEdgePosition(DirectorContext directorContext, CollagePhotosList photosList, int edge) {
		// Edge 0 uses the first photo, edge 1 the last; with no photos both entries stay null and
		// no photo is added later.
		int edgePhotoIndex = edge == 1 ? photosList.getPhotoCount() - 1 : 0;
		if (photoPositions.size() == 0) {
			return;
		}
		
		// The edge view keeps the width the photo has when shown alone.
		float size = photoPositions.get(edgePhotoIndex).getWidthFactor();
		
		CollagePhoto photo = photosList.getPhoto(edgePhotoIndex);
		
		if (photo.container == CollagePhoto.Container.IN_HOLE_IMAGES) {
			SizeAndPosition basePos = getHoleBasePosition(directorContext, photo.index);
			Image image = directorContext.getCollage().getImagesInHoles().get(photo.index);
			BitmapProvider bitmapProvider = createImageFileProvider(directorContext, image);
			SizeAndPosition holePos = getHolePlacement(directorContext, photo.index, bitmapProvider );
			// Hole photos go through transformPosition at point (0.5, 0.5) with that width.
			edgePositions[edge] = transformPosition(basePos, holePos, image, 0.5f, 0.5f, size);
		} else {
			SizeAndPosition basePos = getFloatingPosition(directorContext, photo.index);
			// The sum lands on the canvas center at width size: base (0.2, 0.6, 0.4) and size 0.8
			// give offset (0.3, -0.1) and factor 2, so (0.5, 0.5, 0.8).
			SizeAndPosition finalPos = new SizeAndPosition(0.5f - basePos.getX(), 0.5f - basePos.getY(), size/basePos.getWidthFactor());
			edgePositions[edge] = new SizeAndPosition(basePos.getX() + finalPos.getX(), basePos.getY() + finalPos.getY(), basePos.getWidthFactor() * finalPos.getWidthFactor());
		}
	}
	
	/**
	 * Base position of the photo within the collage, the start or end point of the moving
	 * segments.
	 */
	private SizeAndPosition getPhotoPosition(DirectorContext directorContext, CollagePhoto photo) {
		if (photo.container == CollagePhoto.Container.IN_HOLE_IMAGES) {
			return getHoleBasePosition(directorContext, photo.index);
		} else {
			return getFloatingPosition(directorContext, photo.index);
		}
		
	}
	
	@Override
	public AnimatedMovieScript createMovieScript(DirectorContext directorContext) {
		CollagePhotosList photosList = new CollagePhotosList(directorContext);
		loadPhotoPositions(directorContext, photosList);
		computeEdgePosition(directorContext, photosList, 0);
		computeEdgePosition(directorContext, photosList, 1);
		
		int totalImages = photosList.getPhotoCount();
		totalImages += 2;
		
		// With n photos: 0..t0 the first photo moves to edge 0; photo i is shown alone from t_i to
		// t_(i+1); t_n..t_(n+1) all photos return; e.g. n = 2 uses t0..t3.
		List<Integer> spacedTimes = getSpacedTimes(directorContext, totalImages);
		
		// Later code indexes up to totalImages - 1, so the list must have exactly that many
		// entries.
		Log.assertTrue(spacedTimes.size() == totalImages);
		AnimatedMovieScript movieScript = new AnimatedMovieScript();

		// Opening image tracks run from 0 for spacedTimes[1] ms, through the opening move and the
		// first solo slot.
		addImageTracks(directorContext, movieScript, 0, spacedTimes.get(1));
		
		int numPhotos = photosList.getPhotoCount();

		// With no photos only the opening image tracks are added.
		if (numPhotos > 0) {
			int time = 0;
			// Opening move: first photo from its base position to edgePositions[0], ending when
			// its solo slot begins.
			addEdgePhoto(directorContext, movieScript, photosList.getPhoto(0), 0, time, spacedTimes.get(0) - time, 1);
			
			for (int i = 0; i < numPhotos; i++) {
				time = spacedTimes.get(i);
				int duration = spacedTimes.get(i+1) - time;
				CollagePhoto photo = photosList.getPhoto(i);
				// Solo view draws from createImageFileProvider rather than photo.provider.
				addStaticPhoto(movieScript, photo, i, time, duration, createImageFileProvider(directorContext, photo.getImage(i, directorContext.getCollage())));
			}
			
			// Closing slot from t_n to t_(n+1).
			time = spacedTimes.get(totalImages - 2);
			int duration = spacedTimes.get(totalImages - 1) - time;
			MovieDirector.MovieBitmapProvider movieBitmapProvider = directorContext.getMovieBitmapProvider();
			// Background shown during the closing slot.
			movieScript
					.addBitmap(movieBitmapProvider.getBackgroundBitmapProvider(), time, duration)
					.setPosition(0.5f, 0.5f)
					.animateScale(1.0f, 1.0f);

			// All but the last photo move from their solo placement back to their base position;
			// the last one starts from edgePositions[1] instead.
			for (int i = 0; i < numPhotos - 1; i++) {
				CollagePhoto photo = photosList.getPhoto(i);
				MovieBitmapObject mbo =
				movieScript
						.addBitmap(photo.provider, time, duration);
				
				SizeAndPosition pos = getPhotoPosition(directorContext, photo);
				
				SizeAndPosition pos2 = photoPositions.get(i);
				
				mbo.animatePosition(pos2.getX(), pos2.getY(),
						pos.getX(), pos.getY())
							.animateScale(pos2.getWidthFactor(), pos.getWidthFactor())
							;
				
				// Hole images turn from their natural minus final rotation to 0; floating ones
				// turn from natural to their rotation.
				if (photo.container == CollagePhoto.Container.IN_HOLE_IMAGES) {
					mbo.animateRotation(photo.naturalRotation - photo.rotation, 0);
				} else {
					mbo.animateRotation(photo.naturalRotation, photo.rotation);
				}
			}
			
			// Last photo returns from edgePositions[1] to its base position in mode 2.
			addEdgePhoto(directorContext, movieScript, photosList.getPhoto(photosList.getPhotoCount() - 1), photosList.getPhotoCount() - 1, time, duration, 2);
			time = spacedTimes.get(totalImages - 1);
			// Image tracks again from t_(n+1) to the end of the movie.
			addImageTracks(directorContext, movieScript, time, directorContext.getDurationMillis() - time);
		}

		return movieScript;
	}
}
