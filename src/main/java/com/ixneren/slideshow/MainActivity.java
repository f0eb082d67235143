/*
 * Hosts the slideshow screens in one content frame, with a centered progress spinner over them. A
 * fresh start puts the gallery fragment in the frame and, when the intent carries a document id,
 * stacks the editor over it. Photos picked for a new slideshow return through onActivityResult,
 * are saved as a new document and open in the editor. It also runs the gallery's multi-select
 * action mode and asks for the storage permission when a save is blocked.
 */
package com.ixneren.slideshow;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;

import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.media.model.Image;
import com.ixneren.content.packs.ui.DownloadPacksCardsActivity;
import com.ixneren.photopicker.PhotoPickerActivity;
import com.ixneren.photosuite.ads.DocListAdsHelper;
import com.ixneren.slideshow.lib.R;
import com.ixneren.slideshow.model.Slide;
import com.ixneren.slideshow.model.Slideshow;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The slideshow screen: the gallery of the user's slideshows (GalleryFragment) and the editor of
 * one slideshow (EditorFragment). Started with "did", it opens that slideshow; "ssi" shares it.
 */
public class MainActivity extends AppCompatActivity {
	/**
	 * Request codes that tell the photo picker's result apart in onActivityResult and the storage
	 * answer apart in onRequestPermissionsResult.
	 */
	private static final int requestPickPhotos = 1;
	private static final int requestStoragePermission = 2;
	/**
	 * getGalleryFragment looks the gallery up again by this tag, so it is found even after the
	 * activity is re-created.
	 */
	private static final String galleryTag = "gallery";

	/**
	 * True from onSaveInstanceState until the next onResume. Fragment commits made while it is
	 * true throw, so callers can test it first through isSaveInstanceStateCalled.
	 */
	private boolean saveInstanceStateCalled;
	private ProgressBar loadingView;
	/**
	 * Non-null only while the selection mode is shown; onDestroyActionMode sets it back to null.
	 */
	private ActionMode selectionMode;
	private PermissionRequestHelper permissionRequestHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		FrameLayout content = new FrameLayout(this);
		// Every fragment transaction in this class replaces into this id.
		content.setId(R.id.main_content);
		root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		loadingView = new ProgressBar(this);
		// Stays hidden until showLoading and goes away again on hideLoading.
		loadingView.setVisibility(View.GONE);
		root.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
		setContentView(root);
		permissionRequestHelper = new PermissionRequestHelper(this);

		// Only on a fresh start: after re-creation the fragment manager restores the gallery and
		// any editor itself, so adding them again would stack duplicates.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().replace(R.id.main_content, new GalleryFragment(), galleryTag).commit();
			String documentId = getIntent().getStringExtra("did");
			if (documentId != null) {
				// The editor is committed after the gallery, so Back from a slideshow opened by
				// intent returns to the gallery.
				openEditor(documentId, getIntent().getBooleanExtra("ssi", false));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The activity is interactive again, so fragment commits are allowed once more.
		saveInstanceStateCalled = false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		saveInstanceStateCalled = true;
		super.onSaveInstanceState(outState);
	}

	boolean isSaveInstanceStateCalled() {
		return saveInstanceStateCalled;
	}

	private GalleryFragment getGalleryFragment() {
		return (GalleryFragment) getFragmentManager().findFragmentByTag(galleryTag);
	}

	private void openEditor(String documentId, boolean share) {
		Fragment editor = EditorFragment.create(documentId, share);
		// addToBackStack lets Back pop the editor and bring back the fragment it replaced.
		getFragmentManager().beginTransaction().replace(R.id.main_content, editor, EditorFragment.TAG).addToBackStack(null).commit();
	}

	/**
	 * Opens a slideshow of the gallery in the editor, or the store page of a promoted app.
	 */
	void openSlideshow(String documentId, ImageView thumbnail) {
		// An id that maps to a promoted package opens that app's store page and never the editor.
		String promotedPackage = DocListAdsHelper.getPromoPackage(documentId);
		if (promotedPackage != null) {
			AnalyticsFactory.getInstance().logEvent("openPromoDocument", promotedPackage);
			AndroidUtil.openAppStorePage(this, promotedPackage);
			return;
		}
		AnalyticsFactory.getInstance().logEvent("openDocument", "existing");
		openEditor(documentId, false);
	}

	/**
	 * Lets the user pick the photos of a new slideshow, starting on the given tab.
	 */
	void openPhotoPicker(ArrayList<String> selectedPaths, PhotoPickerActivity.IntentBuilder.TabName tab) {
		PhotoPickerActivity.IntentBuilder builder = new PhotoPickerActivity.IntentBuilder(this, Files.getImagesDir(this));
		// With null, no paths are preselected.
		if (selectedPaths != null) {
			builder.setSelectedPaths(selectedPaths);
		}
		builder.setTab(tab);
		startActivityForResult(builder.build(), requestPickPhotos);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, other request codes and a missing or empty list start nothing.
		if (requestCode == requestPickPhotos && resultCode == RESULT_OK && data != null) {
			ArrayList<String> paths = data.getStringArrayListExtra("images");
			if (paths != null && !paths.isEmpty()) {
				createSlideshow(paths);
			}
		}
	}

