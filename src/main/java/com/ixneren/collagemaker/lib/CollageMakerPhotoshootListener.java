package com.ixneren.collagemaker.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.ixneren.common.StringUtil;
import com.ixneren.common.TimeUtil;
import com.ixneren.common.android.AnalyticsBase;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.BitmapHelper;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.ImageFaceInfoCache;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.collagemaker.CollageRenderer;
import com.ixneren.common.android.collagemaker.LayoutProvider;
import com.ixneren.common.android.collagemaker.TextureProvider;
import com.ixneren.common.android.collagemaker.model.Collage;
import com.ixneren.common.android.collagemaker.model.Hole;
import com.ixneren.common.android.collagemaker.model.Layout;
import com.ixneren.common.android.image.MediaInfo;
import com.ixneren.common.android.media.model.Image;
import com.ixneren.common.android.media.model.MovieAnimationStyle;
import com.ixneren.common.android.media.model.Sound;
import com.ixneren.common.android.notifications.NotificationRequest;
import com.ixneren.common.android.photoshoot.BestMediaSelector;
import com.ixneren.common.android.photoshoot.Photoshoot;
import com.ixneren.common.android.photoshoot.PhotoshootListener;
import com.ixneren.common.android.photoshoot.PhotoshootMediaInfo;
import com.ixneren.common.android.textrendering.FontCatalog;
import com.ixneren.common.android.textrendering.FontModifier;
import com.ixneren.common.android.textrendering.TextBitmapRenderer;
import com.ixneren.common.android.textrendering.TextSpec;
import com.ixneren.common.math.MathF;
import com.ixneren.slideshow.SlideshowMakerPhotoshootListener;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

@SuppressLint("ParcelCreator")
public class CollageMakerPhotoshootListener implements PhotoshootListener {
	private static final String logTag = CollageMakerPhotoshootListener.class
			.getSimpleName();
	
	/**
	 * Action of the broadcast sent when a collage with a thumbnail has been created; it is the
	 * class name plus ".NEW".
	 */
	static public final String newCollageAction = CollageMakerPhotoshootListener.class.getName() + ".NEW";

	/**
	 * Fill and outline colors for the title text, kept together so each pair is always used as a
	 * set.
	 */
	private static class TitleColor {
		int textColor,
			strokeColor;
		
		public TitleColor(int aTextColor, int aStrokeColor){
			textColor = aTextColor;
			strokeColor = aStrokeColor;
		}
	}
	
	/**
	 * Palette for title text; one pair is picked at random for each collage.
	 */
	private static List<TitleColor> titleColors = new ArrayList<TitleColor>();
	/**
	 * Generated collages only ever use a background texture whose id is in this set.
	 */
	private static Set<String> backgroundTextureIds = new HashSet<String>();
	
	static {
		titleColors.add(new TitleColor(0xffcccccc, 0xff888888));
		titleColors.add(new TitleColor(0xffffffff, 0xff999999));
		titleColors.add(new TitleColor(0xff99cccc, 0xff9999cc));
		titleColors.add(new TitleColor(0xfff6cac9, 0xfff2766a));
		titleColors.add(new TitleColor(0xff9acc51, 0xffffffff));
		titleColors.add(new TitleColor(0xffdd453a, 0xfff2766a));
		
		backgroundTextureIds.add("anchor");
		backgroundTextureIds.add("girly5");
		backgroundTextureIds.add("girly4");
		backgroundTextureIds.add("girly3");
		backgroundTextureIds.add("japanese3");
		backgroundTextureIds.add("hearts2");
		backgroundTextureIds.add("clouds");
		backgroundTextureIds.add("flowers_113");
		backgroundTextureIds.add("beach");
	}
	
