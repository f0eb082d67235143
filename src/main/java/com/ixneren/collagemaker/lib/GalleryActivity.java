package com.ixneren.collagemaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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

import com.appbrain.b_2;
import com.ixneren.ads.exit.ExitAds;
import com.ixneren.ads.lib.AdManager;
import com.ixneren.ads.lib.InterstitialAds;
import com.ixneren.ads.lib.PlusOneIntentBuilder;
import com.ixneren.ads.lib.PromoIntentFactory;
import com.ixneren.common.android.Analytics;
import com.ixneren.common.android.AppInfo;
import com.ixneren.common.android.AppServices;
import com.ixneren.common.android.ConfigProvider;
import com.ixneren.content.packs.ui.DownloadPacksIntentBuilder;
import com.ixneren.content.packs.ui.DownloadPacksListActivity;
import com.ixneren.photopicker.PhotoPickerIntentBuilder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Grid of saved collages. A long press enters an action mode for selecting several items and
 * deleting them.
 */
public class GalleryActivity extends android.support.v7.a.f implements OnItemClickListener, OnItemLongClickListener {
  
  private GridView gridView;
  private Handler handler = new Handler();
  /**
   * A single thread, so image imports run one after another.
   */
  private Executor executor = Executors.newFixedThreadPool(1);

  String documentId;
  private boolean showInterstitials = false; 

  int itemWidth;
  android.support.v7.c.a_2 actionMode;

  private HelpAnimation interstitialHelper;

  private View adView;
  View progressBar;

  Set<Integer> selectedItems = new HashSet<Integer>();
  com.ixneren.common.android.cache.BitmapCache thumbnailCache;

  private View tipView;
  private boolean showAds;

  private View downloadButton;