	private void createSlideshow(ArrayList<String> paths) {
		Slideshow slideshow = new Slideshow();
		for (String path : paths) {
			// Each picked path becomes one slide with that photo as background, in the picked
			// order.
			slideshow.addSlide(new Slide(new Image(Image.TYPE_PHOTO, path, null, 0.5f, 0.5f, 1f, false, 0, 0)));
		}
		String documentId = Files.createDocumentId(this);
		// The slideshow and its thumbnail are both written before the editor opens. If either
		// write throws, the error is logged, the user sees a toast, and the editor stays closed.
		try {
			Files.saveSlideshow(this, documentId, Files.SlideshowType.USER_GENERATED, slideshow);
			Files.saveSlideshowThumbnail(this, documentId, slideshow);
		} catch (IOException e) {
			HandledExceptionLoggerFactory.getLogger().logException(e);
			Toast.makeText(this, R.string.editor_load_error, Toast.LENGTH_SHORT).show();
			return;
		}
		AnalyticsFactory.getInstance().logEvent("openDocument", "new");
		openEditor(documentId, false);
	}

	void openExtensionsScreen() {
		startActivity(new DownloadPacksCardsActivity.IntentBuilder(this).build());
	}

	void openExtension(String packId) {
		DownloadPacksCardsActivity.IntentBuilder builder = new DownloadPacksCardsActivity.IntentBuilder(this);
		builder.setPackId(packId);
		startActivity(builder.build());
	}

	/**
	 * Shows the plans that remove the ads.
	 */
	void showRemoveAdsOffer(boolean fromGallery) {
		AnalyticsFactory.getInstance().logEvent("removeAdsOffer", fromGallery ? "gallery" : "other");
		startActivity(new Intent(this, PurchasePlanActivity.class));
	}

	/**
	 * The gallery found no ads to show: the slot is left to the gallery's own cards.
	 */
	void onNoGalleryAds() {
		AnalyticsFactory.getInstance().logEvent("galleryAds", "none");
	}

	/**
	 * Saving needs the storage permission: without it, this asks for it, shows why, and says the
	 * save is blocked.
	 */
	boolean isSaveBlocked(int messageResId) {
		// Granted permission lets the caller save at once.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		// The caller's own message explains the request. The method returns true at once, so the
		// save does not wait for the user's answer.
		Toast.makeText(this, messageResId, Toast.LENGTH_LONG).show();
		permissionRequestHelper.requestStoragePermission(requestStoragePermission, null);
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the answer to the storage request goes to the helper.
		if (requestCode == requestStoragePermission) {
			permissionRequestHelper.onStoragePermissionResult(grantResults, requestCode, requestStoragePermission);
		}
	}

	void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
	}

	void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * Selection of gallery slideshows, with a delete action.
	 */
	void enterSelectionMode() {
		// A second call while the mode is shown does nothing.
		if (selectionMode != null) {
			return;
		}
		selectionMode = startSupportActionMode(new ActionMode.Callback() {
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				menu.add(Menu.NONE, R.id.main_delete_selected, Menu.NONE, R.string.gallery_delete_selected);
				return true;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				// False because the menu built in onCreateActionMode never changes.
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				if (item.getItemId() == R.id.main_delete_selected) {
					deleteSelected();
					return true;
				}
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				// Runs however the mode ends, whether by the delete action or by the user closing
				// it, so the field and the gallery's selection are reset in one place.
				selectionMode = null;
				GalleryFragment gallery = getGalleryFragment();
				if (gallery != null) {
					gallery.clearSelection();
				}
			}
		});
	}

	void exitSelectionMode() {
		if (selectionMode != null) {
			selectionMode.finish();
		}
	}

	/**
	 * The title applies only while the mode is shown.
	 */
	void setSelectionTitle(String title) {
		if (selectionMode != null) {
			selectionMode.setTitle(title);
		}
	}

	private void deleteSelected() {
		GalleryFragment gallery = getGalleryFragment();
		if (gallery == null) {
			return;
		}
		// The selection is copied and read before exitSelectionMode, because ending the mode
		// clears it through onDestroyActionMode.
		for (String documentId : new ArrayList<>(gallery.getSelectedDocs())) {
			Files.changeSlideshowType(this, documentId, Files.SlideshowType.DELETED);
		}
		exitSelectionMode();
		gallery.onSlideshowsUpdated(false, true);
	}
}