	/**
	 * Builds, saves and thumbnails a new collage document from the photoshoot, and returns its
	 * document id. Images fill the layout's holes in list order, and any images beyond the hole
	 * count become floating images. All file and rendering work runs on the calling thread.
	 */
	private String createCollage(final Photoshoot photoshoot) {
		final Context context = Application.getInstance();
		final String docId = Files.generateDocumentId(context, Files.DocumentType.PHOTOHOOT);

		LayoutProvider layoutProvider = new Layouts();
		
		// The hole count is capped by the provider's maximum. For example, 6 photos with a maximum
		// of 4 asks for a 4-hole layout and leaves 2 photos to float.
		Layout layout = layoutProvider.getRandomByHoleCount(Math.min(photoshoot.size(),
				layoutProvider.getMaxHoleCount()));
		String layoutId = layout.getId();
		Collage collage = new Collage(layoutId);
		TextureProvider textureProvider = new Textures(context);
		String textureId = "";
		// Draws random textures until one has an id in backgroundTextureIds, so the loop ends only
		// if the provider can return one of those ids.
		while (!backgroundTextureIds.contains(textureId)) {
			textureId = textureProvider.getRandom().getId();
		}
		collage.getBackground().setTexture(textureId);

		int holeIdx = 0;
		while (holeIdx < Math.min(photoshoot.size(), layout.getHoles().size())) {
			String filePath = ((PhotoshootMediaInfo) photoshoot.getImageInfoList().get(holeIdx)).getPath();
			Hole hole = layout.getHoles().get(holeIdx);
			// The hole's width-to-height ratio goes with the image's cached face info into
			// getFaceAwareCenter, which picks the image centre used in that hole.
			float screenAspect = hole.getWidth() / hole.getHeight();
			PointF centerPoint = CollageRenderer.getFaceAwareCenter(ImageFaceInfoCache.get(filePath), filePath, screenAspect);

			// The rotation read by BitmapHelper is stored both as the image's rotation and as its
			// natural rotation.
			float rotate = (float) BitmapHelper.getRotation(filePath);
			Image image = new Image(Image.TYPE_PHOTO, filePath, null,
					centerPoint.x, centerPoint.y, 0, false, rotate, 0);
			image.setNaturalRotate(rotate);
			collage.addImageInHole(image);

			++holeIdx;
		}

		// holeIdx carries over from the loop above, so only images left without a hole become
		// floating images.
		while (holeIdx < photoshoot.size()) {
			String filePath = ((PhotoshootMediaInfo) photoshoot.getImageInfoList().get(holeIdx)).getPath();

			Image image = new Image(Image.TYPE_PHOTO, filePath, null, 0);
			float rotate = BitmapHelper.getRotation(filePath);
			image.setRotate(rotate);
			image.setNaturalRotate(rotate);
			collage.addFloatingImage(image);

			++holeIdx;
		}

		// Every generated collage gets the same shrink, margin and corner-rounding factors.
		collage.setAreaShrinkFactor(0.05f);
		collage.setMarginFactor(0.05f);
		collage.setRoundCornerFactor(0.4f);		
		
		if (Application.getInstance().getAppType() == Application.CollageMakerAppType.VCM) {
			Sounds soundProvider = new Sounds(context);
			List<Sound> sounds = soundProvider.getAll();
			int soundIdx = 0;
			// Index 0 is avoided whenever there are at least two sounds. With n > 2 the index is 1
			// + (int)(random * (n - 1)), so n = 5 gives 1 to 4. With n = 2 the index is 1, and
			// with a single sound it is 0.
			if (sounds.size() > 2) {
				soundIdx = (int) (Math.random() * (sounds.size() - 1)) + 1;
			} else if (sounds.size() == 2) {
				soundIdx = 1;
			}
			collage.setSoundId(sounds.get(soundIdx).getId());
			
			MovieAnimationStyles mas = new MovieAnimationStyles(context);
			List<MovieAnimationStyle> styles = mas.getStyles();
			// Math.random() is below 1, so the index always falls within 0 to size - 1.
			collage.setAnimationId(styles.get((int)(Math.random() * styles.size())).getAnimationId());
		}
		
		// The date uses the device locale's long format. A non-empty photoshoot title is placed in
		// front, giving "Title - date".
		String dateTitle = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault())
				.format(photoshoot.getStartTime());
		String collageTitle = photoshoot.getTitle();
		if (!StringUtil.isNullOrEmpty(collageTitle)) {
			collageTitle = collageTitle + " - " + dateTitle;
		} else {
			collageTitle = dateTitle;
		}
		
