/*
 * Main screen: a grid of the user's saved collages with single and multi selection, creation of a
 * new document through the photo picker, and promotion, banner and interstitial handling around
 * the editor. A tap opens the editor (request 100). A long press starts an action mode in which
 * taps toggle selection and the menu deletes or shares. Creating a document makes its id and
 * folder first, then opens the picker (101); a successful pick is imported on a single background
 * thread, and a cancel deletes the folder. The grid is rebuilt from storage on every resume and
 * after deletion; when it is empty, an empty view with promo cards replaces it.
 */
package com.ixneren.collagemaker.lib;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.appbrain.AppBrain;
import com.ixneren.ads.exit.ExitAds;
import com.ixneren.ads.lib.BannerManager;
import com.ixneren.ads.lib.PlusOneIntentBuilder;
import com.ixneren.ads.lib.PromoIntentFactory;
import com.ixneren.ads.mediation.IxnerenRemotelyConfiguredInterstitialProvider;
import com.ixneren.common.AdsSettings;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.AppUtils;
import com.ixneren.common.android.RemoteConfigProviderFactory;
import com.ixneren.common.android.image.ImageViewDownloader;
import com.ixneren.content.catalog.CatalogReader;
import com.ixneren.content.packs.ui.DownloadPacksCardsActivity;
import com.ixneren.photopicker.PhotoPickerActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GalleryActivity extends AppCompatActivity implements OnItemClickListener, OnItemLongClickListener {

  /**
   * A document shown in a gallery list: a collage or a slideshow, with its last change time.
   */
  static class DocumentInfo {
    enum Type { COLLAGE, SLIDESHOW }

    final String id;
    final Type type;
    final long modified;

    DocumentInfo(String id, Type type, long modified) {
      this.id = id;
      this.type = type;
      this.modified = modified;
    }
  }

  private GridView gridView;
  /**
   * Main-thread handler handed to PromoCardsHelper.
   */
  private Handler handler = new Handler();
  /**
   * One thread, so image imports run one after another in request order; it is shut down in
   * onDestroy.
   */
  private Executor executor = Executors.newFixedThreadPool(1);

  /**
   * Id of the document created for the photo picker; it is set in onAddPhotoClicked and cleared
   * once the 101 result is handled.
   */
  String documentId;
  // The collage open in the editor (request 100).
  String editedDocumentId;
  private IxnerenRemotelyConfiguredInterstitialProvider interstitial;

  /**
   * First holds the dimension resource, then the per-column width computed from the screen.
   */
  int itemWidth;
  ActionMode actionMode;

  private PromoCardsHelper interstitialHelper;
  private View emptyView;

  private BannerManager bannerManager;
  View progressBar;

  /**
   * Holds grid positions, not document ids, so the entries only stay meaningful until the list is
   * reloaded.
   */
  Set<Integer> selectedItems = new HashSet<Integer>();
  ImageViewDownloader thumbnailCache;

  private View tipView;
  private boolean showAds;

  private View downloadButton;

  private Prefs prefs;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_gallery);
    
    // Restores the id of a document created just before the picker opened and of the one in the
    // editor; the 101 and 100 results need them even if the activity was recreated meanwhile.
    if (savedInstanceState != null) {
      documentId = savedInstanceState.getString("ndi");
      editedDocumentId = savedInstanceState.getString("edi");
    }

    // Photoshoot detection and the face database read and write the photos on external storage.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(this,
          new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
    }
    
    prefs = Prefs.getInstance(this);

    progressBar = findViewById(R.id.progress_bar);

    findViewById(R.id.new_document).setOnClickListener(new OnClickListener() {
      
      @Override
      public void onClick(View v) {
        onAddPhotoClicked();
      }
    });
    
    downloadButton = findViewById(R.id.downlaod_content);
    downloadButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(new DownloadPacksCardsActivity.IntentBuilder(GalleryActivity.this).build());
      }
    });
    
    gridView = (GridView) findViewById(R.id.gallery_view);
    itemWidth = (int)getResources().getDimension(R.dimen.photo_grid_item_width);
    
    int[] ainfo = AndroidUtil.getScreenCells(this, itemWidth);
    // Cache capacity is the product of the two returned cell counts, with 2 added to the second.
    // For example, counts 3 and 5 give 3 * 7 = 21 thumbnails.
    thumbnailCache = new ImageViewDownloader(this, "cmgallery", ainfo[0] * (ainfo[1] + 2));
    
    int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
    // Both operands are ints, so the division truncates before Math.round sees it: 1080 / 300
    // gives 3.
    int numColumns = Math.round( screenWidth / itemWidth);
    gridView.setNumColumns(numColumns);
    
    // Takes away spacing on both sides of each column. Example: width 1080, 3 columns, spacing 4
    // gives (1080 - 3*2*4) / 3 = 352.
    int computedItemWidth = (screenWidth - (numColumns * 2 * (int)getResources().getDimension(R.dimen.photo_grid_item_spacing))) / numColumns;
    itemWidth = computedItemWidth;

    gridView.setOnItemClickListener(this);
    gridView.setOnItemLongClickListener(this);
    GalleryAdapter adapter = new GalleryAdapter(this);
    gridView.setAdapter(adapter);
    
    tipView = findViewById(R.id.tip_delete);
    
    bannerManager = BannerManager.create(this);
    
    interstitial = new IxnerenRemotelyConfiguredInterstitialProvider(this, "YOUR_AD_UNIT_ID");
    interstitial.load(this);
    
    AppBrain.init(this);
    
    emptyView = findViewById(R.id.empty_view);
    emptyView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(new Intent(GalleryActivity.this, HelpActivity.class));
      }
    });
    interstitialHelper = new PromoCardsHelper(this, handler);
    interstitialHelper.layoutCards();

    // This extra only adds an analytics event; the screen behaves the same either way.
    if (getIntent().getBooleanExtra("kcfsmin", false)) {
      AnalyticsFactory.getInstance().logEvent("slideshowMakerIntegrationNotification", "opened");
    }
    
    // Fixed for this activity instance; the settings result compares it with the current
    // preference.
    showAds = !prefs.isHasRatedApp();
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("ndi", documentId);
    outState.putString("edi", editedDocumentId);
  }
  
  @Override
  public void onStart() {
    super.onStart();
    AnalyticsFactory.getInstance().onActivityStart(this);
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    bannerManager.resume();
    // The thumbnail cache is cleared and the list reloaded on every resume, so documents changed
    // or added while away are shown again.
    thumbnailCache.clearCache();
    refreshList();
    
    // The download button is shown only when the catalog lists at least one content pack.
    boolean showDownloadPackButton = !CatalogReader.getInstance(this).getCatalog().getAllContentPacks().isEmpty();
    downloadButton.setVisibility(showDownloadPackButton ? View.VISIBLE : View.GONE);
    if (showDownloadPackButton) {
      AnalyticsFactory.getInstance().logEvent("downloadPackButton", "shown");
    }
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    interstitialHelper.stop();
    bannerManager.pause();
  }
  
  /**
   * Replaces the adapter's ids with what is on storage and repaints. The promo cards run only
   * while the empty view is showing.
   */
  final void refreshList() {
    List<String> docIds = Files.listDocuments(this, Files.DocumentType.USER_GENERATED);
    
    GalleryAdapter adapter = getGalleryAdapter();
    adapter.setDocumentIds(docIds);
    
    gridView.invalidateViews();
    
    boolean hasDocuments = docIds.size() > 0;
    gridView.setVisibility(hasDocuments ? View.VISIBLE : View.GONE);
    emptyView.setVisibility(hasDocuments ? View.GONE : View.VISIBLE);
    if (hasDocuments) {
      interstitialHelper.stop();
    } else {
      interstitialHelper.start();
    }
    
    // show the delete tip only if there are documents and no long click happened yet
    tipView.setVisibility(hasDocuments && !prefs.isTipShown('d') ? View.VISIBLE : View.GONE);
  }
  
  @Override
  public void onStop() {
    super.onStop();
    AnalyticsFactory.getInstance().onActivityStop(this);
  }
  
  @Override
  public void onBackPressed() {
    ExitAds.onBackPressed(this);
    super.onBackPressed();
  }
  
  @Override
  public void onDestroy() {
    bannerManager.destroy();
    ((ExecutorService) executor).shutdown();
    super.onDestroy();
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
    // The video promotion, then a promo intent, when there is one, take precedence over an
    // interstitial. Interstitials need ads on and at least the configured number of collages.
    case 100: // done editing
      // The video promo needs both the preference and the video app not being installed; otherwise
      // the factory may still return null.
      Intent interstitialComingNext = prefs.isShowVideoPromo() && !AndroidUtil.isPackageInstalled(this, Application.videoCollageMakerPackage)
          ? new Intent(this, VideoPromoActivity.class).putExtra("did", editedDocumentId)
          : new PromoIntentFactory().createIntent(this);
      if (interstitialComingNext != null) {
        startActivity(interstitialComingNext);
      } else if (!AdsSettings.isBlocked(AdsSettings.AdType.INTERSTITIAL)
          && Files.getDocumentCount(this, Files.DocumentType.USER_GENERATED) >= RemoteConfigProviderFactory.getProvider().getInt("min_num_collages_for_interstitials")
          && interstitial.showInterstitial(this)) {
        interstitial.load(this);
      }
      break;
    case 101: // picking images
      
      // On a successful pick, the progress bar shows while ImportImagesTask runs on the
      // single-thread executor.
      if (resultCode == Activity.RESULT_OK && data != null) {
        progressBar.setVisibility(View.VISIBLE);
        new ImportImagesTask(this, data).executeOnExecutor(executor);
      } else {
        String s = "Image picking cacncelled, deleting document id: " + documentId;
        // Without a result, the folder made in onAddPhotoClicked would stay behind as an empty
        // document.
        Files.deleteDocument(this, documentId);
      }
      
      // Cleared on both paths, so a later result cannot act on this id again.
      documentId = null;
      break;
    case 102: // settings
      // The banner is removed only if ads were on when the screen opened and the user has since
      // rated the app.
      if (showAds && Prefs.getInstance(this).isHasRatedApp()) {
        bannerManager.removeBanner(this);
      }
      break;
    }
  }

  /**
   * The id and folder are created before the picker opens, so picked images can be written
   * straight into the document; any selection is ended first.
   */
  private void onAddPhotoClicked() {
    clearSelection();
    documentId = Files.generateDocumentId(this, Files.DocumentType.USER_GENERATED);
    Files.ensureDocumentDir(this, documentId);
    PhotoPickerActivity.IntentBuilder picker = PhotoPickerHelper.createIntentBuilder(this, Files.getDocumentDir(this, documentId));
    Intent pickerIntent = picker.build();
    pickerIntent.putExtra("com.ixneren.photopicker.emni", 1);
    startActivityForResult(pickerIntent, 101);
    AnalyticsFactory.getInstance().logEvent("openDocument", "new");
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    
    // In action mode a tap toggles the item; removing the last selected item ends the mode.
    if (actionMode != null) {
      if (selectedItems.contains(position)) {
        // Set has only remove(Object), so the int is boxed and the element itself is removed, not
        // an index.
        selectedItems.remove(position);
        if(selectedItems.isEmpty()) {
          finishActionMode();
        }
        getGalleryAdapter().notifyDataSetChanged();
        setActionModeTitle(getString(R.string.X_selected, selectedItems.size()));
      } else {
        selectItem(position);
      }
    } else {
      String documentId = (String) getGalleryAdapter().getItem(position);
      Intent intent = new Intent(this, EditorActivity.class);
      intent.putExtra("did", documentId);
      // Kept (and saved across recreation) for the video promo shown on the 100 result.
      editedDocumentId = documentId;
      startActivityForResult(intent, 100);
      
      AnalyticsFactory.getInstance().logEvent("openDocument", "existing");
    }
  }
  
  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    if (actionMode == null) {
      if (actionMode == null) {
        actionMode = startSupportActionMode(actionModeCallback);
      }
      
      if (!prefs.isTipShown('d')) {
        prefs.setTipShown('d');
        prefs.savePrefsAsync();
      }
    }
    
    selectItem(position);
    return true;
  }
  
  private void setActionModeTitle(String title) {
    if (actionMode != null) {
      actionMode.setTitle(title);
    }
  }
  
  /**
   * onPrepareActionMode returning false means the menu is not changed after creation.
   */
  private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
    
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      return false;
    }
    
    @Override
    public void onDestroyActionMode(ActionMode mode) {
      // actionMode is nulled first, so the finishActionMode call inside clearSelection does
      // nothing and cannot re-enter.
      actionMode = null;
      clearSelection();
    }
    
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.activity_gallery_action, menu);
      return true;
    }
    
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
      if (item.getItemId() == R.id.menu_delete) {
        showDeleteConfirmation();
        return true;
      } else if (item.getItemId() == R.id.menu_share) {
        Intent intent = new Intent(GalleryActivity.this, EditorActivity.class);
        // Shares the first position iterated from a HashSet, so with several items selected which
        // one opens is not defined.
        intent.putExtra("did", (String) getGalleryAdapter().getItem(selectedItems.iterator().next()));
        editedDocumentId = intent.getStringExtra("did");
        intent.putExtra("ssi", true);
        // Ending the mode clears the selection before the editor opens with the "ssi" flag.
        finishActionMode();
        startActivityForResult(intent, 100);
        return true;
      } else {
        return false;
      }
      
    }
  };

  /**
   * Does nothing when the selection is already empty, so the action mode is left alone in that
   * case.
   */
  final void clearSelection() {
    if (!selectedItems.isEmpty()) {
      selectedItems.clear();
      getGalleryAdapter().notifyDataSetChanged();
      finishActionMode();
    }
  }
  
  /**
   * Also nulls actionMode itself, since the destroy callback that does the same may run later.
   */
  final void finishActionMode() {
    if (actionMode != null) {
      actionMode.finish();
      actionMode = null;
    }
  }

  private void selectItem(int position) {
    if (!selectedItems.contains(position)) {
      selectedItems.add(position);
      getGalleryAdapter().notifyDataSetChanged();
      setActionModeTitle(getString(R.string.X_selected, selectedItems.size()));
    }
  }

  private void showDeleteConfirmation() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    // The single-item message has no count; otherwise the count is formatted into it.
    String message = selectedItems.size() == 1 ? getString(R.string.delete_drawing_confirm)
        : getString(R.string.delete_X_drawings_confirm, selectedItems.size());
    builder.setTitle(R.string.confirm).setMessage(message).setNegativeButton(android.R.string.no, null)
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            deleteSelectedDocuments();
          }
        }).show();
  }

  final void deleteSelectedDocuments() {
    // Positions are resolved against the adapter before refreshList replaces its ids; reversing
    // the order would delete the wrong documents.
    for (Integer position : selectedItems) {
      Files.deleteDocument(this, (String) getGalleryAdapter().getItem(position));
    }
    finishActionMode();
    refreshList();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.activity_gallery, menu);
    
    // The +1 entry is removed when the device cannot handle it.
    if (!AppUtils.supportsPlusOne(this)) {
      menu.removeItem(R.id.menu_plus_one);
    }
    return super.onCreateOptionsMenu(menu);
  }
  

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Every item handled here returns true; others go to the superclass.
    boolean returnValue = true;
    if (item.getItemId() == R.id.menu_settings) {
      // The settings screen is opened for result 102 so the banner can be dropped if the user
      // rated the app there; which screen opens depends on the feature flag.
      startActivityForResult(new Intent(this, Application.getInstance().isFeatureEnabled() ? SmIntegratedSettingsActivity.class : SettingsActivity.class), 102);
    } else if (item.getItemId() == R.id.menu_help) {
      startActivity(new Intent(this, HelpActivity.class));
    } else if (item.getItemId() == R.id.menu_credits) {
      startActivity(new Intent(this, CreditsActivity.class));
     } else if (item.getItemId() == R.id.menu_extensions) {
      startActivity(new DownloadPacksCardsActivity.IntentBuilder(this).build());
    } else if (item.getItemId() == R.id.menu_rate) {
      AndroidUtil.openAppStorePage(this, getPackageName());
    } else if (item.getItemId() == R.id.menu_plus_one) {
      PlusOneIntentBuilder plusOne = new PlusOneIntentBuilder(this);
      plusOne.intent.putExtra("a", true);
      startActivity(plusOne.intent);
    } else {
      returnValue = super.onOptionsItemSelected(item);
    }
    
    return returnValue;
  }
  
  /**
   * The cast holds because onCreate sets a GalleryAdapter and nothing replaces it.
   */
  final GalleryAdapter getGalleryAdapter() {
    return (GalleryAdapter) gridView.getAdapter();
  }
}