  private AdsPrefs prefs;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_gallery);
    
    // Restores the id of a document created just before the picker opened; the 101 result needs it
    // even if the activity was recreated meanwhile.
    if (savedInstanceState != null) {
      documentId = savedInstanceState.getString("ndi");
    }
    
    prefs = AdsPrefs.getInstance(this);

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
        startActivity(new DownloadPacksIntentBuilder(GalleryActivity.this).intent);
      }
    });
    
    gridView = (GridView) findViewById(R.id.gallery_view);
    itemWidth = (int)getResources().getDimension(R.dimen.photo_grid_item_width);
    
    int[] ainfo = AppInfo.getGridSize(this, itemWidth);
    // Cache capacity is ainfo[0] * (ainfo[1] + 2); for example, 3 and 4 give 18 entries.
    thumbnailCache = new com.ixneren.common.android.cache.BitmapCache(this, "cmgallery", ainfo[0] * (ainfo[1] + 2));
    
    int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
    // Integer division truncates before rounding: a 1080 px screen with 320 px items gives 3
    // columns.
    int numColumns = Math.round( screenWidth / itemWidth);
    gridView.setNumColumns(numColumns);
    
    // Example: 1080 px wide, 3 columns, 4 px spacing gives (1080 - 24) / 3 = 352 px per item.
    int computedItemWidth = (screenWidth - (numColumns * 2 * (int)getResources().getDimension(R.dimen.photo_grid_item_spacing))) / numColumns;
    itemWidth = computedItemWidth;

    gridView.setOnItemClickListener(this);
    gridView.setOnItemLongClickListener(this);
    GalleryAdapter adapter = new GalleryAdapter(this);
    gridView.setAdapter(adapter);
    
    tipView = findViewById(R.id.tip_delete);
    
    adView = AdManager.createAdView(this);
    
    InterstitialAds.getInstance().preload(this, "YOUR_AD_UNIT_ID");
    
    b_2.a(this);
    interstitialHelper = new HelpAnimation(this, handler, new Runnable() {
      @Override
      public void run() {
        startActivity(new Intent(GalleryActivity.this, HelpActivity.class));
      }
    });

    
    showAds = !prefs.adsRemoved;
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("ndi", documentId);
  }
  
  @Override
  public void onStart() {
    super.onStart();
    AppServices.analytics.onActivityStart(this);
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    AdManager.resume(adView);
    thumbnailCache.resumeCount++;
    thumbnailCache.memoryCache.trimToSize(-1);
    refreshList();
    
    boolean showDownloadPackButton = com.ixneren.content.packs.ContentPacksManager.getInstance().getCatalog().isDownloadAvailable();
    downloadButton.setVisibility(showDownloadPackButton ? View.VISIBLE : View.GONE);
    if (showDownloadPackButton) {
      Analytics.logEvent("downloadPackButton", "shown");
    }
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    interstitialHelper.stop();
    AdManager.pause(adView);
  }
  
  final void refreshList() {
    List<String> docIds = DocumentStorage.getDocumentIds(this);
    
    
    // Interstitials need at least this many collages; the default is 2.
    int minDocIdsForInterstitial = ConfigProvider.config.getInt("min_num_collages_for_interstitials", 2);
    if (AdsPrefs.getInstance(this).adsRemoved) {
      showInterstitials = false;
    } else {
      int numDocs = docIds.size();
      showInterstitials = numDocs >= minDocIdsForInterstitial;
      String s = "User has " + numDocs + " May show interstitials? " + showInterstitials;
    }
    
    GalleryAdapter adapter = getGalleryAdapter();
    adapter.setDocumentIds(docIds);
    
    gridView.invalidateViews();
    
    // With no documents, the grid is hidden and the help animation takes its place.
    boolean hasDocuments = docIds.size() > 0;
    gridView.setVisibility(hasDocuments ? View.VISIBLE : View.GONE);
    if (hasDocuments) {
      interstitialHelper.hide();
    } else {
      interstitialHelper.show();
    }
    
    // show the delete tip only if there are documents and no long click happened yet
    tipView.setVisibility(hasDocuments && !prefs.isFlagSet('d') ? View.VISIBLE : View.GONE);
  }
  
  @Override
  public void onStop() {
    super.onStop();
    AppServices.analytics.onActivityStop(this);
  }
  
  @Override
  public void onBackPressed() {
    ExitAds.onBackPressed(this);
    super.onBackPressed();
  }
  
  @Override
  public void onDestroy() {
    AdManager.destroy(adView);
    super.onDestroy();
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
    // A promo intent, when there is one, takes precedence over an interstitial.
    case 100: // done editing
      Intent interstitialComingNext = new PromoIntentFactory().createIntent(this);
      if (interstitialComingNext != null) {
        startActivity(interstitialComingNext);
      } else if (showInterstitials) {
        InterstitialAds ads = InterstitialAds.getInstance();
        if (ads.isLoaded(this)) {
          ads.show(this);
        }
      }

      break;
    case 101: // picking images
      
      // A cancelled or empty pick deletes the document created in onAddPhotoClicked. In both cases
      // the pending id is cleared.
      if (resultCode == Activity.RESULT_OK && data != null) {
        progressBar.setVisibility(View.VISIBLE);
        new ImportImagesTask(this, data).executeOnExecutor(executor);
      } else {
        String s = "Image picking cacncelled, deleting document id: " + documentId;
        DocumentStorage.deleteDocument(this, documentId);
      }
      
      documentId = null;
      break;
    case 102: // settings
      // Acts only when ads were on at creation and have since been removed in settings.
      if (showAds && AdsPrefs.getInstance(this).adsRemoved) {
        AdManager.removeAdView(this, adView);
        showInterstitials = false;
      }
      break;
    }
  }

  private void onAddPhotoClicked() {
    clearSelection();
    // The document exists before the picker starts, so the picker can write into its directory.
    documentId = DocumentStorage.createDocumentId(this);
    DocumentStorage.createDocument(this, documentId);
    PhotoPickerIntentBuilder picker = PhotoPickerFactory.create(this);
    picker.intent.putExtra("com.ixneren.photopicker.emni", 1);
    picker.setOutputDirectory(DocumentStorage.getDocumentDirectory(this, documentId));
    startActivityForResult(picker.intent, 101);
    Analytics.logEvent("openDocument", "new");
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    
    // In action mode a tap toggles selection, and deselecting the last item ends the mode.
    if (actionMode != null) {
      if (selectedItems.contains(position)) {
        // Set has only remove(Object), so the int is boxed and removed by value, not by index.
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
      startActivityForResult(intent, 100);
      
      Analytics.logEvent("openDocument", "existing");
    }
  }
  
  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    if (actionMode == null) {
      if (actionMode == null) {
        actionMode = ActionBarHolder.startActionMode(actionModeCallback);
      }
      
      // Setting 'd' hides the delete tip for good. The prefs are saved off the UI thread.
      if (!prefs.isFlagSet('d')) {
        prefs.setFlag('d');
        new PrefsSaveThread(prefs).start();
      }
    }
    
    selectItem(position);
    return true;
  }
  
  private void setActionModeTitle(String title) {
    if (actionMode != null) {
      actionMode.a(title);
    }
  }
  
  private android.support.v7.c.b actionModeCallback = new android.support.v7.c.b() {
    
    @Override
    public boolean onPrepareActionMode(android.support.v7.c.a_2 mode, Menu menu) {
      return false;
    }
    
    @Override
    public void onDestroyActionMode(android.support.v7.c.a_2 mode) {
      // actionMode is cleared first, so finishActionMode inside clearSelection does not end this
      // mode a second time.
      actionMode = null;
      clearSelection();
    }
    
    @Override
    public boolean onCreateActionMode(android.support.v7.c.a_2 mode, Menu menu) {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.activity_gallery_action, menu);
      return true;
    }
    
    @Override
    public boolean onActionItemClicked(android.support.v7.c.a_2 mode, MenuItem item) {
      if (item.getItemId() == R.id.menu_delete) {
        showDeleteConfirmation();
        return true;
      } else {
        return false;
      }
      
    }
  };

  /**
   * Does nothing when the selection is already empty, including leaving any open action mode
   * alone.
   */
  final void clearSelection() {
    if (!selectedItems.isEmpty()) {
      selectedItems.clear();
      getGalleryAdapter().notifyDataSetChanged();
      finishActionMode();
    }
  }
  
  final void finishActionMode() {
    if (actionMode != null) {
      actionMode.c();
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
    // Positions refer to the current adapter list. Every id is read before refreshList reloads it,
    // so the positions stay valid inside this loop.
    for (Integer position : selectedItems) {
      DocumentStorage.deleteDocument(this, (String) getGalleryAdapter().getItem(position));
    }
    finishActionMode();
    refreshList();
  }

  final void runGalleryTask() {
    progressBar.setVisibility(View.VISIBLE);
    new GalleryTask(this).start();
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.activity_gallery, menu);
    
    // The +1 item is removed where the device cannot handle it.
    if (!AppInfo.supportsPlusOne(this)) {
      menu.removeItem(R.id.menu_plus_one);
    }
    return super.onCreateOptionsMenu(menu);
  }
  

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean returnValue = true;
    if (item.getItemId() == R.id.menu_settings) {
      startActivityForResult(new Intent(this, SettingsActivity.class), 102);
    } else if (item.getItemId() == R.id.menu_help) {
      startActivity(new Intent(this, HelpActivity.class));
    } else if (item.getItemId() == R.id.menu_credits) {
      startActivity(new Intent(this, CreditsActivity.class));
     } else if (item.getItemId() == R.id.menu_extensions) {
      startActivity(new Intent(this, DownloadPacksListActivity.class));
    } else if (item.getItemId() == R.id.menu_rate) {
      startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    } else if (item.getItemId() == R.id.menu_plus_one) {
      PlusOneIntentBuilder plusOne = new PlusOneIntentBuilder(this);
      plusOne.intent.putExtra("a", true);
      startActivity(plusOne.intent);
    }  else {
      returnValue = super.onOptionsItemSelected(item);
    }
    
    return returnValue;
  }
  
  final GalleryAdapter getGalleryAdapter() {
    return (GalleryAdapter) gridView.getAdapter();
  }
}