		collage.setTitle(collageTitle);
		
		// A title sticker is created only when the photoshoot has its own title; a date-only title
		// never gets one.
		if (!StringUtil.isNullOrEmpty(photoshoot.getTitle())) {
			TextSpec ts = new TextSpec();
			ts.setFontName(FontCatalog.getInstance().getDefaultFontName());
			ts.setFontModifier(FontModifier.BOLD);
			ts.setText(photoshoot.getTitle());
			
			final Random random = new Random();
			final TitleColor color = titleColors.get(random.nextInt(titleColors.size()));
			ts.setTextColor(color.textColor);
			ts.setStrokeColor(color.strokeColor);
			// The stroke width relative to the text is 0.5 / 10 = 0.05.
			ts.setRelativeStrokeWidth(0.5f / 10.0f);
			ts.setTextAlign(TextSpec.ALIGN_CENTER);
			TextBitmapRenderer tr = new TextBitmapRenderer(ts);
			// The title bitmap is saved as a PNG inside the document. It is referenced by a
			// "file:" token path, which is the form the clean-up receiver's collectLocalFileNames
			// reads as a local file name.
			Bitmap titleIm = tr.render(context, 1200);

			String token = Files.generateDocumentToken(context, docId);
			String fullInternalPath = Files.getDocumentFilePath(context, docId, token);
			OutputStream out;

			float aspect = (float)titleIm.getWidth() / titleIm.getHeight();
			// The sticker scale grows with the title's aspect ratio but is capped at 0.95. For
			// example, aspect 5 gives 0.6, and aspect 10 gives min(1.2, 0.95) = 0.95.
			float scale = MathF.min(0.12f * aspect, 0.95f);

			try {
				out = new FileOutputStream(fullInternalPath);
				titleIm.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();

				// The sticker is centred at x 0.5, y 0.9, and its TextSpec is stored as JSON in
				// the image's extra properties.
				final Image image = new Image(Image.TYPE_TEXT, "file:" + token, null, 0.5f, 0.9f, scale, false, 0.0f, 7);
				image.setExtraProperties(new Gson().toJson(ts));
				collage.addFloatingImage(image);
			} catch (Exception e) {
				Log.error(logTag, "could not save: ", e);
			}
		}

