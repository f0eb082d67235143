/*
 * Hosts the collage editor for one draft. It loads a serialized collage from the draft store, or
 * from saved instance state after recreation, and hands it to editorView. Toolbar buttons,
 * palettes and the options shown for a selected image are wired to editing actions. Text, photo,
 * crop and filter pickers are launched with request codes, and their results are applied to the
 * collage in onActivityResult. The select*Image callbacks set selectedImage and
 * selectedImageFloating, which the option buttons read. Pausing writes the collage and a thumbnail
 * back under draftId, or discards a new draft that was never touched. Save and share run on a
 * single background thread while the editor view is hidden and its rendering paused.
 */
package com.ixneren.collagemaker;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixneren.ads.lib.AdManager;
import com.ixneren.common.math.MathUtil;
import com.ixneren.common.android.AppInfo;
import com.ixneren.common.android.AppServices;
import com.ixneren.common.android.ColorPickerDialog;
import com.ixneren.common.android.HorizontalIconListView;
import com.ixneren.common.android.IconItem;
import com.ixneren.common.android.ImageScaleType;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.PromoBanner;
import com.ixneren.common.android.Toaster;
import com.ixneren.common.android.collagemaker.BitmapLoader;
import com.ixneren.common.android.collagemaker.CollageRenderer;
import com.ixneren.common.android.collagemaker.model.Collage;
import com.ixneren.common.android.collagemaker.model.CollageLayout;
import com.ixneren.common.android.collagemaker.model.Crop;
import com.ixneren.common.android.collagemaker.model.Frame;
import com.ixneren.common.android.collagemaker.model.Image;
import com.ixneren.common.android.collagemaker.model.ShapeRef;
import com.ixneren.common.android.collagemaker.model.Sticker;
import com.ixneren.common.android.collagemaker.model.Texture;
import com.ixneren.common.android.textrendering.TextRenderer;
import com.ixneren.common.android.textrendering.TextSpec;
import com.ixneren.photopicker.PhotoPickerIntent;
import com.ixneren.photopicker.PhotoPickerMode;
import com.ixneren.textpicker.TextPickerActivity;
import com.ixneren.textpicker.TextPickerIntent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EditorActivity extends android.support.v7.a.f implements View.OnClickListener {
	/**
	 * Request codes passed to startActivityForResult; onActivityResult matches them to choose
	 * which result branch runs.
	 */
	private static final int CODE_TEXT_PICKER = 100;
	private static final int CODE_IMAGE_PICKER = 101;
	private static final int CODE_CROP_PICKER = 102;
	private static final int CODE_FILTER_EDITOR = 103;

	HorizontalIconListView shapeIcons;
	private HorizontalIconListView layoutIconList;
	HorizontalIconListView fillIcons;
	private View backgroundPalette;
	private HorizontalIconListView stickerIcons;
	private View stickersPalette;
	private View imageBorderPalette;
	private View marginPalette;
	private SeekBar borderWidthSeekBar;
	/**
	 * The currently open color picker, if any, kept so onStop can dismiss it.
	 */
	ColorPickerDialog colorPickerDialog = null;
	private SeekBar areaWidthSeekBar;
	private SeekBar marginWidthSeekBar;
	private SeekBar marginBorderWidthSeekBar;
	/**
	 * Raised only around the programmatic setProgress of marginBorderWidthSeekBar in the margin
	 * toolbar branch of onClick.
	 */
	boolean updatingMarginSeekBars = false;
	private View moreOptionsMenu;
	private View selectedImageOptions;
	/**
	 * True when the photo picker was opened for stickers, so the picked photos are added as extra
	 * floating images instead of replacing the photo set. It is saved under "ps" and survives
	 * recreation.
	 */
	private boolean stickerMode = false;

	EditorView editorView;
	/**
	 * Names the draft whose collage, thumbnail and image files are read and written through
	 * PathResolver. deleteDraftAndFinish sets it to null so that onPause saves nothing afterwards.
	 */
	String draftId;
	private boolean startedFromDraft;
	/**
	 * Image last chosen through selectHoleImage or selectFloatingImage. The option buttons, the
	 * text result and the crop and filter results act on it.
	 */
	Image selectedImage;
	/**
	 * Whether selectedImage floats or sits in a layout hole; this decides which options are
	 * offered and how removal works.
	 */
	private boolean selectedImageFloating;
	PendingDialog pendingDialog = null;
	View progressBar;
	private TextView progressBarText;
	private View swapPalette;
	View marginAreaPalette;

	FrameCache frames;
	BitmapPool stickers;
	TextureCache textures;
	/**
	 * Holds a single thread, so save and share tasks run one at a time in the order they are
	 * submitted; onDestroy shuts it down.
	 */
	Executor backgroundExecutor = Executors.newFixedThreadPool(1);

	private View adView;

	/**
	 * True from onStop until the next onStart, and before the first start.
	 */
	boolean stopped = true;

	LayoutCatalog layoutRepository = new LayoutCatalog();

	RenderCache backgroundShapes = new RenderCache();

	final void clearColorPickerDialog() {
		colorPickerDialog = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor);
		BackgroundColorListener.getInstance().init();

		stickers = new BitmapPool(this);
		frames = new FrameCache(this);
		textures = new TextureCache(this);

		// The extras are used without a null check, so the starting intent is expected to carry
		// them, with "did" as the draft id and the optional flag "in".
		Bundle intentParams = getIntent().getExtras();
		draftId = intentParams.getString("did");
		startedFromDraft = intentParams.getBoolean("in", false);

		editorView = (EditorView)findViewById(R.id.editor);

		backgroundPalette = findViewById(R.id.palette_background);
		moreOptionsMenu = findViewById(R.id.more_options_menu);
		selectedImageOptions = findViewById(R.id.selected_image_context_options);

		progressBar  =  findViewById(R.id.progress_bar);
		progressBarText  =  (TextView)findViewById(R.id.progress_bar_text);

		shapeIcons = (HorizontalIconListView)findViewById(R.id.icons_background_shape);
		// Each icon list gets its own click listener, built with this activity, and that listener
		// calls back into the select and add methods below.
		shapeIcons.setOnIconClickListsner(new BackgroundShapeClickListener(this));

		swapPalette = findViewById(R.id.palette_swap);

		fillIcons = (HorizontalIconListView)findViewById(R.id.icons_background_fill);
		fillIcons.setScaleType(ImageScaleType.CENTER_CROP);
		fillIcons.setOnIconClickListsner(new BackgroundFillClickListener(this));

		stickersPalette = findViewById(R.id.palette_stickers);
		stickerIcons = (HorizontalIconListView)findViewById(R.id.palette_stickers_options);
		stickerIcons.setOnIconClickListsner(new StickerOptionClickListener(this));

		imageBorderPalette = findViewById(R.id.palette_image_border);

		marginPalette = findViewById(R.id.palette_margin);
		marginAreaPalette = findViewById(R.id.palette_margin_margin_and_area);

		layoutIconList = (HorizontalIconListView)findViewById(R.id.palette_layouts);
		layoutIconList.setOnIconClickListsner(new LayoutIconClickListener(this));

		findViewById(R.id.toolbar_image).setOnClickListener(this);
		findViewById(R.id.toolbar_background).setOnClickListener(this);
		findViewById(R.id.toolbar_sticker).setOnClickListener(this);
		findViewById(R.id.toolbar_layout).setOnClickListener(this);
		findViewById(R.id.toolbar_text).setOnClickListener(this);
		findViewById(R.id.toolbar_margin).setOnClickListener(this);
		findViewById(R.id.selected_image_remove).setOnClickListener(this);
		findViewById(R.id.selected_image_mirror).setOnClickListener(this);
		findViewById(R.id.selected_image_border).setOnClickListener(this);
		findViewById(R.id.selected_image_text).setOnClickListener(this);
		findViewById(R.id.selected_image_swap).setOnClickListener(this);
		findViewById(R.id.selected_image_crop).setOnClickListener(this);
		findViewById(R.id.selected_image_filter).setOnClickListener(this);
		findViewById(R.id.palette_image_border_color).setOnClickListener(this);
		findViewById(R.id.palette_margin_border_color).setOnClickListener(this);
		findViewById(R.id.more_menu_undo).setOnClickListener(this);
		findViewById(R.id.more_menu_redo).setOnClickListener(this);
		findViewById(R.id.more_menu_delete).setOnClickListener(this);

		findViewById(R.id.palette_stickers_open_gallery).setOnClickListener(this);

		findViewById(R.id.toolbar_overflow).setOnClickListener(this);

		// A fresh start reads the collage from the draft store. A recreation instead uses the copy
		// and the sticker mode written by onSaveInstanceState under "cd" and "ps".
		String serializedCollage; 
		if (savedInstanceState == null) {
			serializedCollage = PathResolver.loadSerializedCollage(this, draftId);
		} else {
			serializedCollage = savedInstanceState.getString("cd");
			stickerMode = savedInstanceState.getBoolean("ps", false);
		}

		Collage collage = CollageSerializer.deserialize(serializedCollage);
		// When deserialization yields null, the failure is logged, reported and shown, and the
		// activity finishes without setting up the editor, banner or ads.
		if (collage == null) {
			Logger.error("Editor", "Could not deserialize: " + serializedCollage, null);
			Toaster.show("Could not deserialize:" + serializedCollage);
			AppServices.analytics.logEvent("errorLoadingCollage");
			AppInfo.showToast(this, R.string.error_loading_collage);
			finish();
		} else {
			editorView.setCollage(collage, true);

			// The margin-and-area controls only apply to images in holes, so they are hidden when
			// the layout has none.
			marginAreaPalette.setVisibility(editorView.getNumberOfHoleImages() == 0 ? View.GONE : View.VISIBLE);

			AdsPrefs adsPrefs = AdsPrefs.getInstance(this);
			// Unless the ads preferences report feature 'g', a promo banner is added to the top
			// view and its clicks go to AdsPromoClickListener.
			if (!adsPrefs.hasFeature('g')) {
				PromoBanner promoBanner = new PromoBanner(this);
				ViewGroup topView = (ViewGroup) findViewById(R.id.top);
				topView.addView(promoBanner);
				promoBanner.setOnClickListener(new AdsPromoClickListener(this, adsPrefs));
			}

			adView = AdManager.createAdView(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AdManager.resume(adView);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AdManager.pause(adView);

		// Once the draft has been deleted, draftId is null and nothing is written.
		if (draftId != null) {
			// A new, unmodified collage takes the discard path. A collage opened from a draft, or
			// any modified collage, is written back below.
			if (!startedFromDraft && !editorView.isModified()) {
				// Discard the draft unless its default file exists.
				String defaultDraftFile = PathResolver.getDraftFilePath(this, draftId, "def");
				if (!(new File(defaultDraftFile)).exists()) {
					PathResolver.deleteDraft(this, draftId);
				}
			} else {
				Collage collage = editorView.getCollage();
				Collage c = editorView.getCollage();
				// Counts both floating images and images in holes.
				int numImages = c.getFloatingImages().size() + c.getImagesInHoles().size();
				// An empty collage is only saved over a previously saved one.
				if (numImages != 0 || PathResolver.hasSavedCollage(this, draftId)) {
					String serializedCollage = CollageSerializer.serialize(collage);
					PathResolver.saveSerializedCollage(this, draftId, serializedCollage);

					// The thumbnail side is a third of the smaller view side; for example, a 1080
					// by 1500 view gives 360.
					int bitmapDimension = Math.min(editorView.getWidth(), editorView.getHeight()) / 3;
					CollageRenderer collageRenderer = new CollageRenderer();
					String collageThumbnailPath = PathResolver.getDraftDirectory(this, draftId);

					// The renderer gets the draft directory, the same directory renderCollage
					// passes for the full render.
					Bitmap thumbnailBitmap = collageRenderer.renderThumbnail(this, collage, bitmapDimension, collageThumbnailPath, frames, textures);
					PathResolver.saveThumbnail(this, draftId, thumbnailBitmap);
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		stopped = false;
		AppServices.analytics.activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopped = true;
		AppServices.analytics.activityStop(this);
		// Both dialogs are dismissed and dropped when the activity stops, so neither stays
		// attached to a stopped activity.
		if (pendingDialog != null) {
			pendingDialog.dismiss();
			pendingDialog = null;
		}
		if (colorPickerDialog != null) {
			colorPickerDialog.dismiss();
			colorPickerDialog = null;
		}
	}


	@Override
	protected void onDestroy() {
		AdManager.destroy(adView);
		((ExecutorService) backgroundExecutor).shutdown();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back leaves the activity only when no menu, palette or selected-image options are
		// showing. Otherwise it closes them all and stays.
		if (!isMoreMenuVisible() && !isBackgroundPaletteVisible() && !isStickerPaletteVisible()
				&& imageBorderPalette.getVisibility() != View.VISIBLE
				&& !isMarginPaletteVisible() && !isLayoutPaletteVisible()
				&& swapPalette.getVisibility() != View.VISIBLE
				&& selectedImageOptions.getVisibility() != View.VISIBLE) {
			super.onBackPressed();
		} else {
			hideAllPalettes();
			hideSelectedImageOptionsAnimated();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.editor_activity_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys match the ones read back in onCreate when savedInstanceState is not null.
		outState.putString("cd", CollageSerializer.serialize(editorView.getCollage()));
		outState.putBoolean("ps", stickerMode);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		case R.id.action_save:
			AppServices.analytics.logEvent("editorIconClick", "saveToGallery");
			// The editor view is hidden and its rendering paused while SaveCollageTask runs on the
			// single background thread.
			showProgress(R.string.saving);
			editorView.setVisibility(View.GONE);
			editorView.pauseRendering();
			(new SaveCollageTask(this)).executeOnExecutor(backgroundExecutor, new Void[0]);
			break;
		case R.id.action_share:
			AppServices.analytics.logEvent("editorIconClick", "share");
			shareCollage();
			break;
		case R.id.action_set_wallpaper:
			AppServices.analytics.logEvent("editorIconClick", "setAsWallpaper");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(R.string.confirm_set_as_wallpaper);
			// "No" only closes the dialog; "Yes" hands off to WallpaperConfirmListener.
			builder.setNegativeButton(getString(android.R.string.no), null);
			builder.setPositiveButton(getString(android.R.string.yes), new WallpaperConfirmListener(this));
			builder.show();
			break;
		default:
			// Items not handled here fall back to the superclass, and its answer is returned.
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent intent) {
		if (requestCode == CODE_TEXT_PICKER) {
			if(resultCode == RESULT_OK && intent != null) {
				Bundle extras = intent.getExtras();
				TextSpec textSpec = (TextSpec) extras.get( "ixneren_textpicker_text_result" );
				TextRenderer renderer = new TextRenderer(textSpec);
				DisplayMetrics displaymetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				int screenWidth = displaymetrics.widthPixels;
				// The text is rendered at 60% of the screen width; for example, a 1080-pixel-wide
				// screen gives 648 pixels.
				Bitmap textBitmap = renderer.render(this, (int)(screenWidth*0.6f));
				String textImageBaseFilename = PathResolver.createImageFileName(this, draftId); 
				// When no file name can be created for the draft, the text result is dropped.
				if (textImageBaseFilename != null) {
					String textImagePath = PathResolver.getDraftFilePath(this, draftId, textImageBaseFilename);
					try {
						OutputStream outputStream = new FileOutputStream(textImagePath);
						// PNG is lossless, so Bitmap.compress ignores the quality value 90 here.
						textBitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
						outputStream.close();
						Image image;
						// An edit result replaces the bitmap of the selected text image in place.
						// Any other result adds a new type-2 floating image.
						if (TextPickerActivity.isEditResult(intent) && selectedImage != null) {
							image = selectedImage;
							image.getType();
							editorView.updateImage(image, textImagePath, null, null);
						} else {
							// Maps a random value from 0..1 onto 0.4..0.6; for example, 0.25
							// becomes 0.45, so new text lands near the centre.
							float randomX = MathUtil.map(0, 1, (float)Math.random(), .4f, .6f);
							float randomY = MathUtil.map(0, 1, (float)Math.random(), .4f, .6f);
							// The stored path is "file:" plus the base name, relative to the draft
							// directory, although the bitmap itself was written to the full draft
							// path.
							image = new Image(2, "file:" + textImageBaseFilename, randomX, randomY, .5f, false, 0, 7);
							editorView.addImage(image);
						}
						// The TextSpec is kept on the image as JSON, so the text option can later
						// reopen the picker with it.
						Gson gson = new Gson();
						String extraProperties = gson.toJson(textSpec);
						image.setExtraProperties(extraProperties);

					} catch (IOException e) {
						// When writing fails, the error is only logged, and no image is added or
						// updated.
						Logger.error("Editor", "IO Exception saving text bitmap " + e, null);
					}
				}
			}
		}

		if (requestCode == CODE_IMAGE_PICKER) {
			if (resultCode == RESULT_OK && intent != null) {
				handleImagesPicked(intent);
			}
		}

		if (requestCode == CODE_CROP_PICKER) {
			if (resultCode == RESULT_OK && intent != null) {
				// Missing crop extras default to centre 0.5, 0.5, scale 1 and rotation 0. The crop
				// is applied only while an image is still selected.
				String filePath = intent.getStringExtra("sp");
				float x = intent.getFloatExtra("x", 0.5f);
				float y = intent.getFloatExtra("y", 0.5f);
				float s = intent.getFloatExtra("s", 1);
				float r = intent.getFloatExtra("r", 0);

				Crop crop = new Crop(filePath, x, y, s, r);
				if (selectedImage != null) {
					editorView.setImageCrop(selectedImage, crop);
				}
			}
		}

		if (requestCode == CODE_FILTER_EDITOR) {
			// The editor view was hidden and paused when the filter editor was opened, so it is
			// restored here even if that editor was cancelled.
			editorView.setVisibility(View.VISIBLE);
			editorView.resumeRendering();
			if (resultCode == RESULT_OK && intent != null) {
				String thumbnailPath = intent.getStringExtra("fp");
				String filterId = intent.getStringExtra("fid");
				if (thumbnailPath != null) {
					// The returned path is cut down to its file name and given a "file:" prefix,
					// which makes it relative to the draft directory; for example, "/a/b/c.jpg"
					// becomes "file:c.jpg".
					String thumbnailUri = thumbnailPath.substring(thumbnailPath.lastIndexOf('/') + 1);
					thumbnailUri = "file:" + thumbnailUri;
					thumbnailPath = thumbnailUri;
				}

				if (selectedImage != null) {
					editorView.applyImageFilter(selectedImage, selectedImage.getPath(), thumbnailPath, filterId);
				}
			}
		}
	}



	private void handleImagesPicked(Intent intent) {
		// The picked paths replace the collage's photo set in one of three ways: adding as
		// stickers, rebuilding floating photos, or rebuilding hole images.
		List<String> images = intent.getStringArrayListExtra("images");

		Collage collage = editorView.getCollage();
		CollageLayout layout = layoutRepository.getLayout(collage.getLayoutId());

		if (stickerMode) {
			// In sticker mode, each picked path is appended as a new type-0 floating image with
			// the constructor argument 5, and existing images are left as they are.
			for (String path : images) {
				Image image = new Image(0, path, 5);
				collage.addFloatingImage(image);
			}
		} else if (layout.holes.size() == 0) {
			// Floating layout

			// remove images not selected...
			List<Image> oldImages = new ArrayList<Image>(collage.getFloatingImages());
			collage.clearFloatingImages();

			// add images as mentioned...
			int n = images.size();
			// The picked order is kept. An old image with the same path is reused with all its
			// settings and removed from oldImages, so a path listed twice gets a fresh image the
			// second time.
			for (int i=0; i<n; i++) {
				String path = images.get(i);
				boolean found = false;
				for (int o=0; o<oldImages.size(); o++) {
					Image image = oldImages.get(o);
					if (image.getPath().equals(path)) {
						collage.addFloatingImage(image);
						oldImages.remove(o);
						found = true;
						break;
					}
				}

				if (!found) {
					Image newImage = new Image(0, path, 0);
					collage.addFloatingImage(newImage);
				}
			}

			// keep the remaining images that are not photos
			for (Image image : oldImages) {
				// Leftover type-0 photos were deselected and are dropped. Leftovers of other
				// types, such as stickers (type 1) and text (type 2), are kept.
				if (image.getType() != 0) {
					collage.addFloatingImage(image);
				}
			}
		} else {
			reconcileHoleImages(images, collage);
		}

		// The edited collage object is pushed back into the view.
		editorView.setCollage(collage, false);
	}

	/**
	 * Rebuilds the hole images from an ordered list of paths. If the count no longer matches the
	 * current layout's holes, it then switches layout. Both handleImagesPicked and
	 * removeSelectedImage rely on it.
	 */
	private void reconcileHoleImages(List<String> images, Collage collage) {
		// Layout with holes.
		String collageLayoutId = collage.getLayoutId();
		CollageLayout layout = layoutRepository.getLayout(collageLayoutId);

		// remove images not selected...
		List<Image> oldImages = new ArrayList<Image>(collage.getImagesInHoles());
		collage.clearImagesInHoles();

		// add images as mentioned...
		int n = images.size();
		for (int i=0; i<n; i++) {
			String path = images.get(i);
			boolean found = false;
			for (int o=0; o<oldImages.size(); o++) {
				Image image = oldImages.get(o);
				if (image.getPath().equals(path)) {
					// A reused image keeps a manually set width ratio; otherwise its ratio is
					// reset to 0.
					if (!image.isWidthRatioManual()) {
						image.setWidthRatio(0, false);
					}
					collage.addImageInHole(image);
					oldImages.remove(o);
					found = true;
					break;
				}
			}

			if (!found) {
				// New hole images start centred at 0.5, 0.5.
				Image newImage = new Image(0, path, .5f, .5f, 0, false, 0, 0);
				collage.addImageInHole(newImage);
			}
		}

		// pick a layout that fits the number of images...
		int numHoles = collage.getImagesInHoles().size();
		// With fewer images than holes, for example 3 images in a 4-hole layout, it picks the
		// first 3-hole layout of the same category, or the catalog default for 3. With none left,
		// it picks layout "0", which has no holes.
		if (numHoles != layout.holes.size()) {
			if (numHoles < layout.holes.size()) {
				if (numHoles == 0) {
					collage.setLayoutId("0");
				} else {
					List<CollageLayout> layoutOptions = layoutRepository.findLayouts(numHoles, layout.category);
					if (layoutOptions.isEmpty()) {
						collageLayoutId = layoutRepository.getDefaultLayoutId(numHoles);
					} else {
						collageLayoutId = layoutOptions.get(0).id;
					}
					collage.setLayoutId(collageLayoutId);
				}
			} else {
				// With more images than holes, the count is capped at the catalog maximum. The
				// chosen layout then fits either all images or the maximum.
				numHoles = Math.min(numHoles, LayoutCatalog.getMaxImageCount());
				List<CollageLayout> layoutOptions = layoutRepository.findLayouts(numHoles, layout.category);
				if (layoutOptions.isEmpty()) {
					collageLayoutId = layoutRepository.getDefaultLayoutId(numHoles);
				} else {
					collageLayoutId = layoutOptions.get(0).id;
				}
				collage.setLayoutId(collageLayoutId);

				// images that no longer fit a hole become floating images
				while (numHoles < collage.getImagesInHoles().size()) {
					Image image = collage.getImagesInHoles().get(numHoles);
					int imageType = image.getType();
					collage.removeImageInHole(image);
					image = new Image(imageType, image.getPath(), 0); 
					collage.addFloatingImage(image);
				}
			}
		}


		// Deselected images other than photos survive as floating images, as in the
		// floating-layout branch.
		for (Image image : oldImages) {
			if (image.getType() != 0) {
				collage.addFloatingImage(image);
			}
		}

		// Uses the same visibility rule as onCreate: the margin-and-area controls show only when
		// some images are in holes.
		marginAreaPalette.setVisibility(collage.getImagesInHoles().size() == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.toolbar_background:
			editorView.clearSelection();
			hideSelectedImageOptionsAnimated();
			if (!isBackgroundPaletteVisible()) {
				// Shape icons come first and then one icon per frame; selectBackground relies on
				// this order when it turns a position into a shape or a frame.
				shapeIcons.setIcons(backgroundShapes.getShapeIcons());
				for (Frame frame : frames.getFrames()) {
					shapeIcons.addIcon(frames.getFrameIcon(this, frame.getId()));
				}

				// The fill list is rebuilt only when its size differs from the texture count plus
				// one. The extra first icon is the color picker, which selectBackgroundTexture
				// accounts for by subtracting 1.
				if (fillIcons.getNumberOfIcons() != textures.getTextureCount() + 1) {
					List<IconItem> fillIconsList  = new ArrayList<IconItem>();
					fillIconsList.add(new IconItem(R.drawable.color_picker));
					for (Texture texture : textures.getTextures()) {
						// A texture with no resource id is shown from its file path; otherwise its
						// drawable resource is used.
						if (texture.getImageResId() == 0) {
							fillIconsList.add(new IconItem(textures.getTexturePath(this, texture.getId())));
						} else {
							fillIconsList.add(new IconItem(texture.getImageResId()));
						}
					}

					fillIcons.setIcons(fillIconsList);
				}
				showPalette(backgroundPalette);
			} else {
				hidePalette(backgroundPalette);
			}
			break;
		case R.id.toolbar_image: {
			AppServices.analytics.logEvent("editorIconClick", "photoPicker");
			openPhotoPicker(false);
		} break;
		case R.id.toolbar_layout: {
			editorView.clearSelection();
			hideSelectedImageOptionsAnimated();
			if (!isLayoutPaletteVisible()) {
				showLayoutPalette();
			} else {
				hidePalette(layoutIconList);
			}
		} break;
		case R.id.toolbar_sticker:
			editorView.clearSelection();
			hideSelectedImageOptionsAnimated();
			if (!isStickerPaletteVisible()) {
				showStickerPalette();
			} else {
				hidePalette(stickersPalette);
			}
			break;
		case R.id.toolbar_text:
			AppServices.analytics.logEvent("editorIconClick", "textPicker");
			hideAllPalettes();
			startActivityForResult(new Intent(this, TextPickerActivity.class), CODE_TEXT_PICKER);
			break;

		case R.id.toolbar_margin:
			editorView.clearSelection();
			hideSelectedImageOptionsAnimated();

			if (!isMarginPaletteVisible()) {
				// Each seek bar is looked up and given a 0..1000 range and its listener only the
				// first time the palette opens.
				if (areaWidthSeekBar == null) {
					areaWidthSeekBar = (SeekBar)findViewById(R.id.palette_margin_area_width);
					areaWidthSeekBar.setMax(1000);
					areaWidthSeekBar.setOnSeekBarChangeListener(new AreaSeekBarListener(this));
				}
				if (marginWidthSeekBar == null) {
					marginWidthSeekBar = (SeekBar)findViewById(R.id.palette_margin_margin_width);
					marginWidthSeekBar.setMax(1000);
					marginWidthSeekBar.setOnSeekBarChangeListener(new MarginSeekBarListener(this));
				}
				if (marginBorderWidthSeekBar == null) {
					marginBorderWidthSeekBar = (SeekBar)findViewById(R.id.palette_margin_border_width);
					marginBorderWidthSeekBar.setMax(1000);
					marginBorderWidthSeekBar.setOnSeekBarChangeListener(new BorderSeekBarListener(this));
				}

				// Each factor is scaled linearly onto 0..1000. The area factor covers 0..0.5, so
				// 0.25 gives 500. The margin factor covers 0..1. The border ratio covers 0..0.15,
				// so 0.03 gives 200.
				areaWidthSeekBar.setProgress((int)MathUtil.map(0, .5f, editorView.getAreaShrinkFactor(), 0, 1000));
				marginWidthSeekBar.setProgress((int)MathUtil.map(0, 1, editorView.getMarginFactor(), 0, 1000));

				updatingMarginSeekBars = true;
				marginBorderWidthSeekBar.setProgress((int)MathUtil.map(0, .15f, editorView.getDefaultBorderWidthRatio(), 0, 1000));
				updatingMarginSeekBars = false;

				showPalette(marginPalette);
			} else {
				hidePalette(marginPalette);
			}
			break;

		case R.id.toolbar_overflow:
			AppServices.analytics.logEvent("editorIconClick", "overflow");

			editorView.clearSelection();
			hideSelectedImageOptionsAnimated();
			// Toggles the overflow menu. When it opens, undo and redo are shown only if the editor
			// can perform them.
			if (isMoreMenuVisible()) {
				hideMoreMenu();
			} else {
				if (!isMoreMenuVisible()) {
					editorView.clearSelection();
					hideAllPalettes();
					findViewById(R.id.more_menu_undo).setVisibility(editorView.canUndo() ? View.VISIBLE : View.GONE);
					findViewById(R.id.more_menu_redo).setVisibility(editorView.canRedo() ? View.VISIBLE : View.GONE);
					moreOptionsMenu.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.more_menu_undo:
			AppServices.analytics.logEvent("editorIconClick", "undo");
			editorView.undo();
			hideMoreMenu();
			break;
		case R.id.more_menu_redo:
			AppServices.analytics.logEvent("editorIconClick", "redo");
			editorView.redo();
			hideMoreMenu();
			break;
		case R.id.more_menu_delete:
			AppServices.analytics.logEvent("editorIconClick", "delete");
			hideMoreMenu();

			// Deleting asks for confirmation first; "Yes" goes to DeleteConfirmListener.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			String msg = getString(R.string.delete_drawing_confirm);
			builder.setTitle(R.string.confirm)
			.setMessage(msg)
			.setNegativeButton(android.R.string.no, null)
			.setPositiveButton(android.R.string.yes, new DeleteConfirmListener(this))
			.show();

			break;

		case R.id.palette_stickers_open_gallery: {
			AppServices.analytics.logEvent("editorIconClick", "stickersPhotoPicker");
			hidePalette(stickersPalette);
			openPhotoPicker(true);
		} break;
		case R.id.palette_image_border_color: {
			AppServices.analytics.logEvent("editorIconClick", "openSelectedImageBorderColorPicker");
			int defaultImageBorderColor = editorView.getDefaultBorderColor();
			// The picker starts from the image's own border color when it has one, and otherwise
			// from the editor's default border color.
			int borderColor = selectedImage != null && selectedImage.hasBorderColor() ? selectedImage.getBorderColor() : defaultImageBorderColor;
			colorPickerDialog = new ColorPickerDialog(this, borderColor, new ImageBorderColorListener(this));
			colorPickerDialog.setOnDismissListener(new ImageBorderColorDismissListener(this));
			colorPickerDialog.show();
		} break;
		case R.id.palette_margin_border_color:
			AppServices.analytics.logEvent("editorIconClick", "openDefaultImageBorderColorPicker");
			int defaultImageBorderColor = editorView.getDefaultBorderColor();
			colorPickerDialog = new ColorPickerDialog(this, defaultImageBorderColor, new DefaultBorderColorListener(this));
			colorPickerDialog.setOnDismissListener(new DefaultBorderColorDismissListener(this));


			colorPickerDialog.show();
			break;

		case R.id.selected_image_remove:
			AppServices.analytics.logEvent("editorIconClick", "removeSelectedImage");
			removeSelectedImage();
			break;
		case R.id.selected_image_mirror:
			AppServices.analytics.logEvent("editorIconClick", "mirrorSelectedImage");
			hideSelectedImageOptionsAnimated();
			editorView.mirrorImage(selectedImage);
			break;
		case R.id.selected_image_border:
			hideSelectedImageOptionsAnimated();
			editorView.clearSelection();
			showPalette(imageBorderPalette);
			if (borderWidthSeekBar == null) {
				borderWidthSeekBar = (SeekBar)findViewById(R.id.palette_image_border_width);
				borderWidthSeekBar.setMax(1000);
				borderWidthSeekBar.setOnSeekBarChangeListener(new ImageBorderWidthListener(this));
			}

			// Uses the image's own width ratio if set; otherwise the editor default for photos
			// (type 0) and 0 for other types. The result is scaled from 0..0.15 onto the 0..1000
			// seek bar.
			float imageBorderWidth = selectedImage.hasBorderWidthRatio() ? selectedImage.getBorderWidthRatio() : (selectedImage.getType() == 0 ? editorView.getDefaultBorderWidthRatio() : 0);
			borderWidthSeekBar.setProgress((int)MathUtil.map(0, .15f, imageBorderWidth, 0, 1000));
			break;
		case R.id.selected_image_text:
			AppServices.analytics.logEvent("editorIconClick", "editSelectedImageText");
			hideSelectedImageOptionsAnimated();
			Image image = selectedImage;
			image.getType();
			TextPickerIntent textPickerIntent = new TextPickerIntent(this);
			String extraProperties = image.getExtraProperties();
			Gson gson = new Gson();
			try {
				TextSpec txt = gson.fromJson(extraProperties, TextSpec.class);
				// The stored spec goes back under the same key the picker returns its result
				// under, together with the "KEET" flag.
				textPickerIntent.intent.putExtra("ixneren_textpicker_text_result", txt);
				textPickerIntent.intent.putExtra("KEET", true);
			} catch (Throwable t) {
				// the picker then starts without the previous text
			}
			startActivityForResult(textPickerIntent.intent, CODE_TEXT_PICKER);
			break;
		case R.id.selected_image_swap:
			AppServices.analytics.logEvent("editorIconClick", "swapSelectedImage");
			hideSelectedImageOptionsAnimated();
			showPalette(swapPalette);
			// Swap mode stays on until hideAllPalettes turns it off.
			editorView.setSwapMode(true);
			break;

		case R.id.selected_image_crop:
			AppServices.analytics.logEvent("editorIconClick", "cropSelectedImage");
			hideSelectedImageOptionsAnimated();

			Intent intent = new Intent(this, CropActivity.class);
			// The crop screen gets the resolved full path of the image's effective path. Previous
			// crop values are sent only when a crop exists.
			intent.putExtra("fp", BitmapLoader.resolvePath(selectedImage.getEffectivePath(), PathResolver.getDraftDirectory(this, draftId)));

			Crop crop = selectedImage.getCrop();
			if (crop != null) {
				intent.putExtra("sp", crop.getSerializedPath());
				intent.putExtra("x", crop.getImageCenterX());
				intent.putExtra("y", crop.getImageCenterY());
				intent.putExtra("s", crop.getImageScale());
				intent.putExtra("r", crop.getImageRotate());
			}

			startActivityForResult(intent, CODE_CROP_PICKER);
			break;

		case R.id.selected_image_filter:
			AppServices.analytics.logEvent("editorIconClick", "filterSelectedImage");
			hideSelectedImageOptionsAnimated();

			intent = new Intent(this, FilterImageActivity.class);
			String fp = selectedImage.getPath();
			String tfp = selectedImage.getFilteredPath();

			// Paths with a "file:" prefix are relative to the draft directory and are expanded to
			// full draft paths. Other paths are passed unchanged.
			if (fp.startsWith("file:")) {
				fp = fp.substring(5);
				fp = PathResolver.getDraftFilePath(this, draftId, fp);
			}
			if (tfp != null && tfp.startsWith("file:")) {
				tfp = tfp.substring(5);
				tfp = PathResolver.getDraftFilePath(this, draftId, tfp);
			}

			intent.putExtra("sfp", fp);
			intent.putExtra("fp", tfp);
			intent.putExtra("fid", selectedImage.getFilterId());
			// A new draft file receives the filter output. When no file name can be created, the
			// filter editor is not opened and the editor stays visible.
			String baseFileName = PathResolver.createImageFileName(this, draftId);
			if (baseFileName != null) {
				String filePath = PathResolver.getDraftFilePath(this, draftId, baseFileName);
				intent.putExtra("tfp", filePath);
				startActivityForResult(intent, CODE_FILTER_EDITOR);
				// Hidden and paused only after the launch; the filter branch of onActivityResult
				// restores both.
				editorView.setVisibility(View.GONE);
				editorView.pauseRendering();
			}

			break;

		}
	}

	final String getDraftId() {
		return draftId;
	}

	/**
	 * Records a hole image as selected and shows its options relative to the given on-screen
	 * bounds.
	 */
	final void selectHoleImage(Image image, int left, int top, int right, int bottom) {
		selectedImageFloating = false;
		selectedImage = image;
		showSelectedImageOptions(left, top, right, bottom);
	}


	final void selectFloatingImage(Image image, int left, int top, int right, int bottom) {
		selectedImageFloating = true;
		selectedImage = image;
		showSelectedImageOptions(left, top, right, bottom);
	}


	final void hideSelectedImageOptions() {
		hideSelectedImageOptionsAnimated();
	}

	private void showSelectedImageOptions(int left, int top, int right, int bottom) {
		// A floating image offers text editing only when it is of type 2, crop and filter only
		// when it is a photo, and never swap. A hole image offers swap only when there is more
		// than one hole image, always offers filter, and offers no text or crop.
		if (selectedImageFloating) {
			boolean showText = selectedImage.getType() == 2;
			boolean showCrop = selectedImage.getType() == 0;
			findViewById(R.id.selected_image_text).setVisibility(showText ? View.VISIBLE : View.GONE);
			findViewById(R.id.selected_image_swap).setVisibility(View.GONE);
			findViewById(R.id.selected_image_crop).setVisibility(showCrop ? View.VISIBLE : View.GONE);
			findViewById(R.id.selected_image_filter).setVisibility(showCrop ? View.VISIBLE : View.GONE);
		} else {
			findViewById(R.id.selected_image_text).setVisibility(View.GONE);
			findViewById(R.id.selected_image_swap).setVisibility(editorView.getNumberOfHoleImages() > 1 ? View.VISIBLE : View.GONE);
			findViewById(R.id.selected_image_crop).setVisibility(View.GONE);
			findViewById(R.id.selected_image_filter).setVisibility(View.VISIBLE);
		}


		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)selectedImageOptions.getLayoutParams();
		// Passing 0 for both specs measures with MeasureSpec.UNSPECIFIED, giving the natural width
		// used for centring below.
		selectedImageOptions.measure(0, 0);
		// place the options above the image in the lower half, below it otherwise
		if (top > (editorView.getHeight()/2)) {
			layoutParams.topMargin = top - selectedImageOptions.getHeight();
		} else {
			layoutParams.topMargin = bottom;
		}

		int selectedImageOptionsWidth = selectedImageOptions.getMeasuredWidth();
		// Centres the options over the image, then clamps them to the editor width. For example,
		// with an options width of 400 and an editor width of 1080, an image spanning 900..1060
		// gives 780; since 780 + 400 is at least 1080, the margin becomes 680.
		int leftMargin = ((left + right)/2) - selectedImageOptionsWidth/2;
		if (leftMargin < 0) {
			leftMargin = 0;
		} else if (leftMargin + selectedImageOptionsWidth >= editorView.getWidth()) {
			leftMargin = editorView.getWidth() - selectedImageOptionsWidth;
		}
		layoutParams.leftMargin = leftMargin;

		selectedImageOptions.setVisibility(View.VISIBLE);
		selectedImageOptions.requestLayout();

		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setDuration(200);

		selectedImageOptions.startAnimation(animation);
		// The editor ignores touches while the options are shown; hiding them switches touches
		// back on.
		editorView.setIgnoreTouchEvents(true);
	}

	private void hideSelectedImageOptionsAnimated() {
		if (selectedImageOptions.getVisibility() == View.VISIBLE) {
			AlphaAnimation animation = new AlphaAnimation(1, 0);
			animation.setDuration(200);
			selectedImageOptions.startAnimation(animation);
			// The view becomes INVISIBLE at once while the fade plays, so only a VISIBLE state
			// counts as showing.
			selectedImageOptions.setVisibility(View.INVISIBLE);
			editorView.setIgnoreTouchEvents(false);
		}
	}

	final void resetSelection() {
		hideSelectedImageOptionsAnimated();
		editorView.setIgnoreTouchEvents(false);
	}

	/**
	 * User selects a background shape or frame from options.
	 * @param selectedPosition position in background shape list
	 */
	final void selectBackground(int selectedPosition) {
		ShapeRef shapeRef = null;
		Frame frame = null;
		int numShapes = backgroundShapes.getShapeCount();
		// Positions below the shape count pick a shape, and later positions pick a frame offset by
		// that count; for example, with 5 shapes, position 7 picks frame 2. Exactly one of
		// shapeRef and frame is passed as non-null.
		if (selectedPosition < numShapes) {
			AppServices.analytics.logEvent("editorBackgroundShapeSelected", String.valueOf(selectedPosition));

			shapeRef = backgroundShapes.getShape(selectedPosition);
		} else {
			frame = frames.getFrame(selectedPosition - numShapes);
			AppServices.analytics.logEvent("editorBackgroundFrameSelected", frame.getId());
		}
		editorView.setCollageBackground(shapeRef, frame);
	}

	/**
	 * User selects a sticker from options.
	 * @param selectedPosition position in sticker list
	 */
	final void addSticker(int selectedPosition) {
		Sticker sticker = stickers.getSticker(selectedPosition);
		hidePalette(stickersPalette);

		AppServices.analytics.logEvent("editorStickerSelected", sticker.getId());String imagePath;

		// Stickers without a resource id are loaded from a file path; the others are referenced as
		// "sticker:" plus their id.
		if (sticker.getImageResId() == 0) {
			imagePath = stickers.getStickerPath(this, sticker.getId());
		} else {
			imagePath = "sticker:" + sticker.getId();
		}

		float randomX = MathUtil.map(0, 1, (float)Math.random(), .4f, .6f);
		float randomY = MathUtil.map(0, 1, (float)Math.random(), .4f, .6f);
		// The sticker becomes a type-1 floating image near the centre, with its width ratio and
		// layer taken from the sticker.
		Image floatingImage = new Image(1, imagePath,   randomX, randomY, sticker.getWidthRatio(), false, 0, sticker.getLayer());
		editorView.addImage(floatingImage);
	}

	/**
	 * User selects a background fill texture from options.
	 * @param selectedPosition position in background texture list
	 */
	final void selectBackgroundTexture(int selectedPosition) {
		// Position 0 is the color-picker icon, so position k picks texture k - 1.
		if (selectedPosition > 0) {
			String textureId = textures.getTextures().get(selectedPosition - 1).getId();
			editorView.setCollageBackgroundTexture(textureId);

			AppServices.analytics.logEvent("editorBackgroundTextureSelected", textureId);
		} else {

			AppServices.analytics.logEvent("editorBackgroundOpenColorPicker");
			// The color picker opens on the collage's current background color.
			colorPickerDialog = new ColorPickerDialog(this, editorView.getCollageBackgroundColor(), new BackgroundColorListener(this));
			colorPickerDialog.setOnDismissListener(new BackgroundColorDismissListener(this));

			colorPickerDialog.show();
		}
	}

	/**
	 * User selects a layout from options.
	 * @param selectedPosition position in layout list, 0 being the layout without holes
	 */
	final void selectLayout(int selectedPosition) {
		// Counts images the same way showLayoutPalette does: hole images, or, in a floating
		// layout, photo floating images capped at the maximum. This keeps the positions aligned
		// with the icons shown, where position 0 is layout "0" and position k is layouts[k - 1].
		int numHoleImages = editorView.getNumberOfHoleImages();
		if (numHoleImages == 0) {
			for (Image image : editorView.getCollage().getFloatingImages()) {
				if (image.getType() == 0) {
					numHoleImages++;
				}
			}
			numHoleImages = Math.min(numHoleImages, LayoutCatalog.getMaxImageCount());
		}

		List<CollageLayout> layouts = layoutRepository.getLayoutsForImageCount(numHoleImages);
		CollageLayout layout;
		if (selectedPosition == 0) {
			layout = layoutRepository.getLayout("0");
			marginAreaPalette.setVisibility(View.GONE);
		} else {
			layout = layouts.get(selectedPosition - 1);
			marginAreaPalette.setVisibility(View.VISIBLE);
		}

		AppServices.analytics.logEvent("editorLayoutSelected", layout.id);
		editorView.setCollageLayout(layout);
	}

	final void shareCollage() {
		// Shows progress, hides and pauses the editor, then queues ShareCollageTask behind any
		// earlier save on the single background thread.
		showProgress(R.string.preparing_collage);
		editorView.setVisibility(View.GONE);
		editorView.pauseRendering();

		(new ShareCollageTask(this)).executeOnExecutor(backgroundExecutor, new Void[0]);
	}

	/**
	 * Renders the full collage, resolving its image files against the draft directory.
	 */
	final Bitmap renderCollage() {
		Collage collage = editorView.getCollage();
		String draftDirectory = PathResolver.getDraftDirectory(this, draftId);
		return CollageRenderer.render(this, collage, draftDirectory, frames, textures);
	}

	private boolean isBackgroundPaletteVisible() {
		return backgroundPalette.getVisibility() == View.VISIBLE;
	}

	private void openPhotoPicker(boolean stickerMode) {
		// The mode is stored in the field so that handleImagesPicked knows how to apply the result
		// when it arrives.
		this.stickerMode = stickerMode;
		hideAllPalettes();

		PhotoPickerIntent pickerIntent = PhotoPickerLauncher.createIntent(this);
		Collage collage = editorView.getCollage();
		CollageLayout layout = layoutRepository.getLayout(collage.getLayoutId());

		if (!stickerMode) {
			ArrayList<String> existingImages = new ArrayList<String>();
			// The current photo paths go under the "epsi" extra. A floating layout counts only
			// type-0 images; a layout with holes counts every hole image.
			if (layout.holes.size() == 0) {
				for (Image image : collage.getFloatingImages()) {
					if (image.getType() == 0) {
						existingImages.add(image.getPath());
					}
				}
			} else {
				for (Image image : collage.getImagesInHoles()) {
					existingImages.add(image.getPath());
				}
			}

			pickerIntent.intent.putStringArrayListExtra("com.ixneren.photopicker.epsi", existingImages);
		} else {
			// For stickers, a title and the ordinal of the SEARCH mode are sent instead of the
			// existing paths.
			String title = getResources().getString(R.string.select_sticker);
			pickerIntent.intent.putExtra("com.ixneren.photopicker.et", title);
			PhotoPickerMode searchMode = PhotoPickerMode.SEARCH;
			pickerIntent.intent.putExtra("com.ixneren.photopicker.eist", searchMode.ordinal());
		}

		// The draft directory is created if needed before it is given to the picker as its output
		// directory.
		PathResolver.ensureDraftDirectory(this, draftId);
		pickerIntent.setOutputDirectory(PathResolver.getDraftDirectory(this, draftId));
		startActivityForResult(pickerIntent.intent, CODE_IMAGE_PICKER);
	}

	private boolean isMarginPaletteVisible() {
		return marginPalette.getVisibility() == View.VISIBLE;
	}

	private boolean isStickerPaletteVisible() {
		return stickersPalette.getVisibility() == View.VISIBLE;
	}

	private void showStickerPalette() {
		// The sticker icons are rebuilt only when their count differs from the number of stickers,
		// with file-path icons for stickers that have no resource id.
		if (stickerIcons.getNumberOfIcons() != stickers.getStickerCount()) {
			List<IconItem> stickerIconItems  = new ArrayList<IconItem>();
			for (Sticker s : stickers.getStickers()) {
				if (s.getImageResId() == 0) {
					stickerIconItems.add(new IconItem(stickers.getStickerPath(this, s.getId())));
				} else {
					stickerIconItems.add(new IconItem(s.getImageResId()));
				}
			}
			stickerIcons.setIcons(stickerIconItems);
		}
		showPalette(stickersPalette);
	}

	private boolean isLayoutPaletteVisible() {
		return layoutIconList.getVisibility() == View.VISIBLE;
	}

	private void showLayoutPalette() {
		int numHoleImages = editorView.getNumberOfHoleImages();
		if (numHoleImages == 0) {
			//Floating image layout...
			for (Image image : editorView.getCollage().getFloatingImages()) {
				if (image.getType() == 0) {
					numHoleImages++;
				}
			}
			numHoleImages = Math.min(numHoleImages, LayoutCatalog.getMaxImageCount());
		}

		List<CollageLayout> layouts = layoutRepository.getLayoutsForImageCount(numHoleImages);
		int numLayouts = layouts.size();
		// One slot larger than the layout list, because index 0 holds the layout without holes.
		int[] layoutThumbs = new int[numLayouts + 1];

		layoutThumbs[0] = layoutRepository.getLayout("0").thumbnailResId;

		int i=1;
		for (CollageLayout l : layouts) {
			layoutThumbs[i++] = l.thumbnailResId; 
		}
		layoutIconList.setIcons(layoutThumbs);
		showPalette(layoutIconList);
	}

	private void showPalette(View palette) {
		// Does nothing if the palette is already visible. Otherwise it hides every other palette
		// and slides this one up from its own height over 200 ms.
		if (palette.getVisibility() != View.VISIBLE) {
			hideAllPalettes();
			TranslateAnimation animation = new TranslateAnimation(0, 0, palette.getHeight(), 0);
			animation.setDuration(200);
			palette.startAnimation(animation);
			palette.setVisibility(View.VISIBLE);
		}
	}

	private static void hidePalette(View palette) {
		if (palette.getVisibility() == View.VISIBLE) {
			// Slides the palette down. Its visibility is left to HidePaletteOnEnd when the
			// animation ends, so during the slide the palette still counts as visible.
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, palette.getHeight());
			animation.setDuration(200);

			animation.setAnimationListener(new HidePaletteOnEnd(palette));

			palette.startAnimation(animation);
		}
	}

	private boolean isMoreMenuVisible() {
		return moreOptionsMenu.getVisibility() == View.VISIBLE;
	}

	private void hideMoreMenu() {
		if (isMoreMenuVisible()) {
			moreOptionsMenu.setVisibility(View.GONE);
		}
	}

	final void hideAllPalettes() {
		hideMoreMenu();
		hidePalette(backgroundPalette);
		hidePalette(stickersPalette);
		hidePalette(layoutIconList);
		hidePalette(marginPalette);
		hidePalette(imageBorderPalette);
		hidePalette(swapPalette);

		// Closing all palettes also ends swap mode, which the swap option starts.
		editorView.setSwapMode(false);
	}

	private void removeSelectedImage() {
		hideSelectedImageOptionsAnimated();
		// For a hole image, the path list is rebuilt without the first hole image equal to the
		// selection, and reconcileHoleImages then fits the layout to one fewer image. A floating
		// image is removed directly.
		if (!selectedImageFloating) {
			List<String> newImages = new ArrayList<String>();
			Collage collage = editorView.getCollage();
			boolean pastRemoved = false;
			for (Image image : collage.getImagesInHoles()) {
				String path = image.getPath();
				// Once the selected image has been skipped, pastRemoved keeps every later entry,
				// even one equal to it.
				if (pastRemoved) {
					newImages.add(path);
				} else {
					if (!selectedImage.equals(image)) {
						newImages.add(path);
					} else {
						pastRemoved = true;
					}
				}
			}

			reconcileHoleImages(newImages, collage);
			editorView.setCollage(collage, false);
		} else {
			editorView.removeImage(selectedImage);
		}
	}

	final void deleteDraftAndFinish() {
		PathResolver.deleteDraft(this, draftId);
		// Clearing draftId stops the onPause that follows finish from writing the deleted draft
		// back.
		draftId = null;
		finish();
	}

	final void showCreatingWallpaperProgress() {
		showProgress(R.string.creating_wallpaper);
	}

	final void showProgress(int progressMessageResId) {
		// The same progress view serves saving, sharing and wallpaper creation; only its message
		// changes.
		progressBarText.setText(progressMessageResId);
		progressBar.setVisibility(View.VISIBLE);
	}

	final void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}
}