		String json = CollageSerializer.serialize(collage);
		Files.saveDocumentText(context, docId, json);

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point screenSize = new Point();
		// Display.getSize exists from API 13 onward; older devices use the deprecated width and
		// height getters instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(screenSize);
		} else {
			screenSize.set(display.getWidth(), display.getHeight());
		}
		
		final int minDimension = Math.min(screenSize.x, screenSize.y);
		// Uses the same thumbnail size rule as the clean-up pass: the shorter screen side divided
		// by the maximum selection count.
		final int thumbnailDimension = minDimension / Application.getInstance().getMaxSelectionCount();
		CollageRenderer renderer = new CollageRenderer();
		Bitmap thumbnail = renderer.renderCollage(context, collage, thumbnailDimension, 0, Files.getDocumentDir(context, docId),
				layoutProvider, new BackgroundShapes(), new Frames(context), textureProvider, new Stickers(), null);
		Files.saveThumbnail(context, docId, thumbnail);

		return docId;
	}

	/**
	 * Returns a notification for the last collage created, or null when no collage was made or its
	 * thumbnail path is missing. In the collage path, basedOnOldMedia only changes analytics: new
	 * media logs one event per collage, while old media logs a single count.
	 */
	@Override
	public NotificationRequest onPhotoshootsDetected(
			List<Photoshoot> photoshoots, boolean basedOnOldMedia, boolean didFindImages) {
		Log.trace();
		
		Context context = Application.getInstance().getApplicationContext();
		
		// If the slideshow listener returns null, control falls through to making collages.
		if(Application.getInstance().isFeatureEnabled()){
			SlideshowMakerPhotoshootListener slideshowListener = new SlideshowMakerPhotoshootListener();
			NotificationRequest nr = slideshowListener.onPhotoshootsDetected(photoshoots, basedOnOldMedia, didFindImages);
			if(nr != null){
				nr.getIntent().setClassName(context, AutoGeneratedGalleryActivity.class.getCanonicalName());
				return nr;
			}
		}

		
		int numberOfCollagesCreated = 0;
		String lastDocId = null;
		Photoshoot lastCollagePhotoshoot = null;
		
		Random rnd = new Random();
		for (Photoshoot photoshoot : photoshoots) {
			// Asks for 4 + nextInt(3) images, that is 4 to 6, capped by the shoot's size, so a
			// 3-image shoot asks for 3. A null result means that shoot produces no collage.
			Photoshoot editedPhotoshoot = BestMediaSelector.selectBest(photoshoot, Math.min(photoshoot.getImageInfoList().size(), 4 + rnd.nextInt(3)), EnumSet.of(MediaInfo.MediaType.IMAGE));
			if (editedPhotoshoot != null) {
				lastDocId = createCollage(editedPhotoshoot);
				lastCollagePhotoshoot = photoshoot;
				++numberOfCollagesCreated;
				if(!basedOnOldMedia){
					AnalyticsFactory.getInstance().logEvent("photoshoot_collage_created");
				}
			}
		}
		
		if (basedOnOldMedia) {
			AnalyticsFactory.getInstance().logTypedEvent(AnalyticsBase.EventType.NON_USER_EVENT, "photoshoot_first_scan_collages_created", String.valueOf(numberOfCollagesCreated));
		}

		if (numberOfCollagesCreated > 0) {
			Prefs prefs = Prefs.getInstance(context);
			// Adds this run's count to the stored new-session count, so the counts from earlier
			// runs accumulate.
			prefs.setNewPhotoSessionCount(prefs.getNewPhotoSessionCount() + numberOfCollagesCreated);
			prefs.savePrefs();
		}
		
		if(lastDocId != null){
			// Title and start time come from the last photoshoot that produced a collage.
			Photoshoot photoshoot = lastCollagePhotoshoot;
			Class activity = Application.getInstance().getGalleryActivityClass();
			Intent intent = new Intent(context, activity);
			intent.putExtra("did", lastDocId);
			String thumbnailPath = Files.getThumbnailPath(context, lastDocId);
			if(thumbnailPath != null){
				// The new-collage broadcast is sent only when the thumbnail path exists.
				context.sendBroadcast(new Intent(newCollageAction));
				
				long startTime = photoshoot.getStartTime();
				long ninetyDaysAgo = TimeUtil.daysAgo(90).getTime();
				// A shoot that started more than 90 days ago gets fixed resource strings for both
				// title and subtitle, instead of the shoot's own title.
				boolean old = startTime < ninetyDaysAgo;
				Resources r = context.getResources();
				String title;
				String subtitle = context.getString(R.string.O);
				if(old){
					title = r.getString(R.string.a0);
					subtitle = r.getString(R.string.Z);
				}else{
					title = photoshoot.getTitle();
				}
			
				NotificationRequest nr = new NotificationRequest(title, subtitle, thumbnailPath, intent, activity);
				return nr;
			}else{
				// A missing thumbnail path is logged, and the method falls through to return null.
				HandledExceptionLoggerFactory.getLogger().logException(new IllegalStateException("Thumbnail path is null for document [" + lastDocId + "]"));				
			}
		}
		
		return null;
	}
}
